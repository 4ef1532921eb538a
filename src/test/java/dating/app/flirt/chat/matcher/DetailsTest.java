/*
 * Checks the path from a swipe card to the detail screen for an unpaid user. The first user signs
 * in at a fresh spot and stores her position through the cards loader. The second signs in
 * slightly north with matching settings, and tapping the top card opens DetailActivity2 for the
 * first user. That screen must show the distance and three backend scores, blurred on a software
 * layer, plus an upgrade button that opens the purchase screen.
 */
package dating.app.flirt.chat.matcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import dating.app.flirt.chat.matcher.activities.ActivityPurchasePlus;
import dating.app.flirt.chat.matcher.activities.DetailActivity2;
import dating.app.flirt.chat.matcher.activities.HomeActivity;
import dating.app.flirt.chat.matcher.fragments.PeopleFragment2;
import dating.app.flirt.chat.matcher.internals.CardStackView;
import dating.app.flirt.chat.matcher.models.Settings;
import dating.app.flirt.chat.matcher.utils.Me;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DetailsTest extends AppTest {

    @Test
    public void aCardTapOpensTheDetailsWithBackendScoresBlurredForAnUnpaidUser() throws Exception {
        placeAtNewSpot();
        String bea = signIn("Bea", "female", "05/04/1990");
        storePosition();
        // About 2.2 km north of Bea; same hobbies, work and school, three years younger.
        Me me = new Me(host);
        me.saveLatitude(me.loadLatitude() + 0.02f);
        signIn("Ada", "female", "05/04/1993");
        saveSettings(new Settings(true, true, true, true, true, 15L, 80L, 0L, 5L, "--"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CardStackView stack = home.findViewById(R.id.activity_main_card_stack_view);
        // The page loads twice (onLoadFinished starts a second loader, whose adapter the click
        // reads), so tap until the details open (sign-in opened HomeActivity before).
        Intent[] started = new Intent[1];
        // Each poll taps again and takes the next started Intent, so earlier ones from sign-in or
        // the first load are used up and skipped.
        await("details from a card tap", () -> {
            tap(stack);
            started[0] = shadowOf(home).getNextStartedActivity();
            return started[0] != null && started[0].getComponent().getClassName().equals(DetailActivity2.class.getName());
        });
        // The tapped card must be the first user's, the only other profile near this one.
        assertEquals(bea, started[0].getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.id"));

        DetailActivity2 details = Robolectric.buildActivity(DetailActivity2.class, started[0]).setup().get();
        TextView distance = details.findViewById(R.id.distance);
        await("the distance", () -> distance.getText().length() > 0);
        // 2.2 km shows as "2 km away", cut to whole kilometres.
        assertEquals("2 km away", distance.getText().toString());
        // The scores the backend computed for these two profiles.
        String[] scores = {"Personality: 100 %", "Interests: 70 %", "Lifestyle: 100 %"};
        int[] ids = {R.id.number1, R.id.number2, R.id.number3};
        for (int i = 0; i < 3; i++) {
            TextView score = details.findViewById(ids[i]);
            assertEquals(scores[i], score.getText().toString());
            // The blur comes from a BlurMaskFilter set on each score's paint.
            assertTrue(score.getPaint().getMaskFilter() instanceof BlurMaskFilter);
            // A mask filter is drawn only on a software layer.
            assertEquals(View.LAYER_TYPE_SOFTWARE, score.getLayerType());
        }

        View upgrade = details.findViewById(R.id.btn_vibe);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        assertEquals(ActivityPurchasePlus.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    /** Stores this user's position the way the cards page does: its loader posts it to relate2. */
    private void storePosition() {
        // A one-element array, so the listener lambda can set it.
        boolean[] done = {false};
        PeopleFragment2.AppListLoader loader =
                new PeopleFragment2.AppListLoader(host, new Me(host).loadId(), null, null, null, null, null);
        // Only completion matters here; the delivered data is ignored.
        loader.registerListener(0, (l, data) -> done[0] = true);
        loader.forceLoad();
        await("relate2", () -> done[0]);
    }

    /**
     * A down and then an up at (10, 10) with the same timestamps, which the view treats as a tap;
     * each event is recycled after dispatch.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
