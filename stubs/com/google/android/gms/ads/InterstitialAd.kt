/*
 * Stand-in for AdMob (com.google.android.gms.ads), an ad service that can't be had here. An
 * interstitial is loaded once asked; show() logs it and closes it through its listener. Only the
 * members the app calls.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

object MobileAds {
    fun initialize(context: Context, applicationCode: String) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdClosed() {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    /**
     * Loaded at once here; AdMob loads over the network and calls onAdLoaded later.
     */
    fun loadAd(request: AdRequest) {
        isLoaded = true
    }

    fun show() {
        Log.i("InterstitialAd", "Shown: $adUnitId")
        isLoaded = false
        adListener?.onAdClosed()
    }
}
