/*
 * Checks MainActivity's advice browsing, its list of stored advice, sharing, sign-out and in-app
 * purchases against the 25 advice entries and four products that AppTest seeds. main() writes
 * usersLastSeenIndex to shared preferences before it builds the activity, so each case starts on a
 * chosen advice. tap() clicks and then drains the looper, so database, billing and ad answers are
 * in before the test asserts. Ads are counted by the log lines tagged InterstitialAd, which
 * InterstitialAd.show writes.
 */
package com.brarevel.advisemeandroid

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {
    private fun main(lastSeenIndex: Int = 0): MainActivity {
        // commit writes synchronously, so the index is stored before the activity is built on the
        // next line.
        prefs.edit().putInt("usersLastSeenIndex", lastSeenIndex).commit()
        // idle() delivers the posted database answers before the caller asserts on the screen.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    private fun MainActivity.tap(button: TextView) = button.performClick().also { idle() }

    private fun adsShown() = ShadowLog.getLogsForTag("InterstitialAd").size

    @Test
    fun startShowsTheAdviceLastSeen() {
        signUp()
        assertEquals("Advice 12", main(12).adviceTV.text.toString())
    }

    @Test
    fun nextShowsTheNextAdviceUpToTheLimitWithAnAdAtIndexFour() {
        signUp()
        val main = main(3)
        main.tap(main.nextBtn)
        assertEquals("Advice 4", main.adviceTV.text.toString())
        assertEquals(4, prefs.getInt("usersLastSeenIndex", 0))
        // The step from 3 to 4 shows one ad and the step on to 5 shows none, so an ad is expected
        // at index four only, not on every step.
        assertEquals(1, adsShown())
        main.tap(main.nextBtn)
        assertEquals(1, adsShown())

        // A new user is expected to stop at Advice 19: a step from 19 keeps it shown and opens the
        // last-advice dialog, and a step from 24, past that limit, keeps Advice 24.
        val last = main(19)
        last.tap(last.nextBtn)
        assertEquals("Advice 19", last.adviceTV.text.toString())
        assertEquals("This is your last advice", dialogTitle())

        val end = main(24)
        end.tap(end.nextBtn)
        assertEquals("Advice 24", end.adviceTV.text.toString())
    }

    @Test
    fun previousStopsAtTheFirstAdvice() {
        signUp()
        val main = main(1)
        // From index 1, one step back reaches 0 without a dialog, and only the step below 0 is
        // expected to show the first-advice dialog.
        main.tap(main.previousAdviceBtn)
        assertEquals("Advice 0", main.adviceTV.text.toString())
        assertNoDialog()
        main.tap(main.previousAdviceBtn)
        assertEquals("This is the first advice", dialogTitle())
    }

    @Test
    fun whyShowsTheReasonThenTheAdvice() {
        signUp()
        val main = main(2)
        main.tap(main.button4)
        assertEquals("Why 2", main.adviceTV.text.toString())
        assertEquals("CLOSE 'WHY'", main.button4.text.toString())
        main.tap(main.button4)
        assertEquals("Advice 2", main.adviceTV.text.toString())
    }

    /**
     * Renders each adapter row as its createdAt text, a colon and its advice text; when no adapter
     * is set yet, the count falls back to 0 and the list is empty.
     */
    private fun rows(list: ListView) = (0 until (list.adapter?.count ?: 0)).map {
        val row = list.adapter.getView(it, null, list)
        row.findViewById<TextView>(R.id.createdAt).text.toString() + ": " + row.findViewById<TextView>(R.id.adviceTextView).text
    }

    /** Stores the advice shown through [button], its why open, while My list is open: empty at first, then updated until closed. */
    private fun store(button: (MainActivity) -> TextView, status: String, title: String) {
        val uid = signUp()
        val main = main(5)
        val listScreen = Robolectric.buildActivity(AdviceListActivity::class.java).setup().also { idle() }
        val list = listScreen.get().findViewById<ListView>(R.id.listView)
        assertTrue(rows(list).isEmpty())
        assertEquals("No advice", dialogTitle())

        main.tap(main.button4)
        main.tap(button(main))
        assertEquals(title, dialogTitle())
        // Every user's entries share usersAdvice/All, so the one stored for this user is picked
        // out by userID; single() fails if there is not exactly one.
        val stored = read("usersAdvice/All").children.single { it.getValue(SaveAdvice::class.java)!!.userID == uid }.getValue(SaveAdvice::class.java)!!
        // The advice at index 5 is expected to be stored with adviceID 6, one more than its index.
        assertEquals(listOf(status, "Advice 5", "6"), listOf(stored.adviceStatus, stored.advice, stored.adviceID))
        // The status starts with a capital in the row, for example Taken <createdAt>: Advice 5.
        val shown = listOf("${status.replaceFirstChar(Char::uppercaseChar)} ${stored.createdAt}: Advice 5")
        assertEquals(shown, rows(list))

        // Once the list screen is destroyed, storing Advice 6 after the next step must not reach
        // its rows, which stay as they were.
        listScreen.destroy()
        main.tap(main.nextBtn)
        main.tap(button(main))
        assertEquals(shown, rows(list))
    }

    @Test
    fun takeStoresTheAdviceAsTakenAndMyListShowsIt() = store({ it.illDoItBtn }, "taken", "Great!")

    @Test
    fun saveStoresTheAdviceAsSavedAndMyListShowsIt() = store({ it.saveTilLaterBtn }, "saved", "Saved til later")

    @Test
    fun shareSendsTheAdviceText() {
        signUp()
        val main = main(7)
        main.tap(main.shareBtn)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "Good advice from advise me!", "Advice 7"),
                listOf(share.action, share.type, share.getStringExtra(Intent.EXTRA_SUBJECT), share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()))
    }

    @Test
    fun signOutOpensLogin() {
        signUp()
        val main = main()
        main.tap(main.button2)
        assertNull(auth.currentUser)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun upgradeShowsTheFourProductsWithTheirPrices() {
        signUp()
        val main = main()
        main.tap(main.button3)
        assertEquals("Close", main.button3.text.toString())
        // The price comes after the last ", " of each label. Buttons 6 to 9 are expected to map to
        // adfree, one_hundred, one_fifty and unlimited, an order that is not the sku order
        // querySkuDetailsAsync returns.
        assertEquals(listOf("$0.99", "$1.99", "$2.99", "$4.99"),
                listOf(main.button6, main.button7, main.button8, main.button9).map { it.text.toString().substringAfterLast(", ") })
        main.tap(main.button3)
        assertEquals("Upgrade", main.button3.text.toString())
        assertEquals(false, main.button6.isEnabled)

        // With no store products the panel is still expected to open; only its label is checked.
        BillingClient.storeProducts.clear()
        val offline = main()
        offline.tap(offline.button3)
        assertEquals("Close", offline.button3.text.toString())
    }

    @Test
    fun buyingAnApprovedProductUpdatesTheUser() {
        signUp()
        // Only adfree is approved, so buying one_hundred through button7 comes back USER_CANCELED
        // and the count stays at the starting 20.
        BillingClient.approvedSkus += "adfree"
        val main = main(3)
        main.tap(main.button3)
        main.tap(main.button7)
        assertEquals("20", main.usersNumberOfAdvice)
        main.tap(main.button6)
        assertTrue(main.adFree)
        assertTrue(prefs.getBoolean("adFree", false))
        // A second purchase of adfree is expected to show Not available.
        main.tap(main.button6)
        assertEquals("Not available", dialogTitle())

        // Once one_fifty is approved, button8's purchase goes through and the count becomes 150;
        // because the user is now ad-free, the next step is expected to show no ad.
        BillingClient.approvedSkus += "one_fifty"
        main.tap(main.button8)
        assertEquals("150", main.usersNumberOfAdvice)
        main.tap(main.nextBtn)
        assertEquals(0, adsShown())
    }

    @Test
    fun startRestoresPurchasesAndLoadsProducts() {
        signUp()
        // The unlimited purchase stays in BillingClient.purchaseHistory after the activity is
        // gone. Clearing the preferences then makes the next MainActivity rebuild its state from
        // that history, which is expected to give 25 advice and 4 loaded products.
        BillingClient.approvedSkus += "unlimited"
        val buyer = main()
        buyer.tap(buyer.button3)
        buyer.tap(buyer.button9)
        prefs.edit().clear().commit()

        val main = main()
        assertEquals("25", main.usersNumberOfAdvice)
        assertEquals(4, main.products.size)
    }
}
