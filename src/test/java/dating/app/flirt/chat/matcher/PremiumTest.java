/*
 * Robolectric tests of what paying unlocks: the score views on cards, clear (unmasked) scores and
 * a hidden vibe button on the details screen, and the colour of the seen ticks on sent messages.
 * Each check builds the real adapter or activity from the signed-in user's profile as Me loads it.
 * Payment is either the "monthly_paid" default set to "true" or a pay time later than now, and
 * EditRequestPurchase stores the latter on the backend. Because that request ends in a profile
 * refresh that starts HomeActivity, the tests wait for the started activity or the saved pay time
 * before checking the gate.
 */
package dating.app.flirt.chat.matcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import dating.app.flirt.chat.matcher.activities.ActivityPurchasePlus;
import dating.app.flirt.chat.matcher.activities.DetailActivity2;
import dating.app.flirt.chat.matcher.activities.HomeActivity;
import dating.app.flirt.chat.matcher.fragments.CardItemAdapter;
import dating.app.flirt.chat.matcher.fragments.MessageAdapter;
import dating.app.flirt.chat.matcher.fragments.PeopleFragment2;
import dating.app.flirt.chat.matcher.internals.CardStackView;
import dating.app.flirt.chat.matcher.models.ChatMessage;
import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.models.Settings;
import dating.app.flirt.chat.matcher.requests.EditRequestPurchase;
import dating.app.flirt.chat.matcher.utils.Me;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PremiumTest extends AppTest {

    /**
     * The three score views on the details screen. assertGate checks each for the mask filter and
     * the layer type.
     */
    private static final int[] SCORES = {R.id.number1, R.id.number2, R.id.number3};
    /**
     * The prefix of the details screen's extra keys. detailsOf appends each field's name to it.
     */
    private static final String D = "dating.app.flirt.chat.matcher.DetailActivity2.";


    @Test
    public void planTapWithoutBillingThenAPaidTimeShowsTheScores() throws Exception {
        placeAtNewSpot();
        signIn("Radek", "male", "03/03/1991");
        // His cards page posts his position, which puts him at this spot.
        HomeActivity his = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waiting for cards means the page has loaded, and by then his position is stored.
        await("Radek's cards", () -> ((CardStackView) his.findViewById(R.id.activity_main_card_stack_view)).getChildCount() > 0);
        String mine = signIn("Olga", "female", "04/04/1992");
        // Unlike the unpaid defaults used elsewhere, the three flags after the genders are true
        // here.
        saveSettings(new Settings(true, true, true, true, true, 15L, 80L, 0L, 1L, "--"));

        ActivityPurchasePlus plans = Robolectric.buildActivity(ActivityPurchasePlus.class).setup().get();
        plans.findViewById(R.id.layoutButton2).performClick();
        // Without billing set up, the plan tap only shows this toast and stores no payment.
        assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast());
        // The tap left the default unset.
        assertNull(HomeActivity.getDefaults("monthly_paid", plans));

        long now = System.currentTimeMillis() / 1000;
        // Drains the queue so that the next started activity can only be the one the refresh
        // opens.
        while (shadowOf(plans).getNextStartedActivity() != null) {
            // drop the sign-ins' starts of HomeActivity
        }
        // The pay time is 31 days of seconds (2,678,400) past now.
        new EditRequestPurchase(plans, mine, "true", (int) now + 31 * 24 * 3600, "false").makeRequest();
        // Once the refresh has saved the profile, it opens HomeActivity.
        await("the refreshed profile", () -> shadowOf(plans).getNextStartedActivity() != null);
        // The saved profile now carries a pay time later than now, while monthly_paid is still
        // unset.
        assertTrue(new Me(host).loadMe().getPaytimeAndroid() > now);

        // The static flag outlives the earlier HomeActivity, so it is reset before a new one is
        // built.
        PeopleFragment2.alreadyCalled = false;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CardStackView stack = home.findViewById(R.id.activity_main_card_stack_view);
        await("Olga's cards", () -> stack.getChildCount() > 0 && stack.getVisibility() == View.VISIBLE);
        View card = stack.getChildAt(stack.getChildCount() - 1);
        String name = ((TextView) card.findViewById(R.id.item_card_name)).getText().toString();
        assertTrue(name, name.startsWith("Radek"));
        // His card shows scores now that she has paid.
        assertEquals(View.VISIBLE, card.findViewById(R.id.item_card_number1).getVisibility());

        long t = SystemClock.uptimeMillis();
        // A press and release at one point, 50 ms apart, is a tap on the top card, and that tap
        // starts DetailActivity2.
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Builds the details screen from the intent the tap started.
        Activity details = Robolectric.buildActivity(DetailActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The scores arrive asynchronously. A trailing "%" means they are filled in.
        await("the scores", () -> ((TextView) details.findViewById(R.id.number1)).getText().toString().endsWith("%"));
        assertEquals(View.GONE, details.findViewById(R.id.btn_vibe).getVisibility());
        assertNull(((TextView) details.findViewById(R.id.number1)).getPaint().getMaskFilter());
    }

    /** Scores on cards and details, clear scores and blue seen ticks: for "monthly_paid" or a future pay time. */
    @Test
    public void thePaidGate() {
        String mine = signIn("Vera", "female", "06/06/1994");
        // With monthly_paid unset and no pay time, the user is unpaid.
        assertGate(false);
        // The string "false" does not count as paid.
        HomeActivity.setDefaults("monthly_paid", "false", host);
        assertGate(false);
        HomeActivity.setDefaults("monthly_paid", "true", host);
        assertGate(true);
        HomeActivity.setDefaults("monthly_paid", "false", host);
        long now = System.currentTimeMillis() / 1000;
        // A pay time one hour ahead pays on its own, with monthly_paid back at "false".
        new EditRequestPurchase(host, mine, "false", (int) now + 3600, "true").makeRequest();
        await("a future pay time", () -> new Me(host).loadMe().getPaytimeAndroid() > now);
        assertGate(true);
    }

    private void assertGate(boolean paid) {
        People self = new Me(host).loadMe();
        CardItemAdapter cards = new CardItemAdapter(host, null);
        // The user's own profile serves as the card, so no other account is needed.
        cards.add(self);
        View card = cards.getView(0, null, new FrameLayout(host));
        assertEquals(paid ? View.VISIBLE : View.GONE, card.findViewById(R.id.item_card_number1).getVisibility());
        assertEquals(paid ? View.VISIBLE : View.GONE, card.findViewById(R.id.item_card_number3).getVisibility());

        Activity details = Robolectric.buildActivity(DetailActivity2.class, detailsOf(self)).setup().get();
        assertEquals(paid ? View.GONE : View.VISIBLE, details.findViewById(R.id.btn_vibe).getVisibility());
        for (int id : SCORES) {
            TextView score = details.findViewById(id);
            // Unpaid scores carry a mask filter, and paid ones carry none.
            assertEquals(paid, score.getPaint().getMaskFilter() == null);
            // A mask filter is drawn only on a software layer.
            assertEquals(paid, score.getLayerType() != View.LAYER_TYPE_SOFTWARE);
        }

        // A message the user sent that has been seen, which is the only case in which the ticks
        // are drawn.
        ChatMessage seen = new ChatMessage();
        seen.setMe(true);
        seen.setSeen(true);
        seen.setMessage("Hello");
        seen.setTime((int) (System.currentTimeMillis() / 1000));
        View row = new MessageAdapter(host, new ArrayList<>(Collections.singletonList(seen)))
                .getView(0, null, new FrameLayout(host));
        Spanned info = (Spanned) ((TextView) row.findViewById(R.id.txtInfo)).getText();
        // The info text ends with the two tick characters after a space.
        assertTrue(info.toString(), info.toString().endsWith(" \u221A\u221A"));
        // The first colour span covers the ticks.
        ForegroundColorSpan tick = info.getSpans(0, info.length(), ForegroundColorSpan.class)[0];
        // The first colour is the paid one and the second is the unpaid one.
        assertEquals(paid ? 0xff66dafe : 0xff78909c, tick.getForegroundColor());
    }

    /** The extras the cards page puts for a card click. */
    private Intent detailsOf(People p) {
        // Each extra key is D plus the field name, filled from the same People getters.
        return new Intent(host, DetailActivity2.class)
                .putExtra(D + "name", p.getFirst_name()).putExtra(D + "picture", p.getPicture())
                .putExtra(D + "picture1", p.getPicture1()).putExtra(D + "picture2", p.getPicture2())
                .putExtra(D + "picture3", p.getPicture3()).putExtra(D + "picture4", p.getPicture4())
                .putExtra(D + "birthday", p.getUser_birthday()).putExtra(D + "about", p.getAbout())
                .putExtra(D + "id", p.get_id()).putExtra(D + "education", p.getEducation())
                .putExtra(D + "online", p.getOnline()).putExtra(D + "work", p.getWork())
                .putExtra(D + "hobbies", p.getHobbies()).putExtra(D + "gender", p.getGender());
    }
}
