/*
 * Robolectric tests of the cards page run against the backend: several accounts sign in one after
 * another, and each stores a position through loadCardsAt. A last viewer then opens HomeActivity
 * and reads, answers and swipes the cards those accounts became. Positions are latitude offsets
 * from the spot placeAtNewSpot sets, so the distances and the order of the cards follow from those
 * offsets. Helpers reach PeopleFragment2's adapter by reflection or build CardItemAdapter rows
 * directly through getView. await polls until the loads, sockets and toasts, which finish off the
 * test thread, have settled.
 */
package dating.app.flirt.chat.matcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import dating.app.flirt.chat.matcher.activities.HomeActivity;
import dating.app.flirt.chat.matcher.fragments.CardItemAdapter;
import dating.app.flirt.chat.matcher.fragments.ChatFragmentTest;
import dating.app.flirt.chat.matcher.fragments.PeopleFragment2;
import dating.app.flirt.chat.matcher.internals.CardStackView;
import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.models.Settings;
import dating.app.flirt.chat.matcher.requests.ReverseReviewRequest;
import dating.app.flirt.chat.matcher.utils.Me;

import io.socket.client.Socket;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The cards page: what it offers, the yes and no answers, its filters and the online badge. */
public class PeopleCardsTest extends AppTest {

    /**
     * Every People built here carries this work line, and assertCard expects it on server-loaded
     * cards too, so the signIn profiles carry the same text.
     */
    private static final String WORK = "Engineer at a bakery";

    @Test
    public void cardsComeNearestFirstWithNameAgeDistanceAndWork() throws Exception {
        // Every account below is placed relative to this spot.
        placeAtNewSpot();
        signIn("Faraway", "female", yearsAgo(30));
        // 0.07 degrees of latitude is about 7.8 km north, which the card shows as "7 km". The 0.03
        // below is about 3.3 km, shown as "3 km".
        loadCardsAt(0.07f);
        signIn("Nearby", "female", yearsAgo(30));
        loadCardsAt(0.03f);
        signIn("Viewer", "male", yearsAgo(30));
        // In the order filtered names them, these settings allow both genders, ages 15 to 80 and
        // 20 km, which is wide enough for both women.
        saveSettings(new Settings(true, true, false, false, false, 15L, 80L, 0L, 20L, "--"));

        CardStackView stack = awaitCards(open(), 2);

        // The top card is the stack's last child (as top() reads it), so with two cards index 1 is
        // the nearer person and index 0 lies beneath.
        View top = stack.getChildAt(1), below = stack.getChildAt(0);
        assertCard(top, "Nearby 30", "3 km");
        assertCard(below, "Faraway 30", "7 km");
    }

    @Test
    public void yesAndNoReviewTheTopCard() throws Exception {
        placeAtNewSpot();
        // The list order is also the distance order, so the cards come up in this order.
        List<String> names = Arrays.asList("PageYes", "PageNo", "CardYes", "CardNo", "Swiped");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            ids.add(signIn(names.get(i), "female", yearsAgo(30)));
            // i times 0.001 degrees puts each account about 111 m farther than the one before. The
            // fifth is about 444 m away.
            loadCardsAt(0.001f * i);
        }
        String viewer = signIn("Viewer", "male", yearsAgo(30));
        for (String id : ids) {
            // Because each person has already said yes, only the viewer's answer decides who
            // becomes a match.
            new ReverseReviewRequest(host, viewer, id, "yes").makeRequest(); // each says yes first
        }
        // A 1 km radius covers all five accounts.
        saveSettings(new Settings(true, true, false, false, false, 15L, 80L, 0L, 1L, "--"));
        HomeActivity home = open();
        CardStackView stack = awaitCards(home, 5);

        // The page buttons answer the top card (PageYes, then PageNo), and the card's own buttons
        // answer the next two. After four answers the top index has moved from 0 to 4.
        home.findViewById(R.id.buttonYes).performClick();
        home.findViewById(R.id.buttonNo).performClick();
        top(stack).findViewById(R.id.buttonYes_1).performClick();
        top(stack).findViewById(R.id.buttonNo_1).performClick();
        assertEquals(4, stack.getTopIndex());

