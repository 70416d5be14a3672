// Stand-in for the Google Mobile Ads SDK: the calls this app makes, reaching no ad server, so no ad ever arrives.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

object MobileAds {
    fun initialize(context: Context) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
}

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId = ""

    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context) {
    var adUnitId = ""
    var adListener = AdListener()

    fun loadAd(request: AdRequest) {}

    fun show() {}
}

class UnifiedNativeAd(val headline: String)

class AdLoader private constructor() {
    fun loadAd(request: AdRequest) {}

    class Builder(context: Context, adUnitId: String) {
        fun forUnifiedNativeAd(listener: (UnifiedNativeAd) -> Unit) = this

        fun build() = AdLoader()
    }
}
