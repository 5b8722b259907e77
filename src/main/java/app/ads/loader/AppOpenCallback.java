package app.ads.loader;

import ads.AdError;
import ads.FullScreenCallback;

/**
 * Forwards full screen events to an optional caller callback and keeps the manager's showing state
 * in step.
 */
public final class AppOpenCallback extends FullScreenCallback {
   final FullScreenCallback callback;
   final AppOpenAdManager manager;

   AppOpenCallback(FullScreenCallback callback, AppOpenAdManager manager) {
      this.callback = callback;
      this.manager = manager;
   }

   @Override
   public void onShowFailed(AdError error) {
      // A failed show leaves the showing flag and the held ad unchanged.
      FullScreenCallback listener = this.callback;
      if(listener != null) {
         listener.onShowFailed(error);
      }

   }

   @Override
   public void onShown() {
      // The flag is set before forwarding, so a listener calling back into the manager sees an ad
      // as showing.
      AppOpenAdManager.setShowingAd(this.manager,true);
      FullScreenCallback listener = this.callback;
      if(listener != null) {
         listener.onShown();
      }

   }

   @Override
   public void onDismissed() {

      FullScreenCallback listener = this.callback;
      if(listener != null) {
         listener.onDismissed();
      }

      // The ad must be cleared before loadAd, because loadAd returns early while an unexpired ad
      // is held. The listener runs before this reset.
      AppOpenAdManager.setShowingAd(this.manager,false);
      AppOpenAdManager.setAppOpenAd(this.manager,null);
      manager.loadAd();
   }

}
