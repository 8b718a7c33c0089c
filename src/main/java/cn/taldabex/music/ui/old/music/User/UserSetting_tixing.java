/*
 * A picker for the reminder frequency with three rows that behave like radio buttons. Each tap
 * highlights one image, stores isNotice as 0, 1 or 2, and sets the result code
 * UserSetting.SETTING_CODE with a "tixing" label extra, which UserSetting then displays. initshow
 * draws the stored choice, so findById must run before it and before the listeners.
 */
package cn.taldabex.music.ui.old.music.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;

public class UserSetting_tixing extends BasicActivity {

	private ImageButton alwaysImg;
	private ImageButton JustoneImg;
	private ImageButton neverImg;
	private RelativeLayout always;
	private RelativeLayout Justone;
	private RelativeLayout never;
	/**
	 * One Intent is reused for every tap: putExtra overwrites the same key and each setResult
	 * replaces the last, so the final tap before leaving decides the result.
	 */
	private Intent intent;
	private DataSave save;
	private int tixing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findById();
		intent=new Intent();
		save=DataSave.getDataSave();
		tixing=save.Load_Int("isNotice");
		initshow();
		always.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alwaysImg.setImageResource(R.drawable.signup_selected);
				JustoneImg.setImageResource(R.drawable.signup_select);
				neverImg.setImageResource(R.drawable.signup_select);
				save.Save_Int(0, "isNotice");
				intent.putExtra("tixing", "始终提醒");
				setResult(UserSetting.SETTING_CODE,intent);
			}
		});
		Justone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				JustoneImg.setImageResource(R.drawable.signup_selected);
				alwaysImg.setImageResource(R.drawable.signup_select);
				neverImg.setImageResource(R.drawable.signup_select);
				// Only this choice writes the "tixing" string. A value other than "none" makes
				// UserSetting read isNotice for its label.
				save.Save_String("justone", "tixing");	
				save.Save_Int(1, "isNotice");	
				// Resets the stored count to 0, so the "once" choice starts counting again.
				save.Save_Int(0,"noticeNum");//重新计数
				intent.putExtra("tixing", "提醒一次");
				setResult(UserSetting.SETTING_CODE,intent);
			}
		});
		never.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				neverImg.setImageResource(R.drawable.signup_selected);
				JustoneImg.setImageResource(R.drawable.signup_select);
				alwaysImg.setImageResource(R.drawable.signup_select);
				save.Save_Int(2, "isNotice");	
				intent.putExtra("tixing", "永不提醒");
				setResult(UserSetting.SETTING_CODE,intent);
			}
		});
	}
	@Override
	public TopWidget getTopWidget() {
		TopWidget t=new TopWidget(
				thisActivity);
		t.hidePostInvidition();
		t.setTitle("系统设置");
		return t;
	}
	private void initshow() {
		// A stored value outside 0–2 leaves all three images as the layout defines them.
		if(tixing==0){
			alwaysImg.setImageResource(R.drawable.signup_selected);
			JustoneImg.setImageResource(R.drawable.signup_select);
			neverImg.setImageResource(R.drawable.signup_select);
		}else if(tixing==1){
			JustoneImg.setImageResource(R.drawable.signup_selected);
			alwaysImg.setImageResource(R.drawable.signup_select);
			neverImg.setImageResource(R.drawable.signup_select);
		}else if(tixing==2){
			neverImg.setImageResource(R.drawable.signup_selected);
			JustoneImg.setImageResource(R.drawable.signup_select);
			alwaysImg.setImageResource(R.drawable.signup_select);
		}
	}
	private void findById() {
		always=(RelativeLayout) findViewById(R.id.always);
		Justone=(RelativeLayout) findViewById(R.id.Justone);
		never=(RelativeLayout) findViewById(R.id.never);
		alwaysImg=(ImageButton) findViewById(R.id.alwaysImg);
		JustoneImg=(ImageButton) findViewById(R.id.JustoneImg);
		neverImg=(ImageButton) findViewById(R.id.neverImg);
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onLoader() {
		
	}

	@Override
	public int getLayout() {
		return R.layout.usersetting_tixing;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}
}
