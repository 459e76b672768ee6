/*
 * Starts the FCM and FCMid services with intents shaped like Firebase messaging broadcasts and
 * checks what they leave behind: a posted notification whose content intent opens MainActivity,
 * and a log line holding the instance token. The class does not extend AppTest, so no user is
 * signed in and no data is seeded.
 */
package com.brarevel.advisemeandroid

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    @Test
    fun pushMessageShowsANotificationThatOpensMain() {
        // A data message that has an advice extra and no notification body goes first; the
        // single() below then requires that it posted no notification.
        Robolectric.buildService(FCM::class.java, Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "server").putExtra("advice", "5")).create().startCommand(0, 1)
        val message = Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "server").putExtra("gcm.notification.body", "New advice today")
        Robolectric.buildService(FCM::class.java, message).create().startCommand(0, 1)

        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals(listOf("FCM Message", "New advice today"),
                listOf(notification.extras.getString(Notification.EXTRA_TITLE), notification.extras.getString(Notification.EXTRA_TEXT)))
        // The pending intent's saved intent must point to MainActivity, so tapping the
        // notification opens it.
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun tokenRefreshLogsTheToken() {
        Robolectric.buildService(FCMid::class.java, Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1)
        // Exactly one line may be logged under the FCMid tag, and its text must carry the token
        // that FirebaseInstanceId returns.
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().token, ShadowLog.getLogsForTag("FCMid").single().msg)
    }
}
