/*
 * Shows one other user's profile, built entirely from Intent extras: a slider of one to five
 * photos, text sections hidden when empty, a location line, and an age worked out from a birthday
 * in Unix seconds. Match percentages and the distance come from the server on a background task,
 * and setDist posts them back to views that onCreate keeps in fields. A user without an active
 * plan sees the percentages blurred and a button to the purchase screen. Save emits a visit event
 * over a Socket.IO socket and closes the screen. The block button calls BlockRequest and flips its
 * own label.
 */
package dating.app.flirt.chat.matcher.activities;

import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;

import dating.app.flirt.chat.matcher.R;
import dating.app.flirt.chat.matcher.requests.BlockRequest;
import dating.app.flirt.chat.matcher.utils.Me;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity2 extends AppCompatActivity {

    /**
     * Header, purchase button and the three percentage labels. onCreate sets their visibility and
     * blur, and setDist fills in their text later.
     */
    private TextView matchLbl;
    private TextView btnVibe;
    private TextView number1Lbl;
    private TextView number2Lbl;
    private TextView number3Lbl;
    /**
     * These four are filled only when Save is tapped, and then copied into the visit message.
     */
    private String myId;
    private String id;
    private String userid;
    private String username;
    private String recipientname;
    private SliderLayout photoSlider;
    private TextView distance;
    /**
     * First created by the instance initializer and created again on every Save tap. Only the Save
     * handler connects it.
     */
    private Socket socket;
    /**
     * True when id is in my cached block list. The block button flips it on every tap.
     */
    private Boolean isBLocked;

    {
        // A malformed URI is only logged, and socket stays null.
        try {
            socket = IO.socket("https://backend.example/");
        } catch (URISyntaxException e) {
            Log.d("myTag", e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_1);

        // Every String extra read here must be present: picture, picture1 to picture4, about,
        // work, hobbies, education and birthday are dereferenced below. An empty string means the
        // value is absent.
        Intent intent = getIntent();
        String name = intent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.name");
        String intentImage = intent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture");

        String intentImage1 = intent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture1");
        String intentImage2 = intent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture2");
        String intentImage3 = intent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture3");
        String intentImage4 = intent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture4");
        String about = intent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.about");
        String work = intent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.work");
        String hobbies = intent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.hobbies");
        String location = intent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.location");
        String latitude = intent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.latitude");
        String vip = intent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.vip");
        String education = intent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.education");
        id = intent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.id");
        String Intentbirthday = intent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.birthday");
        String online = intent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.online");
        Boolean gender = getIntent().getExtras().getBoolean("dating.app.flirt.chat.matcher.DetailActivity2.gender");

        photoSlider = findViewById(R.id.slider);

        // Slide 0 is always added: the main picture, cropped to fill, or the male placeholder,
        // fitted whole, when the picture is empty. Each slide's bundle stores its slot number
        // under "extra".
        if (!intentImage.equals("")) {

            DefaultSliderView sliderView = new DefaultSliderView(DetailActivity2.this);
            sliderView
                    .image(intentImage)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            sliderView.bundle(new Bundle());
            sliderView.getBundle()
                    .putString("extra", "0");
            photoSlider.addSlider(sliderView);

            photoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));

        } else {
            DefaultSliderView sliderView = new DefaultSliderView(DetailActivity2.this);
            sliderView
                    .image(R.drawable.placeholder_male)
                    .setScaleType(BaseSliderView.ScaleType.Fit);
            sliderView.bundle(new Bundle());
            sliderView.getBundle()
                    .putString("extra", "0");
            photoSlider.addSlider(sliderView);

            photoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }


        // Slots 1 to 4 are added only when non-empty, and each keeps its own slot number. For
        // example, pictures 1 and 3 give three slides with extras 0, 1 and 3.
        if (!intentImage1.equals("")) {

            DefaultSliderView sliderView = new DefaultSliderView(DetailActivity2.this);
            sliderView
                    .image(intentImage1)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            sliderView.bundle(new Bundle());
            sliderView.getBundle()
                    .putString("extra", "1");
            photoSlider.addSlider(sliderView);

            photoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }

        if (!intentImage2.equals("")) {

            DefaultSliderView sliderView = new DefaultSliderView(DetailActivity2.this);
            sliderView
                    .image(intentImage2)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            sliderView.bundle(new Bundle());
            sliderView.getBundle()
                    .putString("extra", "2");
            photoSlider.addSlider(sliderView);

            photoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }

        if (!intentImage3.equals("")) {

            DefaultSliderView sliderView = new DefaultSliderView(DetailActivity2.this);
            sliderView
                    .image(intentImage3)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            sliderView.bundle(new Bundle());
            sliderView.getBundle()
                    .putString("extra", "3");
            photoSlider.addSlider(sliderView);

            photoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }
        if (!intentImage4.equals("")) {

            DefaultSliderView sliderView = new DefaultSliderView(DetailActivity2.this);
            sliderView
                    .image(intentImage4)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            sliderView.bundle(new Bundle());
            sliderView.getBundle()
                    .putString("extra", "4");
            photoSlider.addSlider(sliderView);

            photoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }
        // These calls run after every slide has been added. Auto-cycling is stopped whatever the
        // number of slides.
        photoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        photoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        photoSlider.stopAutoCycle();

        // With the main slide only, the second indicator view is used, and the transformer's empty
        // onTransform leaves the page unchanged during a swipe.
        if (intentImage1.equals("") && intentImage2.equals("") && intentImage3.equals("") && intentImage4.equals("")) {
            photoSlider.stopAutoCycle();
            photoSlider.setCustomIndicator(findViewById(R.id.custom_indicator2));
            photoSlider.setPagerTransformer(false, new BaseTransformer() {
                @Override
                protected void onTransform(View view, float v) {
                }
            });
        }
        // The request starts before the views below are looked up. setDist's runnable is posted to
        // the UI thread, which is still busy in onCreate, so it can only run after these fields
        // are set.
        loadDistance(id);

        distance = findViewById(R.id.distance);
        matchLbl       = findViewById(R.id.match_header);
        btnVibe    = findViewById(R.id.btn_vibe);
        number1Lbl = findViewById(R.id.number1);
        number2Lbl = findViewById(R.id.number2);
        number3Lbl = findViewById(R.id.number3);

        TextView nameTxt = findViewById(R.id.name);
        TextView aboutTxt = findViewById(R.id.about);
        TextView workTxt = findViewById(R.id.work);
        TextView educationTxt = findViewById(R.id.education);
        TextView hobbiesTxt = findViewById(R.id.hobbies);
        final TextView locationTxt = findViewById(R.id.location);

        Me me = new Me(getApplicationContext());
        // Stored as the String "true" through HomeActivity.setDefaults. The value is null when it
        // has never been written.
        String monthly_paid = HomeActivity.getDefaults("monthly_paid", getApplicationContext());
        // Unix seconds, the same unit the pay-time comparison below uses.
        long timestamp = System.currentTimeMillis() / 1000L;
        // The birthday extra must be a whole number of seconds; otherwise parseLong throws and
        // onCreate stops here.
        Long date = Long.parseLong(Intentbirthday);

        me.loadMe().getPayableAndroid();

        // The locked state needs both no monthly plan and a pay time at or before now. Example:
        // pay time 1000 and now 1200 gives locked; pay time 2000 with the same now gives unlocked.
        if ((monthly_paid == null || !monthly_paid.equals("true")) && me.loadMe().getPaytimeAndroid() <= timestamp) {
                matchLbl.setVisibility(View.VISIBLE);
                btnVibe.setVisibility(View.VISIBLE);
                number1Lbl.setVisibility(View.VISIBLE);
                number2Lbl.setVisibility(View.VISIBLE);
                number3Lbl.setVisibility(View.VISIBLE);
                // The three labels are switched to a software layer so that the mask filter set on
                // their Paint is drawn.
                if(Build.VERSION.SDK_INT>=11){
                    number1Lbl.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    number2Lbl.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    number3Lbl.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                // The blur radius is half of each label's own text size; for example, 40px text
                // gets a 20px radius, enough to smear the digits.
                float blurryMain = number1Lbl.getTextSize() / 2;
                float blurry = number2Lbl.getTextSize() / 2;
                float blurry2 = number3Lbl.getTextSize() / 2;

                BlurMaskFilter blurFilter = new BlurMaskFilter(blurryMain, BlurMaskFilter.Blur.NORMAL);
                number1Lbl.getPaint().setMaskFilter(blurFilter);
                BlurMaskFilter blurFilter2 = new BlurMaskFilter(blurry, BlurMaskFilter.Blur.NORMAL);
                number2Lbl.getPaint().setMaskFilter(blurFilter2);
                BlurMaskFilter blurFilter3 = new BlurMaskFilter(blurry2, BlurMaskFilter.Blur.NORMAL);
                number3Lbl.getPaint().setMaskFilter(blurFilter3);

            }else{
                // Paid or still inside the pay time: the percentages show unblurred and the
                // purchase button is removed from the layout.
                matchLbl.setVisibility(View.VISIBLE);
                btnVibe.setVisibility(View.GONE);
                number1Lbl.setVisibility(View.VISIBLE);
                number2Lbl.setVisibility(View.VISIBLE);
                number3Lbl.setVisibility(View.VISIBLE);
            }

        btnVibe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailActivity2.this, ActivityPurchasePlus.class);
                DetailActivity2.this.startActivity(intent);
            }
        });

        // Each section hides its layout, icon and header together when its extra is empty. The
        // text is still set further down.
        final LinearLayout aboutLayout=findViewById(R.id.about_layout);
        final TextView aboutImage = findViewById(R.id.about_icon);
        final TextView aboutHeader = findViewById(R.id.about_header);
        if (about.equals("")) {
            aboutLayout.setVisibility(View.GONE);
            aboutImage.setVisibility(View.GONE);
            aboutHeader.setVisibility(View.GONE);
        }

        final LinearLayout professionLayout=findViewById(R.id.profession_layout);
        final TextView professionImage = findViewById(R.id.profession_icon);
        final TextView professionHeader = findViewById(R.id.profession_header);
        if (work.equals("")) {
            professionLayout.setVisibility(View.GONE);
            professionImage.setVisibility(View.GONE);
            professionHeader.setVisibility(View.GONE);
        }

        final LinearLayout interestLayout=findViewById(R.id.interest_layout);
        final TextView interestImage = findViewById(R.id.interest_icon);
        final TextView interestHeader = findViewById(R.id.interest_header);
        if (hobbies.equals("")) {
            interestLayout.setVisibility(View.GONE);
            interestImage.setVisibility(View.GONE);
            interestHeader.setVisibility(View.GONE);
        }

        final LinearLayout schoolLayout=findViewById(R.id.school_layout);
        final TextView schoolImage = findViewById(R.id.school_icon);
        final TextView schoolHeader = findViewById(R.id.school_header);
        if (education.equals("")) {
            schoolLayout.setVisibility(View.GONE);
            schoolImage.setVisibility(View.GONE);
            schoolHeader.setVisibility(View.GONE);
        }

        aboutTxt.setText(about);
        workTxt.setText(work);
        educationTxt.setText(education);
        hobbiesTxt.setText(hobbies);
        String myLocation = me.loadMe().getLocation();
        // Location and distance are hidden when the other user's latitude is the string "50", when
        // their location is null, empty or "Loading...", or when my own location is empty or
        // "Loading...". myLocation must not be null.
        if ("50".equals(latitude) || location == null || location.equals("") || location.equals("Loading...") || myLocation.equals("") || myLocation.equals("Loading...")) {
            locationTxt.setText("");
            locationTxt.setVisibility(View.GONE);
            distance.setVisibility(View.GONE);
        } else {
            // Only here is distance made visible; its number arrives separately through setDist.
            locationTxt.setText(location + " " + getResources().getString(R.string.around));
            distance.setVisibility(View.VISIBLE);
        }

        nameTxt.setText(name);

        // A birthday value of exactly 791685555 shows the name alone. Any other value appends the
        // age.
        if (!date.equals(791685555L)) {
            try {
                // Seconds are multiplied by 1000 for Date. Year, month and day are formatted in
                // the device's time zone, then Joda counts full years to today, so a birthday one
                // day short of its 30th return gives 29.
                Date d = new Date(date * 1000);
                SimpleDateFormat f = new SimpleDateFormat("yyyy");
                String birthyear = f.format(d);
                String birthmonth = new SimpleDateFormat("MM").format(d);
                String birthday_day = new SimpleDateFormat("dd").format(d);
                LocalDate currentDate = new LocalDate();
                LocalDate birthdate = new LocalDate(Integer.parseInt(birthyear), Integer.parseInt(birthmonth), Integer.parseInt(birthday_day));
                Years years = Years.yearsBetween(birthdate, currentDate);
                nameTxt.setText(name + " " + years.getYears());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            nameTxt.setText(name);
        }

        Button SaveBtn = findViewById(R.id.saveBtn_detail);
        SaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap replaces the socket with a new one and connects it. If the URI fails,
                // the earlier socket is kept and used instead.
                try {
                    socket = IO.socket("https://backend.example/");
                } catch (URISyntaxException e) {
                    Log.d("myTag", e.getMessage());
                }
                socket.connect();
                // Milliseconds since the epoch, unlike the seconds used for birthdays and for the
                // pay time.
                long time = new Date().getTime();
                Me me = new Me(DetailActivity2.this);
                myId = me.loadMe().get_id();
                username = me.loadMe().getFirst_name();
                // Same extras as onCreate, read again from the Intent, so the visit names whoever
                // this screen shows.
                userid = getIntent().getStringExtra( "dating.app.flirt.chat.matcher.DetailActivity2.id");
                recipientname = getIntent().getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.name");

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("user", myId);
                    jsonObject.put("recipient", userid);
                    jsonObject.put("username", username);
                    jsonObject.put("recipientname", recipientname);
                    jsonObject.put("time", time);
                } catch (JSONException e) {
                    e.printStackTrace();
                    makeToast("something went wrong");
                }
                // Emitted right after connect(), with no wait for a reply; finish() then closes
                // the screen at once.
                socket.emit("client-visit:message", jsonObject);
                finish();
            }
        });
        isBLocked = false;
        // getBlock must not return null. Duplicate ids only set the flag again.
        List<String> blockedList = me.loadMe().getBlock();
        for (int i=0; i<blockedList.size(); i++) {
            if (blockedList.get(i).equals(id))
                isBLocked = true;
        }
        final String blockString = getResources().getString(R.string.block);
        final String unblockString = getResources().getString(R.string.unblock);
        final Button blockBtn = findViewById(R.id.block);
        String showString = blockString;
        if (isBLocked)
            showString = unblockString;
        blockBtn.setText(showString);

        // Every tap sends a request and flips the label between block and unblock. The label does
        // not depend on the request's result, and the cached block list is not changed here.
        blockBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String myID = new Me(DetailActivity2.this).loadMe().get_id(); // _id
                String targetID = id; // _id of target that I want to block
                BlockRequest blockReq = new BlockRequest(DetailActivity2.this, myID, targetID);
                blockReq.makeRequest();
                Button blockBtn = findViewById(R.id.block);
                isBLocked = !isBLocked;
                String showString = blockString;
                if (isBLocked)
                    showString = unblockString;
                blockBtn.setText(showString);
            }
        });
    }
    /**
     * Posts my id and the target id as JSON, with the saved token as the Authorization header, on
     * an AsyncTask. The reply's distance is divided by 1000 with integer division, so 2750 becomes
     * 2, and is passed with number1 to number3 to setDist. Any network, parsing or missing-key
     * error is only printed, and the labels keep whatever the layout holds.
     */
    public void loadDistance(final String id) {

        AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strings) {

                OkHttpClient client = new OkHttpClient();
                JSONObject jsonObject = new JSONObject();
                // This empty form body is only a placeholder; it is always replaced by the JSON
                // body below.
                RequestBody requestBody = new FormBody.Builder().build();

                try {
                    Me me = new Me(DetailActivity2.this);
                    String myId = me.loadId();
                    jsonObject.put("_id", myId);
                    jsonObject.put("target", id);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

                requestBody = RequestBody.create(MEDIA_TYPE, jsonObject.toString());

                String token = new Me(DetailActivity2.this).loadToken();

                // The target id goes into the query string here and into the body under "target".
                Request request = new Request.Builder()
                        .addHeader("Authorization", token)
                        .post(requestBody)
                        .url("https://backend.example/api/user/distance?_id=" + id)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // A reply that is not a JSON object throws here, and the catch below only
                    // prints the error.
                    JSONObject responseJson = new JSONObject(response.body().string());

                    Integer distance = responseJson.getInt("distance") / 1000;
                    Integer number1 = responseJson.getInt("number1");
                    Integer number2 = responseJson.getInt("number2");
                    Integer number3 = responseJson.getInt("number3");

                    // Views cannot be touched from doInBackground, so setDist passes the values to
                    // the UI thread.
                    setDist(distance, number1, number2, number3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        // No parameters are passed; the task uses the id captured from the method argument.
        task.execute();
    }

    /**
     * Can be called from any thread: the toast is always built and shown on the UI thread.
     */
    private void makeToast (final String message) {

        try
        { //Thread exceptions only drop the toast
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(DetailActivity2.this, message, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Called from the background task. The runnable writes the views onCreate stored in fields; a
     * label reads, for example, "<number1 text>: 72 %".
     */
    private void setDist(final int dist, final int number1, final int number2, final int number3) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                distance.setText(dist +" "+ getResources().getString(R.string.km_detail));
                number1Lbl.setText(getResources().getString(R.string.number1) + ": " + number1 + " %");
                number2Lbl.setText(getResources().getString(R.string.number2) + ": " + number2 + " %");
                number3Lbl.setText(getResources().getString(R.string.number3) + ": " + number3 + " %");
            }
        });
    }
}
