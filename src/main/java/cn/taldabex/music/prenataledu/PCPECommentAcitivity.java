/*
 * Hosts a comment screen in a plain Activity, with swipe-back support from GestureHelper and a
 * TitleBar whose back action finishes the activity.
 */
package cn.taldabex.music.prenataledu;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import cn.taldabex.customview.TitleBar;
import cn.taldabex.framework.activity.gesture.GestureBackLayout;
import cn.taldabex.framework.activity.gesture.GestureHelper;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.R;

/**
 * 评论
 */
public class PCPECommentAcitivity extends Activity implements TitleBar.TitleBarDialogListener {
	public GestureHelper gestureHelper;
	public GestureBackLayout gestureBackLayout;

	public GestureBackLayout getGestureBackLayout() {
		return gestureHelper.getGestureBackLayout();
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public View findViewById(int id) {
		// Falls back to the gesture helper; before onCreate creates the helper, only the normal
		// hierarchy is searched.
		View v = super.findViewById(id);
		if (v == null && gestureHelper != null) {
			return gestureHelper.findViewById(id);
		}
		return v;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 仅在 Android 8.0 (API 26) 上做窗口兼容处理
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && AppUtils.isTranslucent(PCPECommentAcitivity.this)) {
			AppUtils.fixOreoWindow(this);
		}
		// The helper is created before super.onCreate and setContentView, so it is ready when the
		// layout is set.
		gestureHelper = new GestureHelper(this);
		gestureHelper.onActivityCreate();
		AppUtils.setStatusBarColor(this, android.graphics.Color.TRANSPARENT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_frame_layout);
		gestureBackLayout = getGestureBackLayout();
		gestureBackLayout.setEdgeTrackingEnabled(1);

		new TitleBar(this).setListener(this);

		// Requests that the soft keyboard be shown whenever this window gets input focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Completes the helper's setup once the content view exists.
		gestureHelper.onPostCreate();
	}

	@Override
	public void onRightClick() {
	}

}
