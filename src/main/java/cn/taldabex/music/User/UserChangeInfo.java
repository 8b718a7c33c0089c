/*
 * Edits the signed-in user's profile: it reads the profile JSON handed over in the launching
 * intent, fills read-only fields for sex, province, city, location visibility, status and
 * birthday, and lets each be changed through a bottom wheel picker or a date picker. All five
 * wheel pickers reuse one WheelView, one layout and one confirm button, so each opening method
 * resets the shared wheelIndex and raises only its own WheelShown flag, which stops listeners left
 * on the wheel by earlier pickers from writing into the wrong field. Area names and lists come
 * from the local area SQLite table. Saving posts the codes held in the fields from a background
 * task, stores the returned session values, broadcasts an update and closes the screen.
 */
package cn.taldabex.music.User;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.R;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.data.local.store.AreaDatabase;
import app.core.data.local.store.PrefsStore;

/**
 * Screen state lives in public fields shared by onCreate, the picker methods and the save task;
 * the posted values come from these fields, not from the text shown in the inputs.
 */
public class UserChangeInfo extends BasicActivity {

    /**
     * Profile parsed from the "userinfo" intent extra; every initial value below is read from it,
     * and only its f_name is sent back unchanged.
     */
    private JSONObject userInfo;
    public EditText sexInput, provinceInput, cityInput, hideCityInput, statusInput;
    private TextView birthdayView;


    //滚轮当前选中位置
    private int wheelIndex;
    /**
     * After any picker opens exactly one of these flags is true; each wheel listener returns early
     * unless its own flag is set.
     */
    public boolean sexWheelShown;
    public boolean provinceWheelShown;
    public boolean cityWheelShown;
    public boolean hideCityWheelShown;
    public boolean statusWheelShown;

    //性别 1-女 2-男
    public String sex;
    //省份id
    public int province;
    //城市id
    public int city;
    //生日
    public String birthYear;
    /**
     * birthYear, birthMonth and birthDay hold the three string parts of a yyyy-MM-dd date and are
     * posted as separate form fields.
     */
    public String birthMonth;
    public String birthDay;
    //隐藏地区
    public int hideCity;
    //孕妈状态
    public int status;

