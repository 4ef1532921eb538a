/*
 * Shows a one-to-one chat with another user. initControls reads that user's id, picture, name and
 * last-online time from the launching intent, loads the message history over HTTP with an
 * AsyncTask, and listens on a Socket.IO connection for new messages. Typed text leaves as a
 * "client:message" socket event, while a picked image is compressed with Luban and handed to
 * PictureRequest. The partner's id is stored through Me as the "socket" value, which the socket
 * listener checks before showing a message, and the back and save paths reset it on the way out.
 * Banner and interstitial ads load at creation, and a layout listener hides the banner while the
 * soft keyboard is open.
 */
package dating.app.flirt.chat.matcher.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import dating.app.flirt.chat.matcher.R;
import dating.app.flirt.chat.matcher.fragments.ChatFragmentTest;
import dating.app.flirt.chat.matcher.fragments.MessageAdapter;
import dating.app.flirt.chat.matcher.models.ChatMessage;
import dating.app.flirt.chat.matcher.requests.BlockRequest;
import dating.app.flirt.chat.matcher.requests.PictureRequest;
import dating.app.flirt.chat.matcher.requests.ReportRequest;
import dating.app.flirt.chat.matcher.requests.SeenRequest;
import dating.app.flirt.chat.matcher.utils.CircleTransform;
import dating.app.flirt.chat.matcher.utils.Me;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the keyboard-visibility callback itself, so setKeyboardVisibilityListener can pass
 * this activity as the receiver of onVisibilityChanged.
 */
public class ChatActivity extends AppCompatActivity  implements HomeActivity.OnKeyboardVisibilityListener{

    private ListView  messagesContainer;
    private EditText messageET,messageET1;
    public LinearLayout editContainer,adSubLayout,editContainer1;
    /**
     * Id of the other user in the conversation, from the intent's "...ChatActivity.id" extra; it
     * is also the value stored as the Me socket while the screen is open.
     */
    private String userid;
    private String picture;
    private String friendName;
    private String userpicture;
    /**
     * Own user id loaded from Me; the socket filter and setMe compare sender ids against it to
     * tell own messages from received ones.
     */
    private String myId;
    private ImageView mNotification;
    /**
     * Last-online time of the other user as a string of epoch seconds; initControls parses it to
     * pick the presence icon.
     */
    private String online;
    /**
     * Static, so it is shared by every ChatActivity instance and stays set between screens; the
     * save button reaches the chat list's activity through it.
     */
    public static ChatFragmentTest chatListFragment;
    /**
     * Intent extra that decides what the Me socket value becomes on leaving: "chat" when it equals
     * "chat", otherwise the empty string.
     */
    private String callee;
    private File imageFile;
    private String iosID;


    private AdView mAdView;
    private InterstitialAd mInterstitialAd;


    private Socket socket;

    /**
     * Stays null until the history load finishes; displayMessage ignores messages while it is
     * null.
     */
    private MessageAdapter adapter;
    private ArrayList<ChatMessage> chatHistory;
    private ImageView picture_iv;
    private Button sendBtn, sendBtn1;

