/*
 * Robolectric tests that drive the friend-card screens as a user would, through the helpers in
 * UserActions, and check both the screens and what MyDbHelper holds afterwards. Each test starts
 * from a stored own card, so launch() lands on My card, whose menu leads to the add form and the
 * list. addFriend and annsCard chain the steps that the later tests build on: fill and submit the
 * form, open the list that follows, then open a card's details.
 */
package com.solletor.businesscard

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** Jobs 7 to 13: friends' cards, kept in SQLite. */
@RunWith(RobolectricTestRunner::class)
class FriendCardsTest {
    @Before
    fun startWithACard() {
        // Mounted external storage and a committed ISCREATED of "True" make launch() skip the
        // create form and open My card; commit() writes synchronously, so the value is stored
        // before the launch reads it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        card.edit().putString(ApplicationPreference.ISCREATED, "True").commit()
    }

    /**
     * A new helper on each read, so each assertion sees what the app has written by then.
     */
    private val cards get() = MyDbHelper(app).getAllCards("ID")

    private fun openAddForm(myCard: Activity): Activity {
        myCard.tapMenu(R.id.addoption)
        return myCard.next()
    }

    /** Adds a card through My card's menu, a second after the one before; returns the list that opens. */
    private fun addFriend(myCard: Activity, name: String, company: String = ""): Activity {
        val form = openAddForm(myCard)
        form.type(R.id.name to name, R.id.email to "$name@mail.example", R.id.mobile to "555 0199",
            R.id.profession to "Chef", R.id.companyname to company, R.id.address to "2 Side St")
        form.tap("Upload profile picture")
        form.choosePicture()
        form.tap(R.id.addfriend)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        return form.next()
    }

    private fun Activity.rows(): List<View> {
        // Only the rows that the RecyclerView has laid out as children; the lists in these tests
        // hold at most three cards.
        val list = findViewById<RecyclerView>(R.id.friend_card_list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun Activity.names() = rows().map { it.findViewById<TextView>(R.id.name).text.toString() }

    private fun annsCard(): Activity {
        val list = addFriend(launch(), "Ann", "Ann Co")
        // single() fails unless the list shows exactly one row, so this also checks that one add
        // makes one card.
        list.rows().single().findViewById<View>(R.id.viewcard).performClick()
        return list.next()
    }

    @Test
    fun addFriendStoresTheCardAndOpensTheList() {
        val form = openAddForm(launch()) as AppCompatActivity
        assertEquals("Add your friend", form.supportActionBar!!.title)
        assertEquals("Add friend", form.text(R.id.addfriend))
        form.type(R.id.name to " Bob ", R.id.email to "bob@mail.example", R.id.mobile to "555 0123",
            R.id.profession to "Baker", R.id.address to "3 High St")
        form.tap("Upload profile picture")
        form.choosePicture()
        form.tap(R.id.addfriend)
        assertEquals("Card has been added", toast)
        assertTrue(form.next() is FriendCardActivity)
        val bob = cards.single()
        // The padded " Bob " must come back trimmed.
        assertEquals(listOf("Bob", "bob@mail.example", "555 0123", "Baker", "3 High St"),
            listOf(bob.name, bob.email, bob.mobile, bob.profession, bob.address))
        // Company was left blank, and website and service were never typed; all three are stored
        // as "Unspecified".
        assertEquals(listOf("Unspecified", "Unspecified", "Unspecified"), listOf(bob.company, bob.website, bob.service))
        // The stored picture is a URI, and its file must hold data.
        assertTrue(File(Uri.parse(bob.profileimage).path!!).length() > 0)
    }

    @Test
    fun addChecksFieldsInOrderAndNeedsACroppedPicture() {
        val form = openAddForm(launch())
        // After this the five required fields are filled, and the last submit toasted the missing
        // picture.
        assertChecksInOrder(form) { form.tap(R.id.addfriend) }
        form.tap("Upload profile picture")
        // The cropper cannot read a file that does not exist, so it returns its error result, and
        // the form reports that as a toast.
        form.choosePicture(Uri.fromFile(File(app.cacheDir, "missing.png")))
        assertEquals("Image cropping failed", toast)
        // With the crop failed the form still has no picture, so submitting again stops at the
        // picture check and stores nothing.
        form.tap(R.id.addfriend)
        assertEquals("Upload profile picture", toast)
        assertTrue(cards.isEmpty())
    }

    @Test
    fun listShowsCardsNewestFirstAndReloadsOnResume() {
        val myCard = launch()
        myCard.tapMenu(R.id.listoption)
        // A controller for the list, so that it can later be paused and restarted as if the user
        // had left and come back.
        val screen = myCard.nextController()
        val list = screen.get()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.nocardlayout).visibility)
        // The list is left stopped while cards are added, so the names asserted below come from
        // its reload on resume, not from its first load.
        screen.pause().stop()
        // Cy goes straight into the database, before Ann and Bob, with "null" as its picture; the
        // other arguments are passed as they stand.
        MyDbHelper(app).insertRecord("Cy", "cy@mail.example", "1", "Cook", "", "", "", "4 Low St", "null", "0", "0")
        addFriend(myCard, "Ann")
        addFriend(myCard, "Bob")
        screen.restart().resume()
        idle()
        assertEquals(View.GONE, list.findViewById<View>(R.id.nocardlayout).visibility)
        // Newest first: Bob, added last, leads, and Cy, inserted first, ends the list.
        assertEquals(listOf("Bob", "Ann", "Cy"), list.names())
        val pictures = list.rows().map { it.findViewById<ImageView>(R.id.fproimage).drawable }
        // Cy's row, whose picture is "null", shows the profileimage drawable resource.
        assertEquals(R.drawable.profileimage, shadowOf(pictures[2]).createdFromResId)
        assertNotNull(pictures[0])
    }

