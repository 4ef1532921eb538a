/*
 * Keeps its cards as child views and rebuilds them from the adapter on every change. loadCards
 * clears the children and re-adds the top card plus up to two below, deepest first, each shifted
 * down and shrunk by its depth. The touch methods share downX, downY and dragging:
 * onInterceptTouchEvent records the press and takes the gesture only once it passes the touch
 * slop, after which onTouchEvent moves and tilts the top card. moveOff advances topIndex and
 * reloads right away, while the leaving card finishes its animation on the overlay.
 */
package dating.app.flirt.chat.matcher.internals;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Shows an adapter's views as a stack of cards, the one at getTopIndex() on top and up to two
 * below it. The top card can be dragged: let go past a quarter of the width it leaves toward that
 * side, short of it it returns; a tap reports a click. swipe() sends it off without a drag.
 */
public class CardStackView extends FrameLayout {

    public interface CardEventListener {
        void onCardDragging(float percentX, float percentY);
        void onCardSwiped(SwipeDirection direction);
        void onCardReversed();
        void onCardMovedToOrigin();
        void onCardClicked(int index);
    }

    /**
     * Raising this adds deeper cards, each 8dp lower and 4% smaller than the one above it.
     */
    private static final int VISIBLE_COUNT = 3;

    private BaseAdapter adapter;
    private CardEventListener listener;
    /**
     * Adapter position of the top card. It only grows, by one per swipe, is reset to 0 by
     * setAdapter, and may equal getCount(), in which case no cards show.
     */
    private int topIndex;
    private float downX, downY;
    private boolean dragging;
    private final int touchSlop;
    /**
     * A data change rebuilds every card but keeps topIndex, so the same position stays on top
     * unless the count has shrunk below it.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            loadCards();
        }

        @Override
        public void onInvalidated() {
            loadCards();
        }
    };

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Movement up to this many pixels still counts as a tap rather than a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Unregisters from the previous adapter so its changes stop rebuilding this view. The new
     * adapter must not be null.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        topIndex = 0;
        adapter.registerDataSetObserver(observer);
        loadCards();
    }

    public void setCardEventListener(CardEventListener listener) {
        this.listener = listener;
    }

    public int getTopIndex() {
        return topIndex;
    }

    /** Moves the top card off by point, then advances the top index and reports the swipe. */
    public void swipe(Point point, SwipeDirection direction) {
        // With no cards left, nothing happens and no swipe is reported. The point is the card's
        // final translation, not a step.
        View top = topCard();
        if (top != null) {
            moveOff(top, point.x, point.y, direction);
        }
    }

    private void loadCards() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // Example: with 5 items and topIndex 7, topIndex becomes 5 and no cards are added.
        topIndex = Math.min(topIndex, adapter.getCount());
        // Example: with 10 items and topIndex 8, end is 10, so card 9 is added and then card 8.
        int end = Math.min(topIndex + VISIBLE_COUNT, adapter.getCount());
        // The deepest card is added first, so the top card is drawn last, above the others.
        for (int i = end - 1; i >= topIndex; i--) {
            // convertView is always null, so each reload gets fresh views from the adapter.
            View card = adapter.getView(i, null, this);
            float depth = i - topIndex;
            // Depth 1 sits 8dp lower at 96% size; depth 2 sits 16dp lower at 92%.
            card.setTranslationY(depth * 8 * getResources().getDisplayMetrics().density);
            card.setScaleX(1 - depth * 0.04f);
            card.setScaleY(1 - depth * 0.04f);
            addView(card);
        }
    }

    private View topCard() {
        // The last child is the top card because loadCards adds it last.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private void moveOff(final View card, float x, float y, SwipeDirection direction) {
        // The leaving card is drawn on the overlay until its animation ends; the stack moves on now.
        getOverlay().add(card);
        card.animate().translationX(x).translationY(y).setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        getOverlay().remove(card);
                    }
                });
        // The card is already on the overlay, so the removeAllViews in loadCards leaves its
        // animation running. topIndex must rise first, or the reload would add the same card
        // again.
        topIndex++;
        loadCards();
        if (listener != null) {
            listener.onCardSwiped(direction);
        }
    }

    /**
     * Returns over 200 ms. The listener is told at once, before the animation ends.
     */
    private void moveToOrigin(View card) {
        card.animate().translationX(0).translationY(0).rotation(0).setDuration(200);
        if (listener != null) {
            listener.onCardMovedToOrigin();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taps go to the card's own buttons; only a drag is taken from them (and from a pager).
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            if (topCard() != null && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && topCard() != null) {
            // Returning true from here on gives every later event of the gesture to onTouchEvent.
            dragging = Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View top = topCard();
        if (top == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // At least 1, so nothing divides by zero before layout.
        int width = Math.max(getWidth(), 1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within the slop are ignored, so a slightly shaky tap still ends as a
                // click.
                if (!dragging && Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    break;
                }
                dragging = true;
                top.setTranslationX(dx);
                top.setTranslationY(dy);
                // A drag across the full width tilts the card 15 degrees; on a 1000px view, dx 250
                // gives 3.75 degrees.
                top.setRotation(15f * dx / width);
                if (listener != null) {
                    // Both fractions are clamped to the range -1 to 1 before being reported.
                    listener.onCardDragging(Math.max(-1f, Math.min(1f, dx / width)),
                            Math.max(-1f, Math.min(1f, dy / Math.max(getHeight(), 1))));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (listener != null) {
                        listener.onCardClicked(topIndex);
                    }
                } else if (Math.abs(dx) > width / 4f) {
                    moveOff(top, Math.signum(dx) * 2 * width, dy * 2,
                            dx > 0 ? SwipeDirection.Right : SwipeDirection.Left);
                } else {
                    moveToOrigin(top);
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    moveToOrigin(top);
                }
                dragging = false;
                break;
        }
        // Returning true keeps the rest of the gesture here, taps included.
        return true;
    }
}
