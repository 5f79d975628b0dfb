/* Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which the registries here do not serve: reports the current settings. */
package com.google.firebase.remoteconfig;

/** Information about a FirebaseRemoteConfig instance. */
public class FirebaseRemoteConfigInfo {

    /**
     * Firebase's info also reports the last fetch time and status; this one keeps only the
     * settings.
     */
    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    /** Returns the settings in force when this info was taken. */
    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
