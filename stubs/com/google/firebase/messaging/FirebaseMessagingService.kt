/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), whose push server can't be
 * had here. Started with an intent, as the system does, the service hands the message in its
 * extras (from, gcm.notification.body, the rest as data) to onMessageReceived.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

class RemoteMessage internal constructor(val from: String?, val data: Map<String, String?>, val notification: Notification?) {
    class Notification internal constructor(val body: String?)
}

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage?) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        val keys = extras?.keySet().orEmpty()
        val body = extras?.getString("gcm.notification.body")
        // Keeps every extra but these two as data; real Firebase also drops other gcm. and google.
        // keys.
        onMessageReceived(RemoteMessage(extras?.getString("from"),
                (keys - "from" - "gcm.notification.body").associateWith { extras?.getString(it) },
                body?.let { RemoteMessage.Notification(it) }))
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
