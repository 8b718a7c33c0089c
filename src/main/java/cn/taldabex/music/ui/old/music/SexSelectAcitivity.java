/*
 * Asks the user to pick one of two identities, then finishes the setup flow. A choice stores "1"
 * or "2" under "sex" and sets guide to 2. It then broadcasts the "cn.taldabex.bbsclient" action
 * and refreshes any screens that are already open through their static instances. Finally it opens
 * MainActivity.
 */
package cn.taldabex.music.ui.old.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.More.MoreYJTXActivity;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityBC;
import cn.taldabex.music.ui.old.music.index.UserIndexFragment;

/*
 * 选择性别用户
 */
public class SexSelectAcitivity extends BasicActivity {
	private ImageView man,women;
	/**
	 * "none" marks that no choice has been made yet; the next button and the back key both check
	 * for it.
	 */
	private String sex = "none";
	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public int getLayout() {
		return R.layout.sex_select_activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		man = (ImageView)findViewById(R.id.sex_select_man_ic);
		women = (ImageView) findViewById(R.id.sex_select_women_ic);
	}

	@Override
	public void onLoader() {
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(this);
		topWidget.hideBackBtn();
		topWidget.hidePostInvidition();
		topWidget.hideMusicIcon();
		topWidget.setTitle("设置身份");
		return topWidget;
	}
	
	/**
	 * Handles clicks on the two options and the next button. Choosing the men option shows the
	 * women icon and hides the man icon, and choosing the women option does the reverse.
	 */
	public void AllTouch(View v){
		switch (v.getId()) {
		case R.id.sex_select_men:
			women.setVisibility(View.VISIBLE);
			man.setVisibility(View.GONE);
			sex = "1";
			break;
		case R.id.sex_select_women:
			man.setVisibility(View.VISIBLE);
			women.setVisibility(View.GONE);
			sex = "2";
			break;
		case R.id.sex_buttom_next:
			if(sex.equals("none")){
				Utils.showMessageToast(this, "请选择您的身份");
				return;
			}
			DataSave ds = DataSave.getDataSave();
			ds.Save_String(sex, "sex");
			ds.Save_Int(2, "guide");
			Intent i = new Intent();
			i.setAction("cn.taldabex.bbsclient");
			i.putExtra("msg", "province");
			if (MainActivity.mActivity!=null) {
				MainActivity.mActivity.sendToken();
				MainActivity.mActivity.CheckConfigAndAdv();
			}
			sendBroadcast(i);
			setResult(RESULT_OK);
			// Each static instance may be null when its screen is not open. Clearing zhoushu's tag
			// before getData appears to force ToolActivityBC to reload.
			if (ToolActivityBC.mActivity != null) {
				ToolActivityBC.mActivity.zhoushu.setTag(null);
				ToolActivityBC.mActivity.getData();
				if (ToolActivityBC.mActivity.city_layout!=null)
					ToolActivityBC.mActivity.city_layout.setVisibility(View.GONE);
			}
			if (MoreYJTXActivity.mActivity != null) {
				MoreYJTXActivity.mActivity.getData();
				if (MoreYJTXActivity.mActivity.city_layout!=null)
					MoreYJTXActivity.mActivity.city_layout.setVisibility(View.GONE);
			}
			if (UserIndexFragment.mFragment != null) {
				UserIndexFragment.mFragment.onRefresh();
			}
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * super is never called, so back never leaves this screen; it only shows a reminder while no
	 * choice has been made.
	 */
	@Override
	public void onBackPressed() {
		if (sex.equals("none")) {
			Utils.showMessageToast(this, "请选择您的身份");
		}
		return;
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
	}
}
