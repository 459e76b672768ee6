/*
 * Stand-in for Facebook login (com.facebook.login), a sign-in service that can't be had here. The
 * login intent stands for Facebook's login screen; the result it sends back holds the account
 * (extras token, name, email), or is a cancel. Facebook then knows that token, so Firebase Auth's
 * stand-in accepts it.
 */
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.google.firebase.auth.FacebookAuthProvider

class LoginResult internal constructor(val accessToken: AccessToken)

class LoginManager private constructor() {
    /**
     * The permissions are ignored here; Facebook's LoginManager asks the user to grant them.
     */
    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) =
            activity.startActivityForResult(Intent("com.facebook.LOGIN"), REQUEST_CODE)

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        callbackManager!!.handlers[REQUEST_CODE] = { resultCode, data ->
            val token = data?.getStringExtra("token")
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel()
            } else if (token == null) {
                callback.onError(FacebookException("The login screen gave no access token"))
            } else {
                FacebookAuthProvider.accounts[token] = data.getStringExtra("name") to data.getStringExtra("email")
                callback.onSuccess(LoginResult(AccessToken(token)))
            }
        }
    }

    companion object {
        private const val REQUEST_CODE = 0xFB

        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
