/*
 * Shows the user's own card from the "Card" shared preferences, shares it as an image and links to
 * the other card screens. onCreate fills the views from the preferences, and onRestart reloads the
 * same keys through OnRefresh, so changes saved in another screen appear on return. It also loads
 * an interstitial ad and shows it as soon as it arrives. OnShare needs a connected network; it
 * draws sscardview into a bitmap, writes it as a JPEG in the cache directory and sends a
 * FileProvider content URI to a share chooser.
 */
package com.solletor.businesscard

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.activity_my_card.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class MyCardActivity : AppCompatActivity() {
    /**
     * Assigned at the start of onCreate; the listener below reads it when the ad finishes loading.
     */
    lateinit var interstitialAd: InterstitialAd
    var connectivityManager: ConnectivityManager? = null
    var contentUri: Uri? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_card)


        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = getString(R.string.AdInterstitialUnitId)
        interstitialAd.loadAd(AdRequest.Builder().build())

        // Only onAdLoaded is overridden, so the ad is shown the moment loading completes and a
        // failed load shows nothing.
        interstitialAd.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                interstitialAd.show()
                super.onAdLoaded()
            }
        })


        //Toolbar

        setSupportActionBar(mycardtoolbar)
        supportActionBar?.title = "My card"





        // Replaces the process-wide VM policy with one built with no detections enabled, so no
        // StrictMode VM checks stay active.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())

        // Same preference file and mode as SplashActivity and OnRefresh; a missing key reads as an
        // empty string.
        val pref = getSharedPreferences("Card", Context.MODE_PRIVATE)

        profile_name.text = pref.getString(ApplicationPreference.NAME, "")

        savedprofession.text = pref.getString(ApplicationPreference.PROFESSION, "")

        companyname.text = pref.getString(ApplicationPreference.COMPANYNAME, "")

        savedemail.text = pref.getString(ApplicationPreference.EMAILID, "")

        savedmobile.text = pref.getString(ApplicationPreference.MOBILE, "")

        savedaddress.text = pref.getString(ApplicationPreference.ADDRESS, "")

        savedwebsite.text = pref.getString(ApplicationPreference.WEBSITE, "")

        // An empty saved website is shown as "Unspecified" instead of a blank line.
        if (savedwebsite.text == "") {
            savedwebsite.text = "Unspecified"
        }

        savedcompanydetails.text = pref.getString(ApplicationPreference.COMPANYDETAILS, "")

        if (savedcompanydetails.text == "") {
            savedcompanydetails.text = "Unspecified"
        }

        // Only hides the empty company line; OnRefresh also restores visibility because the same
        // views are reused.
        if (companyname.text == "") {
            companyname.visibility = View.GONE
        }


        // The preference holds a file path; createFromPath gives null for a file it can't decode,
        // and setImageDrawable(null) leaves the image view empty.
        val path = pref.getString(ApplicationPreference.PROFILE_IMAGE, "")

        val image = Drawable.createFromPath(path)

        myprofile_image.setImageDrawable(image)


    }

    /**
     * Runs when the activity comes back from being stopped, e.g. returning from EditCardActivity,
     * so edited values replace the ones loaded in onCreate.
     */
    override fun onRestart() {
        super.onRestart()
        OnRefresh()
    }

    /**
     * Repeats the loading in onCreate key for key, so a new card field has to be added in both
     * places.
     */
    fun OnRefresh() {
        val pref = getSharedPreferences("Card", Context.MODE_PRIVATE)

        profile_name.text = pref.getString(ApplicationPreference.NAME, "")

        savedprofession.text = pref.getString(ApplicationPreference.PROFESSION, "")

        companyname.text = pref.getString(ApplicationPreference.COMPANYNAME, "")

        savedemail.text = pref.getString(ApplicationPreference.EMAILID, "")

        savedmobile.text = pref.getString(ApplicationPreference.MOBILE, "")

        savedaddress.text = pref.getString(ApplicationPreference.ADDRESS, "")

        savedwebsite.text = pref.getString(ApplicationPreference.WEBSITE, "")

        if (savedwebsite.text == "") {
            savedwebsite.text = "Unspecified"
        }

        savedcompanydetails.text = pref.getString(ApplicationPreference.COMPANYDETAILS, "")

        if (savedcompanydetails.text == "") {
            savedcompanydetails.text = "Unspecified"
        }

        // The else branch is needed here: a company hidden earlier must be shown again once a name
        // has been saved.
        if (companyname.text == "") {
            companyname.visibility = View.GONE
        } else {
            companyname.visibility = View.VISIBLE
        }


        val path = pref.getString(ApplicationPreference.PROFILE_IMAGE, "")

        val image = Drawable.createFromPath(path)

        myprofile_image.setImageDrawable(image)


    }

    /**
     * The bitmap matches the view's current size, so the view must already be laid out;
     * createBitmap rejects a zero width or height. The background, or white when there is none, is
     * painted first so the JPEG gets an opaque backdrop.
     */
    private fun getScreenShot(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val drawable = view.background
        if (drawable != null)
            drawable.draw(canvas)
        else
            canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }

    //Code for sharing

    fun OnShare(view: View) {
        // Sharing stops here without a connected network, before any file is written.
        if (!isNetworkAvailable()) {
            toast(this, "Please check your internet connectivity")
            return
        }
        val bitmap = getScreenShot(sscardview)
        var myfile: File
        try {
            // A fixed name in the cache directory, so each share overwrites the previous image.
            myfile = File(cacheDir, "my_card.jpeg")
            // use closes the stream even when the write fails.
            FileOutputStream(myfile).use { ostream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream)
                // Flushes the compressed bytes before the stream closes.
                ostream.flush()
            }
            myfile.setReadable(true, false)
        } catch (e: IOException) {
            e.printStackTrace()
            toast(this, "Unable to share")
            // A failed write shares nothing, rather than an older or partial image.
            return
        }
        // Same path as myfile, which was just written.
        val imageFile = File(cacheDir, "my_card.jpeg")
        // The authority has to match a FileProvider declared for this app whose paths include the
        // cache directory; otherwise getUriForFile throws IllegalArgumentException.
        val uriForFile = FileProvider.getUriForFile(this, "com.solletor.businesscard.fileprovider", imageFile)

        if (uriForFile != null) {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(Intent.EXTRA_TEXT, "Here is my Digi Card")
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile)
            // The MIME type comes from the FileProvider, which derives it from the file extension
            // (image/jpeg for my_card.jpeg).
            intent.setDataAndType(uriForFile, contentResolver.getType(uriForFile))
            startActivity(Intent.createChooser(intent, "Choose the app"))
        }
    }

    /**
     * Returns false when the service isn't a ConnectivityManager, when there is no active network,
     * or when that network isn't connected.
     */
    private fun isNetworkAvailable(): Boolean {
        var isConnected = false
        val systemService = getSystemService(Context.CONNECTIVITY_SERVICE)
        if (systemService is ConnectivityManager) {
            val networkInfo: NetworkInfo? = systemService.activeNetworkInfo
            isConnected = networkInfo?.isConnected ?: false
        }
        return isConnected
    }

    //Menu and menu option

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.editmenu, menu)

        return true
    }

    /**
     * Always returns true, so every item counts as handled, including ids not listed here.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.editoption -> {
                val intent = Intent(this, EditCardActivity::class.java)
                startActivity(intent)
            }

            R.id.addoption -> {
                val intent = Intent(this, AddFriendActivity::class.java)
                intent.putExtra("CARD_ID", "")
                intent.putExtra("CARD_NAME", "")
                startActivity(intent)
            }

            R.id.listoption -> {
                val intent = Intent(this, FriendCardActivity::class.java)
                startActivity(intent)
            }
        }
        return true
    }
}
