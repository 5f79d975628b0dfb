/*
 * Shows the first match of a live cricket feed as a two-team score screen, behind a splash layout
 * that hides itself after four seconds. onCreate wires the views, starts the background feed
 * service, pulls remote config and runs one HTTP fetch. That fetch's XML is turned into JSON and
 * written into the shared cricDetails, and then updateMatchView draws it. Later updates arrive as
 * local "cric-details" broadcasts, received only between onResume and onPause, which replace
 * cricDetails and may play confetti. Team images open the chat screen for that team, the score
 * card button opens the configured URL, and the menu offers settings and Google sign-out.
 */
package com.misalia.iplchat;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misalia.iplchat.Models.CricDetails;
import com.misalia.iplchat.Models.TeamMatchDetails;
import com.misalia.iplchat.Services.RSSPullService;
import com.misalia.iplchat.Utils.Const;
import com.misalia.iplchat.Utils.HelperMethods;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.pixplicity.easyprefs.library.Prefs;
import com.splunk.mint.Mint;

import de.mateware.snacky.Snacky;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener: onClick dispatches on view id for the menu button, the
 * score card button and the two team images, while the splash layout also routes here but matches
 * no case in the switch.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView progressStatusText, team1ScorecardText, team2ScorecardText, team1OverText, team2OverText,
            matchStatusText, scoreCardButton, liveText;
    private ImageView team1Image, team2Image, menuButton, team1TypeImage, team2TypeImage;
    /**
     * Shared match model: filled by parseResponse on the first fetch, replaced wholesale by each
     * broadcast, and read by onClick for team names, so its team list needs at least two entries
     * before a team image is tapped.
     */
    private CricDetails cricDetails;
    private KonfettiView konfettiView;
    private RelativeLayout splashLayout;
    /**
     * Read from remote config at startup and again on each render that is not an upcoming match;
     * onClick passes whatever value it holds at that moment.
     */
    private String scoreCardUrl = "";

    GoogleSignInOptions signInOptions;
    GoogleSignInClient signInClient;
    /**
     * Cached once in onCreate; it decides whether the logout menu item shows, and logout() sets it
     * to null, while signInClient is used only to sign out.
     */
    private GoogleSignInAccount signedInAccount;

    private FirebaseRemoteConfig remoteConfig;

    /**
     * Parses the feed's "Dt" and "stTme" joined by a space, such as "Apr 7 2018 14:30", with
     * English month names whatever the device's locale. The UTC zone is set just before each parse.
     */
    private SimpleDateFormat dateTimeParser = new SimpleDateFormat("MMM d yyyy HH:mm", Locale.ENGLISH);
    /**
     * Uses the default locale and has its zone reset to the device zone before each use, so a time
     * parsed as 14:30 UTC prints as "Apr 7 at 8:00 PM" on a device at UTC+5:30.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("MMM d 'at' h:mm a");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // getSupportActionBar returns null when the theme has no action bar, so the hide call is
        // guarded rather than left to crash onCreate.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts a Mint session on the application rather than on this activity.
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");

        // Read once here, so a sign-in made elsewhere shows only when the activity is created
        // again.
        signedInAccount = GoogleSignIn.getLastSignedInAccount(this);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // With developer mode off, fetchRemoteConfig picks the one-hour cache; the XML defaults
        // let getString return a value before any fetch has been activated.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        signInClient = GoogleSignIn.getClient(this, signInOptions);

        cricDetails = new CricDetails();

        progressStatusText = findViewById(R.id.progress_status_tv);
        liveText = findViewById(R.id.live_tv);
        matchStatusText = findViewById(R.id.match_status_desc_tv);
        team1Image = findViewById(R.id.team_1_iv);
        team2Image = findViewById(R.id.team_2_iv);

        team1Image.setOnClickListener(this);
        team2Image.setOnClickListener(this);

        scoreCardButton = findViewById(R.id.score_card_button);
        scoreCardButton.setOnClickListener(this);

        team1ScorecardText = findViewById(R.id.team_1_scorecard_tv);
        team2ScorecardText = findViewById(R.id.team_2_scorecard_tv);

        team1OverText = findViewById(R.id.team_1_over_tv);
        team2OverText = findViewById(R.id.team_2_over_tv);

        team1TypeImage = findViewById(R.id.team_1_type_iv);
        team2TypeImage = findViewById(R.id.team_2_type_iv);

        menuButton = findViewById(R.id.menu_button);
        menuButton.setOnClickListener(this);

        konfettiView = findViewById(R.id.viewKonfetti);

        splashLayout = findViewById(R.id.splash_layout);
        splashLayout.setOnClickListener(this);

        // Hides the splash after 4000 ms whether or not data has loaded; the runnable runs on the
        // UI thread through the view's handler.
        splashLayout.postDelayed(new Runnable() {
            @Override public void run() {
                splashLayout.setVisibility(View.GONE);
            }
        }, 4000);

        startNotificationService();

        // The config fetch is asynchronous, so the first render in getDetails may still use
        // default or previously activated values.
        fetchRemoteConfig();

        getDetails();
    }

    /**
     * Copies the active score card URL, then fetches new values in the background; fetched values
     * are activated only on success and take effect on later getString calls, such as the one in
     * updateMatchView, not on scoreCardUrl right away.
     */
    private void fetchRemoteConfig() {
        scoreCardUrl = remoteConfig.getString("score_card_url");

        // Expiry in seconds: 3600 means a fetch within an hour of the last one reuses cached
        // values, and developer mode drops it to 0 so every call fetches.
        long cacheExpiration = 3600;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                        }
                    }
                });
    }

    /**
     * Plays two effects at once: a 2000 ms stream at 300 particles per second from a strip running
     * 50 px past each side just above the top edge, and an 800-piece burst from half the width and
     * a third of the height; both read the view's current size, so an unmeasured view of width 0
     * narrows the stream to -50..50.
     */
    private void showConfetti() {
        konfettiView.build()
                .addColors(Color.argb(255, 83, 47, 241), Color.GREEN, Color.MAGENTA, Color.YELLOW)
                .setDirection(0.0, 359.0)
                .setSpeed(5f, 8f)
                .setFadeOutEnabled(true)
                .setTimeToLive(4000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 5f))
                .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f)
                .stream(300, 2000L);

        konfettiView.build()
                .addColors(Color.argb(255, 83, 47, 241), Color.GREEN, Color.MAGENTA, Color.YELLOW)
                .setDirection(0.0, 359.0)
                .setSpeed(5f, 8f)
                .setFadeOutEnabled(true)
                .setTimeToLive(3000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(8, 5f))
                .setPosition(konfettiView.getX() + konfettiView.getWidth() / 2, konfettiView.getY() + konfettiView.getHeight() / 3)
                .burst(800);
    }

    /**
     * The preference is -1 when never set and 1 when notifications are on. The first run turns
     * notifications and sound on, starts the service and shows the snack after 6000 ms; 1 starts
     * the service only if no instance is found running; any other value still starts it.
     */
    private void startNotificationService() {
        Intent serviceIntent = new Intent(MainActivity.this, RSSPullService.class);

        if (Prefs.getInt(Const.PREF_IS_SHOW_NOTIFICATION, -1) == -1) {
            Prefs.putInt(Const.PREF_IS_SHOW_NOTIFICATION, 1);
            Prefs.putInt(Const.PREF_IS_PLAY_SOUND, 1);

            startService(serviceIntent);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNotificationEnabledSnack();
                }
            }, 6000);
        } else if (Prefs.getInt(Const.PREF_IS_SHOW_NOTIFICATION, -1) == 1) {
            if (!isServiceRunning(RSSPullService.class)) {
                startService(serviceIntent);
            }
        } else {
            startService(serviceIntent);
        }
    }

    /**
     * Scans every running service the system reports and matches by fully qualified class name; an
     * empty list returns false.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * The indefinite duration keeps the bar up until it is dismissed; tapping the OK action
     * dismisses it even though its listener is empty.
     */
    private void showNotificationEnabledSnack() {
        Snacky.builder()
                .setActivity(this)
                .setActionText("OK")
                .setActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setText("Score notification has be enabled. You can control this anytime in Settings.")
                .setDuration(Snackbar.LENGTH_INDEFINITE)
                .build()
                .show();

    }


    /**
     * Each broadcast carries a whole CricDetails as a Serializable plus the celebration type and
     * team names, and it replaces the field, so later clicks use the new names; a missing
     * celebrationType defaults to 0, which plays nothing.
     */
    private BroadcastReceiver detailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cricDetails = (CricDetails) intent.getSerializableExtra("object");
            int celebrationType = intent.getIntExtra("celebrationType", 0);
            String team = intent.getStringExtra("battingTeam");
            String bowlingTeam = intent.getStringExtra("bowlingTeam");
            updateMatchView(cricDetails, celebrationType, team, bowlingTeam);
        }
    };

    @Override
    protected void onResume() {
        // Registered here and removed in onPause, so updates reach the views only while the screen
        // is in front; broadcasts sent while paused are dropped, and the screen keeps its old data
        // until the next one.
        LocalBroadcastManager.getInstance(this).registerReceiver(detailsReceiver,
                new IntentFilter("cric-details")
        );
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(detailsReceiver);
        super.onPause();
    }

    /**
     * Downloads the live-matches XML once with Ion, whose callback runs on the UI thread, so
     * parseResponse can update views directly.
     */
    public void getDetails() {
        Ion.with(this)
                .load("http://synd.cricbuzz.com/j2me/1.0/livematches.xml")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        parseResponse(e, result);
                    }

                    // Fills cricDetails from the first match of the feed and then refreshes the
                    // view. A null result (failed request) or a feed that fails to parse leaves
                    // the screen untouched.
                    public void parseResponse(Exception e, String result) {
                        if (result != null) {
                            // forceList makes match a JSON array even when the feed holds a single
                            // match element; without it one match would become an object and
                            // getJSONArray("match") would throw.
                            XmlToJson xmlToJson = new XmlToJson.Builder(result).forceList("/mchdata/match").build();
                            JSONObject jsonObject = xmlToJson.toJson();

                            try {
                                JSONObject mainObject = jsonObject.getJSONObject("mchdata");
                                JSONArray matches = mainObject.getJSONArray("match");

                                // Only index 0, the first listed match, is read.
                                for (int i = 0; i < 1; i++) {
                                    JSONObject match = matches.getJSONObject(i);

                                    JSONObject stateObject = match.optJSONObject("state");
                                    // States are matched by substring in this order, so a state
                                    // containing both "preview" and "progress" counts as upcoming,
                                    // and a state matching none keeps the earlier progress text
                                    // and live value. Live is 1 for upcoming, 0 for in play or
                                    // rain, and -1 for complete.
                                    if (stateObject.optString("mchState").contains("preview")) {
                                        cricDetails.setProgressStatus("Upcoming Match");
                                        cricDetails.setLive(1);
                                    } else if (stateObject.optString("mchState").contains("progress") || stateObject.optString("mchState").contains("innings break") || stateObject.optString("mchState").contains("Innings Break")) {
                                        cricDetails.setProgressStatus("Match In Progress");
                                        cricDetails.setLive(0);
                                    } else if (stateObject.optString("mchState").contains("complete")) {
                                        cricDetails.setProgressStatus("Match Complete");
                                        cricDetails.setLive(-1);
                                    } else if (stateObject.optString("mchState").contains("rain")) {
                                        cricDetails.setProgressStatus("Rain");
                                        cricDetails.setLive(0);
                                    }

                                    cricDetails.setMatchStatusDescription(stateObject.optString("status"));

                                    // Names are appended in feed order, so the first two Tm
                                    // entries become team 1 and team 2 for updateMatchView and
                                    // onClick.
                                    JSONArray teams = match.getJSONArray("Tm");

                                    for (int j = 0; j < teams.length(); j++) {
                                        JSONObject teamObject = teams.getJSONObject(j);
                                        TeamMatchDetails matchDetails = new TeamMatchDetails();
                                        matchDetails.setTeamName(teamObject.optString("sName"));

                                        cricDetails.getTeamMatchDetails().add(matchDetails);
                                    }

                                    // mscr is absent before play starts; both teams then get -1,
                                    // which the view prints as dashes.
                                    JSONObject scoreObject = match.optJSONObject("mscr");

                                    if (scoreObject != null) {
                                        JSONObject battingTeam = scoreObject.getJSONObject("btTm");
                                        JSONObject bowlingTeam = scoreObject.getJSONObject("blgTm");
                                        // Each team entry is matched by short name to the batting
                                        // or bowling side. A missing Inngs gives -1 values, while
                                        // a field missing inside Inngs defaults to "0".
                                        for (int k = 0; k < cricDetails.getTeamMatchDetails().size(); k++) {
                                            if (cricDetails.getTeamMatchDetails().get(k).getTeamName().equals(battingTeam.optString("sName"))) {
                                                JSONObject runObject = battingTeam.optJSONObject("Inngs");

                                                if (runObject != null) {
                                                    cricDetails.getTeamMatchDetails().get(k).setOver(runObject.optString("ovrs", "0"));
                                                    cricDetails.getTeamMatchDetails().get(k).setRun(runObject.optString("r", "0"));
                                                    cricDetails.getTeamMatchDetails().get(k).setWicket(runObject.optString("wkts", "0"));
                                                    cricDetails.getTeamMatchDetails().get(k).setType("batting");
                                                } else {
                                                    cricDetails.getTeamMatchDetails().get(k).setOver("-1");
                                                    cricDetails.getTeamMatchDetails().get(k).setRun("-1");
                                                    cricDetails.getTeamMatchDetails().get(k).setWicket("-1");
                                                    cricDetails.getTeamMatchDetails().get(k).setType("batting");
                                                }
                                            }

                                            if (cricDetails.getTeamMatchDetails().get(k).getTeamName().equals(bowlingTeam.optString("sName"))) {
                                                JSONObject runObject = bowlingTeam.optJSONObject("Inngs");

                                                if (runObject != null) {
                                                    cricDetails.getTeamMatchDetails().get(k).setOver(runObject.optString("ovrs", "0"));
                                                    cricDetails.getTeamMatchDetails().get(k).setRun(runObject.optString("r", "0"));
                                                    cricDetails.getTeamMatchDetails().get(k).setWicket(runObject.optString("wkts", "0"));
                                                    cricDetails.getTeamMatchDetails().get(k).setType("bowling");
                                                } else {
                                                    cricDetails.getTeamMatchDetails().get(k).setOver("-1");
                                                    cricDetails.getTeamMatchDetails().get(k).setRun("-1");
                                                    cricDetails.getTeamMatchDetails().get(k).setWicket("-1");
                                                    cricDetails.getTeamMatchDetails().get(k).setType("bowling");
                                                }
                                            }
                                        }
                                    } else {
                                        // Assumes the loop above added at least two teams.
                                        cricDetails.getTeamMatchDetails().get(0).setOver("-1");
                                        cricDetails.getTeamMatchDetails().get(0).setRun("-1");
                                        cricDetails.getTeamMatchDetails().get(0).setWicket("-1");

                                        cricDetails.getTeamMatchDetails().get(1).setOver("-1");
                                        cricDetails.getTeamMatchDetails().get(1).setRun("-1");
                                        cricDetails.getTeamMatchDetails().get(1).setWicket("-1");
                                    }

                                    // Tme is required: without it getJSONObject throws and the
                                    // catch below skips the render.
                                    JSONObject timeObject = match.getJSONObject("Tme");
                                    String dateString = timeObject.optString("Dt");
                                    String timeString = timeObject.optString("stTme");

                                    dateTimeParser.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    try {
                                        // A parse failure only leaves matchDateTime at its earlier
                                        // value; the render still happens.
                                        Date matchDateTime = dateTimeParser.parse(dateString + " " + timeString);
                                        cricDetails.setMatchDateTime(matchDateTime);
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                // Fields set before the failing key stay in cricDetails even
                                // though nothing is drawn.
                                return;
                            }

                            // Celebration 0 and empty team names mean the first load never plays
                            // confetti.
                            updateMatchView(cricDetails, 0, "", "");
                        }
                    }
                });
    }

    /**
     * Live 0 shows the live badge and bat or ball icons. Live 1 (upcoming) hides the score card
     * button and replaces the status with a local start time. Live -1 (complete) shows the scores,
     * and the button if a URL is configured. Indexes 0 and 1 of the team list must exist.
     */
    private void updateMatchView(CricDetails cricDetails, int celebrationType, String battingTeam, String bowlingTeam) {
        if (cricDetails.getLive() == 0) {
            liveText.setVisibility(View.VISIBLE);
            team1TypeImage.setVisibility(View.VISIBLE);
            team2TypeImage.setVisibility(View.VISIBLE);

            // Any type other than "batting", including null, shows the ball icon.
            if ("batting".equals(cricDetails.getTeamMatchDetails().get(0).getType())) {
                team1TypeImage.setImageResource(R.drawable.ic_bat);
            } else {
                team1TypeImage.setImageResource(R.drawable.ic_ball);
            }

            if ("batting".equals(cricDetails.getTeamMatchDetails().get(1).getType())) {
                team2TypeImage.setImageResource(R.drawable.ic_bat);
            } else {
                team2TypeImage.setImageResource(R.drawable.ic_ball);
            }
        } else {
            liveText.setVisibility(View.GONE);
            team1TypeImage.setVisibility(View.GONE);
            team2TypeImage.setVisibility(View.GONE);
        }

        progressStatusText.setText(cricDetails.getProgressStatus());
        matchStatusText.setText(cricDetails.getMatchStatusDescription());

        team1Image.setImageResource(HelperMethods.getTeamImage(cricDetails.getTeamMatchDetails().get(0).getTeamName()));
        team2Image.setImageResource(HelperMethods.getTeamImage(cricDetails.getTeamMatchDetails().get(1).getTeamName()));

        // Both live 0 and -1 reach the score branch; only an upcoming match skips it.
        if (cricDetails.getLive() > 0) {
            scoreCardButton.setVisibility(View.GONE);
        } else {
            // -1 marks a missing innings; otherwise r 145, wkts 3 and ovrs 17.2 print as "145/3"
            // and "OV: 17.2".
            if (cricDetails.getTeamMatchDetails().get(0).getOver().equals("-1")) {
                team1ScorecardText.setText("--");
                team1OverText.setText("--");
            } else {
                team1ScorecardText.setText(cricDetails.getTeamMatchDetails().get(0).getRun() + "/" + cricDetails.getTeamMatchDetails().get(0).getWicket());
                team1OverText.setText("OV: " + cricDetails.getTeamMatchDetails().get(0).getOver());
            }

            if (cricDetails.getTeamMatchDetails().get(1).getOver().equals("-1")) {
                team2ScorecardText.setText("--");
                team2OverText.setText("--");
            } else {
                team2ScorecardText.setText(cricDetails.getTeamMatchDetails().get(1).getRun() + "/" + cricDetails.getTeamMatchDetails().get(1).getWicket());
                team2OverText.setText("OV: " + cricDetails.getTeamMatchDetails().get(1).getOver());
            }

            // Re-read on each render so a config activated after startup takes effect; an empty
            // value hides the button.
            scoreCardUrl = remoteConfig.getString("score_card_url");
            if (scoreCardUrl != null && !scoreCardUrl.isEmpty()) {
                scoreCardButton.setVisibility(View.VISIBLE);
            } else {
                scoreCardButton.setVisibility(View.GONE);
            }
        }

        if (cricDetails.getLive() == 1) {
            // An upcoming match still carries the -1 scores from parseResponse, and the branch
            // above skipped them, so the dashes are set here.
            if (cricDetails.getTeamMatchDetails().get(0).getOver().equals("-1")) {
                team1ScorecardText.setText("--");
                team1OverText.setText("--");
            }

            if (cricDetails.getTeamMatchDetails().get(1).getOver().equals("-1")) {
                team2ScorecardText.setText("--");
                team2OverText.setText("--");
            }

            displayDateFormat.setTimeZone(TimeZone.getDefault());
            // Without a parsed start time, the feed's status text set above stays.
            if (cricDetails.getMatchDateTime() != null)
                matchStatusText.setText("Starts on " + displayDateFormat.format(cricDetails.getMatchDateTime()));
        }

        // Celebration types: 4 and 6 for boundaries, 15 for a wicket
        if (celebrationType == 4) {
            // The celebration text overrides the status set above until the next render.
            showConfetti();
            matchStatusText.setText(battingTeam + " scores a 4!");
        }
        if (celebrationType == 6) {
            showConfetti();
            matchStatusText.setText(battingTeam + " scores a 6!");
        }
        if (celebrationType == 15) {
            showConfetti();
            matchStatusText.setText(bowlingTeam + " takes a wicket!");
        }
    }

    @Override
    public void onClick(View v) {
        // Built up front but started only for the team images; both_sides joins the names with
        // "vs" and no spaces, so "MI" and "CSK" give "MIvsCSK".
        Intent intent = new Intent(MainActivity.this, ChatActivity.class);
        switch (v.getId()) {
            case R.id.menu_button:
                showMenu(v);
                break;
            case R.id.score_card_button:
                Intent scoreCardIntent = new Intent(MainActivity.this, ScoreCardActivity.class);
                // Passes the URL as last read; the button is visible only if that value was
                // non-empty at the last render.
                scoreCardIntent.putExtra("scorecard_url", scoreCardUrl);
                startActivity(scoreCardIntent);
                break;
            case R.id.team_1_iv:
                intent.putExtra("team", cricDetails.getTeamMatchDetails().get(0).getTeamName());
                intent.putExtra("both_sides", cricDetails.getTeamMatchDetails().get(0).getTeamName() + "vs" + cricDetails.getTeamMatchDetails().get(1).getTeamName());
                startActivity(intent);
                break;
            case R.id.team_2_iv:
                intent.putExtra("team", cricDetails.getTeamMatchDetails().get(1).getTeamName());
                intent.putExtra("both_sides", cricDetails.getTeamMatchDetails().get(0).getTeamName() + "vs" + cricDetails.getTeamMatchDetails().get(1).getTeamName());
                startActivity(intent);
                break;
        }
    }

    /**
     * Each call inflates a fresh menu, so the logout item is hidden whenever signedInAccount is
     * null at that time, including after a logout.
     */
    private void showMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.menu_options);

        if (signedInAccount == null) {
            popupMenu.getMenu().findItem(R.id.menu_logout).setVisible(false);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_logout:
                        logout();
                        return true;
                    case R.id.menu_settings:
                        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                        return true;
                }
                // Returning false for other items lets the click go on to default handling.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * The listener does not check the task, so signedInAccount is cleared and the toast shows once
     * sign-out completes, whether or not it succeeded.
     */
    private void logout() {
        signInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        signedInAccount = null;
                        Toast.makeText(MainActivity.this, "You have successfully logged out.", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
