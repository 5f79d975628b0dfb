/*
 * Drives MainActivity against the feed that Feed serves. launch writes the first match, starts the
 * activity as the home-screen launcher would and waits until the progress status shows; each test
 * then checks the match card, the first-launch notification setup, score broadcasts, the scorecard
 * and chat links, or the menu. text and shown read one view, showsText searches the whole window,
 * and team builds a TeamMatchDetails that ChatActivityTest also uses.
 */
package com.misalia.iplchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzq;
import com.google.android.gms.common.api.Scope;
import com.misalia.iplchat.Models.CricDetails;
import com.misalia.iplchat.Models.TeamMatchDetails;
import com.misalia.iplchat.Services.RSSPullService;
import com.misalia.iplchat.Utils.Const;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.KonfettiView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void signedOut() {
        zzq.zze(RuntimeEnvironment.getApplication()).clear();
    }

    private MainActivity launch(String firstMatch) throws Exception {
        Feed.serve(firstMatch);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Waiting on progress_status_tv means the feed reply has reached the screen; a feed that
        // never fills it makes this fail, which is why the no-teams test builds its activity
        // without launch.
        Feed.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, R.id.progress_status_tv).length() > 0;
            }
        });
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void launchShowsTheFeedsFirstMatchInProgress() throws Exception {
        MainActivity activity = launch(Feed.inProgress("145", "3", "17.2"));

        assertEquals("Match In Progress", text(activity, R.id.progress_status_tv));
        assertEquals("CSK need 30 runs", text(activity, R.id.match_status_desc_tv));
        // Team 1 is CSK, the first Tm in the feed, and KKR's fixed 202/6 fills team 2.
        assertEquals("145/3", text(activity, R.id.team_1_scorecard_tv));
        assertEquals("OV: 17.2", text(activity, R.id.team_1_over_tv));
        assertEquals("202/6", text(activity, R.id.team_2_scorecard_tv));
        assertEquals("OV: 20", text(activity, R.id.team_2_over_tv));
        assertTrue(shown(activity, R.id.live_tv));
        assertTrue(shown(activity, R.id.team_1_type_iv));
        // The splash is still up when the feed text appears and is gone after 4 s of looper time.
        assertTrue(shown(activity, R.id.splash_layout));

        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertFalse(shown(activity, R.id.splash_layout));
    }

    @Test
    public void sideWithoutInningsShowsDashesAndCompleteMatchHasNoLiveMarker() throws Exception {
        // KKR bat with no innings element while CSK, the bowling side, holds 150/9.
        MainActivity activity = launch(Feed.match("complete", "KKR won by 5 wkts", "CSK", "KKR",
                "<mscr><btTm sName=\"KKR\"/><blgTm sName=\"CSK\"><Inngs r=\"150\" wkts=\"9\" ovrs=\"20\"/></blgTm></mscr>"));

        assertEquals("Match Complete", text(activity, R.id.progress_status_tv));
        assertEquals("KKR won by 5 wkts", text(activity, R.id.match_status_desc_tv));
        // 150/9 lands in team 1 because the slots follow the order of the Tm elements, CSK first,
        // not which side bats.
        assertEquals("150/9", text(activity, R.id.team_1_scorecard_tv));
        // A side with no innings shows dashes for both score and overs.
        assertEquals("--", text(activity, R.id.team_2_scorecard_tv));
        assertEquals("--", text(activity, R.id.team_2_over_tv));
        // A complete match hides the live marker, while rain keeps it.
        assertFalse(shown(activity, R.id.live_tv));
    }

    @Test
    public void upcomingMatchShowsItsStartInTheDeviceZone() throws Exception {
        MainActivity activity = launch(Feed.match("preview", "", "MI", "RCB", ""));

        assertEquals("Upcoming Match", text(activity, R.id.progress_status_tv));
        // For a preview the description carries the start, in the form Feed.startsOn builds.
        assertEquals(Feed.startsOn(), text(activity, R.id.match_status_desc_tv));
        // No scorecard button before play.
        assertFalse(shown(activity, R.id.score_card_button));
    }

    @Test
    @Config(qualifiers = "fr")
    public void upcomingStartIsReadUnderAFrenchLocale() throws Exception {
        MainActivity activity = launch(Feed.match("preview", "", "MI", "RCB", ""));

        // The feed's English month must still parse under fr, and the expected text comes out in
        // French.
        assertEquals(Feed.startsOn(), text(activity, R.id.match_status_desc_tv));
    }

    @Test
    public void rainWithoutScoresAndAnUnreadableStartStillShowTheMatch() throws Exception {
        MainActivity rain = launch(Feed.match("rain", "Rain stops play", "CSK", "KKR", ""));
        assertEquals("Rain", text(rain, R.id.progress_status_tv));
        // Rain still counts as live.
        assertTrue(shown(rain, R.id.live_tv));
        assertEquals("--", text(rain, R.id.team_1_scorecard_tv));

        // With the start unreadable, the status "Toss at 2 PM" fills the description instead.
        MainActivity upcoming = launch(Feed.match("preview", "Toss at 2 PM", "MI", "RCB", "").replace("Apr 12 2018", "TBC"));
        assertEquals("Upcoming Match", text(upcoming, R.id.progress_status_tv));
        assertEquals("Toss at 2 PM", text(upcoming, R.id.match_status_desc_tv));
    }

    @Test
    public void feedWithoutTeamsLeavesTheScreenUntouched() throws Exception {
        // A match with no Tm elements at all.
        Feed.serve("<match><state mchState=\"inprogress\" status=\"Toss delayed\"/></match>");
        // Built without launch, whose wait would time out on the empty progress text; settle waits
        // for the feed request instead.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Feed.settle(activity);

        // Nothing is filled in, not even the progress status.
        assertEquals("", text(activity, R.id.progress_status_tv));
    }

    @Test
    public void firstLaunchTurnsOnScoreNotifications() throws Exception {
        MainActivity activity = launch(Feed.inProgress("145", "3", "17.2"));

        // On a first launch both preferences are switched to 1, and RSSPullService is started.
        assertEquals(1, Prefs.getInt(Const.PREF_IS_SHOW_NOTIFICATION, -1));
        assertEquals(1, Prefs.getInt(Const.PREF_IS_PLAY_SOUND, -1));
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(RSSPullService.class.getName(), started.getComponent().getClassName());

        String snack = "Score notification has be enabled. You can control this anytime in Settings.";
        // 5.9 s of looper time is not enough for the snack; 0.2 s more, 6.1 s in all, shows it.
        ShadowLooper.idleMainLooper(5900, TimeUnit.MILLISECONDS);
        assertFalse(showsText(activity.getWindow().getDecorView(), snack));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(showsText(activity.getWindow().getDecorView(), snack));
    }

    @Test
    public void laterLaunchWithNotificationsOffStillStartsTheServiceWithoutTheSnack() throws Exception {
        Prefs.putInt(Const.PREF_IS_SHOW_NOTIFICATION, 0);
        MainActivity activity = launch(Feed.inProgress("145", "3", "17.2"));

        assertEquals(0, Prefs.getInt(Const.PREF_IS_SHOW_NOTIFICATION, -1));
        assertEquals(RSSPullService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The sound preference stays at the -1 default, so it is not written once the notification
        // preference already exists.
        assertEquals(-1, Prefs.getInt(Const.PREF_IS_PLAY_SOUND, -1));
    }

    /**
     * Depth-first search for a TextView with exactly this text; isShown also needs every ancestor
     * to be visible, so hidden copies do not count.
     */
    static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void scoreBroadcastRefreshesAndCelebratesABoundary() throws Exception {
        MainActivity activity = launch(Feed.inProgress("145", "3", "17.2"));

        CricDetails details = new CricDetails();
        details.setLive(0);
        details.setProgressStatus("Match In Progress");
        details.setMatchStatusDescription("CSK need 26 runs");
        details.getTeamMatchDetails().add(team("CSK", "batting", "149", "3", "17.3"));
        details.getTeamMatchDetails().add(team("KKR", "bowling", "202", "6", "20"));
        // Celebration type 4 with CSK batting.
        Intent broadcast = new Intent("cric-details").putExtra("object", details).putExtra("celebrationType", 4)
                .putExtra("battingTeam", "CSK").putExtra("bowlingTeam", "KKR");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();

        // The team card takes the broadcast's figures.
        assertEquals("149/3", text(activity, R.id.team_1_scorecard_tv));
        // The celebration line replaces the broadcast's own status description.
        assertEquals("CSK scores a 4!", text(activity, R.id.match_status_desc_tv));
        // Konfetti holds an active particle system once the celebration starts.
        assertFalse(((KonfettiView) activity.findViewById(R.id.viewKonfetti)).getActiveSystems().isEmpty());
    }

    /**
     * Fills only the name, side type and the three figures, all as strings.
     */
    static TeamMatchDetails team(String name, String type, String runs, String wickets, String overs) {
        TeamMatchDetails team = new TeamMatchDetails();
        team.setTeamName(name);
        team.setType(type);
        team.setRun(runs);
        team.setWicket(wickets);
        team.setOver(overs);
        return team;
    }

    @Test
    public void scorecardButtonOpensTheConfiguredScorecard() throws Exception {
        MainActivity activity = launch(Feed.inProgress("145", "3", "17.2"));

        assertTrue(shown(activity, R.id.score_card_button));
        activity.findViewById(R.id.score_card_button).performClick();
        Intent scoreCard = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScoreCardActivity.class.getName(), scoreCard.getComponent().getClassName());

        // The started intent is handed to ScoreCardActivity, so this checks that the extra
        // MainActivity sets is the page ScoreCardActivity loads.
        ScoreCardActivity page = Robolectric.buildActivity(ScoreCardActivity.class, scoreCard).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("https://www.cricbuzz.com/cricket-match/live-scores", url);
    }

    @Test
    public void teamLogoOpensThatTeamsChatForTheMatch() throws Exception {
        MainActivity activity = launch(Feed.inProgress("145", "3", "17.2"));

        // Team 2's logo gives team KKR, and both_sides joins the two Tm names with "vs" in feed
        // order, CSK first.
        activity.findViewById(R.id.team_2_iv).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("KKR", chat.getStringExtra("team"));
        assertEquals("CSKvsKKR", chat.getStringExtra("both_sides"));
    }

    /** Opens the menu button's popup and returns the ids of the items that it shows. */
    private static ListView openMenu(MainActivity activity, List<Integer> shownIds) {
        activity.findViewById(R.id.menu_button).performClick();
        // Idling lets the popup appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View content = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the list itself or a wrapper whose first child is the
        // list.
        ListView items = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            shownIds.add(((MenuItem) items.getAdapter().getItem(i)).getItemId());
        }
        return items;
    }

    @Test
    public void menuOffersSettingsAndHidesLogoutWhileSignedOut() throws Exception {
        MainActivity activity = launch(Feed.inProgress("145", "3", "17.2"));

        List<Integer> shown = new ArrayList<>();
        ListView items = openMenu(activity, shown);
        // Signed out, logout is hidden and settings is the only entry.
        assertEquals(Arrays.asList(R.id.menu_settings), shown);
        items.performItemClick(null, 0, R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutSignsOutTheKeptAccount() throws Exception {
        GoogleSignInAccount account = GoogleSignInAccount.create("42", null, "ravi@example.com", "Ravi", null, null,
                "ravi42", new HashSet<Scope>());
        zzq.zze(RuntimeEnvironment.getApplication()).zzd(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        final MainActivity activity = launch(Feed.inProgress("145", "3", "17.2"));

        List<Integer> shown = new ArrayList<>();
        ListView items = openMenu(activity, shown);
        // With an account kept, logout appears as the second entry.
        assertEquals(Arrays.asList(R.id.menu_settings, R.id.menu_logout), shown);
        items.performItemClick(null, 1, R.id.menu_logout);
        // The host has no Play services: the library shows its error dialog, and dismissing it
        // completes the sign-out task.
        Feed.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertNull(zzq.zze(activity).zzo());
        // The sign-out finishes only after this cancel, and then the toast confirms it.
        ShadowDialog.getLatestDialog().cancel();
        Feed.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "You have successfully logged out.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
