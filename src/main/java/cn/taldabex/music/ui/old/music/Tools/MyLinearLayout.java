/*
 * Reports the layout's bottom edge to an optional listener on each touch event and, after the
 * finger lifts, keeps polling that edge through a handler until it stops changing, reporting each
 * poll.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout{

	private OnScrollListener onScrollListener;
	public MyLinearLayout(Context context) {
		super(context);
	}
	
	public MyLinearLayout(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public MyLinearLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	} 
	
	private int lastScrollY;
	
	/**
	 * Each message compares getBottom with the last value and, while they differ, stores it and
	 * posts again after 5 ms; the listener is told every time, including the final unchanged read.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int scrollY = getBottom();
			
			// 此时的距离和记录下的距离不相等，在隔5毫秒给handler发个消息
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
			}
			//滚动侦听接口
			if (onScrollListener!=null) {
				onScrollListener.onScroll(scrollY);
			}
		};
	};

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}
	
	public interface OnScrollListener{
		public void onScroll(int scrollY);
	}

	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		//滚动侦听接口
		if (onScrollListener!=null) {
			lastScrollY = getBottom();
			onScrollListener.onScroll(lastScrollY);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Polling starts 20 ms after the finger lifts.
			handler.sendMessageDelayed(handler.obtainMessage(), 20);
		}
	    return super.onTouchEvent(ev);
	}
}
