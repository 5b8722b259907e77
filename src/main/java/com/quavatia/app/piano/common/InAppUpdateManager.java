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

import java.util.Calendar;

import kotlin.Unit;

public final class InAppUpdateManager implements DefaultLifecycleObserver {
    private AppCompatActivity activity;
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateListener;
    private Snackbar snackbar;
    private int requestCode;

    /**
     * Does nothing until startUpdate has passed the daily gate and created the manager.
     */
    private final void checkForUpdate() {
        AppUpdateManager manager = this.appUpdateManager;
        if (manager != null) {
            Task<AppUpdateInfo> it = manager.getAppUpdateInfo();
            it.addOnSuccessListener(appUpdateInfo -> checkForUpdate$lambda$1(this, appUpdateInfo));
        }
    }

    private static final Unit checkForUpdate$lambda$1(InAppUpdateManager this$0, AppUpdateInfo it) {
        if (it.installStatus() == 11) {
            this$0.dismissSnackbar();
        }
        if (it.updateAvailability() == 3) {
            this$0.startImmediateUpdate(it);
        }
        return Unit.INSTANCE;
    }

    private final void registerInstallListener(AppCompatActivity activity) {
        this.installStateListener = installState -> registerInstallListener$lambda$4(this, installState);
        activity.getLifecycle().addObserver(this);
    }

    private static final void registerInstallListener$lambda$4(InAppUpdateManager this$0, InstallState it) {
        if (it.installStatus() == 11) {
            this$0.dismissSnackbar();
        }
    }

    /**
     * Only builds and stores the snackbar without showing it; dismissSnackbar brings it up later.
     */
    private final void showSnackbar(AppCompatActivity activity) {
        Snackbar make = Snackbar.make(activity.getWindow().getDecorView().findViewById(16908290), activity.getString(2131886203), -2);
        make.setActionTextColor(ContextCompat.getColor(activity, 2131100450));
        make.getView().setBackgroundColor(ContextCompat.getColor(activity, 2131099705));
        make.setAction(activity.getString(2131886202), view -> showSnackbar$lambda$6(this, view));
        this.snackbar = make;
    }

    private static final void showSnackbar$lambda$6(InAppUpdateManager this$0, View it) {
        AppUpdateManager $this$apply = this$0.appUpdateManager;
        if ($this$apply != null) {
            $this$apply.completeUpdate();
        }
    }

    // Returns true at most once per calendar day and remembers that day as year * 1000 + day of year
    private final boolean shouldCheckToday(Context context) {
        boolean shouldCheck = false;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("app_update", Context.MODE_PRIVATE);
            if (prefs != null) {
                Calendar now = Calendar.getInstance();
                int today = now.get(1) * 1000 + now.get(6);
                int savedDay = prefs.getInt("day", 0);
                if (savedDay == 0 || savedDay != today) {
                    shouldCheck = true;
                }
                if (shouldCheck) {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        SharedPreferences.Editor updated = editor.putInt("day", today);
                        if (updated != null) {
                            updated.apply();
                        }
                    }
                }
            }
        }
        return shouldCheck;
    }

    // Brings the prepared snackbar up again, replacing it if it is already on screen
    private final void dismissSnackbar() {
        Snackbar $this$apply = this.snackbar;
        if ($this$apply != null) {
            if ($this$apply.isShown()) {
                $this$apply.dismiss();
            }
            $this$apply.show();
        }
    }

    private final void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        AppCompatActivity it = this.activity;
        if (it != null) {
            try {
                AppUpdateManager $this$apply = this.appUpdateManager;
                if ($this$apply != null) {
                    // Differs from startImmediateUpdate only in the mode given to the options.
                    // requestCode comes back in the activity's result callback, and a failed
                    // launch is dropped without retry.
                    $this$apply.startUpdateFlowForResult(appUpdateInfo, it, AppUpdateOptions.newBuilder(0).build(), this.requestCode);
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
                AppUpdateManager $this$apply = this.appUpdateManager;
                if ($this$apply != null) {
                    $this$apply.startUpdateFlowForResult(appUpdateInfo, it, AppUpdateOptions.newBuilder(1).build(), this.requestCode);
                }
            } catch (IntentSender.SendIntentException e) {
                // the update flow could not be started
            }
        }
    }

    /**
     * Mode 0 takes the flexible flow when type 0 is allowed. Any other mode, or a refused type 0,
     * falls back to the immediate flow if type 1 is allowed. Otherwise nothing starts.
     */
    private static final Unit startUpdate$lambda$3$lambda$7(int $updateTypeMode, InAppUpdateManager this$0, AppUpdateInfo it) {
        if (it.updateAvailability() == 2) {
            if ($updateTypeMode != 0 || !it.isUpdateTypeAllowed(0)) {
                if (it.isUpdateTypeAllowed(1)) {
                    this$0.startImmediateUpdate(it);
                }
            } else {
                this$0.startFlexibleUpdate(it);
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        checkForUpdate();
    }

    @Override
    public void onCreate(LifecycleOwner lifecycleOwner) {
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

    /**
     * Everything below runs at most once a day, because shouldCheckToday saves the day before any
     * check. A failed or unanswered check waits for the next day. On a skipped call, every field
     * keeps its earlier value, which may be null.
     */
    public final void startUpdate(AppCompatActivity activity, int updateTypeMode, int requestCode) {
        if (shouldCheckToday(activity)) {
            AppUpdateManager manager = AppUpdateManagerFactory.create(activity);
            this.activity = activity;
            this.requestCode = requestCode;
            showSnackbar(activity);
            registerInstallListener(activity);
            // The install listener is passed to the manager only for mode 0, so no other mode ever
            // receives install-state callbacks.
            if (updateTypeMode == 0) {
                InstallStateUpdatedListener installStateUpdatedListener = this.installStateListener;
                manager.registerListener(installStateUpdatedListener);
            }
            Task<AppUpdateInfo> task = manager.getAppUpdateInfo();
            task.addOnSuccessListener(appUpdateInfo -> startUpdate$lambda$3$lambda$7(updateTypeMode, this, appUpdateInfo));
            // The success callback starts the update through this.appUpdateManager, so this field
            // must be set before that callback runs. While it is null, both update flows do
            // nothing.
            this.appUpdateManager = manager;
        }
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Needs both the listener and the manager. If startUpdate never passed the daily gate,
        // nothing is passed on here.
        InstallStateUpdatedListener listener = this.installStateListener;
        if (listener != null) {
            AppUpdateManager manager = this.appUpdateManager;
            if (manager != null) {
                manager.unregisterListener(listener);
            }
        }
    }
}
