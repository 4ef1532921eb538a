/*
 * Binds each people grid adapter in a two-column RecyclerView set as the host's content. It checks
 * the name and age label, the recently online badge, taps that open DetailActivity2, the blurred
 * likes variant, the swipe card adapter, socket shutdown and placeholders on recycled rows. People
 * are built locally in the backend's format, so the server supplies only the signed-in viewer.
 * Ages are computed from a fixed birthday against today, so the expected labels stay right as
 * years pass.
 */
package dating.app.flirt.chat.matcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dating.app.flirt.chat.matcher.activities.DetailActivity2;
import dating.app.flirt.chat.matcher.fragments.CardItemAdapter2;
import dating.app.flirt.chat.matcher.fragments.LikesAdapter;
import dating.app.flirt.chat.matcher.fragments.LikesAdapterBlur;
import dating.app.flirt.chat.matcher.fragments.MatchAdapter;
import dating.app.flirt.chat.matcher.fragments.VisitsAdapter;
import dating.app.flirt.chat.matcher.internals.CardStackView;
import dating.app.flirt.chat.matcher.models.Matches;
import dating.app.flirt.chat.matcher.models.People;

import io.socket.client.Socket;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The grids of people no screen hosts yet: each adapter in a RecyclerView, as a fragment would. */
public class GridsTest extends AppTest {

    /**
     * Prefix of DetailActivity2's extra keys, which the tap intents carry.
     */
    private static final String EXTRA = "dating.app.flirt.chat.matcher.DetailActivity2.";
    private static final LocalDate BORN = LocalDate.of(1990, 6, 15);
    /**
     * Whole years from the birthday to today, matching the "Name, age" label.
     */
    private static final int AGE = Period.between(BORN, LocalDate.now()).getYears();

