/*
 * Signs in a user, opens HomeActivity without extras and checks that its pager starts on page 0
 * with the card stack shown, and that moving to page 1 brings up the chat list.
 */
package dating.app.flirt.chat.matcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.viewpager.widget.ViewPager;

import dating.app.flirt.chat.matcher.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void homeOpensOnTheCardsAndTheChats() {
        signIn("Ann", "female", "05/04/1995");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(home.findViewById(R.id.activity_main_card_stack_view));
        pager.setCurrentItem(1);
        // The chat list is awaited rather than asserted, because its view need not exist right
        // after setCurrentItem.
        await("the chat list page", () -> home.findViewById(R.id.rv_recycler_view) != null);
    }
}
