/*
 * Guide dialog for the main screen that ignores outside touches. When the acknowledge image is
 * tapped, it stores 1 under guide2 in the application's DataSave and closes.
 */
package cn.taldabex.music.ui.old.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.music.MusicApplication;

// 对话框--主页面最下面播放栏的引导页
public class MainGuideDialog extends Dialog{


	private Context context;
	
	public MainGuideDialog(Context context) {
		super(context,R.style.dialog);
		this.context = context;
		this.setCanceledOnTouchOutside(false);
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.userguideact, null);
		setContentView(v);
		ImageView imgKnow = (ImageView) v.findViewById(R.id.imgKnow);
		imgKnow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is written only on this tap; closing with the back key skips it.
				MusicApplication.INSTANCE.getDataSave().Save_Int(1, "guide2");
				cancel();
			}
		});
		
	}
}
