/*
 * Feeds a ListView of chat messages. Each row is aligned right for the user's own messages and
 * left for others, and shows either text or a picture, with a time line beneath. Rows are recycled
 * through a ViewHolder kept in each view's tag, so every bind resets alignment, colours and
 * visibilities for both message kinds. A seen own message gets two tick marks after its time. The
 * ticks are light blue when any of three paid checks passes and grey otherwise: the payableAndroid
 * field, a monthly_paid default, or a paid-until time from loadMe(). The message list is shared
 * with the caller, and add() changes it without refreshing the list.
 */
package dating.app.flirt.chat.matcher.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.vk.sdk.VKUIHelper;

import dating.app.flirt.chat.matcher.R;
import dating.app.flirt.chat.matcher.activities.HomeActivity;
import dating.app.flirt.chat.matcher.models.ChatMessage;
import dating.app.flirt.chat.matcher.utils.Me;
import dating.app.flirt.chat.matcher.utils.RoundedCornersTransform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private Activity context;
    /**
     * The caller's list, mutated in place by both add methods.
     */
    private final List<ChatMessage> chatMessages;
    private Me me;
    /**
     * Read only through String.valueOf, so a null value becomes the text "null" and does not match
     * "true".
     */
    private String payableAndroid;

    public MessageAdapter(Activity context, List<ChatMessage> chatMessages) {
        this.context = context;
        this.chatMessages = chatMessages;
    }
    @Override
    public int getCount() {
        if (chatMessages != null) {
            return chatMessages.size();
        } else {
            return 0;
        }
    }

    @Override
    public ChatMessage getItem(int position) {
        if (chatMessages != null) {
            // position must be below getCount(); a larger one throws from List.get.
            return chatMessages.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a message when items are inserted
        // above it.
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ChatMessage message = getItem(i);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (convertView == null) {
            // With a null root, the layout_ attributes on the row's root element are ignored.
            convertView = inflater.inflate(R.layout.list_item_chat_message,
                    null);
            holder = createViewHolder(convertView);
            // Keeping the holder in the tag lets recycled rows skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        boolean myMsg = message.getIsme();
        // This must come before the content step: a picture message replaces the background set
        // here with incoming_picture.
        setAlignment(holder, myMsg);
        // An empty text means a picture message. A null text counts as text, because
        // "".equals(null) is false.
        if(!"".equals(message.getMessage())) {
            holder.txtMessage.setVisibility(View.VISIBLE);
            holder.txtMessage.setText(message.getMessage());
            // Each branch sets the visibility of both views, because a recycled row may last have
            // shown the other kind of message.
            holder.pictureMessage.setVisibility(View.GONE);
            holder.txtInfo.setVisibility(View.VISIBLE);
        } else {
            holder.txtMessage.setVisibility(View.GONE);
            try {
                // The picture is scaled to 500 by 500 pixels before RoundedCornersTransform runs.
                Picasso.with(context)
                        .load(message.getPicture())
                        .resize(500, 500)
                        .transform(new RoundedCornersTransform())
                        .into(holder.pictureMessage);
                holder.txtInfo.setVisibility(View.VISIBLE);
                holder.pictureMessage.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                // A path the loader rejects (such as an empty one) shows a placeholder instead.
                Picasso.with(context).load(
                            R.drawable.placeholder_female)
                            .resize(500, 500)
                            .into(holder.pictureMessage);
                holder.pictureMessage.setVisibility(View.VISIBLE);
                holder.txtInfo.setVisibility(View.VISIBLE);
            }
            holder.contentWithBG.setBackgroundResource(R.drawable.incoming_picture);
        }

        final boolean isSeen = message.getIsSeen();
        boolean isMe = message.getIsme();
        final long time = message.getTime();
        // The message time is in seconds. The L keeps the multiplication in long arithmetic.
        Date date = new Date(time*1000L);
        // The month abbreviation and field lengths follow the device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy, HH:mm");
        String time_final = formatter.format(date);

        me = new Me(VKUIHelper.getApplicationContext());
        // In seconds, so getPaytimeAndroid() must also be in seconds. A paid-until time of
        // 1,000,500 against a now of 1,000,000 takes the first branch.
        Long now = System.currentTimeMillis()/1000;
        String monthly_paid = HomeActivity.getDefaults("monthly_paid", VKUIHelper.getApplicationContext());

            // Any one of the three checks is enough. The two branches differ only in the colour of
            // the ticks.
            if (String.valueOf(payableAndroid).equals("true") || String.valueOf(monthly_paid).equals("true") || me.loadMe().getPaytimeAndroid() > now){
                if (isMe && isSeen){
                    // Two U+221A characters after a space are the seen ticks, and only those two
                    // are coloured.
                    String time_plus = time_final + " " + "\u221A" + "\u221A";
                    Spannable newData = new SpannableString(time_plus);
                    // The ticks start after the formatted date and one space, for example at 19
                    // after "05 Jan 2020, 14:30"; the date's length depends on the locale.
                    newData.setSpan(new ForegroundColorSpan(Color.parseColor("#66dafe")), time_final.length() + 1, newData.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.txtInfo.setText(newData);
                } else{
                    time_final = time_final.concat("");
                    holder.txtInfo.setText(time_final);
                }

            } else {
                if (isMe && isSeen) {
                    String time_plus = time_final + " " + "\u221A" + "\u221A";
                    Spannable newData = new SpannableString(time_plus);
                    // Opaque grey, in contrast to the light blue used for paying users.
                    newData.setSpan(new ForegroundColorSpan(Color.parseColor("#ff78909c")), time_final.length() + 1, newData.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.txtInfo.setText(newData);
                } else{
                    time_final = time_final.concat("");
                    holder.txtInfo.setText(time_final);
                }
            }

        return convertView;
    }

    public void add(ChatMessage message) {
        // Does not call notifyDataSetChanged, so the caller must do that on the UI thread for the
        // row to appear.
        chatMessages.add(message);
    }

    public void add(List<ChatMessage> messages) {
        chatMessages.addAll(messages);
    }

    /**
     * Both branches set every property they touch, because a recycled row may switch between own
     * and incoming messages.
     */
    private void setAlignment(ViewHolder holder, boolean isMe) {
        if (isMe) {
            holder.contentWithBG.setBackgroundResource(R.drawable.outgoing);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG
                    .getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.contentWithBG.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content
                    .getLayoutParams();
            // Clearing the opposite rule first matters: if both ALIGN_PARENT_LEFT and
            // ALIGN_PARENT_RIGHT were set, content would stretch across the row.
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.content.setLayoutParams(lp);
            layoutParams = (LinearLayout.LayoutParams) holder.txtMessage
                    .getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.txtMessage.setLayoutParams(layoutParams);
            // White text on the outgoing bubble, and grey_800 on the incoming one below.
            holder.txtMessage.setTextColor(Color.parseColor("#ffffff"));
            holder.txtMessage.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            holder.txtMessage.setPadding(25, 15, 25, 15);

            // pictureMessage gets the same params object as txtMessage, so it takes the same right
            // gravity.
            holder.pictureMessage.setLayoutParams(layoutParams);
            holder.pictureMessage.setPadding(25, 15, 25, 15);

            layoutParams = (LinearLayout.LayoutParams) holder.txtInfo
                    .getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.txtInfo.setLayoutParams(layoutParams);

        } else {
            holder.contentWithBG.setBackgroundResource(R.drawable.incoming);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG
                    .getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.contentWithBG.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content
                    .getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            // Mirror of the own-message case: the right anchor is removed before the left one is
            // added.
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.content.setLayoutParams(lp);
            layoutParams = (LinearLayout.LayoutParams) holder.txtMessage
                    .getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.txtMessage.setLayoutParams(layoutParams);
            holder.txtMessage.setTextColor(context.getResources().getColor(R.color.grey_800));
            holder.txtMessage.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            holder.txtMessage.setPadding(25, 15, 25, 15);

            holder.pictureMessage.setLayoutParams(layoutParams);
            holder.pictureMessage.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            holder.pictureMessage.setPadding(25, 15, 25, 15);

            layoutParams = (LinearLayout.LayoutParams) holder.txtInfo
                    .getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.txtInfo.setLayoutParams(layoutParams);
        }

    }

    /**
     * The casts in setAlignment require these types. content must be a LinearLayout inside a
     * RelativeLayout, and contentWithBackground, txtMessage, pictureMessage and txtInfo must sit
     * in LinearLayouts.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();

        holder.txtMessage = v.findViewById(R.id.txtMessage);
        holder.pictureMessage = v.findViewById(R.id.pictureMessage);
        holder.content = v.findViewById(R.id.content);
        holder.contentWithBG = v.findViewById(R.id.contentWithBackground);
        holder.txtInfo = v.findViewById(R.id.txtInfo);

        return holder;
    }

    /**
     * A static class holds no reference to the adapter, only the row's child views.
     */
    private static class ViewHolder {
        public TextView txtMessage, txtInfo;
        public ImageView pictureMessage;
        public LinearLayout content;
        public LinearLayout contentWithBG;
    }

}
