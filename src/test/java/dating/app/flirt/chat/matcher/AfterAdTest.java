/*
 * Drives the after-ad matches screen under Robolectric. It checks the screen's two texts against
 * string resources, checks that the share button starts HomeActivity with position "2", and checks
 * that the save button finishes the screen.
 */
package dating.app.flirt.chat.matcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import dating.app.flirt.chat.matcher.activities.AfterAdMatchesActivity;
import dating.app.flirt.chat.matcher.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AfterAdTest extends AppTest {

    @Test
    public void textsShareAndSave() {
        // A signed-in user with a stored id, token and profile exists before the screen is
        // created.
        signIn("Ivo", "male", "09/10/1989");
        AfterAdMatchesActivity screen = Robolectric.buildActivity(AfterAdMatchesActivity.class).setup().get();
        assertEquals(screen.getString(R.string.reward_header_match), text(screen, R.id.about_text1));
        assertEquals(screen.getString(R.string.reward_sentence_match), text(screen, R.id.about_text2));

        screen.findViewById(R.id.shareBtn).performClick();
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // checked once.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("2", share.getStringExtra("position"));
        // HomeActivity has two pages; position 2 lands on the last, the chats.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, share).setup().get();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());

        screen.findViewById(R.id.saveBtn).performClick();
        // isFinishing is true once the click handler has called finish().
        assertTrue(screen.isFinishing());
    }

    private static String text(AfterAdMatchesActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
