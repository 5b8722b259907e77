/*
 * Robolectric tests that drive the app's activities and helpers through whole user flows. They
 * check the effects on screen, in shared preferences and in the log. Several tests seed
 * preferences with commit before building an activity, so the values are in place when the
 * activity starts. Timed flows are stepped with ShadowLooper. Calls that leave no visible trace
 * are counted through ShadowLog lines under the FirebaseAnalytics and PlayCore tags.
 */
package com.quavatia.app.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ads.loader.InterstitialHolder;
import app.core.ReviewPrompter;
import app.core.Settings;
import com.quavatia.app.piano.common.InAppUpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Marks the microphone notice as seen, so MainActivity opens without that dialog; commit
     * writes at once, before the activity starts.
     */
    private void informed() {
        app.getSharedPreferences("Permission", 0).edit().putBoolean("is_informed", true).commit();
    }

    /**
     * Counts the lines under one tag whose message contains the text; tests compare the count
     * before and after an action.
     */
    private static long logCount(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    /**
     * Reads the body text of a shown dialog from its standard message view.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAnd101TapsTurnOnHiddenMode() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
        View logo = about.findViewById(R.id.about_logo);
        // 100 taps leave hidden mode off; the 101st turns it on and shows the unlock toast.
        for (int i = 0; i < 100; i++) {
            logo.performClick();
        }
        assertFalse(Settings.Companion.getInstance().getForJy(about));
        logo.performClick();
        assertTrue(Settings.Companion.getInstance().getForJy(about));
        assertEquals(about.getString(R.string.hidden_mode_unlocked), ShadowToast.getTextOfLatestToast());

        // With hidden mode on, the splash shows the donation thanks within 100 ms and already has
        // an app-open ad manager, but starts nothing yet. MainActivity is started only after a
        // further 1500 ms.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.thank_you_for_donating),
                ((TextView) splash.get().findViewById(R.id.splash_message)).getText().toString());
        assertNotNull(((PianoApplication) app).getAppOpenAdManager());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedConsentOpensTheAppWithoutAds() {
        // With can_request_ads false, the splash moves on to MainActivity within 100 ms and
        // creates no app-open ad manager.
        app.getSharedPreferences("consent_stand_in", 0).edit().putBoolean("can_request_ads", false).commit();
        ActivityController<SplashActivity> refused = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(refused.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(((PianoApplication) app).getAppOpenAdManager());
    }

    @Test
    public void aPreloadedInterstitialShownOnLoadIsLetGoOnDismissal() {
        informed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InterstitialHolder holder = new InterstitialHolder();
        // After the first load, with false as its second argument, the holder reports loaded. The
        // second call, with true, leaves it not loaded once the main looper has run.
        holder.loadAd(main, false, false);
        ShadowLooper.idleMainLooper();
        assertTrue(holder.isLoaded());
        holder.loadAd(main, true, false);
        ShadowLooper.idleMainLooper();
        assertFalse(holder.isLoaded());
    }

    @Test
    public void menuOpensAboutTheChooserAndTheAppList() {
        informed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu button is clicked first, as a user would; the items are then chosen directly
        // through onOptionsItemSelected.
        main.findViewById(R.id.btnMenu).performClick();

        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.action_about)));
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Exactly one open_about line must appear under the FirebaseAnalytics tag.
        assertEquals(1, logCount("FirebaseAnalytics", "open_about"));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as EXTRA_INTENT, and its text must contain
        // this package's store id.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.quavatia.app.piano"));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_other));
        assertEquals(AppListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAsksToExitWithTheTextOfTheMode() {
        informed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without hidden mode, back shows the exit dialog with msg_exit.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(main.getString(R.string.msg_exit), message((AlertDialog) ShadowDialog.getLatestDialog()));

        // With hidden mode on, the same back press asks with msg_exit_jy. The positive button
        // finishes the activity once the looper has run the dialog's click handling.
        Settings.Companion.getInstance().setForJy(main);
        main.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.msg_exit_jy), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void microphoneNoticeIsKeptOnOkAndDeclineCloses() {
        // Without informed(), the first MainActivity shows the notice, and declining it finishes
        // that activity.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(first.isFinishing());

        Robolectric.buildActivity(MainActivity.class).setup();
        notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting stores is_informed. The third activity then shows no new dialog, so the latest
        // dialog is still this notice.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(app.getSharedPreferences("Permission", 0).getBoolean("is_informed", false));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerShowsOnTallScreensOnlyAndNeverInHiddenMode() {
        informed();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ShadowLooper.idleMainLooper();
        View wrapper = main.findViewById(R.id.ad_wrapper);
        // Robolectric's default qualifiers give a 320x470 dp portrait screen, on which the banner
        // shows.
        assertEquals(View.VISIBLE, wrapper.getVisibility());

        // On a 320 dp tall landscape screen the banner goes after the configuration change; the
        // same wrapper view is checked again.
        RuntimeEnvironment.setQualifiers("w470dp-h320dp-land");
        controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
        assertEquals(View.GONE, wrapper.getVisibility());
        controller.pause().stop().destroy();

        RuntimeEnvironment.setQualifiers("w320dp-h470dp-port");
        // Back in portrait, hidden mode keeps the banner gone on a newly built activity.
        Settings.Companion.getInstance().setForJy(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, main.findViewById(R.id.ad_wrapper).getVisibility());
    }

    @Test
    public void reviewIsRequestedOnlyFiveDaysAfterTheLastCall() {
        informed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One day in milliseconds: 86,400,000.
        long day = 24L * 60 * 60 * 1000;
        ReviewPrompter prompter = new ReviewPrompter();
        // "date" holds the time of the last call. Setting it 4 days back must log no
        // requestInAppReview, while 5 days back must log exactly one.
        main.getSharedPreferences("in_app_review", 0).edit().putLong("date", System.currentTimeMillis() - 4 * day).commit();
        prompter.maybeRequestReview(main);
        assertEquals(0, logCount("PlayCore", "requestInAppReview"));
        main.getSharedPreferences("in_app_review", 0).edit().putLong("date", System.currentTimeMillis() - 5 * day).commit();
        prompter.maybeRequestReview(main);
        assertEquals(1, logCount("PlayCore", "requestInAppReview"));
    }

    @Test
    public void updateIsCheckedOnceADay() {
        informed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting MainActivity checks for an update once, and another startUpdate on the same day
        // registers no new listener.
        assertEquals(1, logCount("PlayCore", "registerListener"));
        new InAppUpdateManager().startUpdate(main, 0, 200);
        assertEquals(1, logCount("PlayCore", "registerListener"));
        // Storing a different value under "day" makes the next startUpdate check again.
        main.getSharedPreferences("app_update", 0).edit().putInt("day", 40).commit();
        new InAppUpdateManager().startUpdate(main, 0, 200);
        assertEquals(2, logCount("PlayCore", "registerListener"));
    }
}
