/*
 * Runs a team chat screen where messages go out and come in over one Ably realtime channel named
 * from the launching intent, while the action bar shows a match scoreboard. onCreate sets up the
 * Ably client, the sign-in client, the action bar and the views in that order, then subscribes,
 * loads history on a worker thread, starts the notification service and fetches the feed once.
 * Messages named with the user's team show as own-team bubbles, and any other name shows as an
 * opponent bubble. Score data reaches the shared cricDetails field from the parsed XML feed or
 * from "cric-details" local broadcasts, which are received only between onResume and onPause.
 * Google sign-in fills the user fields that serve as the sender name and the Firebase user record.
 */
package com.misalia.iplchat;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalia.iplchat.Adapters.ChatMessageAdapter;
import com.misalia.iplchat.Models.ChatMessage;
import com.misalia.iplchat.Models.CricDetails;
import com.misalia.iplchat.Models.TeamMatchDetails;
import com.misalia.iplchat.Models.userData;
import com.misalia.iplchat.Services.RSSPullService;
import com.misalia.iplchat.Utils.Const;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.pixplicity.easyprefs.library.Prefs;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.Channel;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.Message;
import io.ably.lib.types.PaginatedResult;
import io.ably.lib.types.Param;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for both the back button and the message field through onClick, while the send
 * button has its own listener.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Created first in onCreate and closed in onDestroy; every channel lookup for subscribe,
     * history and publish goes through this client.
     */
    AblyRealtime ablyRealtime;
    private RecyclerView recyclerView;
    /**
     * Team the user chats for, taken from the "team" extra; it is the Ably message name on publish
     * and the key that sorts incoming messages into own-team or opponent.
     */
    private String teamName;
    /**
     * Built once in onCreate; subscribe, history and publish must all use this exact string to
     * reach the same channel.
     */
    private String channelName;
    /**
     * Holds the name of the last non-own-team message seen, written by both the history loader and
     * the live listener, and used only to colour opponent bubbles.
     */
    private String otherTeamName;
    private ChatMessageAdapter chatAdapter;
    private FloatingActionButton sendButton;
    private EditText messageInput;
    private TextView battingTeamView;
    private TextView overView;
    private TextView scoreCardView;
    private TextView descriptionView;
    private ImageView backButton;
    Handler handler = new Handler();
    int refreshIntervalMillis = Const.DELAY;
    GoogleSignInOptions signInOptions;
    GoogleSignInClient signInClient;
    private DatabaseReference databaseReference;
    /**
     * Stays empty until an account is found; onClick on the message field treats an empty id as
     * not signed in and offers the sign-in sheet.
     */
    private String userId = "";
    private String userName = "";
    private String userEmail = "";
    /**
     * Shared scoreboard model: the feed parser fills it, each broadcast replaces it whole, and
     * updateScoreboard reads it.
     */
    private CricDetails cricDetails;
    /**
     * Parses the feed's "Dt" and "stTme" joined by a space, with English month names, in UTC (set
     * in parseResponse).
     * displayDateFormat uses the device zone, so a start of 14:30 UTC shows as "8:00 PM" on a
     * device at UTC+5:30.
     */
    private SimpleDateFormat matchDateFormat = new SimpleDateFormat("MMM d yyyy HH:mm", Locale.ENGLISH);
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("MMM d 'at' h:mm a");

    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);


        try {
            // Must run before subscribeToChannel and loadHistory, which both read ablyRealtime; an
            // exception here is only printed.
            initAbly();
        } catch (AblyException e) {
            e.printStackTrace();
        }

        // Asks for the email scope so the account's email is available to writeUser.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(this, signInOptions);
        // Must exist before the feed callback writes into it, since getDetails fills this object
        // rather than making its own.
        cricDetails = new CricDetails();
        // Runs before any score update because updateScoreboard writes to the text views this step
        // looks up.
        setupActionBar();
        databaseReference = FirebaseDatabase.getInstance().getReference();
        teamName = getIntent().getStringExtra("team");
        channelName = getIntent().getStringExtra("both_sides");
        // Wraps the "both_sides" extra in a fixed prefix and suffix, so both teams' screens that
        // get the same extra share one channel.
        channelName = "persisted:" + channelName + "Fkey49";

        // Views and the adapter must exist before subscribing and loading history, because their
        // callbacks append to chatAdapter.
        initViews();
        try {
            // Live messages can arrive while history is still loading; both paths append to the
            // same adapter in arrival order.
            subscribeToChannel();
            loadHistory();
        } catch (AblyException e) {
            e.printStackTrace();
        }

        //for publish notification
        startNotificationService();
        // Fetched only once here; later score changes reach the screen only through
        // cricDetailsReceiver.
        getDetails();
    }

    /**
     * Stores the user under users/<userId> with the current time as text; setValue replaces any
     * record already there, so each sign-in overwrites the earlier timestamp.
     */
    public void writeUser() {
        userData user = new userData(userId, userName, Calendar.getInstance().getTime().toString(), userEmail);
        databaseReference.child("users").child(userId).setValue(user);
    }

    @Override
    protected void onStart() {
        // Restores the user fields from a previously signed-in account each time the screen
        // becomes visible, so a returning user never sees the sign-in sheet; without an account
        // the fields keep their values.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            userName = account.getDisplayName();
            userEmail = account.getEmail();
            userId = account.getId();
            // Lets the message field take focus on touch once a signed-in account is known.
            messageInput.setFocusableInTouchMode(true);
        }
        super.onStart();
    }

    private void startNotificationService() {
        //if user checked true or false or for the first time he got in
        Intent serviceIntent = new Intent(this, RSSPullService.class);
        // A stored -1 means the preference was never written: the first run turns notifications
        // and sound on (1) and starts the service.
        if (Prefs.getInt(Const.PREF_IS_SHOW_NOTIFICATION, -1) == -1) {
            Prefs.putInt(Const.PREF_IS_SHOW_NOTIFICATION, 1);
            Prefs.putInt(Const.PREF_IS_PLAY_SOUND, 1);
            startService(serviceIntent);
        } else if (Prefs.getInt(Const.PREF_IS_SHOW_NOTIFICATION, -1) == 1) {
            // With notifications on, the running check skips the start request when the service
            // already runs, so it gets no extra onStartCommand call.
            if (!isServiceRunning(RSSPullService.class))
                startService(serviceIntent);
        } else {
            // Any other stored value, such as 0, also starts the service, without the running
            // check.
            startService(serviceIntent);
        }
    }

    /**
     * Compares the class name with each running service the ActivityManager reports;
     * Integer.MAX_VALUE asks for the full list rather than a capped one.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    //Initialize View & set Adapter
    private void initViews() {

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        sendButton = findViewById(R.id.btn_send);
        messageInput = findViewById(R.id.et_message);
        // Taps on the field route to onClick, which opens the sign-in sheet while userId is empty.
        messageInput.setOnClickListener(this);
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        // Starts empty; history, live messages and the user's own sends are appended later.
        chatAdapter = new ChatMessageAdapter(this, new ArrayList<ChatMessage>());
        recyclerView.setAdapter(chatAdapter);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = messageInput.getText().toString();
                // Empty input is ignored; the field is cleared only after the text has been handed
                // to sendMessage.
                if (!TextUtils.isEmpty(message)) {
                    sendMessage(message);
                    messageInput.setText("");
                }
            }
        });
    }

    private void setupActionBar() {
        // Assumes the activity theme supplies an action bar, since every call below dereferences
        // it.
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false); // this removes the default title
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, so the MATCH_PARENT params passed to setCustomView are what
        // size it in the bar.
        View customView = inflater.inflate(R.layout.custom_actionbar_view, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        // These four views are the only targets that updateScoreboard writes text and colours to.
        battingTeamView = customView.findViewById(R.id.batting_team);
        scoreCardView = customView.findViewById(R.id.score_card);
        overView = customView.findViewById(R.id.over);
        descriptionView = customView.findViewById(R.id.description);
        actionBar.setCustomView(customView, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);
        // Starts in IPL colours; only a live score with a batting team switches the bar to team
        // colours.
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.IPL_color)));
        setStatusBarColor(getTeamDarkColor("IPL"));

    }

    private BroadcastReceiver cricDetailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces the whole model with the one serialized in the broadcast; missing extras
            // give celebration 0 and null team names, and updateScoreboard reads those names only
            // for celebration values 4, 6 or 15.
            cricDetails = (CricDetails) intent.getSerializableExtra("object");
            int celebrationType = intent.getIntExtra("celebrationType",0);
            String battingTeam = intent.getStringExtra("battingTeam");
            String bowlingTeam = intent.getStringExtra("bowlingTeam");
            updateScoreboard(celebrationType,battingTeam,bowlingTeam);

        }
    };

    @Override
    protected void onResume() {
        // Registered only while resumed, so broadcasts sent while the screen is paused are not
        // delivered and the bar changes on the next one.
        LocalBroadcastManager.getInstance(this).registerReceiver(cricDetailsReceiver,
                new IntentFilter("cric-details"));
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cricDetailsReceiver);
        super.onPause();
    }

    public void getDetails() {
        // Downloads the live matches XML asynchronously with Ion; the completed callback parses
        // the body into cricDetails and then redraws the bar, and Ion runs this callback on the
        // main thread, so view updates are allowed.
        Ion.with(this).load("http://synd.cricbuzz.com/j2me/1.0/livematches.xml").asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                parseResponse(e, result);
            }

            public void parseResponse(Exception e, String result) {
                // Only the result is checked: a failed download gives a null result and the bar
                // keeps its current content.
                if (result != null) {
                    // forceList makes the match element a JSON array even when the feed holds one
                    // match, so getJSONArray below also works for a single match.
                    XmlToJson xmlToJson = new XmlToJson.Builder(result).forceList("/mchdata/match").build();
                    // convert to a org.json.JSONObject
                    JSONObject jsonObject = xmlToJson.toJson();
                    try {
                        JSONObject mainObject = jsonObject.getJSONObject("mchdata");
                        JSONArray matches = mainObject.getJSONArray("match");
                        // Only the first match, index 0, is read.
                        for (int i = 0; i < 1; i++) {
                            JSONObject match = matches.getJSONObject(i);
                            JSONObject matchState = match.optJSONObject("state");
                            // mchState is matched by substring in this order: preview gives live
                            // 1, progress gives 0, complete gives -1, rain gives 0; a state
                            // matching none leaves the earlier live value in place.
                            if (matchState.optString("mchState").contains("preview")) {
                                cricDetails.setProgressStatus("Upcoming Match");
                                cricDetails.setLive(1);
                            } else if (matchState.optString("mchState").contains("progress")) {
                                cricDetails.setProgressStatus("Match In Progress");
                                cricDetails.setLive(0);
                            } else if (matchState.optString("mchState").contains("complete")) {
                                cricDetails.setProgressStatus("Match Complete");
                                cricDetails.setLive(-1);
                            } else if (matchState.optString("mchState").contains("rain")) {
                                cricDetails.setProgressStatus("Rain");
                                cricDetails.setLive(0);
                            }
                            cricDetails.setMatchStatusDescription(matchState.optString("status"));
                            // Each Tm entry adds one team holding only its short name; scores are
                            // attached below by matching that name.
                            JSONArray teams = match.getJSONArray("Tm");
                            for (int j = 0; j < teams.length(); j++) {

                                JSONObject teamObject = teams.getJSONObject(j);
                                TeamMatchDetails teamMatchDetails = new TeamMatchDetails();

                                teamMatchDetails.setTeamName(teamObject.optString("sName"));
                                cricDetails.getTeamMatchDetails().add(teamMatchDetails);

                            }
                            JSONObject scoreObject = match.optJSONObject("mscr");
                            // Scores are matched by comparing each team's short name with btTm and
                            // blgTm; for example, if btTm has sName "MI", the MI entry gets overs,
                            // runs and wickets from its Inngs and type batting.
                            if (scoreObject != null) {
                                JSONObject battingTeam = scoreObject.getJSONObject("btTm");
                                JSONObject bowlingTeam = scoreObject.getJSONObject("blgTm");
                                for (int j = 0; j < cricDetails.getTeamMatchDetails().size(); j++) {
                                    if (cricDetails.getTeamMatchDetails().get(j).getTeamName().equals(battingTeam.optString("sName"))) {
                                        JSONObject battingInnings = battingTeam.optJSONObject("Inngs");
                                        if (battingInnings != null) {
                                            // Missing overs, runs or wickets fall back to "0".
                                            cricDetails.getTeamMatchDetails().get(j).setOver(battingInnings.optString("ovrs", "0"));
                                            cricDetails.getTeamMatchDetails().get(j).setRun(battingInnings.optString("r", "0"));
                                            cricDetails.getTeamMatchDetails().get(j).setWicket(battingInnings.optString("wkts", "0"));
                                            cricDetails.getTeamMatchDetails().get(j).setType("batting");
                                        } else {
                                            // No innings yet: each figure becomes -1 while the
                                            // type is still set, so the live view would show
                                            // "-1/-1" and "OV: -1".
                                            cricDetails.getTeamMatchDetails().get(j).setOver("-1");
                                            cricDetails.getTeamMatchDetails().get(j).setRun("-1");
                                            cricDetails.getTeamMatchDetails().get(j).setWicket("-1");
                                            cricDetails.getTeamMatchDetails().get(j).setType("batting");
                                        }
                                    }
                                    if (cricDetails.getTeamMatchDetails().get(j).getTeamName().equals(bowlingTeam.optString("sName"))) {
                                        JSONObject bowlingInnings = bowlingTeam.optJSONObject("Inngs");
                                        if (bowlingInnings != null) {
                                            cricDetails.getTeamMatchDetails().get(j).setOver(bowlingInnings.optString("ovrs", "0"));
                                            cricDetails.getTeamMatchDetails().get(j).setRun(bowlingInnings.optString("r", "0"));
                                            cricDetails.getTeamMatchDetails().get(j).setWicket(bowlingInnings.optString("wkts", "0"));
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
                                // Without a score object the first two teams get -1 figures and no
                                // type; this branch needs at least two teams in the list.
                                cricDetails.getTeamMatchDetails().get(0).setOver("-1");
                                cricDetails.getTeamMatchDetails().get(0).setRun("-1");
                                cricDetails.getTeamMatchDetails().get(0).setWicket("-1");
                                cricDetails.getTeamMatchDetails().get(1).setOver("-1");
                                cricDetails.getTeamMatchDetails().get(1).setRun("-1");
                                cricDetails.getTeamMatchDetails().get(1).setWicket("-1");
                            }
                            JSONObject timeObject = match.getJSONObject("Tme");
                            // Date and start time are joined with a space to fit matchDateFormat,
                            // for example "Apr 7 2018" and "14:30" become "Apr 7 2018 14:30".
                            String dateString = timeObject.optString("Dt");
                            String timeString = timeObject.optString("stTme");
                            // Sets the zone before parsing, since the format uses the default zone
                            // until then.
                            matchDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            try {
                                // A ParseException leaves matchDateTime as it was, and the
                                // upcoming view then keeps its earlier description.
                                cricDetails.setMatchDateTime(matchDateFormat.parse(dateString + " " + timeString));
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        return;
                    }
                    // A JSONException or a null result skips this update, so the bar keeps what it
                    // showed.
                    updateScoreboard(0, "", "");
                }
            }

        });
    }

    /**
     * Redraws the bar from cricDetails by live value: 0 shows the batting team's score in that
     * team's colours, -1 shows the final status with both team names, and any other value shows
     * the start time. A celebration type of 4, 6 or 15 then overwrites the description with a
     * highlight naming the batter or bowler; any other value, such as the 0 passed after a feed
     * fetch, leaves it alone.
     */
    private void updateScoreboard(int celebrationType, String batter, String bowler) {

        if (cricDetails.getLive() == 0) {
            for (int i = 0; i < cricDetails.getTeamMatchDetails().size(); i++) {
                // Only an entry typed batting is drawn; if no team has that type the bar keeps its
                // earlier text and colours.
                if ("batting".equals(cricDetails.getTeamMatchDetails().get(i).getType())) {

                    TeamMatchDetails teamMatchDetails = cricDetails.getTeamMatchDetails().get(i);
                    battingTeamView.setText(teamMatchDetails.getTeamName());
                    // Example: run "142" and wicket "3" show as "142/3", and overs "16.2" show as
                    // "OV: 16.2".
                    scoreCardView.setText(teamMatchDetails.getRun() + "/" + teamMatchDetails.getWicket());
                    overView.setText("OV: " + teamMatchDetails.getOver());
                    descriptionView.setVisibility(View.VISIBLE);

                    descriptionView.setText(cricDetails.getMatchStatusDescription());
                    // Bar and status colours follow the batting team, so they change when the
                    // innings change.
                    actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(getTeamColor(teamMatchDetails.getTeamName()))));
                    setStatusBarColor(getTeamDarkColor(teamMatchDetails.getTeamName()));
                    // CSK and KXIP get black text and a black back arrow; every other name,
                    // unknown ones included, gets white.
                    if(teamMatchDetails.getTeamName().equals("CSK")||teamMatchDetails.getTeamName().equals("KXIP")) {
                        scoreCardView.setTextColor(getResources().getColor(R.color.text_black));
                        overView.setTextColor(getResources().getColor(R.color.text_black));
                        battingTeamView.setTextColor(getResources().getColor(R.color.text_black));
                        backButton.setImageResource(R.drawable.arrow_left_black);
                        descriptionView.setTextColor(getResources().getColor(R.color.text_black));
                    }else{
                        scoreCardView.setTextColor(getResources().getColor(R.color.white));
                        overView.setTextColor(getResources().getColor(R.color.white));
                        battingTeamView.setTextColor(getResources().getColor(R.color.white));
                        backButton.setImageResource(R.drawable.arrow_left_white);
                        descriptionView.setTextColor(getResources().getColor(R.color.white));
                    }


                }
            }
        } else if (cricDetails.getLive() == -1) {
            battingTeamView.setText("");
            overView.setText("");
            descriptionView.setText(cricDetails.getMatchStatusDescription());
            descriptionView.setVisibility(View.VISIBLE);
            // Needs at least two teams in the list to build the "A vs B" line.
            scoreCardView.setText(cricDetails.getTeamMatchDetails().get(0).getTeamName() + " vs " + cricDetails.getTeamMatchDetails().get(1).getTeamName());
        } else {
            battingTeamView.setText("");
            overView.setText("");
            // If the start time never parsed, the description keeps whatever it showed before.
            if (cricDetails.getMatchDateTime() != null)
                descriptionView.setText("Starts on " + displayDateFormat.format(cricDetails.getMatchDateTime()));
            descriptionView.setVisibility(View.VISIBLE);
            scoreCardView.setText(cricDetails.getTeamMatchDetails().get(0).getTeamName() + " vs " + cricDetails.getTeamMatchDetails().get(1).getTeamName());
        }
        // These checks run after the live branches, so a highlight replaces the description they
        // set.
        if (celebrationType == 4) {
            descriptionView.setText(batter + " scores a 4!");
        } if (celebrationType == 6) {
            descriptionView.setText(batter + " scores a 6!");
        } if (celebrationType == 15) {
            descriptionView.setText(bowler + " takes a wicket!");
        }
    }

    /**
     * Takes a color resource id and resolves it; before Lollipop the method does nothing. The
     * bar-background flag must be on and translucency off for the colour to show.
     */
    private void setStatusBarColor(int color) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(color));
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the realtime connection, so no further channel messages reach the listener after
        // the screen is gone.
        ablyRealtime.close();
        super.onDestroy();
    }

    /**
     * Initialize the connection to Ably
     * @throws AblyException
     */
    private void initAbly() throws AblyException {
        ablyRealtime = new AblyRealtime("YOUR_ABLY_API_KEY");
        // With echo off the server does not send the user's own publishes back, so the local
        // bubble added in sendMessage is the only live copy.
        ablyRealtime.options.echoMessages = false;
    }

    /**
     * Load the previous messages
     * @throws AblyException
     */
    private void loadHistory() throws AblyException {
        // history() blocks, so it runs on a new thread; the add methods post each bubble to the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for oldest first, at most 900 messages; only this first page of results
                    // is read.
                    Param range[] = new Param[]{new Param("direction", "forwards"), new Param("limit", 900)};
                    PaginatedResult<Message> result = ablyRealtime.channels.get(channelName).history(range);

                    Message[] messageHistory = result.items();

                    for (int i = 0; i < messageHistory.length; i++) {
                        Message message = messageHistory[i];
                        //message from own team
                        if (message.name.equals(teamName)) {
                            try {
                                // The payload is parsed as JSON with message and senderName
                                // fields, as publishMessage sends them; a malformed payload skips
                                // only that message, and missing fields become empty strings.
                                JSONObject jsonObject = new JSONObject(message.data.toString());
                                addIncomingMessage(jsonObject.optString("message"), -1, jsonObject.optString("senderName"), message.name);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            //message from opponent team
                            otherTeamName = message.name;
                            try {
                                JSONObject jsonObject = new JSONObject(message.data.toString());
                                addOpponentMessage(jsonObject.optString("message"), -1, jsonObject.optString("senderName"), message.name);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } catch (Exception e) {
                    // Any other failure, such as a network error, ends the whole history load with
                    // only a printed trace.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Subscribe to the channel on Ably to get live messages
     * @throws AblyException
     */
    private void subscribeToChannel() throws AblyException {
        Channel channel = ablyRealtime.channels.get(channelName);
        try {
            // The listener never touches views directly; display goes through the add methods,
            // which post to the UI thread.
            channel.subscribe(new Channel.MessageListener() {
                @Override
                public void onMessage(Message message) {
                    //message from own team
                    if (message.name.equals(teamName)) {
                        try {
                            JSONObject jsonObject = new JSONObject(message.data.toString());
                            addIncomingMessage(jsonObject.optString("message"), -1, jsonObject.optString("senderName"), message.name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        //message from opponent team
                        otherTeamName = message.name;
                        try {
                            JSONObject jsonObject = new JSONObject(message.data.toString());
                            addOpponentMessage(jsonObject.optString("message"), -1, jsonObject.optString("senderName"), message.name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        } catch (AblyException e) {
            e.printStackTrace();
        }
    }

    //when current user send message
    private void sendMessage(String message) {

        // Shown at once as "You" in the user's team colour before publishing; a failed publish is
        // only printed and the bubble stays.
        ChatMessage chatMessage = new ChatMessage(message, true, false, getTeamColor(this.teamName), "You", teamName);
        chatAdapter.add(chatMessage);
        recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);

        try {
            publishMessage(message);
        } catch (AblyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Publish the message to Ably service
     * @param messageToSend
     * @throws AblyException
     */
    private void publishMessage(String messageToSend) throws AblyException {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message", messageToSend);
        // userName is empty when no account has been found, so such a message carries an empty
        // sender name.
        jsonObject.addProperty("senderName", userName);
        Channel channel = ablyRealtime.channels.get(channelName);
        try {
            // Published with the team name as message name, which receivers compare with their own
            // team to choose the bubble side.
            channel.publish(teamName, jsonObject);
        } catch (AblyException e) {
            e.printStackTrace();
        }
    }

    //when a member of own team sends message
    private void addIncomingMessage(final String message, final int sequenceNumber, final String senderName, String sendingTeam) {
        // Built on the calling thread, while the adapter change and the scroll run on the UI
        // thread.
        final ChatMessage chatMessage = new ChatMessage(message, true, false, getTeamColor(this.teamName), senderName, sendingTeam);

        runOnUiThread(new Runnable() {
            public void run() {
                if (sequenceNumber < 0) {
                    chatAdapter.add(chatMessage);
                    recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                }
            }
        });
    }

    //when opponent team send message
    private void addOpponentMessage(final String message, final int sequenceNumber, final String senderName, String sendingTeam) {
        // The colour comes from otherTeamName, which the caller sets just before; the false flag
        // marks it as the opponent side.
        final ChatMessage chatMessage = new ChatMessage(message, false, false, getTeamColor(otherTeamName), senderName, sendingTeam);

        runOnUiThread(new Runnable() {
            public void run() {
                if (sequenceNumber < 0) {
                    chatAdapter.add(chatMessage);
                    recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                }
            }
        });
    }

    //Used to get Teams specific Color for Theme
    private int getTeamColor(String teamName) {
        int color = R.color.IPL_color;
        // Returns a color resource id, not a color value, which callers resolve with
        // getResources().getColor. Unknown names return the IPL color, and a null name throws
        // NullPointerException from the string switch.
        switch (teamName) {
            case "CSK":
                color = R.color.csk_color_primary;
                break;
            case "KKR":
                color = R.color.kkr_color_primary;
                break;
            case "MI":
                color = R.color.mi_color_primary;
                break;
            case "KXIP":
                color = R.color.kxp_color_primary;
                break;
            case "RR":
                color = R.color.rr_color_primary;
                break;
            case "RCB":
                color = R.color.rcb_color_primary;
                break;
            case "SRH":
                color = R.color.srh_color_primary;
                break;
            case "DD":
                color = R.color.dd_color_primary;
                break;
            case "IPL":
                color = R.color.IPL_color;
                break;
        }
        return color;
    }

    /**
     * Same lookup as getTeamColor but for the dark variant used on the status bar; unknown names
     * get the IPL dark colour and a null name throws NullPointerException.
     */
    private int getTeamDarkColor(String teamName) {
        int color = R.color.IPL_color_dark;
        switch (teamName) {
            case "CSK":
                color = R.color.csk_color_primary_dark;
                break;
            case "KKR":
                color = R.color.kkr_color_primary_dark;
                break;
            case "MI":
                color = R.color.mi_color_primary_dark;
                break;
            case "KXIP":
                color = R.color.kxp_color_primary_dark;
                break;
            case "RR":
                color = R.color.rr_color_primary_dark;
                break;
            case "RCB":
                color = R.color.rcb_color_primary_dark;
                break;
            case "SRH":
                color = R.color.srh_color_primary_dark;
                break;
            case "DD":
                color = R.color.dd_color_primary_dark;
                break;
            case "IPL":
                color = R.color.IPL_color_dark;
                break;

        }
        return color;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.et_message:
                // A signed-in user gets no action here; otherwise a bottom sheet offers Google
                // sign-in and closes when its button is pressed.
                if (userId.isEmpty()) {
                    final BottomSheetDialog dialog = new BottomSheetDialog(this);

                    View layout = getLayoutInflater().inflate(R.layout.sign_in_prompt_layout, null);

                    SignInButton signInButton = layout.findViewById(R.id.sign_in_button);
                    signInButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startSignIn();
                            dialog.dismiss();
                        }
                    });

                    dialog.setContentView(layout);
                    dialog.show();
                }
                break;
        }
    }

    private void startSignIn() {

        Intent signInIntent = signInClient.getSignInIntent();
        // The request code must match the one onActivityResult checks.
        startActivityForResult(signInIntent, 12656);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12656) {
            // getSignedInAccountFromIntent returns a task even for a cancelled or failed sign-in;
            // the failure surfaces as an ApiException in handleSignInResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * On success this fills the user fields, unlocks the field and writes the Firebase record; on
     * ApiException nothing changes, so userId stays empty and tapping the field offers the sign-in
     * sheet again.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

// Signed in successfully, show authenticated UI.
            userName = account.getDisplayName();
            userEmail = account.getEmail();
            userId = account.getId();
            messageInput.setFocusableInTouchMode(true);
            writeUser();
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
        }
    }
}
