/*
 * Binds a list of Matches to cards in a RecyclerView. Each card shows the first name with an age
 * worked out from a birthday timestamp, an online or away badge from a last-online timestamp, and
 * the profile picture or a gender placeholder. Tapping a card looks up the match at the card's
 * current position, copies its fields into extras, starts DetailActivity2, and then builds a JSON
 * object naming both users. The list and context given to the constructor are read on every bind
 * and every click. A Socket.IO client is built in the constructor, connected while binding, and
 * disconnected when the adapter leaves its RecyclerView.
 */
package dating.app.flirt.chat.matcher.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import dating.app.flirt.chat.matcher.R;
import dating.app.flirt.chat.matcher.activities.DetailActivity2;
import dating.app.flirt.chat.matcher.models.Matches;
import dating.app.flirt.chat.matcher.utils.Me;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MyViewHolder>  {

    public Context mContext;
    /**
     * Holds the caller's list by reference, not a copy, so later changes by the caller show up on
     * the next bind or click.
     */
    private ArrayList<Matches> mDataset;

    /**
     * Overwritten on every card click with the first name of the match that was tapped.
     */
    private String recipientName;
    private Me me;

    //SocketIO
    private Socket socket;


    /**
     * Finds each child view once per inflated card, so later binds reuse the views without
     * searching again. Both card layouts must contain these ids.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;
        public TextView mTextView;
        public ImageView mImageView;
        public TextView mText;
        public ImageView mNotification;

        public MyViewHolder(View v) {
            super(v);

            mCardView = v.findViewById(R.id.card_view_3);
            mTextView = v.findViewById(R.id.tv_text);
            mImageView = v.findViewById(R.id.iv_image);
            mNotification = v.findViewById(R.id.notification);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public MatchAdapter(ArrayList<Matches> myDataset, Context context) {
        try {
            // IO.socket only builds the client; it connects in onBindViewHolder. If the address
            // does not parse, the error is logged and the field is left unset.
            socket = IO.socket("https://chat-backend.example/");
        } catch (URISyntaxException e) {
            Log.d("myTag", e.getMessage());
        }

        mDataset = myDataset;
        mContext = context;
        // Loads Joda's time zone data, which DateTime.now() and LocalDate in onBindViewHolder rely
        // on, so it has to run before the first bind.
        JodaTimeAndroid.init(mContext);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MatchAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
        // create a new view
        View v = null;
        // Devices on KITKAT (API 19) or older get small_card_item, and newer ones get card_item_3.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            // Passing the parent with attach set to false keeps the layout's size attributes; the
            // RecyclerView attaches the view itself.
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.small_card_item, parent, false);
        }else{
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_item_3, parent, false);
        }


        return new MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        String mTo = mContext.getResources().getString(R.string.to);

        // A position outside the list leaves the holder untouched, so the card keeps whatever it
        // showed last.
        if (mDataset.size() > position && mDataset.size() !=0) {
            Matches mPerson = null;
            try{
                mPerson = mDataset.get(position);
                // A null entry is turned into an exception so it takes the same early return and
                // skips binding.
                if (mPerson == null){
                    throw new Exception("Out of boundaries");
                }
            }catch (Exception e){
                e.printStackTrace();
                return;
            }

            String first_name = mPerson.getFirst_name();
            String distance = mPerson.getDistance();
            String about = mPerson.getAbout();
            String startDate = mPerson.getStartDate();
            String endDate = mPerson.getEndDate();
            final String picture = mPerson.getPicture();
            String iosID = mPerson.getIosID();
            final Boolean gender = mPerson.getGender();

            // The cutoffs are in unix seconds, like getOnline(): 30 minutes and 720 minutes (12
            // hours) ago. With now = 1,000,000 s, onlineCutoff = 998,200 and awayCutoff =
            // 956,800.
            DateTime now = DateTime.now();
            Long onlineCutoff = (now.minusMinutes(30).getMillis())/1000 ;
            Long awayCutoff = (now.minusMinutes(720).getMillis())/1000;
            try{
                // A missing or non-numeric value throws here, and the badge is left in whatever
                // state the recycled card had. For example, with the cutoffs from the comment
                // above, 999,000 shows online_1, 970,000 shows not_online_1, and 900,000 hides the
                // badge.
                Long online_long = Long.parseLong(mPerson.getOnline());
                if (online_long > onlineCutoff){
                    holder.mNotification.setVisibility(View.VISIBLE);
                    Picasso.with(mContext)
                            .load(R.drawable.online_1)
                            .into(holder.mNotification);
                } else if (online_long > awayCutoff){
                    holder.mNotification.setVisibility(View.VISIBLE);
                    Picasso.with(mContext)
                            .load(R.drawable.not_online_1)
                            .into(holder.mNotification);
                }
                else{
                    // The badge must be hidden explicitly, because a recycled card may still show
                    // the badge from an earlier match.
                    holder.mNotification.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            String user_birthday = mPerson.getUser_birthday();
            try{
                // The birthday is in unix seconds and is multiplied by 1000 for Date. Year, month
                // and day are then read in the device's default time zone.
                Long timestamp = Long.parseLong(user_birthday);
                Date date = new Date(timestamp*1000);

                SimpleDateFormat df = new SimpleDateFormat("yyyy"); // the format of your date
                String formattedYear = df.format(date);

                SimpleDateFormat df1 = new SimpleDateFormat("MM"); // the format of your date
                String formattedMonth = df1.format(date);

                SimpleDateFormat df2 = new SimpleDateFormat("dd"); // the format of your date
                String formattedDay = df2.format(date);

                // yearsBetween counts only completed years up to today. A birthday one day short
                // of its 34th anniversary gives 33.
                Years years = Years.yearsBetween(new LocalDate(Integer.parseInt(formattedYear), Integer.parseInt(formattedMonth), Integer.parseInt(formattedDay)), new LocalDate());
                // Name and age are set only if every parse above succeeds. Otherwise the name is
                // shown alone.
                holder.mTextView.setText(mPerson.getFirst_name() + ", " + years.getYears());

            }catch (Exception e){
                e.printStackTrace();
                holder.mTextView.setText(mPerson.getFirst_name());
            }

            socket.connect();

            // A new listener replaces the old one on each bind. It reads the position when tapped,
            // because the bound position can be stale after items are inserted or removed.
            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = mContext;
                    int adapterPosition = holder.getAdapterPosition();
                    // NO_POSITION (-1) means the holder is being removed or the data changed
                    // before layout, so the tap is ignored.
                    if (mDataset.size() > adapterPosition && adapterPosition != RecyclerView.NO_POSITION) {
                        Matches matches = mDataset.get(adapterPosition);
                        // Every key is a fully qualified string, and DetailActivity2 must read the
                        // same keys.
                        Intent mIntent = new Intent(context, DetailActivity2.class);
                        mIntent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.name", matches.getFirst_name());
                        mIntent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture", matches.getPicture());
                        mIntent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture1", matches.getPicture1());
                        mIntent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture2", matches.getPicture2());
                        mIntent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture3", matches.getPicture3());
                        mIntent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture4", matches.getPicture4());
                        mIntent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.birthday", matches.getUser_birthday());
                        mIntent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.about", matches.getAbout());
                        mIntent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.id", matches.get_id());
                        mIntent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.education", matches.getEducation());
                        mIntent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.online", matches.getOnline());
                        mIntent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.work", matches.getWork());
                        mIntent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.gender", matches.getGender());
                        mIntent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.hobbies", matches.getHobbies());
                        mIntent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.location", matches.getLocation());
                        mIntent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.androidID", matches.getAndroidID());
                        mIntent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.iosID", matches.getIosID());

                        // No FLAG_ACTIVITY_NEW_TASK is set, so mContext must be an Activity for
                        // this launch to work.
                        context.startActivity(mIntent);

                        // Milliseconds since the epoch, unlike the second-based online and
                        // birthday values.
                        final long timeThen = new Date().getTime();

                        Me me = new Me(mContext);
                        // Reads back the name just put in the intent, which is the tapped match's
                        // first name.
                        recipientName = mIntent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.name");
                        String myName = me.loadMe().getFirst_name();
                        String myId = me.loadMe().get_id();
                        // Fields: the caller's id and first name from loadMe(), the match's id and
                        // name, and the click time. A JSONException is only printed, so the object
                        // may be left with only some of the fields.
                        JSONObject user = new JSONObject();
                        try {
                            user.put("user", myId);
                            user.put("recipient", matches.get_id());
                            user.put("username", myName);
                            user.put("recipientname", recipientName);
                            user.put("time", timeThen);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });


            // An empty picture URL falls back to a placeholder chosen by gender: true is male,
            // false is female. A load still pending for the match this card showed before is
            // cancelled first.
            Picasso.with(mContext).cancelRequest(holder.mImageView);
            if (!picture.equals("")){
                Picasso.with(mContext)
                        .load(picture)
                        .into(holder.mImageView);

            }else if (gender){
                Bitmap src = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder_male);
                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(mContext.getResources(), src);
                // No corner radius is set, so the drawable draws with square corners.
                dr.setCircular(false);

                // Set the ImageView to the rounded drawable.
                holder.mImageView.setImageDrawable(dr);

            } else if (!gender){
                Bitmap src = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder_female);
                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(mContext.getResources(), src);
                dr.setCircular(false);

                // Set the ImageView to the rounded drawable.
                holder.mImageView.setImageDrawable(dr);
            }

        }
    }

    // The socket connected while binding is released once the list lets go of this adapter; a
    // later bind connects it again.
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        socket.disconnect();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list counts as zero items, so onBindViewHolder is never asked for a position in
        // it.
        return mDataset != null ? mDataset.size() : 0;
    }

    // Formats a unix timestamp in seconds as MM/dd/yyyy
    private String getDate(String time) {
        // Only the empty string is handled here. A null value fails at equals, and non-numeric
        // text throws NumberFormatException at parseLong. Neither is caught.
        if (time.equals("")) {
            return "";
        }

        Long offset = Long.parseLong(time);
        //Now multiply it by 1000 to get milliseconds
        Date date = new Date(offset * 1000);

        // Each field is formatted in the device's default time zone and locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy"); // the format of your date
        SimpleDateFormat df1 = new SimpleDateFormat("MM"); // the format of your date
        SimpleDateFormat df2 = new SimpleDateFormat("dd"); // the format of your date

        String year = df.format(date).split("").length > 2 ? df.format(date) : "0" + df.format(date);
        String month = df1.format(date).split("").length > 2 ? df1.format(date) : "0" + df1.format(date);
        String day = df2.format(date).split("").length > 2 ? df2.format(date) : "0" + df2.format(date);

        return month + "/" + day + "/" + year;
    }

    /**
     * Shows the message for Toast.LENGTH_LONG. Any exception thrown while building or showing the
     * toast, such as a call from a thread with no Looper, is printed instead of thrown.
     */
    private void makeToast(final String message){
        try{
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
