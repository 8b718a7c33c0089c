/*
 * Shows a day-by-day pregnancy reminder page and, while no province or city has been stored, a
 * setup panel for region and due date. initView wires the header buttons and the grouped list,
 * then opens the setup panel through cityLoad when the saved lowercase "province" or "city" value
 * is 0. The panel's three pickers all reuse one wheel view found in the host activity, so each
 * picker swaps out the shared wheelChangedListener and sets flags naming the field it feeds.
 * Refreshes run DataTask, which posts the saved due date and an optional day offset to the
 * "GetRemindByDate" call and rebuilds groupArr from the reply for ListAdapter to draw. Several
 * views and the host activity sit in static fields, so every instance shares them and they hold
 * whatever the last initView set.
 */
package cn.taldabex.music.ui.old.music.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.base.BaseLazyFragment;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataBase;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.CustomHeaderListView;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListGroupAdapter;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListGroupModel;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListIndexPath;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.More.MoreYJTXActivity;
import cn.taldabex.music.ui.old.music.SexSelectAcitivity;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityBC;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityYCQ;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
@Deprecated
public class OldPregnancyIndexFragment extends BaseLazyFragment {
    /**
     * Host activity used for intents, toasts, inflating layouts and finding the picker views. The
     * constructor fills it from MainActivity.mActivity, and initView replaces it with
     * getActivity().
     */
    private static Activity thisActivity;
    private static CustomHeaderListView xLView;
    public RelativeLayout city_layout;
    public boolean isInit = false;
    private static Button btn_left;
    private static Button btn_right;
    /**
     * Day offset from today for the reminders being shown. 0 means today, each left tap subtracts
     * one and each right tap adds one. DataTask sends it as a date only when it is non-zero.
     */
    private int sCurDate = 0;
    private ListAdapter listAdapter;
    private static Button btn_bc;
    private static Button btn_cj;
    /**
     * Gates only the pull-to-refresh listener. DataTask clears it after a non-null reply, so later
     * pulls just stop the spinner, while onRefresh and the back-to-today link still load.
     */
    private boolean isNeedRefresh = true;
    private static TextView txViewBackToday;
    private static TextView tView_time;
    /**
     * Groups backing the list. DataTask replaces this reference with a new list and hands that
     * list to listAdapter, so the adapter does not keep reading the old one.
     */
    private List<XListGroupModel> groupArr;
    private EditText reg_province;
    private EditText reg_city;
    private EditText bb_bithdy;
    private Button button_ok;
    private TextView unknow_yuchanqi;
    private DataSave dataSave;
    private WheelView wheelView;
    private WheelView wheelView2;
    private WheelView wheelView3;
    /**
     * city and province hold territory f_id codes parsed from the em_territory table. 0 means
     * nothing has been chosen yet, and button_ok checks for that value.
     */
    private int city;
    private int province;
    /**
     * Due date parts as picked on the wheels, kept as strings and joined as year-mouth-day into
     * bb_bithdy. cityLoad seeds year and mouth, while day starts as null.
     */
    private String mouth, year, day;
    /**
     * Each picker sets exactly one of these to true, so a listener left on the shared wheel
     * ignores changes meant for another field.
     */
    private Boolean proAction;
    private Boolean cityAction;
    private Boolean bithdayAction;
    /**
     * Listener currently attached to the shared wheelView. It is kept so that click handlers and
     * select buttons can remove it before another picker attaches its own.
     */
    private OnWheelChangedListener wheelChangedListener;
    private Boolean back;
    /**
     * Static handle on the most recently created instance, set both in the constructor and in
     * initView.
     */
    public static OldPregnancyIndexFragment mFragment;

    /**
     * Runs before the fragment is attached, when getActivity() is not yet available.
     * MainActivity.mActivity fills thisActivity until initView replaces it.
     */
    public OldPregnancyIndexFragment() {
        mFragment = this;
        thisActivity = MainActivity.mActivity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.index_music_yunqi_fragment;
    }


