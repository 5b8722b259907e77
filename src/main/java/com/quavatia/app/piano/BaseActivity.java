/*
 * Base for the app's screens. onCreate runs in a fixed order: no title bar, the subclass layout,
 * music volume stream, immersive mode, the subclass initViews, and then Firebase Analytics.
 * Because analytics is set last, log helpers called during initViews are skipped. System bars are
 * hidden with insets-controller calls on API 30 and newer and with legacy UI flags on API 29 and
 * older, and both are applied again in onResume and whenever the window regains focus.
 */
package com.quavatia.app.piano;

import app.ads.loader.AppOpenAdManager;

import kotlin.jvm.internal.Intrinsics;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.media.AudioManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Null until the last step of onCreate; every log helper checks it and skips the event while
     * it is null.
     */
    private FirebaseAnalytics analytics;

    /**
     * Acts only on API 29 and older; newer versions are handled by setImmersiveMode. The sticky
     * flag lets a swipe show the bars briefly without clearing the hidden state.
     */
    private final void hideSystemBars() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return;
        }
        Window window = getWindow();
        View decorView = window != null ? window.getDecorView() : null;
        if (decorView == null) {
            return;
        }
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Acts only on API 30 and newer. Setting setDecorFitsSystemWindows to false lets content draw
     * under the bars, and hidden bars reappear only briefly on a swipe.
     */
    private final void setImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }
    }

    public final AppOpenAdManager getAppOpenAdManager() {
        Application application = getApplication();
        // Returns null when the application is not a PianoApplication, as well as before
        // setAppOpenAdManager.
        PianoApplication pianoApplication = application instanceof PianoApplication ? (PianoApplication) application : null;
        if (pianoApplication != null) {
            return pianoApplication.getAppOpenAdManager();
        }
        return null;
    }

    /**
     * Sends the name from R.array.instruments at this index; an index outside the array gives
     * "unknown", e.g. 3 or -1 for a three-name array.
     */
    protected final void logInstrumentChange(int instrument) {
        String[] stringArray = getResources().getStringArray(R.array.instruments);
        Intrinsics.checkNotNullExpressionValue(stringArray, "getStringArray(...)");
        Bundle bundle = new Bundle();
        bundle.putString("type", (instrument < 0 || instrument >= stringArray.length) ? "unknown" : stringArray[instrument]);
        FirebaseAnalytics firebaseAnalytics = this.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("change_instrument", bundle);
        }
    }

    /**
     * This helper and the other event-only loggers below send their event with a null parameter
     * bundle.
     */
    protected final void logMidiInitFailed() {
        FirebaseAnalytics firebaseAnalytics = this.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("midi_init_failed", null);
        }
    }

    protected final void logOpenAbout() {
        FirebaseAnalytics firebaseAnalytics = this.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("open_about", null);
        }
    }

    protected final void logOpenAppList() {
        FirebaseAnalytics firebaseAnalytics = this.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("open_app_list", null);
        }
    }

    protected final void logOpenShare() {
        FirebaseAnalytics firebaseAnalytics = this.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("open_share", null);
        }
    }

    protected final void logShareRecordingFile() {
        FirebaseAnalytics firebaseAnalytics = this.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("share_recording_file", null);
        }
    }

    protected final void logShowPitchTranspose() {
        FirebaseAnalytics firebaseAnalytics = this.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("show_pitch_transpose", null);
        }
    }

    protected final void logShowRecordingList() {
        FirebaseAnalytics firebaseAnalytics = this.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("show_recording_list", null);
        }
    }

    protected final void logStartRecording() {
        FirebaseAnalytics firebaseAnalytics = this.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("start_recording", null);
        }
    }

    /**
     * Sends the boolean under the key "on".
     */
    protected final void logToggleKeyLabel(boolean on) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("on", on);
        FirebaseAnalytics firebaseAnalytics = this.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("toggle_key_label", bundle);
        }
    }

    /**
     * Sends the float under the key "scale".
     */
    protected final void logZoom(float scale) {
        Bundle bundle = new Bundle();
        bundle.putFloat("scale", scale);
        FirebaseAnalytics firebaseAnalytics = this.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("zoom", bundle);
        }
    }

    /**
     * Read once in onCreate before initViews, so initViews can find this layout's views.
     */
    public abstract int getLayoutResId();

    /**
     * Called after setContentView and setImmersiveMode but before analytics is set.
     */
    public abstract void initViews(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this must stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResId());
        // Lets the volume keys control the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setImmersiveMode();
        initViews(savedInstanceState);
        this.analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemBars();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies hiding when focus returns, since dialogs or system UI may have shown the bars
        // again.
        if (hasFocus) {
            setImmersiveMode();
            hideSystemBars();
        }
    }
}
