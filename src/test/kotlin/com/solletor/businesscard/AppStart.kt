package com.solletor.businesscard

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The README's start command (kept out of `mvn test`): launches the manifest's launcher activity,
 * lets the splash delay pass and prints the screen that opens, its activity and its texts.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val splash = open(launch.component!!.className, launch)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        val screen = open(next.component!!.className, next)
        println("Screen: ${screen.javaClass.simpleName}")
        println("Title: ${(screen as AppCompatActivity).supportActionBar?.title ?: "-"}")
        texts(screen.window.decorView)
    }

    private fun open(name: String, intent: android.content.Intent): Activity =
        Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), intent).setup().get()

    private fun texts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is EditText) println("  [${view.hint}] ${view.text}")
        else if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
    }
}