    /**
     * Finds the views, installs click handlers for day paging, tools and list items, and attaches
     * an empty adapter. Data arrives later through DataTask, which replaces groupArr.
     */
    @Override
    public void initView(@NonNull View rootView) {
        thisActivity = getActivity();
        mFragment = this;
        dataSave = DataSave.getDataSave();
        btn_left = rootView.findViewById(R.id.btn_left);
        btn_right = rootView.findViewById(R.id.btn_right);
        tView_time = rootView.findViewById(R.id.tView_time);
        city_layout = rootView.findViewById(R.id.city_layout);
        reg_province = rootView.findViewById(R.id.reg_province);
        reg_city = rootView.findViewById(R.id.reg_city);
        bb_bithdy = rootView.findViewById(R.id.bb_bithdy);
        button_ok = rootView.findViewById(R.id.button_ok);
        xLView = rootView.findViewById(R.id.xListView);
        xLView.setVisibility(View.VISIBLE);
        btn_bc = rootView.findViewById(R.id.btn_bc);
        btn_cj = rootView.findViewById(R.id.btn_cj);
        txViewBackToday = rootView.findViewById(R.id.txViewBackToday);
        unknow_yuchanqi = rootView.findViewById(R.id.tvUnknowYcq);
        // Back to today resets the offset to 0 before loading. Without a network it stops any
        // running refresh and shows a toast instead of starting the task.
        txViewBackToday.setOnClickListener(v -> {
            if (Utils.isNetWorkAvailable(thisActivity)) {
                sCurDate = 0;
                new DataTask().execute("");
            } else {
                xLView.stopRefresh();
                Utils.showMessageToast(thisActivity, "网络请求数据失败，请打开wifi或移动数据连接");
            }
        });
        // Paging moves the offset by one day and reloads through onRefresh, which ignores
        // isNeedRefresh. For example, two left taps and then one right tap leave sCurDate at -1,
        // so DataTask asks for yesterday.
        btn_left.setOnClickListener(v -> {
            sCurDate--;
            onRefresh();
        });

        btn_right.setOnClickListener(v -> {
            sCurDate++;
            onRefresh();
        });

        // Both tool buttons only start their activity through the host; they pass nothing and read
        // no result.
        btn_bc.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(thisActivity, ToolActivityBC.class);
            thisActivity.startActivity(intent);
        });
        btn_cj.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(thisActivity, MoreYJTXActivity.class);
            thisActivity.startActivity(intent);
        });

        // The adapter is built on this empty list so the list view has an adapter before the first
        // reply arrives. DataTask later swaps in its own list via setGroupArr.
        groupArr = new ArrayList<XListGroupModel>();
        listAdapter = new ListAdapter(groupArr);

        xLView.setAdapter(listAdapter);
        // Load-more stays off, so the empty onLoadMore below is never used for paging.
        xLView.setPullRefreshEnable(true);
        xLView.setPullLoadEnable(false);
        xLView.setXListViewListener(new CustomHeaderListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Once a reply has arrived, isNeedRefresh is false and this branch only stops the
                // spinner. While it is still true, a network check guards the request.
                if (isNeedRefresh) {
                    if (Utils.isNetWorkAvailable(thisActivity)) {
                        new DataTask().execute("");
                    } else {
                        xLView.stopRefresh();
                        Utils.showMessageToast(thisActivity, "网络请求数据失败，请打开wifi或移动数据连接");
                    }
                } else {
                    xLView.stopRefresh();
                }
            }

            @Override
            public void onLoadMore() {

            }

        });
        // Header rows and the rows of sections 0 and 1 are not clickable. For other rows,
        // remind_from chooses the target: 2 or 3 hands f_from, f_art_id and the row object to
        // Utils.checkGoto, 1 opens PregnancyDetailActivity with f_id, and any other value does
        // nothing.
        xLView.setOnItemClickListener((adapterView, view, p, l) -> {
            XListIndexPath indexPath = listAdapter.getIndexPath((int) l);
            if (indexPath.getIsSection())
                return;
            Intent intent;
            if (indexPath.getSection() == 0 || indexPath.getSection() == 1)
                return;
            JSONObject object = groupArr.get(indexPath.getSection()).optJSONObject(indexPath.getRow());
            int remindFrom = object.optInt("remind_from");
            if (remindFrom == 2 || remindFrom == 3) {
                String fFrom = object.optString("f_from");
                String fArtId = object.optString("f_art_id");
                Utils.checkGoto(thisActivity, fFrom, fArtId, object);
            } else if (remindFrom == 1) {
                String fId = object.optString("f_id");
                intent = new Intent();
                intent.putExtra("`aid`", fId);
                intent.setClass(thisActivity, PregnancyDetailActivity.class);
                thisActivity.startActivity(intent);
            }
        });
        // Setup is shown only while one of these lowercase keys is still 0. button_ok writes both
        // keys, so after setup is completed this branch is skipped on later starts.
        if (dataSave.Load_Int("province") == 0 || dataSave.Load_Int("city") == 0) {
            //地址及预产期设置
            cityLoad();
        }
    }

    /**
     * Shows the setup panel, seeds the default due year and month, binds the three pickers and the
     * confirm button, and calls initData, which also starts a reminder load. year and mouth are
     * set before bithdyWheel can read year to preselect its wheel.
     */
    private void cityLoad() {
        city_layout.setVisibility(View.VISIBLE);
        Calendar calendar = Calendar.getInstance();
        int month = (calendar.get(Calendar.MONTH));
        int mYear = calendar.get(Calendar.YEAR);
        //默认预产期月份
        int dueMonth = month + 4;
        // The month wraps past 12. With month 10 the sum is 14, so the year goes up by one and
        // dueMonth becomes 10 - 8 = 2.
        if (dueMonth > 12) {
            mYear = mYear + 1;
            dueMonth = month - 8;
        }
        year = mYear + "";
        mouth = dueMonth + "";
        // Opens the due-date tool with request code 100. onActivityResult copies its "yuchanqi"
        // extra into bb_bithdy.
        unknow_yuchanqi.setOnClickListener(view -> {
            Intent intent = new Intent(thisActivity, ToolActivityYCQ.class);
            intent.putExtra("isFromSetting", true);
            startActivityForResult(intent, 100);
        });

        initData();
        // The old listener comes off the shared wheel before the province picker reopens. Province
        // and city are then reset to 0, so a new city has to be picked for the new province.
        reg_province.setOnClickListener(view -> {
            if (null != wheelView && wheelChangedListener != null)
                wheelView.removeChangingListener(wheelChangedListener);
            provinceWheel();
            province = 0;
            city = 0;
        });

        reg_city.setOnClickListener(view -> {
            if (null != wheelView && wheelChangedListener != null)
                wheelView.removeChangingListener(wheelChangedListener);//移除滚动事件监听
            cityWheel();
        });
        bb_bithdy.setOnClickListener(view -> {
            if (null != wheelView && wheelChangedListener != null)
                wheelView.removeChangingListener(wheelChangedListener);
            bithdyWheel();
        });
        // Hides the picker, then checks province, city and due date in that order and reports the
        // first one missing. A filled date is compared with the current time, and a negative
        // result from Utils.compareTime shows a toast and saves nothing. Otherwise the choice is
        // stored, SexSelectAcitivity starts and the panel hides.
        button_ok.setOnClickListener(view -> {
            LinearLayout linearLayout = (LinearLayout) thisActivity.findViewById(R.id.select_type_layout);
            linearLayout.setVisibility(View.GONE);
            if (province == 0) {
                Utils.showMessage(thisActivity, "请选择省份");
            } else if (city == 0) {
                Utils.showMessage(thisActivity, "请选择城市");
            } else if (bb_bithdy.getText().length() == 0) {
                Utils.showMessage(thisActivity, "请选择预产期");
            } else {
                // Both sides are compared as strings: the current time from
                // Utils.getStringCurrentTime, and the typed date after formatTime, which shows its
                // own toast and returns null for unparsable text.
                String currenttTmp = Utils.getStringCurrentTime(System.currentTimeMillis());
                String bithdyTimeTmp = formatTime(bb_bithdy.getText().toString());
                long cDate = Utils.compareTime(currenttTmp, bithdyTimeTmp);
                if (cDate < 0) {
                    Utils.showMessageToast(thisActivity, "您的预产期应该大于等于今天，请重新设置！！！");
                } else {
                    // The lowercase keys written here are the ones initView checks. initData reads
                    // the three text keys back as hints, and DataTask sends bithdayText as the due
                    // date.
                    DataSave dataSave = DataSave.getDataSave();
                    dataSave.Save_Int(province, "province");
                    dataSave.Save_Int(city, "city");
                    dataSave.Save_String(reg_province.getText().toString(), "provinceText");
                    dataSave.Save_String(reg_city.getText().toString(), "cityText");
                    dataSave.Save_String(bb_bithdy.getText().toString(), "bithdayText");
                    startActivity(new Intent(mContext, SexSelectAcitivity.class));
                    city_layout.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Only a reply to request 100 with RESULT_OK and a non-null "yuchanqi" extra changes the
     * field; a cancelled tool leaves the date as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 预产期工具返回的预产期填入预产期输入框
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("yuchanqi") != null) {
            bb_bithdy.setText(data.getStringExtra("yuchanqi"));
        }
    }

    /**
     * Public entry that reloads regardless of isNeedRefresh. It marks isInit true, and without a
     * network it stops the list refresh and shows a toast.
     */
    public void onRefresh() {
        isInit = true;
        if (Utils.isNetWorkAvailable(thisActivity)) {
            new DataTask().execute("");
        } else {
            xLView.stopRefresh();
            Utils.showMessageToast(thisActivity, "网络请求数据失败，请打开wifi或移动数据连接");
        }
    }

    /**
     * Removes three fixed label fragments from a server string wherever they appear, so that
     * callers can strip the remaining words and parse the number. Strings without those fragments
     * come back unchanged.
     */
    private String fixString(String org) {
        if (org.contains("头到臀长"))
            org = org.replace("头到臀长", "");
        if (org.contains("受精卵"))
            org = org.replace("受精卵", "");
        if (org.contains("厘米"))
            org = org.replace("厘米", "");
        return org;
    }

    /**
     * Restores saved setup text as hints rather than as text, so the fields look filled while
     * bb_bithdy.getText() stays empty until a new date is picked. Text values of "none" or empty,
     * and "0000-00-00" for the date, count as unset. The method ends with onRefresh, so every call
     * also starts a load.
     */
    @Override
    public void initData() {
        DataSave dataSave = DataSave.getDataSave();
        if (dataSave.Load_String("provinceText") != null && !dataSave.Load_String("provinceText").equals("none") && !dataSave.Load_String("provinceText").equals("")) {
            reg_province.setHint(dataSave.Load_String("provinceText"));
            province = dataSave.Load_Int("PROVINCE");
        }
        if (dataSave.Load_String("cityText") != null && !dataSave.Load_String("cityText").equals("none") && !dataSave.Load_String("cityText").equals("")) {
            reg_city.setHint(dataSave.Load_String("cityText"));
            city = dataSave.Load_Int("city");
        }
        if (dataSave.Load_String("bithdayText") != null && !dataSave.Load_String("bithdayText").equals("none") && !dataSave.Load_String("bithdayText").equals("0000-00-00")) {
            bb_bithdy.setHint(dataSave.Load_String("bithdayText"));
        }
        onRefresh();
    }

    //省份滚轮事件
    public void provinceWheel() {
        // Builds the province picker on the shared wheel: it hides the second and third wheels,
        // shows the picker layout and fills the wheel from em_territory rows whose parent id is 1.
        // The two arrays are parallel, so wheel item n maps to pro_str[n] for the label and
        // pro_code[n] for the code.
        proAction = true;
        cityAction = bithdayAction = false;
        wheelView = (WheelView) thisActivity.findViewById(R.id.id_province);
        LinearLayout select_type_layout = (LinearLayout) thisActivity.findViewById(R.id.select_type_layout);
        wheelView2 = (WheelView) thisActivity.findViewById(R.id.id_city);
        wheelView3 = (WheelView) thisActivity.findViewById(R.id.id_area);
        wheelView2.setVisibility(View.GONE);
        wheelView3.setVisibility(View.GONE);
        Button select_btn = (Button) thisActivity.findViewById(R.id.select_btn);
        select_type_layout.setVisibility(View.VISIBLE);

        // createDataBase runs before every open. An IOException becomes an Error, which nothing
        // here catches.
        DataBase db = new DataBase();
        try {
            db.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        SQLiteDatabase database = db.openDataBase();
        Cursor results = database.rawQuery("select f_id,f_description from em_territory where f_parent_id = 1", null);
        String[] pro_str = new String[results.getCount()];
        String[] pro_code = new String[results.getCount()];
        // The cursor starts before the first row, so the first pass calls moveToFirst and later
        // passes call moveToNext. With zero rows both arrays are empty and the loop body never
        // runs.
        for (int i = 0; i < results.getCount(); i++) {
            if (i == 0)
                results.moveToFirst();
            else
                results.moveToNext();
            pro_str[i] = results.getString(results.getColumnIndex("f_description"));
            pro_code[i] = results.getString(results.getColumnIndex("f_id"));
        }
        wheelView.setVisibleItems(5);
        wheelView.setAdapter(new ArrayWheelAdapter<String>(pro_str));
        wheelView.setCurrentItem(0);
        // Each wheel change sets the province text and code and saves the code under "PROVINCE".
        // The proAction check keeps this listener silent once another picker has taken over the
        // wheel.
        wheelChangedListener = (wheel, oldValue, newValue) -> {
            if (proAction) {
                reg_province.setText(pro_str[newValue]);
                province = Integer.parseInt(pro_code[newValue]);
                dataSave.Save_Int(province, "PROVINCE");
            }
        };
        wheelView.addChangingListener(wheelChangedListener);
        // Confirming without moving the wheel takes the first province, because the wheel starts
        // at item 0 and no change event has fired. The city is always cleared, because city codes
        // depend on the province.
        select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_type_layout.setVisibility(View.GONE);
                if (province == 0) {
                    reg_province.setText(pro_str[0]);
                    province = Integer.parseInt(pro_code[0]);
                    dataSave.Save_Int(province, "PROVINCE");
                }
                reg_city.setText("");
                city = 0;
                wheelView.removeChangingListener(wheelChangedListener);
            }
        });
        // The cursor and database can be closed here because the labels and codes were already
        // copied into the arrays the listeners use.
        results.close();
        db.close();
        database.close();
    }

    //城市
    public void cityWheel() {
        // Same flow as provinceWheel, but the query passes the chosen province code as the parent
        // id, so the wheel lists that province's children. Wheel changes save the code under
        // "CITY".
        proAction = false;
        cityAction = true;
        bithdayAction = false;
        wheelView = (WheelView) thisActivity.findViewById(R.id.id_province);
        LinearLayout select_type_layout = (LinearLayout) thisActivity.findViewById(R.id.select_type_layout);
        wheelView2 = (WheelView) thisActivity.findViewById(R.id.id_city);
        wheelView3 = (WheelView) thisActivity.findViewById(R.id.id_area);
        wheelView2.setVisibility(View.GONE);
        wheelView3.setVisibility(View.GONE);
        Button select_btn = (Button) thisActivity.findViewById(R.id.select_btn);
        select_type_layout.setVisibility(View.VISIBLE);
        DataBase db = new DataBase();
        try {
            db.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        SQLiteDatabase database = db.openDataBase();
        Cursor results = database.rawQuery("select f_id,f_description from em_territory where f_parent_id = ?", new String[]{String.valueOf(province)});
        String[] pro_str = new String[results.getCount()];
        String[] pro_code = new String[results.getCount()];
        for (int i = 0; i < results.getCount(); i++) {
            if (i == 0)
                results.moveToFirst();
            else
                results.moveToNext();
            pro_str[i] = results.getString(results.getColumnIndex("f_description"));
            pro_code[i] = results.getString(results.getColumnIndex("f_id"));
        }
        wheelView.setVisibleItems(5);
        wheelView.setAdapter(new ArrayWheelAdapter<String>(pro_str));
        wheelView.setCurrentItem(0);
        wheelChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (cityAction) {
                    reg_city.setText(pro_str[newValue]);
                    city = Integer.parseInt(pro_code[newValue]);
                    dataSave.Save_Int(city, "CITY");
                }
            }
        };
        wheelView.addChangingListener(wheelChangedListener);
        select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_type_layout.setVisibility(View.GONE);
                // If the wheel was never moved, city is still 0 and the first listed entry is
                // taken.
                if (city == 0) {
                    reg_city.setText(pro_str[0]);
                    city = Integer.parseInt(pro_code[0]);
                    dataSave.Save_Int(city, "CITY");
                }
                wheelView.removeChangingListener(wheelChangedListener);
            }
        });

        results.close();
        db.close();
        database.close();
    }


    //出生日期
    public void bithdyWheel() {
        // Turns the shared wheel into a year list and shows two more wheels for month and day.
        // Each wheel writes into year, mouth or day and rebuilds the bb_bithdy text from all
        // three. Parts still null are filled from current calendar values when a wheel moves, and
        // the select button checks the joined date against today.
        proAction = cityAction = false;
        bithdayAction = true;
        final Calendar c = Calendar.getInstance();
        wheelView = (WheelView) thisActivity.findViewById(R.id.id_province);
        wheelView2 = (WheelView) thisActivity.findViewById(R.id.id_city);
        wheelView3 = (WheelView) thisActivity.findViewById(R.id.id_area);
        wheelView2.setVisibility(View.VISIBLE);
        wheelView3.setVisibility(View.VISIBLE);
        LinearLayout select_type_layout = (LinearLayout) thisActivity.findViewById(R.id.select_type_layout);
        Button select_btn = (Button) thisActivity.findViewById(R.id.select_btn);
        select_type_layout.setVisibility(View.VISIBLE);

        // Years come from the bithday string array resource. The loop preselects the entry equal
        // to year, and no item is preselected if none matches.
        final String[] bithday_str = getResources().getStringArray(R.array.bithday);   //年
        wheelView.setVisibleItems(5);
        wheelView.setAdapter(new ArrayWheelAdapter<String>(bithday_str));
        for (int i = 0; i < bithday_str.length; i++) {
            if (bithday_str[i].equals(year))
                wheelView.setCurrentItem(i);
        }
        // This year listener is the one stored in wheelChangedListener, so other pickers can
        // remove it. The bithdayAction check mutes it once another picker takes over.
        wheelChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (bithdayAction) {
                    year = bithday_str[newValue];
                    if (mouth == null)
                        mouth = c.get(Calendar.MONTH) + "";
                    if (day == null)
                        day = c.get(Calendar.DAY_OF_MONTH) + "";
                    bb_bithdy.setText(year + "-" + mouth + "-" + day);
                }
            }
        };
        wheelView.addChangingListener(wheelChangedListener);

        //月
        final String[] mouth_str = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
        // The month listener sets mouth from the two-digit label and fills day from today when it
        // is still null.
        wheelView2.setVisibleItems(5);
        wheelView2.setAdapter(new ArrayWheelAdapter<String>(mouth_str));
        wheelView2.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mouth = mouth_str[newValue];
                if (day == null)
                    day = c.get(Calendar.DAY_OF_MONTH) + "";
                bb_bithdy.setText(year + "-" + mouth + "-" + day);

            }
        });
        for (int i = 0; i < 12; i++) {
            int a = c.get(Calendar.MONTH);
            a = a + 1;
            String b = "";
            if (a < 10)
                b = "0" + a;
            else
                b = a + "";
            if (mouth_str[i].equals(b)) {
                wheelView2.setCurrentItem(i + 1);
                if (i <= 8)
                    wheelView2.setCurrentItem(i + 3);
                else
                    wheelView2.setCurrentItem(i - 9);
            }

        }
        //日
        final String[] day_str = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};
        // The day list holds 31 fixed entries. Its listener also fills mouth and year from the
        // calendar when they are null.
        wheelView3.setVisibleItems(5);
        wheelView3.setAdapter(new ArrayWheelAdapter<String>(day_str));
        wheelView3.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                day = day_str[newValue];
                if (mouth == null)
                    mouth = c.get(Calendar.MONTH) + "";
                if (year == null)
                    year = c.get(Calendar.YEAR) + "";
                bb_bithdy.setText(year + "-" + mouth + "-" + day);
            }
        });
        // Preselects today's day of month. The day is padded to two digits, so 7 becomes "07",
        // which matches day_str[6].
        for (int i = 0; i < 31; i++) {
            int a = c.get(Calendar.DAY_OF_MONTH);
            String b = "";
            if (a < 10)
                b = "0" + a;
            else
                b = a + "";
            if (day_str[i].equals(b)) {
                wheelView3.setCurrentItem(i);
            }

        }

        // If any part is still null, all three are reset from the current calendar. The joined
        // date goes through formatTime and Utils.compareTime: a negative result clears the field
        // with a toast, and otherwise the text is set. The year listener is removed last.
        select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_type_layout.setVisibility(View.GONE);
                wheelView2.setVisibility(View.GONE);
                wheelView3.setVisibility(View.GONE);
                if (year == null || mouth == null || day == null) {
                    year = c.get(Calendar.YEAR) + "";
                    mouth = c.get(Calendar.MONTH) + "";
                    day = c.get(Calendar.DAY_OF_MONTH) + "";
                }
                String currenttTmp = Utils.getStringCurrentTime(System.currentTimeMillis());
                String bithdyTimeTmp = formatTime(year + "-" + mouth + "-" + day);
                long cDate = Utils.compareTime(currenttTmp, bithdyTimeTmp);
                if (cDate < 0) {
                    Utils.showMessageToast(thisActivity, "您的预产期应该大于等于今天，请重新设置！！！");
                    bb_bithdy.setText("");
                } else bb_bithdy.setText(year + "-" + mouth + "-" + day);

                wheelView.removeChangingListener(wheelChangedListener);
            }
        });
    }

    /**
     * 日期格式化
     *
     * @param bithdy
     */
    private String formatTime(String bithdy) {
        // Parses a year-month-day string with SimpleDateFormat, which is lenient by default, so
        // out-of-range parts roll over into the next unit. A string it cannot parse shows a toast
        // and returns null. On success the method returns that day at midnight in the pattern
        // below, padding spaces included, for Utils.compareTime.
        String formatStr = "yyyy-MM-dd";
        DateFormat format = new SimpleDateFormat(formatStr);
        Date date = null;
        try {
            date = format.parse(bithdy);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            Utils.showMessageToast(thisActivity, "您的预产期不对，请您仔细确认再填写~");
            return null;
        }
        long times = date.getTime();
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss     ");
        return sdf2.format(new Date(times));
    }


    /**
     * Factory used in place of the constructor; both paths set the static mFragment.
     */
    public static OldPregnancyIndexFragment newInstance() {
        return new OldPregnancyIndexFragment();
    }

    /**
     * Draws the groups that DataTask builds. Section views come from each group's header object
     * and row views from its row array, and the layout for a row depends on its section index and
     * remind_from.
     */
    public class ListAdapter extends XListGroupAdapter {

        public ListAdapter(List<XListGroupModel> gArr) {
            super(gArr);
        }

        /**
         * Section 1 gets a fixed title, a fixed text color and no icon. Other sections show
         * f_name, and only the listed names swap the icon; any other name keeps the icon defined
         * in the layout.
         */
        @Override
        public View getSectionView(XListIndexPath indexPath) {
            LayoutInflater inflater = (LayoutInflater) thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.music_yunqi_section, null);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView txViewTitle = (TextView) view.findViewById(R.id.txViewTitle);

            if (indexPath.getSection() == 1) {
                icon.setVisibility(View.GONE);
                txViewTitle.setText("描述");
                txViewTitle.setTextColor(Color.parseColor("#f26685"));
            } else {
                JSONObject sModel = groupArr.get(indexPath.getSection()).getSection();
                String sName = sModel.optString("f_name");

                if (sName.equals("胎教"))
                    icon.setImageResource(R.mipmap.icon_types_farvaiying);
                else if (sName.equals("胎教音乐"))
                    icon.setImageResource(R.mipmap.icon_types_farthesize);
                else if (sName.equals("胎儿发育"))
                    icon.setImageResource(R.mipmap.icon_types_farmeigui);
                else if (sName.equals("妈妈变化"))
                    icon.setImageResource(R.mipmap.icon_types_farrekai);
                else if (sName.equals("营养饮食"))
                    icon.setImageResource(R.mipmap.icon_types_farshiyu);
                else if (sName.equals("注意事项"))
                    icon.setImageResource(R.mipmap.icon_types_farchijiao);
                else if (sName.equals("产检项目"))
                    icon.setImageResource(R.mipmap.icon_types_farqinjian);
                else if (sName.equals("准妈妈保健"))
                    icon.setImageResource(R.mipmap.icon_types_farjienyuan);
                else if (sName.equals("发育成长数据指标"))
                    icon.setImageResource(R.mipmap.icon_types_farhuangguan);

                txViewTitle.setText(sName);
            }
            return view;
        }

        @Override
        public View getRowView(XListIndexPath indexPath) {
            View view = null;
            TextView title;
            ImageView icon;
            LayoutInflater inflater = (LayoutInflater) thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Section 0 is the baby row: a small picture in the row and a large one in the
            // activity's my_image_big view. Tapping the small picture shows big_image_layout, and
            // tapping the large one hides it.
            if (indexPath.getSection() == 0) {
                view = inflater.inflate(R.layout.music_yunqi_row, null);
                TextView tx_1 = view.findViewById(R.id.tx_1);
                TextView tx_2 = view.findViewById(R.id.tx_2);
                MyCircleImageView imgBaby = view.findViewById(R.id.imgBaby);//宝宝图像

                // my_image_big is looked up in the host activity rather than in the row, so each
                // time this row is built it reloads the same large view.
                ImageView imageBig = thisActivity.findViewById(R.id.my_image_big);
                TextView tx_time = view.findViewById(R.id.tx_time);

                // Reads the group at index getRow() and then that group's row at the same index.
                // Section 0 holds one row, so this reads group 0, row 0.
                JSONObject sModel = groupArr.get(indexPath.getRow()).optJSONObject(indexPath.getRow());
                if (sModel != null) {
                    String strbabyPicUrl = sModel.optString("f_picurl");//宝宝小图像
                    String strbabyMaxPicUrl = sModel.optString("f_picurl_max");//宝宝大图像
                    Utils.asyncImageLoad(strbabyPicUrl, imgBaby, null, R.mipmap.icon_default_01);
                    Utils.asyncImageLoad(strbabyMaxPicUrl, imageBig, null, R.mipmap.icon_default_01);
                    final RelativeLayout big_image_layout = (RelativeLayout) thisActivity.findViewById(R.id.big_image_layout);
                    //小图点击
                    imgBaby.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            big_image_layout.setVisibility(View.VISIBLE);
                        }
                    });
                    //大图点击
                    imageBig.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            big_image_layout.setVisibility(View.GONE);
                        }
                    });
                    //取出数据
                    JSONArray arrInfo = sModel.optJSONArray("mergeinfo");
                    // mergeinfo holds weight, length and remaining time at indices 0, 1 and 2. The
                    // weight is divided by 1000 and the length by 10, and both are cut to one
                    // decimal by RoundingMode.DOWN: 1500 gives 1.5Kg and 325 gives 32.5cm. Text
                    // left non-numeric after stripping makes Float.parseFloat throw.
                    String strWeight = fixString(arrInfo.optString(0));
                    String strBodyHeight = fixString(arrInfo.optString(1));
                    BigDecimal round = new BigDecimal(Float.parseFloat(strWeight.replace("体重", "").replace("克", "")) / 1000.0);
                    double weight = round.setScale(1, RoundingMode.DOWN).doubleValue();
                    round = new BigDecimal(Float.parseFloat(strBodyHeight.replace("毫米", "").replace("身长", "")) / 10.0);
                    double bodyHeigh = round.setScale(1, RoundingMode.DOWN).doubleValue();
                    // The third entry is shown as the time line after fixString and the removal of
                    // one more prefix.
                    String strPregnancyCycle = fixString(arrInfo.optString(2)).replace("距离预产期", "");
                    tx_2.setText(weight + "Kg");
                    tx_1.setText(bodyHeigh + "cm");
                    tx_time.setText(strPregnancyCycle);
                } else {
                    tx_2.setText("");
                    tx_1.setText("");
                }
            } else if (indexPath.getSection() == 1) {
                // Section 1 shows only the f_title of its single detail row, or blank text when
                // that row is missing.
                view = inflater.inflate(R.layout.music_yunqi_row_1, null);
                title = (TextView) view.findViewById(R.id.txViewTitle);
                JSONObject sModel = groupArr.get(indexPath.getSection()).optJSONObject(indexPath.getRow());
                if (sModel != null)
                    title.setText(sModel.optString("f_title"));
                else
                    title.setText("");
            } else {
                // In later sections, remind_from 0 picks the picture layout when f_picurl is
                // non-empty and the plain title layout otherwise. Value 2 uses the two-line layout
                // with f_keywords and an HTML-rendered f_title, and every other value uses the
                // third layout.
                JSONObject sModel = groupArr.get(indexPath.getSection()).optJSONObject(indexPath.getRow());
                //取出数据
                int remindFrom = sModel.optInt("remind_from");
                if (remindFrom == 0) {
                    String strUrlPath = sModel.optString("f_picurl");
                    if (strUrlPath != null && strUrlPath.length() != 0) {
                        view = inflater.inflate(R.layout.music_yunqi_row, null);
                        title = (TextView) view.findViewById(R.id.txViewTitle);
                        icon = (ImageView) view.findViewById(R.id.imgIcon);
                        title.setText(sModel.optString("f_title"));
                        Utils.asyncImageLoad(strUrlPath, icon, null, R.mipmap.icon_default_01);
                    } else {
                        view = inflater.inflate(R.layout.music_yunqi_row_1, null);
                        title = (TextView) view.findViewById(R.id.txViewTitle);
                        title.setText(sModel.optString("f_title"));
                    }
                } else {
                    if (remindFrom == 2) {
                        view = inflater.inflate(R.layout.music_yunqi_row_2, null);
                        TextView title1 = (TextView) view.findViewById(R.id.txViewTitle);
                        TextView title2 = (TextView) view.findViewById(R.id.txViewTitle1);
                        title2.setText(sModel.optString("f_keywords"));
                        title1.setText(Html.fromHtml(sModel.optString("f_title")));
                    } else {
                        view = inflater.inflate(R.layout.music_yunqi_row_3, null);
                        title = (TextView) view.findViewById(R.id.txViewTitle);
                        title.setText(sModel.optString("f_title"));
                    }

                }

            }
            return view;
        }
    }

    //请求数据
    public class DataTask extends AsyncTask<String, String, String> {
        /**
         * Reply of the last request, read by onPostExecute. It stays null when the request throws.
         */
        public JSONObject jsonObject;
        public AppProgressDialog waitdialog;

        private DataTask() {
        }

        /**
         * Shows a wait dialog on MainActivity.mActivity, which onPostExecute hides again once the
         * task finishes.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            xLView.setPullRefreshEnable(true);
            waitdialog = Utils.showWait(MainActivity.mActivity);
        }

        /**
         * Runs off the main thread and returns null, so the result travels in jsonObject instead.
         * The saved due date goes as sDate, and sDate is followed by sCurDate only for a non-zero
         * offset, as today plus that many days in yyyy-MM-dd form; an offset of -1 sends
         * yesterday. JSON and IO failures are printed and leave jsonObject null.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                Transceiver tran = new Transceiver();
                FormBody.Builder builder = tran.getFormBodyBuilder();
                builder.add("sDate", DataSave.getDataSave().Load_String("bithdayText"));
                if (sCurDate != 0) {
                    String formatStr = "yyyy-MM-dd";
                    DateFormat format = new SimpleDateFormat(formatStr);
                    Date date1 = new Date();
                    Calendar calendar = new GregorianCalendar();
                    calendar.setTime(date1);
                    calendar.add(Calendar.DATE, sCurDate);//按偏移天数计算日期
                    builder.add("sCurDate", format.format(calendar.getTime()));
                }
                jsonObject = tran.getMusicJSONObject("GetRemindByDate", builder);
                jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Utils.hideWait(waitdialog);
            // The back-to-today link is visible only when the page is not showing today.
            if (sCurDate == 0)
                txViewBackToday.setVisibility(View.INVISIBLE);
            else txViewBackToday.setVisibility(View.VISIBLE);

            // A null reply just ends the refresh. An empty object leaves the list as it was, but
            // still ends the refresh and clears isNeedRefresh below.
            if (jsonObject == null) {
                xLView.stopRefresh();
                return;
            } else if (jsonObject != null && jsonObject.length() != 0) {
                //取出标题
                String name = jsonObject.optString("name");
                // If the reply has no name, a default title is shown.
                if (name.equals("")) name = "孕1天";
                tView_time.setText(name);
                //取出数据
                JSONObject jsonbabypic = jsonObject.optJSONObject("babypic");
                JSONObject jsonbabydetail = jsonObject.optJSONObject("babydetail");
                JSONObject jsonkeyInfo = jsonObject.optJSONObject("keyinfo");
                JSONObject jsonInfo = jsonObject.optJSONObject("info");

                JSONArray orders = jsonObject.optJSONArray("orders");
                // Builds a fresh list. Group 0 has no header and one row holding babypic, and
                // group 1 uses babypic as its header with babydetail as its only row. Then comes
                // one group per orders entry, whose key picks the header from keyinfo and the rows
                // from info.
                groupArr = new ArrayList<XListGroupModel>();
                JSONArray babypic = new JSONArray();//宝宝图片和标题
                babypic.put(jsonbabypic);
                groupArr.add(new XListGroupModel(null, babypic));
                JSONArray jsonbabydetails = new JSONArray();
                jsonbabydetails.put(jsonbabydetail);
                groupArr.add(new XListGroupModel(jsonbabypic, jsonbabydetails));
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject sObjSectionValues = jsonkeyInfo.optJSONObject(orders.optString(i));
                    JSONArray sObjArrRowValues = jsonInfo.optJSONArray(orders.optString(i));
                    XListGroupModel gModel = new XListGroupModel(sObjSectionValues, sObjArrRowValues);
                    groupArr.add(gModel);
                }
                // The adapter receives the new list reference because groupArr was replaced, and
                // then it redraws.
                listAdapter.setGroupArr(groupArr);
                listAdapter.notifyDataSetChanged();
            }
            xLView.stopRefresh();
            // From here on the pull listener no longer loads. Further refreshes come from
            // onRefresh, the paging buttons or the back-to-today link.
            isNeedRefresh = false;
            xLView.setPullRefreshEnable(true);

        }
    }
}
