// Stand-in for the ad SDK's app-open ad: a load always succeeds; show reports shown, then
// dismissed, on the main thread.
package appopen;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import ads.AdRequest;
import ads.FullScreenCallback;
import ads.LoadError;

public final class AppOpenAd {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private FullScreenCallback callback;

    public abstract static class LoadCallback {
        public abstract void onLoaded(Object ad);

        public abstract void onFailedToLoad(LoadError error);
    }

    public static void load(Application application, String adUnitId, AdRequest request, LoadCallback callback) {
        HANDLER.post(() -> callback.onLoaded(new AppOpenAd()));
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
