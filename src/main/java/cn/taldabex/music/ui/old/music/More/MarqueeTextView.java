/*
 * A TextView that always reports itself focused, so a marquee set in its layout keeps scrolling
 * without the view holding real focus; every constructor passes straight through.
 */
package cn.taldabex.music.ui.old.music.More;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    @Override
    public boolean isFocused() {
        return true;
    }

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }//全部是用父类的构造方法即可

}
