/*
 * Clips the image drawing to a view-sized rectangle with corners of cornerRadius pixels;
 * setCornerRadius redraws at once.
 */
package cn.taldabex.music.ui.old.framework.library.widget.Rounded;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn with rounded corners; the radius is in pixels and 0 (the default) keeps square
 * corners.
 */
public class RoundedImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Zero or negative radii set no clip, so the image draws as in a plain ImageView.
        if (cornerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The bounds and path are rebuilt on every draw, so they follow any change of size.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
