/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid), whose server can't be had here. The
 * token is this install's, made once; started with an intent, as the system does, the service calls
 * onTokenRefresh.
 */
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.util.UUID

class FirebaseInstanceId private constructor() {
    /**
     * Random UUID per process, never null, unlike Firebase's server-issued token that persists
     * across launches.
     */
    val token: String? = UUID.randomUUID().toString()

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }
}

abstract class FirebaseInstanceIdService : Service() {
    open fun onTokenRefresh() {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        onTokenRefresh()
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