    /**
     * This screen has no refresh, loading or paging, so these overrides do nothing.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public int getLayout() {
        return R.layout.user_changeinfo;
    }

    @Override
    public void onLoader() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    /**
     * Title bar with a back button and a fixed title.
     */
    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.showBackButton();
        topWidget.setTitle("修改用户信息");
        return topWidget;
    }

    /**
     * userInfo must be parsed before the views are filled, and the views must be looked up before
     * any setText, because every step after it reads both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //获取用户信息
        try {
            this.userInfo = new JSONObject(getIntent().getStringExtra("userinfo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //输入框
        this.sexInput = (EditText) thisActivity.findViewById(R.id.sex_input);

        //省份城市输入框
        this.provinceInput = (EditText) thisActivity.findViewById(R.id.province_input);
        this.cityInput = (EditText) thisActivity.findViewById(R.id.city_input);
        this.birthdayView = (TextView) thisActivity.findViewById(R.id.birthday_text);

        //隐藏所在城市输入框
        this.hideCityInput = (EditText) thisActivity.findViewById(R.id.city_hide_input);

        //孕妈妈状态输入框
        this.statusInput = (EditText) thisActivity.findViewById(R.id.status_input);

        Button mSave = (Button) thisActivity.findViewById(R.id.save);
        // TYPE_NULL keeps these fields from taking typed input; they only take focus, and gaining
        // focus opens the matching picker.
        sexInput.setInputType(InputType.TYPE_NULL);
        provinceInput.setInputType(InputType.TYPE_NULL);
        cityInput.setInputType(InputType.TYPE_NULL);
        hideCityInput.setInputType(InputType.TYPE_NULL);
        statusInput.setInputType(InputType.TYPE_NULL);

        // The view first shows f_babybirth; setBirthday then replaces it with f_birth when that is
        // non-empty. optString gives "" for a missing key, so the check passes and setBirthday
        // takes its default branch, leaving this text in place.
        birthdayView.setText(userInfo.optString("f_babybirth"));
        if (userInfo.optString("f_birth") != null) {
            setBirthday(userInfo.optString("f_birth"));
        }


        //性别
        if (userInfo.optString("f_sex").equals("1")) {
            sexInput.setText("女");
            sex = "1";
        } else {
            // Any f_sex other than "1", including a missing key, is shown and kept as male "2".
            sexInput.setText("男");
            sex = "2";
        }


        //查询省份城市名称
        province = userInfo.optInt("f_province");
        city = userInfo.optInt("f_city");

        // Ids are turned into display names by a lookup in the area table; an id with no matching
        // row yields an empty label.
        provinceInput.setText(queryAreaName(province + ""));
        cityInput.setText(queryAreaName(city + ""));


        //隐藏城市
        hideCity = userInfo.optInt("f_hide_city");
        // hideCity 0 means the city is public; any other value is shown as hidden.
        if (hideCity == 0) {
            hideCityInput.setText("公开");
        } else {
            hideCityInput.setText("隐藏");
        }

        //孕妈状态
        if (userInfo.optString("f_status").equals("1")) {
            statusInput.setText("已有宝宝");
            status = 1;
        } else if (userInfo.optString("f_status").equals("2")) {
            statusInput.setText("正在怀孕");
            status = 2;
        } else if (userInfo.optString("f_status").equals("3")) {
            statusInput.setText("准备怀孕");
            status = 3;
        } else if (userInfo.optString("f_status").equals("4")) {
            // An f_status outside 1 to 4 matches no branch, so the field stays empty and status
            // keeps its default 0 until the status picker is used.
            statusInput.setText("其它");
            status = 4;
        }


        // Each focus listener hides the soft keyboard before opening its picker. Pickers open on
        // focus, not on click, so a field that still has focus would not reopen; the confirm
        // buttons clear focus for that reason.
        sexInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    mImm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘

                    sexWheel();
                }
            }
        });

        // The date picker starts on today's date.
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        // Calendar months start at 0, so the range runs from 23 January 1960 to 28 December 2099;
        // the time-of-day fields keep the current time.
        startDate.set(1960, 0, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2099, 11, 28);

        //时间选择器
        com.bigkoo.pickerview.a_2.a_3 pvTime = new com.bigkoo.pickerview.a_2.a_3(this, new com.bigkoo.pickerview.a_2.b_2() {

            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The date is formatted as yyyy-MM-dd so that setBirthday's split on '-' yields
                // three parts, e.g. 1985-07-04 gives "1985", "07", "04".
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                setBirthday(dateFormat.format(date));
            }
        });
        pvTime.a(new boolean[]{true, true, true, false, false, false});
        pvTime.a("年", "月", "日", "时", "", "");    //分别设置 年、月、日、时、分、秒 的单位。
        pvTime.a(true);
        pvTime.b(-12303292);
        pvTime.a(21);
        pvTime.a(selectedDate);  //设置选中时间
        pvTime.a(startDate, endDate);    //设置可选择时间范围
        pvTime.a((ViewGroup) null);

        final com.bigkoo.pickerview.a_2 pvTime2 = pvTime.a();
        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pvTime2.a(birthdayView);
            }
        });

        provinceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    mImm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘

                    provinceWheel();
                }
            }
        });

        cityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    mImm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘

                    cityWheel();
                }
            }
        });

        hideCityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    mImm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘

                    showHideCityWheel();
                }
            }
        });

        statusInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    mImm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘

                    showStatusWheel();
                }
            }
        });

        // Saving starts only when a network is reported available; otherwise the click does
        // nothing. The string argument is not read by doInBackground.
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(thisActivity)) {
                    UserChangeInfo.EditUserTask task = new UserChangeInfo.EditUserTask();
                    task.execute("");
                }
            }
        });
    }

    /**
     * onPause and onResume each report to the statistics service, so the two calls stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(thisActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(thisActivity);
    }

    /**
     * onPreExecute shows a loading dialog on the UI thread; doInBackground builds and posts the
     * multipart form and stores the parsed reply in the response field instead of returning it;
     * onPostExecute reads that field on the UI thread. The String result is always null.
     */
    private class EditUserTask extends AsyncTask<String, Integer, String> {

        //进度条提示框
        private LoadingDialog loadingDialog;
        /**
         * Written on the background thread and read in onPostExecute; AsyncTask makes writes in
         * doInBackground visible to onPostExecute.
         */
        JSONObject response;

        @Override
        protected String doInBackground(String... urls) {
            ApiClient client = new ApiClient(thisActivity);
            try {
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                PrefsStore prefsStore = new PrefsStore(thisActivity);
                // Session credentials saved in preferences are sent with every edit so the server
                // can identify the user.
                reqEntity.addPart("userid", new StringBody(prefsStore.getString("uid"), Charset.forName("UTF-8")));
                reqEntity.addPart("sid", new StringBody(prefsStore.getString("sid"), Charset.forName("UTF-8")));
                reqEntity.addPart("code", new StringBody(prefsStore.getString("code"), Charset.forName("UTF-8")));
                reqEntity.addPart("btime", new StringBody(prefsStore.getString("btime"), Charset.forName("UTF-8")));
                reqEntity.addPart("sid", new StringBody(prefsStore.getString("sid"), Charset.forName("UTF-8")));

                // Profile values come from the activity's fields, so what is posted is whatever
                // the wheel listeners or confirm buttons last wrote; the int fields become text by
                // string concatenation.
                reqEntity.addPart("name", new StringBody(userInfo.optString("f_name"), Charset.forName("UTF-8")));
                reqEntity.addPart("sex", new StringBody(sex, Charset.forName("UTF-8")));
                reqEntity.addPart("province", new StringBody("" + province, Charset.forName("UTF-8")));
                reqEntity.addPart("city", new StringBody("" + city, Charset.forName("UTF-8")));
                reqEntity.addPart("year", new StringBody(birthYear, Charset.forName("UTF-8")));
                reqEntity.addPart("mouth", new StringBody(birthMonth, Charset.forName("UTF-8")));
                reqEntity.addPart("day", new StringBody(birthDay, Charset.forName("UTF-8")));
                reqEntity.addPart("hidecity", new StringBody(hideCity + "", Charset.forName("UTF-8")));
                reqEntity.addPart("bdstatus", new StringBody("" + status, Charset.forName("UTF-8")));

                // Any of the caught exceptions is only logged and leaves response null, which
                // onPostExecute treats as failure without showing a message.
                response = client.postMultipart("EditUser", reqEntity);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown before the request and dismissed first thing in onPostExecute,
            // whatever the outcome.
            loadingDialog = AppUtils.showLoadingDialog(thisActivity);
        }

        @Override
        protected void onPostExecute(String result) {
            AppUtils.dismissLoadingDialog(thisActivity, loadingDialog);
            try {
                // An error value of 0 means success. The reply's session values replace the stored
                // ones (saveString takes the value first, then the key), a broadcast carrying msg
                // "userInfoUpdata" tells receivers the profile changed, and the screen closes.
                if (response != null && response.getInt("error") == 0) {
                    PrefsStore prefsStore = new PrefsStore(thisActivity);
                    //用户sid
                    prefsStore.saveString(response.optString("sid"), "sid");
                    //用户id
                    prefsStore.saveString(response.optString("uid"), "uid");
                    //code
                    prefsStore.saveString(response.optString("code"), "code");
                    prefsStore.saveString(response.optString("btime"), "btime");
                    Intent intent = new Intent();
                    intent.setAction("cn.taldabex.music");
                    intent.putExtra("msg", "userInfoUpdata");
                    thisActivity.sendBroadcast(intent);
                    thisActivity.finish();
                } else {
                    // On failure the server's msg is shown as a toast. A missing msg makes
                    // optString return "", so getString throws; the exception is caught and only
                    // logged, and no toast appears.
                    String msg = null;
                    if (response != null) {
                        msg = response.optString("msg");
                    }

                    if (msg != null) {
                        AppUtils.showToast(thisActivity, response.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * wheelIndex restarts at 0, so confirming without scrolling takes the first entry.
     */
    public void sexWheel() {
        wheelIndex = 0;
        sexWheelShown = true;
        provinceWheelShown = false;
        cityWheelShown = false;
        hideCityWheelShown = false;
        statusWheelShown = false;
        final WheelView sexWheel = (WheelView) thisActivity.findViewById(R.id.wheel);
        final LinearLayout wheelLayout = (LinearLayout) thisActivity.findViewById(R.id.sex_wheel_layout);
        WheelView wheel2 = (WheelView) thisActivity.findViewById(R.id.wheel2);
        WheelView wheel3 = (WheelView) thisActivity.findViewById(R.id.wheel3);
        wheel2.setVisibility(View.GONE);
        wheel3.setVisibility(View.GONE);

        Button mOk = (Button) thisActivity.findViewById(R.id.cancel_sex_wheel);

        wheelLayout.setVisibility(View.VISIBLE);

        // Index 0 is male with code "2" and index 1 is female with code "1", the reverse of the
        // code order.
        final String[] sexNames = new String[2];
        sexNames[0] = "男";
        sexNames[1] = "女 ";

        sexWheel.setVisibleItems(5);
        sexWheel.setAdapter(new ArrayWheelAdapter<String>(sexNames));

        // Updates sex live while the wheel scrolls. This listener is never removed, so it stays on
        // the shared wheel; the sexWheelShown check keeps it quiet while another picker uses the
        // wheel. It sets wheelIndex before that check, which does no harm because every listener
        // writes the same newValue.
        OnWheelChangedListener changedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                wheelIndex = newValue;
                if (!sexWheelShown) {
                    return;
                }
                sexInput.setText(sexNames[newValue]);

                if (newValue == 0) {
                    sex = "2";
                } else {
                    sex = "1";
                }
            }
        };
        sexWheel.addChangingListener(changedListener);


        // Confirm hides the picker, then commits the entry under wheelIndex; clearing focus lets
        // the next tap refocus the field and reopen the picker.
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wheelLayout != null) {
                    wheelLayout.setVisibility(View.GONE);
                    sexInput.clearFocus();
                }

                sex = wheelIndex == 0 ? "2" : "1";
                sexInput.setText(sexNames[wheelIndex]);
            }
        });


    }

    /**
     * Lists provinces from the area table for the shared wheel; choosing a new province resets the
     * city because the old city may not belong to it.
     */
    public void provinceWheel() {
        wheelIndex = 0;
        sexWheelShown = false;
        provinceWheelShown = true;
        cityWheelShown = false;
        hideCityWheelShown = false;
        statusWheelShown = false;
        final WheelView provinceWheel = (WheelView) thisActivity.findViewById(R.id.wheel);
        WheelView wheel2 = (WheelView) thisActivity.findViewById(R.id.wheel2);
        WheelView wheel3 = (WheelView) thisActivity.findViewById(R.id.wheel3);
        wheel2.setVisibility(View.GONE);
        wheel3.setVisibility(View.GONE);

        Button mOk = (Button) thisActivity.findViewById(R.id.cancel_sex_wheel);

        final LinearLayout wheelLayout = (LinearLayout) thisActivity.findViewById(R.id.sex_wheel_layout);
        wheelLayout.setVisibility(View.VISIBLE);

        //查询省份列表
        AreaDatabase mAreaDatabase = new AreaDatabase(thisActivity);
        try {
            mAreaDatabase.createDatabase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        SQLiteDatabase db = null;
        try {
            db = mAreaDatabase.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }

        // Provinces are the rows whose f_parent_id is 1. Names and ids go into parallel arrays by
        // row position, so index i in both arrays refers to the same row.
        String sql = "select f_id,f_description from em_territory where f_parent_id = 1";

        Cursor cursor = db.rawQuery(sql, null);
        final String[] provinceNames = new String[cursor.getCount()];
        final String[] provinceIds = new String[cursor.getCount()];

        // Moving to the first row on the first pass and to the next row afterwards visits each row
        // once, in query order.
        for (int i = 0; i < cursor.getCount(); i++) {
            if (i == 0) {
                cursor.moveToFirst();
            } else {
                cursor.moveToNext();
            }

            provinceNames[i] = cursor.getString(cursor.getColumnIndex("f_description"));
            provinceIds[i] = cursor.getString(cursor.getColumnIndex("f_id"));
        }

        provinceWheel.setVisibleItems(5);
        provinceWheel.setAdapter(new ArrayWheelAdapter<String>(provinceNames));

        // A live change stores the new province and clears the city to 0, so the city picker must
        // be used again.
        final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                wheelIndex = newValue;
                if (!provinceWheelShown) {
                    return;
                }
                provinceInput.setText(provinceNames[newValue]);
                province = Integer.parseInt(provinceIds[newValue]);

                //重置城市信息
                cityInput.setText("");
                city = 0;
            }
        };
        provinceWheel.addChangingListener(changedListener);


        // Example: the stored province is the third entry and the user confirms without scrolling;
        // wheelIndex is 0, the ids differ, so the first province is taken and the city is reset to
        // 0. The listener is removed so later scrolls for other pickers cannot reach it.
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelLayout.setVisibility(View.GONE);
                // The province under the wheel is taken, and a changed province clears the city.
                // The label is then taken from wheelIndex.
                if (province != Integer.parseInt(provinceIds[wheelIndex])) {
                    provinceInput.setText(provinceNames[wheelIndex]);
                    province = Integer.parseInt(provinceIds[wheelIndex]);
                    cityInput.setText("");
                    city = 0;
                }
                provinceWheel.removeChangingListener(changedListener);
                provinceInput.clearFocus();
                provinceInput.setText(provinceNames[wheelIndex]);
            }
        });

        // The cursor and database can be closed right away because the listeners only use the
        // copied arrays.
        cursor.close();

        db.close();

    }

    /**
     * Lists the cities of the current province, so the province must be set first; the query uses
     * whatever id province holds, including 0 after nothing has been chosen.
     */
    public void cityWheel() {
        wheelIndex = 0;
        sexWheelShown = false;
        provinceWheelShown = false;
        cityWheelShown = true;
        hideCityWheelShown = false;
        statusWheelShown = false;
        final WheelView cityWheel = (WheelView) thisActivity.findViewById(R.id.wheel);
        WheelView wheel2 = (WheelView) thisActivity.findViewById(R.id.wheel2);
        WheelView wheel3 = (WheelView) thisActivity.findViewById(R.id.wheel3);
        wheel2.setVisibility(View.GONE);
        wheel3.setVisibility(View.GONE);

        Button mOk = (Button) thisActivity.findViewById(R.id.cancel_sex_wheel);

        final LinearLayout wheelLayout = (LinearLayout) thisActivity.findViewById(R.id.sex_wheel_layout);
        wheelLayout.setVisibility(View.VISIBLE);

        //查询当前省份下的城市列表
        AreaDatabase mAreaDatabase = new AreaDatabase(thisActivity);
        try {
            mAreaDatabase.createDatabase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        SQLiteDatabase db = null;
        try {
            db = mAreaDatabase.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }

        String sql = "select f_id,f_description from em_territory where f_parent_id = ?";

        // The province id is passed as a bound parameter rather than being joined into the SQL
        // text.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(province)});
        final String[] cityNames = new String[cursor.getCount()];
        final String[] cityIds = new String[cursor.getCount()];

        for (int i = 0; i < cursor.getCount(); i++) {
            if (i == 0) {
                cursor.moveToFirst();
            } else {
                cursor.moveToNext();
            }

            cityNames[i] = cursor.getString(cursor.getColumnIndex("f_description"));
            cityIds[i] = cursor.getString(cursor.getColumnIndex("f_id"));
        }

        cityWheel.setVisibleItems(5);
        cityWheel.setAdapter(new ArrayWheelAdapter<String>(cityNames));

        final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                wheelIndex = newValue;
                if (!cityWheelShown) {
                    return;
                }
                cityInput.setText(cityNames[newValue]);
                city = Integer.parseInt(cityIds[newValue]);
            }
        };

        cityWheel.addChangingListener(changedListener);


        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelLayout.setVisibility(View.GONE);
                // A city of 0 (cleared by a province change) first takes the first entry, but the
                // lines after the listener removal then set city from wheelIndex, so the result is
                // always the entry under the wheel.
                if (city == 0) {
                    cityInput.setText(cityNames[0]);
                    city = Integer.parseInt(cityIds[0]);
                }
                cityWheel.removeChangingListener(changedListener);
                cityInput.clearFocus();
                city = Integer.parseInt(cityIds[wheelIndex]);
                cityInput.setText(cityNames[wheelIndex]);
            }
        });

        cursor.close();

        db.close();

    }

    /**
     * The wheel index doubles as the stored code: index 0 is public (0) and index 1 is hidden (1).
     */
    public void showHideCityWheel() {
        wheelIndex = 0;
        sexWheelShown = false;
        provinceWheelShown = false;
        cityWheelShown = false;
        hideCityWheelShown = true;
        statusWheelShown = false;
        final WheelView hideCityWheel = (WheelView) thisActivity.findViewById(R.id.wheel);
        WheelView wheel2 = (WheelView) thisActivity.findViewById(R.id.wheel2);
        WheelView wheel3 = (WheelView) thisActivity.findViewById(R.id.wheel3);
        wheel2.setVisibility(View.GONE);
        wheel3.setVisibility(View.GONE);

        Button mOk = (Button) thisActivity.findViewById(R.id.cancel_sex_wheel);

        final LinearLayout wheelLayout = (LinearLayout) thisActivity.findViewById(R.id.sex_wheel_layout);
        wheelLayout.setVisibility(View.VISIBLE);

        final String[] hideCityName = new String[2];
        hideCityName[0] = "公开";
        hideCityName[1] = "隐藏";

        hideCityWheel.setVisibleItems(5);
        hideCityWheel.setAdapter(new ArrayWheelAdapter<String>(hideCityName));

        final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                wheelIndex = newValue;
                if (!hideCityWheelShown) {
                    return;
                }
                hideCityInput.setText(hideCityName[newValue]);
                hideCity = newValue;
            }
        };
        hideCityWheel.addChangingListener(changedListener);
        // Moves the wheel to its first entry so the position on screen matches wheelIndex 0.
        hideCityWheel.setCurrentItem(0);


        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelLayout.setVisibility(View.GONE);
                // Whatever this branch sets, hideCity is overwritten below with wheelIndex, so the
                // confirmed value is the entry under the wheel.
                if (hideCity == 0) {
                    hideCity = 0;
                    hideCityInput.setText(hideCityName[0]);
                }
                hideCityWheel.removeChangingListener(changedListener);
                hideCityInput.clearFocus();
                hideCity = wheelIndex;
                hideCityInput.setText(hideCityName[wheelIndex]);
            }
        });

    }

    /**
     * The status code is the wheel index plus one, e.g. index 2 gives status 3 with the third
     * label.
     */
    public void showStatusWheel() {
        wheelIndex = 0;
        sexWheelShown = false;
        provinceWheelShown = false;
        cityWheelShown = false;
        hideCityWheelShown = false;
        statusWheelShown = true;
        final WheelView statusWheel = (WheelView) thisActivity.findViewById(R.id.wheel);
        WheelView wheel2 = (WheelView) thisActivity.findViewById(R.id.wheel2);
        WheelView wheel3 = (WheelView) thisActivity.findViewById(R.id.wheel3);
        wheel2.setVisibility(View.GONE);
        wheel3.setVisibility(View.GONE);

        Button mOk = (Button) thisActivity.findViewById(R.id.cancel_sex_wheel);

        final LinearLayout wheelLayout = (LinearLayout) thisActivity.findViewById(R.id.sex_wheel_layout);
        wheelLayout.setVisibility(View.VISIBLE);

        final String[] statusName = new String[4];
        statusName[0] = "已有宝宝";
        statusName[1] = "正在怀孕 ";
        statusName[2] = "准备怀孕 ";
        statusName[3] = "其它";

        statusWheel.setVisibleItems(5);
        statusWheel.setAdapter(new ArrayWheelAdapter<String>(statusName));

        final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                wheelIndex = newValue;
                if (!statusWheelShown) {
                    return;
                }

                statusInput.setText(statusName[newValue]);
                status = newValue + 1;
            }
        };
        statusWheel.addChangingListener(changedListener);

        statusWheel.setCurrentItem(0);

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelLayout.setVisibility(View.GONE);
                // A status of 0 from an unknown f_status is set to 1 here, but status is then
                // always recomputed from wheelIndex + 1 below.
                if (status == 0) {
                    status = 1;
                    statusInput.setText(statusName[0]);
                }
                statusWheel.removeChangingListener(changedListener);
                statusInput.clearFocus();
                status = wheelIndex + 1;
                statusInput.setText(statusName[wheelIndex]);
            }
        });

    }


    /**
     * Splits a yyyy-MM-dd string into the three birth fields and shows it. An empty string
     * defaults the fields to 1980-01-01 without changing the displayed text; any other input needs
     * at least three '-'-separated parts, e.g. "1990-05-20" gives "1990", "05", "20".
     */
    public void setBirthday(String birthday) {

        List<String> birthdayArr = Arrays.asList(birthday.split("\\-"));

        if (birthday.equals("")) {
            birthYear = "1980";
            birthMonth = "01";
            birthDay = "01";
        } else {
            birthYear = birthdayArr.get(0);
            birthMonth = birthdayArr.get(1);
            birthDay = birthdayArr.get(2);

            birthdayView.setText(birthday);
        }

    }

    //查询区域名称
    public String queryAreaName(String areaId) {
        // Looks up one row by f_id and returns its description, or "" when no row matches; the
        // database is opened and closed on every call, including twice in onCreate.
        String description = "";
        AreaDatabase mAreaDatabase = new AreaDatabase(thisActivity);
        try {
            // A failure to prepare the database is rethrown as an Error, which this method does
            // not catch.
            mAreaDatabase.createDatabase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        SQLiteDatabase db = null;
        try {
            db = mAreaDatabase.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }


        String sql = "select f_id,f_description from em_territory where f_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(areaId)});

        // Only the first matching row is read.
        if (cursor != null && cursor.moveToFirst()) {
            description = cursor.getString(cursor.getColumnIndex("f_description"));
        }
        if (cursor != null) {
            cursor.close();
        }

        db.close();
        return description;
    }


}
