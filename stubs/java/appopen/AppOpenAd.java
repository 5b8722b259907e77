// Stand-in for the ad SDK's app-open ad: a load always succeeds, on the main thread.
package appopen;

import android.app.Application;

import ads.AdRequest;
import ads.FullScreenAd;
import ads.LoadError;

public final class AppOpenAd extends FullScreenAd {
    public abstract static class LoadCallback {
        public abstract void onLoaded(Object ad);

        public abstract void onFailedToLoad(LoadError error);
    }

    public static void load(Application application, String adUnitId, AdRequest request, LoadCallback callback) {
        HANDLER.post(() -> callback.onLoaded(new AppOpenAd()));
    }
}
