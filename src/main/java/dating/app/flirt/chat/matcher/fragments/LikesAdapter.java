/*
 * Binds a list of People into RecyclerView cards, each showing a circular photo or a gender
 * placeholder, the first name with an age worked out from a birthday in epoch seconds, and a
 * presence badge chosen from the last-seen time. Inflation picks one of two card layouts by
 * platform level, and each holder caches its views so a bind only fills them. Tapping a card reads
 * the holder's current position, packs that person's fields into an Intent for DetailActivity2 and
 * assembles a JSON record of the viewer and the person tapped. The Socket.IO client is connected
 * on bind and disconnected when the adapter is detached from its list.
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

public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.MyViewHolder> {
    public Context mContext;
    private String username;

    /**
     * One Socket.IO client per adapter instance, built in the instance initializer below.
     */
    private Socket socket;
    {
        // The initializer runs before the constructor body, and a URISyntaxException is only
        // logged, which leaves socket null.
        try {
            socket = IO.socket("https://backend.example/");
        } catch (URISyntaxException e) {
            Log.d("myTag",e.getMessage());
        }
    }



    /**
     * Replaces the contents of the adapter's own list in place, keeping the same reference, then
     * redraws every card. Because clear runs before addAll, viewModels must not be the same list
     * object the adapter holds.
     */
    public void updateData(ArrayList<People> viewModels) {
        mDataset.clear();
        mDataset.addAll(viewModels);
        notifyDataSetChanged();
    }


    /**
     * Looks up the card, name text, photo and status badge once per inflated layout, so each bind
     * only sets their contents.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {


        public CardView mCardView;
        public TextView mTextView;
        public ImageView mImageView;
        public ImageView mNotification;
        public TextView mText;
        public ImageView mNotification2;


        public MyViewHolder(View v) {
            super(v);
            mCardView = v.findViewById(R.id.card_view);
            mTextView = v.findViewById(R.id.tv_text);
            mImageView = v.findViewById(R.id.iv_image);
            mNotification = v.findViewById(R.id.notification);
        }
    }

    /**
     * This is the caller's list, not a copy, and updateData empties and refills it.
     */
    private ArrayList<People> mDataset;


    // Provide a suitable constructor (depends on the kind of dataset)
    public LikesAdapter(ArrayList<People> myDataset, Context context) {
        mDataset = myDataset;
        mContext = context;
        // Sets up Joda-Time's time-zone data on Android before the DateTime.now and LocalDate
        // calls made while binding.
        JodaTimeAndroid.init(mContext);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        // create a new view
        View v;
        // KITKAT is API 19, so devices at or below it get the small card layout and later ones the
        // grid card. The holder looks up the same view ids in both.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            v =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.small_card_item, parent, false);
        } else {
            v =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.card_item_grid, parent, false);
        }
        return new MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        new Me(mContext);
        // A position at or past the end binds nothing, and the size test also covers an empty
        // list.
        if (mDataset.size() > position && mDataset.size() != 0) {

            final People people;
            try {
                people = mDataset.get(position);
                // A null entry becomes an exception, so the catch below logs it and leaves the
                // card showing what it held before.
                if (people == null) {
                    throw new Exception("Out of boundaries");
                }

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }


            String lastSeen = people.getOnline();
            final String name = people.getFirst_name();
            String picture = people.getPicture();
            Boolean gender = people.getGender();
            DateTime dt = DateTime.now();
            // Both cutoffs are in epoch seconds, matching lastSeen: 30 minutes ago for online and
            // 720 minutes (12 hours) ago for away.
            Long online = dt.minusMinutes(30).getMillis() / 1000;
            Long away = dt.minusMinutes(720).getMillis() / 1000;



            try{
                // With now at 1,000,000 s the cutoffs are 998,200 and 956,800, so a lastSeen of
                // 999,000 shows the online icon, 970,000 the not-online icon and 900,000 hides the
                // badge. A lastSeen that is not a number throws here, and the badge keeps the
                // state the recycled view had.
                Long lastSeenSeconds = Long.parseLong(lastSeen);
                if(lastSeenSeconds > online){
                    (holder.mNotification) .setVisibility(View.VISIBLE);

                    Picasso.with(mContext).load(R.drawable.online_1).into(holder.mNotification);

                }
                else if(lastSeenSeconds > away){
                    (holder.mNotification) .setVisibility(View.VISIBLE);

                    Picasso.with(mContext).load(R.drawable.not_online_1).into(holder.mNotification);

                }
                else{
                    holder.mNotification.setVisibility(View.GONE);
                }
            } catch(Exception e){
                e.printStackTrace();
            }

            String birthday = people.getUser_birthday();
            if(!birthday.equals("791685555")){ //to check if the birthday is not set by default
                try {
                    // The seconds become a Date that is split into year, month and day in the
                    // device's default time zone, then rebuilt as a LocalDate. Years.yearsBetween
                    // counts only whole years up to today, so a birthday one day short of its 30th
                    // anniversary gives 29.
                    Long userBirthday = Long.parseLong(birthday);



                    final Date date = new Date(userBirthday * 1000L); // *1000 is to convert seconds to milliseconds
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy"); // the format of your date
                    String formattedDateYear = sdf.format(date);
                    SimpleDateFormat sdf1 = new SimpleDateFormat("MM"); // the format of your date
                    String formattedDateMonth = sdf1.format(date);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd"); // the format of your date
                    String formattedDateDay = sdf2.format(date);
                    LocalDate start = new LocalDate(Integer.parseInt(formattedDateYear),Integer.parseInt(formattedDateMonth),Integer.parseInt(formattedDateDay));
                    LocalDate end = new LocalDate();
                    Years diff = Years.yearsBetween(start,end);

                    holder.mTextView.setText(name + ", " + diff.getYears());

                } catch (Exception e) {
                    // A birthday that fails to parse shows the name alone.
                    e.printStackTrace();
                    holder.mTextView.setText(name);
                }

            } else {
                holder.mTextView.setText(name );
            }

            // Called on every bind; the matching disconnect is in onDetachedFromRecyclerView.
            socket.connect();

            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = mContext;
                    // The position is read at tap time, not taken from the bound position, so it
                    // follows inserts and removals made after binding.
                    Integer i = holder.getAdapterPosition();



                    // NO_POSITION is -1, which would pass the size test alone, so it is checked
                    // separately for a card that is being removed.
                    if (LikesAdapter.this.mDataset.size() > i && i != RecyclerView.NO_POSITION) {

                        People people = LikesAdapter.this.mDataset.get(i);
                        Intent intent = new Intent(context, DetailActivity2.class);
                        // Each extra is keyed by the DetailActivity2 prefix plus a field name, so
                        // renaming a key here changes the name any reader has to use.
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
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.location", people.getLocation());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.androidID", people.getAndroidID());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.iosID", people.getIosID());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.latitude", people.getlatitude());
                        intent.putExtra("dating.app.flirt.chat.matcher.DetailActivity2.vip", people.getVip());
                        context.startActivity(intent);  //to open detailactivity of the user



                        // Milliseconds since the epoch, unlike the second-based times used for
                        // presence and birthday.
                        long time = new Date().getTime(); //to save the time when the user saw the message

                        final Me me = new Me(mContext);
                        // Stores the tapped person's first name in the adapter-wide username
                        // field, which therefore holds the name from the latest tap.
                        username = intent.getStringExtra("dating.app.flirt.chat.matcher.DetailActivity2.name");
                        final String myName = me.loadMe().getFirst_name();
                        final String myId = me.loadMe().get_id();
                        final String recipientid = people.get_id();
                        final String recipientname = username;

                        // Gathers the viewer's id and name, the tapped person's id and name, and
                        // the tap time into one JSON object. A JSONException from put is only
                        // printed.
                        JSONObject matched = new JSONObject();
                        try {
                            matched.put("user", myId);
                            matched.put("recipient", recipientid);
                            matched.put("username", myName);
                            matched.put("recipientname", recipientname);
                            matched.put("time", time);

                        } catch (JSONException e) {
                    e.printStackTrace();
                     }
                    }


                }
            });



            // A load still pending for the person this card showed before is cancelled first.
            Picasso.with(mContext).cancelRequest(holder.mImageView);
            // An empty picture URL falls back to a bundled placeholder chosen by gender. Otherwise
            // Picasso loads the URL and crops it with CircleTransform.
            if (!picture.equals("")) {
                Picasso.with(mContext).load(picture).transform(new CircleTransform()).into(holder.mImageView);

            } else {
                // gender is a Boolean unboxed here: true picks the male placeholder and false the
                // female one.
                if(gender) {

                    Bitmap placeholder = BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.placeholder_male);

                    RoundedBitmapDrawable imagePlaceholder = RoundedBitmapDrawableFactory.create(mContext.getResources(), placeholder);
                    // The placeholder keeps its square shape, unlike loaded photos, which
                    // CircleTransform crops.
                    imagePlaceholder.setCircular(false);
                    (holder.mImageView).setImageDrawable(imagePlaceholder);

                }
                else if(!gender) {


                Bitmap placeholder = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.placeholder_female);

                RoundedBitmapDrawable imagePlaceholder = RoundedBitmapDrawableFactory.create(mContext.getResources(), placeholder);
                imagePlaceholder.setCircular(false);
                (holder.mImageView).setImageDrawable(imagePlaceholder);

                }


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
        // A null list reports zero items instead of throwing.
        if (mDataset != null) {
            return mDataset.size();
        } else {
            return 0;
        }
    }


    /**
     * Shows a long toast; any exception from creating or showing it is printed and not rethrown.
     */
    private void makeToast(String text) {
        try {
            Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
