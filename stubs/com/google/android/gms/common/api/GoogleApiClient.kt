/*
 * Stand-in for Google Play services' API client (com.google.android.gms.common.api), which Google
 * sign-in needs and which can't be had here. It connects nothing; only the members the app calls.
 */
package com.google.android.gms.common.api

import android.content.Context
import android.support.v4.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult

class Api<O>

class GoogleApiClient private constructor() {
    fun interface OnConnectionFailedListener {
        fun onConnectionFailed(result: ConnectionResult)
    }

    class Builder(context: Context) {
        /**
         * Ignored here; Play services auto-manages the connection and reports failures to the
         * listener.
         */
        fun enableAutoManage(activity: FragmentActivity, listener: OnConnectionFailedListener) = this

        fun <O> addApi(api: Api<O>, options: O) = this

        fun build() = GoogleApiClient()
    }
}
