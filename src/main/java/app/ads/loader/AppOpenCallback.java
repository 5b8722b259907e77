/*
 * Wraps a caller's FullScreenContentCallback so that each event is forwarded to it when present.
 * It also updates the AppOpenAdManager's showing flag and held ad.
 */
package app.ads.loader;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class AppOpenCallback extends FullScreenContentCallback {
   final FullScreenContentCallback callback;
   final AppOpenAdManager manager;

   AppOpenCallback(FullScreenContentCallback callback, AppOpenAdManager manager) {
      this.callback = callback;
      this.manager = manager;
   }

   @Override
   public void onAdFailedToShowFullScreenContent(AdError error) {
      FullScreenContentCallback listener = this.callback;
      if(listener != null) {
         listener.onAdFailedToShowFullScreenContent(error);
      }

   }

   @Override
   public void onAdShowedFullScreenContent() {
      // Marks the manager as showing so that showOrLoad and tryShow refuse to start a second ad
      // meanwhile.
      AppOpenAdManager.setShowingAd(this.manager,true);
      FullScreenContentCallback listener = this.callback;
      if(listener != null) {
         listener.onAdShowedFullScreenContent();
      }

   }

   @Override
   public void onAdDismissedFullScreenContent() {

      FullScreenContentCallback listener = this.callback;
      if(listener != null) {
         listener.onAdDismissedFullScreenContent();
      }

      AppOpenAdManager.setShowingAd(this.manager,false);
      // The ad must be cleared before loadAd, since loadAd returns early while an unexpired ad is
      // still held.
      AppOpenAdManager.setAppOpenAd(this.manager,null);
      manager.loadAd();
   }

}
