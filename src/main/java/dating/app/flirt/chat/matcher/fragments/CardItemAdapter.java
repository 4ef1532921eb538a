/*
 * Binds each profile in a swipeable card stack to an item_card view, and turns the yes and no
 * buttons into a swipe, a server request and a socket event. getView reuses views through the
 * ViewHolder kept in the view tag. It fills in the name with a computed age, an online marker from
 * a last-seen timestamp, distance, three percentage scores and work. It loads the photo with
 * Picasso and falls back to a gendered placeholder. Both click handlers share the adapter's one
 * socket field: they replace it, swipe the card through cardStackView, send a ReviewRequest (and a
 * VisitRequest for no), then emit a JSON payload naming both users.
 */
package dating.app.flirt.chat.matcher.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import dating.app.flirt.chat.matcher.R;
import dating.app.flirt.chat.matcher.activities.HomeActivity;
import dating.app.flirt.chat.matcher.internals.CardStackView;
import dating.app.flirt.chat.matcher.internals.SwipeDirection;
import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.requests.ReviewRequest;
import dating.app.flirt.chat.matcher.requests.VisitRequest;
import dating.app.flirt.chat.matcher.utils.Me;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.json.JSONException;
import org.json.JSONObject;

public class CardItemAdapter extends ArrayAdapter<People> {

    public Context mContext;
    /**
     * Scratch copies of the ids and first names sent by a click handler; every click overwrites
     * them, so they only hold the values from the latest click on any card.
     */
    private String myId,username,name,userid;
    /**
     * Shared by getView, which connects it on every bind, and by both click handlers, which
     * replace it; if the constructor's IO.socket call throws, the field stays null.
     */
    private Socket socket;
    private Activity activity;
    private People people;
    private CardStackView cardStackView;

    public CardItemAdapter(Activity activity, CardStackView cardStackView) {
        // The resource id is 0 because getView inflates the layout itself rather than relying on
        // ArrayAdapter's default view.
        super(activity, 0);
        try {
            socket = IO.socket("https://chat-backend.example/");
        } catch (URISyntaxException e) {
            Log.d("myTag", e.getMessage()) ;
        }
        this.activity = activity;
        // mContext holds the same activity object and is the context used for the online-marker
        // loads and makeToast.
        this.mContext = activity;
        this.cardStackView = cardStackView;

    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        // With no view to recycle, the layout is inflated and its holder stored in the tag, so
        // later binds skip the findViewById lookups and the subscription check in the ViewHolder
        // constructor.
        if (contentView == null) {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_card, viewGroup, false);
            viewHolder = new ViewHolder(contentView);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }

        People person = getItem(position);

        // Kept boxed: null means the gender is unknown, in which case no placeholder is drawn and
        // the image stays empty when no photo loads.
        Boolean isMale = person.getGender();
        // Connect runs on each bind, so the socket is asked to connect as soon as any card is
        // shown.
        socket.connect();
        // The name alone is set first, for a birthday that is missing or fails to parse.
        viewHolder.name.setText(person.getFirst_name());
        try {

            if (person.getUser_birthday() != null) {
                //unix timestamp are in seconds
                Long unix_seconds =Long.parseLong(person.getUser_birthday());
                Date date = new Date(unix_seconds*1000L); // *1000 is to convert seconds to milliseconds

                // The date is split into year, month and day strings in the device time zone and
                // parsed back into a Joda LocalDate, so the age follows the local calendar day of
                // the timestamp; 946684800 is the first day of 2000 in UTC but the last day of
                // 1999 in zones behind UTC.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                String year = sdf.format(date);
                SimpleDateFormat sdf1 = new SimpleDateFormat("MM");
                String month = sdf1.format(date);
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd");
                String day = sdf2.format(date);

                // yearsBetween counts only completed years, so someone one day short of their 30th
                // birthday is shown as 29.
                org.joda.time.Years age = Years.yearsBetween(new org.joda.time.LocalDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)), new org.joda.time.LocalDate());

