/*
 * Downloads an app catalogue over HTTP and turns it into AppInfo records for a listener.
 * requestAppList calls onLoadStart at once on the caller's thread, then starts a new thread that
 * runs fetch. fetch reads the whole response body and parses the "apps" array in order. For each
 * app it asks the package manager for the installed version code. The result is posted to the main
 * looper; an empty list, a null result or any exception all end in onNoApps.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.pm.PackageInfoCompat;

import com.quavatia.app.piano.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the catalogue of the maker's apps, a JSON object whose "apps" array holds one object a
 * app: "package", "name", "description", "versionCode" and "icon" (an address, relative to the
 * catalogue's). The request runs off the main thread; the listener is answered on it.
 */
public final class AppListFetcher {
    /**
     * The application context, taken in the constructor, so the fetcher and its worker thread hold
     * no activity.
     */
    private final Context context;
    /**
     * Bound to the main looper whatever thread builds the fetcher, so onAppsLoaded and onNoApps
     * run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface AppListListener {
        void onLoadStart();

        void onAppsLoaded(ArrayList apps);

        void onNoApps();
    }

    public static final class AppInfo {
        private final String packageName;
        private final String name;
        private final String description;
        private final String iconUrl;
        private final long versionCode;
        private final long installedVersionCode;

        /**
         * Built by fetch; name, description and iconUrl can be null, straight from optString or
         * from an empty icon.
         */
        AppInfo(String packageName, String name, String description, String iconUrl, long versionCode,
                long installedVersionCode) {
            this.packageName = packageName;
            this.name = name;
            this.description = description;
            this.iconUrl = iconUrl;
            this.versionCode = versionCode;
            this.installedVersionCode = installedVersionCode;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public long getVersionCode() {
            return versionCode;
        }

        /** The version code installed on this device, 0 when the app is not installed. */
        public long getInstalledVersionCode() {
            return installedVersionCode;
        }
    }

    public AppListFetcher(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Default-argument bridge: bit 2 of the mask means the address was left out, and the
     * catalogue_url setting is used.
     */
    public static void requestAppList$default(AppListFetcher fetcher, AppListListener listener, String url, int mask,
            Object marker) {
        if ((mask & 2) != 0) {
            url = fetcher.context.getString(R.string.catalogue_url);
        }
        fetcher.requestAppList(listener, url);
    }

    /**
     * Each call starts its own thread. onLoadStart runs synchronously before that thread, so it
     * always comes before the onAppsLoaded or onNoApps answer that arrives later through
     * mainHandler.
     */
    public void requestAppList(AppListListener listener, String url) {
        listener.onLoadStart();
        new Thread(() -> {
            ArrayList<AppInfo> apps = null;
            try {
                apps = fetch(url);
            } catch (Exception e) {
                // an unreachable catalogue counts as an empty one
            }
            // A separate local because the lambda can capture only effectively final variables,
            // and apps is reassigned inside the try.
            ArrayList<AppInfo> result = apps;
            mainHandler.post(() -> {
                if (result == null || result.isEmpty()) {
                    listener.onNoApps();
                } else {
                    listener.onAppsLoaded(result);
                }
            });
        }).start();
    }

    private ArrayList<AppInfo> fetch(String address) throws Exception {
        URL url = new URL(address);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Connecting and reading each give up after 10 s; a timeout throws, and requestAppList
        // turns that into onNoApps.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status other than 200, such as 404, returns null, which also ends in onNoApps;
            // disconnect still runs in the finally block.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which stops the loop; with a non-empty buffer
                // it does not return 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The body is decoded as UTF-8 whatever charset the server declares. A missing "apps"
            // key or malformed JSON throws, and the whole catalogue is dropped.
            JSONArray list = new JSONObject(body.toString("UTF-8")).getJSONArray("apps");
            ArrayList<AppInfo> apps = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject app = list.getJSONObject(i);
                // "package" is required: getString throws when it is missing, so one bad entry
                // loses every app. Name and description fall back to null and versionCode to 0.
                String packageName = app.getString("package");
                String icon = app.optString("icon", "");
                apps.add(new AppInfo(packageName, app.optString("name", null), app.optString("description", null),
                        icon.isEmpty() ? null : new URL(url, icon).toString(), app.optLong("versionCode", 0),
                        installedVersionCode(packageName)));
            }
            return apps;
        } finally {
            connection.disconnect();
        }
    }

    private long installedVersionCode(String packageName) {
        try {
            // Flag 0 asks for no extra package data; PackageInfoCompat combines versionCodeMajor
            // and versionCode into one long.
            return PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            // An app that is not installed on this device reads as version 0.
            return 0;
        }
    }
}
