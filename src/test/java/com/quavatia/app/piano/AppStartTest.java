/*
 * Checks that starting the app at SplashActivity leads to MainActivity with its first piano view
 * inflated. The static polling helpers advance Robolectric's main looper while they wait, and
 * RecordingTest reuses waitFor.
 */
package com.quavatia.app.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** Runs the main looper until the activity starts another one, or 10 s have passed. */
    static Intent nextStarted(android.app.Activity activity) {
        // 100 rounds of 100 ms of looper time bound the wait. If the activity never starts another
        // one, the result is null and the caller's assertNotNull fails.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return null;
    }

    /** Lets background work post its results to the main looper, until done or 20 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // done is checked before each round, so a condition that already holds costs no sleep.
        // After 800 rounds the method returns without failing, so callers must assert the outcome
        // themselves.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            // The real sleep gives background threads wall-clock time to finish. The looper
            // advance then runs whatever they posted to the main thread.
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void launchGoesFromSplashToMain() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted(splash.get());
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the captured intent, so it receives the same extras the
        // splash screen put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.pianoView_1));
    }
}
