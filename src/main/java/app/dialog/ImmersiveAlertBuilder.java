/*
 * Shows alert dialogs without bringing back the system bars on API 29 and below. showImmersive
 * goes through create(), so a subclass's overridden create() still runs. It then wraps show() in a
 * not-focusable flag that is set before showing and cleared afterwards.
 */
package app.dialog;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

/**
 * AlertDialog.Builder wrapper that shows its dialog without leaving immersive mode
 * on API 29 and below.
 */
public class ImmersiveAlertBuilder extends AlertDialog.Builder {

    public ImmersiveAlertBuilder(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public AlertDialog showImmersive() {
        AlertDialog alert = create();
        Intrinsics.checkNotNullExpressionValue(alert, "create(...)");
        int sdkInt = Build.VERSION.SDK_INT;
        // Keeping the new window unfocusable while it appears stops it from pulling focus and
        // revealing the status and navigation bars, and the decor view takes the sticky fullscreen
        // flags.
        if (sdkInt <= 29) {
            Window window = alert.getWindow();
            if (window != null) {
                // FLAG_NOT_FOCUSABLE while showing, and sticky immersive fullscreen system UI flags
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
        alert.show();
        // Same range as the earlier check, 29 and below; clearing the flag after show lets the
        // dialog take focus and keyboard input again.
        if (sdkInt < 30) {
            Window window = alert.getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
        return alert;
    }
}
