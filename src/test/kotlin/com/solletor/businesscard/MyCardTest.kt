/*
 * Robolectric tests for the person's own card: the create form shown on first start, My card's
 * display, sharing, its menu and the edit screen. No card is stored when a test begins, so
 * launch() opens the create form. createCard fills in and submits that form, then returns a
 * controller for the My card screen that follows, which the edit test pauses and resumes. The
 * form, the picture and the edit are checked both on screen and in the "Card" shared preferences
 * that UserActions exposes as card.
 */
package com.solletor.businesscard

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Environment
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/** Jobs 1 to 6: the person's own card. */
@RunWith(RobolectricTestRunner::class)
class MyCardTest {
    /**
     * Mounted external storage is set before each test; the picture tests read their files from
     * externalCacheDir.
     */
    @Before
    fun mountStorage() = ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)

    /**
     * The name is padded to check trimming; company name, company details and website are left
     * blank to check how My card shows blanks.
     */
    private fun fillForm(activity: Activity) = activity.type(
        R.id.name to " Ann Lee ", R.id.email to "ann@lee.example", R.id.mobile to "555 0101",
        R.id.profession to "Architect", R.id.companyname to "", R.id.companydetails to "",
        R.id.website to "", R.id.address to "1 Main St"
    )

    /** A card created through the form, and My card showing it. */
    private fun createCard(): ActivityController<out Activity> {
        val form = launch()
        fillForm(form)
        // The upload button asks for a permission; choosePicture grants it and hands back a
        // cropped picture.
        form.tap(R.id.upload_pbtn)
        form.choosePicture()
        form.tap("Create card")
        return form.nextController()
    }

    @Test
    fun firstStartOpensTheFormAndTheNextOneMyCard() {
        // No ISCREATED is stored yet, so launching ends on the create form; once it is committed
        // as "True", the next launch ends on My card.
        assertTrue(launch() is CreateCardActivity)
        card.edit().putString(ApplicationPreference.ISCREATED, "True").commit()
        assertTrue(launch() is MyCardActivity)
    }

    @Test
    fun backOnTheSplashScreenOpensNothingLater() {
        // Opened with open() rather than launch(), because launch() expects the splash to finish
        // and then opens what it started.
        val splash = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        splash.get().onBackPressed()
        splash.pause().stop().destroy()
        // This passes the two seconds that launch() waits, so any delayed start would have run by
        // now; after back and destroy, none has.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }

    @Test
    fun createCardStoresTheFormAndThePicture() {
        val form = launch()
        assertTrue(ShadowToast.showedToast("Feature not supported"))
        fillForm(form)
        form.tap(R.id.upload_pbtn)
        assertEquals(listOf(android.Manifest.permission.CAMERA), shadowOf(form).lastRequestedPermission.requestedPermissions.toList())
        form.choosePicture()
        assertNotNull(form.findViewById<ImageView>(R.id.profile_image).drawable)
        val picture = File(form.externalCacheDir, "digi_profile_image")
        assertTrue(picture.length() > 0)
        // The picture's path is stored as soon as it is picked, before the card is created.
        assertEquals(picture.path, card.getString(ApplicationPreference.PROFILE_IMAGE, null))

        form.tap("Create card")
        assertTrue(form.isFinishing)
        assertTrue(form.next() is MyCardActivity)
        assertEquals("True", card.getString(ApplicationPreference.ISCREATED, null))
        // The name is stored under "Name", trimmed of the padding that fillForm gave it.
        assertEquals("Ann Lee", card.getString("Name", null))
        assertEquals("1 Main St", card.getString(ApplicationPreference.ADDRESS, null))
    }

    @Test
    fun createChecksFieldsInOrderAndToastsTheFirstMissing() {
        val form = launch()
        assertChecksInOrder(form) { form.tap("Create card") }
        // A missing ISCREATED key reads as the default "", so this also passes when the key was
        // never written.
        assertNull(shadowOf(form).nextStartedActivity)
        assertTrue(card.getString(ApplicationPreference.ISCREATED, "") != "True")
    }

    @Test
    fun refusedPermissionOpensNoCropper() {
        val form = launch()
        form.tap(R.id.upload_pbtn)
        // Refusing leaves no cropper started, unlike choosePicture, which grants the permission
        // and opens the cropper.
        form.answerPermissions(false)
        assertEquals("Permission denied", toast)
        assertNull(shadowOf(form).nextStartedActivity)
    }

    @Test
    fun myCardShowsTheStoredCardWithUnspecifiedAndHiddenBlanks() {
        val myCard = createCard().get() as AppCompatActivity
        assertEquals("My card", myCard.supportActionBar!!.title)
        assertEquals("Ann Lee", myCard.text(R.id.profile_name))
        assertEquals("Architect", myCard.text(R.id.savedprofession))
        assertEquals("ann@lee.example", myCard.text(R.id.savedemail))
        assertEquals("555 0101", myCard.text(R.id.savedmobile))
        assertEquals("1 Main St", myCard.text(R.id.savedaddress))
        // Blank website and company details read "Unspecified", while the blank company name hides
        // its view.
        assertEquals("Unspecified", myCard.text(R.id.savedwebsite))
        assertEquals("Unspecified", myCard.text(R.id.savedcompanydetails))
        assertEquals(View.GONE, myCard.findViewById<View>(R.id.companyname).visibility)
        assertNotNull(myCard.findViewById<ImageView>(R.id.myprofile_image).drawable)
    }

    @Test
    fun shareSendsAPictureOfTheCard() {
        val myCard = createCard().get() as AppCompatActivity
        assertEquals("image/jpeg", myCard.share("my_card.jpeg").type)
    }

    @Test
    fun shareWithoutNetworkOnlyToasts() {
        val myCard = createCard().get() as AppCompatActivity
        val connectivity = myCard.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        myCard.tap("Share")
        assertEquals("Please check your internet connectivity", toast)
        assertNull(shadowOf(myCard).nextStartedActivity)
    }

    @Test
    fun menuOpensEditAddAndList() {
        val myCard = createCard().get() as AppCompatActivity
        myCard.tapMenu(R.id.editoption)
        // next() opens the started screen and clears the list of started screens, so each menu tap
        // below is checked on its own.
        assertTrue(myCard.next() is EditCardActivity)
        myCard.tapMenu(R.id.addoption)
        val add = myCard.next()
        assertTrue(add is AddFriendActivity)
        // The add form gets both extras as empty strings; getStringExtra would return null if they
        // were absent.
        assertEquals("", add.intent.getStringExtra("CARD_ID"))
        assertEquals("", add.intent.getStringExtra("CARD_NAME"))
        myCard.tapMenu(R.id.listoption)
        assertTrue(myCard.next() is FriendCardActivity)
    }

    @Test
    fun editUpdatesTheCardAndMyCardOnReturn() {
        val myCardScreen = createCard()
        val myCard = myCardScreen.get()
        myCard.tapMenu(R.id.editoption)
        val controller = myCard.nextController()
        val edit = controller.get() as AppCompatActivity
        assertEquals("Update your card", edit.supportActionBar!!.title)
        // The up arrow is on: DISPLAY_HOME_AS_UP is set among the action bar's display options.
        assertTrue(edit.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        // No ad ever loads here, because AdView.loadAd does nothing, and the banner stays hidden.
        assertEquals(View.GONE, edit.findViewById<View>(R.id.banner_adView).visibility)
        assertEquals("Ann Lee", edit.text(R.id.name))
        assertEquals("555 0101", edit.text(R.id.mobile))

        edit.tap(R.id.upload_pbtn)
        edit.choosePicture()
        // The edit screen writes its picture under its own file name and, as on create, stores
        // that path at once.
        val picture = File(edit.externalCacheDir, "digi_updatedprofile_image")
        assertTrue(picture.length() > 0)
        assertEquals(picture.path, card.getString(ApplicationPreference.PROFILE_IMAGE, null))

        edit.type(R.id.profession to " Planner ", R.id.companyname to "Lee & Co")
        // My card is stopped while the edit is saved, so the values checked after
        // restart().resume() come from its reload on return; " Planner " must be stored trimmed.
        myCardScreen.pause().stop()
        edit.tap("Update")
        assertTrue(edit.isFinishing)
        assertEquals("Planner", card.getString(ApplicationPreference.PROFESSION, null))
        myCardScreen.restart().resume()
        assertEquals("Planner", myCard.text(R.id.savedprofession))
        assertEquals("Lee & Co", myCard.text(R.id.companyname))
        // A company name that is no longer blank makes its view visible again.
        assertEquals(View.VISIBLE, myCard.findViewById<View>(R.id.companyname).visibility)
    }

    @Test
    fun backLeavesTheEditScreenUnsaved() {
        val myCard = createCard().get() as AppCompatActivity
        myCard.tapMenu(R.id.editoption)
        val edit = myCard.next()
        edit.type(R.id.name to "Someone else")
        // The "Back" label leaves without saving, so the stored name keeps its old value.
        edit.tap("Back")
        assertTrue(edit.isFinishing)
        assertEquals("Ann Lee", card.getString("Name", null))
    }
}
