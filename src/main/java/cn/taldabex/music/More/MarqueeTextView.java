/*
 * TextView whose isFocused always returns true, so a marquee set on it keeps scrolling even while
 * another view actually holds focus; the three constructors just pass their arguments to TextView.
 */
package cn.taldabex.music.More;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Always reports focus so that marquee text keeps scrolling.
 *
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle);
	}

    @Override
    public boolean isFocused() {
	return true;
    }
	
}
