/*
 * Binds the same People cards as the unblurred likes list but keeps each person hidden: photos are
 * blurred before the circular crop, and the name and presence badge are hidden. Views are inflated
 * and cached as in the other adapter. The Socket.IO client is connected on bind and released on
 * detach. Tapping a card does nothing, because its click listener has an empty body.
 */
package dating.app.flirt.chat.matcher.fragments;

import android.content.Context;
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
import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.utils.CircleTransform;
import dating.app.flirt.chat.matcher.utils.Me;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Years;

public class LikesAdapterBlur extends RecyclerView.Adapter<LikesAdapterBlur.MyViewHolder> {
    public Context mContext;
    private String username;

    /**
     * One Socket.IO client per adapter; a bad URI is only logged and leaves it null.
     */
    private Socket socket;
    {
        try {
            socket = IO.socket("https://backend.example/");
        } catch (URISyntaxException e) {
            Log.d("myTag",e.getMessage());
        }
    }



    /**
     * Refills the adapter's own list in place and redraws every card. viewModels must be a
     * different list object, since clear runs first.
     */
    public void updateData(ArrayList<People> viewModels) {
        mDataset.clear();
        mDataset.addAll(viewModels);
        notifyDataSetChanged();
    }


    /**
     * Caches the card, name text, photo and badge views once per inflated layout.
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

    private ArrayList<People> mDataset;


    // Provide a suitable constructor (depends on the kind of dataset)
    public LikesAdapterBlur(ArrayList<People> myDataset, Context context) {
        mDataset = myDataset;
        mContext = context;
        // Joda-Time needs this time-zone setup before the DateTime.now call made while binding.
        JodaTimeAndroid.init(mContext);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        // create a new view
        View v;
        // API 19 and below get the small card layout, and later versions get the grid card.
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
        // Out-of-range positions and empty lists bind nothing. A null entry below is logged and
        // leaves the card as it was.
        if (mDataset.size() > position && mDataset.size() != 0) {

            final People people;
            try {
                people = mDataset.get(position);
                if (people == null) {
                    throw new Exception("Out of boundaries");
                }

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }


            String lastSeen = people.getOnline();
            String picture = people.getPicture();
            Boolean gender = people.getGender();
            DateTime dt = DateTime.now();
            // Cutoffs in epoch seconds for 30 and 720 minutes ago; the badge they choose is hidden
            // a few lines later.
            Long online = dt.minusMinutes(30).getMillis() / 1000;
            Long away = dt.minusMinutes(720).getMillis() / 1000;



            try{
                // If lastSeen is not a number this throws before the hiding line, so the badge
                // keeps the state the recycled view had.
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
                // the status badge is always hidden in the blurred list
                holder.mNotification.setVisibility(View.GONE);
            } catch(Exception e){
                e.printStackTrace();
            }

            String birthday = people.getUser_birthday();


                // There is no default-value check here: the name is set and then hidden only when
                // the birthday parses. A birthday that fails to parse leaves the text view's
                // content and visibility as the recycled view had them.
                try {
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

                    holder.mTextView.setText(people.getFirst_name() );
                    holder.mTextView.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            // Connected on every bind; onDetachedFromRecyclerView disconnects it.
            socket.connect();

            // Setting an empty listener replaces any listener the recycled card had, so taps on
            // this list do nothing.
            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });



            // A load still pending for the person this card showed before is cancelled first.
            Picasso.with(mContext).cancelRequest(holder.mImageView);
            if (!picture.equals("")) {
                // Blurs first, with radius 20 after downsampling the image by 3, then crops to a
                // circle, so the crop edge stays sharp rather than blurred.
                Picasso.with(mContext).load(picture).transform(new BlurTransformation (mContext , 20, 3)).transform(new CircleTransform()).into(holder.mImageView);

            } else {
                // Without a picture URL the unboxed gender picks the placeholder, male for true
                // and female for false. Placeholders are not blurred.
                if(gender) {

                    Bitmap placeholder = BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.placeholder_male);

                    RoundedBitmapDrawable imagePlaceholder = RoundedBitmapDrawableFactory.create(mContext.getResources(), placeholder);
                    // setCircular(false) keeps the placeholder square.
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
        // A null list counts as zero items.
        if (mDataset != null) {
            return mDataset.size();
        } else {
            return 0;
        }
    }


    /**
     * Shows a long toast; failures are printed, not rethrown.
     */
    private void makeToast(String text) {
        try {
            Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
