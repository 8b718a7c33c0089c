package cn.taldabex.music.Tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Reports its bottom edge to the listener on each touch, and after the finger lifts keeps checking
 * until the bottom stops moving.
 */
public class MyLinearLayout extends LinearLayout {

	public interface OnScrollListener {
		void onScrolled(int bottom);
	}

	private int lastBottom;

	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Delay getting view's bottom. While getBottom() keeps changing, check
	 * again shortly; the listener is notified of the current bottom each time.
	 */
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int bottom = getBottom();
			// Checks again every 5 ms while the bottom differs from the last reading, and stops
			// once two readings match. The listener still gets the final value.
			if (lastBottom != bottom) {
				lastBottom = bottom;
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(),
						5);
			}
			if (listener != null) {
				listener.onScrolled(bottom);
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (listener != null) {
			// Saves the bottom at touch time so the delayed check has a value to compare with.
			lastBottom = getBottom();
			listener.onScrolled(lastBottom);
		}

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// user release finger, take some time to detect if view bottom will
			// change.
			scrollHandler
					.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
		}
		return super.onTouchEvent(ev);
	}

	private OnScrollListener listener;

	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}
}
