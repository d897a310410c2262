package com.solletor.businesscard

//model class
class CardRecord (
    var id: String,
    var name: String,
    var email:String,
    var mobile: String,
    var profession: String,
    var company: String,
    var website: String,
    var service: String,
    var address: String,
    var profileimage: String
){
}
