/*
 * Runs the real sign-in flow once and reports what the user would see. start fills a Bundle from
 * system properties, hands it to LoginRequest on the base class's host, and builds HomeActivity
 * from the intent that sign-in starts. It then shows the chats page and the cards page in turn.
 * Once each has loaded, it draws the window into a PNG and prints the page's rows or cards and its
 * status.
 */
package dating.app.flirt.chat.matcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import dating.app.flirt.chat.matcher.activities.HomeActivity;
import dating.app.flirt.chat.matcher.fragments.ChatFragmentTest;
import dating.app.flirt.chat.matcher.fragments.PeopleFragment2;
import dating.app.flirt.chat.matcher.requests.LoginRequest;
import dating.app.flirt.chat.matcher.utils.Me;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would (not a test: run it with `mvn test -Dtest=AppStart`). Signs in
 * with the profile fields the sign-in SDK would hand over (system properties first_name, email,
 * facebookId, gender, birthday "MM/dd/yyyy", locale, work, education, hobbies), starts the activity
 * the sign-in asked for, lets both pages load and writes pictures of them to target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppStart extends AppTest {

    @Test
    public void start() throws IOException {
        // The base class has granted location, as the user would when asked.
        Bundle profile = new Bundle();
        String[][] fields = {{"first_name", "Alex"}, {"email", "alex@mail.example"}, {"facebookId", "alex"},
            {"gender", "male"}, {"birthday", "03/14/1992"}, {"locale", "en"}, {"work", "architect"},
            {"education", "technical university"}, {"hobbies", "hiking cooking travel"}};
        for (String[] field : fields) {
            // A property such as -Dgender=female replaces the default; an absent property keeps
            // the value from the table.
            profile.putString(field[0], System.getProperty(field[0], field[1]));
        }
        new LoginRequest(host, profile).makeRequest();
        // Sign-in ends by starting an activity from host. If none starts within 20 s, the run
        // prints a note and stops without failing.
        if (!waitFor(() -> shadowOf(host).peekNextStartedActivity() != null)) {
            System.out.println("The sign-in opened nothing; see the log above.");
            return;
        }
        Intent next = shadowOf(host).getNextStartedActivity();
        // Built from the sign-in's intent so its extras, such as the start page, reach
        // HomeActivity. visible() attaches the window, so it has a size to draw.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().visible().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        System.out.println("Signed in as " + new Me(home).loadMe().getFirst_name() + ", opened "
                + next.getComponent().getShortClassName() + " on page " + pager.getCurrentItem());

        // Both pages' fragments must already exist here; page throws if the ViewPager has not
        // attached the one asked for.
        View chats = page(home, ChatFragmentTest.class);
        RecyclerView rows = chats.findViewById(R.id.rv_recycler_view);
        pager.setCurrentItem(1, false);
        // The result is not checked: after 20 s the rows are reported as they are, possibly empty.
        waitFor(() -> rows.getAdapter() != null);
        List<String> shown = chatRows(rows);
        System.out.println("Chats page: " + save(home, "chats.png") + "\n  rows: " + shown + "\n  status: "
                + status(chats));

        View cards = page(home, PeopleFragment2.class);
        ViewGroup stack = cards.findViewById(R.id.activity_main_card_stack_view);
        pager.setCurrentItem(0, false);
        // Done once the stack is shown and the status text is hidden or no longer the loading
        // message.
        waitFor(() -> stack.getVisibility() == View.VISIBLE && !status(cards).equals(home.getString(R.string.loading_cards2)));
        System.out.println("Cards page: " + save(home, "cards.png") + "\n  cards, top first: " + cardNames(stack)
                + "\n  status: " + status(cards));
    }

    /** Runs the app's looper until done or 20 s have passed; says whether it is done. */
    private static boolean waitFor(BooleanSupplier done) {
        // Turns await's timeout into false, so the caller decides what a timeout means.
        try {
            await("the app", done);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    private static View page(HomeActivity home, Class<? extends Fragment> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new IllegalStateException("no " + type.getSimpleName());
    }

    private static String status(View page) {
        TextView status = page.findViewById(R.id.status_text);
        return status.getVisibility() == View.VISIBLE ? "\"" + status.getText() + "\"" : "(hidden)";
    }

    private static List<String> cardNames(ViewGroup stack) {
        List<String> names = new ArrayList<>();
        // Walks the children from last to first because the last child is drawn on top; with three
        // cards the list reads index 2, 1, 0.
        for (int i = stack.getChildCount() - 1; i >= 0; i--) {
            names.add(((TextView) stack.getChildAt(i).findViewById(R.id.item_card_name)).getText().toString());
        }
        return names;
    }

    /** Draws the activity's window as it is now into target/NAME; returns the path. */
    private static String save(Activity activity, String name) throws IOException {
        // Gives layout and image loading one more second of looper time before drawing.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The folder, target unless app.target names another, must already exist or
        // FileOutputStream throws.
        File file = new File(System.getProperty("app.target", "target"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
