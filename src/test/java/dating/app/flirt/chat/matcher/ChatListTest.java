/*
 * Checks the home page's chat list and its parts: the loader that turns the server's chats into
 * People, the adapter that binds rows, and the socket the list fragment keeps open. Tests sign
 * users in, match them with paired review requests and send messages over a socket of their own.
 * Each test then waits until the loader sees the expected data before looking at the screen, so
 * screen checks cannot race the server. Message times are Unix seconds offset from now, and they
 * alone decide the newest-first order.
 */
package dating.app.flirt.chat.matcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import dating.app.flirt.chat.matcher.activities.ChatActivity;
import dating.app.flirt.chat.matcher.activities.HomeActivity;
import dating.app.flirt.chat.matcher.fragments.ChatAdapter;
import dating.app.flirt.chat.matcher.fragments.ChatFragmentTest;
import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.requests.ReverseReviewRequest;
import dating.app.flirt.chat.matcher.requests.ReviewRequest;
import dating.app.flirt.chat.matcher.utils.Me;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ChatListTest extends AppTest {

    /**
     * Unix seconds, the unit of the message "time" field; offsets such as now - 200 order messages
     * without any real waiting.
     */
    private final long now = System.currentTimeMillis() / 1000;
    /**
     * Created lazily by say and reused for every message of one test; it stays null when a test
     * sends nothing.
     */
    private Socket other;

    @After
    public void closeSocket() {
        // Tests that never call say leave it null, so there is nothing to close.
        if (other != null) {
            other.close();
        }
    }

    @Test
    public void listsMatchesNewestMessageFirstAfterARefresh() throws Exception {
        String bert = signIn("Bert", "male", "01/02/1990");
        String cleo = signIn("Cleo", "female", "03/04/1991");
        String ada = signIn("Ada", "female", "05/06/1992");
        HomeActivity home = chatPage();
        TextView status = home.findViewById(R.id.status_text);
        // Before any match, the status text shows the no_chats string.
        await("no chats", () -> status.getVisibility() == View.VISIBLE
                && home.getString(R.string.no_chats).equals(status.getText().toString()));

        match(ada, bert);
        match(ada, cleo);
        // The first chat's message is 200 s old and the second's 100 s, so newest first puts the
        // second partner on top even though she matched later.
        say(bert, ada, "hi Ada", now - 200);
        say(ada, cleo, "hi Cleo", now - 100);
        // Waits until the loader already returns both chats in order, so the refresh below reads a
        // settled server.
        await("both chats on the server", () -> messages(chats()).equals(Arrays.asList("hi Cleo", "hi Ada")));
        home.findViewById(R.id.refresh_btn).performClick();
        await("two rows", () -> rows(home).size() == 2);
        // Each row reads "partner name: last message", whichever side sent that message.
        assertEquals(Arrays.asList("Cleo: hi Cleo", "Bert: hi Ada"), rows(home));
        // Hidden once rows are shown (this needs the swipe layout).
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void aMessageToTheUserReloadsTheList() throws Exception {
        String bert = signIn("Bert", "male", "01/02/1990");
        String cleo = signIn("Cleo", "female", "03/04/1991");
        String ada = signIn("Ada", "female", "05/06/1992");
        match(ada, bert);
        say(bert, ada, "hi Ada", now - 100);
        await("the match", () -> messages(chats()).equals(Arrays.asList("hi Ada")));
        // As after leaving a chat opened from this list.
        Me me = new Me(host);
        // The list is opened with this saved socket value in place, and the reload below must
        // still happen with it set.
        me.setSocket("chat");
        me.saveSocket();
        HomeActivity home = chatPage();
        await("one row", () -> rows(home).size() == 1);

        match(ada, cleo);
        await("the new match", () -> chats().size() == 2);
        // The socket is read by reflection through the static chatListFragment on ChatActivity.
        // The message is sent only after it connects; otherwise the event could pass before the
        // list listens.
        Socket listening = (Socket) field(ChatActivity.chatListFragment, "socket");
        await("the list's socket", listening::connected);
        // Sent at now, newer than the other chat's 100 s old message, so this partner's row must
        // come first after the reload.
        say(cleo, ada, "are you there?", now);
        await("the reload", () -> rows(home).size() == 2);
        assertEquals(Arrays.asList("Cleo: are you there?", "Bert: hi Ada"), rows(home));
    }

    @Test
    public void leavingTheListClosesItsSocket() throws Exception {
        signIn("Ada", "female", "05/06/1992");
        ActivityController<HomeActivity> page = Robolectric.buildActivity(HomeActivity.class).setup();
        // Waiting for the connection first means the later wait proves that destroying the page
        // closed the socket, not that it never opened.
        Socket listening = (Socket) field(ChatActivity.chatListFragment, "socket");
        await("the list's socket", listening::connected);
        page.pause().stop().destroy();
        await("the socket closed", () -> !listening.connected());
    }

    @Test
    public void aVisibleHintBeforeTheViewOnlyAsksForLocation() {
        // With location denied, the fragment's permission request is recorded by the shadow
        // instead of being granted silently.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        ChatFragmentTest list = new ChatFragmentTest();
        // The fragment is added without a container, so it never makes a view.
        activity.getSupportFragmentManager().beginTransaction().add(list, "chats").commitNow();
        list.setUserVisibleHint(true); // as a pager may, before the page's view is made
        // No view exists, yet the hint must still request a location permission without touching
        // one.
        assertNull(list.getView());
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void aRecycledRowShowsNoEarlierMessage() {
        // The second partner has an empty message; both are bound in turn to one holder, as a
        // recycled row would be.
        ChatAdapter adapter = new ChatAdapter(new ArrayList<>(Arrays.asList(partner("Bert", "hi Ada"), partner("Cleo", ""))), host);
        ChatAdapter.MyViewHolder row = adapter.createViewHolder(new FrameLayout(host), 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        // "Cleo: " rather than "Cleo: hi Ada" shows the second bind replaced the earlier message
        // text with the empty one.
        assertEquals("Cleo: ", row.mTextView.getText() + ": " + row.mText.getText());
    }

    @Test
    public void theLoaderDropsBlockedPartnersAndSortsByLastMessageTime() throws Exception {
        String eve = signIn("Eve", "female", "09/10/1994");
        String bert = signIn("Bert", "male", "01/02/1990");
        String cleo = signIn("Cleo", "female", "03/04/1991");
        String dan = signIn("Dan", "male", "07/08/1993");
        String ada = signIn("Ada", "female", "05/06/1992");
        // Each pair is a partner and how many seconds ago the message went: 300, 100 and 200, so
        // newest first gives cleo, dan, bert.
        for (String[] pair : new String[][] {{bert, "300"}, {cleo, "100"}, {dan, "200"}}) {
            match(ada, pair[0]);
            say(pair[0], ada, "hello", now - Long.parseLong(pair[1]));
        }
        match(ada, eve); // no message yet: last
        // The server lists them in sign-up order: Eve, Bert, Cleo, Dan.
        await("four chats", () -> ids(chats()).equals(Arrays.asList(cleo, dan, bert, eve)));

        // Dan is on the saved block list only (as when the server has not caught up).
        Me me = new Me(host);
        People profile = me.loadMe();
        // The block is added only to the locally saved profile, so the loader itself must drop dan
        // from its result.
        profile.getBlock().add(dan);
        new Me(profile, host).saveMe();
        // Dropping dan leaves the others in the same time order.
        assertEquals(Arrays.asList(cleo, bert, eve), ids(chats()));
    }

    /** HomeActivity opened at the chat list, as ChatActivity's back does. */
    private HomeActivity chatPage() {
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("position", "1")).setup().get();
    }

    /** A "yes" both ways. */
    private void match(String me, String other) {
        new ReviewRequest(host, me, other, "yes").makeRequest();
        new ReverseReviewRequest(host, me, other, "yes").makeRequest();
    }

    /** A text message over the socket, as ChatActivity sends it. */
    private void say(String from, String to, String text, long time) throws Exception {
        // The first call opens the connection; later calls in the same test reuse it.
        if (other == null) {
            other = IO.socket("https://api.example/");
            other.connect();
        }
        // Emits client:message with user, recipient, message and time fields and does not wait for
        // delivery; callers poll the loader instead.
        other.emit("client:message", new JSONObject().put("user", from).put("recipient", to)
                .put("message", text).put("time", time));
    }

    /** A chat partner as the list's loader makes one. */
    private People partner(String name, String message) {
        // Only the name and the message matter to the adapter test; the remaining fields are empty
        // strings, an empty list, false or 0.
        People p = new People(name, "", name, "", "", "", "", "", "", "", "", "", "", "", "", "", "1", "", "", "", "",
                "", "", new ArrayList<>(), "", false, "", 0, host);
        p.setMessage(message);
        return p;
    }

    /** What the chat list's loader makes of the server's answer now. */
    private List<People> chats() {
        ArrayList<People> list = new ChatFragmentTest.AppListLoader(host, new Me(host).loadId()).loadInBackground();
        // A null from the loader becomes an empty list, so the waits can keep polling and
        // comparing.
        return list == null ? new ArrayList<>() : list;
    }

    private static List<String> ids(List<People> people) {
        List<String> ids = new ArrayList<>();
        for (People p : people) {
            ids.add(p.get_id());
        }
        return ids;
    }

    private static List<String> messages(List<People> people) {
        List<String> messages = new ArrayList<>();
        for (People p : people) {
            messages.add(p.getMessage());
        }
        return messages;
    }

    /** "name: last message" of each row the list shows. */
    private static List<String> rows(HomeActivity home) {
        // chatRows is inherited from AppTest and reads the rows of the given RecyclerView.
        return chatRows(home.findViewById(R.id.rv_recycler_view));
    }
}
