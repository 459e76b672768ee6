/*
 * Signs out, seeds 25 advice entries and four priced store products before each test, and gives
 * the tests helpers to act and look. Sign-in, database and billing answers all arrive as tasks
 * posted to the main looper, so every helper that starts one calls idle() before it reads a
 * result.
 */
package com.brarevel.advisemeandroid

import android.content.Context
import android.os.Looper
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertNull
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.UUID

/** What the app's tests share: the servers' part (the advice, the store's products) and a few looks at the screens. */
abstract class AppTest {
    val auth: FirebaseAuth get() = FirebaseAuth.getInstance()
    val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)!!

    @Before
    fun servers() {
        auth.signOut()
        // The list is stored under keys 0 to 24, and entry n reads Advice n and Why n, so the text
        // on a screen shows which index it came from.
        FirebaseDatabase.getInstance().getReference("advice").setValue(List(25) { mapOf("advice" to "Advice $it", "why" to "Why $it", "comments" to 0, "likes" to it, "used" to 1) })
        // These lists sit in BillingClient's companion object and so outlive a single test;
        // clearing them keeps one test's purchases and approvals out of the next.
        BillingClient.purchaseHistory.clear()
        BillingClient.approvedSkus.clear()
        BillingClient.storeProducts.clear()
        listOf("adfree" to "$0.99", "one_hundred" to "$1.99", "one_fifty" to "$2.99", "unlimited" to "$4.99").forEach { (sku, price) ->
            BillingClient.storeProducts += SkuDetails(sku, sku, price, sku)
        }
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun newEmail() = "${UUID.randomUUID()}@example.com"

    fun signUp(email: String = newEmail(), password: String = "secret"): String {
        auth.createUserWithEmailAndPassword(email, password)
        // If the email is taken, the sign-up fails and currentUser keeps its old value, so after a
        // sign-out the !! below throws.
        idle()
        return auth.currentUser!!.uid
    }

    fun dialogTitle() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)?.text?.toString()

    fun assertNoDialog() = assertNull(ShadowDialog.getLatestDialog())

    fun read(path: String): DataSnapshot {
        var read: DataSnapshot? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot?) { read = snapshot }
            override fun onCancelled(error: DatabaseError?) {}
        })
        idle()
        // The listener answers even when nothing is stored at the path, with a snapshot whose
        // exists() is false, so the !! fails only if idle() delivered nothing.
        return read!!
    }
}
