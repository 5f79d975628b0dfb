/*
 * Polls a live-matches XML feed on a timer and turns the first match entry into a CricDetails. It
 * reports that both as an ongoing notification and as a local broadcast. onStartCommand starts a
 * Handler loop that calls fetchLiveMatches, and the network callback converts the XML to JSON,
 * fills the shared cricDetails and calls updateNotification. updateNotification keeps the last two
 * batting readings in fields that survive between polls, passes them to
 * HelperMethods.detectCelebrationEvent, and checks preferences to decide whether to show or cancel
 * the notification. onDestroy stops the loop.
 */
package com.misalia.iplchat.Services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.misalia.iplchat.MainActivity;
import com.misalia.iplchat.Models.CricDetails;
import com.misalia.iplchat.Models.TeamMatchDetails;
import com.misalia.iplchat.R;
import com.misalia.iplchat.Utils.Const;
import com.misalia.iplchat.Utils.HelperMethods;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.pixplicity.easyprefs.library.Prefs;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RSSPullService extends IntentService {
    /**
     * The system constructs services on the main thread, so this Handler is bound to the main
     * looper and every poll starts there.
     */
    Handler handler = new Handler();
    int pollIntervalMs = Const.DELAY;
    Runnable pollRunnable;
    /**
     * Shared by the poll callback and updateNotification. onStartCommand replaces it and each poll
     * changes it in place, so any field a poll does not set keeps its earlier value.
     */
    private CricDetails cricDetails;
    /**
     * A sliding history of the last two batting readings, stored as strings. The first poll fills
     * the first* fields, the second poll fills the second* fields, and every later poll shifts
     * second into first. For example, runs of 120, then 124, then 130 leave firstRuns as "124" and
     * secondRuns as "130".
     */
    String firstRuns = "",
            secondRuns = "",
            firstWickets = "",
            secondWickets = "",
            firstOvers = "",
            secondOvers = "",
            battingTeamName = "",
            bowlingTeamName = "";
    /**
     * Feed date and time are parsed together in UTC, with the feed's English month names.
     * Display uses the device's zone: "Apr 7 2018 14:30" shows as "Apr 7 at 8:00 PM" at UTC+5:30.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM d yyyy HH:mm", Locale.ENGLISH),
            displayDateFormat = new SimpleDateFormat("MMM d 'at' h:mm a");

    public RSSPullService(String name) {
        super(name);
    }

    /**
     * The system uses this no-argument constructor to create the service; the name only labels the
     * IntentService worker thread.
     */
    public RSSPullService() {
        super("DisplayNotification");
    }

    /**
     * No work arrives here, because onStartCommand is overridden without calling super, so no
     * intents are queued to the worker thread.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

    }

    /**
     * The service is only started, never bound; returning null refuses binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Each start command resets the state and replaces any earlier poll loop. The first poll
        // runs after 500 ms and later ones every pollIntervalMs (15 s).
        cricDetails = new CricDetails();
        handler.removeCallbacksAndMessages(null);
        // The runnable stores itself in pollRunnable and reposts itself, so the loop runs until
        // removeCallbacksAndMessages clears it. The next poll is scheduled as soon as the request
        // is sent, without waiting for its reply.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pollRunnable = this;
                fetchLiveMatches();
                handler.postDelayed(pollRunnable, pollIntervalMs);
            }
        }, 500);
        // START_STICKY asks the system to recreate the service after it is killed. The restart may
        // pass a null intent, which this method never reads.
        return START_STICKY;
    }

    private void fetchLiveMatches() {
        // Fetches the feed as text asynchronously; all parsing happens in the callback.
        Ion.with(this).load("http://synd.cricbuzz.com/j2me/1.0/livematches.xml").asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                handleResponse(e, result);
            }

            public void handleResponse(Exception exception, String response) {
                // A null response means the request failed, and the poll is dropped without
                // looking at the exception.
                if (response != null) {
                    // forceList makes match a JSON array even when the feed holds a single match,
                    // so getJSONArray("match") does not fail on one entry.
                    JSONObject jsonObject = new XmlToJson.Builder(response).forceList("/mchdata/match").build().toJson();
                    // Any missing key on a get* call throws JSONException. That abandons this
                    // poll, so the notification and broadcast keep the previous poll's state.
                    try {
                        JSONArray matches = jsonObject.getJSONObject("mchdata").getJSONArray("match");
                        // Only the first match entry in the feed is read.
                        for (int i = 0; i < 1; i++) {
                            JSONObject match = matches.getJSONObject(i);
                            JSONObject state = match.optJSONObject("state");
                            // The checks run in this order and the first one that matches wins. A
                            // state that matches none of them leaves progressStatus and live as
                            // the previous poll set them.
                            if (state.optString("mchState").contains("preview")) {
                                cricDetails.setProgressStatus("Upcoming Match");
                                cricDetails.setLive(1);
                            } else if (state.optString("mchState").contains("progress") || state.optString("mchState").contains("innings break") || state.optString("mchState").contains("Innings Break")) {
                                cricDetails.setProgressStatus("Match In Progress");
                                cricDetails.setLive(0);
                            } else if (state.optString("mchState").contains("complete")) {
                                cricDetails.setProgressStatus("Match Complete");
                                cricDetails.setLive(-1);
                            } else if (state.optString("mchState").contains("rain")) {
                                cricDetails.setProgressStatus("Rain");
                                cricDetails.setLive(0);
                            }
                            cricDetails.setMatchStatusDescription(state.optString("status"));
                            JSONArray teamArray = match.getJSONArray("Tm");
                            // Cleared because cricDetails persists across polls; otherwise teams
                            // would pile up from one poll to the next.
                            cricDetails.getTeamMatchDetails().clear();
                            for (int k = 0; k < teamArray.length(); k++) {
                                JSONObject teamObject = teamArray.getJSONObject(k);
                                TeamMatchDetails teamMatchDetails = new TeamMatchDetails();
                                teamMatchDetails.setTeamName(teamObject.optString("sName"));
                                cricDetails.getTeamMatchDetails().add(teamMatchDetails);
                            }
                            // mscr holds the score. Each team is matched by short name against the
                            // batting and bowling sides. A side with no Inngs gets "-1" for overs,
                            // runs and wickets, and its type is set in both cases.
                            JSONObject mscr = match.optJSONObject("mscr");
                            if (mscr != null) {
                                JSONObject btTm = mscr.getJSONObject("btTm");
                                JSONObject blgTm = mscr.getJSONObject("blgTm");
                                for (int j = 0; j < cricDetails.getTeamMatchDetails().size(); j++) {
                                    if (cricDetails.getTeamMatchDetails().get(j).getTeamName().equals(btTm.optString("sName"))) {
                                        JSONObject inngs = btTm.optJSONObject("Inngs");
                                        if (inngs != null) {
                                            cricDetails.getTeamMatchDetails().get(j).setOver(inngs.optString("ovrs", "0"));
                                            cricDetails.getTeamMatchDetails().get(j).setRun(inngs.optString("r", "0"));
                                            cricDetails.getTeamMatchDetails().get(j).setWicket(inngs.optString("wkts", "0"));
                                            cricDetails.getTeamMatchDetails().get(j).setType("batting");
                                        } else {
                                            cricDetails.getTeamMatchDetails().get(j).setOver("-1");
                                            cricDetails.getTeamMatchDetails().get(j).setRun("-1");
                                            cricDetails.getTeamMatchDetails().get(j).setWicket("-1");
                                            cricDetails.getTeamMatchDetails().get(j).setType("batting");
                                        }
                                    }
                                    if (cricDetails.getTeamMatchDetails().get(j).getTeamName().equals(blgTm.optString("sName"))) {
                                        JSONObject inngs = blgTm.optJSONObject("Inngs");
                                        if (inngs != null) {
                                            cricDetails.getTeamMatchDetails().get(j).setOver(inngs.optString("ovrs", "0"));
                                            cricDetails.getTeamMatchDetails().get(j).setRun(inngs.optString("r", "0"));
                                            cricDetails.getTeamMatchDetails().get(j).setWicket(inngs.optString("wkts", "0"));
                                            cricDetails.getTeamMatchDetails().get(j).setType("bowling");
                                        } else {
                                            cricDetails.getTeamMatchDetails().get(j).setOver("-1");
                                            cricDetails.getTeamMatchDetails().get(j).setRun("-1");
                                            cricDetails.getTeamMatchDetails().get(j).setWicket("-1");
                                            cricDetails.getTeamMatchDetails().get(j).setType("bowling");
                                        }
                                    }
                                }
                            } else {
                                // Without a score block, the first two teams get the "-1" marker
                                // but keep a null type, so updateNotification counts neither of
                                // them as batting.
                                cricDetails.getTeamMatchDetails().get(0).setOver("-1");
                                cricDetails.getTeamMatchDetails().get(0).setRun("-1");
                                cricDetails.getTeamMatchDetails().get(0).setWicket("-1");
                                cricDetails.getTeamMatchDetails().get(1).setOver("-1");
                                cricDetails.getTeamMatchDetails().get(1).setRun("-1");
                                cricDetails.getTeamMatchDetails().get(1).setWicket("-1");
                            }
                            JSONObject tme = match.getJSONObject("Tme");
                            String dateString = tme.optString("Dt");
                            String timeString = tme.optString("stTme");
                            dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            try {
                                // If parsing fails, the error is logged and matchDateTime keeps
                                // its earlier value, which is null if nothing has been parsed
                                // since the last start command.
                                cricDetails.setMatchDateTime(dateTimeFormat.parse(dateString + " " + timeString));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Reached only when the match parsed without a JSONException.
                    updateNotification();
                }
            }
        });
    }


    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        if ( notificationManager != null ) {
            // Uses id 1, the same id showNotification posts under, so only that one notification
            // is removed.
            notificationManager.cancel(1);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the poll loop and removes the ongoing notification, which the user cannot swipe
        // away.
        handler.removeCallbacksAndMessages(null);
        cancelNotification();
        super.onDestroy();
    }

    private int getNotificationIcon() {
        // From Lollipop on, the white launcher icon is used as the small icon; earlier versions
        // get the full-color one.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_white_launcher : R.mipmap.ic_launcher;
    }

    private void showNotification(String title, String subText, int performance) {
        // performance is the code from HelperMethods.detectCelebrationEvent. Codes 4, 6 and 15
        // replace the status line with an event message, and any other value keeps subText. For
        // example, 6 with battingTeamName "MI" gives "MI scores a 6!".
        String description;
        if (performance == 4)
            description = battingTeamName + " scores a 4!";
        else
            description = subText;
        if (performance == 6)
            description = battingTeamName + " scores a 6!";
        if (performance == 15)
            description = bowlingTeamName + " takes a wicket!";
        NotificationCompat.Builder newNotification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(description)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        // Sound plays only for those three codes, and only when the preference is exactly 1. An
        // unset preference reads as -1 and stays silent.
        if ( Prefs.getInt(Const.PREF_IS_PLAY_SOUND, -1) == 1 && ( performance == 4 || performance == 6 || performance == 15 ) )
            newNotification.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.score_alert));
        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT updates the same
        // PendingIntent on every poll.
        newNotification.setContentIntent(PendingIntent.getActivity(this,0, new Intent(this, MainActivity.class),PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Posting under the fixed id 1 replaces the previous poll's notification instead of
            // adding a new one.
            notificationManager.notify(1, newNotification.build());
        }
    }

    private void updateNotification() {
        String title = "";
        String subText = "";
        // While live is 0, the batting side supplies the title, for example "MI: 145/3 (OV:
        // 16.2)", and its runs, wickets and overs are pushed into the history. Every other team is
        // taken as the bowling side.
        if (cricDetails.getLive() == 0) {
            for (int i = 0; i < cricDetails.getTeamMatchDetails().size(); i++) {
                if ("batting".equals(cricDetails.getTeamMatchDetails().get(i).getType())) {
                    TeamMatchDetails batTeamMatchDetails = cricDetails.getTeamMatchDetails().get(i);
                    title = batTeamMatchDetails.getTeamName() + ": " + batTeamMatchDetails.getRun() + "/" + batTeamMatchDetails.getWicket() + " (OV: " + batTeamMatchDetails.getOver() + ")";
                    battingTeamName = batTeamMatchDetails.getTeamName();
                    subText = cricDetails.getMatchStatusDescription();
                    if (firstRuns.isEmpty()) {
                        firstRuns = batTeamMatchDetails.getRun();
                    } else if (!firstRuns.isEmpty() && secondRuns.isEmpty()) {
                        secondRuns = batTeamMatchDetails.getRun();
                    } else if (!firstRuns.isEmpty() && !secondRuns.isEmpty()) {
                        firstRuns = secondRuns;
                        secondRuns = batTeamMatchDetails.getRun();
                    }
                    if (firstWickets.isEmpty()) {
                        firstWickets = batTeamMatchDetails.getWicket();
                    } else if (!firstWickets.isEmpty() && secondWickets.isEmpty()) {
                        secondWickets = batTeamMatchDetails.getWicket();
                    } else if (!firstWickets.isEmpty() && !secondWickets.isEmpty()) {
                        firstWickets = secondWickets;
                        secondWickets = batTeamMatchDetails.getWicket();
                    }
                    if (firstOvers.isEmpty()) {
                        firstOvers = batTeamMatchDetails.getOver();
                    } else if (!firstOvers.isEmpty() && secondOvers.isEmpty()) {
                        secondOvers = batTeamMatchDetails.getOver();
                    } else if (!firstOvers.isEmpty() && !secondOvers.isEmpty()) {
                        firstOvers = secondOvers;
                        secondOvers = batTeamMatchDetails.getOver();
                    }

                } else
                    bowlingTeamName = cricDetails.getTeamMatchDetails().get(i).getTeamName();
            }
        } else if (cricDetails.getLive() == -1) {
            // For a complete match, the title names the first two teams, for example "MI vs CSK",
            // with the feed's result text below it.
            subText = cricDetails.getMatchStatusDescription();
            title = cricDetails.getTeamMatchDetails().get(0).getTeamName() + " vs " + cricDetails.getTeamMatchDetails().get(1).getTeamName();
        } else {
            // Any other live value, which means upcoming, shows the start time in the device zone
            // when a date was parsed; otherwise the text stays empty.
            if (cricDetails.getMatchDateTime() != null)
                subText = "Starts on " + displayDateFormat.format(cricDetails.getMatchDateTime());
            title = cricDetails.getTeamMatchDetails().get(0).getTeamName() + " vs " + cricDetails.getTeamMatchDetails().get(1).getTeamName();
        }

        // A notification needs PREF_IS_SHOW_NOTIFICATION set to 1. If PREF_IS_LIVE_MATCH is also
        // 1, the notification appears only while live is 0 and is cancelled otherwise. If
        // PREF_IS_LIVE_MATCH is not 1, every state is shown.
        if (Prefs.getInt(Const.PREF_IS_SHOW_NOTIFICATION, -1) == 1) {
            if (Prefs.getInt(Const.PREF_IS_LIVE_MATCH, -1) == 1) {
                if (cricDetails.getLive() == 0) {
                    showNotification(title, subText, HelperMethods.detectCelebrationEvent(firstRuns, secondRuns, firstWickets, secondWickets,
                            firstOvers, secondOvers));
                } else {
                    cancelNotification();
                }
            } else {
                showNotification(title, subText, HelperMethods.detectCelebrationEvent(firstRuns, secondRuns, firstWickets, secondWickets,
                        firstOvers, secondOvers));
            }
        } else {
            cancelNotification();
        }
            // The broadcast is sent regardless of the notification preferences. It goes through
            // LocalBroadcastManager, so only receivers in this app's process get it. putExtra with
            // "object" takes cricDetails as a Serializable.
            Intent intent = new Intent("cric-details");
            intent.putExtra("object", cricDetails);
            intent.putExtra("celebrationType", HelperMethods.detectCelebrationEvent(firstRuns, secondRuns, firstWickets, secondWickets,
                    firstOvers, secondOvers));
            intent.putExtra("battingTeam", battingTeamName);
            intent.putExtra("bowlingTeam", bowlingTeamName);
            LocalBroadcastManager.getInstance(RSSPullService.this).sendBroadcast(intent);
    }
}
