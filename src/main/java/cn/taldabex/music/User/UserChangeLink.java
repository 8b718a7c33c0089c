/*
 * Form screen for editing the user's contact details. initViews fills the name, address, phone and
 * QQ fields from the "contact" JSON in PrefsStore. When a network is available, the submit button
 * passes them to the inherited submitForm as FormField entries, each with its empty-field message.
 * requestForm posts the form to "EditContact" and parseForm returns the reply unchanged.
 * onFormSubmitted broadcasts the user update and closes the screen, while the list hooks return
 * null.
 */
package cn.taldabex.music.User;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.FormActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;
import common.data.local.storage.prefs.PrefsStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UserChangeLink extends FormActivity {

	@Override
	public void initViews() {
		PrefsStore ps=new PrefsStore(thisActivity);
		JSONObject user=ps.getJSONObject("contact");
		final EditText nameEdit=(EditText) thisActivity.findViewById(R.id.user_ck_et_name);
		final EditText addressEdit=(EditText) thisActivity.findViewById(R.id.user_add_et_address);
		final EditText phoneEdit=(EditText) thisActivity.findViewById(R.id.user_ck_et_phone);
		final EditText qqEdit=(EditText) thisActivity.findViewById(R.id.user_ck_et_qq);
		
		String name=user.optString("f_name");
		String address=user.optString("f_address");
		String phone=user.optString("f_phone");
		String qq=user.optString("f_qq");
		// optString returns an empty string rather than null for an absent key, so each field is
		// set and is left blank when its key is missing.
		if (name!=null) {
			nameEdit.setText(name);
		}
		if (address!=null) {
			addressEdit.setText(address);
		}
		if (phone!=null) {
			phoneEdit.setText(phone);
		}
		if (qq!=null) {
			qqEdit.setText(qq);
		}
		Button sb=(Button) thisActivity.findViewById(R.id.basic_user_editbtn);
		sb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.checkNetwork(thisActivity)) {
					// Each FormField pairs the posted key with the field's text and the message
					// for an empty value; this list order is the order given to submitForm.
					List<FormField> fds=new ArrayList<FormField>();
					fds.add(new FormField("name", nameEdit.getText().toString(), "姓名不能为空"));
					fds.add(new FormField("address", addressEdit.getText().toString(), "地址不能为空"));
					fds.add(new FormField("phone", phoneEdit.getText().toString(), "电话号码不能为空"));
					fds.add(new FormField("qq", qqEdit.getText().toString(), "QQ不能为空"));
					submitForm(fds);
				}
			}
		});
	}

	@Override
	public void onDataReceived(JSONObject rs) {
		
	}

	@Override
	public int getLayout() {
		return R.layout.basic_user_link;
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget top=new TopWidget(thisActivity);
		top.showBackButton();
		top.setTitle("修改联系方式");
		return top;
	}

	@Override
	public void onFormSubmitted(JSONObject obj) {
		// Sends the same action and msg "userInfoUpdata" as the baby editor, then finishes the
		// activity.
		Intent intent = new Intent();
		intent.setAction("cn.taldabex.music");
		intent.putExtra("msg", "userInfoUpdata");
		thisActivity.sendBroadcast(intent);
		thisActivity.finish();
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public boolean isUseAccount() {
		return true;
	}

	@Override
	public boolean shouldRefreshOnLoad() {
		return false;
	}

	@Override
	public JSONObject requestList(ApiClient api, MultipartEntity mpents, PrefsStore ps)
			throws ClientProtocolException, JSONException, IOException {
		return null;
	}

	@Override
	public JSONObject parseList(JSONObject rs) {
		return null;
	}

	@Override
	public JSONObject requestForm(ApiClient api, MultipartEntity mpents, PrefsStore ps)
			throws ClientProtocolException, JSONException, IOException {
		return api.post("EditContact", mpents);
	}

	@Override
	public JSONObject parseForm(JSONObject rs) {
		return rs;
	}

}
