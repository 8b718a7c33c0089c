/*
 * Hosts the home screen: onCreate sets the layout and registers this activity in MainActivity's
 * static homeActivity field. It then places a NewMainFragmentOne in the fragment container and
 * starts a StartupTask. AllTouch routes clicks by view id to education, music, knowledge or list
 * screens. Its KnowledgeListActivity branches differ only in the "aid" and "title" extras. Back
 * presses first call MainActivity's back handler when an instance exists, then always show an exit
 * confirmation. onResume and onPause forward the lifecycle to StatService.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.taldabex.customview.ConfirmDialog;
import cn.taldabex.framework.library.utils.CommonUtils;
import cn.taldabex.framework.library.utils.StartupTask;
import cn.taldabex.music.Knowledge.KnowledgeListActivity;
import cn.taldabex.music.Music.MusicSpecialActivity;
import cn.taldabex.music.prenataledu.HMPEducation;
import cn.taldabex.music.prenataledu.PCPEducation;

import com.baidu.mobstat.StatService;

public class NewMainActivity extends FragmentActivity {
	private Fragment currentFragment;
	private FragmentTransaction transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_main_activity);
		MainActivity.homeActivity = this;
		// Set here because onBackPressed, AllTouch and both StatService calls use this field, and
		// all of them run after onCreate.
		activity = this;
		currentFragment = new NewMainFragmentOne();
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.new_forFragmentId, currentFragment);
		// The initial replace is recorded on the back stack under no name; since onBackPressed
		// below never calls super, the default back handling never pops it.
		transaction.addToBackStack(null);
		transaction.commit();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		new StartupTask(NewMainActivity.this).start();
	}

	NotificationManager notificationManager;

	@Override
	public void onBackPressed() {
		if (MainActivity.instance != null) {
			MainActivity.backHandler.onBack();
		}
		// Shown on every back press, after the optional call to MainActivity.backHandler; the
		// three buttons are minimize, exit and cancel, and ExitDialogListener receives the choice.
		new ConfirmDialog(activity, "是否退出?", "最小化", "退出", "取消", new ExitDialogListener(this)).show();
	}

	private Activity activity;

	/**
	 * Dispatches on the clicked view's id; the Intent made up front is used only by the
	 * KnowledgeListActivity branches, e.g. taierfayuId opens it with aid "15" and title 胎儿发育;
	 * unmatched ids hit default and do nothing.
	 */
	public void AllTouch(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.MusicTaijiaoId: // 音乐胎教
			startActivity(new Intent(activity, HMPEducation.class));
			break;
		case R.id.ParentsTaijiaoId: // 父母胎教
			startActivity(new Intent(activity, PCPEducation.class));
			break;

		case R.id.allMusicId:
			startActivity(new Intent(activity, MusicSpecialActivity.class));
			break;
		case R.id.more_reyiId:
			// Opens nothing itself: it performs a click on MainActivity.instance's bbs_icontext
			// view, so it depends on that static instance being set.
			MainActivity.instance.findViewById(R.id.bbs_icontext).performClick();
			break;
		case R.id.moreknowId:
			CommonUtils.openActivity(activity, MoreKnowledgeActivity.class);
			break;
		case R.id.taierfayuId:// 胎儿发育
			intent.putExtra("aid", "15");
			intent.putExtra("title", "胎儿发育");
			intent.setClass(activity, KnowledgeListActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.zaoyunfanyingId: // 早孕反应
			intent.putExtra("aid", "16");
			intent.putExtra("title", "早孕反应");
			intent.setClass(activity, KnowledgeListActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.yunqijianchaId: // 孕期检查
			intent.putExtra("aid", "17");
			intent.putExtra("title", "孕期检查");
			intent.setClass(activity, KnowledgeListActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.liuchanzaochanId: // 流产早产
			intent.putExtra("aid", "18");
			intent.putExtra("title", "流产早产");
			intent.setClass(activity, KnowledgeListActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.yangyubaikeId: // 养育百科
			intent.putExtra("aid", "19");
			intent.putExtra("title", "养育百科");
			intent.setClass(activity, KnowledgeListActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.taijiaoId: // 胎教
			intent.putExtra("aid", "27");
			intent.putExtra("title", "胎教");
			intent.setClass(activity, KnowledgeListActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.yunqijibingId: // 孕期疾病
			intent.putExtra("aid", "28");
			intent.putExtra("title", "孕期疾病");
			intent.setClass(activity, KnowledgeListActivity.class);
			activity.startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below, both passing the same activity reference.
		StatService.onResume(activity);
		// 移动统计
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(activity);
		// 移动统计
	}

}
