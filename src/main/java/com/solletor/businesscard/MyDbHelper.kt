/*
 * Keeps stored cards in the SQLite table MY_RECORDS_TABLE, with insert, update, list, name search
 * and delete by ID. Each method gets writableDatabase; insertRecord, getAllCards and searchRecord
 * close it before returning. Both read methods turn each row into a CardRecord in which every
 * field, ID included, is a String. The schema comes from Constants.CREATE_TABLE; a higher
 * Constants.DB_VERSION drops and recreates the table, which discards every stored row.
 */
package com.solletor.businesscard

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class MyDbHelper(context: Context) :
    SQLiteOpenHelper(context, Constants.DB_NAME, null, Constants.DB_VERSION) {
    /**
     * Called only when the database file is first created.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(Constants.CREATE_TABLE)
    }

    /**
     * No migration: the table is dropped and rebuilt, so all saved cards are lost on a version
     * change.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.execSQL("DROP TABLE IF EXISTS " + Constants.TABLE_NAME)
        onCreate(db)
    }

    /**
     * Column names must match those in Constants.CREATE_TABLE. Returns the new row ID, or -1 when
     * SQLite rejects the insert.
     */
    fun insertRecord(
        name: String,
        email: String,
        mobile: String,
        profession: String,
        company: String,
        service: String,
        website: String,
        address: String,
        profilePic: String,
        addedTime: String,
        updatedTime: String
    ): Long {
        val database = writableDatabase
        val values = ContentValues()
        values.put("NAME", name)
        values.put("EMAIL_ID", email)
        values.put("MOBILE", mobile)
        values.put("PROFESSION", profession)
        values.put("COMPANY_NAME", company)
        values.put("SERVICE_PROVIDE", service)
        values.put("WEBSITE", website)
        values.put("ADDRESS", address)
        values.put("IMAGEPIC", profilePic)
        values.put("ADDED_TIMESTAMP", addedTime)
        values.put("UPDATED_TIMESTAMP", updatedTime)

        val id = database.insert("MY_RECORDS_TABLE", null, values)
        database.close()

        return id
    }

    /**
     * Overwrites every column of the row whose ID matches, including ADDED_TIMESTAMP, so callers
     * must pass the original added time. Returns the number of rows changed as a Long, 0 when no
     * row has that ID.
     */
    fun updateRecord(
        id: String,
        name: String,
        email: String,
        mobile: String,
        profession: String,
        company: String,
        service: String,
        website: String,
        address: String,
        profilePic: String,
        addedTime: String,
        updatedTime: String
    ): Long {

        val database = writableDatabase
        val values = ContentValues()
        values.put("NAME", name)
        values.put("EMAIL_ID", email)
        values.put("MOBILE", mobile)
        values.put("PROFESSION", profession)
        values.put("COMPANY_NAME", company)
        values.put("SERVICE_PROVIDE", service)
        values.put("WEBSITE", website)
        values.put("ADDRESS", address)
        values.put("IMAGEPIC", profilePic)
        values.put("ADDED_TIMESTAMP", addedTime)
        values.put("UPDATED_TIMESTAMP", updatedTime)

        return database.update(
            "MY_RECORDS_TABLE",
            values,
            "ID=?",
            arrayOf(id)
        ).toLong()

    }

    /**
     * orderBy is pasted into the SQL as written, so it must be valid ORDER BY text such as "NAME
     * ASC". Any exception is logged, and the rows read so far are returned.
     */
    fun getAllCards(orderBy: String): ArrayList<CardRecord> {
        val recordList = ArrayList<CardRecord>()

        val query = "SELECT * FROM MY_RECORDS_TABLE ORDER BY $orderBy"

        val database = this.writableDatabase

        try {
            val cursor: Cursor = database.rawQuery(query, null)
            if (cursor.moveToFirst()) {
                do {
                    // Adding to "" turns each value into a String; a NULL column becomes the text
                    // "null". WEBSITE is read before SERVICE_PROVIDE, an order different from
                    // insertRecord's parameters; it must match CardRecord's constructor.
                    val friendCard = CardRecord(
                        "" + cursor.getInt(cursor.getColumnIndex("ID")),
                        "" + cursor.getString(cursor.getColumnIndex("NAME")),
                        "" + cursor.getString(cursor.getColumnIndex("EMAIL_ID")),
                        "" + cursor.getString(cursor.getColumnIndex("MOBILE")),
                        "" + cursor.getString(cursor.getColumnIndex("PROFESSION")),
                        "" + cursor.getString(cursor.getColumnIndex("COMPANY_NAME")),
                        "" + cursor.getString(cursor.getColumnIndex("WEBSITE")),
                        "" + cursor.getString(cursor.getColumnIndex("SERVICE_PROVIDE")),
                        "" + cursor.getString(cursor.getColumnIndex("ADDRESS")),
                        "" + cursor.getString(cursor.getColumnIndex("IMAGEPIC"))
                    )
                    recordList.add(friendCard)
                } while (cursor.moveToNext())
            }
            // Closed only on the success path, inside the try.
            cursor.close()
        } catch (e: Exception) {
            Log.d("Error in table : ", e.message)

        }
        database.close()
        return recordList
    }

    /**
     * Matches names that contain the query anywhere; "an" finds both "Anna" and "Dan", since
     * SQLite's LIKE ignores ASCII case. A % or _ in the query acts as a wildcard, and an empty
     * query matches every row.
     */
    fun searchRecord(query: String): ArrayList<CardRecord> {
        val recordList = ArrayList<CardRecord>()

        val selectQuery = "SELECT * FROM MY_RECORDS_TABLE WHERE NAME LIKE ?"
        val database = this.writableDatabase
        val cursor: Cursor = database.rawQuery(selectQuery, arrayOf("%$query%"))

        if (cursor.moveToFirst()) {
            do {
                val friendCard = CardRecord(
                    "" + cursor.getInt(cursor.getColumnIndex("ID")),
                    "" + cursor.getString(cursor.getColumnIndex("NAME")),
                    "" + cursor.getString(cursor.getColumnIndex("EMAIL_ID")),
                    "" + cursor.getString(cursor.getColumnIndex("MOBILE")),
                    "" + cursor.getString(cursor.getColumnIndex("PROFESSION")),
                    "" + cursor.getString(cursor.getColumnIndex("COMPANY_NAME")),
                    "" + cursor.getString(cursor.getColumnIndex("WEBSITE")),
                    "" + cursor.getString(cursor.getColumnIndex("SERVICE_PROVIDE")),
                    "" + cursor.getString(cursor.getColumnIndex("ADDRESS")),
                    "" + cursor.getString(cursor.getColumnIndex("IMAGEPIC"))
                )


                recordList.add(friendCard)

            } while (cursor.moveToNext())
        }
        cursor.close()

        database.close()

        return recordList

    }


    /**
     * Removes the row with this ID; an ID with no matching row changes nothing.
     */
    fun deleteCard(id: String) {
        val database = writableDatabase
        database.delete("MY_RECORDS_TABLE", "ID = ?", arrayOf(id))
    }
}
