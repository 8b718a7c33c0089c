/*
 * A settings screen that loads stored preferences into toggle images and labels, and writes each
 * tap back through DataSave. onCreate loads the stored values first, then FindById binds views and
 * draws the current state, then Listener wires the toggles, so views exist before handlers use
 * them. The reminder row starts UserSetting_tixing for a result, and onActivityResult copies the
 * label it returns into the row text. The clear-cache row asks for confirmation and then runs
 * ClearCacheTask. That task stops playback, erases cached JSON keys, deletes the folder in
 * MUSIC_PATH and recreates its fixed subfolders.
 */
package cn.taldabex.music.ui.old.music.User;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.customview.TwoBtnTitleDialog;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.utils.FileSizeUtil;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.service.MusicService;
import cn.taldabex.music.utils.AgreementUtils;
import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UserSetting extends BasicActivity implements View.OnClickListener {

	private DataSave dataSave;
	private int isWifi;
	private int isClose;
	private ImageView set_wifiImgOpen;
	private ImageView set_wifiImgClose;
	private ImageView set_suoping;
	private RelativeLayout set_wenti;
	private RelativeLayout set_tixing;
	private RelativeLayout set_clear;
	private TextView setting_huancun;
	private TextView tixing;

	private ImageView settingPush;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MUSIC_PATH must be set here, before the size label below and before any ClearCacheTask
		// runs, because both read it.
		MUSIC_PATH = Utils.getAppFilePath(this);
		dataSave = DataSave.getDataSave();
		// These loads must come before FindById, which chooses the initial visibility and image
		// from isWifi and isClose.
		isWifi=dataSave.Load_Int("isWifi");
		isClose=dataSave.Load_Int("isClose");
		dataSave.Load_Int("isNotice");
		FindById();
		// Listener must run after FindById, because it dereferences the views that FindById
		// assigns.
		Listener();
		setting_huancun= (TextView) thisActivity.findViewById(R.id.setting_huancun);
		setting_huancun.setText(FileSizeUtil.getAutoFileOrFilesSize(MUSIC_PATH));
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget t=  new TopWidget(this);
		t.hidePostInvidition();
		t.setTitle("设置");
		return t;
	}

	private void Listener() {
		// The two wifi images act as one switch: exactly one is visible. Tapping the visible one
		// swaps them and stores 0 (open image hidden) or 1 (open image shown), the same mapping
		// FindById uses on start.
		set_wifiImgOpen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				set_wifiImgOpen.setVisibility(View.GONE);
				set_wifiImgClose.setVisibility(View.VISIBLE);
				dataSave.Save_Int(0, "isWifi");
			}
		});
		set_wifiImgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				set_wifiImgOpen.setVisibility(View.VISIBLE);
				set_wifiImgClose.setVisibility(View.GONE);
				dataSave.Save_Int(1, "isWifi");
			}
		});
		set_suoping.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The handler reads the stored value on each tap rather than the isClose field,
				// which holds only the start value, so repeated taps keep alternating 0 → 1 → 0. A
				// stored value other than 0 or 1 changes nothing.
				int isclose=dataSave.Load_Int("isClose");
				if(isclose==0){
					set_suoping.setImageResource(R.drawable.setting_btn_open);
					dataSave.Save_Int(1, "isClose");
				}else if(isclose==1){
					set_suoping.setImageResource(R.drawable.setting_open);
					dataSave.Save_Int(0, "isClose");
				}
			}
		});

		//隐私设置
		findViewById(R.id.rlPrivacy).setOnClickListener(v -> startActivity(new Intent(this, PrivacySettingActivity.class)));
	}

	private void FindById() {
		set_wifiImgOpen = (ImageView) findViewById(R.id.set_wifiImgOpen);
		set_wifiImgClose = (ImageView) findViewById(R.id.set_wifiImgClose);
		// A value other than 0 or 1 leaves both images as the layout defines them.
		if(isWifi==0){
			set_wifiImgOpen.setVisibility(View.GONE);
			set_wifiImgClose.setVisibility(View.VISIBLE);
		}else if(isWifi==1){
			set_wifiImgOpen.setVisibility(View.VISIBLE);
			set_wifiImgClose.setVisibility(View.GONE);
		}

		set_suoping = (ImageView) findViewById(R.id.set_suoping);
		if(isClose==0){
			set_suoping.setImageResource(R.drawable.setting_open);
		}else if(isClose==1){
			set_suoping.setImageResource(R.drawable.setting_btn_open);
		}

		set_wenti=(RelativeLayout) findViewById(R.id.set_wenti);
		set_wenti.setOnClickListener(this);
		set_tixing=(RelativeLayout) findViewById(R.id.set_tixing);
		set_tixing.setOnClickListener(this);
		set_clear=(RelativeLayout) findViewById(R.id.set_clear);
		set_clear.setOnClickListener(this);
		tixing=(TextView) findViewById(R.id.tixing);
		// Any stored "tixing" string other than "none" makes the label follow isNotice (0, 1, 2 →
		// three labels). "none" falls back to the same label as 0.
		if(!dataSave.Load_String("tixing").equals("none")){
			int saveTxg=dataSave.Load_Int("isNotice");
			if(saveTxg==0){
				tixing.setText("始终提醒");
			}else if(saveTxg==1){
				tixing.setText("提醒一次");
			}else if(saveTxg==2){
				tixing.setText("永不提醒");
			}
		}else{
			tixing.setText("始终提醒");
		}

		settingPush = (ImageView) findViewById(R.id.setting_push);
		// The icon reflects the push SDK's own stopped state, not a DataSave value.
		if (!JPushInterface.isPushStopped(getApplicationContext())) {
			settingPush.setImageResource(
					R.drawable.setting_btn_open);
		} else {
			settingPush
					.setImageResource(R.drawable.setting_open);
		}
		settingPush.setOnClickListener(view -> {
			// The state is asked again on each tap, so the icon and the SDK stay in step even if
			// push was stopped elsewhere.
			if (!JPushInterface.isPushStopped(getApplicationContext())) {
				JPushInterface.stopPush(getApplicationContext());
				settingPush.setImageResource(R.drawable.setting_open);
			} else {
				JPushInterface.resumePush(getApplicationContext());
				settingPush.setImageResource(R.drawable.setting_btn_open);
			}
		});
		findViewById(R.id.rlUserAgreement).setOnClickListener(view -> AgreementUtils.skipAgreement(thisActivity, 2));
		findViewById(R.id.rlAgreement).setOnClickListener(view -> AgreementUtils.skipAgreement(thisActivity, 1));
	}

	/**
	 * Used as the request code here and as the result code in UserSetting_tixing. onActivityResult
	 * accepts a result only when the two match. For example, backing out without a choice yields
	 * RESULT_CANCELED (0), not 1117, so the label stays unchanged.
	 */
	public static int SETTING_CODE = 1117;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.set_wenti:
				Intent intentWenTi=new Intent(thisActivity,UserSetting_wenti.class);
				thisActivity.startActivity(intentWenTi);
				break;
			case R.id.set_tixing:
				Intent intent =new Intent();
				intent.setClass(thisActivity, UserSetting_tixing.class);
				thisActivity.startActivityForResult(intent,SETTING_CODE);
				break;
			case R.id.set_clear:
				TwoBtnTitleDialog d=new TwoBtnTitleDialog(thisActivity,
						"提示",
						"您缓存了胎教音乐将被清理，是否确认清除？",
						"否", "是", false,
						new TwoBtnTitleDialog.Callback() {
							@Override
							public void rightBtnListener() {
								// The task runs only on the right-hand confirm button; the left
								// button dismisses with no action.
								new ClearCacheTask().execute("");
							}
							@Override
							public void leftBtnListener() {
							}
						}
				);
				d.show();
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==resultCode && data!=null){
			String tixing_1=data.getExtras().getString("tixing");
			tixing.setText(tixing_1);
		}
	}
	/**
	 * The path is static and shared by onCreate, ClearCacheTask and the static helpers. Paths are
	 * built by plain concatenation, so it must end with a separator.
	 */
	private static String MUSIC_PATH;
	/**
	 * An inner, non-static class, so it reaches the activity's views and thisActivity directly.
	 * Its private constructor limits creation to UserSetting.
	 */
	public class ClearCacheTask extends AsyncTask<String, Double, String> {

		public AppProgressDialog waitdialog;

		private ClearCacheTask() {
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
		}

		@Override
		public void onPreExecute() {
			waitdialog= Utils.showWait(thisActivity);
			// Playback is stopped on the UI thread before the background step deletes the files
			// under MUSIC_PATH.
			MusicService mService=MusicService.mService;
			if(mService!=null)
				mService.stopMusic();

		}

		@Override
		public String doInBackground(String... param) {
			DataSave save = DataSave.getDataSave();
			save.ClearJson("AlbumInfoList");
			save.ClearJson("KnowledgeFlashInfoList");
			save.ClearJson("KnowledgeInfoList");
			save.ClearJson("KnowledgeWeeklyList");
			save.ClearJson("ActivityFlashInfoList");
			save.ClearJson("ActivityInfoList");
			save.ClearJson("ReceiveToolInfoList");
			// Clears the 18 keys "15_knowledge" through "32_knowledge", both ends included.
			for(int i=15;i<=32;i++) {
				save.ClearJson(i + "_knowledge");
			}
			// This removes MUSIC_PATH itself. The mkdirs calls below recreate it together with
			// each subfolder.
			deleteDir(MUSIC_PATH);
			File f=new File(MUSIC_PATH + "music");
			if(!f.exists()){
				f.mkdirs();
			}
			f=new File(MUSIC_PATH + "logo");
			if(!f.exists()){
				f.mkdirs();
			}
			f=new File(MUSIC_PATH + "tmp");
			if(!f.exists()){
				f.mkdirs();
			}
			f=new File(MUSIC_PATH + "album");
			if(!f.exists()){
				f.mkdirs();
			}
			f=new File(MUSIC_PATH + "app");
			if(!f.exists()){
				f.mkdirs();
			}

			//分享头像设置
			f = new File(MUSIC_PATH + "appshare2.jpg");
			if (!f.exists()) {
				copyFile("appshare.jpg", MUSIC_PATH + "logo/appshare2.jpg");
			}

			return "";
		}

		@Override
		public void onPostExecute(String result) {
			// Shows a fixed size instead of recomputing it, although the folders and the copied
			// image now exist again.
			setting_huancun.setText("0KB");
			Utils.hideWait(waitdialog);
			Utils.showMessageToast(thisActivity,"内存清理完毕");
		}
	}

	public boolean copyFile(String oldPath,String newPath){
		// Try-with-resources closes both streams on every path. Any exception, such as a missing
		// asset or a missing target folder, returns false.
		try (InputStream is = getAssets().open(oldPath);
				OutputStream fos = new FileOutputStream(newPath)) {
			byte[] buffer =new byte[1024];
			int byteCount=0;
			// Copies in 1024-byte chunks until read returns 0 or -1.
			while((byteCount=is.read(buffer))>0){
				fos.write(buffer, 0,byteCount);
			}
			fos.flush();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static void deleteDir(String path) {
		File dir = new File(path);
		deleteDirWihtFile(dir);
	}

	public static void deleteDirWihtFile(File dir) {
		// Null, missing or non-directory arguments are ignored silently.
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		// Files are deleted before the recursion returns, so each directory is empty by the time
		// its own delete runs. File.delete cannot remove a non-empty directory.
		for (File file : dir.listFiles()) {
			if (file.isFile())
				file.delete(); // 删除所有文件
			else if (file.isDirectory())
				deleteDirWihtFile(file); // 递规的方式删除文件夹
		}
		dir.delete();// 删除目录本身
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
		return R.layout.usersetting;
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
