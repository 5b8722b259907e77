// Stand-in for the ad SDK's interstitial: a load always succeeds; show reports shown, then
// dismissed, on the main thread.
package interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import ads.AdRequest;
import ads.FullScreenCallback;

public final class InterstitialAd {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private FullScreenCallback callback;

    public static void load(Activity activity, String adUnitId, AdRequest request, InterstitialLoadCallback callback) {
        HANDLER.post(() -> callback.onLoaded(new InterstitialAd()));
    }

    public void setFullScreenCallback(FullScreenCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        FullScreenCallback shown = callback;
        if (shown != null) {
            shown.onShown();
            HANDLER.post(shown::onDismissed);
        }
    }
}
