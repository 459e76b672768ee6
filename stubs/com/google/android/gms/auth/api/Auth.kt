/*
 * Stand-in for Google sign-in's entry point (com.google.android.gms.auth.api.Auth), a sign-in
 * service that can't be had here. Only the members the app calls.
 */
package com.google.android.gms.auth.api

import com.google.android.gms.auth.api.signin.GoogleSignInApi
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Api

object Auth {
    val GOOGLE_SIGN_IN_API = Api<GoogleSignInOptions>()

    val GoogleSignInApi = GoogleSignInApi()
}
