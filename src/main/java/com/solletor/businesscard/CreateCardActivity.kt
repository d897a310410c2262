/*
 * Collects the details for a business card and a cropped profile photo, stores them in the private
 * "Card" shared preferences, then opens MyCardActivity. The upload button runs checkPermission,
 * which on Android 6.0 and later asks for missing permissions and otherwise opens the cropper. The
 * cropped image comes back through onActivityResult. It is shown, written by saveImagesToStorage
 * to the external cache directory, and the result of that write sets isProfileChanged. OnSubmit
 * relies on isValidate, which will not pass until isProfileChanged is true, while onCreate also
 * opens an install referrer connection that onDestroy closes.
 */
package com.solletor.businesscard

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.MediaStore.Images.Media
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.theartofdev.edmodo.cropper.CropImage
import kotlinx.android.synthetic.main.activity_create_card.*
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * Its only own state is the referrer client and the profile-photo flag; form and image data
 * otherwise live in views and shared preferences.
 */
class CreateCardActivity : AppCompatActivity() {
     /**
      * Assigned in initTracking from onCreate; onDestroy calls endConnection on it.
      */
     private lateinit var referrerClient: InstallReferrerClient
    /**
     * Set only from saveImagesToStorage after a successful crop, so it stays false until a profile
     * image file is written, and a later failed write resets it to false.
     */
    var isProfileChanged: Boolean = false
    companion object {
        private const val IMAGE_PICK_CODE: Int  = 1000
        /**
         * Permission request codes; PERMISSION_CODE and COMCAM_PERMISSION_CODE share 1001, so
         * onRequestPermissionsResult treats both alike and ignores 1002 to 1004.
         */
        private var PERMISSION_CODE: Int = 1001
        private var COMCAM_PERMISSION_CODE: Int = 1001
        private var PROCAM_PERMISSION_CODE: Int = 1002
        private var COMGAL_PERMISSION_CODE: Int = 1003
        private var PROGAL_PERMISSION_CODE: Int = 1004
        /**
         * Activity request codes for the camera and gallery launches; onActivityResult acts on
         * none of them, only on the cropper's code.
         */
        private var COM_CAMERA_CODE: Int = 1
        private var PRO_CAMERA_CODE: Int = 2
        private var COM_GALLERY_CODE: Int = 3
        private var PRO_GALLERY_CODE: Int = 4

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_card)
        // Starts the referrer connection; its outcome arrives later on the listener.
        initTracking()
        upload_pbtn.setOnClickListener{
            checkPermission()
        }
    }

    private fun initTracking() {
        referrerClient = InstallReferrerClient.newBuilder(this).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {

            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                // Only OK goes on to read the referrer, two other codes toast, and any other code
                // falls through the when without action.
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> obtainReferrerDetails()
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> toast(
                        this@CreateCardActivity,
                        "Feature not supported"
                    )
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> toast(
                        this@CreateCardActivity,
                        "Service unavailable"
                    )
                }
            }

            // Called when the connection drops after setup; the code only tells the user and does
            // not reconnect.
            override fun onInstallReferrerServiceDisconnected() {
                toast(
                    this@CreateCardActivity,
                    "Service disconnected"
                )
            }
        })
    }

    /**
     * Ends the referrer connection, which holds this activity through its listener.
     */
    override fun onDestroy() {
        referrerClient.endConnection()
        super.onDestroy()
    }

    private fun obtainReferrerDetails() {
        // Read from the connected client, so this is reached only from the OK branch above.
        val response = referrerClient.installReferrer
        val referrerUrl = response.installReferrer
        Log.d("response - ", response.toString())

        toast(this, referrerUrl)
    }

    /**
     * Takes the clicked View and ignores it; only when isValidate returns true does it open
     * MyCardActivity and mark the card created.
     */
    fun OnSubmit(view: View) {
     if(isValidate()) {
         val intent = Intent(this@CreateCardActivity, MyCardActivity::class.java)
         startActivity(intent)
         finish()
         // finish only schedules the activity's end, so this write still runs; ISCREATED is stored
         // as the string "True".
         saveData(ApplicationPreference.ISCREATED, "True")

     }

    }

    /**
     * Checks fields in a fixed order and toasts only the first failure, so an empty name and an
     * empty email toast just "Enter the name". Company name, company details and website are saved
     * but never checked.
     */
    fun isValidate(): Boolean {
        var isValid: Boolean = false
        val name = name.text.toString().trim()
        val email = email.text.toString().trim()
        val mobile = mobile.text.toString().trim()
        val profession = profession.text.toString().trim()
        val companyName = companyname.text.toString().trim()
        val companyDetails = companydetails.text.toString().trim()
        val website = website.text.toString().trim()
        val address = address.text.toString().trim()

        if (!name.isValid()) {
            toast(this@CreateCardActivity, "Enter the name")
        } else if (!email.isValid()) {
            toast(this@CreateCardActivity, "Enter the valid email")
        } else if (!mobile.isValid()) {
            toast(this@CreateCardActivity, "Enter the mobile number")
        } else if (!profession.isValid()) {
            toast(this@CreateCardActivity, "Enter the profession")
        } else if (!address.isValid()) {
            toast(this@CreateCardActivity, "Enter the address")
        } else if(!isProfileChanged){
            toast(this@CreateCardActivity, "Upload profile picture")
        }  else {
            isValid = true
        }

        // All eight trimmed values are stored whether or not validation passed, so a failed submit
        // still overwrites earlier saved values.
        saveData(ApplicationPreference.NAME, name)
        saveData(ApplicationPreference.EMAILID, email)
        saveData(ApplicationPreference.MOBILE, mobile)
        saveData(ApplicationPreference.PROFESSION, profession)
        saveData(ApplicationPreference.COMPANYNAME, companyName)
        saveData(ApplicationPreference.COMPANYDETAILS, companyDetails)
        saveData(ApplicationPreference.WEBSITE, website)
        saveData(ApplicationPreference.ADDRESS, address)

        return isValid
    }

    /**
     * Each call opens its own editor on the private "Card" file; apply updates memory at once and
     * writes to disk in the background.
     */
    fun saveData(key: String, value: String) {
        val pref =getSharedPreferences("Card", Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When camera or write storage is missing, only CAMERA is requested; once it is
            // granted, the result handler opens the cropper without checking storage again.
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED || checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_CODE)
            }else if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_CODE)
            }else{
                openCameraAndGalleryIntent()
            }
        } else {
            // Below Android 6.0 permissions are granted at install time, so the cropper opens
            // directly.
            openCameraAndGalleryIntent()
        }
    }

    /**
     * Same camera check as checkPermission, but it launches the plain camera with the company
     * request code; its request uses 1001, which the result handler answers by opening the
     * cropper.
     */
    fun CheckCameraImagePermissionCom(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED || checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                requestPermissions(arrayOf(Manifest.permission.CAMERA), COMCAM_PERMISSION_CODE)
            }else{
                openCameraForCompany()
            }
        } else {
            openCameraForCompany()
        }

    }

    /**
     * Gallery flows need only READ_EXTERNAL_STORAGE; a grant for 1003 is not handled in
     * onRequestPermissionsResult, so the picker opens on the next call.
     */
    fun CheckGalleryImagePermissionCom(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), COMGAL_PERMISSION_CODE)
            }else{
                pickImageFromGalleryCom()
            }
        } else {
            pickImageFromGalleryCom()
        }

    }

    /**
     * Profile counterpart of the company camera check, with permission code 1002 and activity code
     * 2.
     */
    fun CheckCameraImagePermissionPro(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED || checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                requestPermissions(arrayOf(Manifest.permission.CAMERA), PROCAM_PERMISSION_CODE)
            }else{
                openCameraForProfile()
            }
        } else {
            openCameraForProfile()
        }

    }

    /**
     * Profile counterpart of the company gallery check, with permission code 1004 and activity
     * code 4.
     */
    fun CheckGalleryImagePermissionPro(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), PROGAL_PERMISSION_CODE)
            }else{
                pickImageFromGalleryPro()
            }
        } else {
            pickImageFromGalleryPro()
        }

    }

    /**
     * Starts the cropper with no source image given; its result comes back under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    fun openCameraAndGalleryIntent() {
       CropImage.activity().start(this)
    }


    /**
     * ACTION_IMAGE_CAPTURE is sent without an output URI; the result arrives under code 1.
     */
    fun openCameraForCompany(){
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, COM_CAMERA_CODE)
    }

    fun openCameraForProfile(){
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, PRO_CAMERA_CODE)
    }

    private fun pickImageFromGalleryCom() {
        // ACTION_PICK is limited to images by the MIME pattern set below.
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, COM_GALLERY_CODE)
    }

    private fun pickImageFromGalleryPro() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, PRO_GALLERY_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_CODE -> {
                // Only the first grant is checked, which matches the single permission each
                // request sends.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCameraAndGalleryIntent()
                } else {
                    toast(this@CreateCardActivity, "Permission denied")
                }
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // super runs first so fragments also receive their results; after that only cropper
        // results are handled.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
            val resultUri = result.uri
                profile_image.setImageURI(resultUri)
                // Decodes the full bitmap from the URI to save it again; passing 2 stores it as
                // digi_profile_image and its path under PROFILE_IMAGE.
                val imageBitmapP = Media.getBitmap(this.contentResolver, resultUri)
                if(imageBitmapP != null) {
                    // A successful write sets true and lets the last isValidate check pass; a
                    // failing write sets false even if an earlier photo was saved.
                    isProfileChanged = saveImagesToStorage(imageBitmapP, 2)
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                toast(this@CreateCardActivity, "Image cropping failed")
            }
        }
    }

    /**
     * num maps to a fixed name per image: 1 and 3 are company images, 2 and 4 profile images.
     * Because names are fixed, each save overwrites the previous file of that kind. Returns false
     * when the file is not written: the write fails or the storage is not mounted.
     */
    fun saveImagesToStorage(image:Bitmap, num:Int): Boolean{
        var state = Environment.getExternalStorageState()
        // Only MEDIA_MOUNTED counts; read-only storage takes the else branch.
        if( state == Environment.MEDIA_MOUNTED){
            var photo:String = ""
            when(num){
                1 -> photo = "digi_company_image_gallery"
                2 -> photo = "digi_profile_image"
                3 -> photo = "digi_company_image_camera"
                4 -> photo = "digi_profile_image_camera"

            }
           var file:File = File(getExternalCacheDir(), photo)
            try{
                var outputStream:OutputStream = FileOutputStream(file)
                var path = file.toString()
                // use closes the stream even when compress or flush throws.
                outputStream.use {
                    // Quality 100 is the JPEG maximum, so the file keeps the most detail at the
                    // largest size.
                    image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                    outputStream.flush()
                }
                when(num){
                    // The path is stored only once the bitmap is written.
                    1, 3 -> saveData(ApplicationPreference.COMPANY_IMAGE, path)
                    else -> saveData(ApplicationPreference.PROFILE_IMAGE, path)
                }
            }catch (e:Exception){
                e.printStackTrace()
                // Any exception, including one from opening the stream, returns false and leaves
                // the stored path unchanged.
                return false
            }
        }else{
            toast(this@CreateCardActivity, "Unable to access the storage")
            return false
        }
        // Reached only after both the write and the preference update succeed.
        return true
    }
}
