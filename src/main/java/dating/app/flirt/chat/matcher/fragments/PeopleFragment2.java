/*
 * Shows a swipeable stack of people cards that a background loader fetches from a remote API, and
 * keeps stored coordinates supplied for the query. onCreateView inflates the layout once, starts
 * loader 0 and wires the Yes/No buttons to programmatic swipes. setUserVisibleHint, onRefresh and
 * the swipe-to-refresh callback start or tear down that loader. AppListLoader builds a JSON filter
 * from stored location and settings, POSTs it, parses the returned array into People sorted by
 * distance, and deliverResult fills a CardItemAdapter and reveals the stack after one second. The
 * static alreadyCalled flag, shared by every instance, keeps a second load from starting while one
 * is pending.
 */
package dating.app.flirt.chat.matcher.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import dating.app.flirt.chat.matcher.R;
import dating.app.flirt.chat.matcher.activities.DetailActivity2;
import dating.app.flirt.chat.matcher.internals.CardStackView;
import dating.app.flirt.chat.matcher.internals.SwipeDirection;
import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.models.Settings;
import dating.app.flirt.chat.matcher.requests.ReviewRequest;
import dating.app.flirt.chat.matcher.utils.CheckNetwork;
import dating.app.flirt.chat.matcher.utils.Me;

import im.delight.android.location.SimpleLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses a single loader, id 0, whose callbacks are the three LoaderCallbacks methods below; the
 * Play services connection callbacks and the location listener write fallback coordinates into Me
 * when a fix is exactly 0,0.
 */
