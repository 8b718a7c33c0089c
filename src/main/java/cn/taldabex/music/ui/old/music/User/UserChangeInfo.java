/*
 * Lets the user edit their own profile (sex, birthday, province, city, location privacy and family
 * status) and submit it. onLoader parses the userinfo JSON from the intent, shows its current
 * values and binds each field to a picker. Each picker is built on first use and, on selection,
 * sets both the visible text and a field (sexId, the date parts, province, city, ys or type) that
 * ChangeTask later sends. Choosing a province clears the city, and the city picker reloads its
 * list from the current province each time it opens. On success ChangeTask stores the session
 * values the server returns in DataSave, broadcasts a user-info update and closes the screen.
 */
package cn.taldabex.music.ui.old.music.User;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldabex.music.R;
import cn.taldabex.music.model.AddressModel;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.utils.CityDataUtils;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UserChangeInfo extends BasicActivity
{
    private TimePickerView pvTime;
    private OptionsPickerView pvSex;
    private OptionsPickerView pvCity;
    private OptionsPickerView pvProvince;
    private OptionsPickerView pvType;
    private OptionsPickerView pvYs;
    public TextView edit_sex;
    public TextView edit_province;
    public TextView edit_city;
    public TextView edit_privacy;
    private TextView edit_birthday;
    public TextView edit_bbtype;
    /**
     * Server sex code: "2" for 男 and "1" for 女, the reverse of the picker index.
     */
    public String sexId;
    private JSONObject userinfo;
    /**
     * Top-level regions loaded with getAddressList(1); the province picker's selected index points
     * into this list.
     */
    private List<AddressModel> provinceList;
    /**
     * Birthday parts; they stay null unless setBithdy or the date picker sets them, and ChangeTask
     * leaves all three out of the request while any of them is null.
     */
    public String year, mouth, day;
    /**
     * province and city hold region ids, ys is 0 for public and 1 for hidden, and type is the
     * status code 1 to 4; as int fields, all four start at 0.
     */
    public int province, city, ys, type = 0;

    @Override
    public TopWidget getTopWidget()
    {
        // 定制top标题栏
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.hidePostInvidition();
        topWidget.setTitle("修改用户信息");

        return topWidget;
    }

    @Override
    public int getLayout()
    {
        return R.layout.music_user_setting_userinfo;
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
            // The launching intent must carry the profile JSON as a string under "userinfo"; a
            // parse failure is only logged.
            userinfo = new JSONObject(getIntent().getStringExtra("userinfo"));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        provinceList = CityDataUtils.Companion.getAddressList(1);

        edit_sex = thisActivity.findViewById(R.id.edit_sex);
        edit_province = thisActivity.findViewById(R.id.edit_province);
        edit_city = thisActivity.findViewById(R.id.edit_city);
        edit_birthday = thisActivity.findViewById(R.id.edit_birthday);
        edit_privacy = thisActivity.findViewById(R.id.edit_privacy);
        edit_bbtype = thisActivity.findViewById(R.id.edit_bbtype);
        Button submit = (Button) thisActivity.findViewById(R.id.submit_start);

        edit_birthday.setText(userinfo.optString("f_babybirth"));
        // setBithdy then replaces the text with f_birth when it has three parts, blanks it when
        // f_birth has any other non-empty shape, and leaves it unchanged when f_birth is empty.
        if (userinfo.optString("f_birth") != null)
        {
            setBithdy(userinfo.optString("f_birth"));
        }

        // Only "1" means 女; anything else, including a missing value, falls back to 男 with code
        // "2".
        if (userinfo.optString("f_sex").equals("1"))
        {
            edit_sex.setText("女");
            sexId = "1";//"G"
        } else
        {
            edit_sex.setText("男");
            sexId = "2";//"B"
        }
        // optInt yields 0 for a missing key, and a province of 0 makes cityWheel refuse to open
        // until a province is picked.
        province = userinfo.optInt("f_province");
        city = userinfo.optInt("f_city");

        // Ids are turned back into region names for display; an id with no match shows as empty
        // text.
        edit_province.setText(getTerritory(province + ""));
        edit_city.setText(getTerritory(city + ""));

        ys = userinfo.optInt("f_hide_city");
        // Any nonzero ys is shown as hidden.
        if (ys == 0)
        {
            edit_privacy.setText("公开");
        } else
        {
            edit_privacy.setText("隐藏");
        }

        // Codes "1" to "4" set both the label and type; any other value leaves type at 0 and the
        // label as the layout defines it.
        if (userinfo.optString("f_status").equals("1"))
        {
            edit_bbtype.setText("已有宝宝");
            type = 1;
        }
        else if (userinfo.optString("f_status").equals("2"))
        {
            edit_bbtype.setText("正在怀孕");
            type = 2;
        }
        else if (userinfo.optString("f_status").equals("3"))
        {
            edit_bbtype.setText("准备怀孕");
            type = 3;
        }
        else if (userinfo.optString("f_status").equals("4"))
        {
            edit_bbtype.setText("其它");
            type = 4;
        }

        edit_sex.setOnClickListener(v -> sexWheel());
        edit_birthday.setOnClickListener(v -> bithdyWheel());
        edit_province.setOnClickListener(v -> provinceWheel());
        edit_city.setOnClickListener(v -> cityWheel());
        edit_privacy.setOnClickListener(v -> ysWheel());
        edit_bbtype.setOnClickListener(v -> typeWheel());

        submit.setOnClickListener(v ->
        {
            if(!Utils.isNetWorkAvailable(thisActivity)){
                return;
            }
            new ChangeTask().execute("");
        });
    }

    /**
     * Picker labels, indexed by position: ys equals the privacy index, and type is the status
     * index plus one.
     */
    final String[] typeArray = new String[]{"公开", "隐藏"};
    final String[] sexArray = new String[]{"男", "女 "};
    final String[] bbArray = new String[]{"已有宝宝", "正在怀孕 ", "准备怀孕 ", "其它"};

    public void sexWheel()
    {
        // Built on first use and reused; the callback maps index 0 to "2" and index 1 to "1".
        if (pvSex == null)
        {
            pvSex = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
                if (options1 == 0)
                {
                    sexId = "2";//"B"
                } else
                {
                    sexId = "1";//"G"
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

    public void bithdyWheel()
    {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(1960, 0, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2099, 11, 28);
        // Only the first call builds the picker, so the range calendars computed above matter only
        // on that call.
        if (pvTime == null)
        {
            //时间选择器
            pvTime = new TimePickerBuilder(this, (date, v) ->
            {//选中事件回调
                DateFormat format;
                format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Stored unpadded, so the fifth of March gives mouth "3" and day "5", while the
                // field shows the padded -03-05 form.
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
        }
        pvTime.show();
    }

    public void setBithdy(String time2)
    {
        // Three cases: an empty string defaults the parts to 1980, 01 and 01 without touching the
        // text; exactly three hyphen-separated parts are kept as written and shown; anything else
        // blanks the text and leaves the parts as they were.
        String[] time2s = time2.split("\\-");
        List<String> list = Arrays.asList(time2s);

        if (time2.equals(""))
        {
            year = "1980";
            mouth = "01";
            day = "01";
        } else if (list.size() == 3)
        {
            year = list.get(0);
            mouth = list.get(1);
            day = list.get(2);
            edit_birthday.setText(time2);
        } else
        {
            edit_birthday.setText("");
        }

    }

    public void typeWheel()
    {
        if (pvType == null)
        {
            pvType = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
                // Status codes start at 1, so index 2 (准备怀孕) gives type 3.
                type = options1 + 1;
                edit_bbtype.setText(bbArray[options1]);
            })
                    .isCenterLabel(true)
                    .setDividerColor(Color.DKGRAY)
                    .build();
            pvType.setPicker(Arrays.asList(bbArray), null, null);
        }
        pvType.show();
    }

    public void ysWheel()
    {
        if (pvYs == null)
        {
            pvYs = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
                // The privacy value is the picker index itself: 0 public, 1 hidden.
                ys = options1;
                edit_privacy.setText(typeArray[options1]);
            })
                    .isCenterLabel(true)
                    .setDividerColor(Color.DKGRAY)
                    .build();
            pvYs.setPicker(Arrays.asList(typeArray), null, null);
        }
        pvYs.show();
    }

    public void provinceWheel()
    {
        if (pvProvince == null)
        {
            pvProvince = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
                // Picking a province stores its id and clears the city, since the previous city
                // belongs to the old province.
                AddressModel addressModel = provinceList.get(options1);
                edit_province.setText(addressModel.getF_description());
                province = addressModel.getF_id();
                city = 0;
                edit_city.setText("");
            })
                    .isCenterLabel(true)
                    .setDividerColor(Color.DKGRAY)
                    .build();
            pvProvince.setPicker(provinceList, null, null);
        }
        pvProvince.show();
    }

    public void cityWheel()
    {
        // A province id of 0 means none is chosen, so there is no city list to show.
        if (province == 0)
        {
            Toast.makeText(thisActivity, "请先选择省", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pvCity == null)
        {
            pvCity = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
                // The lookup uses the province that is current at selection time, which matches
                // the list set just before the picker was shown.
                AddressModel addressModel = CityDataUtils.Companion.getAddressList(province).get(options1);
                edit_city.setText(addressModel.getF_description());
                city = addressModel.getF_id();
            })
                    .isCenterLabel(true)
                    .setDividerColor(Color.DKGRAY)
                    .build();
        }
        // The options are reset on every open because the province may have changed since the
        // picker was built.
        List<AddressModel> city = CityDataUtils.Companion.getAddressList(province);
            pvCity.setPicker(city, null, null);
        pvCity.show();
    }

    /**
     * Same request flow as the other edit screens: one instance per submit, the result is kept in
     * jsonObject, and a failed request leaves it null.
     */
    public class ChangeTask extends AsyncTask<String, Void, String>
    {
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
                formBuilder.add("userid", dataSave.Load_String("uid"));
                formBuilder.add("sid", dataSave.Load_String("sid"));
                formBuilder.add("code", dataSave.Load_String("code"));
                formBuilder.add("btime", dataSave.Load_String("btime"));
                formBuilder.add("sid", dataSave.Load_String("sid"));
                // Name cannot be edited here; the loaded f_name is sent back unchanged.
                formBuilder.add("name", userinfo.optString("f_name"));
                formBuilder.add("sex", sexId);
                formBuilder.add("province", province + "");
                formBuilder.add("city", city + "");
                // The birthday is sent only when all three parts are set, so the server receives
                // either a full date or none.
                if (year != null && mouth != null && day != null)
                {
                    formBuilder.add("year", year);
                    formBuilder.add("mouth", mouth);
                    formBuilder.add("day", day);
                }
                // The privacy flag goes out as hidecity and the status code as bdstatus.
                formBuilder.add("hidecity", ys + "");
                formBuilder.add("bdstatus", type + "");

                // Posts the form as the EditUser action; exceptions are only logged and leave
                // jsonObject null.
                this.jsonObject = transceiver.getBbsJSONObject("EditUser", formBuilder);
            }catch (JSONException e){
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }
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
            Utils.hideWait(waitdialog);
            // 请求失败时没有返回数据
            if (jsonObject == null)
            {
                return;
            }
            try{
                int errorCode=jsonObject.getInt("error");
                if (errorCode==0){
                    // The response carries fresh session values, and both edit tasks read sid,
                    // uid, code and btime from DataSave, so they are saved here; Save_String takes
                    // the value first, then the key.
                    DataSave.getDataSave().Save_String(jsonObject.optString("sid"), "sid");
                    DataSave.getDataSave().Save_String(jsonObject.optString("uid"), "uid");
                    DataSave.getDataSave().Save_String(jsonObject.optString("code"), "code");
                    DataSave.getDataSave().Save_String(jsonObject.optString("btime"), "btime");

                    Intent intent = new Intent();
                    intent.setAction("cn.taldabex.music");
                    intent.putExtra("msg", "userInfoUpdata");
                    thisActivity.sendBroadcast(intent);
                    thisActivity.finish();
                }else{
                    // On a nonzero error code, the server's msg text is shown to the user.
                    String errorMsg = jsonObject != null ? jsonObject.optString("msg") : null;
                    if(errorMsg!=null){
                        Utils.showMessage(thisActivity,jsonObject.getString("msg"));
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }



    private void queryProvince()
    {

    }


    /**
     * Maps a region id, passed as text, to its display name through CityDataUtils.findAddress, or
     * returns an empty string when no region matches.
     */
    public String getTerritory(String id)
    {
        AddressModel addressModel = CityDataUtils.Companion.findAddress(id);
        if (addressModel != null)
            return addressModel.getF_description();
        return "";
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
    public void onRefresh()
    {

    }

    @Override
    public void onLoadMore()
    {

    }
}
