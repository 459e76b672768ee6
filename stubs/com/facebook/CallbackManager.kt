/*
 * Stand-in for Facebook login's core types (com.facebook), a sign-in service that can't be had here.
 * Only the members the app calls.
 */
package com.facebook

import android.content.Intent

/**
 * Only the token string here; Facebook's AccessToken also carries the user ID, permissions and
 * expiry.
 */
class AccessToken internal constructor(val token: String)

class FacebookException(message: String) : RuntimeException(message)

interface FacebookCallback<T> {
    fun onSuccess(result: T?)

    fun onCancel()

    fun onError(error: FacebookException?)
}

class CallbackManager private constructor() {
    /** What to do with a result, by the request code of the login that asked for it. */
    internal val handlers = HashMap<Int, (Int, Intent?) -> Unit>()

    /** Acts only on its own request codes, and tells whether it did. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val handler = handlers[requestCode] ?: return false
        handler(resultCode, data)
        return true
    }

    object Factory {
        @JvmStatic
        fun create() = CallbackManager()
    }
}
