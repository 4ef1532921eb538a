/*
 * Checks under Robolectric that a login request built from a profile bundle stores an id, a token
 * and the fetched profile through Me, and then starts HomeActivity. The profile shows up only
 * after the request finishes, so the test waits through await until Me returns one before
 * asserting on anything.
 */
package dating.app.flirt.chat.matcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import dating.app.flirt.chat.matcher.activities.HomeActivity;
import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.requests.LoginRequest;
import dating.app.flirt.chat.matcher.utils.Me;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTest {

    @Test
    public void signInSavesIdTokenAndProfileAndOpensHome() {
        // A random key gives each run a new email and facebookId, so no earlier run's account can
        // match.
        String key = UUID.randomUUID().toString();
        Bundle bundle = new Bundle();
        bundle.putString("first_name", "Sigrid");
        bundle.putString("email", key + "@mail.example");
        bundle.putString("facebookId", key);
        bundle.putString("gender", "male");
        // The birthday is sent as month/day/year and comes back as epoch seconds at UTC midnight,
        // so 07/21/1993 is expected as the seconds of 1993-07-21T00:00Z.
        bundle.putString("birthday", "07/21/1993");
        bundle.putString("work", "Baker");
        bundle.putString("hobbies", "chess");
        Me me = new Me(host);

        new LoginRequest(host, bundle).makeRequest();
        await("the fetched profile", () -> me.loadMe() != null);

        People profile = me.loadMe();
        assertEquals(me.loadId(), profile.get_id());
        assertFalse(me.loadToken().isEmpty());
        assertEquals("Sigrid", profile.getFirst_name());
        assertEquals(String.valueOf(LocalDate.of(1993, 7, 21).atStartOfDay(ZoneOffset.UTC).toEpochSecond()),
                profile.getUser_birthday());
        assertEquals("Baker", profile.getWork());
        assertEquals("chess", profile.getHobbies());
        // Gender "male" is expected to be read back as true.
        assertEquals(true, profile.getGender());

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The position travels as the string "5", not as an int extra.
        assertEquals("5", next.getStringExtra("position"));
        // Past the last page: the pager shows its last one, the chats.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
