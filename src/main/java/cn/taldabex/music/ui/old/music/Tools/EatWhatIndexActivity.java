/*
 * Detail screen for one food: it reads the "id" extra, requests "GetFoodByID" and fills the image,
 * name, alias and eight text sections from the response's "result" object. getTopWidget keeps the
 * title bar so finishExecute can set the title to the food name. A zero id or an unavailable
 * network shows a message instead of sending the request.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import okhttp3.FormBody;

import org.json.JSONObject;

public class EatWhatIndexActivity extends BasicActivity implements IbaybyTask.IbabyTaskListener {

	/**
	 * Request code for the detail request; finishExecute accepts a response only when its code
	 * matches this one.
	 */
	private int REQUESTCODE = 103;
	/**
	 * Kept from getTopWidget so the title can be set once the response arrives.
	 */
	private TopWidget top;
	private int id;

	@Override
	public TopWidget getTopWidget() {
		top = new TopWidget(thisActivity);
		top.hidePostInvidition();
		return top;
	}

	@Override
	public int getLayout() {

		return R.layout.old_activity_eatwhatindex;
	}

	@Override
	public void onLoader() {
		// getIntExtra defaults to 0, so a missing extra and an explicit 0 are both treated as
		// failure and no request is sent.
		id = getIntent().getIntExtra("id", 0);
		if (id == 0) {
			Utils.showMessage(thisActivity, "系统繁忙请重试！", true);
			return;
		}
		getData();
	}

	private void getData() {
		// The network is checked first; with no connection the same failure message appears and no
		// request is made.
		if (Utils.isNetWorkAvailable(thisActivity)) {
			FormBody.Builder builder = new FormBody.Builder();
			// The food id is sent as the string form field "id".
			builder.add("id", id + "");
			IbaybyTask task = new IbaybyTask(thisActivity,
					"GetFoodByID", builder, REQUESTCODE);
			task.setURL("music");
			task.showDialog(1);
			task.setListener(this);
			task.execute();
		} else {
			Utils.showMessage(thisActivity, "系统繁忙请重试！", true);
		}
	}

	@Override
	public PublicWidgets getPublicWidgets() {

		return null;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public void finishExecute(JSONObject o, int requestCode) {

		// A null response, a missing "result" or a different request code falls through to the
		// failure message.
		if (requestCode == REQUESTCODE && o != null && o.optJSONObject("result") != null) {
			JSONObject obj = o.optJSONObject("result");
			top.setTitle(obj.optString("f_name"));
			ImageView eat_img = (ImageView) thisActivity
					.findViewById(R.id.eat_img);
			Utils.asyncImageLoad(obj.optString("f_picurl"),
					eat_img, null, R.drawable.old_member_icon);
			((TextView) thisActivity.findViewById(R.id.eat_name))
					.setText(obj.optString("f_name"));
			((TextView) thisActivity.findViewById(R.id.eat_alias))
					.setText(obj.optString("f_alias"));
			// each section is shown only when it has content; otherwise its title is hidden
			TextView eb_con = ((TextView) thisActivity
					.findViewById(R.id.eat_better));
			// optString returns an empty string for a missing key, so this check covers both
			// missing and empty sections. When the text is empty, only the section's title view is
			// hidden and the content view is left unchanged.
			if (obj.optString("f_better").length() != 0) {
				eb_con.setText(obj.optString("f_better"));
				eb_con.setVisibility(View.VISIBLE);
			} else {
				((TextView) thisActivity.findViewById(R.id.eatb_title))
						.setVisibility(View.GONE);
			}
			eb_con = ((TextView) thisActivity
					.findViewById(R.id.eat_bad));
			if (obj.optString("f_bad").length() != 0) {
				eb_con.setText(obj.optString("f_bad"));
				eb_con.setVisibility(View.VISIBLE);
			} else {
				((TextView) thisActivity.findViewById(R.id.eatbad_title))
						.setVisibility(View.GONE);
			}
			eb_con = ((TextView) thisActivity
					.findViewById(R.id.eat_sex));
			if (obj.optString("f_sexflavor").length() != 0) {
				eb_con.setText(obj.optString("f_sexflavor"));
				eb_con.setVisibility(View.VISIBLE);
			} else {
				((TextView) thisActivity.findViewById(R.id.eatsex_title))
						.setVisibility(View.GONE);
			}
			eb_con = ((TextView) thisActivity
					.findViewById(R.id.eat_forg));
			if (obj.optString("f_forg").length() != 0) {
				eb_con.setText(obj.optString("f_forg"));
				eb_con.setVisibility(View.VISIBLE);
			} else {
				((TextView) thisActivity
						.findViewById(R.id.eathorg_title))
						.setVisibility(View.GONE);
			}
			eb_con = ((TextView) thisActivity
					.findViewById(R.id.eat_nutrition));
			if (obj.optString("f_nutrition").length() != 0) {
				eb_con.setText(obj.optString("f_nutrition"));
				eb_con.setVisibility(View.VISIBLE);
			} else {
				((TextView) thisActivity
						.findViewById(R.id.eatnutrition_title))
						.setVisibility(View.GONE);
			}
			eb_con = ((TextView) thisActivity
					.findViewById(R.id.eat_effect));
			if (obj.optString("f_effect").length() != 0) {
				eb_con.setText(obj.optString("f_effect"));
				eb_con.setVisibility(View.VISIBLE);
			} else {
				((TextView) thisActivity
						.findViewById(R.id.eateffect_title))
						.setVisibility(View.GONE);
			}
			eb_con = ((TextView) thisActivity
					.findViewById(R.id.eat_taboo));
			if (obj.optString("f_taboo").length() != 0) {
				eb_con.setText(obj.optString("f_taboo"));
				eb_con.setVisibility(View.VISIBLE);
			} else {
				((TextView) thisActivity
						.findViewById(R.id.eattaboo_title))
						.setVisibility(View.GONE);
			}
			eb_con = ((TextView) thisActivity
					.findViewById(R.id.eat_choose));
			if (obj.optString("f_choose").length() != 0) {
				eb_con.setText(obj.optString("f_choose"));
				eb_con.setVisibility(View.VISIBLE);
			} else {
				((TextView) thisActivity
						.findViewById(R.id.eatchoose_title))
						.setVisibility(View.GONE);
			}
		} else {
			// Any failed condition above, including a null response, shows this message.
			Utils.showMessage(thisActivity, "获取数据失败，请重试！", true);
		}
	}

	/**
	 * This screen has nothing to refresh or page through, so both callbacks do nothing.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

}