    @Test
    fun searchFiltersByPartOfTheName() {
        val myCard = launch()
        addFriend(myCard, "Ann")
        val list = addFriend(myCard, "Bob")
        val search = list.menu.findItem(R.id.searchcard).actionView as SearchView
        // "nn" is inside "Ann" but not at its start, so matching is by any part of the name; the
        // query is applied without being submitted.
        search.setQuery("nn", false)
        idle()
        assertEquals(listOf("Ann"), list.names())
        // A query that matches no card, submitted this time, hides the list and shows the empty
        // layout.
        search.setQuery("Zed", true)
        idle()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.nocardlayout).visibility)
        assertEquals(View.GONE, list.findViewById<View>(R.id.friend_card_list).visibility)
    }

    @Test
    fun viewShowsTheWholeCard() {
        val details = annsCard()
        assertTrue(details is FriendCardDetailsActivity)
        assertEquals("Ann's card", details.toolbarTitle)
        // addFriend never types website or company details, so both read "Unspecified".
        assertEquals(listOf("Ann", "Ann@mail.example", "555 0199", "Chef", "Ann Co", "Unspecified", "Unspecified", "2 Side St"),
            listOf(R.id.fprofile_name, R.id.femail, R.id.fmobile, R.id.fprofession, R.id.fcompanyname, R.id.fwebsite,
                R.id.fcompanydetails, R.id.faddress).map { details.text(it) })
        assertNotNull(details.findViewById<ImageView>(R.id.fprofile_image).drawable)
    }

    @Test
    fun shareSendsAPictureOfTheFriendsCard() {
        val details = annsCard()
        // The send carries the card's title as its text, and the picture is written as
        // myfriend_card.jpeg.
        assertEquals("Ann's card", details.share("myfriend_card.jpeg").getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun editUpdatesTheCardAndKeepsItsPicture() {
        val details = annsCard()
        // Read before the edit, to show that the update keeps the picture without a new one being
        // chosen.
        val picture = cards.single().profileimage
        details.tapMenu(R.id.editoption)
        val form = details.next() as AppCompatActivity
        assertEquals("Update Ann's card", form.supportActionBar!!.title)
        assertEquals("Update", form.text(R.id.addfriend))
        assertEquals("Ann Co", form.text(R.id.companyname))
        form.type(R.id.mobile to "555 0200")
        form.tap(R.id.addfriend)
        assertEquals("Ann's card's updated", toast)
        assertTrue(form.next() is FriendCardActivity)
        val ann = cards.single()
        assertEquals("555 0200", ann.mobile)
        assertEquals(picture, ann.profileimage)
    }

    @Test
    fun deleteAsksAndOnlyYesDeletes() {
        val details = annsCard()
        // Each call opens a new confirmation through the menu and returns it after checking its
        // title and message.
        fun ask(): AlertDialog {
            details.tapMenu(R.id.deleteoption)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("Delete card", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
            assertEquals("Did you want to delete Ann's card", dialog.findViewById<TextView>(android.R.id.message)!!.text)
            return dialog
        }
        ask().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(details.isFinishing)
        assertEquals(1, cards.size)
        ask().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Ann's card deleted", toast)
        assertTrue(details.isFinishing)
        assertTrue(cards.isEmpty())
    }
}
