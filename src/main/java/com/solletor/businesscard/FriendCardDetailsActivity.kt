/*
 * Shows one saved card, looked up by the id in the launching intent, and lets the user share a
 * JPEG snapshot of it, edit it or delete it. onCreate reads CARD_ID, then showCardDetails fills
 * the views and sets cardTitle before the toolbar reads it, so that order matters. OnShare renders
 * ssfriendcardview to a bitmap through getScreenShot, writes it to the cache directory and hands a
 * FileProvider content URI to a share chooser. The menu passes cardId and cardTitle on to
 * AddFriendActivity, or to dbHelper.deleteCard after a confirm dialog.
 */
package com.solletor.businesscard

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import kotlinx.android.synthetic.main.activity_friend_card_details.*
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class FriendCardDetailsActivity : AppCompatActivity() {

    /**
     * Filled from the CARD_ID extra in onCreate, then used as the query argument, the id passed to
     * the editor and the key for deletion.
     */
    var cardId:String = ""
    /**
     * Stays empty until showCardDetails finds a row; it is then used as the toolbar title, the
     * shared text and in the delete dialog.
     */
    var cardTitle:String = ""
    private var dbHelper: MyDbHelper?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_card_details)
        dbHelper = MyDbHelper(this)
        cardId = intent.getStringExtra("CARD_ID")
        // Must run before the action bar setup below, since setTitle reads the cardTitle this call
        // sets.
        showCardDetails()

        setSupportActionBar(friendcarddetails_toolbar)
        // Get support action Bar
        supportActionBar?.apply {
            setTitle(cardTitle)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
        }
    }

    private fun showCardDetails() {
        // The ? placeholder is bound to cardId through rawQuery's selection arguments instead of
        // being joined into the SQL text.
        val query = "SELECT * FROM MY_RECORDS_TABLE WHERE ID = ?"
        val  db:SQLiteDatabase = dbHelper!!.getWritableDatabase()
        val cursor:Cursor = db.rawQuery(query, arrayOf(cardId))

        //Check if a record was found
        if(cursor.moveToFirst()){
            // If several rows share the ID, each one overwrites the views, so the last row's
            // values stay shown; with no row the views keep their layout contents and cardTitle
            // stays empty.
            do{
                // A NAME of "Ana" gives "Ana's card". Because of the string templates, a null
                // column here or below becomes the text "null".
                cardTitle = "${cursor.getString(cursor.getColumnIndex("NAME"))}'s card"
                //Display details
                fprofile_name.text = "${cursor.getString(cursor.getColumnIndex("NAME"))}"
                femail.text = "${cursor.getString(cursor.getColumnIndex("EMAIL_ID"))}"
                fmobile.text= "${cursor.getString(cursor.getColumnIndex("MOBILE"))}"
                fprofession.text = "${cursor.getString(cursor.getColumnIndex("PROFESSION"))}"
                fcompanyname.text = "${cursor.getString(cursor.getColumnIndex("COMPANY_NAME"))}"
                fwebsite.text = "${cursor.getString(cursor.getColumnIndex("WEBSITE"))}"
                fcompanydetails.text = "${cursor.getString(cursor.getColumnIndex("SERVICE_PROVIDE"))}"
                faddress.text = "${cursor.getString(cursor.getColumnIndex("ADDRESS"))}"
                val imagePic = "${cursor.getString(cursor.getColumnIndex("IMAGEPIC"))}"
                fprofile_image.setImageURI(Uri.parse(imagePic))
            }while (cursor.moveToNext())
        }
            // Close
            cursor.close()
            // The cursor is closed before the database it reads from.
            db.close()
        }

    //Screen shot
    private fun getScreenShot(view: View):Bitmap {
        // The bitmap has the view's pixel size, so the view must already be laid out; a zero width
        // or height makes createBitmap throw.
        val screenshot:Bitmap = Bitmap.createBitmap(view.width,view.height,Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screenshot)
        val background = view.background
        // The background is painted first so transparent parts of the view get a fill; JPEG keeps
        // no alpha, so white is used when there is none.
        if (background != null){
            background.draw(canvas)
        }else{
            canvas.drawColor(Color.WHITE)
        }
        view.draw(canvas)
        return screenshot

    }

    /**
     * Returns with a toast when there is no connected network, before any file is written.
     */
    fun OnShare(view: View) {
        //Check network
        if (!isNetworkAvailable()){
            toast(this,"Please check your internet connectivity")
            return
        }
        //Create bitmap
        val screenshot= getScreenShot(ssfriendcardview)

        //Imagepath/Save image
        try {
            // The same name is used every time, so each share overwrites the previous snapshot in
            // cacheDir.
            val mFile = File(cacheDir,"myfriend_card.jpeg")
            // use closes the stream even when the write fails
            FileOutputStream(mFile).use { fout ->
                //Convert screenshot bitmap
                screenshot.compress(Bitmap.CompressFormat.JPEG,90,fout)
                // The 90 is JPEG quality on the 0 to 100 scale.
                fout.flush()
            }
            //Ensure file is readable
            mFile.setReadable(true,false)

        }catch (e: IOException){
            e.printStackTrace()
            toast(this,"Unable to share")
            // A failed write shares nothing, rather than an older or partial image
            return
        }
        //Image path uri
        val mFile = File(cacheDir,"myfriend_card.jpeg")
        // FileProvider throws IllegalArgumentException if the file is outside the paths configured
        // for this authority.
        val uri = FileProvider.getUriForFile(this,"com.solletor.businesscard.fileprovider",mFile)
         if (uri != null){
             //Share intent
             val intent = Intent()
             intent.action = Intent.ACTION_SEND
             //Temp grant needed permission for uri
             intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
             //Set text
             intent.putExtra(Intent.EXTRA_TEXT,cardTitle)
        //Set Image
        intent.putExtra(Intent.EXTRA_STREAM,uri)
        // For a FileProvider URI the type comes from the file extension, so here it resolves to
        // image/jpeg.
        intent.setDataAndType(uri,contentResolver.getType(uri))
         //Show share dialog
        startActivity(Intent.createChooser(intent,"Choose the app"))
         }
    }



    private fun isNetworkAvailable():Boolean{
        //Check network
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE)
        if (connectivityManager is ConnectivityManager){
            val networkInfo:NetworkInfo? = connectivityManager.activeNetworkInfo
            // A null activeNetworkInfo counts as not connected.
            return networkInfo?.isConnected ?: false
        }
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu):Boolean{
        //Inflate menu
        menuInflater.inflate(R.menu.fmenu,menu)
        return true
    }

    /**
     * Returns true for every item, including ids not matched below.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        //Get item id
        when (item?.itemId){
            R.id.editoption->{
                val intent = Intent(this,AddFriendActivity::class.java)
                intent.putExtra("CARD_ID",cardId)
                intent.putExtra("CARD_NAME",cardTitle)
                startActivity(intent)
            }
            R.id.deleteoption ->{
                //delete option
                val builder= AlertDialog.Builder(this)
                builder.setTitle("Delete card")
                builder.setMessage("Did you want to delete $cardTitle")
                builder.setPositiveButton("Yes"){dialogInterface, which ->
                    dbHelper?.deleteCard(cardId)
                    toast(this,"$cardTitle deleted")
                    onBackPressed()
                }
                //Cancel
                builder.setNegativeButton("No"){dialogInterface, which ->  }

                //Create and show dialog
                val alertDialog = builder.create()
                // Touching outside dismisses the dialog without deleting, the same as No.
                alertDialog.setCanceledOnTouchOutside(true)
                alertDialog.show()
            }
            android.R.id.home ->{
                //Back button clicked Goback
                onBackPressed()
            }
        }
        return true
    }
}
