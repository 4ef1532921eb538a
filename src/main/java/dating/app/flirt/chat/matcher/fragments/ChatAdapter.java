/*
 * Fills a RecyclerView with chat partners from a list of People, one card per person showing the
 * name, the last message, a round avatar, an online-status icon and an unread marker.
 * onCreateViewHolder inflates a row layout chosen by API level, and MyViewHolder looks up the
 * row's views once. onBindViewHolder copies one person's fields into those views and sets a click
 * listener that opens ChatActivity with that person's profile as intent extras. Binding and
 * clicking share the static ChatFragmentTest.bold and ChatFragmentTest.boldMessage fields: binding
 * reads them to force one person's row bold with a replacement text, and a click on any row clears
 * them.
 */
package dating.app.flirt.chat.matcher.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import dating.app.flirt.chat.matcher.R;
import dating.app.flirt.chat.matcher.activities.ChatActivity;
import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.utils.CircleTransform;

import java.util.ArrayList;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {
    /**
     * Used for string and color resources, Picasso requests, bitmap decoding and starting
     * ChatActivity from a click.
     */
    public Context mContext;
    /**
     * The caller's list itself is kept, not a copy, so the rows reflect whatever the list holds
     * when they are bound or clicked.
     */
    private ArrayList<People> mDataset;
    // Provide a suitable constructor (depends on the kind of dataset)
    public ChatAdapter(ArrayList<People> myDataset, Context context) {
        mDataset = myDataset;
        mContext = context;
        // Sets up Joda-Time's Android time-zone data before any row is bound, since
        // onBindViewHolder calls DateTime.now.
        JodaTimeAndroid.init(context);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;
        public TextView mTextView;
        public TextView mText;
        public ImageView mImageView;
        public ImageView mNotification;
        public ImageView mNotification2;
        /**
         * Each view is looked up once here, when its row is inflated, so binding a recycled row
         * needs no further searches.
         */
        public MyViewHolder(View v) {
            super(v);
            mCardView = v.findViewById(R.id.card_view);
            mTextView = v.findViewById(R.id.tv_text);
            mText = v.findViewById(R.id.tv_blah);
            mImageView = v.findViewById(R.id.iv_image);
            mNotification = v.findViewById(R.id.notification);
            mNotification2 = v.findViewById(R.id.notification2);
        }
    }


    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;
        // Devices on KitKat or older get the small_card_item layout and newer ones get card_item;
        // both must contain every id that MyViewHolder looks up.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.small_card_item, parent, false);
        }
        else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_item, parent, false);
        }

        return new MyViewHolder(v);
    }



    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        mContext.getResources().getString(R.string.to);

        // A position at or past the end of the list leaves the row unbound, keeping whatever it
        // showed before.
        if (mDataset.size() > position && mDataset.size() != 0) {
            People currentUser = null;
            try {
                currentUser = mDataset.get(position);
                if (currentUser == null) {
                    // A null entry is routed to the catch, which returns early, so that row also
                    // keeps its recycled content.
                    throw new Exception("Out of boundaries");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // These Boolean wrappers are unboxed inside the try below; a null seen or for-me flag
            // throws there and is caught.
            Boolean isSeen = currentUser.getMessageSeen();
            Boolean isForMe = currentUser.getMessageIsForMe();
            String onlineTime = currentUser.getOnline();
            final String personId = currentUser.get_id();
            String name = currentUser.getFirst_name();
            String message = currentUser.getMessage();
            String picture = currentUser.getPicture();
            Boolean gender = currentUser.getGender();
            Long halfHourAgo;
            Long halfDayAgo;
            DateTime now = DateTime.now();
            // Timestamps are compared in epoch seconds, so the millis are divided by 1000; if now
            // is 100,000 s, halfHourAgo is 98,200 and halfDayAgo is 56,800.
            halfHourAgo = now.minusMinutes(30).getMillis() / 1000;
            halfDayAgo = now.minusMinutes(12 * 60).getMillis() / 1000;


            // Rows are recycled, so both indicators and the typeface are reset first. A non-numeric
            // online value (or a missing seen flag) jumps to the catch and leaves them reset.
            holder.mNotification.setVisibility(View.GONE);
            holder.mNotification2.setVisibility(View.GONE);
            holder.mText.setTypeface(null, Typeface.NORMAL);
            try {
                // parseLong throws on null or non-numeric text, skipping both indicator updates;
                // the reset above has already hidden them.
                Long lastOnline = Long.parseLong(onlineTime);
                // With now at 200,000 s the cut-offs are 198,200 and 156,800: a last-online value
                // of 199,000 gets online_1, 170,000 gets not_online_1 and 150,000 hides the icon.
                if (lastOnline > halfHourAgo) {
                    holder.mNotification.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(R.drawable.online_1).into(holder.mNotification);
                }
                else if (lastOnline > halfDayAgo) {
                    holder.mNotification.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(R.drawable.not_online_1).into(holder.mNotification);
                }
                else {
                    holder.mNotification.setVisibility(View.GONE);
                }
                // Only a message that is addressed to the user and not yet seen counts as unread,
                // giving bold text and a visible marker; any other combination keeps normal text
                // and no marker.
                if (!isSeen && isForMe) {
                    holder.mText.setTypeface(null, Typeface.BOLD);
                    Picasso.with(mContext).load(R.drawable.not).into(holder.mNotification2);
                    holder.mNotification2.setVisibility(View.VISIBLE);
                }

                else {
                    holder.mText.setTypeface(null, Typeface.NORMAL);
                    Picasso.with(mContext).load(R.drawable.not).into(holder.mNotification2);
                    holder.mNotification2.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (message.equals("")) {
                // message is empty; a recycled row may still hold another person's message
                holder.mText.setText(message);
                holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            } else {
                holder.mText.setText(message);
                holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.grey_900));
            }
            // This runs after the seen/unseen styling, so a matching ChatFragmentTest.bold id always
            // ends up bold and shows ChatFragmentTest.boldMessage instead of the stored message.
            if (ChatFragmentTest.bold.equals(personId)) {
                holder.mText.setTypeface(null, Typeface.BOLD);
                holder.mText.setText(ChatFragmentTest.boldMessage);
            }
            holder.mTextView.setText(name);


            // A new listener replaces any earlier one each time the row is bound, so a recycled
            // card never opens the person it showed before.
            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        Context context = mContext;
                        holder.mText.setTypeface(null, Typeface.NORMAL);
                        // Clearing the static fields means later binds stop forcing a person's row
                        // bold and stop replacing its message text.
                        ChatFragmentTest.bold = "";
                        ChatFragmentTest.boldMessage = "";
                        // The position is read when the click happens rather than captured at bind
                        // time, because items may have moved since. NO_POSITION is negative, so
                        // the size test alone would not catch it.
                        final int position = holder.getAdapterPosition();
                         if (mDataset.size() <= position || position == RecyclerView.NO_POSITION) {
                             return;
                         }
                         People currentUser = mDataset.get(position);
                         Intent intent = new Intent(context, ChatActivity.class);
                         intent.putExtra("dating.app.flirt.chat.matcher.ChatActivity.name", currentUser.getFirst_name());
                         intent.putExtra("dating.app.flirt.chat.matcher.ChatActivity.picture", currentUser.getPicture());
                         intent.putExtra("dating.app.flirt.chat.matcher.ChatActivity.picture1", currentUser.getPicture1());
                         intent.putExtra("dating.app.flirt.chat.matcher.ChatActivity.picture2", currentUser.getPicture2());
                         intent.putExtra("dating.app.flirt.chat.matcher.ChatActivity.picture3", currentUser.getPicture3());
                         intent.putExtra("dating.app.flirt.chat.matcher.ChatActivity.picture4", currentUser.getPicture4());
                         intent.putExtra("dating.app.flirt.chat.matcher.ChatActivity.birthday", currentUser.getUser_birthday());
                         intent.putExtra("dating.app.flirt.chat.matcher.ChatActivity.about", currentUser.getAbout());
                         intent.putExtra("dating.app.flirt.chat.matcher.ChatActivity.id", currentUser.get_id());
                         intent.putExtra("dating.app.flirt.chat.matcher.ChatActivity.education", currentUser.getEducation());
                         intent.putExtra("dating.app.flirt.chat.matcher.ChatActivity.work", currentUser.getWork());
                         intent.putExtra("dating.app.flirt.chat.matcher.ChatActivity.hobbies", currentUser.getHobbies());
                         intent.putExtra("dating.app.flirt.chat.matcher.ChatActivity.location", currentUser.getLocation());
                         intent.putExtra("dating.app.flirt.chat.matcher.ChatActivity.latitude", currentUser.getlatitude());
                         intent.putExtra("dating.app.flirt.chat.matcher.ChatActivity.online", currentUser.getOnline());
                         // callee is always the fixed text "chat" for clicks from this list.
                         intent.putExtra("dating.app.flirt.chat.matcher.ChatActivity.callee", "chat");
                         // This extra uses a DetailActivity2 key prefix, unlike the ChatActivity
                         // prefix on the rest.
                         intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.gender", currentUser.getGender());
                         context.startActivity(intent);
                     }
                 }
            );

            // An empty picture URL falls back to a circular placeholder chosen by gender. A load
            // still pending for the person this row showed before is cancelled first.
            Picasso.with(mContext).cancelRequest(holder.mImageView);
            // A non-empty URL is loaded by Picasso and cropped to a circle by CircleTransform.
            if (!picture.equals("")) {
                Picasso.with(mContext)
                        .load(picture)
                        .transform(new CircleTransform())
                        .into(holder.mImageView);
            }
            else if (gender) {
                Bitmap src = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder_male);
                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(mContext.getResources(), src);
                dr.setCircular(true);
                holder.mImageView.setImageDrawable(dr);
            }
            else if (!gender) {
                Bitmap src = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder_female);
                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(mContext.getResources(), src);
                dr.setCircular(true);
                holder.mImageView.setImageDrawable(dr);
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never asked for a position.
        if (mDataset != null) {
            return mDataset.size();
        }
        else {
            return 0;
        }
    }

    /**
     * Shows a long toast through mContext; any exception while building or showing it is printed
     * and dropped, so callers never see an error.
     */
    private void makeToast(String message) {
        try {
            Toast badgeToast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
            badgeToast.show();
        }catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}
