/*
 * Lets the user edit the locally stored profile record and hands the edits to an EditRequest3.
 * onCreate loads a People object through Me, fills the bound text fields, the birthday label and
 * two mutually exclusive gender switches, and wires the click listeners. The birthday label opens
 * a date picker limited to ages 18 to 100 and writes the chosen date back as MM/dd/yyyy text,
 * which is the only place the pick is kept until save. One-time hint dialogs and the picker's
 * default date depend on boolean flags in the "PREFERENCE" shared preferences, which the listeners
 * read, set and clear in turn. Saving parses the label back to epoch seconds, sends the field
 * values and closes the screen, and static helpers resolve a content or document Uri to a file
 * path.
 */
package dating.app.flirt.chat.matcher.activities;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import dating.app.flirt.chat.matcher.R;
import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.requests.EditRequest3;
import dating.app.flirt.chat.matcher.utils.Me;

import java.io.File;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Holds the view references and the loaded People record for the whole screen; every listener
 * below is created inside onCreate and captures these fields or final locals from it.
 */
public class ProfileActivityDetail extends AppCompatActivity {
    /**
     * Assigned by ButterKnife.bind in onCreate through the generated binding class; these six
     * fields are null before that call and after unbind.
     */
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.birthday)
    TextView birthday;
    @BindView(R.id.et_about)
    EditText about;
    @BindView(R.id.et_work)
    EditText work;
    @BindView(R.id.et_school)
    EditText school;
    @BindView(R.id.et_hobbies)
    EditText hobbies;
    /**
     * Looked up and given their texts from string resources near the end of onCreate.
     */
    TextView name_desc, birth_desc, header_text, bottom_text, gender_desc;
    /**
     * Each is written by its gender switch listener with that switch's new checked state.
     */
    private Boolean men, women;

    // Ad
    private AdView mAdView;
    private LinearLayout adLinearLayout;

    /**
     * Loaded from Me in onCreate; supplies the initial field values, the stored birthday that each
     * picker opening reads again, and the name and user id sent on save.
     */
    private People people;
    /**
     * Passed in this order as the five picture files of the edit request on save.
     */
    private File imageFile, imageFile1, imageFile2, imageFile3, imageFile4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Joda-Time needs its Android time zone data set up before the DateTime and LocalDate
        // calls below.
        JodaTimeAndroid.init(this);
        setContentView(R.layout.activity_profile_detail);
        // Must follow setContentView, because binding looks the annotated ids up in the inflated
        // layout.
        ButterKnife.bind(this);

        // Every initial value shown on this screen comes from this one loaded record.
        Me me = new Me(getApplicationContext());
        people = me.loadMe();

        people.getPicture();
        people.getPicture1();
        people.getPicture2();
        people.getPicture3();
        people.getPicture4();

        adLinearLayout = this.findViewById(R.id.adLinearLayout);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        mAdView = findViewById(R.id.adView);
        // Builds an ad request that marks the given device as a test device and loads it into the
        // banner view.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mAdView.loadAd(adRequest);

        // The stored birthday is a string of epoch seconds; a non-numeric value throws
        // NumberFormatException here and onCreate fails. The Long is unboxed for the ==
        // comparisons with the int literal, so they are numeric checks.
        Long initialBirthday = Long.parseLong(people.getUser_birthday());
        Long birthdate_epoch;
        // For the value 791685555 the label shows the date exactly 18 years before now instead of
        // the stored one; minusYears keeps the month and day, and the millis are divided by 1000
        // so the result is in seconds like the stored value.
        if (initialBirthday == 791685555) {
            DateTime dt = new DateTime();
            DateTime result = dt.minusYears(18);
            birthdate_epoch = result.getMillis() / 1000;
        } else {
            birthdate_epoch = Long.parseLong(people.getUser_birthday());
        }
        Date date = new Date(birthdate_epoch * 1000L); // *1000 is to convert seconds to milliseconds
        // Formatting uses the device default time zone, so the label shows the local calendar day
        // of that instant.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy"); // the format of your date
        String formattedDate = sdf.format(date);
        SimpleDateFormat months = new SimpleDateFormat("MM");
        String month = months.format(date);
        SimpleDateFormat days = new SimpleDateFormat("dd");
        String day = days.format(date);

        // Captured once and final; both picker listeners compute their allowed range and the
        // default date from this instant, not from the time of the click.
        final DateTime now = new DateTime();
        LocalDate localDate = new LocalDate().minusYears(50);
        LocalDate currentDate = new LocalDate();


        birthday.setText(formattedDate);

        // Both flags are read with default true, so they count as true until something writes
        // false.
        boolean firstRun15 = this.getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                .getBoolean("firstrun15", true);
        boolean firstRun6 = this.getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                .getBoolean("firstrun6", true);
        // The same special birthday value selects the first-time flow: an intro hint dialog, and a
        // picker that can also show a second hint after a date is chosen.
        if (initialBirthday == 791685555) {
            Handler handler = new Handler();
            // Posted with zero delay, so the dialog is built on a later pass of the main looper,
            // after onCreate has returned.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is read again when the runnable runs; the dialog appears only while
                    // "firstrun" is true, and its Go button writes false, so after Go it is not
                    // shown again unless the flag is reset.
                    final boolean firstRun = ProfileActivityDetail.this.getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                            .getBoolean("firstrun", true);
                    if (firstRun) // we check if this is your first run of your app, if it is, we do this Thing
                    {
                        AlertDialog.Builder alert;
                        // The intro dialog theme is applied only on API 21 and up; older devices
                        // get the default dialog style.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alert = new AlertDialog.Builder(ProfileActivityDetail.this, R.style.MyAlertDialogTheme_intro);
                        } else {
                            alert = new AlertDialog.Builder(ProfileActivityDetail.this);
                        }
                        String message = ProfileActivityDetail.this.getResources().getString(R.string.change_details_text);
                        // Not cancelable, so the Go button is the only way to close it.
                        alert.setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        ProfileActivityDetail.this.getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                                                .edit()
                                                .putBoolean("firstrun", false)
                                                .apply();
                                        // Order matters: performClick runs the birthday listener
                                        // synchronously, which writes firstrun15 false and opens
                                        // the picker; the write right after it then leaves
                                        // firstrun15 true.
                                        birthday.performClick();
                                        ProfileActivityDetail.this.getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                                                .edit()
                                                .putBoolean("firstrun15", true)
                                                .apply();
                                    }
                                });


                        // Title, message and button views can be looked up only after show(), when
                        // the dialog content exists; button1 is the positive Go button, which gets
                        // a custom background and white text, and the window background is made
                        // transparent.
                        AlertDialog dir_alert = alert.create();
                        dir_alert.show();
                        TextView title1 = dir_alert.findViewById(android.R.id.title);
                        if (title1 != null)
                            title1.setTextSize(18);
                        TextView messageText = dir_alert.findViewById(android.R.id.message);
                        if (messageText != null) {
                            messageText.setTextSize(18);
                            messageText.setTextColor(Color.parseColor("#424242"));
                            messageText.setPadding(30, 20, 30, 10);
                        }
                        ((Button) dir_alert.findViewById(android.R.id.button1)).setBackgroundResource(R.drawable.round_image5);
                        ((Button) dir_alert.findViewById(android.R.id.button1)).setTextColor(Color.WHITE);
                        dir_alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    }
                }
            }, 0);

            if (firstRun15) {
                birthday.setEnabled(true);
            } else {
                birthday.setEnabled(true);


            }

            // First-time listener: compared with the other branch it honours firstrun_select_dob
            // for the default date and chains the "firstrun10" hint after a pick.
            birthday.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Written on every click, before the picker opens.
                    ProfileActivityDetail.this.getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                            .edit()
                            .putBoolean("firstrun15", false)
                            .apply();
                    // Reads the stored profile value, not the label text, and splits it into year,
                    // month 1-12 and day in the default time zone for use as the preselected date.
                    Long birthdate_epoch = Long.parseLong(people.getUser_birthday());
                    Date date = new Date(birthdate_epoch * 1000L); // *1000 is to convert seconds to milliseconds
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy"); // the format of your date
                    String years = sdf.format(date);
                    int storedYear = Integer.parseInt(years);

                    SimpleDateFormat months = new SimpleDateFormat("MM");
                    String month = months.format(date);

                    int storedMonth = Integer.parseInt(month);


                    SimpleDateFormat days = new SimpleDateFormat("dd"); // the format of your date
                    String day = days.format(date);
                    int storedDay = Integer.parseInt(day);

                    // Both bounds are in GMT: the minimum is today's month and day 100 years ago,
                    // the maximum 18 years ago. Joda months run 1-12 and Calendar months 0-11,
                    // hence the minus one; for a current year Y the picker spans Y-100 to Y-18.
                    Calendar min_date_c = Calendar.getInstance();
                    min_date_c.setTimeZone(TimeZone.getTimeZone("GMT"));
                    min_date_c.set(now.getYear() - 100, now.getMonthOfYear() - 1, now.getDayOfMonth());

                    Calendar max_date_c = Calendar.getInstance();
                    max_date_c.setTimeZone(TimeZone.getTimeZone("GMT"));
                    max_date_c.set(now.getYear() - 18, now.getMonthOfYear() - 1, now.getDayOfMonth());

                    final MonthAdapter.CalendarDay minDate = new MonthAdapter.CalendarDay(min_date_c);
                    final MonthAdapter.CalendarDay maxDate = new MonthAdapter.CalendarDay(max_date_c);
                    final MonthAdapter.CalendarDay startDate = new MonthAdapter.CalendarDay(min_date_c);


                    CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                            .setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                                @Override
                                public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                                    String finalMonth, fineDay;
                                    // The picker reports months 0-11; adding 1 gives the 1-12
                                    // value written to the label.
                                    monthOfYear = monthOfYear + 1;
                                    // Splitting on the empty pattern yields one element per digit,
                                    // so a one-element result means a single digit and gets a
                                    // leading zero: month 3 becomes "03", month 11 stays "11", and
                                    // day 7 becomes "07".
                                    String[] monthArray = Integer.toString(monthOfYear).split("");
                                    String[] dayArray = Integer.toString(dayOfMonth).split("");
                                    if (monthArray.length > 1) {
                                        finalMonth = Integer.toString(monthOfYear);
                                    } else {
                                        finalMonth = "0" + monthOfYear;
                                    }
                                    if (dayArray.length > 1) {
                                        fineDay = Integer.toString(dayOfMonth);
                                    } else {
                                        fineDay = "0" + dayOfMonth;
                                    }
                                    // Uses the same MM/dd/yyyy layout that the save handler
                                    // parses, so padding keeps the parse consistent with the
                                    // initial label.
                                    final String finalDate = finalMonth + "/" + fineDay + "/" + year;
                                    birthday.setText(finalDate);

                                    // After a pick, the "firstrun10" hint is scheduled; the flag
                                    // is checked again inside the runnable and only its Go button
                                    // clears it, so each pick schedules the hint until then.
                                    boolean firstRun10 = ProfileActivityDetail.this.getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                                            .getBoolean("firstrun10", true);
                                    if (firstRun10) {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                final boolean firstRun = ProfileActivityDetail.this.getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                                                        .getBoolean("firstrun10", true);
                                                if (firstRun) // we check if this is your first run of your app, if it is, we do this Thing
                                                {
                                                    AlertDialog.Builder alert;
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                        alert = new AlertDialog.Builder(ProfileActivityDetail.this, R.style.MyAlertDialogTheme_intro);
                                                    } else {
                                                        alert = new AlertDialog.Builder(ProfileActivityDetail.this);
                                                    }
                                                    String message = ProfileActivityDetail.this.getResources().getString(R.string.change_gender_text);
                                                    alert.setMessage(message)
                                                            .setCancelable(false)
                                                            .setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    // Clearing this flag is what stops the second hint
                                                                    // from appearing after later picks.
                                                                    ProfileActivityDetail.this.getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit()
                                                                            .putBoolean("firstrun10", false)
                                                                            .apply();
                                                                }
                                                            });

                                                    AlertDialog dir_alert = alert.create();
                                                    dir_alert.show();
                                                    TextView title1 = dir_alert.findViewById(android.R.id.title);
                                                    if (title1 != null)
                                                        title1.setTextSize(18);
                                                    TextView messageText = dir_alert.findViewById(android.R.id.message);
                                                    if (messageText != null) {
                                                        messageText.setTextSize(18);
                                                        messageText.setTextColor(Color.parseColor("#424242"));
                                                        messageText.setPadding(30, 20, 30, 10);
                                                    }
                                                    ((Button) dir_alert.findViewById(android.R.id.button1)).setBackgroundResource(R.drawable.round_image5);
                                                    ((Button) dir_alert.findViewById(android.R.id.button1)).setTextColor(Color.WHITE);
                                                    dir_alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                                }
                                            }
                                        }, 0);
                                    }
                                }
                            }).setFirstDayOfWeek(Calendar.MONDAY);

                    // Until a save clears firstrun_select_dob, the picker opens on the latest
                    // allowed date, today minus 18 years, instead of the stored birthday.
                    boolean firstRun_select_dob = ProfileActivityDetail.this.getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                            .getBoolean("firstrun_select_dob", true);
                    if (firstRun_select_dob) {
                        // The month is converted from Joda's 1-12 to the picker's 0-11;
                        // storedMonth - 1 in the other branch does the same for the stored month.
                        cdp.setPreselectedDate(now.getYear() - 18, now.getMonthOfYear() - 1, now.getDayOfMonth());
                    } else {
                        cdp.setPreselectedDate(storedYear, storedMonth - 1, storedDay);
                    }
                    // The range, button texts and preselected date are all set on the fragment
                    // before it is shown.
                    cdp.setDateRange(minDate, maxDate).setDoneText(ProfileActivityDetail.this.getString(R.string.set))
                            .setCancelText(ProfileActivityDetail.this.getString(R.string.cancel));


                    // Shown as a dialog fragment under the tag "ok", so the support fragment
                    // manager owns it.
                    cdp.show(ProfileActivityDetail.this.getSupportFragmentManager(), "ok");
                    ProfileActivityDetail.this.getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit()
                            .putBoolean("firstrun6", true)
                            .apply();
                }
            });
        } else {
            // Normal flow: same bounds and label format, but it always preselects the stored
            // birthday and shows no hint after a pick.
            birthday.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ProfileActivityDetail.this.getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit()
                            .putBoolean("firstrun15", false)
                            .apply();
                    Long birthdate_epoch = Long.parseLong(people.getUser_birthday());
                    Date date = new Date(birthdate_epoch * 1000L); // *1000 is to convert seconds to milliseconds
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy"); // the format of your date
                    String years = sdf.format(date);
                    int storedYear = Integer.parseInt(years);

                    SimpleDateFormat months = new SimpleDateFormat("MM");
                    String month = months.format(date);

                    int storedMonth = Integer.parseInt(month);


                    SimpleDateFormat days = new SimpleDateFormat("dd"); // the format of your date
                    String day = days.format(date);
                    int storedDay = Integer.parseInt(day);

                    Calendar min_date_c = Calendar.getInstance();
                    min_date_c.setTimeZone(TimeZone.getTimeZone("GMT"));
                    min_date_c.set(now.getYear() - 100, now.getMonthOfYear() - 1, now.getDayOfMonth());

                    Calendar max_date_c = Calendar.getInstance();
                    max_date_c.setTimeZone(TimeZone.getTimeZone("GMT"));
                    max_date_c.set(now.getYear() - 18, now.getMonthOfYear() - 1, now.getDayOfMonth());

                    final MonthAdapter.CalendarDay minDate = new MonthAdapter.CalendarDay(min_date_c);
                    final MonthAdapter.CalendarDay maxDate = new MonthAdapter.CalendarDay(max_date_c);
                    final MonthAdapter.CalendarDay startDate = new MonthAdapter.CalendarDay(min_date_c);


                    CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                            .setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                                @Override
                                public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                                    String fineMonth, fineDay;
                                    // Same 0-11 to 1-12 shift and single-digit zero padding as the
                                    // first-time listener, so month 3 again becomes "03".
                                    monthOfYear = monthOfYear + 1;
                                    String[] monthArray = Integer.toString(monthOfYear).split("");
                                    String[] dayArray = Integer.toString(dayOfMonth).split("");
                                    if (monthArray.length > 1) {
                                        fineMonth = Integer.toString(monthOfYear);
                                    } else {
                                        fineMonth = "0" + monthOfYear;
                                    }
                                    if (dayArray.length > 1) {
                                        fineDay = Integer.toString(dayOfMonth);
                                    } else {
                                        fineDay = "0" + dayOfMonth;
                                    }
                                    final String finalDate = fineMonth + "/" + fineDay + "/" + year;
                                    birthday.setText(finalDate);

                                }
                            }).setFirstDayOfWeek(Calendar.MONDAY);
                    // The stored month 1-12 is turned back into the picker's 0-11 index by
                    // storedMonth - 1.
                    cdp.setDateRange(minDate, maxDate).setDoneText(ProfileActivityDetail.this.getString(R.string.set))
                            .setCancelText(ProfileActivityDetail.this.getString(R.string.cancel))
                            .setPreselectedDate(storedYear, storedMonth - 1, storedDay);
                    cdp.show(ProfileActivityDetail.this.getSupportFragmentManager(), "ok");
                }
            });
        }


        // The name label is display only; save sends the first name from the loaded profile, not
        // this label's text.
        about.setText(people.getAbout());
        work.setText(people.getWork());
        school.setText(people.getEducation());
        hobbies.setText(people.getHobbies());
        name.setText(people.getFirst_name());

        final SwitchCompat menSwitch = this.findViewById(R.id.menOnly);
        final SwitchCompat womenSwitch = this.findViewById(R.id.womenOnly);
        // The Boolean is unboxed twice below, so a null gender throws NullPointerException; true
        // checks the men switch and false the women switch.
        Boolean gender = people.getGender();
        // These calls run before the listeners are attached, so they fire no callbacks.
        womenSwitch.setChecked(!gender);
        menSwitch.setChecked(gender);
        // The two listeners keep exactly one switch on. Turning one on sets the other off, and
        // that change fires the other listener, whose setChecked call meets the state already held
        // and so fires nothing further.
        menSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    womenSwitch.setChecked(false);
                } else {
                    womenSwitch.setChecked(true);
                }
                men = b;
            }
        });

        womenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    menSwitch.setChecked(false);
                } else {
                    menSwitch.setChecked(true);
                }
                women = b;
            }
        });


        // Fixed texts for the descriptive labels are set from string resources here.
        name_desc = this.findViewById(R.id.name_desc);
        name_desc.setText(R.string.name_desc);
        birth_desc = this.findViewById(R.id.birth_desc);
        birth_desc.setText(R.string.birth_desc);
        header_text = this.findViewById(R.id.head_text);
        header_text.setText(R.string.head_text);
        bottom_text = this.findViewById(R.id.bottom_text);
        bottom_text.setText(R.string.bottom_text);

        Button save = this.findViewById(R.id.saveBtn);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Views are looked up again by the same ids as the bound fields; these locals
                // shadow the fields but refer to the same views.
                TextView about = findViewById(R.id.et_about);
                TextView work = findViewById(R.id.et_work);
                TextView school = findViewById(R.id.et_school);
                TextView hobbies = findViewById(R.id.et_hobbies);

                final SwitchCompat menSwitch = findViewById(R.id.menOnly);
                final SwitchCompat womenSwitch = findViewById(R.id.womenOnly);

                // Only the free-text fields, the birthday label and the switches are read from the
                // screen; the name and user id come from the loaded profile.
                String aboutString = about.getText().toString();
                String name = people.getFirst_name();
                String workString = work.getText().toString();
                String schoolString = school.getText().toString();
                String hobbiesString = hobbies.getText().toString();
                String userId = people.get_id();

                // Remains 0 when the label text cannot be parsed.
                long birthdate_epoch = 0;


                String birthdayText = birthday.getText().toString();
                try {
                    // Parsing uses the default time zone, so the result is local midnight of that
                    // day; dividing by 1000 gives seconds, the unit the stored value is read back
                    // in above.
                    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                    Date birthdate = df.parse(birthdayText);
                    birthdate_epoch = birthdate.getTime() / 1000;
                } catch (ParseException e) {
                    // On a parse failure a toast reports the invalid date, and execution continues
                    // to the request below.
                    e.printStackTrace();
                    makeToast(ProfileActivityDetail.this.getString(R.string.invalid_date));
                }

                // Gender is sent as true when the women switch is off, that is when the men switch
                // is on, matching how the switches were loaded.
                EditRequest3 editRequest3 = new EditRequest3(ProfileActivityDetail.this, schoolString, birthdate_epoch,
                        workString, hobbiesString, name, aboutString, userId, imageFile, imageFile1, imageFile2, imageFile3,
                        imageFile4, !womenSwitch.isChecked());
                editRequest3.makeRequest();

                // RESULT_OK tells the caller that a save was made; the back press path never sets
                // a result.
                setResult(RESULT_OK);
                // Both flags are cleared only here, so after the first save the picker defaults to
                // the stored birthday instead of today minus 18 years.
                ProfileActivityDetail.this.getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                        .edit()
                        .putBoolean("FirstRunProfile", false)
                        .apply();

                ProfileActivityDetail.this.getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                        .edit()
                        .putBoolean("firstrun_select_dob", false)
                        .apply();
                // finish is posted with a 10 ms delay, so the activity closes on a later pass of
                // the main looper after this click handler returns.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 10);
            }
        });


        // Keeps the soft keyboard hidden whenever this window gains focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * On API 23 and up, requests write access to external storage unless it is already granted;
     * the answer is delivered to onRequestPermissionsResult with request code 7. Below API 23 it
     * does nothing.
     */
    public void takeCareOfPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("permission", "Permission is granted");
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
            }
        }
    }

    /**
     * Returns a file-system path for the Uri, or null when none can be found. Document Uris are
     * first rewritten into a content Uri with an optional selection; then content Uris are queried
     * for the media DATA column and file Uris return their path, and any other scheme yields null.
     */
    public static String
    getFilePath(Context context, Uri uri) throws URISyntaxException {
        String selection = null;
        String[] selectionArgs = null;
        // Document URIs (KitKat and later) have to be resolved to a content or file URI first
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            // External storage document ids have the form volume:relative path, and only the part
            // after the colon is kept, so "primary:DCIM/a.jpg" becomes the external storage
            // directory plus "/DCIM/a.jpg". An id with no colon throws
            // ArrayIndexOutOfBoundsException.
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                // The document id is parsed as a number and appended as a row id; a non-numeric id
                // throws NumberFormatException out of this method, since this code is outside the
                // try.
                final String id = DocumentsContract.getDocumentId(uri);
                uri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                // A media id "type:number" picks the collection by type, and its number becomes
                // the _id filter; for any other type the document Uri itself is queried with that
                // filter.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        // Reached directly for plain content Uris and for the rewritten downloads and media ones;
        // selection stays null except in the media case.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // A null cursor makes the first line of the block throw. That exception is caught below,
            // and the method returns null.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
                // Only the first row is used; an empty result falls through to return null.
                int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // File Uris already carry the path, so no query is needed.
            return uri.getPath();
        }
        return null;
    }

    /**
     * Each of these three checks compares only the Uri authority with a fixed provider authority;
     * a null authority gives false.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * runOnUiThread runs the toast at once when called on the main thread and posts it there from
     * any other thread.
     */
    private void makeToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ProfileActivityDetail.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Closes without calling setResult, so the caller receives RESULT_CANCELED unless save ran
     * first.
     */
    @Override
    public void onBackPressed() {
        finish();

    }

}
