/*
 * Fills a grid of profile cards from a list of People. Each card shows the first name, with an age
 * worked out from a birthday in epoch seconds, plus an online or recently-active badge from a
 * last-seen timestamp, and a circular remote photo or a placeholder chosen by gender. Tapping a
 * card copies the person's fields into an Intent for DetailActivity2 and builds a JSON record of
 * the visit. The list given to the constructor is held by reference and refilled in place by
 * updateData. A socket client is created in the constructor, connected on each bind and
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
import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.utils.CircleTransform;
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

public class VisitsAdapter extends RecyclerView.Adapter<VisitsAdapter.MyViewHolder> {

    /**
     * The same list object passed to the constructor, not a copy. Binding and click handling both
     * index into it, so edits made by the caller or by updateData reach both.
     */
    private ArrayList<People> mDataset;

    // Provide a reference to the views for each data item
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;
        public TextView mTextView;
        public ImageView mImageView;
        public TextView mText;
        public ImageView mNotification, mNotification2;
        /**
         * Looks up the card's views once per inflated layout, so binding reuses them. Both layouts
         * chosen in onCreateViewHolder need these ids, or the matching fields are null.
         */
        public MyViewHolder(View v) {
            super(v);

            mCardView = v.findViewById(R.id.card_view);
            mTextView = v.findViewById(R.id.tv_text);
            mImageView = v.findViewById(R.id.iv_image);
            mNotification = v.findViewById(R.id.notification);
        }
    }

    /**
     * Clears and refills the held list in place rather than swapping the reference, so the
     * caller's original list is emptied and refilled too. It then redraws every row.
     */
    public void updateData(ArrayList<People> viewModels) {
        mDataset.clear();

        mDataset.addAll(viewModels);

        notifyDataSetChanged();
    }

    /**
     * A malformed socket URI is only logged, and construction still goes on. JodaTimeAndroid.init
     * sets up the time zone data that DateTime.now and LocalDate in onBindViewHolder rely on.
     */
    public VisitsAdapter(ArrayList<People> myDataset, Context context) {
        try {
            socket = IO.socket("https://chat-backend.example/");
        } catch (URISyntaxException e) {
            Log.d("myTag", e.getMessage());
        }
        mDataset = myDataset;
        mContext = context;
        JodaTimeAndroid.init(context);
    }

    public Context mContext;

    /**
     * Overwritten on every card tap with the tapped person's name, read back from the Intent just
     * built.
     */
    private String recipientName;

    private Socket socket;
    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        // create a new view
        View v = null;

        // Devices at KitKat or older get the smaller card layout; newer ones get the grid card.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.small_card_item, parent, false);
        } else {

            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_item_grid, parent, false);
        }

        return new MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final Me me = new Me(mContext);

        People user;

        // A position at or beyond the list size returns without touching the row, so a recycled
        // row keeps whatever it showed before.
        if (mDataset.size() > position && mDataset.size() != 0) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element

            try {
                user = mDataset.get(position);


                // A null entry is turned into an exception so the catch below logs it and leaves
                // the row unchanged.
                if (user == null) {
                    throw new Exception("Out of boundaries");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            user.getMessageSeen();
            user.getMessageIsForMe();
            String userOnline = user.getOnline();
            final String userId = user.get_id();
            final String userName = user.getFirst_name();
            user.getMessage();
            final String userPicture =  user.getPicture();

            Boolean userGender  = user.getGender();

            DateTime dt = DateTime.now();

            // Both cutoffs are in epoch seconds, to match the stored last-seen value. With now at
            // 1,000,000 s, onlineCutoff is 998,200 (30 minutes back) and awayCutoff is 956,800 (12
            // hours back). A last-seen of 990,000 falls between them and gets the not-online
            // badge. Anything at or below 956,800 hides the badge.
            final Long onlineCutoff = dt.minusMinutes(30).getMillis() / 1000;
            final Long awayCutoff = dt.minusMinutes(720).getMillis() / 1000;

            try {
                // If the last-seen string does not parse as a number, the catch skips every
                // visibility change, so the badge keeps the state left by this row's previous
                // binding.
                Long userOnlineLong = Long.parseLong(userOnline);

                if (userOnlineLong > onlineCutoff) {
                    holder.mNotification.setVisibility(View.VISIBLE);

                    Picasso.with(mContext)
                            .load(R.drawable.online_1).into(holder.mNotification);

                } else {

                    if (userOnlineLong > awayCutoff) {
                        holder.mNotification.setVisibility(View.VISIBLE);

                        Picasso.with(mContext)
                                .load(R.drawable.not_online_1).into(holder.mNotification);

                    } else {
                        holder.mNotification.setVisibility(View.GONE);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String userBirthday = user.getUser_birthday();

            // A birthday string equal to this one fixed value skips the age and shows the name
            // alone.
            if (!userBirthday.equals("791685555")) {
                try {
                    Long timeStampLong = Long.parseLong(userBirthday);
                    // The year, month and day are read in the device's default time zone. For
                    // example, 946684800 s is midnight on 1 January 2000 in UTC, but it gives 31
                    // December 1999 in a zone behind UTC, and that shifts the age by a day.
                    Date birthDate = new Date(timeStampLong * 1000L); // *1000 is to convert seconds to milliseconds
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy"); // the format of your date

                    String year = sdf.format(birthDate);

                    sdf = new SimpleDateFormat("MM"); // the format of your date

                    String month = sdf.format(birthDate);

                    sdf = new SimpleDateFormat("dd"); // the format of your date

                    String day = sdf.format(birthDate);

                    //Use the LocalDate API and invoke the getYears() method
                    Years age = Years.yearsBetween(
                            new LocalDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)),
                            new LocalDate()
                    );
                    // Years.yearsBetween counts only completed years, so a birthday one day short
                    // of 24 years shows 23. A birthday that fails to parse shows the name alone.
                    holder.mTextView.setText(userName + ", " + age.getYears());
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.mTextView.setText(userName);
                }
            } else {
                holder.mTextView.setText(userName);
            }

            socket.connect();

            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read at tap time, not captured at bind time, so a row that
                    // moved since binding opens the right person. The check below drops taps on
                    // rows being removed.
                    int index = holder.getAdapterPosition();

                    if (mDataset.size() > index && index != RecyclerView.NO_POSITION) {

                        People person = mDataset.get(index);

                        // Every field goes in under its own key prefixed with the detail screen's
                        // class path, and DetailActivity2 must read them with the same keys. The
                        // tapped person is read fresh from the list, not from the bind-time
                        // locals.
                        Intent intent = new Intent(mContext, DetailActivity2.class);
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.name", person.getFirst_name());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture", person.getPicture());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture1", person.getPicture1());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture2", person.getPicture2());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture3", person.getPicture3());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.picture4", person.getPicture4());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.birthday", person.getUser_birthday());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.about", person.getAbout());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.id", person.get_id());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.education", person.getEducation());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.online", person.getOnline());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.work", person.getWork());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.hobbies", person.getHobbies());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.gender", person.getGender());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.location", person.getLocation());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.androidID", person.getAndroidID());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.iosID", person.getIosID());

                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.latitude", person.getlatitude());

                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.vip", person.getVip());

                        mContext.startActivity(intent);

                        // Wall-clock milliseconds at the tap. This is the visit time placed in the
                        // JSON record below.
                        long currentTime = new Date().getTime();

                        Me me = new Me(mContext);

                        recipientName = intent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.name");

                        // loadMe is called once for each field, so the name and id come from two
                        // separate loads of the stored profile.
                        String userNameMe = me.loadMe().getFirst_name();
                        String userIdMe = me.loadMe().get_id();

                        // Visit payload is built but never sent
                        JSONObject sendText= new JSONObject();
                        try {
                            sendText.put("user", userIdMe);
                            sendText.put("recipient", person.get_id());
                            sendText.put("username", userNameMe);
                            sendText.put("recipientname", recipientName);
                            sendText.put("time", currentTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }


            });

            // An empty picture string falls back to a bundled placeholder chosen by gender. Remote
            // photos are cropped to a circle. A load still pending for the user this row showed
            // before is cancelled first.
            Picasso.with(mContext).cancelRequest(holder.mImageView);
            if (!userPicture.equals("")) {
                // Remote photos are cropped to a circle by CircleTransform, while the placeholders
                // below keep their rectangular shape because setCircular is false.
                Picasso.with(mContext).load(userPicture).transform(new CircleTransform()).into(holder.mImageView);

            } else {

                // The Boolean is unboxed here; true selects the male placeholder and false the
                // female one. The two checks exclude each other, so exactly one placeholder is
                // set.
                if (userGender) {

                    Bitmap src

                            = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder_male);

                    RoundedBitmapDrawable dr

                            = RoundedBitmapDrawableFactory.create(mContext.getResources(), src);

                    dr.setCircular(false);
                    holder.mImageView.setImageDrawable(dr);

                }
                if (!userGender) {

                    Bitmap src

                            = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder_female);

                    RoundedBitmapDrawable dr

                            = RoundedBitmapDrawableFactory.create(mContext.getResources(), src);

                    dr.setCircular(false);
                    holder.mImageView.setImageDrawable(dr);

                }
            }
        }
    }

    // The socket connected while binding is released once the list lets go of this adapter; a
    // later bind connects it again.
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Disconnects the shared socket that each bind connected.
        socket.disconnect();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than failing.
        if (mDataset != null) {
            return mDataset.size();
        }
        return 0;
    }

    /**
     * Shows a long toast with the given text on the adapter's context. Any exception from building
     * or showing it is printed and swallowed.
     */
    private void makeToast( String text) {
        try {
            Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
