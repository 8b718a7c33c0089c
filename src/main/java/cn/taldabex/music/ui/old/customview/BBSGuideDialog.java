/*
 * Guide overlay that places an arrow image at a position derived from the screen width. When the
 * acknowledge image is tapped, it stores 1 under guideBBS in the application's DataSave before
 * closing.
 */
package cn.taldabex.music.ui.old.customview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.music.MusicApplication;

// 对话框--BBS页面播放聊天背景音乐显示的引导页
public class BBSGuideDialog extends Dialog{

	private Activity context;
	public BBSGuideDialog(Activity context) {
		super(context,R.style.dialog);
		this.context = context;
		// Outside touches are ignored, but the back key can still cancel, and then guideBBS is not
		// written.
		this.setCanceledOnTouchOutside(false);
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.activity_bbsguide, null);
		setContentView(v);
		DisplayMetrics metrics = new DisplayMetrics();  
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The top margin in pixels is three eighths of the display width plus 60dp; for example, a
		// 1080px-wide screen at density 3 gives 405 + 180 = 585.
		int paddingTop = context.getWindowManager().getDefaultDisplay().getWidth()*3/8+(int)(60*metrics.density);
		ImageView arrowImg = (ImageView) findViewById(R.id.arrowImg);
		// These new RelativeLayout params replace any set in the layout XML, leaving only
		// wrap-content size and this top margin.
		ViewGroup.MarginLayoutParams mp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mp.setMargins(0, paddingTop, 0, 0);
		arrowImg.setLayoutParams(mp);
		ImageView imgKnow = (ImageView) findViewById(R.id.bbs_guide_know);
		imgKnow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicApplication.INSTANCE.getDataSave().Save_Int(1, "guideBBS");
				cancel();
			}
		});
		
	}
}
