/*
 * Drives RSSPullService under Robolectric through a series of feed polls and checks notification
 * id 1 and the "cric-details" local broadcasts that result. The @Before method switches the
 * show-notification and sound prefs on and registers a receiver that collects every such
 * broadcast. Each poll hands the next feed text to Feed, advances the main looper by the given
 * time, then waits until a new broadcast has arrived. Only after that do the tests read the newest
 * notification or the last broadcast, and each poll is judged against the one before it, so poll
 * order within a test matters.
 */
package com.misalia.iplchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Switch;

import com.misalia.iplchat.Services.RSSPullService;
import com.misalia.iplchat.Utils.Const;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RSSPullServiceTest {
    /**
     * Every "cric-details" broadcast in arrival order; poll compares its size to spot a new one
     * and lastBroadcast reads its tail.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private NotificationManager notifications;

    @Before
    public void startService() throws Exception {
        Prefs.putInt(Const.PREF_IS_SHOW_NOTIFICATION, 1);
        Prefs.putInt(Const.PREF_IS_PLAY_SOUND, 1);
        Context app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("cric-details"));
    }

    private void poll(String firstMatch, long afterMillis) throws Exception {
        Feed.serve(firstMatch);
        // Counted before the looper moves, so a broadcast sent while idleMainLooper runs still
        // counts as new.
        final int before = broadcasts.size();
        ShadowLooper.idleMainLooper(afterMillis, TimeUnit.MILLISECONDS);
        Feed.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broadcasts.size() > before;
            }
        });
    }

    private String notificationText() {
        return shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT);
    }

    private Intent lastBroadcast() {
        // Throws if nothing has arrived; the tests call it only after a poll has seen a broadcast.
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void boundaryAndWicketBetweenTwoPollsAreAnnounced() throws Exception {
        Feed.startService(new Intent(RuntimeEnvironment.getApplication(), RSSPullService.class));
        poll(Feed.inProgress("50", "3", "10.1"), 500);
        Notification first = shadowOf(notifications).getNotification(1);
        assertEquals("CSK: 50/3 (OV: 10.1)", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("CSK need 30 runs", notificationText());
        // The first update must carry no sound, although the sound pref is on.
        assertNull(first.sound);

        // Going from 50/3 at 10.1 overs to 54/3 at 10.2 is four runs off one ball, so the test
        // expects a boundary with celebrationType 4 and a sound.
        poll(Feed.inProgress("54", "3", "10.2"), 15000);
        assertEquals("CSK scores a 4!", notificationText());
        Uri sound = shadowOf(notifications).getNotification(1).sound;
        assertEquals("android.resource://com.misalia.iplchat/2131689472", sound.toString());
        // Opening the stream proves that the sound URI resolves to a packaged resource; otherwise
        // it throws.
        RuntimeEnvironment.getApplication().getContentResolver().openInputStream(sound).close();
        assertEquals(4, lastBroadcast().getIntExtra("celebrationType", 0));
        assertEquals("CSK", lastBroadcast().getStringExtra("battingTeam"));

        // Wickets go from 3 to 4 with runs unchanged, so the test expects a wicket announced for
        // KKR.
        poll(Feed.inProgress("54", "4", "10.3"), 15000);
        assertEquals("KKR takes a wicket!", notificationText());
        assertEquals(15, lastBroadcast().getIntExtra("celebrationType", 0));
    }

    @Test
    public void aSecondStartKeepsOnePollLoopAndDestroyEndsIt() throws Exception {
        // startCommand(0, 2) delivers a second start to the same service; if only one broadcast
        // follows after settling, only one poll loop is running.
        ServiceController<RSSPullService> service = Feed.startService(
                new Intent(RuntimeEnvironment.getApplication(), RSSPullService.class)).startCommand(0, 2);
        poll(Feed.inProgress("50", "3", "10.1"), 500);
        Feed.settle(service.get());
        assertEquals(1, broadcasts.size());

        // After destroy, 15 s more of looper time must bring no further broadcast.
        service.destroy();
        ShadowLooper.idleMainLooper(15000, TimeUnit.MILLISECONDS);
        Feed.settle(service.get());
        assertEquals(1, broadcasts.size());
    }

    @Test
    @Config(qualifiers = "fr")
    public void upcomingStartUnderAFrenchLocaleAnUnreadableStartAndRainAreHandled() throws Exception {
        Feed.startService(new Intent(RuntimeEnvironment.getApplication(), RSSPullService.class));
        // Replacing "Apr 12 2018" with "TBC" makes the start unreadable, yet the title must still
        // come from the team names.
        poll(Feed.match("preview", "", "MI", "RCB", "").replace("Apr 12 2018", "TBC"), 500);
        assertEquals("MI vs RCB", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));

        poll(Feed.match("preview", "", "MI", "RCB", ""), 15000);
        // The same feed with its date intact must give the text Feed.startsOn() returns, under the
        // fr qualifier.
        assertEquals(Feed.startsOn(), notificationText());

        poll(Feed.match("rain", "Rain stops play", "CSK", "KKR", ""), 15000);
        assertEquals("Rain", ((com.misalia.iplchat.Models.CricDetails) lastBroadcast().getSerializableExtra("object"))
                .getProgressStatus());
    }

    @Test
    public void notificationIsCancelledWhenSwitchedOffInSettings() throws Exception {
        Feed.startService(new Intent(RuntimeEnvironment.getApplication(), RSSPullService.class));
        poll(Feed.inProgress("50", "3", "10.1"), 500);
        assertEquals(1, shadowOf(notifications).size());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch show = settings.findViewById(R.id.switch_show_notification);
        assertEquals(true, show.isChecked());
        // The click goes through SettingsActivity's own switch handler, which must write 0 to the
        // show-notification pref.
        show.performClick();
        assertEquals(0, Prefs.getInt(Const.PREF_IS_SHOW_NOTIFICATION, -1));

        poll(Feed.inProgress("51", "3", "10.2"), 15000);
        // With the pref off, the next poll must remove the notification, while its broadcast still
        // carries the new run count.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("51", ((com.misalia.iplchat.Models.CricDetails) lastBroadcast().getSerializableExtra("object"))
                .getTeamMatchDetails().get(0).getRun());
    }

    @Test
    public void liveMatchOnlyCancelsForAMatchNotInProgress() throws Exception {
        // With the live-match pref on, an in-progress match keeps its notification and a completed
        // one removes it.
        Prefs.putInt(Const.PREF_IS_LIVE_MATCH, 1);
        Feed.startService(new Intent(RuntimeEnvironment.getApplication(), RSSPullService.class));
        poll(Feed.inProgress("50", "3", "10.1"), 500);
        assertEquals(1, shadowOf(notifications).size());

        poll(Feed.match("complete", "CSK won by 4 wkts", "CSK", "KKR", ""), 15000);
        assertEquals(0, shadowOf(notifications).size());
    }
}
