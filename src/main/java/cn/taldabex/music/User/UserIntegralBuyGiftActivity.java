/*
 * Builds the form for applying to exchange one gift, keyed by the "f_id" extra. On load it sends a
 * check request (code 200) with the gift id and the stored session fields. The reply fills in gift
 * details and the user's balances, and may prefill the recipient fields. The submit button sends
 * the form as an exchange request (code 1). Both replies come back through onResponse, which
 * branches on the request code and on the "error" field.
 */
package cn.taldabex.music.User;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiRequestTask;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;
import lib.core.data.local.prefs.PrefsStore;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class UserIntegralBuyGiftActivity extends BasicActivity implements ApiRequestTask.ResponseListener{
	private TextView nameText;
	private TextView prestigeText;
	private TextView fortuneText;
	private TextView prestigeTotalText;
	private TextView myFortuneText;
	private EditText recipientEdit;
	private EditText phoneEdit;
	private EditText addressEdit;
	private EditText remarkEdit;
	private ImageView picture;
	private Button submitButton;
	private TextView messageText;
	private View messageContainer;
	/**
	 * Gift id from the launching intent; the check request and the exchange request both send it
	 * as "gid".
	 */
	private String giftId;

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(this);
		topWidget.setTitle("申请兑换");
		topWidget.showBack();
		return topWidget;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_user_integral_exchange;
	}

	@Override
	public void onLoader() {
		Intent intent=getIntent();
		giftId= intent.getStringExtra("f_id");
		initViews();
		checkGiftAccord();
	}
	private void initViews()
	{
		nameText= (TextView) findViewById(R.id.m_name);
		prestigeText= (TextView) findViewById(R.id.m_prestige);
		fortuneText= (TextView) findViewById(R.id.m_fortune);
		prestigeTotalText= (TextView) findViewById(R.id.m_prestige2);
		myFortuneText= (TextView) findViewById(R.id.m_fortune2);
		picture= (ImageView) findViewById(R.id.m_picture);
		recipientEdit= (EditText) findViewById(R.id.m_name2);
		phoneEdit= (EditText) findViewById(R.id.m_phone);
		addressEdit= (EditText) findViewById(R.id.m_address);
		remarkEdit= (EditText) findViewById(R.id.m_remark);
		messageContainer=findViewById(R.id.m_message_panel);
		messageText= (TextView) findViewById(R.id.m_message);
		submitButton= (Button) findViewById(R.id.m_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exchangeGift();
			}
		});
	}
	/**
	 * Asks the server whether this user may exchange the gift, using request code 200. The reply
	 * carries gift, profile and optional contact objects, which onResponse hands to fillInfo.
	 */
	private void checkGiftAccord()
	{
		MultipartEntity reqEntity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		PrefsStore c = MusicApplication.getInstance().getPrefs(thisActivity);
		try {

			// Concatenating with an empty string sends a missing extra as the text "null" rather
			// than passing a null into StringBody.
			reqEntity.addPart("gid",new StringBody(""+giftId));
			String uid=c.getValue("uid");
			reqEntity.addPart("userid", new StringBody(uid));
			// sid, code and btime are the stored session values that each request in this screen
			// sends alongside the user id.
			reqEntity.addPart("sid", new StringBody(c.getValue("sid"), Charset.forName("UTF-8")));
			reqEntity.addPart("code", new StringBody(c.getValue("code"), Charset.forName("UTF-8")));
			reqEntity.addPart("btime", new StringBody(c.getValue("btime"), Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException ex) {
		}
		// Request code 200 is what onResponse uses to recognise this reply as the eligibility
		// check.
		ApiRequestTask checkVersionTask=new ApiRequestTask(this,"CheckGiftISAccord",reqEntity,200);
		checkVersionTask.setResultType(1);
		checkVersionTask.setListener(this);
		checkVersionTask.execute();
	}
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}
	/**
	 * Sends the recipient, phone, address and remark exactly as typed, with no local validation.
	 * The server's "msg" is the only feedback the user gets.
	 */
	private void exchangeGift()
	{
		MultipartEntity reqEntity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		PrefsStore c = MusicApplication.getInstance().getPrefs(thisActivity);
		try {
            reqEntity.addPart("gid",new StringBody(giftId));
			String uid=c.getValue("uid");
			reqEntity.addPart("userid", new StringBody(uid));
			reqEntity.addPart("aName", new StringBody(recipientEdit.getText().toString(),Charset.forName("UTF-8")));
			reqEntity.addPart("aPhone", new StringBody(phoneEdit.getText().toString(), Charset.forName("UTF-8")));
			reqEntity.addPart("aAdd", new StringBody(addressEdit.getText().toString(),Charset.forName("UTF-8")));
			reqEntity.addPart("aMark", new StringBody(remarkEdit.getText().toString(),Charset.forName("UTF-8")));
			reqEntity.addPart("sid", new StringBody(c.getValue("sid"), Charset.forName("UTF-8")));
			reqEntity.addPart("code", new StringBody(c.getValue("code"), Charset.forName("UTF-8")));
			reqEntity.addPart("btime", new StringBody(c.getValue("btime"), Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Request code 1 routes the reply to the exchange branch of onResponse.
        ApiRequestTask checkVersionTask=new ApiRequestTask(this,"ExchangeGift",reqEntity,1);
		checkVersionTask.setResultType(1);
		checkVersionTask.setListener(this);
		checkVersionTask.execute();
	}


	@Override
	public void onResponse(JSONObject result,int requestCode) {
		// optInt yields 0 when "error" is missing, so a reply without it is handled as success.
		int isError=result.optInt("error");
		switch (requestCode)
		{
			case 1:
				// On failure a short toast is enough; on success showMessage is called with true,
				// as a message the user must see.
				if(isError==1)
				{
					AppUtils.showToast(thisActivity,result.optString("msg"));
				}
				else
				{
					AppUtils.showMessage(thisActivity,result.optString("msg"),true);
				}
				break;
			case 200:
				// When the check fails, the server message is shown and the message panel is
				// hidden. The gift and profile are still displayed, but the contact prefill is
				// skipped by passing null.
				if(isError==1)
				{
					messageText.setVisibility(View.VISIBLE);
					messageText.setText(result.optString("msg",""));
					messageContainer.setVisibility(View.GONE);
					fillInfo(result.optJSONObject("gift"),null, result.optJSONObject("profile"));
				}
				else
				{
					fillInfo(result.optJSONObject("gift"), result.optJSONObject("contact"), result.optJSONObject("profile"));
				}
				break;
		}
	}
/**
 * gift and profile are read without null checks, so both must be present in the reply; only
 * contact may be null. The three numbers come back as strings and are shown with their unit suffix
 * appended.
 */
private void fillInfo(JSONObject gift,JSONObject contact, JSONObject profile)
{
	nameText.setText(gift.optString("f_name"));
	prestigeText.setText(gift.optString("f_prestige")+"朵");
	fortuneText.setText(gift.optString("f_fortune")+"分");
	// Html.fromHtml lets the user's own balance be coloured inside one label; the value is placed
	// between the font tags as-is.
	prestigeTotalText.setText(Html.fromHtml("小红花："+"<font color='#f26685'>"+profile.optString("f_prestige")+"</font>朵"));
	myFortuneText.setText(Html.fromHtml("我的积分："+"<font color='#f26685'>"+profile.optString("f_fortune")+"</font>分"));
	AppUtils.displayImage(gift.optString("f_picurl"),picture,null,0);
	// A saved contact prefills the form. The keyboard is then kept hidden so it does not open over
	// fields that are already filled.
	if(contact!=null)
	{
		recipientEdit.setText(contact.optString("f_name"));
		phoneEdit.setText(contact.optString("f_phone"));
		addressEdit.setText(contact.optString("f_address"));
		UserIntegralBuyGiftActivity.this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//软件盘隐藏
	}
}
}
