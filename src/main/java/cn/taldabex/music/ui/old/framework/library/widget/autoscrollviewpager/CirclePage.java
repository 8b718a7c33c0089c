/*
 * Draws a centred row of dots, one for each page, and marks the current page's dot with its own
 * colour. setCount changes how many dots there are, so it both re-measures and redraws the view.
 * setCurrentPage only redraws, because the row's size does not depend on which dot is marked.
 */
package cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots, centred; the current page's dot is filled pink, the others grey.
 */
public class CirclePage extends View {

    private int count;
    private int currentPage;
    private final float radius;
    private final float gap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePage(Context context) {
        this(context, null);
    }

    public CirclePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3.5f * density;
        gap = 6 * density;
    }

    public void setCount(int count) {
        this.count = count;
        // A current page past the new count would mark no dot, so it falls back to the first page.
        if (currentPage >= count) {
            currentPage = 0;
        }
        requestLayout();
        invalidate();
    }

    /**
     * The page is not checked against count; a page outside 0..count-1 leaves every dot grey.
     */
    public void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted width is count diameters plus the gaps between them. For example, at density
        // 2 the radius is 7 and the gap is 12, so 3 dots need 3*14 + 2*12 = 66 px plus padding.
        // The height is one diameter plus one gap, 26 px.
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius + gap) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowWidth = count * 2 * radius + Math.max(0, count - 1) * gap;
        // x starts at the first dot's centre: the left padding, plus half the space the row leaves
        // free, plus one radius. If the row is wider than the view, that space is negative and the
        // dots overflow both sides equally.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentPage ? 0xFFF26685 : 0xAACCCCCC);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
