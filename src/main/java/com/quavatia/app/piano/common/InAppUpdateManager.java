/*
 * Connects an activity to Google Play in-app updates. startUpdate does its work at most once per
 * calendar day. On that run it creates the Play update manager, prepares a restart snackbar and
 * registers this object as an observer of the activity's lifecycle. It then queries update info
 * and, from the mode given, picks the flexible or the immediate flow. Each later onResume queries
 * again: a downloaded update brings the snackbar back, and a developer-triggered update that is in
 * progress resumes the immediate flow. The snackbar action installs the download, and onDestroy
 * removes the install listener from Play.
 */
package com.quavatia.app.piano.common;

import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.Calendar;

public final class InAppUpdateManager implements DefaultLifecycleObserver {
    /**
     * Set only by startUpdate, after the daily check passes; until then both flow starters return
     * without doing anything.
     */
    private AppCompatActivity activity;
    /**
     * Assigned last in startUpdate. Every method that reads it first checks it for null, so they
     * do nothing before that point.
     */
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateListener;
    private Snackbar snackbar;
    private int requestCode;

    private final void checkForUpdate() {
        AppUpdateManager manager = this.appUpdateManager;
        if (manager != null) {
            Task<AppUpdateInfo> task = manager.getAppUpdateInfo();
            // The callback is a static helper that takes this instance, so it reads the fields as
            // they stand when the result arrives.
            task.addOnSuccessListener(appUpdateInfo -> onUpdateInfoChecked(this, appUpdateInfo));
        }
    }

    private static final void onUpdateInfoChecked(InAppUpdateManager manager, AppUpdateInfo it) {
        // A flexible download that finished while the activity was away asks again for a restart
        // when the user comes back.
        if (it.installStatus() == InstallStatus.DOWNLOADED) {
            manager.showSnackbar();
        }
        // Resumes an immediate update that was already running, so the user cannot get past it by
        // leaving and returning.
        if (it.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            manager.startImmediateUpdate(it);
        }
    }

    private final void registerInstallListener(AppCompatActivity activity) {
        this.installStateListener = installState -> onInstallStateUpdated(this, installState);
        // Adding the observer is what makes onResume and onDestroy fire. The Lifecycle library
        // replays events up to the activity's current state, so onResume can run here before
        // appUpdateManager is set; checkForUpdate then does nothing.
        activity.getLifecycle().addObserver(this);
    }

    private static final void onInstallStateUpdated(InAppUpdateManager manager, InstallState it) {
        if (it.installStatus() == InstallStatus.DOWNLOADED) {
            manager.showSnackbar();
        }
    }

