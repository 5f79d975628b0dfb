/* Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which the registries here do not serve: defaults from XML, no config server. */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Process-wide Remote Config. There is no config server, so a fetch succeeds with nothing new
 * and values come from the defaults.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings configSettings =
            new FirebaseRemoteConfigSettings.Builder().build();
    private final Map<String, String> defaults = new HashMap<String, String>();

    private FirebaseRemoteConfig() {
    }

    /** Returns the one Remote Config of this process. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        // Needs no FirebaseApp, unlike Firebase, whose getInstance throws IllegalStateException if
        // the default app is uninitialized.
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.configSettings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(configSettings);
    }

    /**
     * Replaces the defaults with the entries of an XML resource in the form
     * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}.
     */
    public void setDefaults(int resourceId) {
        Context context;
        try {
            // The application, as the platform hands it to Firebase's own start-up.
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Map<String, String> entries = new HashMap<String, String>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("entry".equals(parser.getName())) {
                        key = null;
                        value = null;
                    } else if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())
                        && key != null && value != null) {
                    entries.put(key, value);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        } finally {
            parser.close();
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(entries);
        }
    }

    /** Returns the default for key, else "". */
    public synchronized String getString(String key) {
        if (defaults.containsKey(key)) {
            return defaults.get(key);
        }
        return "";
    }

    /** Fetches from the config server; there is none, so this succeeds and fetches nothing. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        // cacheExpirationSeconds is ignored here, whereas Firebase reuses values fetched within
        // that many seconds instead of contacting the server.
        return Tasks.forResult(null);
    }

    /** Makes the fetched values active; nothing is ever fetched, so there is none to activate. */
    public boolean activateFetched() {
        return false;
    }
}
