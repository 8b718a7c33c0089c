/*
 * Clips the image drawing to a circle centred in the view with the shorter side as its diameter,
 * so a 200×100 view shows the picture through a 100-pixel circle in its middle.
 */
package cn.taldabex.music.ui.old.framework.library.widget.CircleImage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside the largest circle that fits its bounds, for avatars.
 */
public class MyCircleImageView extends ImageView {
    private final Path clipPath = new Path();

    public MyCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore bracket the clip so it covers only the image, not what is drawn after
        // it.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
