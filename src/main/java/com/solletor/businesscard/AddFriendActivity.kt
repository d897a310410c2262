/*
 * Collects a friend's card details in a form and either inserts a new record or updates an
 * existing one through MyDbHelper, then opens FriendCardActivity. onCreate picks the mode from the
 * CARD_ID and CARD_NAME extras: when both are non-empty it loads the stored row into the fields
 * through showCardDetails and sets isEdit. Tapping the picture runs checkPermission, which either
 * asks for a permission or starts the CropImage activity, and onActivityResult stores the cropped
 * URI in profileImageUri. OnAdd first calls isValidate, which copies the trimmed field text into
 * the str* fields that the insert or update then reads, so validation must run before those fields
 * are used.
 */
package com.solletor.businesscard

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.theartofdev.edmodo.cropper.CropImage

import kotlinx.android.synthetic.main.activity_add_friend.*

import java.io.File
import java.io.FileOutputStream

class AddFriendActivity : AppCompatActivity() {
    /**
     * Used only by saveImagesToStorage to number the saved image file names.
     */
    var friendImageCount = 0
    /**
     * isEdit makes OnAdd choose between updateRecord and insertRecord.
     */
    var isEdit = false
    /**
     * isValidate fails until this is true, so a picture is required before saving.
     */
    var isProfileChanged = false
    var profileImageUri: Uri? = null
    private val PERMISSION_CODE = 1001
    private var friendCardImagePath: String = ""
    private lateinit var dbHelper: MyDbHelper

