/* Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which the registries here do not serve: holds the config settings. */
package com.google.firebase.remoteconfig;

/** Remote Config settings; only the developer-mode flag is kept. */
public class FirebaseRemoteConfigSettings {

    private final boolean developerModeEnabled;

    private FirebaseRemoteConfigSettings(Builder builder) {
        this.developerModeEnabled = builder.developerModeEnabled;
    }

    public boolean isDeveloperModeEnabled() {
        return developerModeEnabled;
    }

    /** Builds FirebaseRemoteConfigSettings; developer mode is off unless set. */
    public static class Builder {

        private boolean developerModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            this.developerModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
