/*
 * Runs a sign-up form for one event, whose id arrives as the intent extra "aid". onLoader binds
 * the fields, splits the stored birthday text into year, mouth and day, wires the pickers and
 * starts FirstTask. FirstTask loads the event settings and fills in the form. The fields for sex,
 * time of day and expected date open one shared wheel panel. selectType records which picker owns
 * the panel, and shownWheelListener keeps the first wheel to one listener. Submitting runs
 * disList, which validates and then starts ListTask. If the reply asks for an SMS code, isCode is
 * set and the next submit sends the code to a second endpoint.
 */
package cn.taldabex.music.ui.old.music.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.ui.old.model.BaoMingInfo;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BasicActivity is given the layout, top bar and other hooks through the overrides near the end.
 * The form logic lives in onLoader, the three picker methods, disList and the two AsyncTask inner
 * classes.
 */
public class ActivityViewInfoReg extends BasicActivity {
    private DataSave dataSave;
    private LinearLayout select_type_layout;
    private EditText phone;
    private EditText code;
    private EditText bbname;
    private EditText bbSex;
    private EditText ampmEdit;
    private EditText expected;
    private WheelView wheelView;
    private WheelView wheelView2;
    private WheelView wheelView3;
    /**
     * Both are set by FirstTask from the "param" and "history" objects of the event response.
     */
    private JSONObject paramObj;
    private JSONObject historyObj;

    private ListTask listTask;

    private Transceiver trans;
    /**
     * Sent as "activityid" when the event is loaded and as "topicid" when the form is submitted.
     */
    private String aid;
    /**
     * Holds the value chosen on the time-of-day wheel. It starts at the first of the two entries,
     * and ampmWheel writes that entry back into the field each time it opens.
     */
    private String ampmStr = "上午";
    /**
     * Stays false until a submit reply carries validate == 1. Once true, disList requires the code
     * field, and ListTask adds "checknum" and calls "validatemore" instead of "sendsmsmore".
     */
    private boolean isCode = false;
    /**
     * Parsed in onLoader from the stored "year-month-day" text as fixed-width strings. bithdyWheel
     * joins them with "-" to write the expected field.
     */
    private String year, day, mouth;
    /**
     * Kept in fields so that reopening the date picker can detach the listeners left by the
     * previous opening before adding new ones.
     */
    private OnWheelChangedListener mouthListener, dayListener;

    private EditText address;

    private InputMethodManager imm;

    private String sex = "男宝宝";
    /**
     * Copied from the event's "f_is_address" flag. When true, the address field is shown and
     * disList requires it.
     */
    private boolean isAddress;


    /**
     * 0 means the time-of-day picker, 1 the sex picker and 2 the date picker. The listeners on the
     * shared first wheel return early unless this value matches their own picker.
     */
    private int selectType = 0;

    /**
     * Holds the listener last attached to the shared first wheel. Each picker method removes it
     * before attaching its own, so repeated openings do not stack listeners.
     */
    private OnWheelChangedListener shownWheelListener;

    /**
     * Needs a network check to pass before FirstTask is started. Otherwise a message is shown and
     * nothing is retried.
     */
    private void GetHuoDongData() {
        if (Utils.isNetWorkAvailable(thisActivity)) {
            new FirstTask().execute("");
        } else {
            Utils.showMessage(thisActivity,"无法连接至服务器，请先检查您的网络");
        }

    }