                viewHolder.name.setText(person.getFirst_name() + " " + age.getYears());

            }

        }catch (Exception e){
            // A birthday that is not a whole number ends up here. A null birthday skips the block.
            // Either way the card shows the name without an age.
            e.printStackTrace();
        }

        // seen within 30 minutes counts as online, within 12 hours as recently online
        DateTime now = DateTime.now();
        // Both thresholds are in seconds to match the stored value. With now at 1,000,000 s, time
        // is 998,200 and time1 is 956,800: a last-seen of 999,000 shows online_1, 980,000 shows
        // not_online_1 and 900,000 hides the marker.
        Long time= now.minusMinutes(30).getMillis()/1000;
        Long time1= now.minusMinutes(720).getMillis()/1000;
        try {
            //unix timestamp are in seconds
            Long unix_seconds =Long.parseLong(person.getOnline());

            if(unix_seconds> time){
                viewHolder.mNotification.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(R.drawable.online_1).into(viewHolder.mNotification);
            }else if( unix_seconds> time1) {
                viewHolder.mNotification.setVisibility(View.VISIBLE);

                Picasso.with(mContext).load(R.drawable.not_online_1).into(viewHolder.mNotification);
            }else{
                viewHolder.mNotification.setVisibility(View.GONE);
            }

        }catch (Exception e){
            // A null or non-numeric last-seen value makes parseLong throw before any branch runs,
            // so the marker keeps whatever state the recycled view last had.
            e.printStackTrace();
        }


        // The score lines read label, colon, value and a percent sign, so a number1 of 85 ends in
        // ": 85 %"; their visibility is set once in the ViewHolder, not here.
        viewHolder.distance.setText(person.getDistance() + " " + getContext().getResources().getString(R.string.km));
        viewHolder.match.setText(getContext().getResources().getString(R.string.compatibility));

        viewHolder.number1.setText(getContext().getResources().getString(R.string.number1) + ": " +person.getNumber1()+" %");
        viewHolder.number2.setText(getContext().getResources().getString(R.string.number2) + ": " + person.getNumber2() + " %");
        viewHolder.number3.setText(getContext().getResources().getString(R.string.number3) + ": " + person.getNumber3() + " %");
        viewHolder.work.setText(person.getWork());


        // The listener is set again on every bind. On a recycled view it replaces the old one, so
        // person is always the one at this position.
        viewHolder.yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only IO.socket throws the checked URISyntaxException, so if it does, the swipe
                // and the ReviewRequest below it are skipped and the socket field keeps its
                // previous value.
                try {
                    // Each click replaces the adapter's socket with a new instance, after closing
                    // the one it replaces. That instance is connected before the emit below.
                    socket.disconnect();
                    socket =IO.socket("https://chat-backend.example/");

                    // An x offset of 8000 throws the card far off to the right; the no handler
                    // uses -8000 for the left.
                    cardStackView.swipe(new Point(8000, 0), SwipeDirection.Right);
                    socket.disconnect();
                    socket.connect();

                    //saves answer
                    new ReviewRequest(
                            activity,
                            new Me(getContext()).loadMe().get_id(),
                            person.get_id(),
                           "yes"
                    ).makeRequest();


                } catch (URISyntaxException e) {
                    Log.d("myTag", e.getMessage());
                }
                // The payload step runs after the first try whether or not it completed, so on a
                // URI failure the emit still goes to whatever socket the field already held.
                JSONObject payload = new JSONObject();

                try {
                    long timeMilliSeconds = new Date().getTime();
                    Me me = new Me(getContext());
                    // The sender's id and first name come from the stored current user, and the
                    // recipient's from the person this card was bound to.
                    myId = me.loadMe().get_id();
                    username = me.loadMe().getFirst_name();
                    name =   person.getFirst_name();
                    userid = person.get_id();

                    // The event carries both ids and names plus the click time in milliseconds
                    // since the epoch, unlike the second-based timestamps read in getView.
                    payload.put("user", myId);
                    payload.put("recipient", userid);
                    payload.put("username", username);
                    payload.put("recipientname", name);
                    payload.put("time", timeMilliSeconds);

                    socket.emit("client-like:message", payload);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only the like path tells the user about a JSON failure; the visit path just
                    // logs it.
                    makeToast("something went wrong");
                }



            }
        });

        // Follows the yes handler's steps, but swipes left, records the answer as no, also sends a
        // VisitRequest, and emits client-visit:message instead of a like.
        viewHolder.noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    socket.disconnect();
                    socket =IO.socket("https://chat-backend.example/");
                    cardStackView.swipe(new Point(-8000, 0), SwipeDirection.Left);

                    socket.disconnect();
                    socket.connect();
                    new ReviewRequest(
                            activity,
                            new Me(getContext()).loadMe().get_id(),
                            person.get_id(),
                            "no"
                    ).makeRequest();

                    // A dismissed profile is recorded both as a no review and as a visit marked
                    // yes.
                    new VisitRequest(
                            activity,
                            new Me(getContext()).loadMe().get_id(),
                            person.get_id(),
                            "yes"
                    ).makeRequest();

                } catch (URISyntaxException e) {
                    Log.d("myTag", e.getMessage());
                }
                JSONObject payload = new JSONObject();

                try {
                    long timeMilliSeconds = new Date().getTime();
                    Me me = new Me(getContext());
                    myId = me.loadMe().get_id();
                    username = me.loadMe().getFirst_name();
                    name =   person.getFirst_name();
                    userid = person.get_id();

                    payload.put("user", myId);
                    payload.put("recipient", person.get_id());
                    payload.put("username", username);
                    payload.put("recipientname", name);
                    payload.put("time", timeMilliSeconds);

                    socket.emit("client-visit:message", payload);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        String picture = person.getPicture();
        // An empty picture string means there is no photo, so the gender placeholder is shown
        // without a load. A load still pending for a recycled card is cancelled and its image
        // cleared first, so with a null gender the image stays empty.
        Picasso.with(activity).cancelRequest(viewHolder.image);
        viewHolder.image.setImageDrawable(null);
        // picture must not be null here, since equals is called on it without a check.
        if (!picture.equals("")) {

            // The callback captures holder, so a failed load writes its placeholder into this
            // card's ImageView.
            ViewHolder holder = viewHolder;
            // fit defers the load until the ImageView is measured and resizes to its bounds;
            // centerCrop then fills them and trims the overflow.
            Picasso.with(activity)
                    .load(picture)
                    .fit()
                    .centerCrop()
                    .into(viewHolder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            // With a null gender a failed load leaves the image cleared, as it was
                            // set to null before the load started.
                            if (isMale != null) {
                                if (isMale) {
                                    Log.d("Picasso", "Image load failed");
                                    Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.placeholder_male);
                                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
                                    holder.image.setImageDrawable(roundedBitmapDrawable);
                                } else {
                                    Log.d("Picasso", "Image load failed");
                                    Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.placeholder_female);
                                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
                                    holder.image.setImageDrawable(roundedBitmapDrawable);
                                }
                            }

                        }
                    });

        } else if (isMale != null) {
            if (isMale) {
                Log.d("Picasso", "Image load failed");
                Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.placeholder_male);
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
                viewHolder.image.setImageDrawable(roundedBitmapDrawable);
            } else {
                Log.d("Picasso", "Image load failed");
                Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.placeholder_female);
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
                viewHolder.image.setImageDrawable(roundedBitmapDrawable);
            }
        }

        return contentView;
    }

    private void removeFirst() {
    }

    /**
     * Holds the card's child views, looked up once per inflated view and reused on every later
     * bind of that view.
     */
    private class ViewHolder {
        public TextView name;
        public TextView distance;
        public TextView match;
        public TextView number1;
        public TextView number2;
        public TextView number3;
        public TextView work;
        public TextView about;
        public ImageView image;
        public ImageButton noButton;
        public ImageButton yesButton;
        public ImageView mNotification;
        public TextView education;

        public ViewHolder(View view) {
            this.name = view.findViewById(R.id.item_card_name);
            this.distance =view.findViewById(R.id.item_card_distance);
            this.match =view.findViewById(R.id.match);
            this.number1 = view.findViewById(R.id.item_card_number1);
            this.number2 = view.findViewById(R.id.item_card_number2);
            this.number3 = view.findViewById(R.id.item_card_number3);
            this.work = view.findViewById(R.id.item_card_work);
            mNotification = view.findViewById(R.id.notification);
            this.image = view.findViewById(R.id.item_card_image);
            this.yesButton = view.findViewById(R.id.buttonYes_1);
            this.noButton = view.findViewById(R.id.buttonNo_1);


            // compatibility numbers are shown only to subscribers or while paid time lasts
            Me me = new Me(getContext());
            // The scores stay visible when the monthly_paid value equals true, or when the
            // paid-until time in seconds is still after now. With the value null, a paid-until one
            // second after now keeps them visible, and one equal to now hides them.
            String subscribe = HomeActivity.getDefaults("monthly_paid", getContext());
            Date date= new Date();
            long time= date.getTime()/1000;
            // This runs only when a view is inflated, so a recycled view keeps the visibility
            // decided at that moment even if the subscription state changes later.
            if(subscribe != null){

                if(!subscribe.equals("true") && me.loadMe().getPaytimeAndroid()<=time ){
                    number1.setVisibility(View.GONE);
                    number2.setVisibility(View.GONE);
                    number3.setVisibility(View.GONE);
                }else{
                    number1.setVisibility(View.VISIBLE);
                    number2.setVisibility(View.VISIBLE);
                    number3.setVisibility(View.VISIBLE);
                }

            }else{
                if(me.loadMe().getPaytimeAndroid()<=time){
                    number1.setVisibility(View.GONE);
                    number2.setVisibility(View.GONE);
                    number3.setVisibility(View.GONE);
                }else{
                    number1.setVisibility(View.VISIBLE);
                    number2.setVisibility(View.VISIBLE);
                    number3.setVisibility(View.VISIBLE);
                }
            }




        }
    }

    private void makeToast(String text){
        try {
            // Any exception from building or showing the toast is caught and logged, so the click
            // handler that called it carries on.
            Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
