/*
 * Shows a paged list of pregnancy-exam reminders loaded from the server and lets the user add,
 * edit or delete them through an inline form. onLoader reads saved values and the opening index,
 * binds views, then loads page 0. Every request (list page, delete, add or edit submit) goes
 * through IbaybyTask, and the shared code field records which kind it is; finishExecute branches
 * on the code it receives. A successful delete or submit resets to page 0 and reloads, while an
 * "sendsms" answer reveals a verification-code field that must be filled before the next submit.
 * Pickers for exam, date and time fill the form's text fields, and ListAdapter renders the JSON
 * rows held in array.
 */
package cn.taldabex.music.ui.old.music.More;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.customview.TwoBtnTitleDialog;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreAddYJ extends BasicActivity implements IbaybyTask.IbabyTaskListener, XListView.IXListViewListener {
    private XListView listView;
    /**
     * page is the zero-based page last requested; code marks the kind of request in flight (0
     * first page, 1 next page, 2 delete, 3 edit, 4 add); TYPE is handed to every task as its data
     * type; total comes from the first-page response and bounds onLoadMore.
     */
    private int page = 0, code = 0, TYPE = 100, total;
    /**
     * Holds the JSON rows the adapter shows; a first-page response replaces it and next-page
     * responses append to it.
     */
    private JSONArray array;
    private ListAdapter adapter;
    private EditText phoneEdit, codeEdit;
    private TextView dateEdit, hourEdit, yunjianEdit;
    /**
     * ex is the saved value sent as sDate with list requests; f_id is the id of the row being
     * edited, sent only while ISEDIT is true.
     */
    private String yunjian, ex, f_id, f_title;
    private Button yesBtn, noBtn;
    private RelativeLayout yunjian_btm_add, showDialog;
    private LinearLayout select_type_layout;
    private TextView dialog_title, yunjian_text_phone;
    /**
     * ISEDIT chooses between edit (true, set by a row's edit icon) and add (false, set by the
     * bottom add button) when the form is submitted.
     */
    private boolean isNull, ISEDIT;
    /**
     * Both pickers are built on first use and then reused.
     */
    private OptionsPickerView pvYun, pvHour;
    /**
     * Positions in this array are what yunWheel reports and EditData turns into yid, so reordering
     * or inserting entries changes the values sent.
     */
    final String[] yunArray = {"建档（孕45天）", "第一次产检（孕12周）", "第二次产检（孕16周）",
            "第三次产检（孕20周）", "第四次产检（孕24周）", "第五次产检（28周）", "第六次产检（30周）",
            "第七次产检（孕32周）", "第八次产检（孕34周）", "第九次产检（孕36周）", "第十次产检（孕37周）",
            "第十一次产检（怀孕38周）", "第十二次产检（孕39周）", "第十三次产检（孕40周）"};

    private String m_year, m_mouth, m_day, m_hour, m_minute, m_ex;
    /**
     * current comes from the intent's "current" extra with 100 as the fallback; newCurrent starts
     * equal to it and is overwritten by an exam pick.
     */
    private int current, newCurrent;
    private TimePickerView pvTime;
    private InputMethodManager imm;

    DataSave dataSave;

    @Override
    public int getLayout() {
        return R.layout.more_yjtx;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.hidePostInvidition();
        topWidget.setTitle("孕检提醒");
        return topWidget;
    }

    @Override
    public void onLoader() {
        dataSave = DataSave.getDataSave();
        // The saved "bithdayText" value is kept in ex and sent as sDate with every list request.
        ex = dataSave.Load_String("bithdayText");
        current = getIntent().getIntExtra("current", 100);
        newCurrent = current;
        // A missing extra leaves 100, which only shows a message; loading still continues, and a
        // submit without an exam pick would then send yid 105.
        if (current == 100) {
            Utils.showMessage(thisActivity, "发生未知错误~", true);
        }
        // findViews must run first: Listener attaches to buttons it binds, and responses use
        // listView.
        findViews();
        dolist();
        Listener();
    }

    private void getData() {
        FormBody.Builder builder = new FormBody.Builder();

        // List requests send page p along with session values read from DataSave.
        builder.add("sDate", ex);
        builder.add("uid", dataSave.Load_String("uid"));
        builder.add("code", dataSave.Load_String("code"));
        builder.add("btime", dataSave.Load_String("btime"));
        builder.add("sid", dataSave.Load_String("sid"));
        builder.add("p", "" + page);

        // code is handed to the task here, so callers set it (0 for a refresh, 1 for more) before
        // calling getData; the response arrives in finishExecute.
        IbaybyTask ibTask = new IbaybyTask(thisActivity, "GetRemindList", builder, code);
        ibTask.setURL("music");
        ibTask.setDataType(TYPE);
        ibTask.showDialog(1);
        ibTask.setListener(MoreAddYJ.this);
        ibTask.execute();
    }

    private void Listener() {
        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                // Checks run in the order phone, date, time, then verification code, and only the
                // first empty one is reported; the code is required only once a sendsms response
                // has made its field visible.
                if (phoneEdit.getText().length() == 0) {
                    Utils.showMessageToast(thisActivity, "号码不能为空");
                } else if (dateEdit.getText().length() == 0) {
                    Utils.showMessageToast(
                            thisActivity, "日期不能为空");
                } else if (hourEdit.getText().length() == 0) {
                    Utils.showMessageToast(thisActivity, "时刻不能为空");
                } else {
                    if (codeEdit.getVisibility() == View.VISIBLE
                            && codeEdit.getText().length() == 0) {
                        Utils.showMessageToast(thisActivity,
                                "请填写验证码");
                    } else {
                        // Set before EditData so the response is handled as an edit (3) or add (4) submit.
                        code = ISEDIT ? 3 : 4;
                        EditData();
                    }
                }
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                // Cancelling returns the form to phone entry: code field cleared and hidden, phone
                // text cleared, form hidden; exam, date and time texts stay until the add button
                // clears them.
                phoneEdit.setVisibility(View.VISIBLE);
                yunjian_text_phone.setVisibility(View.GONE);
                codeEdit.setText("");
                phoneEdit.setText("");
                showDialog.setVisibility(View.GONE);
                codeEdit.setVisibility(View.GONE);
                if (select_type_layout != null) {
                    select_type_layout.setVisibility(View.GONE);
                }
            }
        });

    }

    private void EditData() {
        FormBody.Builder builder = new FormBody.Builder();

        // An edit submit differs from an add only by this id field; both call AddRemind.
        if (ISEDIT) {
            builder.add("id", f_id);
        }
        // sCode is sent only after a sendsms response revealed the code field and the user filled
        // it.
        if (codeEdit.getVisibility() == View.VISIBLE
                && codeEdit.getText().length() != 0) {
            builder.add("sCode", codeEdit.getText().toString());
        }
        // yid is the exam picker index plus 5, so index 0 (建档) sends 5 and the last entry,
        // index 13, sends 18. newCurrent is the picked exam or, before a pick, the page the
        // screen was opened from.
        builder.add("yid", (newCurrent + 5) + "");
        builder.add("phone", phoneEdit.getText().toString());
        // sDate joins the two picker texts with a space, for example "yyyy-MM-dd" and "08:30" give
        // "yyyy-MM-dd 08:30", the same shape the edit icon splits back apart.
        builder.add("sDate", dateEdit.getText().toString() + " "
                + hourEdit.getText().toString());
        builder.add("sid", dataSave.Load_String("sid"));
        builder.add("uid", dataSave.Load_String("uid"));
        builder.add("code", dataSave.Load_String("code"));
        builder.add("btime", dataSave.Load_String("btime"));
        IbaybyTask ibTask = new IbaybyTask(thisActivity, "AddRemind", builder, code);
        ibTask.setURL("music");
        ibTask.setDataType(TYPE);
        ibTask.showDialog(1);
        ibTask.setListener(MoreAddYJ.this);
        ibTask.execute();
    }

    private void dolist() {
        // With no network only a toast is shown and the list stays as it was; nothing retries.
        if (Utils.isNetWorkAvailable(thisActivity)) {
            getData();

        } else {
            Utils.showMessageToast(thisActivity, "请先检查您的网络~");
        }
    }

    private void findViews() {
        listView = (XListView) thisActivity.findViewById(R.id.list_yunjian);
        // Pull-to-load is enabled so onLoadMore can fire; this activity is the refresh and
        // load-more listener.
        listView.setPullLoadEnable(true);
        listView.setDividerHeight(0);
        listView.setXListViewListener(this);
        yunjian_text_phone = (TextView) thisActivity.findViewById(R.id.yunjian_text_phone);
        yesBtn = (Button) thisActivity.findViewById(R.id.my_phone_yes);
        noBtn = (Button) thisActivity.findViewById(R.id.my_phone_no);
        yunjianEdit = (TextView) thisActivity.findViewById(R.id.yunjian_item_title_txt);
        phoneEdit = (EditText) thisActivity.findViewById(R.id.my_phone_contact_txt);
        dateEdit = (TextView) thisActivity.findViewById(R.id.my_Birth_text);
        hourEdit = (TextView) thisActivity.findViewById(R.id.hour_bt);
        codeEdit = (EditText) thisActivity.findViewById(R.id.addlife_validation_txt);
        showDialog = (RelativeLayout) thisActivity.findViewById(R.id.yunjian_txfs_layout);
        dialog_title = (TextView) thisActivity.findViewById(R.id.yunjian_txfs_title);
        yunjian_btm_add = (RelativeLayout) thisActivity.findViewById(R.id.yunjian_item_bottom);
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        yunjianEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yunWheel();
            }
        });
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bithdyWheel();
            }
        });
        // Gaining focus hides the keyboard and opens the time picker, so the field is filled only
        // by the picker; the click listener below covers taps while it already has focus.
        hourEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    hourWheel();
                } else if (select_type_layout != null) {
                    select_type_layout.setVisibility(View.GONE);
                }
            }
        });
        hourEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hourWheel();
            }
        });
        yunjian_btm_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the form to add mode and clears its four input texts; newCurrent is
                // left at its last value, so without a new exam pick the yid sent comes from the
                // previous pick or the opening page.
                ISEDIT = false;
                yunjianEdit.setFocusable(true);
                yunjianEdit.setClickable(true);
                yunjianEdit.setText("");
                dateEdit.setText("");
                phoneEdit.setText("");
                hourEdit.setText("");
                showDialog.setVisibility(View.VISIBLE);
                dialog_title.setText("添加孕检提醒");
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh restarts from page 0 with code 0, which replaces array instead of
        // appending.
        page = 0;
        code = 0;
        getData();
    }

    @Override
    public void onLoadMore() {
        // total is compared as a page count: with total 3, page 1 loads page 2, and at page 2 the
        // check 3 < 3 fails and the end-of-list toast shows.
        if (page + 1 < total) {
            page++;
            code = 1;
            getData();
        } else {
            listView.stopLoadMore();
            Utils.showMessageToast(thisActivity, "已经是最后一页了~");
        }

    }

    private void DeleteData(int p) {
        // Deletes the row at adapter position p by its f_id; the caller sets code to 2 first so
        // the response is treated as a delete.
        DataSave dataSave = DataSave.getDataSave();
        String id = null;
        JSONObject jo = array.optJSONObject(p);
        id = jo.optString("f_id");
        FormBody.Builder builder = new FormBody.Builder();

        builder.add("id", id);
        builder.add("sid", dataSave.Load_String("sid"));
        builder.add("uid", dataSave.Load_String("uid"));
        builder.add("code", dataSave.Load_String("code"));
        builder.add("btime", dataSave.Load_String("btime"));
        builder.add("p", page + "");

        IbaybyTask ibTask = new IbaybyTask(thisActivity, "DelRemindByID", builder, code);
        ibTask.setURL("music");
        ibTask.setDataType(TYPE);
        ibTask.showDialog(1);
        ibTask.setListener(MoreAddYJ.this);
        ibTask.execute();
    }

    @Override
    public void finishExecute(JSONObject jo, int myCode) {
        // myCode overwrites the shared code before the branches below read it.
        code = myCode;
        // Both list spinners are stopped on every response, whichever request it was.
        listView.stopLoadMore();
        listView.stopRefresh();
        // Every response clears and hides the verification code field and brings the phone field
        // back. The sendsms branches below show the code field again when the server asks for a code.
        codeEdit.setText("");
        codeEdit.setVisibility(View.GONE);
        phoneEdit.setVisibility(View.VISIBLE);
        yunjian_text_phone.setVisibility(View.GONE);
        if (jo.optInt("error") == 0) {

            // code, copied from myCode, says which request just finished: 0 is the first page,
            // 1 the next page, 2 a delete, 3 and 4 a submit.
            if (code == 0) {
                showDialog.setVisibility(View.GONE);
                // total is saved only from first-page responses; onLoadMore relies on it.
                total = jo.optInt("total");
                JSONArray tempArray = jo.optJSONArray("list");
                array = tempArray;
                // An empty or missing list empties the bound adapter and shows the hint to add a
                // reminder.
                if (array != null && array.length() != 0) {
                    // A fresh adapter is bound for each non-empty first page.
                    adapter = new ListAdapter();
                    listView.setAdapter(adapter);
                } else {
                    Utils.showMessage(thisActivity, "请点击下方添加孕检提醒");
                    array = new JSONArray();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            } else if (code == 1) {
                showDialog.setVisibility(View.GONE);
                JSONArray tempArray = jo.optJSONArray("list");
                // Next-page rows are written from the current end, so with 10 rows held and 10
                // received they land at indices 10 to 19.
                int len = array.length();
                for (int i = 0; i < tempArray.length(); i++) {
                    try {
                        array.put(len + i, tempArray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (code == 2) {
                showDialog.setVisibility(View.GONE);
                Utils.showMessageToast(thisActivity, "删除成功！");
                // After a delete the list is reloaded from page 0, dropping any extra pages loaded
                // earlier.
                page = 0;
                code = 0;
                getData();
            } else if (code == 3) {
                // An edit submit answers with action "add" on success or "sendsms" when a
                // verification code must be entered; any other action shows a retry message and
                // leaves the form open.
                String action = jo.optString("action");

                if (action.equals("add")) {
                    showDialog.setVisibility(View.GONE);
                    Utils.showMessageToast(thisActivity, "修改成功！");
                    page = 0;
                    code = 0;
                    getData();
                } else if (action.equals("sendsms")) {
                    // The phone field is swapped for a read-only text of the same number, and
                    // focus moves to the code field for the next submit.
                    codeEdit.setVisibility(View.VISIBLE);
                    codeEdit.setFocusable(true);
                    codeEdit.setFocusableInTouchMode(true);
                    codeEdit.requestFocus();
                    Utils.showMessage(thisActivity, "验证码已发送到您的手机上，请填写。");
                    phoneEdit.setVisibility(View.GONE);
                    yunjian_text_phone.setText(phoneEdit.getText().toString());
                    yunjian_text_phone.setVisibility(View.VISIBLE);
                } else {
                    Utils.showMessageToast(thisActivity, "未知错误，请重试~");
                }
            } else if (code == 4) {
                // Handled the same way as the edit branch; only the success text differs.
                String action = jo.optString("action");
                if (action.equals("add")) {
                    showDialog.setVisibility(View.GONE);
                    Utils.showMessageToast(thisActivity, "添加成功！");
                    page = 0;
                    code = 0;
                    getData();
                } else if (action.equals("sendsms")) {
                    codeEdit.setVisibility(View.VISIBLE);
                    Utils.showMessage(thisActivity, "验证码已发送到您的手机上，请填写。");
                    phoneEdit.setVisibility(View.GONE);
                    yunjian_text_phone.setText(phoneEdit.getText().toString());
                    yunjian_text_phone.setVisibility(View.VISIBLE);
                    codeEdit.setFocusable(true);
                    codeEdit.setFocusableInTouchMode(true);
                    codeEdit.requestFocus();
                } else {
                    Utils.showMessageToast(thisActivity, "未知错误，请重试~");
                }
            }

        } else {
            // A non-zero error shows the server's msg; the code field was already hidden above, so
            // the form is back at phone entry.
            Utils.showMessage(thisActivity, jo.optString("msg"));
        }
    }

    public void bithdyWheel() {
        //时间默认值
        Calendar selectedDate = Calendar.getInstance();
        // The selectable range starts today and ends at the fixed end date; the later setDate call
        // hands the builder currentDate, three months ahead.
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        endDate.set(2099, 11, 28);

        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date());
        currentDate.add(Calendar.MONTH, +3);
        //时间选择器
        if (pvTime == null) {
            pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    //选中事件回调
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    dateEdit.setText(format.format(date));
                }
            })
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .setLabel("年", "月", "日", "时", "", "")
                    .isCenterLabel(true)
                    .setDividerColor(0xFF444444)
                    .setDate(selectedDate)
                    .setRangDate(startDate, endDate)
                    .setDecorView(null)
                    .setDate(currentDate)
                    .build();
        }
        pvTime.show();
    }

    public void yunWheel() {

        // options1 is the index into yunArray; it becomes newCurrent, which EditData turns into
        // yid.
        if (pvYun == null) {
            pvYun = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    newCurrent = options1;

                    yunjianEdit.setText(yunArray[options1]);
                }
            })
                    .isCenterLabel(true) //是否只显示中间的label 文字，比如在三级联动的情况下，在中间的label 就只显示“市”
                    .setDividerColor(0xFF444444)
                    .build();


            pvYun.setPicker(Arrays.asList(yunArray), null, null);
        }
        pvYun.show();
    }

    public void hourWheel() {
        // Hours run 06 to 23 and minutes are 00 or 30; picking positions 2 and 1 writes "08:30".
        String[] f_hour = {"06", "07", "08", "09", "10", "11", "12", "13",
                "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
        String[] f_min = {"00", "30"};

        if (pvHour == null) {
            pvHour = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    hourEdit.setText(f_hour[options1] + ":" + f_min[option2]);
                }
            })
                    .isCenterLabel(true) //是否只显示中间的label 文字，比如在三级联动的情况下，在中间的label 就只显示“市”
                    .setDividerColor(0xFF444444)
                    .build();


            // The hour and minute lists are set as two separate columns.
            pvHour.setNPicker(Arrays.asList(f_hour), Arrays.asList(f_min), null);//二级选择器
        }
        pvHour.show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open form, resetting it as the cancel button does; only with the
        // form hidden does it finish the activity.
        if (showDialog.getVisibility() == View.VISIBLE) {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            phoneEdit.setVisibility(View.VISIBLE);
            yunjian_text_phone.setVisibility(View.GONE);
            codeEdit.setText("");
            phoneEdit.setText("");
            showDialog.setVisibility(View.GONE);
            codeEdit.setVisibility(View.GONE);
            if (select_type_layout != null)
                select_type_layout.setVisibility(View.GONE);
        } else {
            thisActivity.finish();
        }
    }

    /**
     * Renders the rows in array by position; the delete and edit listeners capture each row's
     * position and JSON object.
     */
    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts the rows in array; the adapter is only created once array holds rows.
            return array.length();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View arg1, ViewGroup arg2) {
            ViewHolder holder;
            // Row views are inflated once and their children cached in a ViewHolder tag, so
            // recycled rows skip findViewById.
            if (arg1 == null) {
                arg1 = LayoutInflater.from(thisActivity).inflate(R.layout.more_yunjian_list_item, null);
                holder = new ViewHolder();
                holder.yunjian_item_menu = (LinearLayout) arg1.findViewById(R.id.yunjian_item_menu);
                holder.time = (TextView) arg1.findViewById(R.id.yunjian_item_time);
                holder.count = (TextView) arg1.findViewById(R.id.yunjian_item_title);
                holder.stateImg = (ImageView) arg1.findViewById(R.id.yunjian_item_state);
                holder.menuImg = (ImageView) arg1.findViewById(R.id.yunjian_item_menu_btm);
                holder.editImg = (ImageView) arg1.findViewById(R.id.yunjian_item_menu_edit);
                holder.delImg = (ImageView) arg1.findViewById(R.id.yunjian_item_menu_del);
                holder.menuLay = (LinearLayout) arg1.findViewById(R.id.yunjian_item_menulinaerlayout);
                holder.menuImgLay = (RelativeLayout) arg1.findViewById(R.id.yunjian_item_menuLayout);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();
            }
            final JSONObject jo = array.optJSONObject(position);
            // remind_text picks the state icon: 1 and 2 show different images, while 0 and any
            // other value hide it and keep its space.
            int remindtext = jo.optInt("remind_text");
            final ViewHolder vHolder = holder;
            holder.time.setText(jo.optString("f_date"));
            holder.count.setText(jo.optString("f_title") + "（"
                    + jo.optString("f_testtime") + "）");
            // Each bind resets the row's menu to collapsed, since a recycled view may carry the
            // expanded state of another row.
            holder.menuImg.setImageResource(R.mipmap.new_xy);
            holder.yunjian_item_menu.setTag(false);
            holder.menuLay.setVisibility(View.GONE);
            switch (remindtext) {
                case 0:
                    holder.stateImg.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    holder.stateImg
                            .setImageResource(R.mipmap.new_yt_1);
                    holder.stateImg.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.stateImg
                            .setImageResource(R.mipmap.new_yq);
                    holder.stateImg.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.stateImg.setVisibility(View.INVISIBLE);
                    break;
            }
            // The Boolean tag on the menu toggle records whether the edit/delete menu is open;
            // each click flips it along with the arrow image.
            holder.yunjian_item_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((Boolean) v.getTag()) {
                        vHolder.menuLay.setVisibility(View.GONE);
                        vHolder.menuImg
                                .setImageResource(R.mipmap.new_xy);
                        vHolder.yunjian_item_menu.setTag(false);
                    } else {
                        vHolder.menuLay.setVisibility(View.VISIBLE);
                        vHolder.menuImg
                                .setImageResource(R.mipmap.new_yx);
                        vHolder.yunjian_item_menu.setTag(true);
                    }
                }
            });
            holder.delImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the left button deletes; it sets code to 2 before DeleteData so the
                    // response takes the delete branch, and the right button's callback does
                    // nothing here.
                    new TwoBtnTitleDialog(thisActivity, "温馨提示",
                            "您要删除此提醒吗", "删除", "保留", false,
                            new TwoBtnTitleDialog.Callback() {

                                @Override
                                public void rightBtnListener() {
                                }

                                @Override
                                public void leftBtnListener() {
                                    code = 2;
                                    DeleteData(position);

                                }
                            }).show();
                }
            });
            holder.editImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit icon toggles the form: when hidden it opens in edit mode, prefilled
                    // from this row; when already open it is only hidden.
                    if (showDialog.getVisibility() == View.GONE) {
                        showDialog.setVisibility(View.VISIBLE);
                        dialog_title.setText("编辑孕检提醒");
                        yunjian = jo.optString("f_title")
                                + "（" + jo.optString("f_testtime") + "）";
                        f_id = jo.optString("f_id");
                        yunjianEdit.setText(yunjian);

                        // f_date holds "yyyy-MM-dd HH:mm"; split it into date and time
                        String f_time = jo.optString("f_date");
                        // With "yyyy-MM-dd HH:mm" the last '-' is at index 7, so the date is
                        // characters 0 to 9 and the time starts at index 11, after the space.
                        String f_date = f_time.substring(0,
                                f_time.lastIndexOf("-") + 3)
                                .trim();
                        dateEdit.setText(f_date);
                        String f_hour = f_time.substring(
                                f_time.lastIndexOf("-") + 4,
                                f_time.length());
                        hourEdit.setText(f_hour);

                        // Edit mode does not set newCurrent from the row, so the yid sent is the
                        // last pick or the opening page unless the exam is picked again.
                        ISEDIT = true;
                    } else {
                        showDialog.setVisibility(View.GONE);
                    }
                }
            });

            return arg1;
        }

    }

    /**
     * Caches one row's child views and is stored as the row view's tag.
     */
    public static class ViewHolder {
        public RelativeLayout menuImgLay;
        public LinearLayout menuLay;
        public LinearLayout yunjian_item_menu;
        public TextView time;
        public TextView count;
        public ImageView editImg;
        public ImageView delImg;
        public ImageView stateImg;
        public ImageView menuImg;
    }
}
