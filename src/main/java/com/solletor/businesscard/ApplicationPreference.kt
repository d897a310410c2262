/*
 * Holds the key strings for the app's preferences; AddFriendActivity reads FRIEND_IMAGE_COUNT
 * through it to number the friend images it saves.
 */
package com.solletor.businesscard

object ApplicationPreference {
    const val NAME = "Name"
    var EMAILID = "Emailid"
    var MOBILE = "Mobile"
    var PROFESSION = "Profession"
    var COMPANYNAME = "Companyname"
    var COMPANYDETAILS = "Compantdetails"
    var WEBSITE = "Website"
    var ADDRESS = "Address"
    var COMPANY_IMAGE = "Companyimage"
    var PROFILE_IMAGE = "Profileimage"
    var ISCREATED = "False"
    var SSIMAGE = "Ssimage"
    var FRIEND_PROFILE_IMAGE = "Friend_profile_image"
    var FRIEND_IMAGE_COUNT = "Friend_image_count"
    var REFERRER = "referrer"
}
