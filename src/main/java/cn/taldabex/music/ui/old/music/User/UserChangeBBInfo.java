/*
 * Lets the user edit one baby's profile (name, sex, birthday and note) and send it to the server.
 * onLoader parses the baby JSON passed in the launching intent, fills the fields, and wires a sex
 * options picker and a date picker that write the chosen values into the sexId, year, mouth and
 * day fields. When a network is available, the submit button starts ChangeTask, which reads those
 * fields plus the session values kept in DataSave and posts them as the EditBaby request off the
 * main thread. On an error code of 0 it broadcasts a user-info update and closes the screen;
 * otherwise it shows the server's message.
 */
package cn.taldabex.music.ui.old.music.User;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UserChangeBBInfo extends BasicActivity
{
    /**
     * Parsed from the "baby" intent extra; its top level holds f_babybirth, and a nested f_baby
     * object holds name, sex and note.
     */
    private JSONObject baby;
    private EditText edit_bbname;
    private EditText edit_sex;
    private TextView edit_birthday;
    private EditText edit_note;
    private OptionsPickerView pvSex;
    private int nWheelSel;
    private String lastTime;
    private boolean bithdayAct;
    private boolean sexAct;
    /**
     * Birthday parts sent as year, mouth and day; filled from the stored birthday by setBithdy and
     * replaced by the date picker's callback.
     */
    private String year, mouth, day;
    private DataSave dataSave;
    /**
     * Server sex code, "B" or "G"; set from the profile in onLoader and again by the sex picker.
     */
    private String sexId;
    /**
     * Sends the edited profile in the background; a new instance is made for each submit, since an
     * AsyncTask can be executed only once.
     */
    public class ChangeTask extends AsyncTask<String, Void, String>
    {
        /**
         * Response of the request; stays null when the request throws, which onPostExecute treats
         * as a silent failure.
         */
        public JSONObject jsonObject;
        public AppProgressDialog waitdialog;

        private ChangeTask()
        {
        }

        @Override
        public void onPreExecute()
        {
            // 显示等待动画
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        public String doInBackground(String... strings)
        {
            Transceiver transceiver = new Transceiver();
            FormBody.Builder formBuilder = transceiver.getFormBodyBuilder();
            try
            {
                DataSave dataSave = DataSave.getDataSave();
                // Session values from DataSave go first, then the edited fields.
                formBuilder.add("userid", dataSave.Load_String("uid"));
                formBuilder.add("sid", dataSave.Load_String("sid"));
                formBuilder.add("code", dataSave.Load_String("code"));
                formBuilder.add("btime", dataSave.Load_String("btime"));
                formBuilder.add("sid", dataSave.Load_String("sid"));
                // Name and note are read from the widgets at send time; sex and the date parts
                // come from fields that the pickers or setBithdy set.
                formBuilder.add("name", edit_bbname.getText().toString());
                formBuilder.add("sex", "" + sexId);
                formBuilder.add("year", "" + year);
                formBuilder.add("mouth", "" + mouth);
                formBuilder.add("day", "" + day);
                formBuilder.add("note", edit_note.getText().toString());
                formBuilder.add("v", "312");

                // Posts the form as the EditBaby action; a JSONException or IOException is only
                // logged and leaves jsonObject null.
                this.jsonObject = transceiver.getBbsJSONObject("EditBaby", formBuilder);
            }catch (JSONException e){
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }
            // The result travels through jsonObject rather than the return value, so onPostExecute
            // ignores its argument.
            return null;
        }

        @Override
        public void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(String jsonString)
        {
            // The wait dialog is dismissed before the early return, so it is closed on failure as
            // well as success.
            Utils.hideWait(waitdialog);
            // 请求失败时没有返回数据
            if (jsonObject == null)
            {
                return;
            }
            try{
                int errorCode=jsonObject.getInt("error");
                // Error code 0 means success: listeners for the broadcast are told to reload user
                // info, then this screen closes.
                if (errorCode==0){
                    Intent intent = new Intent();
                    intent.setAction("cn.taldabex.music");
                    intent.putExtra("msg", "userInfoUpdata");
                    thisActivity.sendBroadcast(intent);
                    thisActivity.finish();
                }else{
                    // Any other code shows the server's msg text; a response without an error key
                    // throws and is only logged.
                    Utils.showMessage(thisActivity,jsonObject.getString("msg"));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public TopWidget getTopWidget()
    {
        // 定制top标题栏
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.setTitle("修改宝宝信息");
        topWidget.hidePostInvidition();

        return topWidget;
    }

    @Override
    public int getLayout()
    {
        return R.layout.music_user_setting_bbinfo;
    }

    @Override
    public PublicWidgets getPublicWidgets()
    {
        // 可以定制需要的公共部件
        return null;
    }

    @Override
    public boolean isUseAccount()
    {
        return false;
    }

    @Override
    public void onLoader()
    {
        try
        {
            // The launching intent must carry the baby JSON as a string under "baby"; a parse
            // failure is only logged.
            baby = new JSONObject(getIntent().getStringExtra("baby"));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        edit_bbname = thisActivity.findViewById(R.id.edit_bbname);
        edit_bbname.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                // Hide the soft keyboard once the name field loses focus.
                if (!b)
                {
                    //获得系统服务
                    InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    //调用系统方法
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        edit_sex = thisActivity.findViewById(R.id.edit_sex);
        edit_birthday = thisActivity.findViewById(R.id.edit_birthday);
        edit_note = thisActivity.findViewById(R.id.edit_note);

        Button submit = (Button) thisActivity.findViewById(R.id.submit_start);
        dataSave = DataSave.getDataSave();
        // TYPE_NULL keeps the keyboard from opening for the sex and birthday fields, which only
        // the pickers fill.
        edit_birthday.setInputType(InputType.TYPE_NULL);
        edit_sex.setInputType(InputType.TYPE_NULL);
        JSONObject baby_ = null;
        try
        {
            baby_ = baby.getJSONObject("f_baby");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        edit_birthday.setText(baby.optString("f_babybirth"));
        if (baby.optString("f_babybirth") != null)
        {
            // Splitting the stored birthday into its parts lets an unchanged birthday be sent back
            // as it was loaded.
            setBithdy(baby.optString("f_babybirth"));
        }
        edit_note.setText(baby_.optString("note"));
        edit_bbname.setText(baby_.optString("name"));
        // Any sex value other than "G", including a missing one, is treated as "B".
        if (baby_.optString("sex").equals("G"))
        {
            edit_sex.setText("女");
            sexId = "G";
        } else
        {
            sexId = "B";
            edit_sex.setText("男");
        }
        // Gaining focus opens the sex picker instead of the keyboard.
        edit_sex.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if (b)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                    sexWheel();
                }
            }
        });

        // Calendar months are 0-based, so the month arguments 0 and 11 in the range bounds below
        // mean January and December.
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(1960, 0, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2099, 11, 28);
        //时间选择器
        TimePickerView pvTime = new TimePickerBuilder(this, (date, v) ->
        {//选中事件回调
            DateFormat format;
            format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The parts are stored unpadded: the fifth of March gives mouth "3" and day "5", while
            // the field shows the padded -03-05 form.
            year = calendar.get(Calendar.YEAR) + "";
            mouth = (calendar.get(Calendar.MONTH) + 1) + "";
            day = calendar.get(Calendar.DAY_OF_MONTH) + "";
            edit_birthday.setText(format.format(date));
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "时", "", "")
                .isCenterLabel(true)
                .setDividerColor(Color.DKGRAY)
                .setDate(selectedDate) // 因为系统Calendar的月份是从0-11的,所以如果是调用Calendar的set方法来设置时间,月份的范围也要是从0-11
                .setRangDate(startDate, endDate)
                .setDecorView(null)
                .build();
        edit_birthday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                pvTime.show(edit_birthday);
            }
        });

        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When Utils reports no network, no request is started.
                if(!Utils.isNetWorkAvailable(thisActivity)){
                    return;
                }
                new ChangeTask().execute("");
            }
        });
    }

    /**
     * Labels for the sex picker; index 0 maps to "B" and index 1 to "G".
     */
    final String[] sexArray = new String[]{"男", "女 "};

    public void sexWheel()
    {
        nWheelSel = 0;
        bithdayAct = false;
        sexAct = true;
        // The picker is built on the first open and reused afterwards.
        if (pvSex == null)
        {
            pvSex = new OptionsPickerBuilder(this, (options1, option2, options3, v) ->
            {
                //返回的分别是三个级别的选中位置
                if (options1 == 0)
                {
                    // Picker index 0 (男) sends "B", and index 1 sends "G", the codes the profile
                    // is read with.
                    sexId = "B";
                } else
                {
                    sexId = "G";
                }
                edit_sex.setText(sexArray[options1]);
            })
                    .isCenterLabel(true)
                    .setDividerColor(Color.DKGRAY)
                    .build();
            pvSex.setPicker(Arrays.asList(sexArray), null, null);
        }
        pvSex.show();
    }

    @Override
    public void onRefresh()
    {

    }

    @Override
    public void onLoadMore()
    {

    }

    public void setBithdy(String time2)
    {
        // Splits a yyyy-MM-dd string on hyphens and keeps the three parts as written, so padding
        // such as "07" is sent unchanged. Any other count of parts, including an empty string
        // (which splits into one empty part), stores the placeholders "0000", "00" and "00".
        String[] time2s = time2.split("\\-");
        List<String> list = Arrays.asList(time2s);
        if (list.size() != 3)
        {
            year = "0000";
            mouth = "00";
            day = "00";
            return;
        }
        year = list.get(0);
        mouth = list.get(1);
        day = list.get(2);
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Compares two dates by their yyyy-MM-dd text in the default time zone, so any two times on
     * the same calendar day match.
     */
    public static boolean isSameDay(Date day1, Date day2)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String ds1 = sdf.format(day1);
        String ds2 = sdf.format(day2);
        return ds1.equals(ds2);
    }
}
