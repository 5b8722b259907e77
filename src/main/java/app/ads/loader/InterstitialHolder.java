/*
 * Holds at most one loaded interstitial ad and shows it on request. loadAd either starts a load,
 * whose callback stores the ad and optionally shows it, or shows the held ad at once. showAd
 * installs a content callback that drops the ad on dismissal or failure and, if asked, preloads
 * the next one. The static mask methods fill in false for parameters whose bits are set.
 */
package app.ads.loader;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InterstitialHolder {
   public static final Companion Companion = new Companion(null);
   private InterstitialAd interstitialAd;

   public static final void setInterstitialAd(InterstitialHolder holder, InterstitialAd ad) {
      holder.interstitialAd = ad;
   }

   public final boolean isLoaded() {
      return interstitialAd != null;
   }

   /**
    * show displays the ad once loaded. load is passed to showAd as reload and requests a new ad
    * after dismissal. If an ad is already held, it is shown at once through showAd.
    */
   public final void loadAd(Activity activity, boolean show, boolean load) {
      if(activity != null) {
         // A load runs only when no ad is held; with an ad held and show false, the call does
         // nothing.
         if(this.interstitialAd == null) {
            InterstitialAd.load(activity,"YOUR_INTERSTITIAL_AD_UNIT_ID",(new AdRequest.Builder()).build(),new InterstitialAdLoadCallback(){
              @Override
              public void onAdFailedToLoad(LoadAdError adError) {
            // A failed load leaves the holder empty, so the next loadAd call tries again.
            setInterstitialAd(InterstitialHolder.this, null);

             }

             @Override
             public void onAdLoaded(InterstitialAd ad) {
                onInterstitialLoaded(ad);
             }

               public void onInterstitialLoaded(InterstitialAd ad) {
            setInterstitialAd(InterstitialHolder.this, ad);
            // show and load are captured from the outer call, so a load started with show true
            // displays the ad as soon as it arrives.
            if(show) {
               showAd(activity, load);
            }
             }

      });
         } else if(show) {
              showAd(activity, load);
           }
      }
   }

   public final void showAd(Activity activity, boolean reload) {
      if(activity != null && interstitialAd != null) {
         InterstitialAd ad = interstitialAd;
         if(ad != null) {
               ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                  @Override
                  public void onAdDismissedFullScreenContent() {
                     // The ad is one-shot: it is cleared before any reload so that the reload's
                     // null check lets a new load start.
                     setInterstitialAd(InterstitialHolder.this, null);
                     if(reload) {
                  // Mask 6 sets bits 2 and 4, so show and load both become false: the next ad is
                  // fetched and held but not shown.
                  InterstitialHolder.loadAd(InterstitialHolder.this, activity, false, false, 6, null);
                     }

                  }

                  @Override
                  public void onAdFailedToShowFullScreenContent(AdError error) {
                     // On a show failure the ad is dropped without starting a reload.
                     setInterstitialAd(InterstitialHolder.this, null);
                  }
               });

            ad = interstitialAd;
            if(ad != null) {
               ad.show(activity);
            }
         }
      }
   }

   // Applies the default arguments for omitted parameters.
   public static void loadAd(InterstitialHolder holder, Activity activity, boolean show, boolean load, int mask, Object marker) {
      if((mask & 2) != 0) {
         show = false;
      }

      if((mask & 4) != 0) {
         load = false;
      }

      holder.loadAd(activity, show, load);
   }

   // Applies the default argument for an omitted parameter.
   public static void showAd(InterstitialHolder holder, Activity activity, boolean reload, int mask, Object marker) {
      if((mask & 2) != 0) {
         reload = false;
      }

      holder.showAd(activity, reload);
   }

public static final class Companion {
   private Companion() {
   }

    public Companion(DefaultConstructorMarker marker) {
       this();
    }
 }
}