        // A drag short of a quarter of the width brings the card back; one past it swipes it.
        View last = top(stack);
        // One eighth of the width is under the quarter threshold.
        drag(stack, stack.getWidth() / 8f);
        // Runs the return animation to its end before the translation is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0f, last.getTranslationX(), 0.5f);
        assertEquals(4, stack.getTopIndex());
        assertTrue(ShadowLog.getLogsForTag("CardStackView").stream()
                .anyMatch(log -> log.msg.equals("onCardMovedToOrigin")));
        // Half the width passes the quarter. A rightward swipe counts as a yes, which is why
        // Swiped ends up among the matches.
        drag(stack, stack.getWidth() / 2f);
        assertEquals(5, stack.getTopIndex());
        // With all five cards answered, the status line reports that no people are left.
        assertEquals(home.getString(R.string.no_people), status(home).getText().toString());
        // Nothing signals that the answers have been sent, so the test waits out one second of
        // wall-clock time instead.
        long sent = System.currentTimeMillis() + 1000;
        await("the answers to reach the server", () -> System.currentTimeMillis() > sent);

        // Opened again: the chat list holds the three yeses, and no one is offered again.
        HomeActivity again = open();
        RecyclerView chats = page(again, ChatFragmentTest.class).getView().findViewById(R.id.rv_recycler_view);
        // The list fills asynchronously. The wait is for at least three rows, and the exact set is
        // checked below.
        await("the matches in the chat list", () -> chats.getChildCount() >= 3);
        Set<String> matched = new TreeSet<>();
        for (int i = 0; i < chats.getChildCount(); i++) {
            matched.add(((TextView) chats.getChildAt(i).findViewById(R.id.tv_text)).getText().toString());
        }
        // PageNo and CardNo also said yes, but the viewer's no keeps them out of the matches.
        assertEquals(new TreeSet<>(Arrays.asList("PageYes", "CardYes", "Swiped")), matched);
        // Every one of the five was answered, so a new load offers none of them.
        await("no one offered again", () -> again.getString(R.string.no_people).equals(status(again).getText().toString()));
        assertEquals(0, ((CardStackView) again.findViewById(R.id.activity_main_card_stack_view)).getChildCount());
    }

    @Test
    public void storedSettingsFilterWhoComesBack() throws Exception {
        placeAtNewSpot();
        signIn("Man", "male", yearsAgo(30));
        loadCardsAt(0);
        signIn("Woman", "female", yearsAgo(30));
        loadCardsAt(0);
        signIn("Elder", "female", yearsAgo(60));
        loadCardsAt(0);
        signIn("Distant", "female", yearsAgo(30));
        loadCardsAt(0.05f);
        signIn("Viewer", "male", yearsAgo(30));

        // At 1 km everyone at the spot comes back, but Distant does not: 0.05 degrees is about 5.6
        // km away. The viewer never appears among its own cards.
        assertEquals(names("Elder", "Man", "Woman"), filtered(true, true, 15, 80, 1, "--"));
        // 10 km reaches Distant as well.
        assertEquals(names("Distant", "Elder", "Man", "Woman"), filtered(true, true, 15, 80, 10, "--"));
        // Men only. The viewer is male too, so the filter follows the settings, not the viewer's
        // own gender.
        assertEquals(names("Man"), filtered(true, false, 15, 80, 1, "--"));
        // Women only. Elder stays in because 60 lies inside 15 to 80.
        assertEquals(names("Elder", "Woman"), filtered(false, true, 15, 80, 1, "--"));
        // An age range of 20 to 40 drops Elder.
        assertEquals(names("Man", "Woman"), filtered(true, true, 20, 40, 1, "--"));
        // A locale of "de" leaves no one, whereas "--" let everyone through.
        assertEquals(names(), filtered(true, true, 15, 80, 1, "de"));
    }

    @Test
    public void anEmptyLoadSaysNoPeopleFirstOnlyWithoutAPosition() throws Exception {
        signIn("Alone", "female", yearsAgo(30));
        // These settings keep the load empty, so the status text is the only thing left to check.
        saveSettings(new Settings(true, true, false, false, false, 15L, 80L, 0L, 1000L, "zz"));
        HomeActivity home = open();
        // This account has no stored position yet, which is the case that shows no_people_first.
        await("no_people_first", () -> home.getString(R.string.no_people_first).equals(status(home).getText().toString()));

        // Once a position is stored, the same empty load shows no_people and hides the yes button.
        placeAtNewSpot();
        HomeActivity placed = open();
        await("no_people", () -> placed.getString(R.string.no_people).equals(status(placed).getText().toString()));
        assertEquals(View.GONE, placed.findViewById(R.id.buttonYes).getVisibility());
    }

    @Test
    public void onlineBadgeShowsLastSeenWithinHalfAnHourOrHalfADay() {
        signIn("Viewer", "male", yearsAgo(30));
        // In seconds, the unit of the online value that seen() stores.
        long now = System.currentTimeMillis() / 1000;
        CardItemAdapter adapter = new CardItemAdapter(host, null);
        // Last seen 5 minutes, 5 hours and 13 hours ago. These land in the three cases: within
        // half an hour, within half a day, and beyond both.
        adapter.addAll(seen(now - 5 * 60), seen(now - 5 * 3600), seen(now - 13 * 3600));
        FrameLayout parent = new FrameLayout(host);
        ImageView[] badges = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            // No convertView is passed, so each row is freshly inflated. The badge image may be
            // set later, hence the await below.
            badges[i] = adapter.getView(i, null, parent).findViewById(R.id.notification);
        }
        // The first two badges must show their own drawables, compared by pixels, and the third is
        // hidden.
        await("the online badges", () -> shows(badges[0], R.drawable.online_1) && shows(badges[1], R.drawable.not_online_1));
        assertEquals(View.GONE, badges[2].getVisibility());
    }

    @Test
    public void aYesClosesTheSocketItsTapReplaces() throws Exception {
        signIn("Viewer", "male", yearsAgo(30));
        // The stack is built bare, with no activity, and the adapter is given the stack it serves.
        CardStackView stack = new CardStackView(host);
        CardItemAdapter adapter = new CardItemAdapter(host, stack);
        // The ids built by person() are unknown to the server.
        adapter.addAll(person("Ida", "", "1"), person("Eva", "", "1"));
        stack.setAdapter(adapter);
        // Read before the tap, so the socket the tap puts in its place can be compared with this
        // one.
        Socket first = (Socket) field(adapter, "socket");
        await("the cards' socket", first::connected);
        top(stack).findViewById(R.id.buttonYes_1).performClick();
        Socket second = (Socket) field(adapter, "socket");
        // The tap must leave a different socket connected and the first one disconnected.
        await("the new socket alone", () -> second.connected() && !first.connected());
        // The review of a person the server doesn't know ends in the error toast; waiting for it
        // keeps its answer out of the next test.
        await("the review's answer", () -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void aRecycledCardWithoutABirthdayShowsItsOwnName() {
        signIn("Viewer", "male", yearsAgo(30));
        CardItemAdapter adapter = new CardItemAdapter(host, null);
        // Ida has a birthday and Eva has an empty one.
        adapter.addAll(person("Ida", "631152000", "1"), person("Eva", "", "1"));
        FrameLayout parent = new FrameLayout(host);
        // Builds the row for position 1 over the view made for position 0. The name must hold
        // neither Ida's text nor an age suffix.
        View card = adapter.getView(1, adapter.getView(0, null, parent), parent);
        assertEquals("Eva", ((TextView) card.findViewById(R.id.item_card_name)).getText().toString());
    }

    @Test
    public void aFinishedLoadGoesToTheAdapterTheButtonsRead() throws Exception {
        placeAtNewSpot();
        signIn("Viewer", "male", yearsAgo(30));
        // No one else is near this fresh spot, so the first load comes back empty.
        saveSettings(new Settings(true, true, false, false, false, 15L, 80L, 0L, 1L, "--"));
        HomeActivity home = open();
        await("no_people", () -> home.getString(R.string.no_people).equals(status(home).getText().toString()));
        // As the LoaderManager hands a later load (a refresh) to the page.
        page(home, PeopleFragment2.class).onLoadFinished(null, new ArrayList<>(Arrays.asList(person("Ida", "", "1"))));
        // The yes button must act on the adapter this load created. Its top index moves from 0 to
        // 1.
        home.findViewById(R.id.buttonYes).performClick();
        assertEquals(1, ((CardStackView) home.findViewById(R.id.activity_main_card_stack_view)).getTopIndex());
        // Waits for the toast so that the review's answer does not land in the next test.
        await("the review's answer", () -> ShadowToast.getLatestToast() != null);
    }

    /** "MM/dd/yyyy" of a birthday that makes a person the given age, two months clear of the next. */
    private static String yearsAgo(int years) {
        // For example, 30 years and 2 months back means the person turned 30 two months ago and
        // has ten months until 31. The format is the one signIn takes.
        return LocalDate.now().minusYears(years).minusMonths(2).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
    }

    /**
     * Runs the cards page's loader for the signed-in user standing north of the test's spot, which
     * stores that position, and returns who comes back.
     */
    private List<People> loadCardsAt(float north) {
        Me me = new Me(host);
        // Only the latitude is shifted. It is restored afterwards so that the next account starts
        // from the same spot.
        float spot = me.loadLatitude();
        me.saveLatitude(spot + north);
        // loadInBackground runs on the calling thread here, so the list is complete when it
        // returns.
        List<People> people = new PeopleFragment2.AppListLoader(host, me.loadId(), null, null, null, null, null)
                .loadInBackground();
        me.saveLatitude(spot);
        return people;
    }

    private Set<String> filtered(boolean men, boolean women, long ageDown, long ageTop, long km, String locale)
            throws Exception {
        // Saved before the load so that the loader reads these values. The three false flags and
        // the 0L stay fixed in every call.
        saveSettings(new Settings(men, women, false, false, false, ageDown, ageTop, 0L, km, locale));
        Set<String> names = new TreeSet<>();
        // The load runs as whichever account signed in last, at offset 0.
        for (People p : loadCardsAt(0)) {
            names.add(p.getFirst_name());
        }
        return names;
    }

    private static Set<String> names(String... names) {
        // A TreeSet, so comparisons ignore order and duplicates.
        return new TreeSet<>(Arrays.asList(names));
    }

    private HomeActivity open() {
        // setup() takes the activity through create, start and resume, so its fragments exist on
        // return.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static <T extends Fragment> T page(HomeActivity home, Class<T> type) {
        // Returns the first fragment of that type. A missing page fails the test with an
        // AssertionError instead of a null.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static TextView status(HomeActivity home) {
        return page(home, PeopleFragment2.class).getView().findViewById(R.id.status_text);
    }

    /**
     * Waits for the page's cards. Its onLoadFinished puts each load into a new adapter, the one its
     * buttons and swipes read, so that adapter (a private field) is what is waited for.
     */
    private static CardStackView awaitCards(HomeActivity home, int count) throws Exception {
        PeopleFragment2 page = page(home, PeopleFragment2.class);
        Field adapter = PeopleFragment2.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        CardStackView stack = home.findViewById(R.id.activity_main_card_stack_view);
        // Both conditions are needed: the count proves the load arrived, and a width above zero
        // means the stack is laid out, which drag() depends on.
        await(count + " cards", () -> {
            try {
                return ((CardItemAdapter) adapter.get(page)).getCount() == count && stack.getWidth() > 0;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the page shows its cards a second later
        return stack;
    }

    private static View top(CardStackView stack) {
        // The last child is drawn on top.
        return stack.getChildAt(stack.getChildCount() - 1);
    }

    private static void assertCard(View card, String nameAndAge, String distance) {
        assertEquals(nameAndAge, ((TextView) card.findViewById(R.id.item_card_name)).getText().toString());
        assertEquals(distance, ((TextView) card.findViewById(R.id.item_card_distance)).getText().toString());
        assertEquals(WORK, ((TextView) card.findViewById(R.id.item_card_work)).getText().toString());
        // The signIn viewer has not paid, so all three score views stay hidden.
        for (int id : new int[] {R.id.item_card_number1, R.id.item_card_number2, R.id.item_card_number3}) {
            assertEquals("scores hidden while unpaid", View.GONE, card.findViewById(id).getVisibility());
        }
    }

    private static void drag(CardStackView stack, float dx) {
        // All four events share downTime t, which makes them one gesture; their event times step
        // 10 ms apart.
        long t = SystemClock.uptimeMillis();
        // The press starts at the horizontal centre, one third of the way down.
        float x = stack.getWidth() / 2f, y = stack.getHeight() / 3f;
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Halfway to dx first, then the full dx, so the stack sees the movement before the
        // release.
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    private People seen(long online) {
        // Only the online value differs, which also makes each id distinct.
        return person("Seen", "", String.valueOf(online));
    }

    private People person(String name, String birthday, String online) {
        // The id joins name and online, so two people differ when either field differs. The
        // birthday and online values go where the tests need them.
        return new People("id" + name + online, "", name, "", "", "", "", "", "", birthday, "", WORK, "", "", "", "", "1", "",
                "", "", "", "", "", Collections.emptyList(), online, false, "", 0, host);
    }

    private boolean shows(ImageView badge, int drawable) {
        // The drawable is a new instance, so its pixels are compared via sameAs with a freshly
        // decoded copy of the resource. A hidden badge never counts as showing.
        Drawable d = badge.getDrawable();
        return badge.getVisibility() == View.VISIBLE && d instanceof BitmapDrawable
                && ((BitmapDrawable) d).getBitmap().sameAs(BitmapFactory.decodeResource(host.getResources(), drawable));
    }
}