public class PeopleFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        LoaderManager.LoaderCallbacks<ArrayList<People>>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    RecyclerView rv;
    SwipeRefreshLayout swipeLayout;
    /**
     * Request code sent with the fine-location permission requests in onCreateView and
     * onConnected; because ActivityCompat.requestPermissions is called on the activity, the result
     * is delivered to the activity rather than this fragment.
     */
    static final int REQUEST_LOCATION = 199;
    static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 199;
    private LocationManager locationManager;
    public static int pos;

    private Me me;
    private Context context;
    private CardStackView cardStackView;
    /**
     * Replaced with a new instance in onCreateLoader and again in onLoadFinished; the button
     * handlers, swipe handler and click handler all read whichever instance is current, which
     * after a finished load is the one handed to the card stack.
     */
    private CardItemAdapter adapter;
    /**
     * Static, so it is shared by all instances and survives view recreation. It is set to true
     * just before a load is started, and cleared in onLoadFinished, when a location permission
     * request is issued instead of a load, and when the fragment is hidden and loadCalledP is
     * true.
     */
    public static Boolean alreadyCalled = false;
    /**
     * Holds the last value passed to setUserVisibleHint.
     */
    private boolean mIsVisibleToUser;
    private TextView status;
    public ImageButton buttonNo;
    public ImageButton buttonYes;

    private LocationRequest locationRequest;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;
    private GoogleApiClient googleApiClient;
    private SimpleLocation location;

    /**
     * Kept across onCreateView calls so the layout is inflated only once per fragment instance;
     * the loader kick-off inside the null check therefore also happens only on the first
     * inflation.
     */
    private View rootView;
    /**
     * Log tag for the Play services and location messages.
     */
    protected static final String TAG = "LocationOnOff";

    public PeopleFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        new Me(getActivity());

        // On later calls the existing view is returned, so the card stack keeps its adapter and
        // cards; setup() and the button wiring below still run each time.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_people2, container, false);
            if(!alreadyCalled) {
                alreadyCalled = true;
                // initLoader creates loader 0 through onCreateLoader if it does not exist yet.
                // onContentChanged then forces a load if the loader is started; otherwise it marks
                // the content as changed so onStartLoading's takeContentChanged() triggers
                // forceLoad once the loader starts.
                getLoaderManager().initLoader(0, null, this).onContentChanged();
            } else {
                Log.d("HUH", "already called");
            }
        }



        // Binds cardStackView and its event listener; it needs rootView, so it must stay after the
        // inflation above.
        setup();


        // Asks only when the permission is missing and no rationale is expected (first request, or
        // the user chose not to be asked again); when a rationale should be shown, nothing is
        // requested here.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            }

        }


        buttonNo = rootView.findViewById(R.id.buttonNo);
        buttonYes = rootView.findViewById(R.id.buttonYes);

        status = rootView.findViewById(R.id.status_text);

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no adapter yet or an empty one there is no card to swipe, so the press is
                // ignored.
                if (adapter == null || adapter.getCount() == 0) {
                    return;
                }
                // Passes a target point 8000 to the left with zero vertical offset, together with
                // the Left direction; the Yes button mirrors this with +8000 and Right.
                cardStackView.swipe(new Point(-8000, 0), SwipeDirection.Left);
            }
        });

        buttonYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (adapter == null || adapter.getCount() == 0) {
                    return;
                }
                cardStackView.swipe(new Point(8000, 0), SwipeDirection.Right);
            }
        });


        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mIsVisibleToUser = isVisibleToUser;
        if (mIsVisibleToUser && getContext() != null) {
            // load data here
            new Me(getActivity()).loadId();
            status.setText(R.string.loading_cards2);

            if(!alreadyCalled) {
                alreadyCalled = true;

                if (cardStackView != null) {
                    // The stack is hidden until deliverResult shows it again, one second after the
                    // new list is placed in the adapter.
                    cardStackView.setVisibility(View.GONE);
                }

                // A load is allowed when either fine or coarse location is granted; only when both
                // are missing are both requested, with request code 0.
                if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            0);
                    // The flag is cleared because no load was started, so the next time the
                    // fragment becomes visible it tries again.
                    alreadyCalled = false;

                } else {

                    // If loader 0 already exists, initLoader returns it unchanged, with the
                    // adapter and views it was built with, and forceLoad reruns loadInBackground
                    // on it.
                    getLoaderManager().initLoader(0, null, this).forceLoad();
                }
            } else {
                Log.d("HUH", "already called");
            }
        } else {
            // Teardown happens only when a context is available and Me.loadCalledP() returns true;
            // otherwise hiding leaves the loader and flag as they are.
            if(getContext() == null || !(new Me(getContext()).loadCalledP())) {
                return;
            } else {
                alreadyCalled = false;

                // Destroying loader 0 means the next initLoader goes through onCreateLoader again,
                // which builds a new adapter and passes in the current views.
                getLoaderManager().destroyLoader(0);

            }
        }

    }


    /**
     * Fused location
     */

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "Connection established. Fetching location ..");
        locationRequest = new LocationRequest();
        // 1 * 1000 gives 1000 ms, used as both the normal and the fastest update interval.
        long interval = 1 * 1000;
        locationRequest.setInterval(interval);
        locationRequest.setFastestInterval(interval);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Uses the same rationale rule as onCreateView: the permission is requested only when no
        // rationale is expected, and no updates are registered in that branch.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION);
            }

        } else {
            // Registers this fragment as a listener, so onLocationChanged below receives updates
            // as well as the anonymous listener registered next.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest,
                    new com.google.android.gms.location.LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();

                            // Only a fix of exactly 0,0 writes to Me; any other fix is not stored
                            // by this listener. Both blocks test the same condition, so the values
                            // left stored are those of the second: 50.0 and 14.4.
                            if (latitude == 0 && longitude == 0) {
                                me.saveLatitude(50.0f);
                                me.saveLongtitude(14.0f);
                            }

                            if (latitude == 0 && longitude == 0) {
                                me.saveLatitude(50.0f);
                                me.saveLongtitude(14.4f);
                            }
                        }
                    });
        }


    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "GoogleApiClient connection has been suspend");
        // Reconnects right away; onConnected will run again once the connection is back and repeat
        // the registrations.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "GoogleApiClient connection has failed");
    }

    @Override
    public void onLocationChanged(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        if (latitude == 0 && longitude == 0) {
            me.saveLatitude(50.0f);
            me.saveLongtitude(14.4f);
        }
    }

    /**
     * Connecting is asynchronous; the outcome comes back through onConnected or
     * onConnectionFailed.
     */
    public synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this.getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    /**
     * Posts the toast to the UI thread so it can be called from a background thread. If the
     * fragment is detached, getActivity() is null and the resulting exception is caught and
     * logged.
     */
    private void makeToast(final String text) {

        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRefresh() {
        new Me(getActivity()).loadId();

        if(!alreadyCalled) {
            alreadyCalled = true;
            getLoaderManager().initLoader(0, null, this).forceLoad();
        } else {
            Log.d("HUH", "already called");
        }
    }


    @Override
    public Loader<ArrayList<People>> onCreateLoader(int i, Bundle bundle) {
        String id = new Me(getActivity()).loadId();
        adapter = new CardItemAdapter(getActivity(), cardStackView);
        return new AppListLoader(getActivity(), id, cardStackView, adapter, status, buttonNo, buttonYes);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<People>> loader, ArrayList<People> list) {
        // Cleared before delivery so a later refresh can start a new load even if the delivery
        // below throws.
        alreadyCalled = false;
        try {
            String id = new Me(getActivity()).loadId();
            adapter = new CardItemAdapter(getActivity(), cardStackView);
            // A second AppListLoader is built with a fresh adapter, outside the LoaderManager. Its
            // deliverResult fills this adapter with the list loaded here and shows the card stack
            // at once, so the buttons and swipes read the adapter that is shown.
            new AppListLoader(getActivity(), id, cardStackView, adapter, status, buttonNo, buttonYes).deliverResult(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<People>> loader) {

    }


    /**
     * Static nested class, so it keeps no reference to the fragment; the views and adapter it
     * updates are passed in explicitly.
     */
    public static class AppListLoader extends AsyncTaskLoader<ArrayList<People>> {

        private String id;
        /**
         * The same list object is reused on every load of this loader: it is cleared just before
         * parsing and then returned.
         */
        private ArrayList<People> the_list;
        private Activity context;
        private CardStackView cardStackView;
        private CardItemAdapter adapter;
        private TextView statusView;
        private ImageButton buttonNo;
        private ImageButton buttonYes;

        public AppListLoader(Activity context, String id, CardStackView cardStackView, CardItemAdapter adapter, TextView statusView, ImageButton buttonNo, ImageButton buttonYes) {
            super(context);
            this.id = id;
            the_list = new ArrayList<>();
            this.context = context;
            this.cardStackView = cardStackView;
            this.adapter = adapter;
            this.statusView = statusView;
            this.buttonNo = buttonNo;
            this.buttonYes = buttonYes;
        }

        @Override
        protected void onStartLoading() {
            // Loads only when content was flagged as changed, as after onContentChanged in
            // onCreateView; otherwise starting waits for an explicit forceLoad and does not
            // redeliver the earlier result.
            if (takeContentChanged())
                forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        public ArrayList<People> loadInBackground() {

            // Without a network connection the result is null, which deliverResult treats as
            // nothing to show.
            if (!CheckNetwork.isNetworkAvailable(context)) {
                return null;
            }

            // An empty form body is the fallback: if anything below throws while the JSON is
            // built, this empty body is what gets posted.
            RequestBody body = new FormBody.Builder()
                    .build();
            try {
                Me me = new Me(context);

                JSONObject js = new JSONObject();
                js.put("_id", id);
                // Missing stored coordinates fall back to latitude 50 and longitude 14.4 in the
                // query.
                if(me.loadLatitude() != null) {
                    js.put("lat", me.loadLatitude());
                } else {
                    js.put("lat", 50);
                }
                if(me.loadLongtitude() != null) {
                    js.put("long", me.loadLongtitude());
                } else {
                    js.put("long", 14.4);
                }

                js.put("birthday", me.loadMe().getUser_birthday());

                Settings settings = me.loadSettings();

                // A gender filter is sent only when exactly one of men/women is selected; with
                // both or neither selected, the key is left out. For example, men true and women
                // false sends "male".
                if(settings != null) {
                    if(settings.getMen() && !settings.getWomen()) {
                        js.put("gender", "male");
                    }

                    // The locale filter is left out when no language is set or it is "--".
                    if(settings.getLanguage() != null && !settings.getLanguage().equals("--")) {
                        js.put("locale", settings.getLanguage());
                    }

                    if(!settings.getMen() && settings.getWomen()) {
                        js.put("gender", "female");
                    }

                    // The age keys are sent only when the range differs from 15–80; for example
                    // 18–80 sends age=true, ageTop=80, ageDown=18.
                    if (settings.getAgeTop() != 80 || settings.getAgeDown() != 15) {
                        js.put("age", true);
                        js.put("ageTop", settings.getAgeTop());
                        js.put("ageDown", settings.getAgeDown());
                    }

                    // The distance keys are sent only when the range differs from 0–1000, each
                    // multiplied by 1000; for example a top of 50 is sent as 50000.
                    if (settings.getDistanceTop() != 1000 || settings.getDistanceDown() != 0) {
                        js.put("distanceTop", settings.getDistanceTop().longValue() * 1000L);
                        js.put("distanceDown", settings.getDistanceDown().longValue() * 1000L);
                    }

                }

                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }

            OkHttpClient client = new OkHttpClient();
            // The stored token goes in the Authorization header and the id is also put in the
            // query string. The later post(body) sets the method again, so the request carries
            // body.
            Request request = new Request.Builder()
                    .addHeader("Authorization", new Me(context).loadToken())
                    .method("POST", RequestBody.create(null, new byte[0]))
                    .post(body)
                    .url("https://dating-api.example/api/user/relate2?_id=" + id)
                    .build();
            try {
                // execute() is synchronous, which is fine here because loadInBackground runs on
                // the loader's worker thread.
                Response response = client.newCall(request).execute();

                // The response must be a JSON array; any other body raises JSONException and the
                // load returns null.
                JSONArray json_response = new JSONArray(response.body().string());

                the_list.clear();

                for (int i = 0; i < json_response.length(); ++i) {
                    JSONObject obj = json_response.getJSONObject(i);
                    // _id is the only required key: if it is missing, getString throws and the
                    // whole load returns null rather than skipping that entry.
                    String _id = obj.getString("_id");
                    String first_name;
                    String about;
                    String picture;
                    String picture1;
                    String picture2;
                    String picture3;
                    String picture4;
                    String email;
                    String user_birthday;
                    String startDate;
                    String endDate;
                    String startDateSearch;
                    String endDateSearch;
                    String location;
                    String search;
                    String androidID;
                    String iosID;
                    String vip;
                    String education;
                    String payableAndroid;
                    String lat;
                    String work;
                    String hobbies;
                    String online;
                    String message;
                    int paytimeAndroid;
                    int distance;
                    int number1, number2, number3;

                    // Optional string fields default to "" when absent; vip is the one exception
                    // and defaults to "1".
                    if(obj.has("about")) {
                        about = obj.getString("about");
                    } else {
                        about = "";
                    }

                    if(obj.has("first_name")) {
                        first_name = obj.getString("first_name");
                    } else {
                        first_name = "";
                    }

                    if(obj.has("picture")) {
                        picture = obj.getString("picture");
                    } else {
                        picture = "";
                    }

                    if(obj.has("picture1")) {
                        picture1 = obj.getString("picture1");
                    } else {
                        picture1 = "";
                    }

                    if(obj.has("picture2")) {
                        picture2 = obj.getString("picture2");
                    } else {
                        picture2 = "";
                    }

                    if(obj.has("picture3")) {
                        picture3 = obj.getString("picture3");
                    } else {
                        picture3 = "";
                    }

                    if(obj.has("picture4")) {
                        picture4 = obj.getString("picture4");
                    } else {
                        picture4 = "";
                    }

                    if(obj.has("email")) {
                        email = obj.getString("email");
                    } else {
                        email = "";
                    }

                    if(obj.has("birthday")) {
                        user_birthday = obj.getString("birthday");
                    } else {
                        user_birthday = "";
                    }

                    if(obj.has("startDate")) {
                        startDate = obj.getString("startDate");
                    } else {
                        startDate = "";
                    }

                    if(obj.has("endDate")) {
                        endDate = obj.getString("endDate");
                    } else {
                        endDate = "";
                    }

                    if(obj.has("startDateSearch")) {
                        startDateSearch = obj.getString("startDateSearch");
                    } else {
                        startDateSearch = "";
                    }

                    if(obj.has("endDateSearch")) {
                        endDateSearch = obj.getString("endDateSearch");
                    } else {
                        endDateSearch = "";
                    }

                    if(obj.has("location")) {
                        location = obj.getString("location");
                    } else {
                        location = "";
                    }

                    if(obj.has("search")) {
                        search = obj.getString("search");
                    } else {
                        search = "";
                    }

                    if(obj.has("androidID")) {
                        androidID = obj.getString("androidID");
                    } else {
                        androidID = "";
                    }

                    if(obj.has("iosID")) {
                        iosID = obj.getString("iosID");
                    } else {
                        iosID = "";
                    }

                    if(obj.has("education")) {
                        education = obj.getString("education");
                    } else {
                        education = "";
                    }

                    if(obj.has("lat")) {
                        lat = obj.getString("lat");
                    } else {
                        lat = "";
                    }

                    if(obj.has("payableAndroid")) {
                        payableAndroid = obj.getString("payableAndroid");
                    } else {
                        payableAndroid = "";
                    }


                    // getInt accepts numbers or numeric strings; any other value throws and ends
                    // the whole load with null.
                    if(obj.has("paytimeAndroid")) {
                        paytimeAndroid = obj.getInt("paytimeAndroid");
                    } else {
                        paytimeAndroid = 0;
                    }


                    if(obj.has("vip")) {
                        vip = obj.getString("vip");
                    } else {
                        vip = "1";
                    }

                    if(obj.has("work")) {
                        work = obj.getString("work");
                    } else {
                        work = "";
                    }

                    if(obj.has("hobbies")) {
                        hobbies = obj.getString("hobbies");
                    } else {
                        hobbies = "";
                    }

                    if(obj.has("online")) {
                        online = obj.getString("online");
                    } else {
                        online = "";
                    }


                    if(obj.has("distance")) {
                        distance = obj.getInt("distance");
                    } else {
                        distance = 0;
                    }

                    if(obj.has("number1")) {
                        number1 = obj.getInt("number1");
                    } else {
                        number1 = 0;
                    }

                    if(obj.has("number2")) {
                        number2 = obj.getInt("number2");
                    } else {
                        number2 = 0;
                    }

                    if(obj.has("number3")) {
                        number3 = obj.getInt("number3");
                    } else {
                        number3 = 0;
                    }

                    String gender;

                    if(obj.has("gender")) {
                        gender = obj.getString("gender");
                    } else {
                        gender = "";
                    }

                    Boolean gender_bool = false;

                    // Only the exact string "male" sets true; "female", an empty value or any
                    // other string gives false.
                    if(gender.equals("male")) {
                        gender_bool = true;
                    }

                    // message, seen and time are read from a nested "message" object; if that key
                    // holds something other than an object with all three keys, the exception ends
                    // the whole load with null.
                    if(obj.has("message")) {
                        message = obj.getJSONObject("message").getString("message");
                    }  else {
                        message = "";
                    }
                    String seen;
                    if(obj.has("message")) {
                        seen = obj.getJSONObject("message").getString("seen");
                    }  else {
                        seen = "";
                    }
                    String time;
                    if(obj.has("message")) {
                        time = obj.getJSONObject("message").getString("time");
                    }  else {
                        time = "";
                    }

                    Boolean seen_bool = false;
                    if(seen != "") {
                        // parseBoolean gives true only for "true" in any letter case; any other
                        // text gives false.
                        seen_bool = Boolean.parseBoolean(seen);
                    }

                    List<String> block = new ArrayList<>();

                    // The block entries are copied in order as strings.
                    if(obj.has("block")) {
                        JSONArray block_array;
                        block_array = obj.getJSONArray("block");
                        for (int j = 0; j < block_array.length(); ++j) {
                            String block_id = block_array.getString(j);
                            block.add(block_id);
                        }

                    }

                    People p = new People(_id, about, first_name, picture, picture1, picture2, picture3, picture4, email, user_birthday, education, work, hobbies, location, androidID, iosID, vip, lat, search, startDate, endDate, startDateSearch, endDateSearch, block, online, gender_bool, payableAndroid, paytimeAndroid, context);
                    p.setMessage(message);
                    p.setMessageSeen(seen_bool);
                    p.setTime(time);
                    // Integer division: 2500 becomes 2 and 999 becomes 0, and these rounded values
                    // are what the sort below compares.
                    p.setDistance(distance/1000);
                    p.setNumber1(number1);
                    p.setNumber2(number2);
                    p.setNumber3(number3);
                    new Me(getContext());
                    the_list.add(p);
                }

                // Sorts by ascending rounded distance. Because Collections.sort is stable, people
                // with equal values (for example 2500 and 2900, both 2) keep the order the server
                // sent them in. If a comparison throws, it returns 1.
                Collections.sort(the_list, new Comparator<People>() {
                    @Override
                    public int compare(People p1, People p2) {
                        try {
                            return p1.getDistance() > p2.getDistance() ? 1 : (p1.getDistance() < p2.getDistance() ? -1 : 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return 1;
                        }
                    }
                });

                // Any JSON, IO or other failure above is logged and falls through to return null.
                return the_list;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void deliverResult(final ArrayList<People> data) {

            if (cardStackView != null) {
                if (adapter != null) {
                    if (data != null) {
                        adapter.addAll(data);
                        final int size = data.size();
                        cardStackView.setAdapter(adapter);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cardStackView.setVisibility(View.VISIBLE);
                                buttonNo.setVisibility(View.VISIBLE);
                                buttonYes.setVisibility(View.VISIBLE);
                                statusView.setText("");
                                // For an empty list the buttons are hidden and the status text
                                // depends on the stored location: no_people_first when both stored
                                // coordinates are 0, otherwise no_people.
                                if(size == 0) {
                                    Me me = new Me(context);
                                    if(me.loadLatitude() == 0 && me.loadLongtitude() == 0) {
                                        statusView.setText(R.string.no_people_first);
                                    } else {
                                        statusView.setText(R.string.no_people);
                                    }

                                    buttonNo.setVisibility(View.GONE);
                                    buttonYes.setVisibility(View.GONE);
                                }
                            }
                        }, 1000);
                    }
                }
            }

            // For the loader run by the LoaderManager, this is what passes the list on to
            // onLoadFinished.
            super.deliverResult(data);
        }
    }

    /**
     * Builds a fresh adapter bound to the current card stack and fills it with the given items.
     */
    private CardItemAdapter createAdapter(List<People> items) {
        CardItemAdapter adapter = new CardItemAdapter(getActivity(), cardStackView);
        adapter.addAll(items);
        return adapter;
    }


    /**
     * Runs on every onCreateView, rebinding cardStackView and replacing its event listener.
     */
    private void setup() {
        cardStackView = rootView.findViewById(R.id.activity_main_card_stack_view);
        cardStackView.setCardEventListener(new CardStackView.CardEventListener() {
            @Override
            public void onCardDragging(float percentX, float percentY) {
                Log.d("CardStackView", "onCardDragging");
            }

            @Override
            public void onCardSwiped(SwipeDirection direction) {
                Log.d("CardStackView", "onCardSwiped: " + direction.toString());
                Log.d("CardStackView", "topIndex: " + cardStackView.getTopIndex());

                try {
                    // The swiped card is taken as the item at topIndex - 1; for example, after the
                    // first swipe topIndex 1 reads item 0. An out-of-range index throws and is
                    // caught below.
                    People swiped = adapter.getItem(cardStackView.getTopIndex() - 1);
                    Log.d("CardStackView", "peopel: " + swiped.getFirst_name());

                    switch (direction) {
                        case Right:
                            // Right sends a "yes" review for the swiped person from the stored
                            // user, Left sends "no", and any other direction sends nothing. When
                            // the top index reaches the adapter count, no cards remain and the
                            // status shows no_people.
                            new ReviewRequest(getActivity(), new Me(getContext()).loadMe().get_id(), swiped.get_id(), "yes").makeRequest();
                            if(adapter.getCount() == cardStackView.getTopIndex()) {
                                status.setText(R.string.no_people);
                            }
                            break;
                        case Left:
                            new ReviewRequest(getActivity(), new Me(getContext()).loadMe().get_id(), swiped.get_id(), "no").makeRequest();
                            if(adapter.getCount() == cardStackView.getTopIndex()) {
                                status.setText(R.string.no_people);
                            }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCardReversed() {
                Log.d("CardStackView", "onCardReversed");
            }

            @Override
            public void onCardMovedToOrigin() {
                Log.d("CardStackView", "onCardMovedToOrigin");
            }

            @Override
            public void onCardClicked(int index) {
                // Opens DetailActivity2 for the tapped card, passing its profile fields as extras
                // keyed under a common prefix. If the adapter or context is missing, the exception
                // is caught and logged.
                Log.d("CardStackView", "onCardClicked: " + index);

                try {
                    People people = adapter.getItem(index);
                    Intent intent = new Intent(getContext(), DetailActivity2.class);
                    intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.name", people.getFirst_name());
                    intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture", people.getPicture());
                    intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture1", people.getPicture1());
                    intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture2", people.getPicture2());
                    intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture3", people.getPicture3());
                    intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture4", people.getPicture4());
                    intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.birthday", people.getUser_birthday());
                    intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.about", people.getAbout());
                    intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.id", people.get_id());
                    intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.education", people.getEducation());
                    intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.online", people.getOnline());
                    intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.work", people.getWork());
                    intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.hobbies", people.getHobbies());
                    intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.gender", people.getGender());
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Linear layout manager that turns off predictive item animations and otherwise behaves like
     * LinearLayoutManager.
     */
    private static class LinearCustomManager extends LinearLayoutManager {

        public LinearCustomManager(Context context) {
            super(context);
        }

        public LinearCustomManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public LinearCustomManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }



    @Override
    public void onStop(){
        super.onStop();

    }
}
