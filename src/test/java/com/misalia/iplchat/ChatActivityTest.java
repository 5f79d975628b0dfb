/*
 * Drives ChatActivity under Robolectric against the match feed that Feed serves. Each test opens
 * one or more chat screens through open, which passes the team and both_sides extras, types into
 * the box with send, and reads RecyclerView rows through list, row and layoutOf. The @Before step
 * rewrites the feed as an in-progress CSK-versus-KKR match, so a test that needs another match
 * calls Feed.serve before opening. The chat history and the score bar arrive from other threads
 * and are waited for with Feed.await or Feed.settle, while sent messages are checked straight
 * after send.
 */
package com.misalia.iplchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzq;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.firebase.database.FirebaseDatabase;
import com.misalia.iplchat.Adapters.ChatMessageAdapter;
import com.misalia.iplchat.Models.ChatMessage;
import com.misalia.iplchat.Models.CricDetails;
import com.misalia.iplchat.Models.userData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Account used by the tests that sign in; its id 42 is the key the sign-in test reads under
     * users, and its display name is the sender name the other side shows.
     */
    private static final GoogleSignInAccount RAVI = GoogleSignInAccount.create("42", null, "ravi@example.com", "Ravi",
            null, null, "ravi42", new HashSet<Scope>());

    @Before
    public void signedOut() throws Exception {
        zzq.zze(RuntimeEnvironment.getApplication()).clear();
        // Every test starts from this feed, with CSK batting at 145/3 after 17.2 overs; the bar
        // tests that expect CSK as the batting side rely on it.
        Feed.serve(Feed.inProgress("145", "3", "17.2"));
    }

    private static ChatActivity open(String team, String match) {
        return openController(team, match).get();
    }

    /**
     * setup() runs create, start and resume, so the screen is live before any view is touched;
     * returning the controller lets a test drive later lifecycle steps, as the closed-chat test
     * does.
     */
    private static ActivityController<ChatActivity> openController(String team, String match) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("team", team).putExtra("both_sides", match);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    /**
     * Measures and lays out by hand because a RecyclerView creates no view holders without a
     * layout pass, so findViewHolderForAdapterPosition would return null; the 5000-pixel height
     * leaves room for every row these tests add.
     */
    private static RecyclerView list(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    /**
     * Throws a NullPointerException when the position has no laid-out row.
     */
    private static View row(Activity chat, int position) {
        return list(chat).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Goes through the real send button, so the activity's own handling, such as dropping an empty
     * box, applies.
     */
    private static void send(Activity chat, String message) {
        ((EditText) chat.findViewById(R.id.et_message)).setText(message);
        chat.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void messagesReachTheOtherSideAndLaterClientsReadTheHistory() throws Exception {
        // Passing RAVI in before opening puts both screens under one account, so the split between
        // "You" and a sender name checked below can only come from the team each screen was opened
        // with.
        zzq.zze(RuntimeEnvironment.getApplication()).zzd(GoogleSignInOptions.DEFAULT_SIGN_IN, RAVI);
        // Both screens share one both_sides value and so one conversation; each test uses its own
        // suffix so that messages kept from other tests never enter these counts.
        ChatActivity csk = open("CSK", "CSKvsKKR-history");
        ChatActivity kkr = open("KKR", "CSKvsKKR-history");

        send(csk, "Whistle podu");
        send(kkr, "Korbo lorbo");

        View mine = row(csk, 0);
        assertEquals("Whistle podu", text(mine, R.id.tv_message));
        assertEquals("You", text(mine, R.id.senderName_tv));
        assertEquals(R.layout.item_mine_message, layoutOf(csk, 0));
        View received = row(kkr, 0);
        assertEquals("Whistle podu", text(received, R.id.tv_message));
        assertEquals("Ravi", text(received, R.id.senderName_tv));
        assertEquals(R.layout.item_other_message, layoutOf(kkr, 0));
        // The received bubble takes the sender's team colour, CSK's primary, not the colour of the
        // reader's team.
        assertEquals(kkr.getResources().getColor(R.color.csk_color_primary),
                ((ColorDrawable) received.findViewById(R.id.message_view).getBackground()).getColor());
        // The CSK screen holds its own message and KKR's reply at once, without any waiting.
        assertEquals(2, list(csk).getAdapter().getItemCount());

        // A screen opened after both sends gets them only as stored history, which arrives later,
        // hence the await.
        final ChatActivity later = open("KKR", "CSKvsKKR-history");
        Feed.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(later).getAdapter().getItemCount() == 2;
            }
        });
        assertEquals("Whistle podu", text(row(later, 0), R.id.tv_message));
        assertEquals(R.layout.item_other_message, layoutOf(later, 0));
        assertEquals("Korbo lorbo", text(row(later, 1), R.id.tv_message));
        // Both messages were sent under RAVI, yet this KKR client marks only KKR's message as its
        // own and CSK's as received.
        assertEquals(R.layout.item_mine_message, layoutOf(later, 1));
    }

    /**
     * Maps the adapter's view type back to a layout: type 0 is read as the own-message layout and
     * every other type as the received one.
     */
    private static int layoutOf(Activity chat, int position) {
        return list(chat).getAdapter().getItemViewType(position) == 0
                ? R.layout.item_mine_message : R.layout.item_other_message;
    }

    @Test
    public void closedChatReceivesNoMoreMessages() throws Exception {
        ChatActivity csk = open("CSK", "CSKvsKKR-closed");
        ActivityController<ChatActivity> kkr = openController("KKR", "CSKvsKKR-closed");
        // The KKR screen is destroyed before CSK sends; since delivery to a live screen shows
        // without waiting, an empty list checked at once is meaningful.
        kkr.pause().stop().destroy();

        send(csk, "Anyone there?");
        // get() still returns the destroyed activity, whose list must stay empty.
        assertEquals(0, list(kkr.get()).getAdapter().getItemCount());
    }

    @Test
    public void imageMessageStillTakesItsSenderInARecycledRow() {
        ChatMessageAdapter adapter = new ChatMessageAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
                new ChatMessage("Whistle podu", false, false, R.color.csk_color_primary, "Ravi", "CSK"),
                new ChatMessage("", false, true, R.color.kkr_color_primary, "Shah", "KKR")));
        // One holder of view type 1 is bound to position 0 and then to position 1, as a recycled
        // row would be, so the second bind must overwrite every field the first one set.
        ChatMessageAdapter.MessageHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 1);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);

        // If binding the second message skipped the text views, "Ravi" and "Whistle podu" from the
        // first bind would remain.
        assertEquals("Shah", text(row.itemView, R.id.senderName_tv));
        assertEquals("", text(row.itemView, R.id.tv_message));
    }

    @Test
    public void emptyBoxSendsNothingAndBackClosesTheChat() throws Exception {
        ChatActivity csk = open("CSK", "CSKvsKKR-empty");
        ChatActivity kkr = open("KKR", "CSKvsKKR-empty");

        // An empty box must neither add a row on the sending screen nor reach the other one.
        send(csk, "");
        assertEquals(0, list(csk).getAdapter().getItemCount());
        assertEquals(0, list(kkr).getAdapter().getItemCount());

        csk.findViewById(R.id.back_button).performClick();
        assertTrue(csk.isFinishing());
    }

    @Test
    public void tapOnTheBoxWhileSignedOutSignsInAndKeepsTheUser() throws Exception {
        ChatActivity chat = open("CSK", "CSKvsKKR-signin");
        EditText box = chat.findViewById(R.id.et_message);
        // While signed out the box cannot take focus from touch, so a tap goes to the click path
        // that offers sign-in.
        assertFalse(box.isFocusableInTouchMode());

        box.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        SignInButton signIn = sheet.findViewById(R.id.sign_in_button);
        // The click goes to the SignInButton's first child, the inner button that takes the touch.
        signIn.getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(12656, request.requestCode);

        // A successful sign-in result carrying RAVI, delivered to the request just captured.
        Intent result = new Intent().putExtra("googleSignInAccount", RAVI)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, result);

        // After the result the box accepts focus, and the user record is kept under users by the
        // account id 42 with RAVI's name and email.
        assertTrue(box.isFocusableInTouchMode());
        userData user = (userData) FirebaseDatabase.getInstance().getReference().child("users").child("42").getValue();
        assertEquals("Ravi", user.get_name());
        assertEquals("ravi@example.com", user.get_emailId());
    }

    @Test
    public void barShowsTheBattingSideInItsColours() throws Exception {
        // Opened as KKR, yet the bar shows the batting side from the feed, which is CSK.
        final ChatActivity chat = open("KKR", "CSKvsKKR-bar");
        final TextView batting = chat.findViewById(R.id.batting_team);
        // The bar fills from a feed reply on another thread, so wait for any text at all.
        Feed.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return batting.getText().length() > 0;
            }
        });

        assertEquals("CSK", batting.getText().toString());
        assertEquals("145/3", text(chat.getWindow().getDecorView(), R.id.score_card));
        assertEquals("OV: 17.2", text(chat.getWindow().getDecorView(), R.id.over));
        assertEquals("CSK need 30 runs", text(chat.getWindow().getDecorView(), R.id.description));
        // With CSK batting the name is drawn in text_black.
        assertEquals(chat.getResources().getColor(R.color.text_black), batting.getCurrentTextColor());

        CricDetails details = new CricDetails();
        details.setLive(0);
        details.getTeamMatchDetails().add(MainActivityTest.team("KKR", "batting", "60", "1", "6.1"));
        details.getTeamMatchDetails().add(MainActivityTest.team("CSK", "bowling", "145", "3", "17.2"));
        // A broadcast on the cric-details action with KKR now batting and celebration type 6.
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("cric-details").putExtra("object", details)
                .putExtra("celebrationType", 6).putExtra("battingTeam", "KKR").putExtra("bowlingTeam", "CSK"));
        // LocalBroadcastManager.sendBroadcast delivers through a handler on the main looper, so
        // the looper must be idled before the bar changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("KKR", batting.getText().toString());
        // The celebration line takes the place of the status: type 6 with batting team KKR reads
        // "KKR scores a 6!".
        assertEquals("KKR scores a 6!", text(chat.getWindow().getDecorView(), R.id.description));
        // With KKR batting the name turns white, where CSK batting gave text_black.
        assertEquals(chat.getResources().getColor(R.color.white), batting.getCurrentTextColor());
    }

    @Test
    public void barCopesWithAnUnknownSideAndARainBreakWithoutScores() throws Exception {
        // IND against AUS, sides the test treats as unknown; AUS has no innings element.
        Feed.serve(Feed.match("inprogress", "", "IND", "AUS", "<mscr><btTm sName=\"IND\"><Inngs r=\"80\" wkts=\"2\" "
                + "ovrs=\"9.1\"/></btTm><blgTm sName=\"AUS\"/></mscr>"));
        final ChatActivity chat = open("IND", "INDvsAUS");
        final TextView batting = chat.findViewById(R.id.batting_team);
        Feed.settle(chat);
        assertEquals("IND", batting.getText().toString());
        send(chat, "Come on India");
        // A message from an unknown side is drawn in IPL_color instead of a team colour.
        assertEquals(chat.getResources().getColor(R.color.IPL_color),
                ((ColorDrawable) row(chat, 0).findViewById(R.id.message_view).getBackground()).getColor());

        // A rain break with an empty scores string leaves the batting name empty.
        Feed.serve(Feed.match("rain", "Rain stops play", "CSK", "KKR", ""));
        ChatActivity rain = open("CSK", "CSKvsKKR-rain");
        Feed.settle(rain);
        assertEquals("", text(rain.getWindow().getDecorView(), R.id.batting_team));
    }

    @Test
    @Config(qualifiers = "fr")
    public void barShowsTheStartUnderAFrenchLocaleAndBothSidesWithoutAReadableStart() throws Exception {
        Feed.serve(Feed.match("preview", "", "MI", "RCB", ""));
        ChatActivity chat = open("MI", "MIvsRCB-fr");
        Feed.settle(chat);
        // Feed.startsOn formats under the fr qualifier, so the bar must read the feed's English
        // month and still write the start in French.
        assertEquals(Feed.startsOn(), text(chat.getWindow().getDecorView(), R.id.description));

        // With the date replaced by TBC the start cannot be parsed, and the bar shows both sides
        // instead.
        Feed.serve(Feed.match("preview", "", "MI", "RCB", "").replace("Apr 12 2018", "TBC"));
        ChatActivity unread = open("MI", "MIvsRCB-tbc");
        Feed.settle(unread);
        assertEquals("MI vs RCB", text(unread.getWindow().getDecorView(), R.id.score_card));
    }

    @Test
    public void barShowsBothSidesForACompleteMatch() throws Exception {
        Feed.serve(Feed.match("complete", "KKR won by 5 wkts", "CSK", "KKR", ""));
        final ChatActivity chat = open("KKR", "CSKvsKKR-complete");
        final TextView description = chat.findViewById(R.id.description);
        Feed.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return description.getText().length() > 0;
            }
        });

        // A finished match shows both sides where the score would go and its result as the
        // description.
        assertEquals("CSK vs KKR", text(chat.getWindow().getDecorView(), R.id.score_card));
        assertEquals("KKR won by 5 wkts", description.getText().toString());
    }
}
