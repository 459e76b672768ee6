/*
 * Shows one piece of advice at a time from the Firebase "advice" node and lets a signed-in user
 * step through it, read its reasoning, save it to a personal list, share it or buy upgrades.
 * onCreate loads cached entitlements from SharedPreferences, starts a live count of all advice,
 * and loads the advice list asynchronously through presentNewAdvice. The stored
 * "usersLastSeenIndex" is the shared cursor that every navigation, "why" and save handler reads
 * and writes. usersNumberOfAdvice limits how far Next can go. BillingManager reports owned SKUs
 * back through updateUserCredentialsWith, which rewrites those entitlements and refreshes the
 * product prices used by the upgrade panel.
 */
package com.brarevel.advisemeandroid

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import io.fabric.sdk.android.Fabric

import kotlinx.android.synthetic.main.activity_main.*

import java.text.SimpleDateFormat
import java.util.Calendar

class MainActivity : AppCompatActivity() {

    /**
     * Assigned on each login check rather than at construction, so it is null until userIsLoggedIn
     * or the sign-out handler runs.
     */
    private var auth: FirebaseAuth? = null
    private lateinit var interstitialAd: InterstitialAd
    /**
     * Filled by getProducts. showIabListView reads prices from it by position, so the upgrade
     * buttons show no price until the query answers.
     */
    lateinit var products: MutableList<Products>
    /**
     * Mirrors the "adFree" preference. It gates interstitials and the remove-ads purchase.
     */
    var adFree = false
    /**
     * Holds the whole advice node in snapshot order. List index i is shown and saved as advice ID
     * i + 1.
     */
    private val adviceList = ArrayList<GetAdvice>()
    /**
     * Child count of the "advice" node, kept as text so it can be compared with
     * usersNumberOfAdvice. When the two values are equal, the code treats the user as having
     * unlimited access.
     */
    lateinit private var adviceInDatabase: String
    /**
     * Holds the advice cap as text: "20" by default, "100", "150", or the database count for
     * unlimited. Every check compares strings, not numbers.
     */
    var usersNumberOfAdvice: String= ""
    private val adviceReference = FirebaseDatabase.getInstance().getReference("advice")
    private val usersAdviceReference = FirebaseDatabase.getInstance().getReference("usersAdvice")

    private lateinit var prefs: SharedPreferences
    private lateinit var billingManager: BillingManager
    /**
     * Kept so onDestroy can detach the persistent count listener.
     */
    private var totalNumberOfAdviceListener: ValueEventListener? = null

    private val realAdMobAppID = "ca-app-pub-0000000000000000~0000000000"
    private val realAdMobAdUnitID = "ca-app-pub-0000000000000000/0000000000"
    private val testAdMobAppID = "ca-app-pub-0000000000000000~0000000000"
    private val testAdMobAdUnitID = "ca-app-pub-0000000000000000/0000000000"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Created before any handler can call getProducts or startPurchaseFlow on it.
        billingManager = BillingManager(this)

        // Starts empty and stays so until a SKU query succeeds. Readers use getOrNull for that
        // reason.
        products = ArrayList()

        //Setting up firebase crashlytics
        Fabric.with(this, Crashlytics())

        //Setting up AdMob interstitial advertisement
        MobileAds.initialize(this, realAdMobAppID)

        //Creating the interstitialAd
        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = realAdMobAdUnitID
        // The first ad is requested at startup so it may already be loaded when an ad index is
        // reached.
        interstitialAd.loadAd(AdRequest.Builder().build())

        //Loading admob when closed
        interstitialAd.adListener = object: AdListener() {
            // A shown interstitial cannot be shown again, so a new one is requested on close.
            // Without this, only one ad would ever appear.
            override fun onAdClosed() {
                // Load the next interstitial.
                interstitialAd.loadAd(AdRequest.Builder().build())
            }
        }

        //Reading from preferences
        prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        // These are the values cached from the last purchase sync. Without them, the user gets 20
        // advice with ads until BillingManager reports otherwise.
        usersNumberOfAdvice = prefs.getString("usersNumberOfAdvice", "20")
        adFree = prefs.getBoolean("adFree", false)

