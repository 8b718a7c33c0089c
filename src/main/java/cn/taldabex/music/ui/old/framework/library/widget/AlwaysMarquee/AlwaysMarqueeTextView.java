/*
 * Reports itself as always focused, so a TextView marquee keeps scrolling without real focus.
 */
package cn.taldabex.music.ui.old.framework.library.widget.AlwaysMarquee;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

//始终视为获得焦点，使跑马灯一直滚动
public class AlwaysMarqueeTextView extends TextView {
	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {  
		super(context, attrs, defStyle);
	}  

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {  
		super(context, attrs);
	}  

	public AlwaysMarqueeTextView(Context context) {  
		super(context);
	}  

	@Override  
	public boolean isFocused(){
		return true;
	}
}
