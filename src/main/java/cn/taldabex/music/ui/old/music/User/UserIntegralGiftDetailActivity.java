/*
 * Shows one gift's details fetched from the server and lets the user go on to exchange it.
 * onLoader reads the gift id from the launching intent, binds the views, wires the buy button and
 * then calls getData, which posts that id to GetGiftById under tag 200. finishExecute receives the
 * JSON reply and passes its info object to updateUI, which fills the text fields and starts the
 * image load. Pressing buy opens the login screen when no user is signed in, and otherwise opens
 * the buy screen with the same id.
 */
package cn.taldabex.music.ui.old.music.User;

import android.content.Intent;
import android.text.Html;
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

/**
 * 礼品详情页
 */
public class UserIntegralGiftDetailActivity extends BasicActivity implements IbaybyTask.IbabyTaskListener{

	private TextView btn_buy;
	private TextView f_name;//礼品名称
	private TextView f_description;//礼品描述
	private TextView f_prestige;//威望
	private TextView f_fortune;//财富
	private ImageView f_picurl;//礼品图片地址
	private TextView f_storage;//剩余库存
	private String f_id;//礼品id

	/**
	 * 获取礼品详情数据
	 */
	private void getData() {
		// Without an id there is nothing to query, so the user gets a retry toast and no request
		// is sent.
		if(f_id == null){
			Utils.showMessageToast(thisActivity,"数据异常，请稍后重试！");
			return;
		}
		FormBody.Builder param = new FormBody.Builder();
		param.add("id", f_id);
		// Tag 200 comes back in finishExecute, which acts on no other tag.
		IbaybyTask myTask = new IbaybyTask(this, "GetGiftById", param, 200);
		myTask.showDialog(1);
		myTask.setListener(this);
		myTask.execute();
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(this);
		topWidget.setTitle("礼品详情");
		topWidget.hidePostInvidition();
		return topWidget;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_user_integral_gift_detail;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public void onLoader() {
		thisActivity = this;
		// This must be read before getData runs, because getData depends on it; a launch without
		// an "id" extra leaves it null.
		f_id = getIntent().getStringExtra("id");
		findViews();
		btn_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is checked at click time, so a user who signs in and comes back can press
				// the same button again to reach the buy screen.
				if(!Utils.isLogin()){
					Intent intent = new Intent(thisActivity, UserLoginActivity.class);
					startActivity(intent);
					return ;
				}
				Intent intent = new Intent(UserIntegralGiftDetailActivity.this, UserIntegralBuyGiftActivity.class);
				intent.putExtra("f_id",f_id);
				startActivity(intent);
			}
		});
		getData();
	}

	private void findViews(){
		btn_buy = findViewById(R.id.btn_buy);
		f_name = findViewById(R.id.f_name);
		f_prestige = findViewById(R.id.f_prestige);
		f_fortune = findViewById(R.id.f_fortune);
		f_picurl = findViewById(R.id.f_picurl);
		f_storage = findViewById(R.id.f_storage);
		f_description = findViewById(R.id.f_description);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void finishExecute(JSONObject result, int tag) {
		// optInt yields 0 when "error" is absent, so a reply without that key goes down the
		// success path.
		int error = result.optInt("error");
		if(error==1){
			Utils.showMessageToast(thisActivity, result.optString("msg"));
			return;
		}
		switch (tag) {
			case 200:
				if(error==0){
					JSONObject info = result.optJSONObject("info");
					updateUI(info);
				}
				break;
			default:
				break;
		}
	}

	private void updateUI(JSONObject info) {
		// A reply with no info object leaves the views as the layout drew them.
		if(info == null){
			return;
		}
		f_fortune.setText(info.optString("f_fortune"));
		f_name.setText(info.optString("f_name"));
		f_prestige.setText(info.optString("f_prestige"));
		Utils.asyncImageLoad(info.optString("f_picurl"), f_picurl, null, 0);
		// These labelled lines replace the plain values set above and wrap each number in pink; a
		// fortune of 50 shows as 所需积分：50分.
		f_fortune.setText(  Html.fromHtml("所需积分：<font color='#f26685'>"+info.optString("f_fortune")+"</font>分"));
		f_storage.setText(  Html.fromHtml("剩余数量：<font color='#f26685'>"+info.optString("f_storage")+"</font>个"));
		f_prestige.setText(  Html.fromHtml("扣除小红花：<font color='#f26685'>"+info.optString("f_prestige")+"</font>朵"));
		// The description is rendered as HTML markup, just as the server sends it.
		f_description.setText( Html.fromHtml(info.optString("f_description")));
	}

}
