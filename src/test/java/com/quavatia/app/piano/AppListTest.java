/*
 * Robolectric tests for the app catalogue. They serve files from stubs/catalogue/data with
 * CatalogueServer, then fetch them with AppListFetcher or show them through AppListActivity. The
 * Answers listener records the order of the callbacks, so a test can wait until both the start and
 * the result have arrived. A further test reads a PNG from the same data for the image header
 * parser calls.
 */
package com.quavatia.app.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppListFetcher;
import catalogue.CatalogueServer;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    /**
     * Relative to the directory the tests run in.
     */
    private static final File DATA = new File("stubs/catalogue/data");
    private HttpServer server;

    @After
    public void tearDown() {
        // stop(0) closes the server at once and frees its port, since the second test binds the
        // fixed port 8765.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Records what the fetcher answers. */
    private static final class Answers implements AppListFetcher.AppListListener {
        /**
         * Callback names in the order they arrive: "start", then "apps" or "none".
         */
        final List<String> calls = new ArrayList<>();
        ArrayList<AppListFetcher.AppInfo> apps;

        @Override
        public void onLoadStart() {
            calls.add("start");
        }

        @Override
        public void onAppsLoaded(ArrayList apps) {
            calls.add("apps");
            this.apps = apps;
        }

        @Override
        public void onNoApps() {
            calls.add("none");
        }
    }

    @Test
    public void fetcherDeliversTheAppsInOrderAndNothingOnAnErrorStatus() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        server = CatalogueServer.start(0, DATA);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Application app = RuntimeEnvironment.getApplication();
        Answers answers = new Answers();
        new AppListFetcher(app).requestAppList(answers, base + "/apps.json");
        // Waits for the start and one result, since the result is posted from the fetch thread.
        AppStartTest.waitFor(() -> answers.calls.size() == 2);
        assertEquals(Arrays.asList("start", "apps"), answers.calls);
        List<String> names = new ArrayList<>();
        for (AppListFetcher.AppInfo info : answers.apps) {
            names.add(info.getName());
        }
        // The apps keep the order of the catalogue's array.
        assertEquals(Arrays.asList("Guitar", "Drums", "Piano"), names);
        AppListFetcher.AppInfo guitar = answers.apps.get(0);
        assertEquals("com.quavatia.app.guitar", guitar.getPackageName());
        // The icon address comes back absolute, under the test server's base address.
        assertEquals(base + "/icons/guitar.png", guitar.getIconUrl());
        assertEquals(12, guitar.getVersionCode());
        // Guitar is not installed, so its version reads 0; the third entry expects 1, which comes
        // from the package manager and not from the catalogue.
        assertEquals(0, guitar.getInstalledVersionCode());
        assertEquals(1, answers.apps.get(2).getInstalledVersionCode());

        Answers missing = new Answers();
        // A file the server does not have gives a non-200 status, which ends in "none" after
        // "start".
        new AppListFetcher(app).requestAppList(missing, base + "/missing.json");
        AppStartTest.waitFor(() -> missing.calls.size() == 2);
        assertEquals(Arrays.asList("start", "none"), missing.calls);
    }

    @Test
    public void activityListsTheAppsAndATapOpensTheStore() throws Exception {
        // A fixed port here, unlike the first test, because the test hands the activity no
        // address.
        server = CatalogueServer.start(8765, DATA);
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.app_list);
        AppStartTest.waitFor(() -> list.getAdapter() != null);
        // Measuring and laying out at 320x1000 makes the RecyclerView bind its rows, so getChildAt
        // returns views.
        list.measure(0, 0);
        list.layout(0, 0, 320, 1000);
        assertEquals(3, list.getAdapter().getItemCount());
        View guitar = list.getChildAt(0);
        assertEquals("Guitar", ((TextView) guitar.findViewById(R.id.tv_title)).getText().toString());
        // The badge is hidden for the uninstalled Guitar row and shown on the third row.
        assertEquals(View.GONE, guitar.findViewById(R.id.img_badge).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.img_badge).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

        guitar.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Tapping a row opens the market details page for that row's package.
        assertEquals("market://details?id=com.quavatia.app.guitar", store.getDataString());
    }

    @Test
    public void headerParsersReportTheTypeAndOrientationOfAnImage() throws Exception {
        // The PNG bytes feed both the ByteBuffer calls and the stream calls; the LruArrayPool
        // lends byte arrays for the stream reads.
        byte[] png = Files.readAllBytes(new File(DATA, "icons/piano.png").toPath());
        List<ImageHeaderParser> parsers = Collections.singletonList(new DefaultImageHeaderParser());
        LruArrayPool pool = new LruArrayPool();
        assertEquals(ImageHeaderParser.ImageType.PNG_A, a_2.g(parsers, ByteBuffer.wrap(png)));
        assertEquals(ImageHeaderParser.ImageType.PNG_A, a_2.f(parsers, new ByteArrayInputStream(png), pool));
        assertEquals(ImageHeaderParser.UNKNOWN_ORIENTATION, a_2.b(parsers, new ByteArrayInputStream(png), pool));
        // The same bytes with an empty parser list are expected to give UNKNOWN, and a null stream
        // is expected to give UNKNOWN_ORIENTATION.
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, a_2.g(Collections.emptyList(), ByteBuffer.wrap(png)));
        assertEquals(ImageHeaderParser.UNKNOWN_ORIENTATION, a_2.b(parsers, null, pool));
    }
}
