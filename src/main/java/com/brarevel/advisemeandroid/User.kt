/*
 * Holds a user's name and email for the Firebase database, which needs the no-argument constructor
 * to deserialize it.
 */
package com.brarevel.advisemeandroid

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
class User {
    var username: String? = null
    var email: String? = null

    constructor()

    constructor(username: String?, email: String?) {
        this.username = username
        this.email = email
    }
}
