/*
 * Shows the user's accepted chat partners in a swipe-refreshable list, loaded by an
 * AsyncTaskLoader that fetches them from the backend with the stored token, turns each JSON entry
 * into a People object, drops partners on the user's own block list and sorts them newest message
 * first. Loads start in several ways: on first view creation, from the refresh button, on a swipe,
 * when the fragment becomes visible, and when a socket "server:message" event arrives for this
 * user while the stored socket mode is "chat". The static alreadyCalled flag is shared by every
 * instance and by the loader, and it keeps some of these starters from firing twice. The view, the
 * adapter setup and the socket are created once in onCreateView and then reused, and the socket is
 * released in onDestroy.
 */
package dating.app.flirt.chat.matcher.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import dating.app.flirt.chat.matcher.R;
import dating.app.flirt.chat.matcher.activities.ChatActivity;
import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.utils.CheckNetwork;
import dating.app.flirt.chat.matcher.utils.Me;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is both the swipe listener and the loader callback, so a refresh gesture and the
 * result it leads to are handled by the same instance.
 */
public class ChatFragmentTest extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        LoaderManager.LoaderCallbacks<ArrayList<People>>{

    RecyclerView rv;
    SwipeRefreshLayout swipeLayout;

    /**
     * Static so other classes can read it without an instance. It holds the sender id of the last
     * socket message addressed to this user.
     */
    public static String bold = "";

    /**
     * Static text of that same last incoming message, stored together with bold.
     */
    public static String boldMessage = "";
    /**
     * Holds the last value passed to setUserVisibleHint.
     */
    boolean mIsVisibleToUser;

    /**
     * Set to true when a load is started. It is cleared when a load finishes, when the loader is
     * reset, when the loader finds no network, and when the fragment becomes hidden.
     */
    public static Boolean alreadyCalled = false;
    /**
     * Kept across onCreateView calls, so when the fragment's view is rebuilt the same inflated
     * view and its listeners are returned instead of new ones.
     */
    private View rootView;

    /**
     * Reused by onLoadFinished if it is still set, and replaced with a fresh instance in onPause.
     */
    LinearCustomManager linearCustomManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Opened in onCreateView's setup block and closed only in onDestroy.
     */
    private Socket socket;

    /**
     * The user's id from the stored profile. Incoming socket messages are matched against it, and
     * when it is null every message is ignored.
     */
    private String myId;

    private TextView status;
    private ImageView mNotification2;
    private ChatAdapter mAdapter;
    private AdView mAdView;
    private Context context;
    private Button refreshBtn;

    // here we retrieve all of our layout views
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Me me = new Me(getActivity());

        // Setup runs when no view exists yet or the stored called flag is false. It stores the
        // flag as true at the end, so a later call that finds rootView set skips straight to
        // returning the kept view.
        if(!me.loadCalledC() || rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_blank, container, false);
            rv = rootView.findViewById(R.id.rv_recycler_view);
            swipeLayout = rootView.findViewById(R.id.swipe_refresh);
            swipeLayout.setOnRefreshListener(this);
            myId = me.loadMe().get_id();
            status = rootView.findViewById(R.id.status_text);
            mNotification2 = rootView.findViewById(R.id.notification2);

            // here we save this fragment in the activity, so the
            // Loader can be started from outside of it
            ChatActivity.chatListFragment = this;

            // we retrieve our refresh button, which gives the user
            // an option to load the chats once again
            refreshBtn = rootView.findViewById(R.id.refresh_btn);
            refreshBtn.setText(R.string.rate);

            // initialize google ads
            MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");
            mAdView = rootView.findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder().addTestDevice("6A6363A732B41897377127B7141792C2").build();

