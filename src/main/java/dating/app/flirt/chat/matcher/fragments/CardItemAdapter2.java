/*
 * Binds each profile to a display-only item_card2 view: name with age, distance, three percentage
 * scores, work, and a Picasso photo with a gendered placeholder fallback. It follows the same
 * recycling and binding steps as the interactive card adapter, but it opens no socket, sets no
 * click listeners and shows no online marker. The CardStackView passed in is only stored.
 */
package dating.app.flirt.chat.matcher.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import dating.app.flirt.chat.matcher.R;
import dating.app.flirt.chat.matcher.internals.CardStackView;
import dating.app.flirt.chat.matcher.models.People;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.Years;

public class CardItemAdapter2 extends ArrayAdapter<People> {

    private Activity activity;
    private CardStackView cardStackView;

    public CardItemAdapter2(Activity activity, CardStackView cardStackView) {
        // The resource id is 0 because getView inflates item_card2 itself instead of using
        // ArrayAdapter's default view.
        super(activity, 0);
        this.activity = activity;

        this.cardStackView = cardStackView;

    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        // A null contentView means there is nothing to recycle: the layout is inflated and its
        // holder stored in the tag, so later binds reuse the looked-up views.
        if (contentView == null) {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_card2, viewGroup, false);
            viewHolder = new ViewHolder(contentView);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }

        People person = getItem(position);

        // The birthday is read once and reused below; when present it is a string of Unix seconds.
        String birthday = person.getUser_birthday();
        // Boxed so that null can mean an unknown gender; the image callback captures it, which
        // needs it to stay effectively final.
        Boolean isMale = person.getGender();

        // The name alone is set first, for a birthday that is missing or fails to parse.
        viewHolder.name.setText(person.getFirst_name());
        try {
            if (birthday != null) {
                //unix timestamp are in seconds
                Long unix_seconds =Long.parseLong(birthday);
                Date date = new Date(unix_seconds*1000L); // *1000 is to convert seconds to milliseconds

                // The year, month and day are formatted in the device time zone, so the age
                // follows the local calendar date of the timestamp; 946684800 is the first day of
                // 2000 in UTC but the last day of 1999 in zones behind it.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                String year = sdf.format(date);
                SimpleDateFormat sdf1 = new SimpleDateFormat("MM");
                String month = sdf1.format(date);
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd");
                String day = sdf2.format(date);

                // yearsBetween counts completed years only, so someone one day short of their 30th
                // birthday shows 29.
                Years age = Years.yearsBetween(new  org.joda.time.LocalDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)), new org.joda.time.LocalDate());

                // A comma separates name and age here, where the interactive card uses a space.
                viewHolder.name.setText(person.getFirst_name() + ", " + age.getYears());
            }

        }catch (Exception e){
            // A non-numeric birthday lands here, and the card shows the name without an age, as it
            // does when the birthday is null.
            e.printStackTrace();
        }

        // The km suffix is a fixed string here rather than a localized resource.
        viewHolder.distance.setText(person.getDistance()+ " km");
        viewHolder.match.setText(getContext().getResources().getString(R.string.compatibility));

        // Each score line reads label, colon, value and a percent sign, so a number1 of 85 ends in
        // ": 85 %".
        viewHolder.number1.setText(getContext().getResources().getString(R.string.number1) + ": " +person.getNumber1()+" %");
        viewHolder.number2.setText(getContext().getResources().getString(R.string.number2) + ": " + person.getNumber2() + " %");
        viewHolder.number3.setText(getContext().getResources().getString(R.string.number3) + ": " + person.getNumber3() + " %");
        viewHolder.work.setText(person.getWork());

        String picture = person.getPicture();
        // An empty picture string skips loading and shows the gender placeholder directly. A load
        // still pending for a recycled card is cancelled and its image cleared first, so with a
        // null gender the image stays empty.
        Picasso.with(activity).cancelRequest(viewHolder.image);
        viewHolder.image.setImageDrawable(null);
        // picture must not be null, since equals is called on it without a check.
        if (!picture.equals("")) {

            // holder is the variable the callback captures, so a failed load writes its
            // placeholder into this card's ImageView.
            ViewHolder holder = viewHolder;
            // fit waits for the ImageView to be measured and scales to its bounds; centerCrop
            // fills them and trims what overflows.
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
                            // set to null before the load.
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
            // With no picture there is no request to fail, so the placeholder is chosen right away
            // from the gender.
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
     * Only the views bound in getView are looked up. noButton, yesButton, about and education stay null.
     * The scores are never hidden here, whatever the subscription state.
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
        public TextView education;

        public ViewHolder(View view) {
            this.name = view.findViewById(R.id.item_card_name);

            this.distance =view.findViewById(R.id.item_card_distance);
            this.match =view.findViewById(R.id.match);
            this.number1 = view.findViewById(R.id.item_card_number1);
            this.number2 = view.findViewById(R.id.item_card_number2);
            this.number3 = view.findViewById(R.id.item_card_number3);
            this.work = view.findViewById(R.id.item_card_work);
            this.image = view.findViewById(R.id.item_card_image);


        }
    }
}
