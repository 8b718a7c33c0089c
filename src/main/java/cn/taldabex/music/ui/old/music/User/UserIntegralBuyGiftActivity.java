/*
 * Shows one gift with the user's balances and a contact form, and sends an exchange request for
 * that gift. onLoader reads the gift id from the intent, binds the views, and calls getData to
 * send an eligibility check. finishExecute handles both replies, switching on the task type given
 * to IbaybyTask. The check reply fills the screen through updateUI, and the exchange reply only
 * shows the server's message. Both requests carry the saved uid, sid, code and btime values.
 */
package cn.taldabex.music.ui.old.music.User;

import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.MusicApplication;

import okhttp3.FormBody;

import org.json.JSONObject;

public class UserIntegralBuyGiftActivity extends BasicActivity  implements   IbaybyTask.IbabyTaskListener

{
	private TextView f_name;
	private TextView f_prestige;
	private TextView f_fortune;

	private TextView p_prestige;
	private TextView p_fortune;

	private ImageView f_picurl;

	private EditText edit_name;
	private EditText edit_phone;
	private EditText edit_address;
	private EditText edit_descri;
	private String      giftid;
	private Button  post;
	private View    canexchange;
	private  TextView  cantexchange;
	/**
	 * Task type for the exchange request. The eligibility check uses 200, and finishExecute tells
	 * the replies apart by these two codes.
	 */
	private static final int  POST=1;

	@Override
	public int getLayout() {
		return R.layout.buy_gift;
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget  widget=new TopWidget(this);
		widget.setTitle("申请兑换");
		widget.hidePostInvidition();
		return widget;
	}
	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public void onLoader() {
		giftid=getIntent().getStringExtra("f_id");
		findViews();
		getData();
	}
	private void findViews() {

		f_name=(TextView)findViewById(R.id.f_name);
		f_prestige=(TextView)findViewById(R.id.f_prestige);
		f_fortune=(TextView)findViewById(R.id.f_fortune);

		p_prestige=(TextView)findViewById(R.id.p_prestige);
		p_fortune=(TextView)findViewById(R.id.p_fortune);

		f_picurl=(ImageView)findViewById(R.id.f_picurl);

		edit_name=(EditText)findViewById(R.id.edit_name);
		edit_phone=(EditText)findViewById(R.id.edit_phone);
		edit_address=(EditText)findViewById(R.id.edit_address);
		edit_descri=(EditText)findViewById(R.id.edit_descri);

		canexchange=findViewById(R.id.canexchange);
		cantexchange=(TextView) findViewById(R.id.cantexchange);

		post=(Button)findViewById(R.id.post);
		post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postExchange();
			}
		});
	}


	private void postExchange() {
		DataSave  dataSave=MusicApplication.INSTANCE.getDataSave();
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("gid",giftid);
		builder.add("userid",dataSave.Load_String("uid"));
		// The form text is sent exactly as typed, with no checks in this method.
		builder.add("aName", edit_name.getText().toString());
		builder.add("aPhone", edit_phone.getText().toString());
		builder.add("aAdd", edit_address.getText().toString());
		builder.add("aMark", edit_descri.getText().toString());

		builder.add("sid",dataSave.Load_String("sid"));
		builder.add("code",dataSave.Load_String("code"));
		builder.add("btime",dataSave.Load_String("btime"));

		IbaybyTask   ibabyTask=new IbaybyTask(this,"ExchangeGift",builder,POST);
		ibabyTask.showDialog(1);
		ibabyTask.setListener(this);
		ibabyTask.execute();

	}

	private void getData() {

		DataSave  dataSave=MusicApplication.INSTANCE.getDataSave();

		FormBody.Builder builder = new FormBody.Builder();
		builder.add("gid",""+giftid);
		builder.add("userid",dataSave.Load_String("uid"));
		builder.add("sid",dataSave.Load_String("sid"));
		builder.add("code",dataSave.Load_String("code"));
		builder.add("btime",dataSave.Load_String("btime"));
		IbaybyTask  ibabyTask=new IbaybyTask(this,"CheckGiftISAccord",builder,200);
		ibabyTask.showDialog(1);
		ibabyTask.setListener(this);
		ibabyTask.execute();
	}

	@Override
	public void finishExecute(JSONObject jsonObject, int taskType) {
		// In both replies an error value of 1 is treated as refusal, and any other value as
		// success.
		int ret=jsonObject.optInt("error");
		switch (taskType) {
			case POST:
				if(ret==1){
					Utils.showMessageToast(thisActivity, jsonObject.optString("msg"));
				}else{
					Utils.showMessage(thisActivity, jsonObject.optString("msg"),true);
				}
				break;

			case 200:
				// When the gift is refused, the form is hidden and the server message shown, but
				// the gift and balances are still filled in. contact is passed as null so the
				// fields stay empty.
				if(ret==1){
					cantexchange.setVisibility(View.VISIBLE);
					cantexchange.setText(jsonObject.optString("msg",""));
					canexchange.setVisibility(View.GONE);
					updateUI(jsonObject.optJSONObject("gift"),null,jsonObject.optJSONObject("profile"));
				}else{
					updateUI(jsonObject.optJSONObject("gift"),jsonObject.optJSONObject("contact"),jsonObject.optJSONObject("profile"));
				}
				break;
		}
	}

	/**
	 * Expects the response to contain both a gift object and a profile object, since both are read
	 * without null checks. contact is optional and only fills the form fields when present.
	 */
	private void updateUI(JSONObject giftObj,JSONObject contact,JSONObject  profile) {

		f_name.setText(giftObj.optString("f_name"));
		f_prestige.setText(giftObj.optString("f_prestige")+"朵");
		f_fortune.setText(giftObj.optString("f_fortune")+"分");

		// Html.fromHtml colours only the numbers inside the fixed labels.
		p_prestige.setText(Html.fromHtml("小红花：<font color='#f26685'>"+profile.optString("f_prestige")+"</font>朵"));
		p_fortune.setText(Html.fromHtml("我的积分：<font color='#f26685'>"+profile.optString("f_fortune")+"</font>分"));

		Utils.asyncImageLoad(giftObj.optString("f_picurl"), f_picurl, null,0);

		if(contact!=null){
			edit_name.setText(contact.optString("f_name"));
			edit_phone.setText(contact.optString("f_phone"));
			edit_address.setText(contact.optString("f_address"));
			// When saved contact details fill the form, the soft keyboard is kept hidden.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

}
