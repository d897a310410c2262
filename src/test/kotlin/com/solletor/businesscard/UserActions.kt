package com.solletor.businesscard

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/** Drives the app as its user does: the launcher, the screens that the app starts, taps and pictures. */

val app get() = RuntimeEnvironment.getApplication()

val card get() = app.getSharedPreferences("Card", 0)

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Opens the screen that the intent names, as the system does. */
fun open(intent: Intent): ActivityController<out Activity> =
    Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
        .setup().also { idle() }

/** Starts the app from its launcher and waits out the splash screen. */
fun launch(): Activity {
    // A launch starts a new process, whose FileProvider has not cached the paths of another test's app.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    val splash = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!).get()
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    assertEquals(true, splash.isFinishing)
    return splash.next()
}

/** Opens the screen that the activity started last; the screens started before it are forgotten. */
fun Activity.nextController() =
    open(shadowOf(this).nextStartedActivity.also { shadowOf(app).clearNextStartedActivities() })

fun Activity.next(): Activity = nextController().get()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.type(vararg fields: Pair<Int, String>) = fields.forEach { findViewById<TextView>(it.first).text = it.second }

private fun View.find(match: (View) -> Boolean): View? =
    if (match(this)) this else (this as? ViewGroup)?.let { group ->
        (0 until group.childCount).asSequence().mapNotNull { group.getChildAt(it).find(match) }.firstOrNull()
    }

/** Taps the view with that id, or the button with that label. */
fun Activity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }

fun Activity.tap(label: String) =
    window.decorView.find { it is TextView && it.text.toString() == label }!!.performClick().also { idle() }

private val Activity.toolbar get() = window.decorView.find { it is Toolbar } as Toolbar

/** The toolbar's menu, with the items that the activity put there. */
val Activity.menu get() = toolbar.menu

fun Activity.tapMenu(id: Int) = menu.performIdentifierAction(id, 0).also { idle() }

val Activity.toolbarTitle get() = toolbar.title.toString()

/** Answers the permission dialog that the activity opened last. */
fun Activity.answerPermissions(grant: Boolean) {
    val request = shadowOf(this).lastRequestedPermission
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(this).nextStartedActivityForResult.intent.action)
    shadowOf(this).nextStartedActivity
    if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
    val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    idle()
}

/** A 60x40 picture, as a gallery app would hand it over. */
fun picture(): Uri {
    val file = File(app.cacheDir, "gallery.png")
    val bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

/** Grants the permissions asked for, picks a picture in the cropper that opens and hands its result back. */
fun Activity.choosePicture(picked: Uri? = picture()) {
    answerPermissions(true)
    val toCropper = shadowOf(this).nextStartedActivityForResult.intent
    val cropper = open(toCropper).get() as CropImageActivity
    val toPicker = shadowOf(cropper).nextStartedActivityForResult.intent
    assertEquals(Intent.ACTION_GET_CONTENT, toPicker.action)
    shadowOf(cropper).receiveResult(toPicker, if (picked == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, Intent().setData(picked))
    shadowOf(this).receiveResult(toCropper, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
    idle()
}

/**
 * Taps Share and checks what the app hands to the chooser: a send of the JPEG that it wrote to its
 * cache under that name, through its FileProvider. Returns the send intent.
 */
fun Activity.share(fileName: String): Intent {
    tap("Share")
    val chooser = shadowOf(this).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals(Intent.ACTION_SEND, send.action)
    assertEquals("com.solletor.businesscard.fileprovider", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
    assertTrue(File(cacheDir, fileName).length() > 0)
    return send
}

val toast: String? get() = ShadowToast.getTextOfLatestToast()

/**
 * Submits the empty form, then fills the required fields one by one: each submit toasts only the
 * first one still missing, and the picture comes last.
 */
fun assertChecksInOrder(form: Activity, submit: () -> Unit) {
    val fields = listOf(R.id.name to "Ann", R.id.email to "a@b.example", R.id.mobile to "1", R.id.profession to "Dev", R.id.address to "Here")
    val toasts = listOf("Enter the name", "Enter the valid email", "Enter the mobile number", "Enter the profession",
        "Enter the address", "Upload profile picture")
    for (i in toasts.indices) {
        ShadowToast.reset()
        submit()
        assertEquals(toasts[i], toast)
        assertEquals(1, ShadowToast.shownToastCount())
        if (i < fields.size) form.type(fields[i])
    }
}
