/*
 * A TextView that returns true from every isFocused call, whatever its real focus state. Each of
 * the three constructors only passes its arguments on to TextView.
 */
package cn.taldabex.framework.library.widget.AlwaysMarquee;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context paramContext) {
        super(paramContext);
    }
    
    // Always report focus so the marquee keeps scrolling
    @Override
    public boolean isFocused()
    {
        return true;
    }
}
