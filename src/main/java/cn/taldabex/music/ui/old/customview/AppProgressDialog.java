/*
 * Modal loading dialog built from the progress_load layout; it ignores both outside touches and
 * the back key, so the code that shows it must also dismiss it.
 */
package cn.taldabex.music.ui.old.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.taldabex.music.R;

// 对话框--有进度的
public class AppProgressDialog extends Dialog{
	
	public AppProgressDialog(Context context){
		super(context,R.style.dialog);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.progress_load, null);
		setContentView(v);
	}
	
}
