// Stand-in for the ad SDK's interstitial: a load always succeeds, on the main thread.
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public final class InterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        HANDLER.post(() -> callback.onAdLoaded(new InterstitialAd()));
    }
}
