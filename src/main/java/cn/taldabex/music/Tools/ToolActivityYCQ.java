/*
 * Computes an expected date from a date picked on three wheel views plus one of three week
 * options, by posting them to the server's GetToolsInfo call and showing the returned values.
 * Wheel listeners write the picked parts into the selectedYear, selectedMonth and selectedDay
 * fields and echo them into dateText as year-month-day. submitExpect checks the network and the
 * date text, then starts ExpectTask, which reads weekChoice and dateText, posts them off the UI
 * thread and fills the result views. When opened with the isFromSetting extra, a successful result
 * or the top action button hands the result text back to the caller and closes the screen.
 */
package cn.taldabex.music.Tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.ActivityInitializer;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.framework.library.widget.Wheel.WheelView;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolActivityYCQ extends BasicActivity implements TopWidget.OnActionClickListener {
    private TextView dateText, week3View, week4View, week5View, resultText, weekText;
    /**
     * Set to true by showDatePicker; the year listener only updates the date while it is true.
     */
    private boolean dateSelecting;
    private String selectedYear, selectedMonth, selectedDay;
    private String weekChoice;
    private ExpectTask expectTask;
    private ScrollView resultScroll;
    /**
     * True only when the launching intent carries isFromSetting; assigned solely in getTopWidget,
     * so it stays false unless that method has run before a result arrives.
     */
    private boolean fromSetting;

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.setTitle("\u9884\u4ea7\u671f\u8ba1\u7b97");
        topWidget.showBackButton();
        topWidget.setOnActionClickListener(this);
        // The flag is read here because the action button must be shown or hidden while the top
        // bar is built; onPostExecute reads the same field later.
        fromSetting = getIntent().getBooleanExtra("isFromSetting", false);
        if (fromSetting) {
            topWidget.showActionButton();
        }
        return topWidget;
    }

    @Override
    public int getLayout() {
        return 2131362127;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public void onDestroy() {
        // expectTask holds only the most recent submission, so only that task is cancelled and
        // only its loading dialog is closed.
        if (expectTask != null) {
            expectTask.cancel(true);
            AppUtils.dismissLoading(thisActivity, expectTask.loadingDialog);
        }
        super.onDestroy();
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public void onLoader() {
        thisActivity = this;
        ApiClient netClient = new ApiClient(this);
        new ActivityInitializer(this).init();
        dateText = (TextView) thisActivity.findViewById(2131231796);
        week3View = (TextView) thisActivity.findViewById(2131232581);
        week4View = (TextView) thisActivity.findViewById(2131232582);
        week5View = (TextView) thisActivity.findViewById(2131232583);
        resultText = (TextView) thisActivity.findViewById(2131231228);
        resultScroll = (ScrollView) thisActivity.findViewById(2131232585);
        weekText = (TextView) thisActivity.findViewById(2131232587);
        // The middle week view starts out highlighted, and weekChoice is set to match it, so a
        // submit without tapping a week option still sends a value.
        week4View.setBackgroundResource(2131166198);
        week4View.setTextColor(Color.rgb(255, 255, 255));
        weekChoice = "4\u5468";
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                showDatePicker();
            }
        });
        Button submitButton = (Button) thisActivity.findViewById(2131231468);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                submitExpect();
            }
        });
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
    }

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
     * Takes the tapped View so it can serve as a click handler for all three week views. Each case
     * gives the tapped view the highlighted background with white text and returns the other two
     * to the plain background with pink text. It also stores the matching label in weekChoice. Any
     * other id changes nothing.
     */
    public void ycqZhou(View x) {
        switch (x.getId()) {
            case 2131232581:
                week3View.setBackgroundResource(2131166198);
                week3View.setTextColor(Color.rgb(255, 255, 255));
                week4View.setBackgroundResource(2131166197);
                week4View.setTextColor(Color.rgb(242, 102, 133));
                week5View.setBackgroundResource(2131166197);
                week5View.setTextColor(Color.rgb(242, 102, 133));
                weekChoice = "3\u5468";
                break;
            case 2131232582:
                week4View.setBackgroundResource(2131166198);
                week4View.setTextColor(Color.rgb(255, 255, 255));
                week3View.setBackgroundResource(2131166197);
                week3View.setTextColor(Color.rgb(242, 102, 133));
                week5View.setBackgroundResource(2131166197);
                week5View.setTextColor(Color.rgb(242, 102, 133));
                weekChoice = "4\u5468";
                break;
            case 2131232583:
                week5View.setBackgroundResource(2131166198);
                week5View.setTextColor(Color.rgb(255, 255, 255));
                week4View.setBackgroundResource(2131166197);
                week4View.setTextColor(Color.rgb(242, 102, 133));
                week3View.setBackgroundResource(2131166197);
                week3View.setTextColor(Color.rgb(242, 102, 133));
                weekChoice = "5\u5468";
                break;
        }
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to pass, so the call is skipped.
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) this
                            .getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showDatePicker() {
        dateSelecting = true;
        // Clearing the month lets the year listener refill it from today's month when only the
        // year is scrolled.
        selectedMonth = null;
        final Calendar c = Calendar.getInstance();
        final WheelView yearWheel = (WheelView) thisActivity
                .findViewById(2131232534);
        final WheelView monthWheel = (WheelView) thisActivity
                .findViewById(2131232535);
        final WheelView dayWheel = (WheelView) thisActivity
                .findViewById(2131232536);
        monthWheel.setVisibility(View.VISIBLE);
        dayWheel.setVisibility(View.VISIBLE);
        final LinearLayout dateLayout = (LinearLayout) thisActivity
                .findViewById(2131232050);
        Button confirm = (Button) thisActivity.findViewById(2131230994);
        dateLayout.setVisibility(View.VISIBLE);
        final String[] year = {"1980", "1981", "1982", "1983", "1984",
                "1985", "1986", "1987", "1988", "1989", "1990", "1991", "1992",
                "1993", "1994", "1995", "1996", "1997", "1998", "1999",
                "2000", "2001", "2002", "2003", "2004", "2005", "2006",
                "2007", "2008", "2009", "2010", "2011", "2012", "2013",
                "2014", "2015", "2016", "2017", "2018", "2019"};
        yearWheel.setVisibleItems(5);
        yearWheel.setAdapter(new ArrayWheelAdapter<String>(year));
        // Only the years 1980 to 2019 are offered; if the current year falls outside them, no
        // match is found and the wheel keeps its default position.
        for (int i = 0; i < 40; i++) {
            if (year[i].equals("" + c.get(Calendar.YEAR))) {
                yearWheel.setCurrentItem(i);
            }
        }
        final OnWheelChangedListener yearlistener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (dateSelecting) {
                    selectedYear = year[newValue];
                    if (selectedMonth == null) {
                        // Calendar.MONTH counts from zero, so one is added: January gives 0, shown
                        // as "1".
                        selectedMonth = "" + (c.get(Calendar.MONTH) + 1);
                    }
                    if (selectedDay == null) {
                        selectedDay = "" + c.get(Calendar.DAY_OF_MONTH);
                    }
                    // Parts are not zero-padded, so 7 March 2015 is shown and later sent as
                    // "2015-3-7".
                    dateText.setText(selectedYear + "-" + selectedMonth + "-"
                            + selectedDay);
                }
            }
        };
        yearWheel.addChangingListener(yearlistener);
        final String[] month = {"1", "2", "3", "4", "5", "6", "7", "8",
                "9", "10", "11", "12"};
        monthWheel.setVisibleItems(5);
        monthWheel.setAdapter(new ArrayWheelAdapter<String>(month));
        // Unlike the year listener, this one is not gated by dateSelecting and is never removed,
        // so every month change updates the text.
        monthWheel
                .addChangingListener(new OnWheelChangedListener() {

                    @Override
                    public void onChanged(WheelView wheel, int oldValue,
                                          int newValue) {
                        selectedMonth = month[newValue];
                        if (selectedDay == null) {
                            selectedDay = "" + c.get(Calendar.DAY_OF_MONTH);
                        }
                        if (selectedYear == null) {
                            selectedYear = "" + c.get(Calendar.YEAR);
                        }
                        dateText.setText(selectedYear + "-" + selectedMonth
                                + "-" + selectedDay);
                    }
                });
        // Positions the month wheel on today's month, e.g. MONTH 2 plus one gives "3" at index 2.
        for (int i = 0; i < 12; i++) {
            if (month[i].equals("" + (c.get(Calendar.MONTH) + 1))) {
                monthWheel.setCurrentItem(i);
            }
        }

        final String[] day = {"1", "2", "3", "4", "5", "6", "7", "8", "9",
                "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
                "20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
                "30", "31"};
        dayWheel.setVisibleItems(5);
        dayWheel.setAdapter(new ArrayWheelAdapter<String>(day));
        dayWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Filling any missing month or year from today means a single day scroll still
                // produces a full date, e.g. scrolling to "15" in March 2015 gives "2015-3-15".
                selectedDay = day[newValue];
                if (selectedMonth == null) {
                    selectedMonth = "" + (c.get(Calendar.MONTH) + 1);
                }
                if (selectedYear == null) {
                    selectedYear = "" + c.get(Calendar.YEAR);
                }
                dateText.setText(selectedYear + "-" + selectedMonth + "-"
                        + selectedDay);
            }
        });
        for (int i = 0; i < 31; i++) {
            if (day[i].equals("" + c.get(Calendar.DAY_OF_MONTH))) {
                dayWheel.setCurrentItem(i);
            }
        }
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dateLayout.setVisibility(View.GONE);
                monthWheel.setVisibility(View.GONE);
                dayWheel.setVisibility(View.GONE);
                // All three parts are null only if no wheel was scrolled, and then today's date is
                // used. Otherwise the picked parts are kept as they are.
                if (selectedYear == null || selectedMonth == null
                        || selectedDay == null) {
                    selectedYear = "" + c.get(Calendar.YEAR);
                    selectedMonth = "" + (c.get(Calendar.MONTH) + 1);
                    selectedDay = "" + c.get(Calendar.DAY_OF_MONTH);
                    dateText.setText(selectedYear + "-" + selectedMonth + "-"
                            + selectedDay);
                }
                // Only the year listener is removed, so scrolling the year after confirming no
                // longer changes the text until the picker is opened again.
                yearWheel.removeChangingListener(yearlistener);
            }
        });
    }

    public void submitExpect() {
        // Connectivity is checked before the empty-date check, so with no network the user gets
        // the network message even if no date is set.
        if (isNetworkConnected(thisActivity)) {
            if (dateText.getText().length() == 0) {
                AppUtils.showToast(thisActivity, "\u672B\u6B21\u6708\u7ECF\u65F6\u95F4\u4E0D\u80FD\u4E3A\u7A7A");
            } else {
                expectTask = new ExpectTask();
                // The string argument is ignored by doInBackground; the request data is read from
                // weekChoice and dateText instead.
                expectTask.execute(new String[]{""});
            }
        } else {
            AppUtils.showMessage(thisActivity, "\u8BF7\u5C06\u60A8\u624B\u673A\u7684\u79FB\u52A8\u6570\u636E\u6216WIFI\u6253\u5F00");
        }
    }

    /**
     * Hands its outcome to onPostExecute through the result field rather than the return value,
     * which is always null.
     */
    private class ExpectTask extends AsyncTask<String, Integer, String> {
        private LoadingDialog loadingDialog;
        private ApiClient netClient;
        private JSONObject result;

        @Override
        protected String doInBackground(String... params) {
            // Sends three text parts: a fixed code of "expect", the week label as mweek and the
            // date text as date.
            MultipartEntity paramEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                paramEntity.addPart("code", new StringBody("expect"));
                paramEntity
                        .addPart("mweek", new StringBody(weekChoice));
                paramEntity.addPart("date", new StringBody(dateText
                        .getText().toString()));
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            try {
                // Any protocol, JSON or I/O failure leaves result null, which onPostExecute
                // reports as a failed request.
                result = netClient.postForJson("GetToolsInfo",
                        paramEntity);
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
            AppUtils.dismissLoading(thisActivity, loadingDialog);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = AppUtils.showLoading(thisActivity);
            // The client is created here on the UI thread, before doInBackground uses it.
            netClient = new ApiClient(thisActivity);
        }

        @Override
        protected void onPostExecute(final String res) {
            AppUtils.dismissLoading(thisActivity, loadingDialog);
            if (result != null) {
                // optInt yields 0 when the error key is absent, so a response without it is
                // treated as success.
                if (result.optInt("error") == 0) {
                    // optString yields an empty string for a missing key, so absent fields show as
                    // blank, or as the bare suffix for the week count.
                    String days = result.optString("yuchan");
                    String chaweek = result.optString("chaweek");
                    resultText.setText(days);
                    weekText.setText(chaweek + "\u5468");
                    if (fromSetting) {
                        // When opened from settings, the result just written to resultText is
                        // returned to the caller at once and the activity finishes. The scroll
                        // view is still made visible on the finishing screen.
                        onActionClick();
                    }
                    resultScroll.setVisibility(View.VISIBLE);
                } else {
                    AppUtils.showToast(thisActivity, "\u8BF7\u6C42\u6570\u636E\u5931\u8D25\uFF0C\u8BF7\u91CD\u8BD5");
                }
            } else {
                AppUtils.showToast(thisActivity, "\u8BF7\u6C42\u6570\u636E\u5931\u8D25\uFF0C\u8BF7\u91CD\u8BD5");
            }
        }

    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network info when no network is up, hence the null check before
        // isConnected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    @Override
    public void onActionClick() {
        Intent intent = new Intent();
        // Returns whatever resultText shows under the key yuchanqi. If the action button is
        // pressed before any result has arrived, that is the text the layout started with.
        intent.putExtra("yuchanqi", resultText.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
