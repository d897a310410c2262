/*
 * Holds the database name and version, the table and column names, and a CREATE TABLE statement
 * built from those same names, so the SQL and the column keys stay identical. The ID column is an
 * autoincrementing integer primary key, while every other column, the timestamps included, is
 * stored as TEXT.
 */
package com.solletor.businesscard

//constants to be used for DB
object Constants {

    //db info
    const val DB_NAME = "MY_CARDS_DB"
    const val DB_VERSION = 1

    //table info
    const val TABLE_NAME = "MY_RECORDS_TABLE"
    const val C_ID = "ID"
    const val C_NAME = "NAME"
    const val C_EMAIL_ID = "EMAIL_ID"
    const val C_MOBILE = "MOBILE"
    const val C_PROFESSION = "PROFESSION"
    const val C_COMPANY_NAME = "COMPANY_NAME"
    const val C_SERVICE_PROVIDE = "SERVICE_PROVIDE"
    const val C_WEBSITE = "WEBSITE"
    const val C_ADDRESS = "ADDRESS"
    const val C_IMAGEPIC = "IMAGEPIC"
    const val C_ADDED_TIMESTAMP = "ADDED_TIMESTAMP"
    const val C_UPDATED_TIMESTAMP = "UPDATED_TIMESTAMP"

    /**
     * The string is assembled at compile time from the constants above, so renaming a column
     * constant also changes the schema this statement creates.
     */
    const val CREATE_TABLE = (
            "CREATE TABLE $TABLE_NAME("
                    + "$C_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "$C_NAME TEXT,"
                    + "$C_EMAIL_ID TEXT,"
                    + "$C_MOBILE TEXT,"
                    + "$C_PROFESSION TEXT,"
                    + "$C_COMPANY_NAME TEXT,"
                    + "$C_SERVICE_PROVIDE TEXT,"
                    + "$C_WEBSITE TEXT,"
                    + "$C_ADDRESS TEXT,"
                    + "$C_IMAGEPIC TEXT,"
                    + "$C_ADDED_TIMESTAMP TEXT,"
                    + "$C_UPDATED_TIMESTAMP TEXT"
                    + ")"
            )

}
