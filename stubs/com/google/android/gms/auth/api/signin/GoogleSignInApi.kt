/*
 * Stand-in for Google sign-in (com.google.android.gms.auth.api.signin), a sign-in service that can't
 * be had here. The sign-in intent stands for Google's account picker; the result it sends back holds
 * the account picked (extras idToken, displayName, email), or no idToken for a cancel. Google then
 * knows that token, so Firebase Auth's stand-in accepts it.
 */
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.auth.GoogleAuthProvider

class GoogleSignInOptions private constructor() {
    class Builder(options: GoogleSignInOptions) {
        /**
         * The client ID and the email request are ignored here; Google's builder records them in
         * the options it builds.
         */
        fun requestIdToken(serverClientId: String) = this

        fun requestEmail() = this

        fun build() = GoogleSignInOptions()
    }

    companion object {
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInAccount internal constructor(val idToken: String)

class GoogleSignInResult internal constructor(val signInAccount: GoogleSignInAccount?) {
    val isSuccess get() = signInAccount != null
}

class GoogleSignInApi internal constructor() {
    fun getSignInIntent(client: GoogleApiClient) = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")

    fun getSignInResultFromIntent(data: Intent?): GoogleSignInResult {
        val token = data?.getStringExtra("idToken") ?: return GoogleSignInResult(null)
        GoogleAuthProvider.accounts[token] = data.getStringExtra("displayName") to data.getStringExtra("email")
        return GoogleSignInResult(GoogleSignInAccount(token))
    }
}
