/*
 * Shows a reward screen after an ad, loading the saved user profile and wiring three buttons: one
 * closes the screen, one shares a text message and one opens HomeActivity. The birthday is read
 * from the profile in onCreate and formatted three ways. Static helpers turn a document, content
 * or file Uri into a filesystem path, using provider authority checks and a query for the
 * MediaStore DATA column.
 */
package dating.app.flirt.chat.matcher.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import dating.app.flirt.chat.matcher.R;
import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.utils.Me;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.LocalDate;

public class AfterAdMatchesActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from Me.loadMe(); its user_birthday is read as a string of Unix
     * seconds.
     */
    private People people;

    @BindView(R.id.header_text)
    TextView header_text;

    @BindView(R.id.bottom_text)
    TextView bottom_text;

    @BindView(R.id.name_desc)
    TextView name_desc;

    @BindView(R.id.gender_desc)
    TextView gender_desc;

    @BindView(R.id.birth_desc)
    TextView birth_desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Joda needs its time zone data loaded before the LocalDate below is created.
        JodaTimeAndroid.init(this);
        setContentView(R.layout.activity_after_ad_match);
        // Binding must follow setContentView so the @BindView fields find views in the inflated
        // layout; until then they are null.
        ButterKnife.bind(this);

        people = new Me(getApplicationContext()).loadMe();

        // Seconds are multiplied by 1000 because Date takes milliseconds, so 86400 becomes
        // 86400000 ms, one day after the epoch; a non-numeric birthday makes parseLong throw and
        // onCreate fails.
        long birthSeconds = Long.parseLong(people.getUser_birthday());
        Date birthDate = new Date(birthSeconds * 1000);
        String birthday = new SimpleDateFormat("MM/dd/yyyy").format(birthDate);
        String birthmonth = new SimpleDateFormat("MM").format(birthDate);
        String birthday_day = new SimpleDateFormat("dd").format(birthDate);

        LocalDate currentDate = new LocalDate();

        TextView about1 = findViewById(R.id.about_text1);
        about1.setText(R.string.reward_header_match);

        TextView about2 = findViewById(R.id.about_text2);
        about2.setText(R.string.reward_sentence_match);

        //Save btn
        Button SaveBtn = findViewById(R.id.saveBtn);
        // Closing only finishes this activity and returns to the previous screen.
        SaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Recommend btn
        final Button RecommendBtn = findViewById(R.id.recommendBtn);
        RecommendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ShareCompat builds an ACTION_SEND intent that carries the text as its extra.
                Intent shareIntent = ShareCompat.IntentBuilder.from(AfterAdMatchesActivity.this)
                        .setType("text/html")
                        .setText("Matchly is available on Google Play and App Store               https://play.google.com/store/apps/details?id=dating.app.flirt.chat.matcher               https://itunes.apple.com/us/app/matchly/idAPP_STORE_ID?ls=1&mt=8")
                        .getIntent();
                // Without this check, a device with no share target would throw
                // ActivityNotFoundException from startActivity.
                if (shareIntent.resolveActivity(getPackageManager()) != null) {

                    startActivity(shareIntent);
                }
            }
        });

        //Share btn
        final Button ShareBtn = findViewById(R.id.shareBtn);
        ShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position extra is stored as the String "2", not an int.
                Intent intent = new Intent(AfterAdMatchesActivity.this, HomeActivity.class);
                intent.putExtra("position","2");
                startActivity(intent);
            }
        });

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    //Take care of all permissions code here
    public void takeCareOfPermissions(){
        //Storage

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Runtime permissions apply only from API 23; below that, storage access is
                // granted at install and nothing is done. Request code 7 marks this request in the
                // permission result callback.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Log.v("permission","Permission is granted");
                } else {
                    //Request storage permission
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                }
            }
        }


    // Uri to File path code

    @SuppressLint("NewApi")
    public static String getFilePath(Context context, Uri uri) throws URISyntaxException {
        // Both stay null unless the Uri is a media document, whose query is then filtered by _id.
        String selection = null;
        String[] selectionArgs = null;
        // Document URIs from KITKAT on are resolved to their provider's content URI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // Document ids look like "volume:path", so "primary:Pictures/a.jpg" gives the
                // external storage directory plus "/Pictures/a.jpg". The volume part is ignored,
                // and an id with no colon throws ArrayIndexOutOfBoundsException.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                // The downloads id must parse as a long; otherwise NumberFormatException leaves
                // the method.
                final String id = DocumentsContract.getDocumentId(uri);
                uri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // An id such as "image:42" becomes the images content Uri queried with _id=42. An
                // unknown type keeps the original Uri but still applies the _id filter.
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
                selectionArgs = new String[] {
                        split[1]
                };
            }
        }
        // Content Uris are resolved by reading the DATA column from the first matching row.
        if ("content".equalsIgnoreCase(uri.getScheme())) {

            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(uri, projection, selection, selectionArgs, null);
                // A missing column throws IllegalArgumentException and a null cursor gives a
                // NullPointerException; both are caught below, and the method returns null.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early return, so the cursor is always
                // released.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // File Uris already hold the path, so no query is needed.
            return uri.getPath();
        }
        // Reached for other schemes, empty results or caught failures.
        return null;
    }
    /**
     * Providers are told apart only by exact authority string.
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

    // End of URI to File Code

    //make quick toast
    private void makeToast(final String message) {

        // Posting to the UI thread lets this be called from background threads, where Toast cannot
        // be shown directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AfterAdMatchesActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Back only finishes this activity.
        finish();
    }
}
