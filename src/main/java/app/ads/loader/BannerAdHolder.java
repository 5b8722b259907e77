/*
 * Owns one adaptive banner inside a container view found by id in an activity. The constructor
 * builds and loads the banner, show and hide toggle the container and resume or pause the banner,
 * and destroy releases it. The loaded flag, set from the ad listener, gates show so that an empty
 * container is not revealed. Companion computes the banner size from the screen width in dp.
 */
package app.ads.loader;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BannerAdHolder {
  public static final Companion Companion = new Companion(null);
  private ViewGroup container;
  private AdView banner;
private boolean loaded;
  public BannerAdHolder(Activity activity, int containerId) {
    // With a null activity the container stays null and no banner is created, so every later call
    // only touches null-checked state.
    if (activity != null) {
      this.container = activity.findViewById(containerId);
      this.loadBanner(activity);
    }
  }

private void loadBanner(Activity activity) {
              if(this.container == null) {
                 return;
              }
              try {
                 // Old views and any previous banner are removed and destroyed first, so a reload
                 // never leaves two AdViews in the container.
                 this.container.removeAllViews();
                 if(this.banner != null) {
                 this.banner.destroy();
              }

              AdView adView = new AdView(activity);
              adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
              // Mask 2 tells the bridge to ignore the 0 width and use the screen width in dp
              // instead.
              adView.setAdSize(Companion.getAdSize(Companion, activity,0,2,null));
              adView.setAdListener(new AdListener() {
                 @Override
                 public void onAdLoaded() {
                    // Only a successful load reveals the container and enables show; no failure
                    // handler is set, so a failed load leaves visibility unchanged.
                    loaded=true;
                    container.setVisibility(View.VISIBLE);
                 }
              });
              this.banner = adView;
              this.container.addView(this.banner, new ViewGroup.LayoutParams(
                      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
              AdRequest request = new AdRequest.Builder().build();
              this.banner.loadAd(request);
           } catch (Exception e) {
              // Banner failures are ignored.
           }
     }


  public final void destroy() {
    if (this.banner != null) {
      this.banner.destroy();
    }

    // Cleared after destroy so that pause, resume and a later loadBanner skip the released view.
    this.banner = null;
  }

  public final void hide() {
    if (this.container != null) {
      if (this.container.getVisibility() != View.GONE) {
        this.container.setVisibility(View.GONE);
      }
    }

    this.pause();
  }

  public final void pause() {
    if(banner!=null) {
      banner.pause();
    }
  }

  public final void resume() {
    if(banner!=null) {
      banner.resume();
    }
  }

  public final void show() {
    // Before the first successful load this only resumes, keeping the container's current
    // visibility.
    if (loaded && this.container != null) {
      if (this.container.getVisibility() != View.VISIBLE) {
        this.container.setVisibility(View.VISIBLE);
      }
    }

    this.resume();
  }

public static final class Companion {
   private Companion() {
   }

   public Companion(DefaultConstructorMarker marker) {
      this();
   }

public final AdSize getAdSize(Activity activity, int adWidth) {
   // Returns an anchored adaptive size for the current orientation at the given width in dp.
   return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
   }

      /** Screen size in dp; on API 30+ system bars and cutouts are excluded. */
      public final Size getScreenSize(Activity activity) {
         int width;
         int height;
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
               DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();
               WindowMetrics currentWindowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
               Insets windowInsets = currentWindowMetrics.getWindowInsets().getInsetsIgnoringVisibility(
                       WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
               // Example: bounds 1080 px wide, no side insets and density 2.75 give 1080 / 2.75 =
               // 392.7, truncated to 392 dp.
               width = (int) (((currentWindowMetrics.getBounds()).width() - windowInsets.left - windowInsets.right)
                       / outMetrics.density);
               height = (int) (((currentWindowMetrics.getBounds()).height() - windowInsets.bottom - windowInsets.top)
                       / outMetrics.density);

               return new Size(width,height);
         }
         else {
            // Before API 30 the display metrics in pixels are divided by density, without
            // subtracting system bars.
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = (float)outMetrics.widthPixels;
            float density = outMetrics.density;
            return new Size((int)(widthPixels / density), (int)((float)outMetrics.heightPixels / density));
         }

   }

   public static AdSize getAdSize(Companion companion, Activity activity, int adWidth, int mask, Object marker) {
      // Bit 2 marks adWidth as omitted; for example, mask 2 replaces any passed width with
      // getScreenSize's width before sizing.
      if((mask & 2) != 0) {
         adWidth = companion.getScreenSize(activity).getWidth();
      }
      return companion.getAdSize(activity, adWidth);
   }
}

}
