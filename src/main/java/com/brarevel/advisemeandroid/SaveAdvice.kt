/*
 * Represents one saved advice entry for the Firebase Realtime Database. The no-argument
 * constructor and the mutable nullable properties let the database client fill it on read, and
 * stored fields with no matching property are ignored. toMap builds the key-value map used for
 * writes.
 */
package com.brarevel.advisemeandroid

import com.google.firebase.database.Exclude
import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
class SaveAdvice {
    var advice: String? = ""
    var adviceStatus: String? = ""
    var adviceID: String? = ""
    var savedPostID: String? = ""
    var createdAt: String? = ""
    var userID: String? = ""

    constructor()

    constructor(
        advice:     String,
        adviceStatus:   String,
        adviceID:   String,
        savedPostID:String,
        createdAt:  String,
        userID:     String) {
            this.advice      = advice
            this.adviceStatus= adviceStatus
            this.adviceID    = adviceID
            this.savedPostID = savedPostID
            this.createdAt   = createdAt
            this.userID      = userID

    }

    @Exclude
    fun toMap(): Map<String, Any> {
        val result = HashMap<String, Any>()
        // Each !! throws NullPointerException if its property was set to null. The defaults are
        // empty strings, so only an explicit null assignment fails here.
        result["advice"]        = advice!!
        result["adviceStatus"]  = adviceStatus!!
        result["adviceID"]      = adviceID!!
        result["savedPostID"]   = savedPostID!!
        result["createdAt"]     = createdAt!!
        result["userID"]        = userID!!
        return result
    }
}
