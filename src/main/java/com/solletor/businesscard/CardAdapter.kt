/*
 * Shows a list of CardRecord entries as card_items rows in a RecyclerView and opens
 * FriendCardDetailsActivity for the card whose button is tapped. The secondary constructor stores
 * the context and the list. onCreateViewHolder inflates a row, HolderRecord looks up its views
 * once, and onBindViewHolder copies one record's name, email, mobile and image into those views.
 * The list is read directly on every call, so it has to be supplied before the RecyclerView asks
 * for items.
 */
package com.solletor.businesscard

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

class CardAdapter () : RecyclerView.Adapter<CardAdapter.HolderRecord>(){

    private var context: Context? = null
    private var recordsList: ArrayList<CardRecord> ?=null

    /**
     * Both fields stay null until this constructor runs, and getItemCount and onBindViewHolder
     * dereference the list with !!, so the no-argument constructor alone leaves the adapter
     * unusable.
     */
    constructor(context: Context, recordsList: ArrayList<CardRecord>):this(){
        this.context = context
        this.recordsList = recordsList
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderRecord {
        //inflate layout card_items.xml

        val view =  LayoutInflater.from(context).inflate(R.layout.card_items,parent,false)
        return HolderRecord(view)
    }


    override fun getItemCount(): Int {
        // The row count follows the list's current size, so adding to or removing from the shared
        // list changes what is shown once the RecyclerView refreshes.
        return recordsList!!.size
    }

//bind views/data
    override fun onBindViewHolder(holder: HolderRecord, position: Int) {


        //get and set data

        //get data
        val model = recordsList!![position]
        val id   = model.id
        val name = model.name
        val email = model.email
        val mobile = model.mobile

        //set data
        holder.nameTxt.text = name
        holder.emailTxt.text = email
        holder.phoneTxt.text = mobile

        //a stored "null" means no profile image was picked
        val profileImage = model.profileimage
        // This compares against the literal text "null", not a Kotlin null, and any other stored
        // value is parsed as a URI.
        if (profileImage == "null"){
            holder.proimageview.setImageResource(R.drawable.profileimage)
        }else{
            holder.proimageview.setImageURI(Uri.parse(profileImage))
        }

        //handle click
        holder.viewbtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The id is captured at bind time, so a reused row's button opens the card that
                // row currently shows.
                val i = Intent(context,FriendCardDetailsActivity::class.java)
                // The detail screen gets the card's id under the "CARD_ID" key.
                i.putExtra("CARD_ID",id)
                context!!.startActivity(i)
            }

        })

    }


    //view holder class
    inner class HolderRecord(itemview:View) : RecyclerView.ViewHolder(itemview){

        //init views of card_items.xml
         var proimageview : ImageView = itemview.findViewById(R.id.fproimage)
         var nameTxt : TextView = itemview.findViewById(com.digi.card.R.id.name)
         var emailTxt : TextView = itemview.findViewById(com.digi.card.R.id.email)
         var phoneTxt : TextView = itemview.findViewById(R.id.phone)
         var viewbtn : MaterialButton = itemview.findViewById(R.id.viewcard)
    }

}
