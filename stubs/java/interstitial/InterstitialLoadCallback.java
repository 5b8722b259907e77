// Stand-in for the ad SDK's interstitial load callback.
package interstitial;

import ads.LoadError;

public abstract class InterstitialLoadCallback {
    public abstract void onLoaded(Object ad);

    public abstract void onFailedToLoad(LoadError error);
}
