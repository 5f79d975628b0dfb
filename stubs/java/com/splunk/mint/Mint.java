/* Stand-in for Splunk MINT (com.splunk.mint), which the registries here do not serve: crash reporting is a no-op. */
package com.splunk.mint;

import android.app.Application;

/** Crash-reporting entry point; this stand-in records and sends nothing. */
public final class Mint {

    private Mint() {
    }

    /** Would start a crash-reporting session; does nothing here. */
    public static void initAndStartSession(Application application, String apiKey) {
    }
}
