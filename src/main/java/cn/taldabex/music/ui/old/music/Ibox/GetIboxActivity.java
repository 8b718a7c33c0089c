/*
 * Runs a form for applying for a gift box, or for editing an earlier application when the intent
 * carries "UPDATEINFO" set to "INFO". The form takes a name, phone, SMS code, province and city
 * from the local em_territory table, an address, a due date and a photo. Submitting starts a chain
 * of AsyncTasks. IsRightNumTask checks the SMS code, then SubMitTask posts the form to iBoxReg or
 * iBoxUpdate, then UploadTask sends the photo under the returned boxid, and on success the
 * activity broadcasts and finishes. The tasks share province, city, picSubType, fileStr, boxId and
 * waitdialog. The province, city and date pickers all reuse one wheel panel, and the proAction,
 * cityAction and bithdayAction flags decide which picker's listener may write.
 */
package cn.taldabex.music.ui.old.music.Ibox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataBase;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.ImageUtils;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetIboxActivity extends Activity{
	private Activity thisActivity;
    private boolean isSmsNumRight = false; //验证码是否正确
    private DataSave dataSave;
    /**
     * Territory f_id of the chosen province; 0 means none chosen, and both submit handlers refuse
     * to continue while it is 0.
     */
    private int province;
    /**
     * Territory f_id of the chosen city; 0 means none chosen. Pressing OK in the province picker
     * sets it back to 0, so a new city must be picked after every province change.
     */
    private int city;
    private TextView et_province;
    private TextView et_city;
    private EditText et_user_real_name;
    private EditText et_user_gift_telnum;
    private TextView et_user_get_smsnum;
    private EditText et_user_real_address;
    private EditText et_user_get_yuchanqi;
    private EditText get_sms_num;
    private ArrayAdapter<CharSequence> submit_adapter;
    private JSONObject smsJsonObject;
    private Timer timer ;
    /**
     * True only when the intent supplied a province extra. SubMitTask reads it to decide whether a
     * photo upload must follow a successful registration.
     */
    private boolean isChange;
    private ImageView submit_file_img;
    private ImageView submit_btn;
    private RadioGroup mRg;
    private String day;
    private String year;
    private String mouth;
    private Button button_send;
    /**
     * Mode flags for the shared "type" wheel. Each picker sets its own flag to true and the other
     * two to false, so a listener left over from an earlier picker cannot overwrite province, city
     * or year.
     */
    private Boolean proAction, cityAction,bithdayAction,picAction;
    /**
     * Image type sent as "imgType". The radio group sets 0 or 1; an extra of 2 leaves both buttons
     * unchecked in initView.
     */
    private int picSubType = 0;
    private String ADD;
    private String NAME;
    private String TEL;
    /**
     * Path of the saved photo to upload; it stays null until onActivityResult stores one, and both
     * submit handlers stop while it is null.
     */
    private String fileStr;
	private RadioButton rb0;
	private RadioButton rb1;
	/**
	 * Box id returned by a successful SubMitTask; it stays -1 until then and is sent by UploadTask
	 * as "boxid".
	 */
	private int boxId = -1;
    /**
     * SHOW_DATAPICK is the message code dateHandler reacts to; DATE_DIALOG_ID is the id handed to
     * showDialog and onCreateDialog.
     */
    private static final int SHOW_DATAPICK = 0;
    private static final int DATE_DIALOG_ID = 1;
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Fallback dialog, created in initView and returned by onCreateDialog for any id other than
     * DATE_DIALOG_ID.
     */
    AlertDialog dialog = null;
    /**
     * The value "INFO" selects edit mode: onCreate prefills the fields from extras and SubMitTask
     * calls iBoxUpdate instead of iBoxReg.
     */
    private String updateStr ="";
    /**
     * Request codes for startActivityForResult; onActivityResult tells camera, gallery and crop
     * results apart by them.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int CAMERA_WITH_DATA = 3023;
    private static final int CROP_WITH_DATA = 3024;
	private boolean IsLogIn = false;
	/**
	 * One progress dialog is shared across the submit chain. IsRightNumTask shows it, each failure
	 * path hides it, and UploadTask hides it when it finishes.
	 */
	private AppProgressDialog waitdialog;
    // 日期控件的日期对话框
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDateDisplay();
        }
    };
    /**
     * Posting a message whose what equals SHOW_DATAPICK opens the date dialog through the legacy
     * showDialog and onCreateDialog path.
     */
    Handler dateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_DATAPICK) {
                showDialog(DATE_DIALOG_ID);
            }
        }
    };

    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        // Utils.fixOrientation runs only on API 26, and only for translucent or floating windows.
        // It runs before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && Utils.isTranslucentOrFloating(this)) {
            Utils.fixOrientation(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_getibox);
        Utils.setStatusBar(this,0);
        this.thisActivity = this;
        //返回
        Utils.goBack(this);

        // Every extra is read as a String. The province, city and picSubType extras go through
        // Integer.parseInt, so a non-numeric value throws NumberFormatException here; a missing
        // extra falls back to 0.
        updateStr = this.getIntent().getStringExtra("UPDATEINFO");
        NAME = this.getIntent().getStringExtra("NAME");
        TEL = this.getIntent().getStringExtra("TEL");
        String PROVINCE = this.getIntent().getStringExtra("province");
        String CITY = this.getIntent().getStringExtra("city");
        ADD = this.getIntent().getStringExtra("ADD");
        String PICTYPE = this.getIntent().getStringExtra("picSubType");
        if (PROVINCE != null){
            province = Integer.parseInt(PROVINCE);
            isChange = true;
        }else {
            province = 0;
            isChange = false;
        }
		if (CITY != null){
			city = Integer.parseInt(CITY);
		}else {
			city = 0;
		}
        if (PICTYPE != null){
            picSubType = Integer.parseInt(PICTYPE);
        }else {
            picSubType = 0;
        }

        // Without network, neither initView nor the config request runs, and onCreate stops here.
        if (Utils.isNetWorkAvailable(thisActivity)) {
            // isLogIn must run before initView, because it assigns dataSave and initView reads the
            // stored baby data through it. The login prompt does not block, so initView still runs
            // while the prompt is showing.
            isLogIn();
            initView();
            // Seeds the date fields with today so the DatePickerDialog, if opened, starts there.
            Calendar currentDate = Calendar.getInstance();
            mYear = currentDate.get(Calendar.YEAR);
            mMonth = currentDate.get(Calendar.MONTH);
            mDay = currentDate.get(Calendar.DAY_OF_MONTH);
            // Fetches the server config that relabels the two image-type radio buttons.
            new GetconfigTask().execute("");
        } else {
            Utils.showMessageToast(thisActivity, "亲，网络中断啦！");
            return;
        }

        // Only edit mode prefills name, phone and address. The province and city texts come from
        // the database lookup in initView, driven by the ids parsed above.
        if(updateStr != null && !updateStr.equals("")){
            if(updateStr.equals("INFO")){
                et_user_real_name.setText(NAME);
                et_user_gift_telnum.setText(TEL);
                et_user_real_address.setText(ADD);
            }
        }

        // The checks run in a fixed order, and the first one that fails shows its message and
        // stops. Only the province check uses showMessage instead of a toast. No network call
        // starts until a photo path exists.
        button_send = (Button)findViewById(R.id.button_send);
        button_send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_user_real_name.getText().toString().equals("")) {
                    Utils.showMessageToast(thisActivity, "姓名不能为空");
                    return;
                }
                if (et_user_gift_telnum.getText().toString().equals("")) {
                    Utils.showMessageToast(thisActivity, "手机号不能为空");
                    return;
                }
                if (get_sms_num.getText().toString().equals("")) {
                    Utils.showMessageToast(thisActivity, "验证码不能为空");
                    return;
                }
                if(province == 0){
                    Utils.showMessage(thisActivity, "请选择省份");
                    return ;
                }
                if(city == 0){
                    Utils.showMessageToast(thisActivity, "请选择城市");
                    return ;
                }
                if (et_user_real_address.getText().toString().equals("")) {
                    Utils.showMessageToast(thisActivity, "详细地址不能为空");
                    return;
                }
                if (fileStr==null) {
                    Utils.showMessageToast(thisActivity, "请先选择照片");
                    Utils.hideWait(waitdialog);
                    return;
                }

				// Starts the submit chain by validating the SMS code; the next tasks are launched
				// from its onPostExecute.
				new IsRightNumTask().execute("");
            }
        });
    }

    /**
     * Treats the user as logged out when the stored sid is "none" or the uid is empty. Both
     * buttons finish this activity; the positive one first opens UserLoginActivity with the extras
     * "GETIBOX" and "IBOX".
     */
    private void isLogIn(){
        dataSave = DataSave.getDataSave();
        if (dataSave.Load_String("sid").equals("none") || dataSave.Load_String("uid").equals("")) {
            new AlertDialog.Builder(thisActivity)
                    .setTitle("温馨提示")
                    .setMessage("亲，只有登陆才能申请礼包，是否马上登陆？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Utils.goToActivity(thisActivity,UserLoginActivity.class, "GETIBOX","IBOX");
                            thisActivity.finish();
							IsLogIn = true;
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            thisActivity.finish();

                        }
                    }).show();
        }
    }

    /**
     * Binds the form views and fills in the stored due date. It applies picSubType to the radio
     * buttons and turns the province and city ids into display names from the local database. It
     * also wires every click listener, including the submit button.
     */
    private void initView(){
        dialog = new AlertDialog.Builder(thisActivity).create();
        et_province = (TextView) findViewById(R.id.et_province);
        et_city = (TextView) findViewById(R.id.et_city);
        et_user_real_name = (EditText) findViewById(R.id.et_user_real_name);
        et_user_gift_telnum = (EditText) findViewById(R.id.et_user_gift_telnum);
        et_user_get_smsnum = (TextView) findViewById(R.id.et_user_get_smsnum);
        et_user_real_address = (EditText) findViewById(R.id.et_user_real_address);
        et_user_get_yuchanqi = (EditText) findViewById(R.id.et_user_get_yuchanqi);
        get_sms_num = (EditText) findViewById(R.id.get_sms_num);
        rb0 = (RadioButton)thisActivity.findViewById(R.id.rb0);
        rb1 = (RadioButton)thisActivity.findViewById(R.id.rb1);
		// Prefers the f_babybirth value from the stored "baby" JSON; without it, falls back to the
		// saved "bithdayText" string.
		if(dataSave.LoadObjectJson("baby") != null){
			et_user_get_yuchanqi.setText(dataSave.LoadObjectJson("baby").optString("f_babybirth"));
		}else{
			et_user_get_yuchanqi.setText(dataSave.Load_String("bithdayText"));
		}
		et_user_get_yuchanqi.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bithdyWheel();
			}
		});
        // picSubType 0 keeps the layout's default check state, 1 checks rb1 only, and 2 clears
        // both.
        if(picSubType == 1){
            rb0.setChecked(false);
            rb1.setChecked(true);
        }else if(picSubType == 2){
            rb0.setChecked(false);
            rb1.setChecked(false);
        }
        // An IOException while creating the database is turned into an Error, so it is not caught
        // by the Exception handler below and ends the app.
        DataBase dataBase = new DataBase();
        try {
            dataBase.createDataBase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        SQLiteDatabase db = dataBase.openDataBase();
        // 选择省字段
        String select_province = "select f_id,f_description from em_territory where f_id = "+province;
        // 选择城市字段
        String select_city = "select f_id,f_description from em_territory where f_id = "+city;
        Cursor cur = null, cur1 = null;
        try {
            // 选择省
            cur = db.rawQuery(select_province, null);
            cur.moveToFirst();
            et_province.setText(cur.getString(cur
                    .getColumnIndex("f_description")) + " ");
            cur1 = db.rawQuery(select_city, null);
            cur1.moveToFirst();
            et_city.setText(cur1.getString(cur1
                    .getColumnIndex("f_description")) + " ");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursors, the helper and the database are closed whether or not the lookups
            // succeeded.
            if (cur != null) cur.close();
            if (cur1 != null) cur1.close();
            dataBase.close();
            db.close();
        }

        // Sends a code for any non-empty phone field; the number's format is not checked here.
        et_user_get_smsnum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送验证码
                if (!et_user_gift_telnum.getText().toString().equals("")) {
                    new PhoneSendSmsTask().execute("");
                } else {
                    Toast.makeText(thisActivity, "请输入合法的手机号码", Toast.LENGTH_SHORT).show();
                }
            }
        });
        get_sms_num.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Tapping the preview image opens the camera or gallery chooser.
        submit_file_img = (ImageView) findViewById(R.id.submit_file_img);
        submit_file_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPickPhotoAction();
            }
        });
        // The pickers also hide the soft keyboard, because the wheel panel sits in the same window
        // as the text fields.
        et_province.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                provinceWheel();
                coloseInputSoft();
            }
        });

        et_city.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                cityWheel();
                coloseInputSoft();
            }
        });
        // This replaces the due-date listener set earlier, since a view keeps only its last click
        // listener; taps now also close the keyboard.
        et_user_get_yuchanqi.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                bithdyWheel();
                coloseInputSoft();
            }
        });
        mRg = (RadioGroup)thisActivity.findViewById(R.id.mRg);
        // Maps the checked button to picSubType: rb0 gives 0 and rb1 gives 1. Any other id leaves
        // the value as it was.
        mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (mRg.getCheckedRadioButtonId()){
                    case R.id.rb0:
                        picSubType = 0;
                        break;
                    case R.id.rb1:
                        picSubType = 1;
                        break;
                }
            }
        });
        // Runs the same checks in the same order as button_send, then starts the same
        // IsRightNumTask chain.
        submit_btn = (ImageView) thisActivity.findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_user_real_name.getText().toString().equals("")) {
                    Utils.showMessageToast(thisActivity, "姓名不能为空");
                    return;
                }
                if (et_user_gift_telnum.getText().toString().equals("")) {
                    Utils.showMessageToast(thisActivity, "手机号不能为空");
                    return;
                }
                if (get_sms_num.getText().toString().equals("")) {
                    Utils.showMessageToast(thisActivity, "验证码不能为空");
                    return;
                }
                if(province == 0){
                    Utils.showMessage(thisActivity, "请选择省份");
                    return ;
                }
                if(city == 0){
                    Utils.showMessageToast(thisActivity, "请选择城市");
                    return ;
                }
                if (et_user_real_address.getText().toString().equals("")) {
                    Utils.showMessageToast(thisActivity, "详细地址不能为空");
                    return;
                }
                if (fileStr==null) {
                    Utils.showMessageToast(thisActivity, "请先选择照片");
                    Utils.hideWait(waitdialog);
                    return;
                }
                new IsRightNumTask().execute("");
            }
        });
    }
    /**
     * Resets the stored date to today and shows it in the due-date field.
     */
    private void setDateTime() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
    }
    //---------------------------------------------------
    // 更新日期和时间信息
    private void updateDateDisplay() {
        et_user_get_yuchanqi.setText(new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                .append("-").append((mDay < 10) ? "0" + mDay : mDay));
    }

    //--------------------------------------
    // 此方法只调用一次
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
                        mDay);
        }
        return dialog;
    }

    // 此方法会调用多次
    public void onPrepareDialog(int id, Dialog langDialog) {
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) langDialog).updateDate(mYear, mMonth, mDay);
                break;
        }
    }
    /********************* 省份选择 ***********************/
    public void provinceWheel() {
        proAction = true;
        cityAction = false;
        bithdayAction = false;
        final WheelView mCurrentProvince = (WheelView) thisActivity
                .findViewById(R.id.type);
        final LinearLayout select_type_layout = (LinearLayout) thisActivity
                .findViewById(R.id.select_type_layout);
        final WheelView mCurrentStatus = (WheelView) thisActivity
                .findViewById(R.id.status);
        final WheelView mCurrentStatus1 = (WheelView) thisActivity
                .findViewById(R.id.status1);
        mCurrentStatus.setVisibility(View.GONE);
        mCurrentStatus1.setVisibility(View.GONE);
        final Button OK = (Button) thisActivity.findViewById(R.id.OK);
        select_type_layout.setVisibility(View.VISIBLE);
        DataBase dataBase = new DataBase();
        try {
            dataBase.createDataBase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        SQLiteDatabase db = dataBase.openDataBase();
        // 省份字段
        String strSql = "select f_id,f_description from em_territory where f_parent_id = 1";
        Cursor cur = db.rawQuery(strSql, null);
        final String province_type[] = new String[cur.getCount()];
        final String province_id_type[] = new String[cur.getCount()];
        // The first pass moves to the first row and later passes step forward, so index i holds
        // the same row in both the name and id arrays.
        for (int i = 0; i < cur.getCount(); i++) {
            if (i == 0) {
                cur.moveToFirst();
            } else {
                cur.moveToNext();
            }
            province_type[i] = cur.getString(cur.getColumnIndex("f_description"));
            province_id_type[i] = cur.getString(cur.getColumnIndex("f_id"));
        }
        String[] mPType = province_type;
        mCurrentProvince.setVisibleItems(5);
        mCurrentProvince.setAdapter(new ArrayWheelAdapter<String>(mPType));
        // The wheel is placed on item 0 before the listener is attached. If the user presses OK
        // without scrolling, province stays 0 and is filled by the fallback in the OK handler.
        mCurrentProvince.setCurrentItem(0);
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if(proAction){
                    et_province.setText(province_type[newValue]);
                    province = Integer.parseInt(province_id_type[newValue]);
                }
            }
        };
        mCurrentProvince.addChangingListener(listener);
        // setOnClickListener replaces whatever the last picker attached, so OK only runs the
        // handler of the picker opened most recently.
        OK.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                select_type_layout.setVisibility(View.GONE);
                if(province == 0){
                    et_province.setText(province_type[0]);
                    province = Integer.parseInt(province_id_type[0]);
                }
                et_city.setText("");
                city = 0;
                mCurrentProvince.removeChangingListener(listener);// 移除滚轮改变事件
            }
        });
        // The listeners keep the arrays filled above, not the cursor, so closing the cursor and
        // the database here does not affect later scrolling.
        cur.close();
        dataBase.close();
        db.close();
    }

    /********************* 亲们住哪呢？ ***********************/
    public void cityWheel() {
        proAction = false;
        cityAction = true;
        bithdayAction = false;
        final WheelView mCurrentCity = (WheelView) thisActivity
                .findViewById(R.id.type);
        final LinearLayout select_type_layout = (LinearLayout) thisActivity
                .findViewById(R.id.select_type_layout);
        final WheelView mCurrentStatus = (WheelView) thisActivity
                .findViewById(R.id.status);
        final WheelView mCurrentStatus1 = (WheelView) thisActivity
                .findViewById(R.id.status1);
        mCurrentStatus.setVisibility(View.GONE);
        mCurrentStatus1.setVisibility(View.GONE);
        final Button OK = (Button) thisActivity.findViewById(R.id.OK);
        select_type_layout.setVisibility(View.VISIBLE);
        DataBase dataBase = new DataBase();
        try {
            dataBase.createDataBase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        SQLiteDatabase db = dataBase.openDataBase();
        // 城市字段
        String strSql = "select f_id,f_description from em_territory where f_parent_id = ?";
        Cursor cur = db.rawQuery(strSql, new String[]{String.valueOf(province)});

        final String city_type[] = new String[cur.getCount()];
        final String city_id_type[] = new String[cur.getCount()];
        for (int i = 0; i < cur.getCount(); i++) {
            if (i == 0) {
                cur.moveToFirst();
            } else {
                cur.moveToNext();
            }
            city_type[i] = cur.getString(cur.getColumnIndex("f_description"));
            city_id_type[i] = cur.getString(cur.getColumnIndex("f_id"));
        }
        String[] mPType2 = city_type;
        mCurrentCity.setVisibleItems(5);
        mCurrentCity.setAdapter(new ArrayWheelAdapter<String>(mPType2));
        mCurrentCity.setCurrentItem(0);
        OnWheelChangedListener listener = new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if(cityAction){
                    et_city.setText(city_type[newValue]);
                    city = Integer.parseInt(city_id_type[newValue]);
                }

            }
        };
        mCurrentCity.addChangingListener(listener);
        OK.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                select_type_layout.setVisibility(View.GONE);
                // Falls back to the first city only when the list is not empty. With no rows, city
                // stays 0 and submitting is blocked by the city check.
                if(city == 0 && city_type.length > 0){
                    et_city.setText(city_type[0]);
                    city = Integer.parseInt(city_id_type[0]);
                }
                mCurrentCity.removeChangingListener(listener);// 移除滚轮改变事件
            }
        });
        cur.close();
        dataBase.close();
        db.close();
    }
    /**
     * Shows a two-item chooser: index 0 takes a photo and index 1 picks from the gallery. Each
     * choice dismisses the dialog first.
     */
    private void doPickPhotoAction() {
        Context context = thisActivity;

        // Wrap our context to inflate list items using correct theme
        final Context dialogContext = new ContextThemeWrapper(context, android.R.style.Theme_Light);
        String cancel = "返回";
        String[] choices;
        String takePicture = "拍照";
        String pickPhoto = "从相册中选择";
        choices = new String[2];
        choices[0] = takePicture;
        choices[1] = pickPhoto;
        final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
                android.R.layout.simple_list_item_1, choices);

        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle("选择照片");
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                switch(which) {
                    case 0:
                        // 判断sd卡是否挂载
                        String state = Environment.getExternalStorageState();
                        // The camera path is taken only when external storage reports
                        // MEDIA_MOUNTED; otherwise a toast is shown and nothing starts.
                        if (state.equals(Environment.MEDIA_MOUNTED)) {
                            doTakePhoto();
                        } else {
                            Toast.makeText(thisActivity, "没有SD卡", Toast.LENGTH_LONG).show();

                        }

                        break;
                    case 1:
                        doPickPhotoFromGallery();
                        break;
                }
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    public void doPickPhotoFromGallery() {
        try {
            final Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(this, "照片没有发现", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Builds the intent without a data Uri; the MIME type alone selects image providers.
     */
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent (Intent.ACTION_GET_CONTENT, null);
        intent.setType ("image/*");
        return intent;
    }
    /**
     * Asks the camera to write its full image to "upload_tp.jpg" under the app file path, creating
     * the folder first. onActivityResult later reads that same path.
     */
    public void doTakePhoto() {
        try {
            // Launch camera to take photo for selected contact
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            String filepath =  Utils.getAppFilePath(GetIboxActivity.this);
            File file = new File(filepath);

            if(!file.exists()){
                file.mkdirs();
            }
            String realPath = filepath+ "upload_tp.jpg";
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(realPath)));
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(this, "照片没有发现", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data ) {
        if(resultCode != RESULT_OK)
        {
            return;
        }
        String filePath;
        Bitmap cameraBitmap;
        switch (requestCode) {
            case CAMERA_WITH_DATA:

                // The camera returns no bitmap here; the image is read back from the file given in
                // EXTRA_OUTPUT. It goes through ImageUtils.getimage2 and is stored through
                // saveMyBitmap, whose return value becomes fileStr.
                filePath = Utils.getAppFilePath(GetIboxActivity.this) + "upload_tp.jpg";

                try {
                    fileStr = Utils.saveMyBitmap("upload_tp", ImageUtils.getimage2(filePath), GetIboxActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cameraBitmap = ImageUtils.getimage2(filePath);
                submit_file_img.setImageBitmap(cameraBitmap);
                break;
            case PHOTO_PICKED_WITH_DATA:
                ContentResolver resolver = getContentResolver();
                try {
                    // Loads the picked image from its content Uri and saves it under the app's
                    // name. The saved file is then run through getimage2 and saved again over the
                    // same name. The preview is decoded from the app's upload_tp.jpg path.
                    final Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, data.getData());
                    fileStr = Utils.saveMyBitmap("upload_tp", bm, GetIboxActivity.this);
                    fileStr = Utils.saveMyBitmap("upload_tp", ImageUtils.getimage2(fileStr), GetIboxActivity.this);
                    filePath = Utils.getAppFilePath(GetIboxActivity.this) + "upload_tp.jpg";
                    cameraBitmap = ImageUtils.getimage2(filePath);
                    submit_file_img.setImageBitmap(cameraBitmap);
                } catch (IOException e) {

                }
                break;
            // A result is used only when data is not null; fileStr then points straight at the
            // fixed upload_tp.jpg path.
            case CROP_WITH_DATA:
                if (data != null) {
                    filePath = Utils.getAppFilePath(GetIboxActivity.this) + "upload_tp.jpg";
                    fileStr = filePath;
                    cameraBitmap = ImageUtils.getimage2(filePath);
                    submit_file_img.setImageBitmap(cameraBitmap);
                }
                break;
        }
    }
    /**
     * Hides the soft keyboard only when some view has focus, since its window token is needed.
     */
    private void coloseInputSoft(){
        if(this.getCurrentFocus() != null){
            InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
	    /*********************生日选择 ***********************/
    public void bithdyWheel() {
		bithdayAction = true;
        proAction = false;
        cityAction = false;
        final Calendar c = Calendar.getInstance();
        final WheelView mCurrentStatus = (WheelView) thisActivity
                .findViewById(R.id.type);
        final WheelView mCurrentStatus1 = (WheelView) thisActivity
                .findViewById(R.id.status);
        final WheelView mCurrentStatus2 = (WheelView) thisActivity
                .findViewById(R.id.status1);
        mCurrentStatus1.setVisibility(View.VISIBLE);
        mCurrentStatus2.setVisibility(View.VISIBLE);
        final LinearLayout select_type_layout = (LinearLayout) thisActivity
                .findViewById(R.id.select_type_layout);
        final Button OK = (Button) thisActivity.findViewById(R.id.OK);
        select_type_layout.setVisibility(View.VISIBLE);

        //-------------------------------------
        //年
        String[] mYType = getResources().getStringArray(R.array.babybyear);
        mCurrentStatus.setVisibleItems(5);
        mCurrentStatus.setAdapter(new ArrayWheelAdapter<String>(mYType));
        for(int i = 0;i<mYType.length;i++){
            // Calendar.MONTH is zero-based, so a value above 8 means October to December. In those
            // months, when the array has a next year, the wheel and year move one year ahead.
            if(mYType[i].equals(c.get(Calendar.YEAR)+"")){
                if(c.get(Calendar.MONTH)>8 && i+1 < mYType.length){
                    mCurrentStatus.setCurrentItem(i+1);
                    year = mYType[i+1];
                }else{
                    mCurrentStatus.setCurrentItem(i);
                }
            }
        }
        OnWheelChangedListener listener = new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if(bithdayAction){
                    String[] mYType = getResources().getStringArray(R.array.babybyear);
                    year = mYType[newValue];
                    if(mouth == null){
                        mouth = ((c.get(Calendar.MONTH) + 1)+"");
                    }
                    if(day == null){
                        day = (c.get(Calendar.DAY_OF_MONTH)+"");
                    }
                    // Parts the user has not touched yet default to today's month and day.
                    et_user_get_yuchanqi.setText(year+"-"+mouth+"-"+day);
                }
            }
        };
        mCurrentStatus.addChangingListener(listener);
        //-------------------------
        //月
        String[] mMType = {"1","2","3","4","5","6","7","8","9","10","11","12"};
        mCurrentStatus1.setVisibleItems(5);
        mCurrentStatus1.setAdapter(new ArrayWheelAdapter<String>(mMType));
        mCurrentStatus1.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String[] mMType = {"1","2","3","4","5","6","7","8","9","10","11","12"};
                mouth = mMType[newValue];
                if(day == null){
                    day = (c.get(Calendar.DAY_OF_MONTH)+"");
                }
                et_user_get_yuchanqi.setText(year+"-"+mouth+"-"+day);
            }
        });

        // Preselects the month three ahead of the current one. Index i is the current month minus
        // one. March gives i 2, which selects index 5, "6"; December gives i 11, which wraps to
        // index 2, "3".
        for(int i = 0;i<12;i++){
            if(mMType[i].equals((c.get(Calendar.MONTH) + 1) + "")){
                if(i>8){
                    mCurrentStatus1.setCurrentItem(i-9);
                }
                else{
                    mCurrentStatus1.setCurrentItem(i+3);
                }
            }
        }
        //-------------------------------
        //日
        String[] mDType ={"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31"};
        mCurrentStatus2.setVisibleItems(5);
        mCurrentStatus2.setAdapter(new ArrayWheelAdapter<String>(mDType));
        mCurrentStatus2.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String[] mDType ={"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31"};
                day = mDType[newValue];
                if(mouth == null){
                    mouth = ((c.get(Calendar.MONTH) + 1)+"");
                }
                if(year == null){
                    year = c.get(Calendar.YEAR)+"";
                }
                et_user_get_yuchanqi
                        .setText(year+"-"+mouth+"-"+day);
            }
        });
        // Preselects today's day of the month on the day wheel.
        for(int i = 0;i<31;i++){
            if(mDType[i].equals(c.get(Calendar.DAY_OF_MONTH)+"")){
                mCurrentStatus2.setCurrentItem(i);
            }
        }

        //--------------
        OK.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                select_type_layout.setVisibility(View.GONE);
                mCurrentStatus1.setVisibility(View.GONE);
                mCurrentStatus2.setVisibility(View.GONE);
                // If any part was never set, all three are replaced with today and written out;
                // otherwise the text written by the listeners stays. Only the year listener is
                // removed from the shared wheel.
                if(year == null || mouth == null || day == null){
                    year = c.get(Calendar.YEAR)+"";
                    mouth = ((c.get(Calendar.MONTH) + 1)+"");
                    day = (c.get(Calendar.DAY_OF_MONTH)+"");
                    et_user_get_yuchanqi.setText(year+"-"+mouth+"-"+day);
                }
                mCurrentStatus.removeChangingListener(listener);// 移除滚轮改变事件
            }
        });
    }
	
    @Override
    protected void onDestroy() {
        // Stops the countdown so MyTask no longer posts updates to views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

	    // 定时器
    public class MyTask extends TimerTask {

        @Override
        public void run() {

            if (count != 0) {
                count--;
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        et_user_get_smsnum.setText("重发短信（" + count + "秒后）");
                    }
                });
            } else {
                timer.cancel();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        et_user_get_smsnum.setText("免费获取短信验证码");
                        et_user_get_smsnum.setEnabled(true);
                    }
                });
            }
        }
    }

    /**
     * Seconds left before another code may be sent. The Timer thread writes it and the UI
     * runnables read it, so a label shows the value when the runnable runs.
     */
    public int count; // 用于计时

    /*************************** 验证码请求 *********************/
    public class PhoneSendSmsTask extends AsyncTask<String, Integer, String> {
        /**
         * This task's own result field, separate from the activity field with the same name.
         */
        public JSONObject smsJsonObject;
        @Override
        public void onPreExecute() {
        }
        @Override
        public String doInBackground(String... params)
        {
            Transceiver transceiver = new Transceiver();
            FormBody.Builder builder = transceiver.getFormBodyBuilder();
            try {
                builder.add("phone",et_user_gift_telnum.getText().toString());
                smsJsonObject = transceiver.getBbsJSONObject("PhoneSendSms",builder);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(String result) {
            if (smsJsonObject == null) {
                Utils.showMessageToast(thisActivity, "验证码发送失败");
                return;
            }
            try {
                int errorno = smsJsonObject.optInt("error");
                if (errorno == 0) {
                    //短信发送成功
                    Utils.showMessageToast(thisActivity, "验证码发送成功");
                    //开启重发短信倒数
                    count = 120;
                    // A timer left from an earlier send is cancelled first, so only one countdown
                    // runs.
                    if (timer != null) {
                        timer.cancel();
                    }
                    et_user_get_smsnum.setEnabled(false);
                    // A daemon timer with no delay and a 1000 ms period. The first tick runs at
                    // once, so the label starts at 119 after count is set to 120.
                    timer = new Timer(true);
                    timer.schedule(new MyTask(), 0, 1000);
                }else if(errorno == 1){
                    //短信发送失败
                    Utils.showMessageToast(thisActivity,smsJsonObject.getString("msg") );
                }else {
                    //短信发送失败
                    Utils.showMessageToast(thisActivity,"验证码发送失败" );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Shows the shared wait dialog, then posts the phone and entered code to PhoneValidate. On
	 * error 0, it starts SubMitTask and leaves the dialog showing for the next steps. Any other
	 * code, or no response, hides the dialog and shows a message.
	 */
	public class IsRightNumTask extends AsyncTask<String, Integer, String> {
		public JSONObject numJsonObject;
		@Override
		public void onPreExecute() {
			waitdialog = Utils.showWait(thisActivity);
		}
		@Override
		public String doInBackground(String... params) {
			Transceiver transceiver = new Transceiver();
			FormBody.Builder builder = transceiver.getFormBodyBuilder();
			try {
				builder.add("phone", et_user_gift_telnum.getText().toString());
				builder.add("code", get_sms_num.getText().toString());
				numJsonObject = transceiver.getBbsJSONObject("PhoneValidate",builder);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			if (numJsonObject == null) {
				Utils.showMessageToast(thisActivity, "亲，网络中断啦！");
				Utils.hideWait(waitdialog);
				return;
			}
			int errorno;
			try {
				errorno = numJsonObject.getInt("error");
				if (errorno==0) {
                    new SubMitTask().execute("");
				}else {
				    Utils.showMessageToast(thisActivity, "验证码输入错误");
					Utils.hideWait(waitdialog);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Fetches iBoxConfig and copies the first two strings of info.imgType onto rb0 and rb1. With
	 * no response, the layout labels stay. A missing key or a shorter array stops at the
	 * JSONException, keeping any label already set.
	 */
	public class GetconfigTask extends AsyncTask<String, Integer, String> {
      public JSONObject configJsonObject;
      @Override
      public String doInBackground(String... params) {

          Transceiver transceiver = new Transceiver();
          FormBody.Builder builder = transceiver.getFormBodyBuilder();
          try {
              configJsonObject = transceiver.getBbsJSONObject("iBoxConfig",builder);
          } catch (JSONException e) {
              e.printStackTrace();
          } catch (IOException e) {
              e.printStackTrace();
          }
          return null;
      }

      @Override
      public void onPostExecute(String result) {
          super.onPostExecute(result);
          if (configJsonObject == null) {
              return;
          }
          RadioButton[] rb = new RadioButton[2];
          rb[0] = rb0;
          rb[1] = rb1;

          try {
              JSONObject info = configJsonObject.getJSONObject("info");
              JSONArray basicArray = info.getJSONArray("imgType");
              for (int i=0;i < rb.length;i++) {
                  rb[i].setText(basicArray.getString(i));
              }
          } catch (JSONException e) {
              e.printStackTrace();
          }

      }
  }

    /**
     * Posts the stored session fields and the whole form. Edit mode calls iBoxUpdate; otherwise it
     * calls iBoxReg. On error 0, it saves the returned boxid and starts UploadTask. On any other
     * code, it shows the server's "msg" and hides the wait dialog.
     */
    public class SubMitTask extends AsyncTask<String, Integer, String> {
      public JSONObject giftjsonObject;
      @Override
      public void onPreExecute() {
      }
      @Override
      public String doInBackground(String... params) {
          Transceiver transceiver = new Transceiver();
          FormBody.Builder builder = transceiver.getFormBodyBuilder();
          try {
              DataSave dataSave = DataSave.getDataSave();
              builder.add("userid", dataSave.Load_String("uid"));
              builder.add("sid", dataSave.Load_String("sid"));
              builder.add("code", dataSave.Load_String("code"));
              builder.add("btime", dataSave.Load_String("btime"));
              builder.add("realName", et_user_real_name.getText().toString());
              builder.add("province", province+"");
              builder.add("phone", et_user_gift_telnum.getText().toString());
              builder.add("city", city+"");
              builder.add("address", et_user_real_address.getText().toString());
              builder.add("imgType", picSubType+"");
              builder.add("os", "1");
              // The due date is sent exactly as shown in its field, so its format depends on which
              // picker last wrote it.
              builder.add("yuchanqi", et_user_get_yuchanqi.getText()+"");
              if(updateStr != null && !updateStr.equals("") && updateStr.equals("INFO")){
                  giftjsonObject = transceiver.getBbsJSONObject("iBoxUpdate", builder);
              }else{
                  giftjsonObject = transceiver.getBbsJSONObject("iBoxReg", builder);
              }

          } catch (JSONException e) {
              e.printStackTrace();
          } catch (IOException e) {
              e.printStackTrace();
          }
          return null;
      }
      @Override
      public void onPostExecute(String result) {
          int errorno;
          if (giftjsonObject == null) {
              Utils.showMessageToast(thisActivity, "亲，网络中断啦！");
              Utils.hideWait(waitdialog);
              return;
          }
          try {
              errorno = giftjsonObject.getInt("error");
              if (errorno == 0) {
                  boxId = giftjsonObject.getInt("boxid");
                  // An upload follows when the intent supplied a province or a photo exists. A
                  // photo is required before the upload can start.
                  if(isChange || fileStr != null){
                      if(fileStr == null){
                          Utils.showMessageToast(thisActivity, "请先选择照片");
                          Utils.hideWait(waitdialog);
                          return;
                      }
                      new UploadTask().execute("");
                  }
              } else {
                  Utils.showMessageToast(thisActivity, giftjsonObject.getString("msg"));
                  Utils.hideWait(waitdialog);
              }
          } catch (JSONException e) {
              e.printStackTrace();
          }
          super.onPostExecute(result);
      }
  }
    /**
     * Posts the stored session fields and boxId together with the file at fileStr to iBoxUpload.
     * The wait dialog is hidden as soon as the result arrives. On success, it sends a broadcast
     * with msg "uploadpackage", finishes, and clicks mRb2 on GiftActivity.mActivity when that
     * instance exists.
     */
    public class UploadTask extends AsyncTask<String, Integer, String> {
        public JSONObject jsonObject;
        @Override
        public void onPreExecute() {
        }
        @Override
        public String doInBackground(String... params) {
            Transceiver transceiver = new Transceiver();
            FormBody.Builder builder = transceiver.getFormBodyBuilder();
            try {
                DataSave dataSave = DataSave.getDataSave();
                builder.add("userid", dataSave.Load_String("uid"));
                builder.add("sid", dataSave.Load_String("sid"));
                builder.add("code", dataSave.Load_String("code"));
                builder.add("btime", dataSave.Load_String("btime"));
                builder.add("boxid", boxId+"");
                // boxId was set by SubMitTask just before this task started, so the photo is
                // linked to the record created or updated there.
                File mylogo = new File(fileStr);
                jsonObject = transceiver.getBbsJSONObject("iBoxUpload", builder, mylogo);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(String result) {
            int errorno;
            Utils.hideWait(waitdialog);
            if (jsonObject == null) {
                Utils.showMessageToast(thisActivity, "亲，网络中断啦！");
                return;
            }
            try {
                errorno = jsonObject.getInt("error");
                if (errorno == 0) {
                    if(updateStr != null && !updateStr.equals("")){
                        updateStr.equals("INFO");
                    }

                    //发送上传完成广播
                    Intent actionActivity = new Intent();
                    actionActivity.setAction("cn.taldabex.music");
                    actionActivity.putExtra("msg", "uploadpackage");
                    thisActivity.sendBroadcast(actionActivity);
                    thisActivity.finish();
                    // Checked for null because the static instance may not exist when this screen
                    // was opened some other way.
                    if (GiftActivity.mActivity != null) {
                        GiftActivity.mActivity.mRb2.performClick();
                    }
                } else {
                    // On a server error, its "msg" is shown through showMessage and the activity
                    // stays open so the user can try again.
                    Utils.showMessage(thisActivity, jsonObject.getString("msg"));
                    Utils.hideWait(waitdialog);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }



}