            // load the ad through the handler
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdView.loadAd(adRequest);
                }
            },0);

            // reload the chat list
            refreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through StartLoader, so a tap starts a load even while alreadyCalled is
                    // set.
                    StartLoader();
                }
            });

            // The first adapter is backed by an empty list, so nothing is shown until
            // onLoadFinished installs an adapter holding the real data.
            data_list = new ArrayList<People>();
            rv.setHasFixedSize(true);
            chatAdapter = new ChatAdapter(data_list,getActivity());

            // this is how we start our Loader
            if(alreadyCalled == false){
                // initLoader with id 0 reuses an existing loader or creates one through
                // onCreateLoader, and forceLoad starts a fresh background fetch either way.
                getLoaderManager().initLoader(0,null,this).forceLoad();
                alreadyCalled = true;
            }
            else {
                Log.d("HUH","already called onCreate 2");
            }

            rv.setAdapter(chatAdapter);
            linearCustomManager = new LinearCustomManager(getActivity());
            rv.setLayoutManager(linearCustomManager);

            try {
                String url = "https://backend.example/";

                // IO.socket only builds the client. The listener below is registered before
                // connect() is called, so no event arriving during connection setup is missed.
                socket = IO.socket(url);

                // when we receive a notification from the server that we need to update
                // our chats, we end up here.
                // this starts the chat update proccess.
                socket.on("server:message", new Emitter.Listener() {
                    @Override
                    public void call(final Object... args) {
                        try {
                            String user,recipient,message,username = "";
                            // args[0] is expected to be a JSON object, and fields missing from it
                            // default to an empty string.
                            JSONObject json = (JSONObject)args[0];
                            if(json.has("recipient"))
                                recipient = json.getString("recipient");
                            else
                                recipient = "";
                            if(json.has("user"))
                                user = json.getString("user");
                            else
                                user = "";
                            if(json.has("username"))
                                username = json.getString("username");
                            if(json.has("message"))
                                message = json.getString("message");
                            else
                                message = "";

                            Me me = new Me(getActivity());

                            // For example, the event {recipient: myId, user: "u1", message: "hi"}
                            // with stored socket mode "chat" sets bold to "u1" and boldMessage to
                            // "hi" and then reloads the list. Events for another recipient, or
                            // events that arrive in any other mode, change nothing.
                            if(myId != null && recipient.equals(myId) && "chat".equals(me.loadSocket())){
                                bold = user;
                                boldMessage = message;

                                // Socket callbacks arrive off the main thread, so the loader is
                                // started through runOnUiThread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getLoaderManager().initLoader(0,null,ChatFragmentTest.this).forceLoad();
                                        alreadyCalled = true;
                                    }
                                });
                            }// end of if block
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }// end of socket call
                });// end of socket emitter
                socket.connect();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            me.setCalledC(true);
        }// end of if block for first call

        // The setup block assigns rootView whenever it was null, so this returns the kept view.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_blank, container, false);
        return rootView;
    }// end of onCreateView

    /**
     * Unlike onRefresh and the socket path, this neither checks nor sets alreadyCalled. The
     * fragment stores itself in ChatActivity.chatListFragment so that code outside it can call
     * this.
     */
    public void StartLoader(){
        getLoaderManager().initLoader(0,null,this).forceLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before the fragment is attached, so the visible branch requires a
        // non-null context.
        mIsVisibleToUser = isVisibleToUser;
        // if this chat fragment is first displayed
        if (mIsVisibleToUser && getContext() != null) {
            Me me = new Me(getActivity());
            me.loadId();

            // if the user is unable to provide us with his
            // location, just ask him until he provides us with
            // his location
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        0);
                // If rv is null, the view has not been created yet. Returning here also skips the
                // delayed load below.
                if(rv == null) {
                    return;
                }
                rv.setVisibility(View.GONE);
            }
            else
            {
                if(rv == null) {
                    return;
                }
                rv.setVisibility(View.VISIBLE);
            }

            // load chats after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (alreadyCalled == false) {
                        getLoaderManager().initLoader(0, null, ChatFragmentTest.this).forceLoad();
                        Log.d("HUH", "already not called");
                    } else {
                        getLoaderManager().initLoader(0, null, ChatFragmentTest.this).forceLoad();
                        Log.d("HUH", "already called setUserVisibleHint");
                        status.setText(R.string.no_chats);
                        status.setVisibility(View.VISIBLE);
                    }
                }
            }, 300);
        }
        else {
            // must first check if app Initialized, because this is called
            // before UI initialization
            alreadyCalled = false;
            // When the fragment is hidden the flag is cleared so the next showing can load again.
            // Loader 0 is destroyed only once the stored called flag shows that setup has run, and
            // destroying it makes the next initLoader build a new AppListLoader through
            // onCreateLoader.
            if(getContext() != null){
                Me me = new Me(getContext());
                if(me.loadCalledC()){
                    getLoaderManager().destroyLoader(0);
                    Log.d("HUH", "loader destroyed");
                }
            }
        }
    }

    /**
     * Exceptions, for example from a detached fragment with no activity, are caught and printed
     * rather than thrown.
     */
    private void makeToast(final String message){
        try{
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        final Me me = new Me(getActivity());
        me.loadId();
        // A pull while a load is flagged as running is only logged. Otherwise the flag is set
        // before the load starts, and loader callbacks clear it again.
        if (alreadyCalled == false) {
            alreadyCalled = true;
            getLoaderManager().initLoader(0, null, this).forceLoad();
        }
        else {
            Log.d("HUH", "already called");
        }
    }

    /**
     * A static nested class, so it holds no reference to the fragment. It keeps the activity,
     * which it uses as a context, and the user id passed in by onCreateLoader, and it writes the
     * fragment's static alreadyCalled flag from its background thread.
     */
    public static class AppListLoader extends AsyncTaskLoader<ArrayList<People>> {

        private String id;
        private Activity context;

        private ArrayList<People> the_list;

        public AppListLoader(Activity context,String id) {
            super(context);
            this.id = id;
            the_list = new ArrayList<People>();

            this.context = context;
        }

        @Override
        public ArrayList<People> loadInBackground() {


            // onLoadFinished clears alreadyCalled for null too; it is cleared here as well.
            if(!CheckNetwork.isNetworkAvailable(this.context)){
                alreadyCalled = false;

                return null;
            }

            final Me me = new Me(this.context);

            OkHttpClient client = new OkHttpClient();
            // The Authorization header carries the stored token as given, and the user's id is
            // appended to the query string.
            Request request = new Request.Builder()
                    .addHeader("Authorization",me.loadToken())
                    .url("https://backend.example/api/user/accepted?_id=" + id).build();

            try{
                // execute() blocks this background thread until the response arrives. The whole
                // body must be a JSON array, and any other body throws JSONException, which makes
                // this method return null.
                Response response = client.newCall(request).execute();
                JSONArray array = new JSONArray(response.body().string());

                the_list = new ArrayList<>();
                for(int i=0;i<array.length();i++){
                    JSONObject jsonObject = array.getJSONObject(i);

                    // This local id is the partner's id. It shadows the loader's id field inside
                    // the loop, so the recipient and block comparisons below use the partner's id.
                    String id = jsonObject.getString("_id");

                    // Optional fields default to an empty string when absent, except vip, which
                    // defaults to "1", and paytimeAndroid, which defaults to 0. A present
                    // paytimeAndroid that is not numeric throws and fails the whole load.
                    String about = "";
                    if(jsonObject.has("about"))
                        about = jsonObject.getString("about");
                    String name = "";
                    if(jsonObject.has("first_name"))
                        name = jsonObject.getString("first_name");
                    String pic = "";
                    if(jsonObject.has("picture"))
                        pic = jsonObject.getString("picture");

                    String pic1 = "";
                    if(jsonObject.has("picture1"))
                        pic1 = jsonObject.getString("picture1");

                    String pic2 = "";
                    if(jsonObject.has("picture2"))
                        pic2 = jsonObject.getString("picture2");

                    String pic3 = "";
                    if(jsonObject.has("picture3"))
                        pic3 = jsonObject.getString("picture3");

                    String pic4 = "";
                    if(jsonObject.has("picture4"))
                        pic4 = jsonObject.getString("picture4");

                    String email = "";
                    if(jsonObject.has("email"))
                        email = jsonObject.getString("email");
                    String birthday = "";

                    if(jsonObject.has("birthday"))
                        birthday = jsonObject.getString("birthday");

                    String startDate = "";
                    if(jsonObject.has("startDate"))
                        startDate = jsonObject.getString("startDate");

                    String endDate = "";
                    if(jsonObject.has("endDate"))
                        endDate = jsonObject.getString("endDate");

                    String startDateS = "";
                    if(jsonObject.has("startDateSearch"))
                        startDateS = jsonObject.getString("startDateSearch");

                    String endDateS = "";
                    if(jsonObject.has("endDateSearch"))
                        endDateS = jsonObject.getString("endDateSearch");

                    String location = "";
                    if(jsonObject.has("location"))
                        location = jsonObject.getString("location");
                    String search = "";
                    if(jsonObject.has("search"))
                        search = jsonObject.getString("search");
                    String androidID = "";

                    if(jsonObject.has("androidID"))
                        androidID = jsonObject.getString("androidID");
                    String iosID = "";
                    if(jsonObject.has("iosID"))
                        iosID = jsonObject.getString("iosID");
                    String education = "";
                    if(jsonObject.has("education"))
                        education = jsonObject.getString("education");
                    String work = "";
                    if(jsonObject.has("work"))
                        work = jsonObject.getString("work");
                    String hobbies = "";
                    if(jsonObject.has("hobbies"))
                        hobbies = jsonObject.getString("hobbies");
                    String lat = "";
                    if(jsonObject.has("lat"))
                        lat = jsonObject.getString("lat");
                    String payableAndroid = "";
                    if(jsonObject.has("payableAndroid"))
                        payableAndroid = jsonObject.getString("payableAndroid");
                    int paytimeAndroid = 0;
                    if(jsonObject.has("paytimeAndroid"))
                        paytimeAndroid = jsonObject.getInt("paytimeAndroid");
                    String vip = "1";
                    if(jsonObject.has("vip"))
                        vip = jsonObject.getString("vip");

                    String isOnline = "";
                    if(jsonObject.has("online")) {
                        isOnline = jsonObject.getString("online");
                    }
                    String gender = "";
                    if(jsonObject.has("gender")) {
                        gender = jsonObject.getString("gender");
                    }
                    Boolean ismale;
                    // ismale is true only for the exact string "male". Any other value, or a
                    // missing gender, gives false.
                    if(gender.equals("male"))
                        ismale = true;
                    else
                        ismale = false;


                    // When a "message" object is present, its "message", "seen" and "time" keys
                    // are read with getString, so a missing key throws JSONException and the whole
                    // load returns null. Only "recipient" is optional.
                    String msg = "";
                    if(jsonObject.has("message"))
                    {
                        msg = jsonObject.getJSONObject("message").getString("message");
                    }


                    String recipient = "";
                    if(jsonObject.has("message"))
                        if(jsonObject.getJSONObject("message").has("recipient"))
                    {
                        recipient = jsonObject.getJSONObject("message").getString("recipient");
                    }

                    String seen = "";
                    if(jsonObject.has("message"))
                    {
                        seen = jsonObject.getJSONObject("message").getString("seen");
                    }

                    String time = "";
                    if(jsonObject.has("message"))
                    {
                        time = jsonObject.getJSONObject("message").getString("time");
                    }

                    // parseBoolean gives true only for "true" in any letter case. Any other seen
                    // value gives false.
                    Boolean isSeen = false;
                    if(seen != "")
                        isSeen = Boolean.parseBoolean(seen);

                    // The message counts as for me unless its recipient is the partner. For
                    // example, partner "p1" with recipient "p1" means the message was sent to
                    // them, so msgForME becomes false.
                    Boolean msgForME = true;

                    if(recipient.equals(id)){
                        msgForME = false;
                    }

                    List<String> list = new ArrayList<>();

                    // The partner's own block list is copied into the People object. It is
                    // separate from the user's block list checked below.
                    if(jsonObject.has("block")) {
                        JSONArray blockArray = jsonObject.getJSONArray("block");
                        for (int j = 0; j < blockArray.length(); j++) {
                            list.add(blockArray.getString(j));
                        }
                    }

                    People person = new People(id, about, name, pic, pic1, pic2, pic3, pic4, email, birthday, education,
                            work, hobbies, location, androidID, iosID, vip, lat, search,
                            startDate, endDate, startDateS, endDateS, list, isOnline, ismale,payableAndroid,paytimeAndroid,context);

                    person.setMessage(msg);
                    person.setMessageSeen(isSeen);
                    person.setMessageIsForMe(msgForME);
                    person.setTime(time);

                    // The partner is left out if their id appears in the user's stored block list.
                    // For example, a block list of ["p1"] drops partner "p1".
                    List<String> blockList = new Me(getContext()).loadMe().getBlock();

                    Boolean blocked = false;

                    for(int j=0;j<blockList.size();j++)
                    {
                        if(blockList.get(j).equals(id))
                        {
                            blocked = true;
                        }
                    }
                    if(blocked == false)
                        the_list.add(person);
                }// end of loop to convert JSON

                // sort by message time, newest first
                Collections.sort(the_list, new Comparator<People>() {
                    @Override
                    public int compare(People o1, People o2) {

                        try {
                            String string1 = o1.getTime();
                            String string2 = o2.getTime();

                            // A partner without a message has an empty time and sorts as the oldest.
                            int num1 = string1.equals("") ? 0 : Integer.parseInt(string1);
                            int num2 = string2.equals("") ? 0 : Integer.parseInt(string2);

                            // Times are compared as integers in descending order. For example,
                            // "200" against "100" gives -1, so 200 comes first.
                            if (num1 > num2)
                                return -1;
                            if (num1 < num2) {
                                return 1;
                            }
                            return 0;
                        }
                        catch (Exception e){
                            e.printStackTrace();

                            return 1;
                        }
                    }
                });

                // The list may be empty when the response has no entries or every partner is
                // blocked. onLoadFinished shows the "no chats" status in that case.
                return the_list;
            }
            catch (JSONException ee)
            {
                ee.printStackTrace();
                return null;
            }
            catch (IOException ee)
            {
                ee.printStackTrace();
                return null;
            }
            catch (Exception ee){
                ee.printStackTrace();
                return null;
            }
        }

    }// End of the apps loader class

    /**
     * Backing list for the initial empty adapter created in onCreateView.
     */
    private ArrayList<People> data_list;
    ChatAdapter chatAdapter;

    @Override
    public Loader<ArrayList<People>> onCreateLoader(int id, Bundle args) {
        // initLoader calls this only when no loader with id 0 exists. It passes loadId(), not the
        // loadMe().get_id() value that the socket uses.
        final Me me = new Me(getActivity());
        String myId = me.loadId();

        // start our loader with our user database id
        return new AppListLoader(getActivity(),myId);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<People>> loader, final ArrayList<People> data) {

        // On null (no network or a failed request) alreadyCalled is cleared too, so a later
        // refresh or first load can start again.
        if(data == null){
            alreadyCalled = false;
            status.setText(R.string.no_chats);
            status.setVisibility(View.VISIBLE);
            return;
        }
        else
            alreadyCalled = false;

        // The size is captured before the post, so the posted task decides whether the status
        // shows or hides from the result as it stood on delivery.
        final int dataSize = data.size();

        // show the chats through the handler
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(data == null)
                {
                    status.setText(R.string.no_chats);
                    status.setVisibility(View.VISIBLE);
                }
                try{
                    if(rv != null) {
                        // Each result gets a new adapter instead of updating the existing one.
                        chatAdapter = new ChatAdapter(data, getActivity());
                        chatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                            @Override
                            public void onChanged() {
                                super.onChanged();
                            }
                        });
                        rv.setAdapter(chatAdapter);

                        if(linearCustomManager == null){
                            linearCustomManager = new LinearCustomManager(getActivity());
                        }

                        rv.setLayoutManager(linearCustomManager);
                        rv.setHasFixedSize(true);

                        // The spinner is stopped only on this path, which needs a non-null result
                        // and a created view.
                        swipeLayout.setRefreshing(false); // handling refreshing
                    }

                    // "No chats" is shown for an empty result and hidden for a non-empty one.
                    if(dataSize == 0)
                    {
                        status.setText(R.string.no_chats);
                        status.setVisibility(View.VISIBLE);
                    }
                    if(dataSize != 0)
                    {
                        status.setText(R.string.no_chats);
                        status.setVisibility(View.GONE);
                    }// end of if block
                }// end of try block
                catch (Exception e) {
                    e.printStackTrace();
                }
            }// end of run
        },0); // do this quickly

    }// end of method

    @Override
    public void onLoaderReset(Loader<ArrayList<People>> loader) {
        try {
            // Called when the loader is destroyed, for example when the fragment is hidden. It
            // clears the flag so a later start is not blocked.
            alreadyCalled = false;
            if (swipeLayout != null)
                swipeLayout.setRefreshing(false);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The socket lives as long as this fragment (the view is kept and reused), so it is
        // released here.
        if (socket != null) {
            // off() removes every listener before disconnecting, so no "server:message" event
            // reaches a destroyed fragment.
            socket.off();
            socket.disconnect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The new layout manager replaces the old one, so the scroll state held by the old manager
        // is dropped. onLoadFinished later puts the kept linearCustomManager back.
        if(rv != null)
            rv.setLayoutManager(new LinearCustomManager(getActivity()));
        if(swipeLayout != null){
            swipeLayout.setRefreshing(false); // handling refreshing
            swipeLayout.destroyDrawingCache();
            swipeLayout.clearAnimation();
        }
    }

    /**
     * Returning false from supportsPredictiveItemAnimations makes RecyclerView skip predictive
     * item animations for this list.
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
    }// end of class
}

// END OF CLASS