    /**
     * setContentView has to run before initControls and the ad setup, because both look up views
     * from this layout by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);



        initControls();

        // Registered after initControls so that the content view's first child, which the listener
        // measures, already exists.
        setKeyboardVisibilityListener(this);

        // The Mobile Ads SDK is initialized before either ad request is built and loaded.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        mAdView = findViewById(R.id.adView);
        // Requests from the device registered with addTestDevice receive test ads instead of live
        // ones.
        AdRequest mainAdRequest = new AdRequest.Builder()
                .addTestDevice("6A6363A732B41897377127B7141792C2")
                .build();
        mAdView.loadAd(mainAdRequest);

        // The interstitial is only preloaded here; no code in this class calls show() on it.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice("6A6363A732B41897377127B7141792C2")
                .build();
        mInterstitialAd.loadAd(adRequest1);

    }

    /**
     * Watches every global layout pass of the content view and turns the height of the visible
     * window frame into an open or closed keyboard state for the callback.
     */
    private void setKeyboardVisibilityListener(final ChatActivity onKeyboardVisibilityListener) {
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Last reported state, kept inside the anonymous listener so that repeated layout
            // passes in the same state are not reported again.
            private boolean alreadyOpen;
            private final int defaultKeyboardHeightDP = 100;
            // The threshold is 100 dp, plus 48 dp on Lollipop and later, so 148 dp there; at a
            // density of 3.0 that is 444 px once converted below.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                // the keyboard counts as open when the visible frame shrinks by at least the estimated keyboard height
                float estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                // Root view height minus visible frame height, for example a root of 2000 px with
                // a visible frame of 1200 px gives 800 px, which is at least 444 px and counts as
                // shown, while a visible frame of 1900 px gives 100 px and counts as hidden.
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // Only state changes go through, so the callback fires once per opening and once
                // per closing rather than on every layout pass.
                if (isShown == alreadyOpen) {
                    Log.i("Keyboard state", "Ignoring global layout change...");
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }

    /**
     * Called from the layout listener on the UI thread each time the keyboard state flips, with
     * visible true when it opened.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {

        if(visible){

            // While the keyboard is open the SDK is initialized again with another app id and a
            // fresh banner request is loaded before the banner is hidden.
            MobileAds.initialize(this, "YOUR_SECONDARY_ADMOB_APP_ID");

            mAdView = findViewById(R.id.adView);
            AdRequest mainAdRequest = new AdRequest.Builder()
                    .addTestDevice("6A6363A732B41897377127B7141792C2")
                    .build();
            mAdView.loadAd(mainAdRequest);


            mAdView = findViewById(R.id.adView);
            // INVISIBLE rather than GONE, so the banner keeps its space in the layout while it is
            // hidden.
            mAdView.setVisibility(View.INVISIBLE);

        }else{

            // On closing, focus is taken off the input container and the banner is shown again.
            editContainer = findViewById(R.id.edit_container);
            editContainer.clearFocus();

            mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.menu_chat, menu);

        // The toolbar title is turned off; the friend's name is shown in the friendLabel view
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        return true;
    }

    /**
     * Report and block are told apart by comparing the item's title with localized string
     * resources, since the code handles both under the action_settings id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        String item_title = item.getTitle().toString();

        if (id == R.id.action_settings) {

            if(item_title.equals(getString(R.string.report_user))){

                Me me = new Me(this);
                // Sends a report carrying own id, the other user's id and the fixed value "yes",
                // then opens HomeActivity with position "3" without waiting for the request to
                // finish.
                new ReportRequest(this, me.loadMe().get_id(), userid, "yes").makeRequest();

                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("position", "3");
                startActivity(intent);
            }

            if(item_title.equals(getString(R.string.block_user))){

                Me me = new Me(this);
                myId = me.loadMe().get_id();
                String username = me.loadMe().getFirst_name();
                // The other user's id is read again from the intent rather than taken from the
                // field set in initControls.
                userid = getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.id");
                new BlockRequest(this, myId, userid).makeRequest();

                me = new Me(this);
                // Both called flags are cleared through separate Me instances before the block
                // screen leaves to HomeActivity.
                me.setCalledC(false);
                me = new Me(this);
                me.setCalledP(false);

                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("position", "3");
                startActivity(intent);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Wires all views, reads the conversation extras, stores the partner id in Me, opens the
     * socket and starts the history load; onCreate calls it once.
     */
    private void initControls() {

        messagesContainer = findViewById(R.id.messagesContainer);
        messageET = findViewById(R.id.messageEdit);
        sendBtn = findViewById(R.id.chatSendButton);

        final ImageButton photoButton = findViewById(R.id.buttonPlus);
        picture_iv = findViewById(R.id.photo);

        editContainer = findViewById(R.id.edit_container);
        // Keeps the send button enabled only while the trimmed text is non-empty, so input of only
        // spaces leaves it disabled.
        messageET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String message = messageET.getText().toString().trim();
                if(!message.isEmpty()){
                    sendBtn.setEnabled(true);
                }else{
                    sendBtn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Me me = new Me(getApplicationContext());
        myId = me.loadMe().get_id();

        // Extras from the launching intent; the picture extra has to be present, since equals is
        // called on it directly below.
        userid = getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.id");
        picture = getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.picture");
        online = getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.online");
        iosID = getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.iosID");

        // An empty picture URL falls back to the bundled placeholder, made round with
        // RoundedBitmapDrawable so that it matches the CircleTransform shape used for loaded
        // pictures.
        if(!picture.equals(""))
        {
            Picasso.with(this).load(picture).transform(new CircleTransform())
                    .into(picture_iv);
        }else{
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.placeholder);
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            roundedBitmapDrawable.setCircular(true);
            picture_iv.setImageDrawable(roundedBitmapDrawable);
        }

        mNotification = findViewById(R.id.notification);

        DateTime now = DateTime.now();
        // Both cutoffs are in epoch seconds, matching the online extra, for example with now at
        // 100,000 s the thirty-minute cutoff is 98,200 and the twelve-hour cutoff (720 minutes) is
        // 56,800.
        Long thirtyMinutesAgo = now.minusMinutes(30).getMillis()/1000;
        Long twelveHoursAgo = now.minusMinutes(720).getMillis()/1000;
        try{
            long lastOnline = Long.parseLong(online);
            // With those cutoffs, a lastOnline of 99,000 shows the online icon, 60,000 shows the
            // not-online icon, and 50,000 hides the indicator.
            if (lastOnline > thirtyMinutesAgo) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.online_1);
                mNotification.setImageBitmap(bitmap);;
            } else if (lastOnline > twelveHoursAgo) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.not_online_1);
                mNotification.setImageBitmap(bitmap);
            } else {
                mNotification.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Stores the partner id as the Me socket value; the socket listener compares each incoming
        // message against this stored value.
        me.setSocket(userid);
        me.saveSocket();

        // A SeenRequest with both ids is sent when the chat opens and again on each way out
        // through back or save.
        new SeenRequest(this, myId, userid).makeRequest();

        TextView user_name = findViewById(R.id.friendLabel);

        // Opens the partner's profile in DetailActivity2 by copying each profile extra from this
        // intent under the DetailActivity2 key prefix; an extra missing here is passed on as null.
        user_name.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {

                                             Intent intent=new Intent(ChatActivity.this, DetailActivity2.class);
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.name", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.name"));
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.picture"));
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture1", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.picture1"));
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture2", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.picture2"));
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture3", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.picture3"));
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture4", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.picture4"));
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.birthday", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.birthday"));
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.about", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.about"));
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.id", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.id"));
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.education", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.education"));
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.work", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.work"));
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.hobbies", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.hobbies"));
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.online", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.online"));
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.gender", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.gender"));
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.location", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.location"));
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.androidID", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.androidID"));
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.iosID", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.iosID"));
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.latitude", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.latitude"));
                                             intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.vip", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.vip"));

                                             startActivity(intent);
                                         }
                                     }
        );

        ImageView user_picture = findViewById(R.id.photo);

        // Tapping the picture opens the same profile screen with the same set of extras as tapping
        // the name.
        user_picture.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                Intent intent=new Intent(ChatActivity.this, DetailActivity2.class);
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.name", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.name"));
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.picture"));
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture1", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.picture1"));
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture2", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.picture2"));
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture3", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.picture3"));
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture4", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.picture4"));
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.birthday", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.birthday"));
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.about", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.about"));
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.id", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.id"));
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.education", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.education"));
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.work", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.work"));
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.online", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.online"));
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.gender", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.gender"));
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.hobbies", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.hobbies"));
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.location", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.location"));
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.androidID", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.androidID"));
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.iosID", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.iosID"));
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.latitude", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.latitude"));
                                                intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.vip", getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.vip"));

                                                startActivity(intent);
                                            }
                                        }
        );

        try {
            // Creating the socket can throw for a malformed address; any failure in this block is
            // only printed, and no listener is registered then.
            socket = IO.socket("https://api.example/");

            // Socket.IO calls this listener on its own thread, so it builds the ChatMessage here
            // and leaves the UI update to displayMessage.
            socket.on("server:message", new Emitter.Listener() {

                @Override
                public void call(Object... args) {

                    try {

                        // The payload is read as a JSONObject with a required "_id"; a missing
                        // "_id" throws and the message is dropped by the catch below.
                        JSONObject jsonObject = (JSONObject)args[0];

                        String id = jsonObject.getString("_id");

                        // Optional fields fall back to the empty string, a time of 0 and seen
                        // false when the key is absent.
                        String message = "";

                        if(jsonObject.has("message")){
                            message = jsonObject.getString("message");
                        }

                        String picture = "";

                        if(jsonObject.has("picture")){
                            picture = jsonObject.getString("picture");
                        }

                        String senderId = "";

                        if(jsonObject.has("user")){
                            senderId = jsonObject.getString("user");
                        }

                        String recipientId = "";

                        if(jsonObject.has("recipient")){
                            recipientId = jsonObject.getString("recipient");
                        }

                        String senderName = "";

                        if(jsonObject.has("username")){
                            senderName = jsonObject.getString("username");
                        }

                        long time = 0;

                        if(jsonObject.has("time")){
                            time = jsonObject.getLong("time");
                        }

                        boolean seen = false;

                        if(jsonObject.has("seen")){
                            seen = jsonObject.getBoolean("seen");
                        }

                        // only show messages of the open conversation
                        if( !new Me(ChatActivity.this).loadSocket().equals(recipientId) && !new Me(ChatActivity.this).loadSocket().equals(senderId)){
                            return;
                        }

                        // Both ends must belong to this pair, for example sender myId and
                        // recipient userid passes, while sender userid and recipient some third id
                        // is dropped at the next check.
                        if(  !(senderId.equals(myId) || senderId.equals(userid) ) ){
                            return;
                        }

                        if(  !(recipientId.equals(myId) || recipientId.equals(userid) ) ){
                            return;
                        }

                        final ChatMessage chatMessage = new  ChatMessage();

                        // set a id that will help us to identify each message
                        chatMessage.setId(id);

                        // Marks the message as own when its sender is the logged-in user, which
                        // the adapter receives along with the rest.
                        chatMessage.setMe(myId.equals(senderId));

                        if(!message.equals("")){
                            chatMessage.setMessage(message);
                        }else{
                            chatMessage.setPicture(picture);
                        }

                        // Message and picture are both set on the ChatMessage from the parsed
                        // values, whichever branch ran just above.
                        chatMessage.setMessage(message);
                        chatMessage.setPicture(picture);
                        chatMessage.setSeen(seen);
                        chatMessage.setTime(time);
                        chatMessage.setrecipientId(recipientId);
                        chatMessage.setUserId(senderId);
                        chatMessage.setUsername(senderName);

                        displayMessage(chatMessage);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Connects only when not already connected; the listener above is registered before
            // the connect call.
            if (!socket.connected()) {
                socket.connect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView label = findViewById(R.id.friendLabel);
        RelativeLayout container = findViewById(R.id.container);

        // friendName holds the other user's name from here on.
        friendName = getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.name");
        callee = getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.callee");

        label.setText(friendName);

        // Own picture, sent as "userpicture" with every text message.
        userpicture = me.loadMe().getPicture();

        // Starts the background history load; until it finishes the adapter is null and incoming
        // socket messages are ignored.
        load_data_from_server(myId, userid, this);

        // Sends the typed text as one "client:message" event; nothing is added to the list here,
        // since only the socket listener and the history load add messages.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                String messageText = messageET.getText().toString();

                // Checks the raw, untrimmed text, so this return only triggers on an empty field.
                if(TextUtils.isEmpty(messageText)) {
                    return;
                }

                Me me = new Me(ChatActivity.this);
                String username = me.loadMe().getFirst_name();

                // Send time in epoch milliseconds, whereas the online extra is compared in
                // seconds.
                long time = new Date().getTime();


                JSONObject object = new JSONObject();

                // A JSONException during the puts is only printed, and the object is emitted with
                // whatever fields were set.
                try{

                    object.put("user", myId);
                    object.put("recipient", userid);
                    object.put("message", messageText);
                    object.put("picture", "");
                    object.put("username", username);
                    object.put("recipientname", friendName);
                    object.put("userpicture", userpicture);
                    object.put("time", time);

                }catch (JSONException e){
                    e.printStackTrace();
                }



                socket.emit("client:message", object );
                // The input is cleared right after emitting, which also disables the send button
                // through the text watcher.
                messageET.setText("");

                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                HomeActivity.getDefaults("monthly_paid", getApplicationContext());

                                long count_date = (System.currentTimeMillis() / 1000L);

                                new Me(getApplicationContext());
                                mInterstitialAd.isLoaded();
                            }
                        },
                        1000);

            }
        });

        // Opens the system picker for images with request code 0, which onActivityResult checks;
        // permission requests use code 7.
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                Me me = new Me(ChatActivity.this);

                // Android 13 (TIRAMISU) and later ask for READ_MEDIA_IMAGES, earlier versions for
                // WRITE_EXTERNAL_STORAGE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES)
                            == PackageManager.PERMISSION_GRANTED) {
                        Log.v("permission","Permission is granted");
                        startActivityForResult(Intent.createChooser(intent,"Select Picture"),0);
                    } else {

                        // requestPermissions returns before the user answers, so the check right
                        // after sees the state at that moment; once the grant is given, a later
                        // tap opens the picker.
                        ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 7);
                        if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES)
                                == PackageManager.PERMISSION_GRANTED) {

                            startActivityForResult(Intent.createChooser(intent,"Select Picture"),0);
                        }
                    }
                }else {

                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        Log.v("permission","Permission is granted");
                        startActivityForResult(Intent.createChooser(intent,"Select Picture"),0);
                    } else {

                        ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {

                            startActivityForResult(Intent.createChooser(intent,"Select Picture"),0);
                        }
                    }
                }


            }
        });

        if(iosID != null){

            if(!iosID.equals("")){
                photoButton.setVisibility(View.VISIBLE);
            }else{
                photoButton.setVisibility(View.VISIBLE);
            }

        }else{
            photoButton.setVisibility(View.VISIBLE);
        }


        // Leaves the chat: resets the Me socket value so the listener stops matching this partner,
        // marks the conversation seen, clears the called flags, refreshes the chat list and
        // finishes.
        final Button saveBtn = findViewById(R.id.saveBtn);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Me me = new Me(ChatActivity.this);
                // callee must be non-null here; "chat" is stored back as the socket value and
                // anything else stores an empty string.
                if(callee.equals("chat")){
                    me.setSocket("chat");
                }else{
                    me.setSocket("");
                }

                me.saveSocket();



                new SeenRequest(ChatActivity.this, myId, userid).makeRequest();

                me = new Me(ChatActivity.this);
                me.setCalledC(false);
                me = new Me(ChatActivity.this);
                me.setCalledP(false);

                // chatListFragment must be set and attached to an activity that has refresh_btn.
                // Otherwise this line throws before finish() is reached.
                Button refresh = chatListFragment.getActivity().findViewById(R.id.refresh_btn);
                // The click runs before finish(), so the chat list reloads while this screen
                // closes.
                refresh.performClick();
                finish();

            }
        });



    }

    /**
     * Does the same resets as the save button, then starts HomeActivity with position "4"; super
     * is not called, so the default back handling does not run.
     */
    @Override
    public void onBackPressed() {

        Me me = new Me(this);
        if(callee.equals("chat")){
            me.setSocket("chat");
        }else{
            me.setSocket("");
        }

        me.saveSocket();



        new SeenRequest(this, myId, userid).makeRequest();

        me = new Me(this);
        me.setCalledC(false);
        me = new Me(this);
        me.setCalledP(false);

        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("position", "4");
        startActivity(intent);

    }

    /**
     * The socket and its listener go with the screen.
     */
    @Override
    protected void onDestroy() {
        // off() with no arguments removes every listener, including "server:message", before
        // disconnecting, so no callback reaches this activity after destruction.
        socket.off();
        socket.disconnect();
        super.onDestroy();
    }

    /**
     * Can be called from any thread; runOnUiThread runs the add at once when already on the UI
     * thread and posts it otherwise.
     */
    public void displayMessage(final ChatMessage message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null adapter means the history load has not finished; the message is then
                // dropped rather than queued.
                if(!"".equals(message) && adapter != null){
                    adapter.add(message);
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    scroll();
                }
            }
        });
    }

    private void scroll() {
        // Selects the last row so the newest message is visible.
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }

    /**
     * GETs the conversation between id and userid with the token from Me as Authorization, parses
     * the JSON array on a background thread, and shows the messages on the UI thread in
     * onPostExecute.
     */
    private void load_data_from_server(final String id, final String userid, final Context context )  {

        AsyncTask<String,Void,Void> loadData = new AsyncTask<String,Void,Void>() {
            // Filled on the background thread and read only in onPostExecute, which AsyncTask runs
            // after doInBackground returns.
            ArrayList<ChatMessage> AsyncMessages = new ArrayList<ChatMessage>();

            @Override
            protected Void doInBackground(String... params) {

                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
                Request request = new Request.Builder()
                        .addHeader("Authorization", new Me(context).loadToken())
                        .url("https://api.example/api/user/messages?id="+id+"&userid="+userid)
                        .build();

                try {
                    Response response = client.newCall(request).execute();
                    // Any failure, such as a network error or a body that is not a JSON array, is
                    // caught below; messages parsed before it stay in the list, for example a bad
                    // element at index 3 keeps indices 0 to 2.
                    JSONArray array  = new JSONArray(response.body().string());

                    for(int i =0; i < array.length(); i++){

                        JSONObject jsonObject = array.getJSONObject(i);

                        String messageId = jsonObject.getString("_id");

                        String message = "";

                        if(jsonObject.has("message")){
                            message = jsonObject.getString("message");
                        }

                        String picture = "";

                        if(jsonObject.has("picture")){
                            picture = jsonObject.getString("picture");
                        }

                        String senderId = "";

                        if(jsonObject.has("user")){
                            senderId = jsonObject.getString("user");
                        }

                        String recipientId = "";

                        if(jsonObject.has("recipient")){
                            recipientId = jsonObject.getString("recipient");
                        }

                        String senderName = "";

                        if(jsonObject.has("username")){
                            senderName = jsonObject.getString("username");
                        }

                        long time = 0;

                        if(jsonObject.has("time")){
                            time = jsonObject.getLong("time");
                        }

                        boolean seen = false;

                        if(jsonObject.has("seen")){
                            seen = jsonObject.getBoolean("seen");
                        }

                        String gender = "";

                        if(jsonObject.has("gender")){
                            gender = jsonObject.getString("gender");
                        }



                        Boolean isMale = gender.equals("male");

                        final  ChatMessage chatMessage = new  ChatMessage();

                        chatMessage.setId(messageId);

                        // The sender is compared with the id parameter, which the caller passes as
                        // myId.
                        chatMessage.setMe(id.equals(senderId));

                        chatMessage.setPicture(picture);
                        chatMessage.setMessage(message);
                        chatMessage.setSeen(seen);
                        chatMessage.setTime(time);
                        chatMessage.setrecipientId(recipientId);
                        chatMessage.setUserId(senderId);
                        chatMessage.setUsername(senderName);


                        AsyncMessages.add(chatMessage);

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A fresh, empty adapter replaces any earlier one each time the load finishes, so
                // the list holds only the loaded history at this point.
                adapter = new MessageAdapter(ChatActivity.this, new ArrayList<ChatMessage>());
                messagesContainer.setAdapter(adapter);

                // Because onPostExecute runs on the UI thread, runOnUiThread in displayMessage
                // adds each message at once, in the order the server returned them.
                for(int i=0; i<AsyncMessages.size(); i++) {
                    displayMessage(AsyncMessages.get(i));
                    scroll();
                }
            }
        };

        // The parameters are passed to execute but doInBackground reads the captured final
        // arguments instead.
        loadData.execute(id);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result of request code 0, the image picker, is handled; a cancel does
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {

                Uri selectedImage = data.getData();


                try {
                    // A failure to resolve the Uri to a file path is caught below and, like a
                    // compression error, shows a toast.
                    File sourceFile = new File(ProfileActivityDetail.getFilePath(this, selectedImage));

            // Luban compresses the picked image asynchronously to at most 250 KB and 1024 by 1024
            // pixels before it is uploaded.
            Luban.compress(this, sourceFile)
                    .setMaxSize(250)                // limit the final image size（unit：Kb)
                    .setMaxHeight(1024)             // limit image height
                    .setMaxWidth(1024)              // limit image width
                    .putGear(4)
                    .launch(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {

                            // Ids are re-read from Me and the intent here instead of the fields.
                            // Local recipientName is the other user's name, not the callee extra.
                            imageFile = file;

                            Me me = new Me(getApplicationContext());


                            String recipientName = ChatActivity.this.getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.name");
                            String username = me.loadMe().getFirst_name();
                            String senderId = me.loadMe().get_id();
                            String recipient = ChatActivity.this.getIntent().getStringExtra("dating.app.flirt.chat.matcher.ChatActivity.id");
                            long time = new Date().getTime();

                            JSONObject object = new JSONObject();

                            String message = "";

                            try{

                                object.put("user", senderId);
                                object.put("recipient", recipient);
                                object.put("message", message);
                                object.put("username", username);
                                object.put("recipientname", recipientName);
                                object.put("time", time);

                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                            String picture = "";

                            // The compressed file goes to PictureRequest with an empty picture
                            // string; nothing is added to the message list here.
                            new PictureRequest(ChatActivity.this, senderId, recipient, username,  recipientName, picture, imageFile).makeRequest();


                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // Compression errors are reported through makeToast, which is safe to
                            // call from any thread.
                            makeToast("error");
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    makeToast("error");
                }
            }
        }
    }

    /**
     * Shows a long toast on the UI thread through runOnUiThread, so Luban callbacks and catch
     * blocks can call it directly.
     */
    private void makeToast(String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ChatActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
