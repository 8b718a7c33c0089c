/*
 * Shows one measured item for a given week and lets a logged-in user save a new value for it. The
 * item's title, web page body and saved value are loaded from the server, and the value is labeled
 * against a lower and upper limit. onLoader reads the intent extras and starts DataTask when an
 * f_ultrasonic_id is given. initValue then builds the picker arrays from the integer parts of the
 * limits. The wheels write into the left and right fields, and OK hands them to SaveTask, which
 * posts "left.right" and on success relabels the value and asks ToolActivityBC.mActivity to
 * reload. DataTask's result also fills curLeft and curRight, so the picker opens on the saved
 * value.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;

import okhttp3.FormBody;

import org.json.JSONObject;

public class ToolActivityBCindex extends BasicActivity {
    /**
     * Set to the most recently loaded instance in onLoader.
     */
    public static ToolActivityBCindex mActivity;
    private WebView webView;
    private TopWidget top;

    private TextView menu;
    private ImageView menuimg;
    private RelativeLayout titleLayout;
    private LinearLayout lineLayout;
    private String[] fArrays;
    private String[] hArrays;
    /**
     * The current whole part and two-digit fractional part of the picked value. The wheel
     * listeners s1 and s2 write them, the OK button reads them, and initValue resets them to the
     * first entries of the arrays.
     */
    private String left = "0";
    private String right = "0";
    /**
     * The saved value split at its dot by initCheel. bcCheel positions the wheels only when both
     * are non-null, which happens only after DataTask has loaded a non-empty value.
     */
    private String curLeft=null;
    private String curRight=null;

    /**
     * Limits come as strings from the intent and are cut at their first dot in initValue. In
     * "Grid" mode they stay null, and DataTask uses that null to skip the label.
     */
    private String f_start_limit;
    private String f_end_limit;

    private int week;

    /**
     * Filled from the DataTask response and used in the picker title.
     */
    private String title;

    private int f_id;
    private int f_ultrasonic_id;


    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public TopWidget getTopWidget() {
        top = new TopWidget(thisActivity);
        top.hidePostInvidition();

        return top;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public void onLoader() {
        mActivity = this;
        webView = (WebView) findViewById(R.id.webis);
        titleLayout = (RelativeLayout) findViewById(R.id.linearlayouttool2index3);
        lineLayout = (LinearLayout) findViewById(R.id.linearlayoutbcindex);
        menuimg = (ImageView) thisActivity.findViewById(R.id.bccheel);
        menu = (TextView) thisActivity.findViewById(R.id.bccheel2);

        // "Grid" mode hides the title and picker rows and skips reading week and f_id, so both
        // stay 0.
        if (getIntent().getBooleanExtra("Grid", false)) {
            titleLayout.setVisibility(View.GONE);
            lineLayout.setVisibility(View.GONE);
        } else {
            week = getIntent().getIntExtra("week", 0);
            f_id = getIntent().getIntExtra("f_id", 0);
        }

        // Read in both modes; 0 means there is no item to load, so DataTask is not started.
        f_ultrasonic_id = getIntent().getIntExtra("f_ultrasonic_id", 0);
        top.setTitle(getIntent().getStringExtra("f_name"));

        if (f_ultrasonic_id != 0) {
            getData();
        }
        initValue();

    }

    private void initValue() {
        if (!getIntent().getBooleanExtra("Grid", false)) {
            f_start_limit = getIntent().getStringExtra("f_start_limit");
            f_end_limit = getIntent().getStringExtra("f_end_limit");
            // Integer part is the text before the first dot, so "3.50" gives 3 and "6.20" gives 6.
            // Each limit must contain a dot, or indexOf returns -1 and substring throws.
            int minInt = Integer.parseInt(f_start_limit.substring(0, f_start_limit.indexOf(".")));
            int maxInt = Integer.parseInt(f_end_limit.substring(0, f_end_limit.indexOf(".")));

            int len = maxInt - minInt;

            // A negative span builds no arrays, and left and right keep their earlier values.
            if (len >= 0) {
                String[] tens = null;
                int i = 0;
                // Equal integer parts give a single entry; for example, 3.50 to 3.90 gives {"3"}.
                if (len == 0) {
                    if (maxInt == minInt) {
                        tens = new String[1];
                        tens[0] = String.valueOf(minInt);
                    }
                } else {
                    // One entry per whole number, both ends included; for example, 3 to 6 gives
                    // {"3","4","5","6"}.
                    tens = new String[len + 1];
                    for (i = 0; i < tens.length; i++) {
                        tens[i] = String.valueOf(minInt + i);
                    }
                }

                fArrays = tens;
                // Fraction entries run "00" to "99", padded to two digits so joining 5 and 7 gives
                // "5.07", not "5.7".
                hArrays = new String[100];
                for (i = 0; i < 100; i++) {
                    if (i < 10)
                        hArrays[i] = "0" + i;
                    else
                        hArrays[i] = "" + i;
                }

                // The picker starts on the smallest whole number and "00".
                if (fArrays[0] != null) {
                    left = fArrays[0];
                } else {
                    left = "0";
                }
                if (hArrays[0] != null) {
                    right = hArrays[0];
                } else {
                    right = "0";
                }
            }


        }
        // The icon and the text both open the picker, and a user who is not logged in is sent to
        // the login screen instead.
        menuimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (Utils.isLogin()) {
                    bcCheel();
                } else {
                    startActivity(new Intent(thisActivity, UserLoginActivity.class));
                }
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (Utils.isLogin()) {
                    bcCheel();
                } else {
                    startActivity(new Intent(thisActivity, UserLoginActivity.class));
                }
            }
        });
    }

    /**
     * Opens the picker panel with only the left and right wheels. The first listener on each wheel
     * stores the choice in the fields. l1 and l2 only preview the value in menu. All four are
     * removed again on OK or Cancel.
     */
    private void bcCheel() {
        // These locals shadow the left and right fields, so the listeners reach the fields through
        // ToolActivityBCindex.this.
        final WheelView left = (WheelView) thisActivity.findViewById(R.id.leftwheel);
        final WheelView right = (WheelView) thisActivity.findViewById(R.id.rightwheel);
        final WheelView middle = (WheelView) thisActivity.findViewById(R.id.middlewheel);
        middle.setVisibility(View.GONE);
        final LinearLayout select_type_layout = (LinearLayout) thisActivity.findViewById(R.id.select_type_layout);

        final Button okButton = (Button) thisActivity.findViewById(R.id.ok_button);
        final Button cancelButton = (Button) thisActivity.findViewById(R.id.cancel_button);
        TextView theTitle = (TextView) thisActivity.findViewById(R.id.wheelTitle);
        // Combines the loaded item title with the f_unit extra.
        theTitle.setText(title + "(" + getIntent().getStringExtra("f_unit") + ")");

        select_type_layout.setVisibility(View.VISIBLE);
        left.setVisibleItems(5);
        left.setAdapter(new ArrayWheelAdapter<String>(fArrays));
        right.setAdapter(new ArrayWheelAdapter<String>(hArrays));
        OnWheelChangedListener s1 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                ToolActivityBCindex.this.left = fArrays[newValue];
            }
        };
        OnWheelChangedListener s2 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                ToolActivityBCindex.this.right = hArrays[newValue];
            }
        };
        left.addChangingListener(s1);
        right.addChangingListener(s2);

        // l1 takes the new whole part directly from the index and the fraction from the field. l2
        // does the reverse, so each preview shows the wheel that just moved.
        OnWheelChangedListener l1 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                menu.setText(fArrays[newValue] + "." + ToolActivityBCindex.this.right);
            }
        };
        OnWheelChangedListener l2 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                menu.setText(ToolActivityBCindex.this.left + "." + hArrays[newValue]);
            }
        };

        left.addChangingListener(l1);
        right.addChangingListener(l2);

        // Puts each wheel on the saved value. Every non-matching entry resets the wheel to item 0
        // until a match breaks the loop, so no match leaves item 0. For example, a saved "5.10"
        // selects "5" and index 10.
        if (curLeft != null && curRight != null) {
            for (int i = 0; i < fArrays.length; i++) {
                if (fArrays[i].equals(curLeft)) {
                    left.setCurrentItem(i);
                    break;
                } else
                    left.setCurrentItem(0);
            }
            for (int i = 0; i < hArrays.length; i++) {
                if (hArrays[i].equals(curRight)) {
                    right.setCurrentItem(i);
                    break;
                } else
                    right.setCurrentItem(0);
            }
        }
        // Cancel hides the panel and detaches all four listeners, because each bcCheel call
        // attaches a new set. The fields keep whatever the wheels last set.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                select_type_layout.setVisibility(View.GONE);
                left.removeChangingListener(l1);
                right.removeChangingListener(l2);
                left.removeChangingListener(s1);
                right.removeChangingListener(s2);
            }
        });
        // Saves the values held in the fields; for example, "5" and "07" post "5.07".
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                beJson(ToolActivityBCindex.this.left, ToolActivityBCindex.this.right);
                select_type_layout.setVisibility(View.GONE);
                left.removeChangingListener(l1);
                right.removeChangingListener(l2);
                left.removeChangingListener(s1);
                right.removeChangingListener(s2);
            }
        });
    }

    private void beJson(String left, String right) {
        // The string passed to execute is not read by doInBackground.
        new SaveTask(left, right).execute("");
    }

    private void getData() {
        // Without a network only a message is shown, and nothing is loaded.
        if (Utils.isNetWorkAvailable(thisActivity)) {
            new DataTask().execute();
        } else {
            Utils.showMessage(thisActivity, "请检查您的网络后重试~", true);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public int getLayout() {
        return R.layout.tool_indexbc;
    }

    /**
     * Loads the item with id, userid and week. If the request fails, obj stays null and a network
     * message is shown.
     */
    public class DataTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null when the request throws, which onPostExecute treats as a network failure.
         */
        public JSONObject obj;
        public AppProgressDialog wait;

        private DataTask() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wait = Utils.showWait(thisActivity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Transceiver th = new Transceiver();
            DataSave save = DataSave.getDataSave();
            try {
                FormBody.Builder builder = new FormBody.Builder();
                // The form carries the item id, the stored user id and the week, which is 0 in
                // "Grid" mode.
                builder.add("id",""+f_ultrasonic_id);
                builder.add("userid", save.Load_String("uid"));
                builder.add("week", ""+week);
                // Any exception from the request is caught and printed, leaving obj null.
                obj = th.getMusicJSONObject("BtypeById", builder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Utils.hideWait(wait);
            if (obj == null) {
                Utils.showMessage(thisActivity, "请检查您的网络后重试~", true);
                return;
            }
            // A non-zero error code shows the server's msg, and nothing else on the screen
            // changes.
            if (obj.optInt("error") != 0) {
                Utils.showMessage(thisActivity, obj.optString("msg"), true);
            } else {
                // An empty value hides the text but leaves the icon, so the user can still open
                // the picker.
                String temp = obj.optString("value");
                if (!TextUtils.isEmpty(temp)) {

                    double get = Double.parseDouble(temp);
                    String text = "";
                    // Both limits count as normal. With 3.50–6.20, 3.49 is small and 6.20 is
                    // normal. The label prints the double, so "5.10" shows as 5.1.
                    // In "Grid" mode there are no limits, so the value is shown without a label.
                    if (f_start_limit == null || f_end_limit == null) {
                        text = get + "";
                    } else if (get < Double.parseDouble(f_start_limit)) {
                        text = get + "（偏小）";
                    } else if (get > Double.parseDouble(f_end_limit)) {
                        text = get + "（偏大）";
                    } else {
                        text = get + "（正常）";
                    }

                    menu.setText(text);
                    menuimg.setVisibility(View.GONE);
                    // The saved value also sets the picker's starting position.
                    initCheel(temp);
                } else {
                    menu.setVisibility(View.GONE);
                }
                // The title and page body are applied whether or not a value was present.
                ToolActivityBCindex.this.title = obj.optString("title");
                ((TextView) thisActivity.findViewById(R.id.titleis)).setText(ToolActivityBCindex.this.title);

                String shtml = obj.optString("sHTML");
                // optString returns an empty string for a missing key, so the page then loads
                // empty.
                if (shtml != null) {
                    webView.loadDataWithBaseURL(null, shtml, "text/html", "UTF-8", null);
                }
            }
        }
    }

    /**
     * Copies left and right at creation, so wheel moves after OK do not change what is posted.
     */
    public class SaveTask extends AsyncTask<String, String, String> {
        public String left;
        public String right;
        public AppProgressDialog wait;
        public JSONObject obj;

        public SaveTask(String left, String right) {
            this.left = left;
            this.right = right;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wait = Utils.showWait(thisActivity);
        }

        @Override
        protected String doInBackground(String... arg0) {
            Transceiver th = new Transceiver();
            DataSave save = DataSave.getDataSave();
            try {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("userid", save.Load_String("uid"));
                builder.add("week", ""+week);
                // The two parts are joined with a dot; the item goes in ultrid.
                builder.add("value", left + "." + right);
                builder.add("ultrid", "" + ToolActivityBCindex.this.f_ultrasonic_id);
                obj = th.getMusicJSONObject("BtypeSave", builder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Utils.hideWait(wait);
            // Success needs a response with error 0; a null response or any other code shows the
            // failure toast.
            if (obj != null && obj.optInt("error") == 0) {

                Utils.showMessageToast(thisActivity, "保存成功");
                String text = "";
                // For example, "5" and "07" parse to 5.07, and with limits 3.50 to 6.20 the label
                // becomes "5.07（正常）". The text is shown and the icon hidden.
                double get = Double.parseDouble(left + "." + right);
                if (get < Double.parseDouble(f_start_limit)) {
                    text = get + "（偏小）";
                } else if (get > Double.parseDouble(f_end_limit)) {
                    text = get + "（偏大）";
                } else {
                    text = get + "（正常）";
                }

                menu.setText(text);
                menu.setVisibility(View.VISIBLE);
                menuimg.setVisibility(View.GONE);
                // Asks the ToolActivityBC instance to reload when one exists.
                if(ToolActivityBC.mActivity != null)
                ToolActivityBC.mActivity.getData();
            } else {
                Utils.showMessageToast(thisActivity, "保存失败");
            }

        }

    }

    /**
     * Splits at the first dot, so "5.10" gives "5" and "10". A value without a dot makes indexOf
     * return -1 and substring throw.
     */
    private void initCheel(String code) {
        curLeft = code.substring(0, code.indexOf("."));
        curRight = code.substring(code.indexOf(".") + 1, code.length());
    }
}
