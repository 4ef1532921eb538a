/*
 * Shared setup and helpers for the app's Robolectric tests. Before each test it resets
 * process-wide state left by earlier tests, grants location and creates host, the plain Activity
 * that sign-in runs from; after each test it clears the JVM's response cache. Tests call signIn,
 * placeAtNewSpot and saveSettings to prepare Me's store. They use await and the row and field
 * helpers to watch screens that load over the network.
 */
package dating.app.flirt.chat.matcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vk.sdk.VKUIHelper;

import dating.app.flirt.chat.matcher.fragments.ChatFragmentTest;
import dating.app.flirt.chat.matcher.fragments.PeopleFragment2;
import dating.app.flirt.chat.matcher.models.Settings;
import dating.app.flirt.chat.matcher.requests.LoginRequest;
import dating.app.flirt.chat.matcher.utils.Me;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ResponseCache;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the app's tests: they run under Robolectric against the backend stand-in (stubs/backend),
 * which Maven starts before the tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The activity that signs users in, as the sign-in screen would. */
    protected Activity host;

    @Before
    public void setUpHost() throws Exception {
        // A new process: VKSdk sets VKUIHelper's context once per JVM, which would keep an earlier
        // test's application; MessageAdapter reads Me and "monthly_paid" through it.
        Method setContext = VKUIHelper.class.getDeclaredMethod("setApplicationContext", Context.class);
        // The method is private and static, so it is opened by reflection and invoked with a null
        // receiver.
        setContext.setAccessible(true);
        setContext.invoke(null, RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The pages' static load gates start open.
        PeopleFragment2.alreadyCalled = false;
        ChatFragmentTest.alreadyCalled = false;
        // setup() takes the activity through create, start and resume, so it can start other
        // activities at once.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void resetResponseCache() {
        // Picasso installs Android's HttpResponseCache JVM-wide.
        ResponseCache.setDefault(null);
    }

    /** Runs the main looper until done says so, for 20 s at most. */
    public static void await(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each round runs 10 ms of queued main-thread work, then sleeps 10 ms of real time so
            // background threads such as network calls can progress. A condition that is first
            // true on the third check returns after two rounds, at least 20 ms of sleep.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** A private field of a screen, such as its socket. */
    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** "name: last message" of each row a chat list shows. */
    protected static List<String> chatRows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only rows currently laid out are children, so rows scrolled off screen are missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_text)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.tv_blah)).getText());
        }
        return rows;
    }

    /**
     * Signs a new user in through LoginRequest with the fields the sign-in SDK hands over, and waits
     * until its chain has stored the id, the token and the fetched profile. Returns the new id.
     */
    protected String signIn(String name, String gender, String birthday) {
        Bundle bundle = new Bundle();
        // The random key gives every call a new email and facebookId, so each signIn creates a
        // different user.
        String key = UUID.randomUUID().toString();
        bundle.putString("first_name", name);
        bundle.putString("email", key + "@mail.example");
        bundle.putString("facebookId", key);
        bundle.putString("gender", gender);
        bundle.putString("birthday", birthday);
        bundle.putString("locale", "en");
        bundle.putString("work", "Engineer at a bakery");
        bundle.putString("education", "Charles University");
        bundle.putString("hobbies", "hiking music cooking");
        Me me = new Me(host);
        // Remembering the id from before the call lets the wait ignore a user stored by an earlier
        // sign-in.
        String before = me.loadId();
        new LoginRequest(host, bundle).makeRequest();
        // Done only when the id has changed and the stored profile carries that same id, which
        // means the profile fetch finished as well as the login.
        await("sign-in of " + name, () -> me.loadId() != null && !me.loadId().equals(before)
                && me.loadMe() != null && me.loadMe().get_id().equals(me.loadId()));
        return me.loadId();
    }

    /**
     * Puts this device at a position of its own, far from the seeded people and from other tests'
     * users, so a small distance filter (saveSettings) sees only the users placed here.
     */
    protected void placeAtNewSpot() {
        Random random = new Random();
        Me me = new Me(host);
        // Latitude falls in -60..60 and longitude in -170..170; a nextFloat of 0.25 gives -30 and
        // -85.
        me.saveLatitude(-60 + 120 * random.nextFloat());
        me.saveLongtitude(-170 + 340 * random.nextFloat());
    }

    /** Stores the search filter as the app's settings screen would (it is not in the app). */
    protected void saveSettings(Settings settings) throws Exception {
        // Uses the same encoding as Me's private write (Java serialization, then Base64 without
        // wrapping) under the same "settings" key, so loadSettings reads it back.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(settings);
        out.close();
        host.getSharedPreferences("Me", Context.MODE_PRIVATE).edit()
                .putString("settings", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
    }
}
