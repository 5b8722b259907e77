/*
 * Shows the about screen: a toolbar with an up arrow, the installed version name and fixed
 * description and developer text. Unless Settings already reports the hidden mode as unlocked,
 * taps on the logo are counted, and the tap that pushes the count over the limit stores the unlock
 * through Settings.
 */
package com.quavatia.app.piano;

import app.core.Settings;

import kotlin.jvm.internal.Intrinsics;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

public final class AboutActivity extends BaseActivity {
    /**
     * Starts at zero for each new instance, so taps are not kept if the activity is recreated.
     */
    private int tapCount;

    /**
     * Uses the PackageInfoFlags overload on API 33 and newer and the int-flags overload before it.
     * Any exception, including the failed not-null check on a null versionName, gives an empty
     * string, so the version line still shows with a blank name.
     */
    private final String getVersionName() {
        try {
            PackageInfo packageInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? getPackageManager().getPackageInfo(getPackageName(), PackageManager.PackageInfoFlags.of(0L)) : getPackageManager().getPackageInfo(getPackageName(), 0);
            String str = packageInfo.versionName;
            Intrinsics.checkNotNullExpressionValue(str, "versionName");
            return str;
        } catch (Exception unused) {
            return "";
        }
    }

    // Tapping the logo more than 100 times unlocks the hidden mode.
    private static final void onLogoTapped(AboutActivity aboutActivity, View view) {
        int count = aboutActivity.tapCount + 1;
        aboutActivity.tapCount = count;
        if (count > 100) {
            Settings.Companion.getInstance().setForJy(aboutActivity);
            // With 100 as the limit, the 101st tap lands here; removing the listener stops further
            // counting, so Settings and the toast are hit only once per screen.
            view.setOnClickListener(null);
            Toast.makeText(aboutActivity, R.string.hidden_mode_unlocked, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.about_title);
        } else {
            toolbar = null;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView textView = findViewById(R.id.version_text);
        if (textView != null) {
            textView.setText(getString(R.string.app_version_name, getVersionName()));
        }
        TextView textView2 = findViewById(R.id.description_text);
        if (textView2 != null) {
            textView2.setText(getString(R.string.about_description));
        }
        TextView textView3 = findViewById(R.id.developer_info);
        if (textView3 != null) {
            textView3.setText(getString(R.string.developer_info));
        }
        // Once unlocked, the logo gets no listener at all, so taps do nothing.
        if (Settings.Companion.getInstance().getForJy(this)) {
            return;
        }
        View logo = findViewById(R.id.about_logo);
        if (logo != null) {
            AboutActivity aboutActivity = this;
            logo.setOnClickListener(view -> onLogoTapped(aboutActivity, view));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == 16908332) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
