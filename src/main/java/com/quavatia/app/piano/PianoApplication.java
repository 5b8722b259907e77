/*
 * Registers activity lifecycle callbacks once, in onCreate, for every activity of the process.
 * Only onActivityResumed does any work: it records whether the resumed activity is a MainActivity.
 * No callback clears the flag on pause or stop, so after MainActivity goes to the background it
 * stays true until another activity resumes. The ad manager is stored by reference through its
 * setter.
 */
package com.quavatia.app.piano;

import app.ads.loader.AppOpenAdManager;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Holds the shared app-open ad manager and tracks whether MainActivity was the most recently
 * resumed activity.
 */
public final class PianoApplication extends Application {
    /**
     * Written only in onActivityResumed; for example, resuming AboutActivity sets it false and
     * returning to MainActivity sets it true.
     */
    private boolean mainActivityForeground;
    /**
     * Null until setAppOpenAdManager is called; BaseActivity reads it through getAppOpenAdManager.
     */
    private AppOpenAdManager appOpenAdManager;

    public final AppOpenAdManager getAppOpenAdManager() {
        return this.appOpenAdManager;
    }

    public final boolean isMainActivityForeground() {
        return this.mainActivityForeground;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Intrinsics.checkNotNullParameter(activity, "activity");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Intrinsics.checkNotNullParameter(activity, "activity");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Intrinsics.checkNotNullParameter(activity, "activity");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Intrinsics.checkNotNullParameter(activity, "activity");
                // Uses instanceof, so subclasses of MainActivity also count.
                PianoApplication.this.mainActivityForeground = activity instanceof MainActivity;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Intrinsics.checkNotNullParameter(activity, "activity");
                Intrinsics.checkNotNullParameter(outState, "outState");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Intrinsics.checkNotNullParameter(activity, "activity");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Intrinsics.checkNotNullParameter(activity, "activity");
            }
        });
    }

    /**
     * Replaces any earlier manager; passing null returns getAppOpenAdManager to its unset state.
     */
    public final void setAppOpenAdManager(AppOpenAdManager appOpenAdManager) {
        this.appOpenAdManager = appOpenAdManager;
    }
}