    /**
     * Turns the shared panel into a single-wheel picker with three entries and preselects the
     * third, writing it straight into bbSex. The sex field itself changes only when the wheel
     * moves.
     */
    public void sexWheel() {
        selectType = 1;
        bbSex.setText("未出生");

        wheelView = (WheelView) thisActivity.findViewById(R.id.wheel_type);
        wheelView2 = (WheelView) thisActivity.findViewById(R.id.wheel_type2);
        wheelView3 = (WheelView) thisActivity.findViewById(R.id.wheel_type3);

        wheelView2.setVisibility(View.GONE);
        wheelView3.setVisibility(View.GONE);

        select_type_layout = (LinearLayout) thisActivity.findViewById(R.id.select_type_layout);

        Button confirmBtn = (Button) thisActivity.findViewById(R.id.confirmBtn);
        select_type_layout.setVisibility(View.VISIBLE);

        final String[] sexArray = {"男宝宝", "女宝宝", "未出生"};

        wheelView.setVisibleItems(5);
        wheelView.setAdapter(new ArrayWheelAdapter<String>(sexArray));

        // With this array the loop always stops on index 2. The current item is set before this
        // picker's listener is attached, so the text shown comes from the setText above.
        for (int i = 0; i < 3; i++) {
            if (sexArray[i].equals("未出生")) {
                wheelView.setCurrentItem(i);
            }
        }

        //为类属性赋值，更新数据
        final OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The three pickers share wheelView, and this check makes the listener ignore
                // changes while another picker is open.
                if (selectType != 1) return;

                sex = sexArray[newValue];
                bbSex.setText(sex);
            }
        };

        // This may be the listener of any of the three pickers, whichever opened the panel last.
        if (shownWheelListener != null) {
            wheelView.removeChangingListener(shownWheelListener);
        }
        shownWheelListener = wheelChangedListener;
        wheelView.addChangingListener(wheelChangedListener);


        // setOnClickListener replaces whatever handler an earlier picker left on the shared
        // button. Confirming hides the panel and detaches this picker's listener.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                select_type_layout.setVisibility(View.GONE);

                if (sex == null && selectType == 1) {
                    sex = "未出生";
                    bbSex.setText(sex);

                }

                wheelView.removeChangingListener(wheelChangedListener);

            }
        });
    }

    /**
     * Same steps as sexWheel, with two entries and selectType 0. The first entry is preselected
     * and written into ampmEdit on every opening.
     */
    public void ampmWheel() {
        selectType = 0;

        ampmEdit.setText("上午");

        wheelView = (WheelView) thisActivity.findViewById(R.id.wheel_type);
        wheelView2 = (WheelView) thisActivity.findViewById(R.id.wheel_type2);
        wheelView3 = (WheelView) thisActivity.findViewById(R.id.wheel_type3);

        wheelView2.setVisibility(View.GONE);
        wheelView3.setVisibility(View.GONE);

        select_type_layout = (LinearLayout) thisActivity.findViewById(R.id.select_type_layout);

        Button confirmBtn = (Button) thisActivity.findViewById(R.id.confirmBtn);
        select_type_layout.setVisibility(View.VISIBLE);

        final String[] ampmArray = {"上午", "下午"};

        wheelView.setVisibleItems(5);
        wheelView.setAdapter(new ArrayWheelAdapter<String>(ampmArray));

        for (int i = 0; i < 2; i++) {
            if (ampmArray[i].equals("上午")) {
                wheelView.setCurrentItem(i);
            }
        }

        //为类属性赋值，更新数据
        final OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (selectType != 0) return;

                ampmStr = ampmArray[newValue];
                ampmEdit.setText(ampmStr);
            }
        };

        if (shownWheelListener != null) {
            wheelView.removeChangingListener(shownWheelListener);
        }
        shownWheelListener = wheelChangedListener;
        wheelView.addChangingListener(wheelChangedListener);


        // Confirming hides the panel, fills in the first entry if no value is held, and detaches
        // this listener.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                select_type_layout.setVisibility(View.GONE);

                if (ampmStr == null && selectType == 0) {
                    ampmStr = "上午";
                    ampmEdit.setText(ampmStr);

                }

                wheelView.removeChangingListener(wheelChangedListener);

            }
        });
    }

    /**
     * Shows all three wheels: years from the R.array.year resource, months 01 to 12 and days 01 to
     * 31. The day wheel offers 31 days for every month. The placeholders from onLoader are
     * replaced first, so the wheels get a start position: a stored "none" gives "0000", "00" and
     * "00" there, and these become 1960, 01 and 01 here.
     */
    public void bithdyWheel() {
        selectType = 2;

        // year, mouth and day are all set in onLoader before any listener that can open this
        // picker is attached.
        if (year.equals("0000")) {
            year = "1960";
        }

        if (mouth.equals("00")) {
            mouth = "01";
        }

        if (day.equals("00")) {
            day = "01";
        }

        final Calendar c = Calendar.getInstance();
        wheelView = (WheelView) thisActivity.findViewById(R.id.wheel_type);
        wheelView2 = (WheelView) thisActivity.findViewById(R.id.wheel_type2);
        wheelView3 = (WheelView) thisActivity.findViewById(R.id.wheel_type3);

        wheelView2.setVisibility(View.VISIBLE);
        wheelView3.setVisibility(View.VISIBLE);

        select_type_layout = (LinearLayout) thisActivity.findViewById(R.id.select_type_layout);

        Button confirmBtn = (Button) thisActivity.findViewById(R.id.confirmBtn);
        select_type_layout.setVisibility(View.VISIBLE);

        final String[] yearArray = getResources().getStringArray(R.array.year);

        wheelView.setVisibleItems(5);
        wheelView.setAdapter(new ArrayWheelAdapter<String>(yearArray));

        // If the year is not in the resource array, no item is set and the wheel keeps the
        // adapter's default position.
        for (int i = 0; i < yearArray.length; i++) {
            if (yearArray[i].equals("" + year)) {
                if (selectType == 2) {
                    wheelView.setCurrentItem(i);
                }
            }
        }

        // 为类属性赋值，更新数据
        final OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                if (selectType != 2) return;

                // Only the year changes here, but the field is rebuilt from all three parts. For
                // example, moving to 1985 while mouth is "03" and day is "15" writes "1985-03-15".
                year = yearArray[newValue];

                if (mouth == null) {
                    mouth = "" + c.get(Calendar.MONTH);
                }

                if (day == null) {
                    day = "" + c.get(Calendar.DAY_OF_MONTH);
                }


                expected.setText(year + "-" + mouth + "-" + day);

            }
        };


        if (shownWheelListener != null) {
            wheelView.removeChangingListener(shownWheelListener);
        }
        shownWheelListener = wheelChangedListener;
        wheelView.addChangingListener(wheelChangedListener);


        // Two-digit strings, so they match the month part of the stored text, such as "07".
        final String[] mouthArray = {
                "01",
                "02",
                "03",
                "04",
                "05",
                "06",
                "07",
                "08",
                "09",
                "10",
                "11",
                "12"};

        wheelView2.setVisibleItems(5);
        wheelView2.setAdapter(new ArrayWheelAdapter<String>(mouthArray));

        // This listener has no selectType check. wheelView2 is shown only while the date picker is
        // open. The one added by an earlier opening is removed first.
        if (mouthListener != null) {
            wheelView2.removeChangingListener(mouthListener);
        }
        mouthListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                mouth = mouthArray[newValue];

                if (day == null && selectType == 2) {
                    day = "" + c.get(Calendar.DAY_OF_MONTH);
                }

                expected.setText(year + "-" + mouth + "-" + day);
            }
        };
        wheelView2.addChangingListener(mouthListener);

        // Unlike the year wheel, this wheel already has its listener attached when its current
        // item is set.
        for (int i = 0; i < 12; i++) {
            if (mouthArray[i].equals(mouth + "")) {
                wheelView2.setCurrentItem(i);
            }
        }


        final String[] dayArray = {
                "01",
                "02",
                "03",
                "04",
                "05",
                "06",
                "07",
                "08",
                "09",
                "10",
                "11",
                "12",
                "13",
                "14",
                "15",
                "16",
                "17",
                "18",
                "19",
                "20",
                "21",
                "22",
                "23",
                "24",
                "25",
                "26",
                "27",
                "28",
                "29",
                "30",
                "31"
        };
        wheelView3.setVisibleItems(5);
        wheelView3.setAdapter(new ArrayWheelAdapter<String>(dayArray));
        if (dayListener != null) {
            wheelView3.removeChangingListener(dayListener);
        }
        dayListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                day = dayArray[newValue];

                if (mouth == null) {
                    mouth = "" + c.get(Calendar.MONTH);
                }

                if (year == null) {
                    year = "" + c.get(Calendar.YEAR);
                }

                expected.setText(year + "-" + mouth + "-" + day);
            }
        };
        wheelView3.addChangingListener(dayListener);

        // A day such as "05" is matched by its text. A day outside 01 to 31 leaves the wheel
        // unset.
        for (int i = 0; i < 31; i++) {
            if (dayArray[i].equals(day + "")) {
                wheelView3.setCurrentItem(i);
            }
        }


        // Confirming hides all three wheels and detaches only the year listener. The month and day
        // listeners stay attached until the next opening replaces them. If any part is null, the
        // field is rebuilt from the current Calendar fields.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                select_type_layout.setVisibility(View.GONE);
                wheelView2.setVisibility(View.GONE);
                wheelView3.setVisibility(View.GONE);

                if (year == null || mouth == null || day == null) {
                    year = "" + c.get(Calendar.YEAR);
                    mouth = "" + c.get(Calendar.MONTH);
                    day = "" + c.get(Calendar.DAY_OF_MONTH);

                    expected.setText(year + "-" + mouth + "-" + day);

                }

                wheelView.removeChangingListener(wheelChangedListener);


            }
        });

    }

    /**
     * Hides the keyboard, then runs the checks in order. The first failing check shows its message
     * and returns, so the user sees one problem at a time. The code, address, sex and time-of-day
     * fields are required only when the server or an earlier reply has switched them on.
     */
    public void disList() {
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        if (Utils.isNetWorkAvailable(thisActivity)) {


            String phoneNumber = phone.getText().toString().trim();

            if (phoneNumber.length() == 0) {
                Utils.showMessage(thisActivity, "手机号码不能为空");
                return;
            }

            // Only emptiness and length are checked. For example, a 12-character entry is
            // rejected, and any 1 to 11 characters pass.
            if (phoneNumber.length() > 11) {
                Utils.showMessage(thisActivity, "手机号码不合法");
                return;
            }

            if (bbname.getText().length() == 0) {
                Utils.showMessage(thisActivity, "姓名不能为空");
                return;
            }


            if (expected.getText().length() == 0) {
                Utils.showMessage(thisActivity, "预产期不能为空");
                return;
            }

            if (address.getText().length() == 0 && isAddress) {
                Utils.showMessage(thisActivity, "收件地址不能为空");
                return;
            }

            if (isCode && code.getText().length() == 0) {
                Utils.showMessage(thisActivity, "验证码不能为空");
                return;
            }

            if(openSex == 1 && bbSex.getText().length() == 0){
                Utils.showMessageToast(thisActivity,"宝宝性别不能为空");
                return;
            }

            if(openAmpm == 1 && ampmEdit.getText().length() == 0){
                Utils.showMessageToast(thisActivity,"参与时间不能为空");
                return;
            }


            // A new task is created for each submit because an AsyncTask instance can be executed
            // only once.
            listTask = new ListTask();
            listTask.execute("");
        } else {
            Utils.showMessage(thisActivity, "请将您手机的移动数据或WIFI打开");
        }
    }


    /**
     * Posts "activityid", plus "userid" when logged in, to "GetActivityById". Any exception is
     * printed and leaves obj null, which onPostExecute reports as a failed connection. On success
     * it sets which optional fields are visible, prefills them from history, and applies the
     * title, end, login and address flags.
     */
    public class FirstTask extends

            AsyncTask<String, Integer, String> {
        public JSONObject obj;
        public AppProgressDialog waitdialog;

        public FirstTask() {
        }

        @Override
        public void onPreExecute() {
            // Paired with hideWait at the end of onPostExecute, which every branch of the obj
            // check reaches.
            waitdialog = Utils.showWait(thisActivity);
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            try {
                FormBody.Builder paramsBuilder = trans.getFormBodyBuilder();

                paramsBuilder.add("activityid", aid);
                if (Utils.isLogin()) {
                    DataSave dataSave = DataSave.getDataSave();
                    String uid = dataSave.Load_String("uid");
                    paramsBuilder.add("userid", uid);
                }


                obj = trans.getMusicJSONObject("GetActivityById", paramsBuilder);


            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            if (obj != null) {
                // An "error" of 0 means success, and "msg" carries the text shown otherwise.
                if (obj.optInt("error") == 0) {
                    obj.optString("history");
                    paramObj = obj.optJSONObject("param");
                    historyObj = obj.optJSONObject("history");

                    // A value of 1 shows the field, makes disList require it, and lets ListTask
                    // send it as a param field.
                    openAmpm = paramObj.optInt("ampm");
                    openSex = paramObj.optInt("sex");

                    if (openAmpm == 1) {
                        ampmEdit.setVisibility(View.VISIBLE);
                    } else {
                        ampmEdit.setVisibility(View.GONE);
                    }

                    if(openSex == 1){
                        bbSex.setVisibility(View.VISIBLE);
                    }else{
                        bbSex.setVisibility(View.GONE);
                    }


                    // The name, date and sex fields skip the text "null", which optString returns
                    // for a JSON null value.
                    if (historyObj != null) {
                        phone.setText(historyObj.optString("phone"));

                        if(!historyObj.optString("name").equals("null")){
                            bbname.setText(historyObj.optString("name"));
                        }

                        if(!historyObj.optString("date").equals("null")){
                            expected.setText(historyObj.optString("date"));
                        }
                        address.setText(historyObj.optString("address"));
                        if(!historyObj.optString("sex").equals("null")){
                            bbSex.setText(historyObj.optString("sex"));
                        }

                        ampmEdit.setText(historyObj.optString("ampm"));
                    }


                    // "info" carries the event title and the f_is_end, f_is_login and f_is_address
                    // flags.
                    JSONObject infoObj = obj.optJSONObject("info");


                    activity_title.setText(infoObj.optString("f_title"));

                    int is_end = infoObj.optInt("f_is_end");

                    f_is_login = infoObj.optInt("f_is_login");

                    // When login is required, the login screen opens right away. The submit button
                    // checks login again, in case the user comes back still logged out.
                    if (f_is_login == 1) {
                        IsLogin();
                    }

                    // When the event has ended, only the message is shown and the address field's
                    // visibility is left as it was.
                    if (is_end == 1) {
                        Utils.showMessage(thisActivity, "很抱歉，活动已经结束", true);
                    } else {
                        if (infoObj.optInt("f_is_address") == 1) {
                            isAddress = true;
                            address.setVisibility(View.VISIBLE);
                        } else {
                            isAddress = false;
                            address.setVisibility(View.GONE);
                        }
                    }

                } else {

                    Utils.showMessage(thisActivity, obj.optString("msg"));

                }
            } else {
                Utils.showMessageToast(thisActivity, "连接服务器失败");
            }
            Utils.hideWait(waitdialog);
        }

    }

    /**
     * Opens the login screen only when Utils reports no login.
     */
    private void IsLogin() {
        if (!Utils.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(thisActivity, UserLoginActivity.class);
            thisActivity.startActivity(intent);
        }

    }

    private TextView activity_title;
    /**
     * Copied from the event's "f_is_login". When it is 1, the submit button sends users who are
     * not logged in to the login screen instead of submitting.
     */
    private int f_is_login;

    /**
     * Submits the form. doInBackground collects the ids, the channel and the field values into a
     * form body, and posts it to "sendsmsmore" on the first pass or to "validatemore" with the
     * code once isCode is set. onPostExecute then either moves to the code stage or shows the
     * outcome.
     */
    public class ListTask extends

            AsyncTask<String, Integer, String> {
        public JSONObject obj;
        public AppProgressDialog waitdialog;

        /**
         * The constructor is private, but disList can still create the task because it is a member
         * of the enclosing class.
         */
        private ListTask() {
        }

        @Override
        public void onPreExecute() {
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        public String doInBackground(String... params) {
            try {
                DataSave dataSave = DataSave.getDataSave();
                // The stored "userId" value is sent as "token", and "uid" is sent as "userid".
                String userId = dataSave.Load_String("userId");
                String uid = dataSave.Load_String("uid");

                // The channel is read from the application's manifest meta-data.
                ApplicationInfo appInfo = thisActivity.getPackageManager()
                        .getApplicationInfo(getPackageName(),
                                PackageManager.GET_META_DATA);

                String channel = appInfo.metaData.getString("BaiduMobAd_CHANNEL");

                FormBody.Builder paramsBuilder = trans.getFormBodyBuilder();

                paramsBuilder.add("channel", channel);
                paramsBuilder.add("userid", uid);
                paramsBuilder.add("topicid", aid);
                paramsBuilder.add("name", bbname.getText().toString());
                paramsBuilder.add("expected", expected.getText().toString());
                paramsBuilder.add("from", "2");
                paramsBuilder.add("phone", phone.getText().toString());
                paramsBuilder.add("address", address.getText().toString());
                paramsBuilder.add("token", userId);

                if(ampmStr != null && openSex == 1){
                    paramsBuilder.add("paramsex", bbSex.getText().toString());
                }

                if(ampmStr != null && openAmpm == 1){
                    paramsBuilder.add("paramampm", ampmEdit.getText().toString());
                }

                // The date text is sent a second time as "paramdate", as long as year is set.
                // onLoader always sets it.
                if (year != null) {
                    paramsBuilder.add("paramdate", expected.getText().toString());
                }

                paramsBuilder.add("paramname", bbname.getText().toString());


                if (isCode) {
                    paramsBuilder.add("checknum", code.getText().toString());
                    obj = trans.getJSONObjectForUser("validatemore", paramsBuilder);
                } else {
                    obj = trans.getJSONObjectForUser("sendsmsmore", paramsBuilder);
                }


            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        /**
         * A cancelled AsyncTask does not run onPostExecute, so the wait dialog has to be hidden
         * here.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            Utils.hideWait(waitdialog);
        }

        @Override
        public void onPostExecute(String result) {
            // getInt throws when "error" is missing or not a number. The catch then shows "msg"
            // and stops, as a non-zero error does.
            if (obj != null) {
                try {
                    if (obj.getInt("error") == 0) {
                        ;
                    } else {

                        Utils.showMessage(thisActivity, obj.optString("msg"));
                        Utils.hideWait(waitdialog);
                        return;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Utils.showMessage(thisActivity, obj.optString("msg"));
                    Utils.hideWait(waitdialog);
                    return;
                }
            } else {
                Utils.showMessageToast(thisActivity, "连接服务器失败");
                Utils.hideWait(waitdialog);
                return;
            }

            // A validate of 1 starts the code stage. The code field is shown and focused, and the
            // phone field is locked so the code stays tied to the number it was sent to. The next
            // submit goes through "validatemore".
            int validate = obj.optInt("validate");
            if (validate == 1) {
                isCode = true;

                code.setVisibility(View.VISIBLE);

                phone.setEnabled(false);

                code.setFocusable(true);
                code.setFocusableInTouchMode(true);
                code.requestFocus();
                code.requestFocusFromTouch();

                Utils.showMessage(thisActivity, "验证码已发送到您的手机，请填写验证码完成报名！");

            } else {
                isCode = false;
                int successid = obj.optInt("successid");


                // successid values 1 to 4 each show a message. Any other value shows nothing, but
                // the wait dialog is still hidden below.
                switch (successid) {
                    case 1:
                        Utils.showMessage(thisActivity, "手机认证和活动报名成功!", true);
                        break;
                    case 2:
                        Utils.showMessage(thisActivity, "您已经报名成功，请等待通知！", true);
                        break;
                    case 3:
                        Utils.showMessage(thisActivity, "您已经成功报名，请等待通知！", true);
                        break;
                    case 4:
                        Utils.showMessage(thisActivity, "获取信息异常", true);
                        break;
                }
            }


            Utils.hideWait(waitdialog);
        }

    }

    @Override
    public int getLayout() {
        return R.layout.activity_main_info_reg;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    /**
     * Builds the top bar with its music icon and invitation entry hidden and a fixed title.
     */
    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(thisActivity);

        topWidget.hideMusicIcon();
        topWidget.hidePostInvidition();
        topWidget.setTitle("活动报名");

        return topWidget;
    }

    /**
     * Runs the setup in this order: the birthday parts are parsed, the views are bound, the event
     * fetch is started, and then the submit and picker listeners are attached. The picker methods
     * depend on the parsed parts and on the fields bound here.
     */
    @Override
    public void onLoader() {

        dataSave = DataSave.getDataSave();
        String bithday = dataSave.Load_String("bithdayText");
        // Replacing a missing or "none" value with a zero date keeps the substring parsing below
        // from failing.
        if (bithday == null || bithday.equals("none")) {
            bithday = "0000-00-00";
        }

        // split the stored "year-month-day" text into its parts
        year = bithday.substring(0, bithday.indexOf("-", 0));
        // The month is the text between the first and second dash. For example, "2012-07-05" gives
        // year "2012", mouth "07" and day "05".
        mouth = bithday.substring(bithday.indexOf("-", 0) + 1, bithday.indexOf("-", bithday.indexOf("-", 0) + 1));
        day = bithday.substring(bithday.lastIndexOf("-") + 1, bithday.length());

        trans = new Transceiver();
        aid = getIntent().getStringExtra("aid");

        activity_title = (TextView) thisActivity.findViewById(R.id.activity_title);

        phone = (EditText) thisActivity.findViewById(R.id.phone);


        code = (EditText) thisActivity.findViewById(R.id.code);
        bbname = (EditText) thisActivity.findViewById(R.id.bbname);
        bbSex = (EditText) thisActivity.findViewById(R.id.bbSex);
        ampmEdit = (EditText) thisActivity.findViewById(R.id.ampmEdit);
        expected = (EditText) thisActivity.findViewById(R.id.expected);

        DataSave dataSave = DataSave.getDataSave();

        // The stored date is used as a hint only when it is a real date rather than "none" or the
        // zero placeholder.
        if (dataSave.Load_String("bithdayText") != null && !dataSave.Load_String("bithdayText").equals("none") && !dataSave.Load_String("bithdayText").equals("0000-00-00")) {
            expected.setHint(dataSave.Load_String("bithdayText"));
        }

        address = (EditText) thisActivity.findViewById(R.id.address);

        // The code field stays hidden until a submit reply returns validate == 1.
        code.setVisibility(View.GONE);
        GetHuoDongData();

        Button submitBtn = (Button) thisActivity.findViewById(R.id.submitBtn);

        // Enforces the server's login flag before validation starts, then hands off to disList.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (f_is_login == 1 && !Utils.isLogin()) {

                    Intent intent = new Intent();
                    intent.setClass(thisActivity, UserLoginActivity.class);
                    thisActivity.startActivity(intent);
                    return;
                }
                disList();
            }
        });

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // With TYPE_NULL, the keyboard does not edit the field, so the date comes only from the
        // picker.
        expected.setInputType(InputType.TYPE_NULL);

        // Gaining focus opens the date picker, and losing focus hides the whole panel, including
        // the extra wheels.
        expected.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                    bithdyWheel();
                } else {
                    select_type_layout.setVisibility(View.GONE);
                    wheelView2.setVisibility(View.GONE);
                    wheelView3.setVisibility(View.GONE);
                }
            }
        });

        // The click handler reopens the picker when the field already has focus, because the focus
        // listener fires only on a change of focus.
        expected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bithdyWheel();
            }
        });

        bbSex.setInputType(InputType.TYPE_NULL);

        bbSex.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                    sexWheel();
                } else {
                    select_type_layout.setVisibility(View.GONE);
                    wheelView2.setVisibility(View.GONE);
                    wheelView3.setVisibility(View.GONE);
                }
            }
        });

        bbSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexWheel();
            }
        });


        // This field has a click handler only, with no focus handler, so the time-of-day picker
        // opens just on a click.
        ampmEdit.setInputType(InputType.TYPE_NULL);

        ampmEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ampmWheel();
            }
        });
    }

    /**
     * Set by FirstTask from the "sex" and "ampm" params. Both stay 0, meaning hidden and not
     * required, until the event response arrives.
     */
    private int openSex;
    private int openAmpm;


    /**
     * Sends the posts string to the given url through the Transceiver and converts the reply,
     * passing isCode along. On a JSON or IO error, it returns the empty BaoMingInfo created at the
     * start.
     */
    public BaoMingInfo LoadAlbumList(String url, String posts) {
        BaoMingInfo lsBaoMingInfo = new BaoMingInfo();
        JSONObject obj;

        try {
            obj = trans.SendJson(url, posts);
            lsBaoMingInfo = trans.ReceiveBaoMingInfo(isCode, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lsBaoMingInfo;
    }

    /**
     * Asks the connectivity service for every network and returns true at the first one whose
     * state is CONNECTED. If no network is connected, or the list is empty, it returns false.
     */
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivity.getAllNetworks();
        NetworkInfo networkInfo;
        for (Network mNetwork : networks) {
            networkInfo = connectivity.getNetworkInfo(mNetwork);
            if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                return true;
            }
        }

        return false;
    }
}
