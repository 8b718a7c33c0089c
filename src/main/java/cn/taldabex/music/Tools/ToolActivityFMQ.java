/*
 * Lets the user pick a date on three wheels and type an average cycle length, sends both to a
 * remote service, and shows three fields from the reply. onLoader binds the views: tapping the
 * date text opens showDatePicker, whose wheel listeners write "year-month-day" into dateView. The
 * submit button hides the keyboard and calls submitQuery, which checks the network and input
 * length before starting FetchInfoTask. That task builds a form from the current text of dateView
 * and periodInput, and its onPostExecute fills the result views or shows the reply's message. The
 * selectedYear, selectedMonth and selectedDay fields are shared across the wheel listeners and
 * persist between picker openings.
 */
package cn.taldabex.music.Tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.AdvView;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.R;

import com.baidu.mobstat.StatService;

import java.util.Calendar;

import org.apache.http.entity.mime.HttpMultipartMode;
import okhttp3.FormBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class ToolActivityFMQ extends BasicActivity {

    private InputMethodManager inputMethodManager;
    private TextView dateView, periodInput;
    private TextView overtimeView,bornView,wdView;
    /**
     * Holds the latest task so onDestroy can cancel it; each submit replaces it with a new
     * instance.
     */
    private FetchInfoTask toolStatInfo;

    private String errorMessage;
    /**
     * Set true on each picker opening and read only by the year-wheel listener.
     */
    private boolean wheelsActive;
    /**
     * Date parts kept as unpadded strings; they stay null until a wheel change or the done button
     * fills them.
     */
    private String selectedYear;
    private String selectedMonth;
    private String selectedDay;
    private ScrollView scrollView;

    @Override
    public TopWidget getTopWidget() {
        TopWidget widget = new TopWidget(thisActivity);
        widget.hidePostInvidition();
        widget.setTitle("分娩期自测");
        return widget;
    }

    @Override
    public int getLayout() {
        return R.layout.tool_fmq;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public void onDestroy() {
        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the loading
        // dialog is closed there.
        if (toolStatInfo != null) {
            toolStatInfo.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onLoader() {

        new Transceiver();
        new AdvView(this).addAdv();

        overtimeView=(TextView) thisActivity.findViewById(R.id.overtime);
        bornView=(TextView) thisActivity.findViewById(R.id.born);
        wdView=(TextView) thisActivity.findViewById(R.id.wd);
        scrollView=(ScrollView) thisActivity.findViewById(R.id.result);
        dateView=(TextView) thisActivity.findViewById(R.id.tool_date);
        periodInput = (EditText) thisActivity.findViewById(R.id.period);
        final Button submitButton = (Button) thisActivity.findViewById(R.id.submit);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the button's window token, so the keyboard is hidden before validation
                // regardless of which view has focus.
                inputMethodManager.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
                submitQuery();

            }

        });

        dateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                showDatePicker();
            }

        });
    }

 @Override
    public void onPause() {

	   super.onPause();
        // Baidu mobstat needs onPause and onResume calls paired with the activity lifecycle to
        // measure page time.
        StatService.onPause(thisActivity) ;
    }
    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(thisActivity);
    }

    /**
     * 隐藏输入法
     */
    private void hideKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /*
     * show date picker
     */
    public void showDatePicker() {

        wheelsActive = true;
        // Month is cleared on every opening, so the year and day listeners fall back to the
        // current month, where the wheel is placed, until a month-wheel change replaces the value.
        selectedMonth = null;

        final Calendar calendar = Calendar.getInstance();
        final WheelView yearC = (WheelView) thisActivity.findViewById(R.id.year);
        final WheelView monthC = (WheelView) thisActivity.findViewById(R.id.month);
        final WheelView dayC = (WheelView) thisActivity.findViewById(R.id.day);
        monthC.setVisibility(View.VISIBLE);
        dayC.setVisibility(View.VISIBLE);
        final LinearLayout divIdGuessBar;
        final Button btn;
        divIdGuessBar = (LinearLayout) thisActivity.findViewById(R.id.divIdGuessBar);
        btn = (Button) thisActivity.findViewById(R.id.date_finish);
        divIdGuessBar.setVisibility(View.VISIBLE);
        // The length is the current year minus 1979, so entries run from 1980 through the current
        // year inclusive; in 2024 that gives 45 entries, with index 44 holding "2024".
        final String years[] = new String[calendar.get(Calendar.YEAR) - 1979];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(1980 + i);
        }
        yearC.setVisibleItems(5);
        yearC.setAdapter(new ArrayWheelAdapter<String>(years));

        //select the current year
        for (int i = 0; i < years.length; i++) {
            if (years[i].equals(calendar.get(Calendar.YEAR) + "")) {
                yearC.setCurrentItem(i);
            }
        }

        // Kept in a variable, unlike the month and day listeners, so the done button can remove it
        // later.
        final OnWheelChangedListener yearL = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheelsActive) {
                    selectedYear = years[newValue];
                    // Missing parts fall back to today; scrolling the year to 2020 on 15 March
                    // with nothing else chosen writes "2020-3-15".
                    if (selectedMonth == null) {
                        selectedMonth = (calendar.get(Calendar.MONTH) + 1) + "";
                    }
                    if (selectedDay == null) {
                        selectedDay = calendar.get(Calendar.DAY_OF_MONTH) + "";
                    }
                    dateView.setText(selectedYear + "-" + selectedMonth + "-" + selectedDay);
                }
            }
        };

        yearC.addChangingListener(yearL);


        // The values are not zero-padded, so the date text reads like "2024-3-5" rather than
        // "2024-03-05".
        final String months[] = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9",
                "10", "11", "12"};
        monthC.setVisibleItems(5);
        monthC.setAdapter(new ArrayWheelAdapter<String>(months));
        monthC.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                selectedMonth = months[newValue];
                if (selectedYear == null) {
                    selectedYear = calendar.get(Calendar.YEAR) + "";
                }
                if (selectedDay == null) {
                    selectedDay = calendar.get(Calendar.DAY_OF_MONTH) + "";
                }
                dateView.setText(selectedYear + "-" + selectedMonth + "-" + selectedDay);
            }
        });


        for (int i = 0; i < 12; i++) {
            // Calendar.MONTH is zero-based, so 1 is added to match these one-based labels.
            if (months[i].equals((calendar.get(Calendar.MONTH) + 1) + "")) {
                monthC.setCurrentItem(i);
            }
        }

        // The list always has 31 entries whatever the month or year, so any day from 1 to 31 can
        // be combined with any month.
        final String days[] = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9",
                "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
                "20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
                "30", "31"};
        dayC.setVisibleItems(5);
        dayC.setAdapter(new ArrayWheelAdapter<String>(days));
        dayC.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectedDay = days[newValue];
                if (selectedMonth == null) {
                    selectedMonth = (calendar.get(Calendar.MONTH) + 1) + "";
                }
                if (selectedYear == null) {
                    selectedYear = calendar.get(Calendar.YEAR) + "";
                }
                dateView.setText(selectedYear + "-" + selectedMonth + "-" + selectedDay);
            }
        });


        for (int i = 0; i < 31; i++) {
            if (days[i].equals(calendar.get(Calendar.DAY_OF_MONTH) + "")) {
                dayC.setCurrentItem(i);
            }
        }




        // Closes the picker bar and wheels; when any date part was never set, it writes all three
        // parts as today so the field is never left half-filled.
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                divIdGuessBar.setVisibility(View.GONE);
                monthC.setVisibility(View.GONE);
                dayC.setVisibility(View.GONE);

                if(selectedYear == null || selectedMonth == null || selectedDay == null){//时间没有改动
                    selectedYear = calendar.get(Calendar.YEAR) + "";
                    selectedMonth = (calendar.get(Calendar.MONTH) + 1) + "";
                    selectedDay = calendar.get(Calendar.DAY_OF_MONTH) + "";
                    dateView.setText(selectedYear + "-" + selectedMonth + "-" + selectedDay);


                }
                // After this, year-wheel movement no longer updates the date text until the picker
                // is opened again and the listener is added back.
                yearC.removeChangingListener(yearL);
            }
        });

    }



    /**
     * Checks the network first, then only the character count of the cycle field: empty or longer
     * than 3 characters is rejected, so "28" passes and "1000" does not. The date text is sent as
     * it stands.
     */
    public void submitQuery() {

		if (isNetworkAvailable(thisActivity)) {

			if (periodInput.getText().length() == 0) {
				Utils.showMessageToast(thisActivity, "平均月经周期不能为空");
				return;
			} else if (periodInput.getText().length() > 3) {
				Utils.showMessageToast(thisActivity, "请输入正确的平均月经周期天数");
				return;
			}
			// A fresh AsyncTask is created each time, because one instance can run only once.
			toolStatInfo = new FetchInfoTask();
			toolStatInfo.execute("");
		} else {
			Utils.showMessageToast(thisActivity, "请将您手机的移动数据或WIFI打开");
		}
	}



    /**
     * The background step stores the parsed reply in response and returns null; onPostExecute
     * reads the field rather than its result argument.
     */
    private class FetchInfoTask extends AsyncTask<String, Integer, String> {

        JSONObject response;
        Transceiver client = new Transceiver();
        private AppProgressDialog loadingDialog;

        @Override
        protected String doInBackground(String... params) {
            try {
                // The form holds a fixed code, the date text as displayed, and the raw cycle text
                // under "mweek".
                FormBody.Builder entity = new FormBody.Builder();
                entity.add("code", "fenmian");
                entity.add("date", "" + dateView.getText());
                entity.add("mweek", "" + periodInput.getText());
                // Any exception is printed and leaves response null, so onPostExecute then shows
                // nothing but still closes the dialog.
                response = client.getMusicJSONObject("GetToolsInfo", entity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Closes the dialog opened in onPreExecute when the task is cancelled, because
            // onPostExecute is not called then.
            Utils.hideWait(loadingDialog);
        }

        @Override
        protected void onPreExecute() {

            // The dialog is kept on the task so the same instance is hidden in either
            // onPostExecute or onCancelled.
            loadingDialog = Utils.showWait(thisActivity);
        }

        @Override
        protected void onPostExecute(String result) {
            if (response != null) {
                // optInt returns 0 when the key is missing, so a reply without "error" is treated
                // as success; optString gives "" for absent fields.
                int error = response.optInt("error");
                if (error == 0) {

                overtimeView.setText(response.optString("overtime"));
                bornView.setText(response.optString("born"));
                wdView.setText(response.optString("wd"));
                // The result area is revealed only after a successful reply has filled its three
                // views.
                scrollView.setVisibility(View.VISIBLE);



                } else {
                    errorMessage = response.optString("msg");
                    Utils.showMessageToast(thisActivity, errorMessage);
                }
            }
            Utils.hideWait(loadingDialog);
        }
    }

    /**
     * Left empty, so refresh does nothing on this screen.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Left empty, so load-more does nothing on this screen.
     */
    @Override
    public void onLoadMore() {

    }


	/*
     * check network availalbe
	 */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, so that case and a
        // network that is not yet connected both count as unavailable.
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


}
