/*
 * Draws a step indicator: dots spread evenly across the width, a bar joining them, and a label
 * under each dot. onMeasure sizes the height from the dot radius, the gap and the label font.
 * onDraw recomputes every position from the current width on each pass, and each setter calls
 * invalidate so a change shows on the next draw.
 */
package cn.taldabex.music.ui.old.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Progress through a list of steps: one dot per label on a horizontal bar, each label under its
 * dot. The bar and the dots up to the completed position take the indicator colour, the rest the
 * bar colour; the label at the completed position takes its own colour.
 */
public class StepsView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String[] labels = new String[0];
    private int colorIndicator = Color.BLACK;
    private int barColor = Color.GRAY;
    private int labelColor = Color.GRAY;
    private int completedPosition;
    private int completedPositionLabelColor = Color.BLACK;

    public StepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // Labels are 13sp and centred on x, so drawText can take each dot's centre as its
        // position.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public StepsView setLabels(String[] labels) {
        this.labels = labels;
        invalidate();
        return this;
    }

    public StepsView setColorIndicator(int color) {
        colorIndicator = color;
        invalidate();
        return this;
    }

    public StepsView setBarColor(int color) {
        barColor = color;
        invalidate();
        return this;
    }

    public StepsView setLabelColor(int color) {
        labelColor = color;
        invalidate();
        return this;
    }

    public StepsView setCompletedPosition(int position) {
        completedPosition = position;
        invalidate();
        return this;
    }

    public void setCompletedPositionLabelColor(int color) {
        completedPositionLabelColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int height = getPaddingTop() + getPaddingBottom()
                + (int) Math.ceil(2 * radius() + gap() + fm.descent - fm.ascent);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = labels.length;
        if (count == 0) {
            return;
        }
        // Each label gets an equal cell with its dot at the centre. A width of 300 px with 3
        // labels gives cells of 100 and dots at 50, 150 and 250.
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float firstX = getPaddingLeft() + cell / 2;
        float lastX = firstX + cell * (count - 1);
        // For the coloured bar, completedPosition is clamped to the dot range. With 1 the bar ends
        // at 150, and a negative value gives it no length.
        float doneX = firstX + cell * Math.max(0, Math.min(completedPosition, count - 1));
        float cy = getPaddingTop() + radius();
        float halfBar = density;

        paint.setColor(barColor);
        canvas.drawRect(firstX, cy - halfBar, lastX, cy + halfBar, paint);
        paint.setColor(colorIndicator);
        canvas.drawRect(firstX, cy - halfBar, doneX, cy + halfBar, paint);

        // ascent is negative, so subtracting it puts the top of the text one gap below the dot's
        // bottom edge.
        float baseline = cy + radius() + gap() - paint.getFontMetrics().ascent;
        for (int i = 0; i < count; i++) {
            float cx = firstX + cell * i;
            // Dots up to and including completedPosition take the indicator colour.
            paint.setColor(i <= completedPosition ? colorIndicator : barColor);
            canvas.drawCircle(cx, cy, radius(), paint);
            paint.setColor(i == completedPosition ? completedPositionLabelColor : labelColor);
            canvas.drawText(labels[i], cx, baseline, paint);
        }
    }

    private float radius() {
        return 6 * density;
    }

    private float gap() {
        return 6 * density;
    }
}
