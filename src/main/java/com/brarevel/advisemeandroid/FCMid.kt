package com.brarevel.advisemeandroid

import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

/**
 * Receives InstanceID token updates, including the first generated token, and logs each under the
 * tag FCMid.
 */
class FCMid: FirebaseInstanceIdService() {

    private val tag = "FCMid"

    /**
     * Called if InstanceID token is updated. Note that this is also called when the InstanceID token
     * is initially generated.
     */
    override fun onTokenRefresh() {
        // Get updated InstanceID token.
        val refreshedToken = FirebaseInstanceId.getInstance().token
        // Expects a token to be available here; the !! throws if it is null.
        Log.d(tag, "Refreshed token: " + refreshedToken!!)

        sendRegistrationToServer(refreshedToken)
    }

    /**
     * Hook for handing the token to an app server; currently does nothing.
     *
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String) {
    }

}
