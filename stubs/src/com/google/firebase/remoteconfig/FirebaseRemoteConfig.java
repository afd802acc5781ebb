// Small working replacement for Firebase Remote Config (the served 21.x lacks this API). Values come
// from a JSON object of keys and values at the address given by the manifest's meta-data
// "com.google.firebase.remoteconfig.url" (the news server replacement on this machine). fetch keeps
// the answer as the last fetched values, activateFetched makes them active; both are kept in the
// app's shared preferences across starts. Getters return the active value, else the default.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    private static Context context() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setDefaults(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /** Fetches in the background unless the last fetch is younger than cacheSeconds. */
    public void fetch(final long cacheSeconds) {
        final long last = store().getLong("fetch_time", 0);
        boolean developer = settings != null && settings.developerModeEnabled;
        if (!developer && System.currentTimeMillis() - last < cacheSeconds * 1000) {
            return;
        }
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    String body = get(serverUrl());
                    new JSONObject(body);
                    store().edit().putString("fetched", body).putLong("fetch_time", System.currentTimeMillis()).commit();
                } catch (Exception e) {
                    Log.w(TAG, "fetch failed", e);
                }
            }
        }).start();
    }

    /** Makes the last fetched values active; false when there are none. */
    public boolean activateFetched() {
        String fetched = store().getString("fetched", null);
        if (fetched == null) {
            return false;
        }
        store().edit().putString("active", fetched).remove("fetched").commit();
        return true;
    }

    public String getString(String key) {
        try {
            JSONObject active = new JSONObject(store().getString("active", "{}"));
            if (active.has(key)) {
                return active.getString(key);
            }
        } catch (Exception e) {
            Log.w(TAG, "bad active values", e);
        }
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    private SharedPreferences store() {
        return context().getSharedPreferences("firebase_remote_config", Context.MODE_PRIVATE);
    }

    private String serverUrl() throws PackageManager.NameNotFoundException {
        Context context = context();
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.google.firebase.remoteconfig.url");
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
