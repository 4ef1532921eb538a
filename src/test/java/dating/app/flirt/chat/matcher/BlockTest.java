/*
 * Drives a full block and unblock round trip through the app's screens. Two users sign in and
 * match, and the home page opens on its chat list. A row tap opens ChatActivity, and its name
 * label opens DetailActivity2. Each activity is built from the Intent the previous one recorded,
 * so this order is required. The detail button toggles the block on screen and in the profile that
 * Me reloads. The chat menu then blocks again, and a refresh of the same home instance must leave
 * the list empty.
 */
package dating.app.flirt.chat.matcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dating.app.flirt.chat.matcher.activities.ChatActivity;
import dating.app.flirt.chat.matcher.activities.DetailActivity2;
import dating.app.flirt.chat.matcher.activities.HomeActivity;
import dating.app.flirt.chat.matcher.fragments.ChatFragmentTest;
import dating.app.flirt.chat.matcher.requests.ReverseReviewRequest;
import dating.app.flirt.chat.matcher.requests.ReviewRequest;
import dating.app.flirt.chat.matcher.utils.Me;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class BlockTest extends AppTest {

    @Test
    public void blockFromTheDetailsButtonAndFromTheChatMenu() {
        String bert = signIn("Bert", "male", "01/02/1990");
        String ada = signIn("Ada", "female", "05/06/1992");
        // A "yes" review both ways makes the two users a match, which a chat row needs.
        new ReviewRequest(host, ada, bert, "yes").makeRequest();
        new ReverseReviewRequest(host, ada, bert, "yes").makeRequest();
        // The match lands on the server asynchronously, so the wait polls the chat loader for the
        // user signed in last until exactly one chat comes back.
        await("the match", () -> {
            ArrayList<?> chats = new ChatFragmentTest.AppListLoader(host, ada).loadInBackground();
            return chats != null && chats.size() == 1;
        });
        // The "position" extra of "1" opens HomeActivity on its chat list page, which shows the
        // chats of the user signed in last.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("position", "1"))
                .setup().get();
        RecyclerView list = home.findViewById(R.id.rv_recycler_view);
        await("Bert's row", () -> list.getChildCount() == 1);

        // The row opens the chat, the name in its bar the details.
        list.getChildAt(0).findViewById(R.id.card_view).performClick();
        // Robolectric records started activities rather than launching them, so the Intent from
        // the row tap is built into a real ChatActivity by hand.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        chat.findViewById(R.id.friendLabel).performClick();
        Intent toDetails = shadowOf(chat).getNextStartedActivity();
        assertEquals(DetailActivity2.class.getName(), toDetails.getComponent().getClassName());
        DetailActivity2 details = Robolectric.buildActivity(DetailActivity2.class, toDetails).setup().get();

        Button block = details.findViewById(R.id.block);
        Me me = new Me(host);
        // Labels are compared with string resources rather than literals, so the check holds
        // whatever the resources resolve to.
        assertEquals(details.getString(R.string.block), block.getText().toString());
        block.performClick();
        assertEquals(details.getString(R.string.unblock), block.getText().toString());
        // The label flips at once, but the saved block list changes only after the request, so
        // each poll reloads the profile.
        await("Bert on the saved block list", () -> me.loadMe().getBlock().contains(bert));
        block.performClick();
        assertEquals(details.getString(R.string.block), block.getText().toString());
        // Empty rather than merely missing the partner, because nobody else was ever blocked.
        await("Bert off the saved block list", () -> me.loadMe().getBlock().isEmpty());

        // Block and report share the action_settings id in these tests; only the title differs, so
        // the title selects the block action.
        RoboMenuItem blockUser = new RoboMenuItem(R.id.action_settings);
        blockUser.setTitle(chat.getString(R.string.block_user));
        chat.onOptionsItemSelected(blockUser);
        assertEquals(HomeActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        await("Bert blocked from the chat", () -> me.loadMe().getBlock().contains(bert));

        // The home activity built earlier is still alive; refreshing it must drop the blocked
        // partner, leaving zero rows and the visible empty-state text.
        home.findViewById(R.id.refresh_btn).performClick();
        TextView status = home.findViewById(R.id.status_text);
        await("Bert gone from the chats", () -> list.getChildCount() == 0 && status.getVisibility() == View.VISIBLE);
    }
}
