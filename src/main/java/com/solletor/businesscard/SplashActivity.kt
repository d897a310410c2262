/*
 * Shows the splash layout for two seconds, then opens MyCardActivity when a card has been created,
 * otherwise CreateCardActivity. In both cases it finishes itself, so Back from the next screen
 * doesn't return here.
 */
package com.solletor.businesscard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {

    /**
     * Delay in milliseconds.
     */
    private val SPLASH_SCREEN_TIMEOUT = 2000L

    /**
     * Created with the activity, so it posts to the thread that builds the activity, normally the
     * main thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)


        val pref = this.getSharedPreferences("Card", Context.MODE_PRIVATE)

        handler.postDelayed(
            {
                // Only the exact string "True" counts; a missing or different value leads to card
                // creation.
                if (pref.getString(ApplicationPreference.ISCREATED, "") == "True") {
                    val mainIntent = Intent(this@SplashActivity, MyCardActivity::class.java)
                    startActivity(mainIntent)
                    finish()
                } else {
                    val mainIntent = Intent(this@SplashActivity, CreateCardActivity::class.java)
                    startActivity(mainIntent)
                    finish()
                }


            }, SPLASH_SCREEN_TIMEOUT
        )
    }

    /**
     * Closing the splash screen (Back) before the delay ends cancels the pending start of the next
     * screen.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
