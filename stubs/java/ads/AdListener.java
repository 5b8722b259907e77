// Stand-in for the ad SDK's banner listener.
package ads;

public abstract class AdListener {
    public void onLoaded() {
    }
}