        //Hiding Progress and inApp views
        this.progressBar2.alpha = 0F
        // The upgrade options are both hidden and disabled, so invisible buttons cannot take taps.
        // button3 toggles them later.
        this.button6.alpha = 0F
        this.button6.isEnabled = false
        this.button7.alpha = 0F
        this.button7.isEnabled = false
        this.button8.alpha = 0F
        this.button8.isEnabled = false
        this.button9.alpha = 0F
        this.button9.isEnabled = false
        this.textView2.alpha = 0F

        //Select which methods should be ran on user state
        if(userIsLoggedIn()) {
            // The progress bar appears before presentNewAdvice starts its async read, and that
            // read hides it in every callback.
            showProgress()
            // Started early so adviceInDatabase can be set before handlers and purchase syncs
            // compare against it.
            getTotalNumberOfAdvice()
            getLastSeenIndex()
            setOnClickListeners()
            iabCheck()
            setFonts()
        }
        else {
            // A signed-out user sees the login screen, and none of the listeners or database reads
            // are set up.
            finish()
            val loginActivity = Intent(this, LoginActivity::class.java)
            startActivity(loginActivity)
        }
    }

    /**
     * Re-reads the cached entitlements. For ad-free users it fades the remove-ads button by
     * changing only its alpha.
     */
    private fun iabCheck() {
        usersNumberOfAdvice = prefs.getString("usersNumberOfAdvice", "20")
        adFree = prefs.getBoolean("adFree", false)

        if (adFree) {
            //Removing ad button
            this.button5.alpha = 0F
        }
    }

    /**
     * Turns the SKUs the user owns into the two stored entitlements, reads them back into the
     * fields, then refreshes the product list. An empty list resets the user to 20 advice with
     * ads. For example, ["adfree","one_hundred"] gives adFree true and a cap of "100".
     */
    fun updateUserCredentialsWith(purchasedSkus: List<String?>) {
        val adPreferencesEditor = prefs.edit()
        // Two editors on the same preferences, and each apply commits only its own put.
        val advicePreferencesEditor = prefs.edit()

        if (!purchasedSkus.isEmpty()) {
            //Print out "userSkus"
            Log.d("User credentials", purchasedSkus.toString())

            if (purchasedSkus.contains("adfree")) {
                adPreferencesEditor.putBoolean("adFree", true).apply()

                //Removing ad button
                this.button5.alpha = 0F
            }
            else
                this.button5.alpha = 1F


            // Tiers are checked from highest to lowest, so owning several gives the largest cap:
            // one_fifty plus one_hundred gives "150". "unlimited" stores the database count at
            // sync time. A non-empty list with no tier SKU leaves the cap unchanged.
            if (purchasedSkus.contains("unlimited")) {
                advicePreferencesEditor.putString("usersNumberOfAdvice", adviceInDatabase).apply()
            }
            else if (purchasedSkus.contains("one_fifty")) {
                advicePreferencesEditor.putString("usersNumberOfAdvice", "150").apply()
            }
            else if (purchasedSkus.contains("one_hundred")) {
                advicePreferencesEditor.putString("usersNumberOfAdvice", "100").apply()
            }
        }
        else {
            advicePreferencesEditor.putString("usersNumberOfAdvice", "20").apply()
            adPreferencesEditor.putBoolean("adFree", false).apply()
        }

        // The values are read back from preferences, which apply updates in memory at once, so the
        // fields always match what is stored.
        usersNumberOfAdvice = prefs.getString("usersNumberOfAdvice", "20")
        adFree = prefs.getBoolean("adFree", false)

        getProducts(usersNumberOfAdvice,adFree)
    }

    private fun showProgress() {
        progressBar2.animate().alpha(1F).setDuration(200)
    }

    private fun hideProgress(){
        progressBar2.animate().alpha(0F).setDuration(200)
    }

    /**
     * The parameters are only logged. It asks for in-app SKU details for the SKUs BillingManager
     * lists. A failed or null response leaves the previous products untouched.
     */
    private fun getProducts (usersNumberOfAdvice: String, adFree: Boolean) {

        Log.d("Main", "Getting products...")

        Log.d("User credentials", "User has $usersNumberOfAdvice advice. AdFree? $adFree")

        val SKUlist = billingManager.getSkus(BillingClient.SkuType.INAPP)

        Log.d("List of SKUs", "$SKUlist")

        billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, SKUlist, object: SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: List<SkuDetails>?) {
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {

                    Log.d("Fetched products", "$skuDetailsList")

                    // The list is cleared only on success, so repeated syncs replace entries
                    // instead of duplicating them.
                    products.clear()

                    for(skuDetails in skuDetailsList) {
                        val productSku = skuDetails.sku
                        val productTitle = skuDetails.title
                        val productPrice = skuDetails.price
                        val productDescription = skuDetails.description

                        val singleProduct = Products(productSku, productTitle, productPrice, productDescription)

                        products.add(singleProduct)
                    }
                }
            }
        })
    }

    private fun userIsLoggedIn(): Boolean {
        auth = FirebaseAuth.getInstance()
        return auth?.currentUser != null
    }

    /**
     * A persistent listener fires on every change to the node, so adviceInDatabase follows advice
     * being added or removed.
     */
    private fun getTotalNumberOfAdvice() {

        totalNumberOfAdviceListener = adviceReference.addValueEventListener(object: ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot?) {
                if (snapshot != null) {
                    adviceInDatabase = snapshot.childrenCount.toString()
                    Log.d("Advice in database", adviceInDatabase)
                }
            }

            override fun onCancelled(databaseError: DatabaseError?) {
                TODO("not implemented")
            }
        })
    }

    /**
     * Restores the position from the previous session. presentNewAdvice clamps it if the database
     * has since shrunk.
     */
    private fun getLastSeenIndex() {

        val lastSeenIndex = prefs.getInt("usersLastSeenIndex", 0)
        Log.d("usersLastSeenIndex", "$lastSeenIndex")

        presentNewAdvice(lastSeenIndex)
    }

    private fun setOnClickListeners(){

        nextBtn.setOnClickListener{

            button4.text = "WHY?"

            // The cursor is read from preferences, so it reflects whichever handler last called
            // setLastSeenIndex.
            val currentAdviceIndexShowing = prefs.getInt("usersLastSeenIndex", 0)

            val currentAdviceIDShowing = currentAdviceIndexShowing + 1

            // The cap counts advice, so the last allowed index is cap − 1. With cap "20", at index
            // 19 the ID is "20", so the alert shows and the cursor stays. An unlimited cap equal
            // to the count stops at the final advice.
            if(currentAdviceIDShowing.toString() == usersNumberOfAdvice) {
                val title = "This is your last advice"
                val msg = "If you want more advice, please upgrade."
                displayAlert(title, msg)
            }
            else {

                val index = currentAdviceIndexShowing + 1

                // If advice has not loaded yet or the index is past the end, the tap does nothing
                // and the cursor is unchanged.
                val adviceToPresent = adviceList.getOrNull(index) ?: return@setOnClickListener

                this.adviceTV.text = adviceToPresent.advice!!

                // The cursor is saved before the ad check, so closing an ad returns to the new
                // advice.
                setLastSeenIndex(index)

                //Show an ad when one of these indices is reached
                if(index == 4 || index == 8 || index == 12 || index == 16 || index == 24 ||
                        index == 28 || index == 32 || index == 36 || index == 40 || index == 45 ||
                        index == 50 || index == 55) {

                    // Ads appear only when moving forward onto the listed indices. They are
                    // skipped if no ad is loaded, the user is ad free, or the cap equals the total
                    // count.
                    if(interstitialAd.isLoaded && adFree == false && usersNumberOfAdvice != adviceInDatabase) {
                        interstitialAd.show()
                    }
                }
            }
        }

        // Both save buttons reset the why toggle first, so its label matches the text shown
        // afterward.
        illDoItBtn.setOnClickListener{
            button4.text = "WHY?"

            saveAdviceAs("taken")
        }

        saveTilLaterBtn.setOnClickListener{
            button4.text = "WHY?"

            saveAdviceAs("saved")
        }

        previousAdviceBtn.setOnClickListener {

            button4.text = "WHY?"

            val index = prefs.getInt("usersLastSeenIndex", 0)

            // Index 0 is the lower bound. Moving back from it only shows an alert.
            if (index == 0) {

                val title = "This is the first advice"
                val msg = "Click next if you want to see another advice"
                displayAlert(title, msg)

            }
            else {
                val previousIndex = index - 1

                // Does nothing if the list is not loaded yet.
                val adviceToPresent = adviceList.getOrNull(previousIndex) ?: return@setOnClickListener

                this.adviceTV.text = adviceToPresent.advice!!

                setLastSeenIndex(previousIndex)
            }
        }

        button2.setOnClickListener {

            //Find instance of firebase auth
            auth = FirebaseAuth.getInstance()

            //If the user is logged in...
            if(auth?.currentUser != null) {
                // Signs out, closes this screen, and opens login with CLEAR_TOP so the user is not
                // returned here.
                auth!!.signOut()
                Log.d("Sign out", "was successful")

                finish()
                val loginActivity = Intent(this, LoginActivity::class.java)
                loginActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(loginActivity)
            }
        }

        listViewBtn.setOnClickListener{
            val listOfAdvice = Intent(this, AdviceListActivity::class.java)
            startActivity(listOfAdvice)
        }

        shareBtn.setOnClickListener {

            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "text/plain"

            // Shares whatever text is currently shown, which is the reasoning if the why toggle is
            // open.
            val shareBody = adviceTV.text
            val shareSub = "Good advice from advise me!"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub)
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)

            startActivity(Intent.createChooser(shareIntent, "Share using..."))
        }

        button3.setOnClickListener {
            // The button's own label holds the panel state, so the labels set here must match this
            // comparison exactly.
            if (button3.text == "Upgrade") {

                button3.text = "Close"

                hideMainViews()
                showIabListView()
            }
            else {

                button3.text = "Upgrade"

                showMainViews()
                hideIabListView()
            }
        }

        button4.setOnClickListener {

            // Uses the stored cursor, so the reasoning always belongs to the advice on screen.
            val index = prefs.getInt("usersLastSeenIndex", 0)
            val adviceToPresent = adviceList.getOrNull(index) ?: return@setOnClickListener

            // Every handler that changes the advice sets this label back to "WHY?", so the next
            // tap shows the new advice's reasoning.
            if (button4.text == "WHY?") {
                button4.text = "CLOSE 'WHY'"
                this.adviceTV.text = adviceToPresent.why
            }
            else if (button4.text == "CLOSE 'WHY'") {

                button4.text = "WHY?"
                this.adviceTV.text = adviceToPresent.advice
            }
        }

        // Starts the remove-ads purchase directly. The result arrives through BillingManager
        // rather than here.
        button5.setOnClickListener {

            val product = "adfree"
            billingManager.startPurchaseFlow(product, BillingClient.SkuType.INAPP)
        }
    }

    /**
     * Fades the advice screen while the upgrade panel is open. Only these four buttons are
     * disabled; the other faded views keep their enabled state.
     */
    private fun hideMainViews() {

        //Animating the views
        previousAdviceBtn.animate().alpha(0F).setDuration(200)
        button5.animate().alpha(0F).setDuration(200)
        adviceTV.animate().alpha(0F).setDuration(200)
        illDoItBtn.animate().alpha(0F).setDuration(200)
        saveTilLaterBtn.animate().alpha(0F).setDuration(200)
        nextBtn.animate().alpha(0F).setDuration(200)
        shareBtn.animate().alpha(0F).setDuration(200)
        button4.animate().alpha(0F).setDuration(200)
        listViewBtn.animate().alpha(0F).setDuration(200)
        button2.animate().alpha(0F).setDuration(200)

        //disabling the views
        illDoItBtn.isEnabled = false
        nextBtn.isEnabled = false
        shareBtn.isEnabled = false
        saveTilLaterBtn.isEnabled = false
    }

    /**
     * Reverses hideMainViews, restoring the same views and re-enabling the same four buttons.
     */
    private fun showMainViews() {

        //Animating the views
        previousAdviceBtn.animate().alpha(1F).setDuration(200)
        button5.animate().alpha(1F).setDuration(200)
        adviceTV.animate().alpha(1F).setDuration(200)
        illDoItBtn.animate().alpha(1F).setDuration(200)
        saveTilLaterBtn.animate().alpha(1F).setDuration(200)
        nextBtn.animate().alpha(1F).setDuration(200)
        shareBtn.animate().alpha(1F).setDuration(200)
        button4.animate().alpha(1F).setDuration(200)
        listViewBtn.animate().alpha(1F).setDuration(200)
        button2.animate().alpha(1F).setDuration(200)

        //enabling the views
        illDoItBtn.isEnabled = true
        nextBtn.isEnabled = true
        shareBtn.isEnabled = true
        saveTilLaterBtn.isEnabled = true
    }

    /**
     * Fades and disables the four purchase buttons together, so they cannot be tapped while
     * invisible.
     */
    private fun hideIabListView() {

        button6.animate().alpha(0F).setDuration(200)
        button7.animate().alpha(0F).setDuration(200)
        button8.animate().alpha(0F).setDuration(200)
        button9.animate().alpha(0F).setDuration(200)
        textView2.animate().alpha(0F).setDuration(200)

        button6.isEnabled = false
        button7.isEnabled = false
        button8.isEnabled = false
        button9.isEnabled = false
    }

    private fun showIabListView() {
        button6.animate().alpha(1F).setDuration(200)
        button7.animate().alpha(1F).setDuration(200)
        button8.animate().alpha(1F).setDuration(200)
        button9.animate().alpha(1F).setDuration(200)
        textView2.animate().alpha(1F).setDuration(200)

        button6.isEnabled = true
        button7.isEnabled = true
        button8.isEnabled = true
        button9.isEnabled = true

        // Prices are taken by position in products: 0 for ad free, 2 for 100, 1 for 150, 3 for
        // unlimited. A price is blank if the query has not answered yet.
        button6.text = "Remove all ads from the app, ${products.getOrNull(0)?.productPrice ?: ""}"
        button7.text = "Access to 100 advice from the database, ${products.getOrNull(2)?.productPrice ?: ""}"
        button8.text = "Access to 150 advice from the database, ${products.getOrNull(1)?.productPrice ?: ""}"
        button9.text = "Access to all advice in the database AND no ads, ${products.getOrNull(3)?.productPrice ?: ""}"

        // Listeners are reattached every time the panel opens, each replacing the previous one.
        button6.setOnClickListener {

            if (adFree == true) {
                val title = "Not available"
                val message = "You are already ad free"
                displayAlert(title, message)
            }
            else {
                val product = "adfree"
                billingManager.startPurchaseFlow(product, BillingClient.SkuType.INAPP)
            }
        }

        button7.setOnClickListener {

            // Any cap other than "20" means 100, 150 or unlimited is already owned.
            if (usersNumberOfAdvice != "20") {
                val title = "Not available"
                val message = "You have already bought this, or a higher account."
                displayAlert(title, message)
            }
            else {
                val product = "one_hundred"
                billingManager.startPurchaseFlow(product, BillingClient.SkuType.INAPP)
            }
        }

        button8.setOnClickListener {

            // Blocks the 150 tier when the user already has 150 or the full count.
            if (usersNumberOfAdvice == "150" || usersNumberOfAdvice == adviceInDatabase) {
                val title = "Not available"
                val message = "You have already bought this, or a higher account."
                displayAlert(title, message)
            }
            else {
                val product = "one_fifty"
                billingManager.startPurchaseFlow(product, BillingClient.SkuType.INAPP)
            }
        }

        button9.setOnClickListener {

            // A cap equal to the database count means unlimited is already owned.
            if (usersNumberOfAdvice == adviceInDatabase) {
                val title = "Not available"
                val message = "You already bought this product."
                displayAlert(title, message)
            }
            else {
                val product = "unlimited"
                billingManager.startPurchaseFlow(product, BillingClient.SkuType.INAPP)
            }
        }
    }

    private fun setFonts(){

        // The font is loaded from assets once and shared by all the listed views.
        val font = Typeface.createFromAsset(assets, "fonts/Amatic-Bold.ttf")

        adviceTV.typeface = font
        illDoItBtn.typeface = font
        saveTilLaterBtn.typeface = font
        nextBtn.typeface = font
        shareBtn.typeface = font
        previousAdviceBtn.typeface = font
        button4.typeface = font
        button5.typeface = font
        button6.typeface = font
        button7.typeface = font
        button8.typeface = font
        button9.typeface = font
        textView2.typeface = font
    }

    /**
     * Reads the whole advice node once, appends every child to adviceList, then shows and stores
     * the clamped index.
     */
    private fun presentNewAdvice(withIndex: Int) {

        Log.d("Presenting adviceID:", "${withIndex + 1}")
        Log.d("Presenting index:", "$withIndex")

        adviceReference.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot?) {

                if (snapshot!!.exists()) {

                    // Appends without clearing, so the list holds one copy only while this read
                    // runs once per activity.
                    for (item in snapshot.children.map { it.getValue(GetAdvice::class.java) }) {
                        adviceList.add(item!!)
                    }

                    // Clamps a saved index past the end to the last advice. For example, index 30
                    // with 25 advice shows index 24 and saves 24.
                    val index = minOf(withIndex, adviceList.size - 1)
                    val adviceToPresent = adviceList[index]

                    Log.d("Advice to present", adviceToPresent.advice)

                    this@MainActivity.adviceTV.text = adviceToPresent.advice!!

                    setLastSeenIndex(index)

                    hideProgress()
                }
                else{
                    Log.d("snapshot","doesn't exist")

                    hideProgress()
                }
            }

            // Hides progress on failure too, so the spinner never stays up.
            override fun onCancelled(databaseError: DatabaseError?) {
                Log.e("Error", databaseError!!.toException().toString())
                hideProgress()
            }
        })
    }

    /**
     * Every view change goes through here, keeping the stored cursor in step with the screen.
     */
    private fun setLastSeenIndex(index: Int) {
        //Save to preferences
        prefs.edit().putInt("usersLastSeenIndex", index).apply()
        Log.d("Last seen index:", "$index")
    }

    /**
     * Stores the current advice with a status twice: under the user's uid keyed by timestamp, and
     * under "All" keyed by uid plus timestamp.
     */
    private fun saveAdviceAs(status: String){

        // Falls back to the text on screen when the list has not loaded.
        val adviceToSave = adviceList.getOrNull(prefs.getInt("usersLastSeenIndex", 0))?.advice ?: this.adviceTV.text.toString()

        val index = prefs.getInt("usersLastSeenIndex", 0)
        // The ID is index + 1, matching the numbering used in the logs.
        val savedAdviceID = (index + 1).toString()

        //Creating date and time
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val cal = Calendar.getInstance()
        val dateTime = dateFormat.format(cal.time)

        //Find user ID
        val usersID = FirebaseAuth.getInstance().currentUser?.uid

        val savedPostID = usersID + dateTime

        val adviceToStore = SaveAdvice(adviceToSave, status, savedAdviceID, savedPostID,
                dateTime, usersID!!)
        usersAdviceReference.child(usersID).child(dateTime).setValue(adviceToStore)
        usersAdviceReference.child("All").child(savedPostID).setValue(adviceToStore)

        var title = ""
        var message = ""

        if (status == "taken") {
            title = "Great!"
            message = "You find your taken advice by clicking 'My list' below"
        }
        else {
            title = "Saved til later"
            message = "You find your saved advice by clicking 'My list' below"
        }
        displayAlert(title, message)
    }

    /**
     * Builds a one-button dialog that only dismisses itself. It is used for every notice on this
     * screen.
     */
    private fun displayAlert(title: String, message: String) {

        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setPositiveButton("Ok") { dialog, _ ->
            dialog.dismiss()
        }

        val mAlert = alertDialogBuilder.create()
        mAlert.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the persistent count listener needs removing, because single-value reads detach
        // themselves after firing.
        totalNumberOfAdviceListener?.let { adviceReference.removeEventListener(it) }
    }
}
