/*
 * Form that takes an age and a month, checks them and asks the server which of two results
 * applies. initRule rejects empty, non-numeric or out-of-range input with a toast, so only an age
 * of 18 to 45 and a month of 1 to 12 reach CheckTask. CheckTask posts both under "GetTableResult"
 * and maps the reply's "msg" to ToolActivityBaby.mActivity.showBaby(1) or showBaby(2). Every
 * toast, the wait dialog and the result go through that static activity field rather than
 * getActivity(), so that field must be set while this fragment is in use.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.R;

import okhttp3.FormBody;

import org.json.JSONObject;

public class ToolQGFragment extends Fragment {

    private Button btn;
    private EditText ageEdit;
    private EditText monthEdit;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_qinggong_view, container, false);
        // initView must run first because initValue attaches the listener to btn, which initView
        // looks up.
        initView();
        initValue();
        return view;
    }

    private void initView() {
        ageEdit = (EditText) view.findViewById(R.id.ageEdit);
        ageEdit.setHintTextColor(Color.parseColor("#939393"));
        monthEdit = (EditText) view.findViewById(R.id.monthEdit);
        monthEdit.setHintTextColor(Color.parseColor("#939393"));
        btn = (Button) view.findViewById(R.id.js_button);
        ImageView imageView = (ImageView) view.findViewById(R.id.qinggongbiaoImg);
        imageView.setImageResource(R.drawable.qinggongbiao);
    }

    private void initValue() {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                initRule();
            }
        });
    }

    private void initRule() {
        // An empty field gets its own message before any parsing.
        if (ageEdit.getText().toString() == null || ageEdit.getText().toString().length() < 1) {
            Utils.showMessageToast(ToolActivityBaby.mActivity, "年龄不能为空");
            return;
        }
        if (monthEdit.getText().toString() == null || monthEdit.getText().toString().length() < 1) {
            Utils.showMessageToast(ToolActivityBaby.mActivity, "受孕农历月份不能为空");
            return;
        }
        int age;
        try {
            // A parse failure becomes -1, which falls into the range check, so "abc" gets the same
            // message as "50"; "17" is rejected and "45" is accepted.
            age = Integer.parseInt(ageEdit.getText().toString());
        } catch (NumberFormatException e) {
            age = -1;
        }
        if (age < 18 || age > 45) {
            Utils.showMessageToast(ToolActivityBaby.mActivity, "年龄请填写18-45之间的整数");
            return;
        }
        int month;
        try {
            month = Integer.parseInt(monthEdit.getText().toString());
        } catch (NumberFormatException e) {
            // Zero is outside 1 to 12, so non-numeric input also ends in the range message.
            month = 0;
        }
        if (month < 1 || month > 12) {
            Utils.showMessageToast(ToolActivityBaby.mActivity, "月份请填写1-12之间的整数");
            return;
        }
        if (Utils.isNetWorkAvailable(ToolActivityBaby.mActivity)) {
            new CheckTask(age, month).execute("");
        } else
            Utils.showMessageToast(ToolActivityBaby.mActivity, "请先检查您的网络");
    }

    public class CheckTask extends AsyncTask<String, Void, String> {
        /**
         * The constructor copies the checked values, so the worker thread never reads the
         * EditTexts.
         */
        public int age;
        public int mth;
        public AppProgressDialog wait;
        public JSONObject obj;
        public Transceiver trans;

        public CheckTask(int age, int mth) {
            this.age = age;
            this.mth = mth;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            wait = Utils.showWait(ToolActivityBaby.mActivity);
            trans = new Transceiver();
        }

        @Override
        public String doInBackground(String... params) {
            try {
                FormBody.Builder builder = trans.getFormBodyBuilder();
                // Sent as decimal strings, for example age 30 and month 5 become "30" and "5".
                builder.add("age", age + "");
                builder.add("month", mth + "");
                obj = trans.getMusicJSONObject("GetTableResult", builder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String content) {
            super.onPostExecute(content);
            Utils.hideWait(wait);
            // A missing reply and a nonzero error give the same generic toast; the server's
            // message is not shown here.
            if (null == obj || obj.optInt("error") != 0) {
                Utils.showMessageToast(ToolActivityBaby.mActivity, "查询失败");
                return;
            }
            String msg = obj.optString("msg");
            // optString returns an empty string for a missing key, so equals cannot throw here;
            // any value other than the two literals ends in the failure toast.
            if (msg.equals("男")) {
                ToolActivityBaby.mActivity.showBaby(1);
            } else if (msg.equals("女")) {
                ToolActivityBaby.mActivity.showBaby(2);
            } else {
                Utils.showMessageToast(ToolActivityBaby.mActivity, "查询失败");
            }
        }
    }
}
