package app.ads.loader;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Holds at most one app open ad and shows it only while it is younger than the timeout.
 */
public final class AppOpenAdManager {
  public static final Companion Companion = new Companion(null);
  /** Keep track of the application context. */
  private final Application application;
  /** An ad used in the app open ad. */
  private AppOpenAd appOpenAd;
  /** The ad unit ID for the app open ad. */
  private final String adUnitId;
  /** Keep track if another full screen ad is showing. */
  private boolean isShowingAd;
  /** Maximum duration allowed between loading and showing the ad.  */
  private final long timeoutMillis;
  /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad. */
  private long loadTime;

  private AppOpenAdManager(AppOpenConfig config) {
     this.application = config.getApplication();
     this.adUnitId = config.getAdUnitId();
     this.timeoutMillis = config.getTimeout();
  }


  /** Check if the ad was loaded longer ago than the timeout. */
  private final boolean isAdExpired() {
     // The comparison is strict. With the default 10,800,000 ms, an ad loaded at time 0 is still
     // available at exactly 10,800,000 and expires one millisecond later.
     return System.currentTimeMillis() - this.loadTime > this.timeoutMillis;
  }

  /** Request an ad. */
  public final void loadAd() {
     // Have unused ad, no need to fetch another.
     if (isAdAvailable()) {
          return;
        }
     AdRequest adRequest = new AdRequest.Builder().build();

// This callback will only be called once the response has an ad ready.
     AppOpenAd.load(
             this.application,
             this.adUnitId,
             adRequest,
             new AppOpenAd.AppOpenAdLoadCallback() {
               /** Load failures are ignored. */
               @Override
               public void onAdFailedToLoad(LoadAdError loadAdError) {
               }

               /**
                * Handle the on app open ad loaded event.
                *
                * @param ad the loaded app open ad
                */
               @Override
               public void onAdLoaded(AppOpenAd ad) {
                  onAppOpenAdLoaded(ad);
               }

               public void onAppOpenAdLoaded(AppOpenAd ad) {
                  // Called when an app open ad has loaded.

                  // Set the loaded time.
                  setLoadTime(AppOpenAdManager.this, System.currentTimeMillis());

                  // Set the app open ad to an instance variable.
                  setAppOpenAd(AppOpenAdManager.this, ad);
               }
             });
  }

/**
 * Returns true whenever an ad is available and none is showing, even if the activity or ad is null
 * and nothing was shown. Only false makes showOrLoad start a load.
 */
public final boolean  tryShow(Activity activity, FullScreenContentCallback callback) {
   // Only show when no ad is showing and a fresh ad is loaded.
   if(!isShowingAd && isAdAvailable()) {
      if (activity != null) {
         AppOpenAd ad = appOpenAd;
         if (ad != null) {
            // Set the full screen content callback to do something after the ad is dismissed.
            ad.setFullScreenContentCallback(new AppOpenCallback(callback, this));
            ad.show(activity);
         }
      }
      return true;
   }

   return false;
   }

   public final void showOrLoad(Activity activity, FullScreenContentCallback callback) {
     // While an ad is showing, neither show nor load is attempted.
     if(isShowingAd) return;
     if (!tryShow(activity, callback)) {
       loadAd();
     }
   }

   public final void showIfAvailable(Activity activity) {
      showOrLoad(activity, null);
   }


      /**
       * Static accessors let the load callback and AppOpenCallback update this manager's private
       * state.
       */
      public static final void setShowingAd(AppOpenAdManager manager, boolean showingAd) {
         manager.isShowingAd = showingAd;
      }

      public static final void setLoadTime(AppOpenAdManager manager, long loadTime) {
         manager.loadTime = loadTime;
      }

      public static final void setAppOpenAd(AppOpenAdManager manager, AppOpenAd appOpenAd) {
         manager.appOpenAd = appOpenAd;
      }


      private boolean isAdAvailable() {
        return appOpenAd!=null && !isAdExpired();
      }


public static final class AppOpenConfig {
   private final Application application;
   private final String adUnitId;
   private int count;
   private long timeout;


  public AppOpenAdManager build(){
    return new AppOpenAdManager(this);
  }

   /**
    * Timeout defaults to 3 × 60 × 60 × 1000 = 10,800,000 ms, which fits in an int before widening
    * to long.
    */
   public AppOpenConfig(Application application, String adUnitId) {
     this.application = application;
     this.adUnitId = adUnitId;
     this.count=1;
     // three hours
     this.timeout=3 * 60*60*1000;
   }


  public long getTimeout() {
    return timeout;
  }

public String getAdUnitId() {
   return this.adUnitId;
}

public Application getApplication() {
   return this.application;
}
   /**
    * When bit 2 of mask is set, the passed adUnitId is replaced by the placeholder string. Other
    * bits and the marker are ignored.
    */
   public AppOpenConfig(Application application, String adUnitId, int mask, DefaultConstructorMarker marker) {
      this(application, (mask & 2) != 0 ? "YOUR_APP_OPEN_AD_UNIT_ID" : adUnitId);
   }
}

  public AppOpenAdManager(AppOpenConfig config, DefaultConstructorMarker marker) {
    this(config);
  }

  public static final class Companion {
    private Companion() {
   }

   public Companion(DefaultConstructorMarker marker) {
      this();
   }
}



}
