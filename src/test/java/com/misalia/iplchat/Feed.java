/*
 * Test helper shared by the activity tests. match and inProgress build the XML of one match, and
 * serve writes it, followed by a second match, into FILE and starts the local server on its first
 * call. await and settle pump the main looper until replies from Ion's threads have reached the
 * views. A test that changes the feed must call serve before opening the activity that requests
 * it.
 */
package com.misalia.iplchat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.koushikdutta.ion.Ion;
import com.misalia.iplchat.Services.RSSPullService;

import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import feed.FeedServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Serves a live-matches feed through the feed stand-in on port 80 and waits for its replies. */
final class Feed {
    /**
     * Rewritten by every serve call, while the server is handed this path only once.
     */
    private static final Path FILE = Paths.get("target", "test-feed.xml");
    /**
     * Static, so there is one flag per class loader; each Robolectric sandbox loads its own copy,
     * which is why serve may find port 80 already taken.
     */
    private static boolean serving;

    /** An in-progress match of CSK batting against KKR: r, wkts and ovrs of CSK's innings. */
    static String inProgress(String runs, String wickets, String overs) {
        // KKR's innings is fixed at 202/6 in 20 overs; only CSK's figures vary.
        return match("inprogress", "CSK need 30 runs", "CSK", "KKR",
                "<mscr><btTm sName=\"CSK\"><Inngs r=\"" + runs + "\" wkts=\"" + wickets + "\" ovrs=\"" + overs
                        + "\"/></btTm><blgTm sName=\"KKR\"><Inngs r=\"202\" wkts=\"6\" ovrs=\"20\"/></blgTm></mscr>");
    }

    static String match(String state, String status, String team1, String team2, String scores) {
        // The start is always Apr 12 2018 at 14:30; tests that need an unreadable start replace
        // that exact text, and an empty scores string leaves out the mscr element.
        return "<match><state mchState=\"" + state + "\" status=\"" + status + "\"/><Tm sName=\"" + team1
                + "\"/><Tm sName=\"" + team2 + "\"/><Tme Dt=\"Apr 12 2018\" stTme=\"14:30\"/>" + scores + "</match>";
    }

    /** The "Starts on" line for the start that match gives, in the device's zone and locale. */
    static String startsOn() throws ParseException {
        // The feed time is read with English month names in UTC whatever the default locale, then
        // written in the default zone and locale, so under the fr qualifier the month comes out in
        // French.
        SimpleDateFormat feedFormat = new SimpleDateFormat("MMM d yyyy HH:mm", Locale.ENGLISH);
        feedFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "Starts on " + new SimpleDateFormat("MMM d 'at' h:mm a").format(feedFormat.parse("Apr 12 2018 14:30"));
    }

    /** Serves the given match first, with a second match after it so that "match" is a list. */
    static void serve(String firstMatch) throws IOException {
        String second = match("preview", "", "MI", "RCB", "");
        Files.write(FILE, ("<mchdata>" + firstMatch + second + "</mchdata>").getBytes(StandardCharsets.UTF_8));
        if (!serving) {
            try {
                FeedServer.start(80, FILE);
            } catch (BindException servedFromAnotherSandbox) {
                // the server of another Robolectric sandbox serves the same file
            }
            // Set even after a BindException, so later calls only rewrite the file.
            serving = true;
        }
    }

    /** Starts RSSPullService as Android does, listed among the running services. */
    static ServiceController<RSSPullService> startService(Intent intent) {
        // Only this component is listed as running, so code asking ActivityManager for running
        // services finds it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = intent.getComponent();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        // startCommand(0, 1) passes no flags and start id 1.
        return Robolectric.buildService(RSSPullService.class, intent).create().startCommand(0, 1);
    }

    /** Runs the main looper until the condition holds, as replies arrive from the network threads. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds 50 ms apart, about ten seconds, before the test fails; the looper is
        // idled before each check so callbacks already posted are counted.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not reached");
    }

    /** Waits until the feed requests that group made are answered, then runs their callbacks. */
    static void settle(final Context group) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Ion.getDefault(group).getPendingRequestCount(group) == 0;
            }
        });
        // This extra idle runs callbacks posted as the last request finished, after the pending
        // count had already reached zero.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Feed() {
    }
}
