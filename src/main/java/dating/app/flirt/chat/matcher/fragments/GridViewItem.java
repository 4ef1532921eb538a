/*
 * A CardView that passes its width spec as the height spec, so it always measures as a square
 * sized by the width it is given.
 */
package dating.app.flirt.chat.matcher.fragments;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

public class GridViewItem extends CardView {
    public GridViewItem(@NonNull Context context) {
        super(context);
    }

    public GridViewItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Any height from layout params or from the parent's height spec is ignored. For example, an
     * exact 300px width measures the card at 300 by 300.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // use the width for both dimensions so the item stays square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
