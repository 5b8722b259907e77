/*
 * Redirect action that, when run, starts the stored intent from the stored activity for a result
 * under the given request code; a null intent makes run do nothing.
 */
package app.ads.common;

import android.app.Activity;
import android.content.Intent;

final class StartActivityTask extends RedirectAction {
   final Intent intent;
   final Activity activity;
   final int requestCode;

   StartActivityTask(Intent intent, Activity activity, int requestCode) {
      this.intent = intent;
      this.activity = activity;
      this.requestCode = requestCode;
   }

   @Override
   public final void run() {
      Intent intent = this.intent;
      if(intent != null) {
         this.activity.startActivityForResult(intent, this.requestCode);
      }

   }
}
