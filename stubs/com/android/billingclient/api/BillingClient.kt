/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient.api), a billing service that
 * can't be had here: a store that answers unpaid. Its products are put in by the host (the start
 * command, a test), none are built in; a purchase goes through only for a SKU that a test's own call
 * put in approvedSkus. It answers on the main thread after the call returns. Only the members the
 * app calls.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

/**
 * Built here from four strings; the library's SkuDetails is parsed from a JSON string sent by
 * Google Play.
 */
class SkuDetails(val sku: String, val title: String, val price: String, val description: String)

class Purchase internal constructor(val sku: String, val purchaseToken: String)

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResponseCode: Int)

    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?)
}

interface PurchaseHistoryResponseListener {
    fun onPurchaseHistoryResponse(responseCode: Int, purchasesList: List<Purchase>?)
}

interface ConsumeResponseListener {
    fun onConsumeResponse(responseCode: Int, purchaseToken: String?)
}

interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: List<SkuDetails>?)
}

class SkuDetailsParams private constructor(internal val skus: List<String>) {
    class Builder internal constructor() {
        private var skus = emptyList<String>()

        fun setSkusList(skusList: List<String>) = apply { skus = skusList }

        /**
         * The type is dropped here, while the library's params keep it for the query.
         */
        fun setType(type: String) = this

        fun build() = SkuDetailsParams(skus)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(internal val sku: String) {
    class Builder internal constructor() {
        private var sku = ""

        fun setType(type: String) = this

        fun setSku(sku: String) = apply { this.sku = sku }

        fun build() = BillingFlowParams(sku)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    annotation class BillingResponse {
        companion object {
            const val OK = 0
            const val USER_CANCELED = 1
            const val ITEM_NOT_OWNED = 8
        }
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun build() = BillingClient(listener!!)
    }

    var isReady = false
        private set

    /** Tokens of purchases not consumed yet. */
    private val unconsumed = HashSet<String>()

    /**
     * Connection always succeeds here; the library can report setup errors or a disconnect.
     */
    fun startConnection(listener: BillingClientStateListener) = later {
        isReady = true
        listener.onBillingSetupFinished(BillingResponse.OK)
    }

    /**
     * skuType is ignored here, so purchases of every type come back; the library returns only the
     * asked type.
     */
    fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) = later {
        listener.onPurchaseHistoryResponse(BillingResponse.OK, ArrayList(purchaseHistory))
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) = later {
        listener.onSkuDetailsResponse(BillingResponse.OK, storeProducts.filter { it.sku in params.skus }.sortedBy { it.sku })
    }

    /**
     * No purchase screen opens here; the library shows Google Play's purchase UI over the
     * activity.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        later {
            if (params.sku in approvedSkus) {
                val purchase = Purchase(params.sku, UUID.randomUUID().toString())
                purchaseHistory += purchase
                unconsumed += purchase.purchaseToken
                listener.onPurchasesUpdated(BillingResponse.OK, listOf(purchase))
            } else {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null)
            }
        }
        return BillingResponse.OK
    }

    fun consumeAsync(purchaseToken: String, listener: ConsumeResponseListener) = later {
        listener.onConsumeResponse(if (unconsumed.remove(purchaseToken)) BillingResponse.OK else BillingResponse.ITEM_NOT_OWNED, purchaseToken)
    }

    private fun later(answer: () -> Unit) {
        Handler(Looper.getMainLooper()).post(answer)
    }

    companion object {
        /** The store's products, put in by the host. */
        val storeProducts = ArrayList<SkuDetails>()

        /** SKUs whose purchase a test's own call approved. */
        val approvedSkus = HashSet<String>()

        /** Every purchase that went through, kept from then on. */
        val purchaseHistory = ArrayList<Purchase>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}
