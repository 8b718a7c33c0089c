/*
 * Lets the user edit their contact details: name, address, phone and QQ. formLoader fills the four
 * boxes from the locally saved "contact" JSON and wires the save button, which turns the current
 * texts into FormModel entries and passes them to onSend. The getSendData and getSendReturn
 * overrides supply the EditContact request and the handling of its reply, which announces the
 * change by broadcast and closes the screen. getIsInfo returns false and the info hooks return
 * null or do nothing, so the starting values come only from local storage.
 */
package cn.taldabex.music.ui.old.music.User;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.FormActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UserChangeLink extends FormActivity {

    /**
     * Saved contact object, loaded once in formLoader and only read afterwards; its keys carry an
     * "f_" prefix that the outgoing form keys do not.
     */
    private JSONObject contact;
    
    private EditText u_zsname;//姓名
    private EditText u_address;//地址
    private EditText u_phone;//电话号码
    private EditText u_qq;//QQ

    @Override
    public int getLayout() {
        return R.layout.user_info_link;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.hidePostInvidition();
        topWidget.setTitle("修改联系方式");
        return topWidget;
    }

    @Override
    public boolean getIsInfo() {
        return false;
    }

    @Override
    public JSONObject setInfoJSONObject(JSONObject jsonObject) {
        return null;
    }

    @Override
    public JSONObject setSendJSONObject(JSONObject jsonObject) {
        // Hands the send object back unchanged, so nothing is added to or removed from it here.
        return jsonObject;
    }

    @Override
    public JSONObject getInfoData(Transceiver transceiver, FormBody.Builder builder, DataSave dataSave) throws JSONException, IOException {

        return null;
    }

    @Override
    public void getInfoView(JSONObject jObject) {
    }

    @Override
    public JSONObject getSendData(Transceiver transceiver, FormBody.Builder builder, DataSave dataSave) throws JSONException, IOException {
        // Posts whatever the builder holds to the EditContact request and returns the parsed reply
        // as is; no error field is checked in this method.
        return transceiver.getBbsJSONObject("EditContact",builder);
    }

    @Override
    public void getSendReturn(JSONObject jTEString) {
        // Receivers listening for action "cn.taldabex.music" with msg "userInfoUpdata" learn that
        // user info changed, so both strings must match theirs. The screen then closes.
        Intent intent = new Intent();
        intent.setAction("cn.taldabex.music");
        intent.putExtra("msg", "userInfoUpdata");
        thisActivity.sendBroadcast(intent);
        thisActivity.finish();
    }

    @Override
    public boolean isUseAccount() {
        return true;
    }

    @Override
    public void formLoader() {
        contact = DataSave.getDataSave().LoadObjectJson("contact");

        u_zsname = (EditText) thisActivity.findViewById(R.id.u_zsname);
        u_address = (EditText) thisActivity.findViewById(R.id.u_address);
        u_phone = (EditText) thisActivity.findViewById(R.id.u_phone);
        u_qq = (EditText) thisActivity.findViewById(R.id.u_qq);

        // optString gives an empty string for a missing key, so a field absent from the saved
        // contact clears its box rather than keeping the layout's text.
        String f_name = contact.optString("f_name");
        String f_address = contact.optString("f_address");
        String f_phone = contact.optString("f_phone");
        String f_qq = contact.optString("f_qq");

        if (f_name != null) {
            u_zsname.setText(f_name);
        }

        if (f_address != null) {
            u_address.setText(f_address);
        }

        if (f_phone != null) {
            u_phone.setText(f_phone);
        }

        if (f_qq != null) {
            u_qq.setText(f_qq);
        }

        Button btn = (Button) thisActivity.findViewById(R.id.savesend);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network connection the click starts no send.
                if (Utils.isNetWorkAvailable(thisActivity)) {
                    List<FormModel> formList = new ArrayList<>();
                    // Each FormModel pairs the request key, the current text and the message for
                    // an empty value; the keys are "name", "address", "phone" and "qq", not the
                    // stored "f_" names.
                    formList.add(new FormModel("name", u_zsname.getText().toString(), "姓名不能为空"));
                    formList.add(new FormModel("address", u_address.getText().toString(), "地址不能为空"));
                    formList.add(new FormModel("phone", u_phone.getText().toString(), "电话号码不能为空"));
                    formList.add(new FormModel("qq", u_qq.getText().toString(), "QQ不能为空"));
                    onSend(formList);
                }
            }
        });
    }
}
