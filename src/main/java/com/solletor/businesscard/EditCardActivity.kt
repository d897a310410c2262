/*
 * Lets the user edit their own card: onCreate fills eight EditText fields and the profile picture
 * from the "Card" preferences, and OnUpdate trims the fields and writes them back through saveData
 * before closing the screen. Picking a new picture goes through checkPermission, which asks for
 * runtime permissions when needed and then launches the crop library. The crop result comes back
 * to onActivityResult, which shows the image and hands the bitmap to saveImagesToStorage. That
 * method writes a JPEG into the external cache and records the file path under a preference key,
 * so the next onCreate shows it. A banner ad is requested at startup and stays hidden until it has
 * loaded.
 */
package com.solletor.businesscard

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.theartofdev.edmodo.cropper.CropImage
import kotlinx.android.synthetic.main.activity_edit_card.*
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class EditCardActivity : AppCompatActivity()
{
    var camPicUri : Uri? = null
    /**
     * Request codes tag each startActivityForResult and requestPermissions call. onActivityResult
     * branches only on the cropper's own request code, and every permission request shares
     * PERMISSION_CODE.
     */
    companion object {
        //image pick code
        private const val IMAGE_PICK_CODE = 1000
        private var PERMISSION_CODE = 1001
        private var COM_CAMERA_CODE = 1
        private var PRO_CAMERA_CODE = 2
        private var COM_GALLERY_CODE = 3
        private var PRO_GALLERY_CODE = 4
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_card)

        // The banner stays hidden until the listener below reports a loaded ad, so a failed or
        // slow load takes up no room in the layout.
        banner_adView.visibility = View.GONE
        MobileAds.initialize(this)

        val adRequest = AdRequest.Builder().build()
        banner_adView.loadAd(adRequest)

        banner_adView.adListener = object : AdListener(){
            override fun onAdLoaded() {
                banner_adView.visibility = View.VISIBLE
                super.onAdLoaded()
            }
        }

        //setting toolbar
        setSupportActionBar(findViewById(R.id.updatetoolbar))
        // With the up arrow enabled, a tap on it reaches onSupportNavigateUp, which closes this
        // screen.
        val actionBar = supportActionBar
        actionBar?.title = "Update your card"
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_back)

        // The file name and keys must match the ones saveData writes.
        val sharedPreferences = getSharedPreferences("Card", Context.MODE_PRIVATE)
        // Missing keys fall back to the given default, so a card that was never saved shows blank
        // fields.
        val name = sharedPreferences.getString(ApplicationPreference.NAME,"")
        val profession = sharedPreferences.getString(ApplicationPreference.PROFESSION,"")
        val companyname = sharedPreferences.getString(ApplicationPreference.COMPANYNAME,"")
        val email = sharedPreferences.getString(ApplicationPreference.EMAILID,"")
        val mobileno = sharedPreferences.getString(ApplicationPreference.MOBILE, "")
        val address = sharedPreferences.getString(ApplicationPreference.ADDRESS,"")
        val website = sharedPreferences.getString(ApplicationPreference.WEBSITE,"")
        val companydetails = sharedPreferences.getString(ApplicationPreference.COMPANYDETAILS, "")
        val nameedit = findViewById<EditText>(R.id.name)
        val mainmailedit = findViewById<EditText>(R.id.email)
        val mainmobileedit = findViewById<EditText>(R.id.mobile)
        val mainprofessionedit = findViewById<EditText>(R.id.profession)
        val maincompanynameedit = findViewById<EditText>(R.id.companyname)
        val maincompanydetailsedit = findViewById<EditText>(R.id.companydetails)
        val mainwebsiteedit = findViewById<EditText>(R.id.website)
        val mainaddressedit = findViewById<EditText>(R.id.address)

        nameedit.setText(name)
        mainmailedit.setText(email)
        mainmobileedit.setText(mobileno)
        mainprofessionedit.setText(profession)
        maincompanynameedit.setText(companyname)
        maincompanydetailsedit.setText(companydetails)
        mainwebsiteedit.setText(website)
        mainaddressedit.setText(address)

        //setting profile image
        val profile = sharedPreferences.getString(ApplicationPreference.PROFILE_IMAGE,"")
        val profileImageView = findViewById<ImageView>(R.id.profile_image)
        profileImageView.setImageDrawable(Drawable.createFromPath(profile))

        // The upload button starts the permission check, which opens the cropper once the
        // permissions are in place.
        findViewById<ImageButton>(R.id.upload_pbtn).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {
                checkPermission()
            }
        })
    }

    /**
     * The View parameter matches the signature a layout click handler needs. Values are trimmed
     * before saving, e.g. "  Sales " is stored as "Sales", and an emptied field is stored as an
     * empty string rather than removed. Because apply updates the in-memory preferences at once,
     * the screen returned to by onBackPressed already reads the new values.
     */
    fun OnUpdate(view:View){
        val name = findViewById<EditText>(R.id.name).text.toString().trim()
        val email = findViewById<EditText>(R.id.email).text.toString().trim()
        val mobile = findViewById<EditText>(R.id.mobile).text.toString().trim()
        val profession = findViewById<EditText>(R.id.profession).text.toString().trim()
        val company = findViewById<EditText>(R.id.companyname).text.toString().trim()
        val companydetails = findViewById<EditText>(R.id.companydetails).text.toString().trim()
        val website = findViewById<EditText>(R.id.website).text.toString().trim()
        val address = findViewById<EditText>(R.id.address).text.toString().trim()

        saveData(ApplicationPreference.NAME,name)
        saveData(ApplicationPreference.EMAILID,email)
        saveData(ApplicationPreference.MOBILE,mobile)
        saveData(ApplicationPreference.PROFESSION,profession)
        saveData(ApplicationPreference.COMPANYNAME,company)
        saveData(ApplicationPreference.COMPANYDETAILS,companydetails)
        saveData(ApplicationPreference.WEBSITE,website)
        saveData(ApplicationPreference.ADDRESS,address)

        onBackPressed()
    }

    /**
     * Each call opens its own editor and applies one key, so OnUpdate makes eight separate applies
     * to the same "Card" file. apply changes memory immediately and writes to disk asynchronously.
     */
    fun saveData(key:String, value:String){
        val sharedPreferences = getSharedPreferences("Card", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }
    /**
     * Returning true tells AppCompat that the up navigation was handled here.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * On Android 6.0 and later this flow first needs CAMERA and WRITE_EXTERNAL_STORAGE, then
     * READ_EXTERNAL_STORAGE. If either of the first two is denied it asks only for CAMERA, and the
     * answer arrives in onRequestPermissionsResult. Only when all three are already granted does
     * it open the cropper directly. Before 6.0, permissions are granted at install time, so the
     * checks are skipped.
     */
    fun checkPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED ||
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){

                requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_CODE)

            }else{
                //permission already granted
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                    requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_CODE)
                }else{
                    openCameraAndGalleryIntent()
                }
            }
        }else{
            //system os is less then marshmallow
            openCameraAndGalleryIntent()
        }
    }

    /**
     * Runs the same camera-pair check as checkPermission, but on success it opens the plain camera
     * under COM_CAMERA_CODE instead of the cropper. A denied check asks under the shared
     * PERMISSION_CODE, so a later grant opens the cropper, not this camera.
     */
    fun CheckCameraImagePermissionCom(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED ||
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){

                requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_CODE)

            }else{
                //permission already granted
                openCameraForCompany()
            }
        }else{
            //system os is less then marshmallow
            openCameraForCompany()
        }
    }

    /**
     * In the gallery variant, only READ_EXTERNAL_STORAGE is needed before picking under
     * COM_GALLERY_CODE.
     */
    fun CheckGalleryImagePermissionCom(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_CODE)
            }else{
                pickImageFromGalleryCom()
            }
        }else{
            //system os is less then marshmallow
            pickImageFromGalleryCom()
        }
    }

    /**
     * This is the profile counterpart of CheckCameraImagePermissionCom and launches the camera
     * under PRO_CAMERA_CODE.
     */
    fun CheckCameraImagePermissionPro(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED ||
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){

                requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_CODE)

            }else{
                //permission already granted
                openCameraForProfile()
            }
        }else{
            //system os is less then marshmallow
            openCameraForProfile()
        }
    }

    /**
     * This is the profile counterpart of CheckGalleryImagePermissionCom and picks under
     * PRO_GALLERY_CODE.
     */
    fun CheckGalleryImagePermissionPro(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_CODE)
            }else{
                pickImageFromGalleryPro()
            }
        }else{
            //system os is less then marshmallow
            pickImageFromGalleryPro()
        }
    }

    /**
     * With no source image given, the crop library starts its own image picker. Its result returns
     * to onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    fun openCameraAndGalleryIntent(){
        CropImage.activity().start(this@EditCardActivity)
    }

    /**
     * The two camera launchers differ only in request code, which is what would let a result
     * handler tell company captures from profile captures.
     */
    fun openCameraForCompany(){
        val intent = Intent()
        intent.action = MediaStore.ACTION_IMAGE_CAPTURE
        startActivityForResult(intent, COM_CAMERA_CODE)
    }

    fun openCameraForProfile(){
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, PRO_CAMERA_CODE)
    }

    private fun pickImageFromGalleryCom() {
        //intent to pick image
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, COM_GALLERY_CODE)
    }

    private fun pickImageFromGalleryPro() {
        //intent to pick image
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, PRO_GALLERY_CODE)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        //called when user presses allow or deny
        if (requestCode == PERMISSION_CODE){
            // Only the first grant result is checked, which fits the single permission each
            // request asks for. Because every request uses PERMISSION_CODE, a grant here always
            // opens the cropper, whichever method asked.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //permission from popup granted
                openCameraAndGalleryIntent()
            }else{
                //permission from popup denied
                toast(this@EditCardActivity,"Permission denied")
            }
        }
    }

    //handle result of cropped image
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the cropper's result is handled below. A cancelled crop matches neither branch and
        // changes nothing.
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode ==	CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK)
            {
                val resultUri = result.uri
                profile_image.setImageURI(resultUri)
                // The cropped file is decoded to a bitmap so it can be re-encoded into the app's
                // cache. Passing 2 selects the profile file name and the PROFILE_IMAGE key.
                val bitmap : Bitmap? = MediaStore.Images.Media.getBitmap(this.contentResolver, resultUri)
                if (bitmap != null) {
                    saveImagesToStorage(bitmap, 2)
                }
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                toast(this@EditCardActivity,"Image cropping failed")
            }
        }
    }

    //writes the image to the external cache and stores its path in the preferences
    fun saveImagesToStorage(image:Bitmap, num:Int){

        // Only the MEDIA_MOUNTED state counts. Read-only or absent external storage ends in the
        // toast below with nothing written.
        val isSDPresent = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        if (isSDPresent){
            var fileName = ""
            // num picks a fixed file name, so each save overwrites the previous file for that
            // slot. For example, num 2 writes "digi_updatedprofile_image" and stores its path
            // under PROFILE_IMAGE. A num of 1 or 3 goes to COMPANY_IMAGE, and every other value
            // goes to PROFILE_IMAGE.
            when(num){
                1->fileName = "digi_updatedcompany_image_gallery"
                2->fileName = "digi_updatedprofile_image"
                3->fileName = "digi_updatedcompany_image_camera"
                4->fileName = "digi_updatedprofile_image_camera"
            }

            val file = File(this.externalCacheDir, fileName)
            try {
                val stream: OutputStream = FileOutputStream(file)
                // use closes the stream even when compress or flush throws.
                stream.use {
                    // Quality 100 is the highest JPEG quality setting compress accepts.
                    image.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    stream.flush()
                }
                // The path is stored only after the bytes are written, so a failed write leaves
                // the preference at the previous picture.
                val path = file.toString()

                if (num == 1 || num == 3)
                {
                    saveData(ApplicationPreference.COMPANY_IMAGE,path)
                }
                else
                {
                    saveData(ApplicationPreference.PROFILE_IMAGE,path)
                }

            }catch (e:Exception){
                // Any exception from opening, writing or closing the file lands here, so no path
                // is saved and the user sees a toast.
                e.printStackTrace()
                toast(this@EditCardActivity,"Unable to save the picture")
            }
        }else{
            toast(this@EditCardActivity,"Unable to access the storage")
        }
    }

    /**
     * The View parameter lets a layout click handler call this. It leaves without saving, so any
     * edits made on screen are dropped.
     */
    fun OnBack(view:View){
        onBackPressed()
    }
}
