// Stand-in for the ad SDK's full-screen ad: show reports shown, then dismissed, on the main thread.
package ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    protected static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private FullScreenCallback callback;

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
