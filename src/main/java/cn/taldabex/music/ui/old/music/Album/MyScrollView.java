/*
 * Scroll view that reports its vertical offset to a listener on every touch event and keeps
 * reporting after the finger lifts while the content is still moving. The touch-up case starts
 * handler messages 20 ms later. Each message checks whether the offset changed and, if so,
 * schedules the next check in 5 ms, stopping after the first check that finds no change.
 */
package cn.taldabex.music.ui.old.music.Album;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	private OnScrollListener scrollListener;

	/**
	 * The last offset seen; each poll compares the current offset with it to decide whether
	 * scrolling has stopped.
	 */
	private int lastScrollY;

	// keeps polling while the view is still scrolling after the finger is lifted
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Polling stops on the first check that reads the same offset twice in a row; the
			// listener still receives that final offset.
			int scrollY = MyScrollView.this.getScrollY();
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
			}

			if (scrollListener != null) {
				scrollListener.onScroll(scrollY);
			}
		}
	};

	public MyScrollView(Context context) {
		super(context, null);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event reports the current offset and resets the value the poll compares
		// against.
		if (scrollListener != null) {
			lastScrollY = this.getScrollY();
			scrollListener.onScroll(lastScrollY);
		}
		int action = event.getAction();
		// Only finger lift starts the polling loop, because after lift the view keeps moving with
		// no touch events to report it.
		if (action == MotionEvent.ACTION_UP) {
			scrollHandler
					.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
		}
		return super.onTouchEvent(event);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	public interface OnScrollListener {
		public void onScroll(int scrollY);
	}
}