    private final void createSnackbar(AppCompatActivity activity) {
        // The snackbar is anchored to the content view and stays until it is dismissed. Its text
        // and colours come from resource ids.
        Snackbar make = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), activity.getString(2131886203), Snackbar.LENGTH_INDEFINITE);
        make.setActionTextColor(ContextCompat.getColor(activity, 2131100450));
        make.getView().setBackgroundColor(ContextCompat.getColor(activity, 2131099705));
        make.setAction(activity.getString(2131886202), view -> onRestartClicked(this, view));
        this.snackbar = make;
    }

    private static final void onRestartClicked(InAppUpdateManager manager, View it) {
        AppUpdateManager updateManager = manager.appUpdateManager;
        if (updateManager != null) {
            // Tells Play to install the downloaded update and restart the app.
            updateManager.completeUpdate();
        }
    }

    // Returns true at most once per calendar day and remembers that day as year * 1000 + day of year
    private final boolean shouldCheckToday(Context context) {
        // The day is written before any update check runs, so a check that finds nothing or fails
        // still uses up that day.
        boolean shouldCheck = false;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("app_update", Context.MODE_PRIVATE);
            if (prefs != null) {
                Calendar now = Calendar.getInstance();
                // Day of year is at most 366, so it never reaches the year part. For example, day
                // 45 of year Y gives Y * 1000 + 45.
                int today = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
                // 0 is the default when nothing has been saved yet, which happens on first run.
                int savedDay = prefs.getInt("day", 0);
                if (savedDay == 0 || savedDay != today) {
                    shouldCheck = true;
                }
                if (shouldCheck) {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        SharedPreferences.Editor updated = editor.putInt("day", today);
                        if (updated != null) {
                            // apply writes in the background. The new day is in the in-memory
                            // preferences at once, so a second call on the same day returns false.
                            updated.apply();
                        }
                    }
                }
            }
        }
        return shouldCheck;
    }

    // Brings the prepared snackbar up again, replacing it if it is already on screen
    private final void showSnackbar() {
        Snackbar snackbar = this.snackbar;
        if (snackbar != null) {
            if (snackbar.isShown()) {
                snackbar.dismiss();
            }
            snackbar.show();
        }
    }

    private final void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        AppCompatActivity it = this.activity;
        if (it != null) {
            try {
                AppUpdateManager updateManager = this.appUpdateManager;
                if (updateManager != null) {
                    // The result of the flow is delivered to the activity under requestCode.
                    updateManager.startUpdateFlowForResult(appUpdateInfo, it, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build(), this.requestCode);
                }
            } catch (IntentSender.SendIntentException e) {
                // the update flow could not be started
            }
        }
    }

    private final void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        AppCompatActivity it = this.activity;
        if (it != null) {
            try {
                AppUpdateManager updateManager = this.appUpdateManager;
                if (updateManager != null) {
                    // Same call as the flexible starter, but with the IMMEDIATE type. Play then
                    // takes over the screen until the update is done.
                    updateManager.startUpdateFlowForResult(appUpdateInfo, it, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(), this.requestCode);
                }
            } catch (IntentSender.SendIntentException e) {
                // the update flow could not be started
            }
        }
    }

    /**
     * Mode FLEXIBLE takes the flexible flow when that type is allowed. Any other mode, or a refused
     * flexible type, falls back to the immediate flow if that is allowed. Otherwise nothing starts.
     */
    private static final void onUpdateInfo(int updateTypeMode, InAppUpdateManager manager, AppUpdateInfo it) {
        // Any other availability, such as no update or one already in progress, starts nothing
        // here.
        if (it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (updateTypeMode != AppUpdateType.FLEXIBLE || !it.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                if (it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    manager.startImmediateUpdate(it);
                }
            } else {
                manager.startFlexibleUpdate(it);
            }
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // Runs on every resume, including the replayed resume that comes right after the observer
        // is registered.
        checkForUpdate();
    }

    @Override
    public void onCreate(LifecycleOwner lifecycleOwner) {
        // This one and the three overrides after it only forward to the interface defaults; they
        // add no behaviour.
        DefaultLifecycleObserver.super.onCreate(lifecycleOwner);
    }

    @Override
    public void onPause(LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onPause(lifecycleOwner);
    }

    @Override
    public void onStart(LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onStart(lifecycleOwner);
    }

    @Override
    public void onStop(LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onStop(lifecycleOwner);
    }

    public final void startUpdate(AppCompatActivity activity, int updateTypeMode, int requestCode) {
        // When the day has already been checked, nothing is created. The fields stay null, and
        // later calls on this instance have no effect.
        if (shouldCheckToday(activity)) {
            AppUpdateManager manager = AppUpdateManagerFactory.create(activity);
            this.activity = activity;
            this.requestCode = requestCode;
            createSnackbar(activity);
            registerInstallListener(activity);
            // The install listener is passed to the manager only for FLEXIBLE, so no other mode
            // ever receives install-state callbacks.
            if (updateTypeMode == AppUpdateType.FLEXIBLE) {
                InstallStateUpdatedListener installStateUpdatedListener = this.installStateListener;
                manager.registerListener(installStateUpdatedListener);
            }
            Task<AppUpdateInfo> task = manager.getAppUpdateInfo();
            // updateTypeMode is captured by the lambda, so the choice of flow uses the mode from
            // this call, not a stored field.
            task.addOnSuccessListener(appUpdateInfo -> onUpdateInfo(updateTypeMode, this, appUpdateInfo));
            this.appUpdateManager = manager;
        }
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        InstallStateUpdatedListener listener = this.installStateListener;
        // installStateListener is set on every run that passes the daily check. In non-flexible
        // mode it was never registered with Play, and this call still asks Play to unregister it.
        if (listener != null) {
            AppUpdateManager manager = this.appUpdateManager;
            if (manager != null) {
                manager.unregisterListener(listener);
            }
        }
    }
}
