/*
 * Runs one chat screen end to end against the backend. Two users exchange messages through
 * PictureRequest. ChatActivity is then opened with the extras a chat row puts and checked for
 * history layout, the seen flag, text sending, picture sending with compression, reporting and
 * socket shutdown. The steps share one test because each builds on the list count the previous
 * step left: two rows, then three, then four. History and uploaded files are read straight from
 * the server with OkHttp and the saved token, and reports are counted in the server's request log.
 */
package dating.app.flirt.chat.matcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dating.app.flirt.chat.matcher.activities.ChatActivity;
import dating.app.flirt.chat.matcher.activities.HomeActivity;
import dating.app.flirt.chat.matcher.fragments.MessageAdapter;
import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.requests.PictureRequest;
import dating.app.flirt.chat.matcher.utils.Me;

import io.socket.client.Socket;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class ConversationTest extends AppTest {

    /**
     * Prefix of ChatActivity's extra keys; the gender key uses DetailActivity2's prefix instead.
     */
    private static final String P = "dating.app.flirt.chat.matcher.ChatActivity.";


    @Test
    public void chatShowsHistorySendsTextAndPictureAndReports() throws Exception {
        signIn("Bodo", "male", "02/03/1990");
        // The first user's profile is read before the second sign-in replaces the saved one, so
        // the chat can be opened with that partner's data.
        People other = new Me(host).loadMe();
        String me = signIn("Alma", "female", "07/08/1992");
        String them = other.get_id();
        // The partner's message is awaited before the reply is sent, which fixes the history
        // order: index 0 is theirs and index 1 is the user's own.
        new PictureRequest(host, them, me, "Bodo", "Alma", "Hi Alma", null).makeRequest();
        await("the first message", () -> history(me, them).length() == 1);
        new PictureRequest(host, me, them, "Alma", "Bodo", "Hi Bodo", null).makeRequest();
        await("the second message", () -> history(me, them).length() == 2);

        ActivityController<ChatActivity> opened = Robolectric.buildActivity(ChatActivity.class, openedFromChatList(other)).setup();
        ChatActivity chat = opened.get();
        ListView list = chat.findViewById(R.id.messagesContainer);
        await("the history", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The partner's message sits on the left and the user's own on the right.
        assertRow(list, 0, "Hi Alma", false);
        assertRow(list, 1, "Hi Bodo", true);
        // Opening marks the other's messages to me seen, not mine to them.
        await("seen", () -> history(me, them).optJSONObject(0).optBoolean("seen"));
        // Index 1 is the user's own message, which opening the chat must leave unseen.
        assertFalse(history(me, them).optJSONObject(1).optBoolean("seen"));

        EditText edit = chat.findViewById(R.id.messageEdit);
        Button send = chat.findViewById(R.id.chatSendButton);
        // Whitespace alone keeps the send button disabled; any real text enables it.
        edit.setText("   ");
        assertFalse(send.isEnabled());
        edit.setText("How are you?");
        assertTrue(send.isEnabled());
        send.performClick();
        // The sent text comes back over the socket as a third row, and the input is cleared.
        await("the echo of the sent text", () -> list.getAdapter().getCount() == 3);
        assertRow(list, 2, "How are you?", true);
        assertEquals("", edit.getText().toString());

        File source = new File(chat.getCacheDir(), "picked.jpg");
        // A 2048 by 1024 JPEG in the cache dir gives the picker a file wider than the 1024 px
        // limit.
        ImageIO.write(new BufferedImage(2048, 1024, BufferedImage.TYPE_INT_RGB), "jpg", source);
        // With the permission granted, the plus button opens the picker instead of asking for
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        chat.findViewById(R.id.buttonPlus).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The picker's result is fed back by hand with the file's Uri, which starts the
        // compression and upload.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        await("the picture", () -> list.getAdapter().getCount() == 4);
        String url = ((MessageAdapter) list.getAdapter()).getItem(3).getPicture();
        // The picture message's address must lie under the server's uploads path; the assertion
        // message shows the address.
        assertTrue(url, url.startsWith("https://api.example/uploads/"));
        View row = list.getAdapter().getView(3, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.pictureMessage).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.txtMessage).getVisibility());
        // Compressed before the upload: Luban keeps it within 1024 px.
        try (Response served = get(url)) {
            // 2048 by 1024 scaled to fit within 1024 px keeps its 2:1 ratio and comes back exactly
            // 1024 wide.
            assertEquals(1024, ImageIO.read(served.body().byteStream()).getWidth());
        }

        // Counted before reporting, so the wait looks for a new log line and not for earlier
        // reports.
        long reports = reportsStored();
        RoboMenuItem report = new RoboMenuItem(R.id.action_settings);
        report.setTitle(chat.getString(R.string.report_user));
        chat.onOptionsItemSelected(report);
        await("the report", () -> reportsStored() > reports);
        Intent home = shadowOf(chat).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Reporting sends the user to HomeActivity with position "3".
        assertEquals("3", home.getStringExtra("position"));

        // The chat's socket closes with the screen.
        Socket socket = (Socket) field(chat, "socket");
        assertTrue(socket.connected());
        opened.destroy();
        await("the socket closed", () -> !socket.connected());
    }

    /** The extras ChatAdapter puts when a chat row is tapped. */
    private Intent openedFromChatList(People p) {
        // Every profile field goes in under the ChatActivity prefix, with "chat" as the callee.
        return new Intent(host, ChatActivity.class)
                .putExtra(P + "name", p.getFirst_name()).putExtra(P + "picture", p.getPicture())
                .putExtra(P + "picture1", p.getPicture1()).putExtra(P + "picture2", p.getPicture2())
                .putExtra(P + "picture3", p.getPicture3()).putExtra(P + "picture4", p.getPicture4())
                .putExtra(P + "birthday", p.getUser_birthday()).putExtra(P + "about", p.getAbout())
                .putExtra(P + "id", p.get_id()).putExtra(P + "education", p.getEducation())
                .putExtra(P + "work", p.getWork()).putExtra(P + "hobbies", p.getHobbies())
                .putExtra(P + "location", p.getLocation()).putExtra(P + "latitude", p.getlatitude())
                .putExtra(P + "online", p.getOnline()).putExtra(P + "callee", "chat")
                .putExtra("dating.app.flirt.chat.matcher.DetailActivity2.gender", p.getGender());
    }

    /**
     * Checks one row's text and side. An own message needs right gravity on the bubble and the
     * info line and the ALIGN_PARENT_RIGHT rule on the content; the other side needs the left
     * counterparts. getRules is indexed by rule verb, and nonzero means the rule is set.
     */
    private static void assertRow(ListView list, int i, String text, boolean own) {
        View row = list.getAdapter().getView(i, null, list);
        assertEquals(text, ((TextView) row.findViewById(R.id.txtMessage)).getText().toString());
        int side = own ? Gravity.RIGHT : Gravity.LEFT;
        assertEquals(side, ((LinearLayout.LayoutParams) row.findViewById(R.id.contentWithBackground).getLayoutParams()).gravity);
        assertEquals(side, ((LinearLayout.LayoutParams) row.findViewById(R.id.txtInfo).getLayoutParams()).gravity);
        int[] rules = ((RelativeLayout.LayoutParams) row.findViewById(R.id.content).getLayoutParams()).getRules();
        assertEquals(own, rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
        assertEquals(!own, rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0);
    }

    /**
     * The whole conversation between the two ids as the server returns it, which the indices above
     * read oldest first. Failures become AssertionError, so the await lambdas need no checked
     * exceptions.
     */
    private JSONArray history(String id, String userid) {
        try (Response r = get("https://api.example/api/user/messages?id=" + id + "&userid=" + userid)) {
            return new JSONArray(r.body().string());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each call builds a new client and sends the saved token as the Authorization header; callers
     * must close the Response.
     */
    private Response get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url)
                .addHeader("Authorization", new Me(host).loadToken()).build()).execute();
    }

    /** Reports the stand-in has stored, from its request log (it has no read call for them). */
    private static long reportsStored() {
        // The log sits beside the file named by the jdk.net.hosts.file property, and each
        // successful report POST adds one line with that ending.
        File log = new File(new File(System.getProperty("jdk.net.hosts.file")).getParentFile(), "server.log");
        try {
            return Files.lines(Paths.get(log.getPath())).filter(l -> l.endsWith("POST /api/user/report 200")).count();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
