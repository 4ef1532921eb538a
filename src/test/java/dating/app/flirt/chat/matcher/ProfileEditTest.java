/*
 * Robolectric tests of the profile editing screen against the backend. Each test signs a user in,
 * builds ProfileActivityDetail and then checks the fields it shows, the date picker it opens, the
 * dialogs it raises and the profile Me holds after a save. The default time zone is switched to
 * UTC before each test and restored after it, because birthdays are compared as calendar dates and
 * as epoch seconds. Saves finish asynchronously, so the tests wait on the reloaded profile or on
 * the latest toast or dialog.
 */
package dating.app.flirt.chat.matcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import dating.app.flirt.chat.matcher.activities.ProfileActivityDetail;
import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.utils.Me;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileEditTest extends AppTest {

    /**
     * The default zone found before each test, restored afterwards.
     */
    private TimeZone zone;

    @Before
    public void utc() {
        // The stand-in stores a sign-in birthday as UTC midnight; the screen shows it in the device zone.
        zone = TimeZone.getDefault();
        // A birthday stored as UTC midnight then shows as the same calendar day on screen.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void showsTheProfileAndSavesAboutBirthdayAndGender() throws Exception {
        // Signing in as female checks the women switch.
        signIn("Greta", "female", "05/04/1995");
        ProfileActivityDetail screen = Robolectric.buildActivity(ProfileActivityDetail.class).setup().get();
        assertEquals("Greta", text(screen, R.id.name));
        assertEquals("05/04/1995", text(screen, R.id.birthday));
        assertEquals("Engineer at a bakery", text(screen, R.id.et_work));
        assertEquals("Charles University", text(screen, R.id.et_school));
        assertEquals("hiking music cooking", text(screen, R.id.et_hobbies));
        SwitchCompat men = screen.findViewById(R.id.menOnly);
        SwitchCompat women = screen.findViewById(R.id.womenOnly);
        assertTrue(women.isChecked());
        assertFalse(men.isChecked());

        // Pick 12 December in the date picker the birthday field opens.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
        screen.findViewById(R.id.birthday).performClick();
        CalendarDatePickerDialogFragment picker = picker(screen);
        // The picker is told about the date directly, as if the day had been tapped, and done then
        // passes it to the field.
        picker.onDayOfMonthSelected(year, Calendar.DECEMBER, 12);
        picker.getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        assertEquals("12/12/" + year, text(screen, R.id.birthday));

        ((EditText) screen.findViewById(R.id.et_about)).setText("Baker who climbs");
        // The two switches exclude each other: checking men clears women.
        men.setChecked(true);
        assertFalse(women.isChecked());
        screen.findViewById(R.id.saveBtn).performClick();

        // The stored birthday is in seconds. Parsing "12/12/<year>" in UTC, the zone set before
        // the test, gives that day's midnight.
        long birthday = new SimpleDateFormat("MM/dd/yyyy").parse("12/12/" + year).getTime() / 1000;
        Me me = new Me(host);
        // About is the new text, so its arrival marks the saved profile.
        await("the refreshed profile", () -> "Baker who climbs".equals(me.loadMe().getAbout()));
        People saved = me.loadMe();
        assertEquals(String.valueOf(birthday), saved.getUser_birthday());
        // Men checked is saved as a gender of true.
        assertTrue(saved.getGender());
        // A successful save closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUnreadableDateSaysSo() {
        signIn("Hana", "female", "01/02/1993");
        ProfileActivityDetail screen = Robolectric.buildActivity(ProfileActivityDetail.class).setup().get();
        ((TextView) screen.findViewById(R.id.birthday)).setText("someday");
        screen.findViewById(R.id.saveBtn).performClick();
        await("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // An unparseable birthday stops the save with invalid_date.
        assertEquals(screen.getString(R.string.invalid_date), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutABirthdayTheIntroOpensThePickerAndASetDateAsksForTheGender() {
        // With no birthday, the screen opens with the intro dialog.
        signIn("Ines", "female", null);
        ProfileActivityDetail screen = Robolectric.buildActivity(ProfileActivityDetail.class).setup().get();
        await("the intro", () -> says(ShadowDialog.getLatestDialog(), screen.getString(R.string.change_details_text)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the intro opens the picker. Done with its preset date is enough to set a
        // birthday.
        picker(screen).getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        // Once a birthday is set, the screen asks for the gender next.
        await("the gender prompt", () -> says(ShadowDialog.getLatestDialog(), screen.getString(R.string.change_gender_text)));
    }

    /** The date picker the birthday field opened. */
    private static CalendarDatePickerDialogFragment picker(ProfileActivityDetail screen) {
        // Waits for the fragment tagged "ok" and for its view, since the done button is looked up
        // inside that view.
        await("the date picker", () -> screen.getSupportFragmentManager().findFragmentByTag("ok") != null
                && screen.getSupportFragmentManager().findFragmentByTag("ok").getView() != null);
        return (CalendarDatePickerDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ok");
    }

    private static boolean says(Dialog dialog, String message) {
        // With no dialog, or a dialog without a message view, this returns false, so it can be
        // polled.
        TextView view = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return view != null && message.equals(view.getText().toString());
    }

    private static String text(ProfileActivityDetail screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
