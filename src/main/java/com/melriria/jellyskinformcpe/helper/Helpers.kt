/*
 * Shared actions for the activities: the storage permission request, Mobile Ads setup, banner and
 * interstitial ads, the privacy-policy dialog, and intents to share, rate or open the developer
 * page. Ad unit ids are read from Prefs at call time, so a call made before the config is stored
 * uses the empty default.
 */
package com.melriria.jellyskinformcpe.helper

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.melriria.jellyskinformcpe.NEXT_APP_URL
import com.melriria.jellyskinformcpe.R
import com.melriria.jellyskinformcpe.STORE_URL
import com.melriria.newsapplication.helper.Prefs

fun checkPermissionWRITE_EXTERNAL_STORAGE(activity: Activity) {
    val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
        // The request is made only when the permission is not yet granted; 1 is the request code
        // the result callback receives.
        ActivityCompat.requestPermissions(activity, arrayOf(permission), 1)
    }
}

fun initMobileAds(activity: Activity) = MobileAds.initialize(activity)

fun initAdmobBanner(activity: Activity, container: ViewGroup) {
    val adView = AdView(activity)
    adView.adUnitId = Prefs(activity).admob_banner
    // The container is cleared first, so a second call replaces the old banner instead of stacking
    // another one.
    container.removeAllViews()
    container.addView(adView)
    adView.loadAd(AdRequest.Builder().build())
}

fun showInterstitial(activity: Activity) {
    val interstitial = InterstitialAd(activity)
    interstitial.adUnitId = Prefs(activity).admob_interstitial
    // Each call builds a new interstitial and shows it as soon as it loads; if no ad loads,
    // nothing is shown.
    interstitial.adListener = object : AdListener() {
        override fun onAdLoaded() = interstitial.show()
    }
    interstitial.loadAd(AdRequest.Builder().build())
}

fun dialogPrivacyPolicy(activity: Activity) {
    AlertDialog.Builder(activity).setTitle(R.string.privacy_policy).setMessage(R.string.privacy_policy_text)
        .setCancelable(false)
        .setPositiveButton(R.string.accept) { _, _ -> Prefs(activity).privacy_policy = true }
        .show()
}

fun goShareApp(activity: Activity) {
    val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, STORE_URL + activity.packageName)
    activity.startActivity(Intent.createChooser(share, activity.getString(R.string.app_name)))
}

fun goRateApp(activity: Activity) = shareIntentForUrl(activity, STORE_URL + activity.packageName)

fun goNextApp(activity: Activity) = shareIntentForUrl(activity, NEXT_APP_URL)

/**
 * Starts an ACTION_VIEW intent for the parsed URL; goRateApp and goNextApp both go through here.
 */
fun shareIntentForUrl(activity: Activity, url: String) = activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
