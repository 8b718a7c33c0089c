/*
 * Wires shared back controls on an activity's layout to close the activity, and keeps a MiniPlay
 * so its receiver can be unregistered. Each method looks up its view by id, so the current layout
 * must contain that id or the listener call fails.
 */
package cn.taldabex.music.ui.old.framework.library.utils;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.service.MiniPlay;

public class PublicWidgets {
	
	public Activity thisActivity;
	public MiniPlay miniPlay;
	
	public PublicWidgets(Activity a){
		thisActivity = a;
	}
	
	public void setMiniPlay(MiniPlay p){
		miniPlay = p;
	}
	
	/**
	 * Despite the name, this only makes back_textview finish the activity; the MiniPlay is left
	 * alone.
	 */
	public void  GoBackAndUnMiniPlay(){
		Activity activity = thisActivity;
		View	et1 = activity.findViewById(R.id.back_textview);
		et1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thisActivity.finish();
			}
		});
	}

	/**
	 * With a WebView, back first steps through the page history and finishes the activity only
	 * when no earlier page remains or the WebView is null.
	 */
	public void  GoBackAndUnMiniPlay(final WebView webView){
		Activity activity = thisActivity;
		View	et1 = activity.findViewById(R.id.back_textview);
		et1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView==null){
					thisActivity.finish();
				}else{
					if (webView.canGoBack()){
						webView.goBack();
					}else {
						thisActivity.finish();
					}
				}
			}
		});
	}

	public void unMiniPlay(){
		// setMiniPlay must be called before this, since miniPlay is null until then.
		miniPlay.unRegReceiver();
	}

	public void BackButtom(){
		// rebackbtn must be an ImageButton here but a Button in BackButtom2; the layout decides
		// which one applies.
		ImageButton backbutton = thisActivity.findViewById(R.id.rebackbtn);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thisActivity.finish();
			}
		});
	}

	public void BackButtom2(){
		Button backbutton = thisActivity.findViewById(R.id.rebackbtn);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thisActivity.finish();
			}
		});
	}
}