    /**
     * Unix seconds, the unit of a person's online field.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private People greta;
    private People hana;

    @Before
    public void signInTheViewer() {
        // A tap also reads the viewer's saved profile.
        signIn("Viktor", "male", "01/10/1988");
        // Clears whatever the sign-in started, so getNextStartedActivity sees only the taps below.
        shadowOf(host).clearNextStartedActivities();
        greta = person("g1", "Greta", now - 60, "");
        // Last seen one minute and two days (172800 s) ago, on opposite sides of the badge cutoff.
        hana = person("h2", "Hana", now - 2 * 24 * 3600, "");
    }

    @Test
    public void peopleGridsBindNameAgeAndBadgeAndATapOpensThatPerson() {
        List<RecyclerView.Adapter<?>> adapters = Arrays.asList(
                new LikesAdapter(new ArrayList<>(Arrays.asList(greta, hana)), host),
                new VisitsAdapter(new ArrayList<>(Arrays.asList(greta, hana)), host),
                new MatchAdapter(new ArrayList<>(Arrays.asList(match(greta), match(hana))), host));
        for (RecyclerView.Adapter<?> adapter : adapters) {
            String which = adapter.getClass().getSimpleName();
            RecyclerView grid = host(adapter);
            // With two columns, the first two items are children 0 and 1.
            View first = grid.getChildAt(0), second = grid.getChildAt(1);
            assertEquals(which, "Greta, " + AGE, text(first, R.id.tv_text));
            assertEquals(which, "Hana, " + AGE, text(second, R.id.tv_text));
            // Seen a minute ago: the badge shows; seen two days ago: none.
            assertEquals(which, View.VISIBLE, first.findViewById(R.id.notification).getVisibility());
            assertEquals(which, View.GONE, second.findViewById(R.id.notification).getVisibility());

            // Tapping the second child must open id h2, showing that each row opens its own
            // person.
            second.performClick();
            Intent opened = shadowOf(host).getNextStartedActivity();
            assertEquals(which, DetailActivity2.class.getName(), opened.getComponent().getClassName());
            assertEquals(which, "h2", opened.getStringExtra(EXTRA + "id"));
            assertEquals(which, "Hana", opened.getStringExtra(EXTRA + "name"));
            assertEquals(which, hana.getUser_birthday(), opened.getStringExtra(EXTRA + "birthday"));
            assertEquals(which, "Pilot", opened.getStringExtra(EXTRA + "work"));
        }
    }

    @Test
    public void blurredLikesHideNameAndBadgeAndATapOpensNothing() {
        View card = host(new LikesAdapterBlur(new ArrayList<>(Arrays.asList(greta)), host)).getChildAt(0);
        assertEquals(View.GONE, card.findViewById(R.id.tv_text).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.notification).getVisibility());
        card.performClick();
        // The blurred card's tap starts no activity at all.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void cardItemAdapter2BindsACard() {
        // Distinct values, so each label can only match its own field.
        greta.setDistance(12);
        greta.setNumber1(40);
        greta.setNumber2(90);
        greta.setNumber3(7);
        CardStackView stack = new CardStackView(host);
        CardItemAdapter2 adapter = new CardItemAdapter2(host, stack);
        adapter.add(greta);
        stack.setAdapter(adapter);
        host.setContentView(stack);

        // The top card of the stack is its last child.
        View card = stack.getChildAt(stack.getChildCount() - 1);
        assertEquals("Greta, " + AGE, text(card, R.id.item_card_name));
        // Cards show whole km without "away", unlike the detail screen.
        assertEquals("12 km", text(card, R.id.item_card_distance));
        assertEquals("Pilot", text(card, R.id.item_card_work));
        assertEquals(host.getString(R.string.number1) + ": 40 %", text(card, R.id.item_card_number1));
        assertEquals(host.getString(R.string.number2) + ": 90 %", text(card, R.id.item_card_number2));
        assertEquals(host.getString(R.string.number3) + ": 7 %", text(card, R.id.item_card_number3));
    }

    @Test
    public void aGridClosesItsSocketWhenItsListLetsGoOfIt() throws Exception {
        List<RecyclerView.Adapter<?>> adapters = Arrays.asList(
                new LikesAdapter(new ArrayList<>(Arrays.asList(greta)), host),
                new LikesAdapterBlur(new ArrayList<>(Arrays.asList(greta)), host),
                new VisitsAdapter(new ArrayList<>(Arrays.asList(greta)), host),
                new MatchAdapter(new ArrayList<>(Arrays.asList(match(greta))), host));
        for (RecyclerView.Adapter<?> adapter : adapters) {
            // Read before hosting; each socket must connect once attached and close when
            // setAdapter(null) detaches the adapter.
            Socket socket = (Socket) field(adapter, "socket");
            RecyclerView grid = host(adapter);
            await(adapter.getClass().getSimpleName() + "'s socket", socket::connected);
            grid.setAdapter(null);
            await(adapter.getClass().getSimpleName() + "'s socket closed", () -> !socket.connected());
        }
    }

    @Test
    public void aVisitRowRecycledForSomeoneWithoutAPhotoKeepsThePlaceholder() {
        // A photo no earlier test has loaded, so it comes later, from Picasso's threads.
        String photo = "android.resource://" + host.getPackageName() + "/" + R.drawable.online_1 + "?" + System.nanoTime();
        People ida = person("i3", "Ida", now, photo);
        // The person with the photo sits at 0 and 2, and a person without one sits at 1.
        VisitsAdapter adapter = new VisitsAdapter(new ArrayList<>(Arrays.asList(ida, hana, ida)), host);
        VisitsAdapter.MyViewHolder row = adapter.createViewHolder(new FrameLayout(host), 0);
        VisitsAdapter.MyViewHolder other = adapter.createViewHolder(new FrameLayout(host), 0);
        adapter.bindViewHolder(row, 0);
        // Rebinding the same holder to the photoless person leaves the placeholder showing.
        adapter.bindViewHolder(row, 1);
        Drawable placeholder = row.mImageView.getDrawable();
        adapter.bindViewHolder(other, 2);
        // Once the photo has loaded into the other holder, the recycled row must still hold the
        // placeholder, so the late load from its first bind must not land on it.
        await("Ida's photo", () -> other.mImageView.getDrawable() != null);
        assertEquals(placeholder, row.mImageView.getDrawable());
    }

    private RecyclerView host(RecyclerView.Adapter<?> adapter) {
        RecyclerView grid = new RecyclerView(host);
        grid.setLayoutManager(new GridLayoutManager(host, 2));
        grid.setAdapter(adapter);
        host.setContentView(grid);
        // Runs the posted layout work, so the children exist when the tests read them.
        ShadowLooper.idleMainLooper();
        return grid;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** A person as the backend lists one: birthday and last seen in Unix seconds. */
    private People person(String id, String name, long online, String picture) {
        // Noon local time on the fixed date in Unix seconds, so the time zone cannot shift it to
        // another day.
        String birthday = String.valueOf(BORN.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + 12 * 3600);
        return new People(id, "About " + name, name, picture, "", "", "", "", name + "@mail.example", birthday, "School",
                "Pilot", "sailing", "", "", "", "0", "50.1", "", "", "", "", "", new ArrayList<>(),
                String.valueOf(online), false, "", 0, host);
    }

    private static Matches match(People p) {
        // The Matches keeps the person's id, name, birthday and work, so the match grid shows and
        // opens the same person as the other adapters.
        return new Matches(p.get_id(), p.getFirst_name(), p.getAbout(), p.getPicture(), p.getPicture1(), p.getPicture2(),
                p.getPicture3(), p.getPicture4(), p.getUser_birthday(), p.getEducation(), p.getWork(), p.getHobbies(),
                p.getLocation(), p.getAndroidID(), p.getIosID(), p.getOnline(), p.getGender(), "3", "", "");
    }
}
