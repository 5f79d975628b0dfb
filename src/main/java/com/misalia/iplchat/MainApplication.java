/*
 * Sets up the static Prefs helper once per process, in Application.onCreate, so the Prefs.getInt
 * and Prefs.putInt calls in activities and services all reach the same private preference store.
 */
package com.misalia.iplchat;

import android.app.Application;
import android.content.ContextWrapper;

import com.pixplicity.easyprefs.library.Prefs;

/**
 * Builds Prefs before any activity or service reads it.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
    }
}
