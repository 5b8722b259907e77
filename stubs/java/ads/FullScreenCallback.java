// Stand-in for the ad SDK's full-screen ad callback.
package ads;

public abstract class FullScreenCallback {
    public void onShown() {
    }

    public void onDismissed() {
    }

    public void onShowFailed(AdError error) {
    }
}
