/*
 * Centered loading dialog inflated from progressloading. The one-argument constructor uses the
 * dialog style and blocks outside-touch dismissal. The themed constructor takes any style and
 * leaves that setting at its default. show and dismiss only delegate to Dialog.
 */
package cn.taldabex.music.ui.old.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import cn.taldabex.music.R;

// 对话框--进度框
public class ProgressDailog extends Dialog {

	private Context context;
	private View contentView;

	public ProgressDailog(Context context) {
		super(context, R.style.dialog);
		this.setCanceledOnTouchOutside(false);// 点击对话框以外的地方不退出对话框
		this.context = context;

	}

	public ProgressDailog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflation errors are printed and not rethrown, so onCreate still completes.
		try {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			contentView = inflater.inflate(R.layout.progressloading, null);
			setContentView(contentView);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.gravity = Gravity.CENTER;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
