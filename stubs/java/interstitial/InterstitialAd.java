// Stand-in for the ad SDK's interstitial: a load always succeeds, on the main thread.
package interstitial;

import android.app.Activity;

import ads.AdRequest;
import ads.FullScreenAd;

public final class InterstitialAd extends FullScreenAd {
    public static void load(Activity activity, String adUnitId, AdRequest request, InterstitialLoadCallback callback) {
        HANDLER.post(() -> callback.onLoaded(new InterstitialAd()));
    }
}