    var cardId = ""
    var cardTitle = ""
    var strName = ""
    var strEmail = ""
    var strMobile = ""
    var strprofession = ""
    /**
     * The three optional fields start as "Unspecified", and isValidate resets them to it whenever
     * the user leaves them blank.
     */
    var strCompanyname = "Unspecified"
    var strcompanydetails = "Unspecified"
    var strwebsite = "Unspecified"
    var straddress = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_friend)
        dbHelper = MyDbHelper(this)

        // The !! throws if either extra is absent, so callers must always pass both keys and use
        // empty strings to open add mode.
        cardId = intent.getStringExtra("CARD_ID")!!
        cardTitle = intent.getStringExtra("CARD_NAME")!!
        // For example, CARD_ID "3" with CARD_NAME "Work" gives the title "Update Work", while an
        // empty value in either gives add mode.
        if (cardId != "" && cardTitle != "") {
            setSupportActionBar(addfriendtoolbar)
            val actionbar = supportActionBar
            if (actionbar != null) {
                actionbar.title = "Update $cardTitle"
                actionbar.setDisplayHomeAsUpEnabled(true)
                actionbar.setHomeAsUpIndicator(R.drawable.ic_back)
            }
            addfriend.text = "Update"
            showCardDetails()
            isEdit = true
            // The stored row already has a picture, so edit mode counts it as uploaded without a
            // new crop.
            isProfileChanged = true
        } else {
            setSupportActionBar(addfriendtoolbar)

            val actionbar = supportActionBar
            if (actionbar != null) {
                actionbar.title = "Add your friend"
                actionbar.setDisplayHomeAsUpEnabled(true)
                actionbar.setHomeAsUpIndicator(R.drawable.ic_back)
            }
            addfriend.text = "Add friend"
            isEdit = false
        }
    }

    private fun showCardDetails() {
        // The ? placeholder is bound to cardId by rawQuery's argument array.
        val selectQuery = "SELECT * FROM MY_RECORDS_TABLE WHERE ID = ?"

        val db = dbHelper.writableDatabase
        // Read each matching record into the form fields
        val cursor = db.rawQuery(selectQuery, arrayOf(cardId))
        // If no row matches, the fields stay empty and profileImageUri stays null.
        if (cursor.moveToFirst()) {
            do {
                val nameEditText: EditText = findViewById(R.id.name)
                // The "" + concatenation always hands setText a non-null String.
                nameEditText.setText("" + cursor.getString(cursor.getColumnIndex("NAME")))
                val emailEditText: EditText = findViewById(R.id.email)
                emailEditText.setText("" + cursor.getString(cursor.getColumnIndex("EMAIL_ID")))
                val mobileEditText: EditText = findViewById(R.id.mobile)
                mobileEditText.setText("" + cursor.getString(cursor.getColumnIndex("MOBILE")))
                val prfEditText: EditText = findViewById(R.id.profession)
                prfEditText.setText("" + cursor.getString(cursor.getColumnIndex("PROFESSION")))
                val comNameEditText: EditText = findViewById(R.id.companyname)
                comNameEditText.setText(
                    "" + cursor.getString(
                        cursor.getColumnIndex(
                            "COMPANY_NAME"
                        )
                    )
                )
                val websiteEditText: EditText = findViewById(R.id.website)
                websiteEditText.setText("" + cursor.getString(cursor.getColumnIndex("WEBSITE")))
                val comdetailsEditText: EditText = findViewById(R.id.companydetails)
                comdetailsEditText.setText(
                    "" + cursor.getString(
                        cursor.getColumnIndex(
                            "SERVICE_PROVIDE"
                        )
                    )
                )
                val addressEditText: EditText = findViewById(R.id.address)
                addressEditText.setText("" + cursor.getString(cursor.getColumnIndex("ADDRESS")))
                // IMAGEPIC holds the URI text that OnAdd saved from profileImageUri, and parsing
                // it back means an update without a new crop saves the same URI again.
                val commonUri =
                    "" + cursor.getString(cursor.getColumnIndex("IMAGEPIC"))
                val imageView: ImageView = findViewById(R.id.profile_image)
                imageView.setImageURI(Uri.parse(commonUri))
                profileImageUri = Uri.parse(commonUri)
            } while (cursor.moveToNext())
        }
        // The cursor is closed before the database it reads from.
        cursor.close()
        db.close()
    }

    fun OnAdd(view: View) {
        if (!isEdit) {
            if (!isValidate())
                return
            // The same timestamp is passed for both trailing arguments, in the insert path and in
            // the update path alike.
            val timestamp = System.currentTimeMillis()
            dbHelper.insertRecord(
                "" + strName,
                "" + strEmail,
                "" + strMobile,
                "" + strprofession,
                "" + strCompanyname,
                "" + strcompanydetails,
                "" + strwebsite,
                "" + straddress,
                "" + profileImageUri,
                "" + timestamp,
                "" + timestamp
            )
            toast(this, "Card has been added")
            // FriendCardActivity is started without finishing this activity.
            startActivity(Intent(this, FriendCardActivity::class.java))
        } else {
            if (!isValidate())
                return
            val timestamp = System.currentTimeMillis()

            // updateRecord takes cardId first and then the same values in the same order as
            // insertRecord.
            dbHelper.updateRecord(
                "" + cardId,
                "" + strName,
                "" + strEmail,
                "" + strMobile,
                "" + strprofession,
                "" + strCompanyname,
                "" + strcompanydetails,
                "" + strwebsite,
                "" + straddress,
                "" + profileImageUri,
                "" + timestamp,
                "" + timestamp
            )
            toast(this, "$cardTitle's updated")
            startActivity(Intent(this, FriendCardActivity::class.java))
        }
    }

    fun isValidate(): Boolean {
        // Only the else branch sets isValid, so the first failing check in the when order shows
        // its toast and the method returns false.
        var isValid = false
        strName = name.text.toString().trim()
        strEmail = email.text.toString().trim()
        strMobile = mobile.text.toString().trim()
        strprofession = profession.text.toString().trim()
        strCompanyname = companyname.text.toString().trim()
        strcompanydetails = companydetails.text.toString().trim()
        strwebsite = website.text.toString().trim()
        straddress = address.text.toString().trim()

        // Blank optional fields are replaced before the checks run, so they can never fail
        // validation.
        if (strCompanyname == "")
            strCompanyname = "Unspecified"
        if (strcompanydetails == "")
            strcompanydetails = "Unspecified"
        if (strwebsite == "")
            strwebsite = "Unspecified"
        when {
            !isValid(strName) -> toast(this, "Enter the name")
            !isValid(strEmail) -> toast(this, "Enter the valid email")
            !isValid(strMobile) -> toast(this, "Enter the mobile number")
            !isValid(strprofession) -> toast(this, "Enter the profession")
            !isValid(straddress) -> toast(this, "Enter the address")
            // The picture check comes last, so its toast appears only once every text field is
            // valid.
            !isProfileChanged -> toast(this, "Upload profile picture")
            else -> isValid = true
        }
        return isValid
    }


    fun onAddProfilePic(view: View) {
        checkPermission()
    }

    fun checkPermission() {
        // Permissions are checked at runtime only on API 23 and above; on older versions the
        // cropper opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If camera or write storage is denied, only CAMERA is requested, and a grant opens
            // the cropper through onRequestPermissionsResult.
            if (checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED ||
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED
            ) {
                val permission =
                    arrayOf(Manifest.permission.CAMERA)
                requestPermissions(permission, PERMISSION_CODE)
            } else {
                // With both of those granted, read storage is checked on its own before the
                // cropper opens.
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED
                ) {
                    val permission =
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                    requestPermissions(permission, PERMISSION_CODE)
                } else
                    openCameraAndGalleryIntent()
            }
        } else {
            openCameraAndGalleryIntent()
        }
    }

    fun openCameraAndGalleryIntent() {
        // The library's activity returns its result to onActivityResult under
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
            .start(this);

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            PERMISSION_CODE -> {
                // Each request here asks for a single permission, so only the first grant result
                // is examined.
                if (grantResults.isNotEmpty() && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    openCameraAndGalleryIntent()
                } else {
                    toast(this, "Permission denied")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // getActivityResult unpacks the cropper's result from the returned Intent.
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                profile_image.setImageURI(resultUri)
                // The flag is set only with a non-null URI, which keeps profileImageUri usable for
                // the insert.
                if (resultUri != null) {
                    profileImageUri = resultUri
                    isProfileChanged = true
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                toast(this, "Image cropping failed")
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves the same as the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * saveData and saveCount both write to the private "Card" preferences file, and apply commits
     * the change asynchronously.
     */
    fun saveData(key: String, value: String) {
        val pref: SharedPreferences = getSharedPreferences("Card", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun saveCount(key: String, value: Int) {
        val pref: SharedPreferences = getSharedPreferences("Card", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    /**
     * The stored FRIEND_IMAGE_COUNT plus one names the file: a stored 4 gives
     * "Friend_profile_image5" in the external cache directory.
     */
    fun saveImagesToStorage(finalBitmap: Bitmap) {
        val file_count_number: String
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)
        ) {
            val pref: SharedPreferences = getSharedPreferences(
                "Card",
                Context.MODE_PRIVATE
            )
            friendImageCount = pref.getInt(ApplicationPreference.FRIEND_IMAGE_COUNT, 0)
            friendImageCount = friendImageCount + 1
            file_count_number = friendImageCount.toString()
            val savedImage_name = "Friend_profile_image$file_count_number"
            val file: File = File(this.externalCacheDir, savedImage_name)
            try {
                val stream = FileOutputStream(file)
                // The path is recorded before the bitmap is written, so it is set even if
                // compression fails afterwards.
                friendCardImagePath = file.toString()
                // use closes the stream even when compress or flush throws.
                stream.use {
                    // Compress as JPEG at full quality
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    stream.flush()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            toast(this, "Unable to access the storage")
        }


    }

}
