package com.quavatia.app.piano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way Android does, with Robolectric as the host: the application from the
 * manifest, then its MAIN/LAUNCHER activity, then each activity that one starts, until MainActivity
 * is on screen. Writes a PNG of each screen to target/screens. With -Dtaps=x,y;x,y... it then taps
 * the screen at those points (pixels), as a finger would; with -Dmenu=action_other (an item of the
 * main screen's options menu) it chooses that item and shows the screen it opens.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        Activity activity = null;
        for (int screen = 1; intent != null && !(activity instanceof MainActivity); screen++) {
            activity = launch(intent);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            snapshot(activity, new File(screens, screen + "-" + activity.getClass().getSimpleName() + ".png"));
            intent = null;
            for (int i = 0; i < 100 && intent == null && !(activity instanceof MainActivity); i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        String taps = System.getProperty("taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(";")) {
            String[] xy = tap.split(",");
            tap(activity, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
        }
        if (!taps.isEmpty()) {
            snapshot(activity, new File(screens, "2-MainActivity-tapped.png"));
        }
        String menu = System.getProperty("menu", "");
        if (!menu.isEmpty()) {
            shadowOf(activity).clickMenuItem(app.getResources().getIdentifier(menu, "id", app.getPackageName()));
            intent = shadowOf(activity).getNextStartedActivity();
            activity = launch(intent);
            snapshot(activity, new File(screens, "3-" + activity.getClass().getSimpleName() + ".png"));
        }
        System.out.println("On screen: " + (activity == null ? "nothing" : activity.getClass().getName()));
    }

    /** Creates, starts and resumes the activity that the intent names, as Android would. */
    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void tap(Activity activity, float x, float y) {
        View root = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** Draws frames for two seconds, letting animations and loads off the main thread finish, then keeps the last. */
    private static void snapshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 20; frame++) {
            // A frame's drawing time, which view animations run by.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(new Canvas(bitmap));
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
