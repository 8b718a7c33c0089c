/*
 * Keeps one offset, the pixels scrolled from item 0, and takes the current item as the item
 * nearest to it. Drags move the offset directly through moveTo; flings and settling run a Scroller
 * whose position computeScroll feeds into moveTo each frame, and when it stops, justify animates
 * onto the exact item. Every change of the current item goes through changeCurrentItem, which
 * notifies the listeners, and drawing places the items around a band at the vertical centre.
 */
package cn.taldabex.music.ui.old.framework.library.widget.Wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel. The item in the middle band is the current one; dragging or flinging
 * scrolls the items, and the wheel settles on the nearest one. Listeners hear of every change of
 * the current item.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int JUSTIFY_DURATION = 300;

    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    // Pixels the wheel has scrolled from item 0; item i is centred at i * itemHeight
    private int offset;
    private final int itemHeight;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Row pitch is 2.2 times the text size: 18 sp at density 2 is 36 pixels of text and
        // 79-pixel rows.
        itemHeight = (int) (textSize * 2.2f);
        bandPaint.setColor(0x22F26685);
        linePaint.setColor(0xFFF26685);
        linePaint.setStrokeWidth(Math.max(1, textSize / 18));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any fling or settle, so the finger takes over from the current
                // offset.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous minus the current Y, so moving the finger up raises
                // the offset and brings later items to the centre.
                moveTo(offset + (int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated for the same reason; the fling is bounded by the first
                // and last item and is driven by computeScroll.
                scroller.fling(0, offset, 0, (int) -velocityY, 0, 0, 0, getMaxOffset());
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        // A new list starts at its first item without telling the listeners.
        this.adapter = adapter;
        scroller.forceFinished(true);
        currentItem = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        // Only the measured height depends on this count, so a layout pass is enough.
        visibleItems = count;
        requestLayout();
    }

    /**
     * Moves to the item at once; an index outside the items is ignored. A change is reported to
     * the listeners.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
            return;
        }
        scroller.forceFinished(true);
        // The offset lands exactly on the item, so no settle animation is needed.
        offset = index * itemHeight;
        changeCurrentItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getMaxOffset() {
        // Offset at which the last item is centred; zero for an empty or one-item list.
        return Math.max(0, (getItemsCount() - 1) * itemHeight);
    }

    private void moveTo(int newOffset) {
        // Clamped between the first and last item. With 79-pixel rows, offset 120 gives (120 + 39)
        // / 79 = 2, since 120 is past halfway from item 1 to item 2.
        offset = Math.max(0, Math.min(newOffset, getMaxOffset()));
        changeCurrentItem((offset + itemHeight / 2) / itemHeight);
        invalidate();
    }

    private void changeCurrentItem(int item) {
        // Only real changes are reported, so listeners never see equal old and new values.
        if (item == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = item;
        // A copy, so a listener may remove itself.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, item);
        }
    }

    // Settles the wheel on the current item.
    private void justify() {
        int target = currentItem * itemHeight;
        // When already aligned no animation starts, which ends the computeScroll loop.
        if (target != offset) {
            scroller.startScroll(0, offset, 0, target - offset, JUSTIFY_DURATION);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrY());
            // A fling stops wherever its speed runs out; justify then moves it onto the nearest
            // item.
            if (scroller.isFinished()) {
                justify();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, the gesture is consumed and ignored.
        if (getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // The wheel keeps the gesture from a scrolling parent.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean fling = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // The detector reports true when onFling handled the up event; that fling later ends in
        // justify, otherwise the wheel settles right away.
        if (!fling && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            maxWidth = Math.max(maxWidth, textPaint.measureText(adapter.getItem(i)));
        }
        // itemHeight is added to the widest text as horizontal room around it.
        int width = (int) maxWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = visibleItems * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        // Centre of the padded area; the band is one item tall around it.
        int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int bandTop = center - itemHeight / 2;
        canvas.drawRect(0, bandTop, width, bandTop + itemHeight, bandPaint);
        canvas.drawLine(0, bandTop, width, bandTop, linePaint);
        canvas.drawLine(0, bandTop + itemHeight, width, bandTop + itemHeight, linePaint);

        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textX = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
        // Item i is centred at center + i * itemHeight - offset; this range covers the items
        // inside the view plus one on each side, for partly shown items and integer division.
        int first = Math.max(0, (offset - center) / itemHeight - 1);
        int last = Math.min(count - 1, (offset + getHeight() - center) / itemHeight + 1);
        for (int i = first; i <= last; i++) {
            int itemCenter = center + i * itemHeight - offset;
            textPaint.setColor(i == currentItem ? 0xFF333333 : 0xFF999999);
            // Subtracting the mean of ascent and descent puts the middle of the glyphs on
            // itemCenter, since ascent is negative.
            canvas.drawText(adapter.getItem(i), textX, itemCenter - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }
}
