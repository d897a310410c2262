/*
 * Shows the cards kept in MyDbHelper as a RecyclerView list, newest first, and swaps in the
 * nocardlayout view whenever a query returns nothing. loadRecords runs from onCreate and again
 * from every onResume, so returning to the screen reflects cards added or removed elsewhere. On
 * first open it runs twice, because onResume follows onCreate. The search action view calls
 * searchRecords on every keystroke and on submit, replacing the adapter with the filtered list
 * each time.
 */
package com.solletor.businesscard

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.SearchView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class FriendCardActivity : AppCompatActivity() {
    /**
     * This is set at the top of onCreate, before loadRecords or any search can read it.
     */
    lateinit var dbHelper: MyDbHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dbHelper = MyDbHelper(this)
        setContentView(R.layout.activity_friend_card)
        setSupportActionBar(findViewById(R.id.friendcard_toolbar))
        val actionBar = supportActionBar
        actionBar?.title = "Your friend cards"
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_back)

        loadRecords()
    }

    /**
     * This ORDER BY text is passed to getAllCards, and DESC puts the largest ADDED_TIMESTAMP
     * first. Property initializers run at construction, so the value is set before onCreate uses
     * it even though it is declared below.
     */
    private val NEWEST_FIRST = "ADDED_TIMESTAMP DESC"

    /**
     * The database is queried twice, once for the size test and once for the list. Each call
     * builds a fresh adapter and layout manager rather than updating the existing ones.
     */
    private fun loadRecords() {
        if (dbHelper.getAllCards(NEWEST_FIRST).size > 0) {
            val records = dbHelper.getAllCards(NEWEST_FIRST)
            val cardAdapter = CardAdapter(this, records)

            findViewById<RecyclerView>(R.id.friend_card_list).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.friend_card_list).adapter = cardAdapter
            findViewById<RecyclerView>(R.id.friend_card_list).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.nocardlayout).visibility = View.GONE
        }
        else
        {
            // With zero cards, the list is hidden and the empty-state layout is shown in its
            // place.
            findViewById<RecyclerView>(R.id.friend_card_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.nocardlayout).visibility = View.VISIBLE
        }
    }

    /**
     * Uses the same visibility switch as loadRecords, but fed by searchRecord, so a query with no
     * matches shows the empty-state layout.
     */
    private fun searchRecords(query:String){
        if (dbHelper.searchRecord(query).size > 0) {
            val records = dbHelper.searchRecord(query)
            val cardAdapter = CardAdapter(this, records)

            findViewById<RecyclerView>(R.id.friend_card_list).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.friend_card_list).adapter = cardAdapter
            findViewById<RecyclerView>(R.id.friend_card_list).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.nocardlayout).visibility = View.GONE
        }
        else
        {
            findViewById<RecyclerView>(R.id.friend_card_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.nocardlayout).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        loadRecords()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        //inflating menu
        val inflater = menuInflater
        inflater.inflate(R.menu.search_menu,menu)
        //searching
        val item = menu.findItem(R.id.searchcard)
        val searchView = item.actionView as SearchView
        searchView.queryHint = "Search by card name"

        // Returning true from both callbacks marks the event as handled, so SearchView skips its
        // default handling. A null text is ignored.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query != null)
                {
                    searchRecords(query)
                }
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText != null)
                {
                    searchRecords(newText)
                }
                return true
            }
        })
        return true
    }

    /**
     * This only delegates to the superclass; the search item opens its action view without help
     * here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //handling menu item clicks
        return super.onOptionsItemSelected(item)
    }
}
