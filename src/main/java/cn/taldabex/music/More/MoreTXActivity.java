/*
 * Lets the signed-in user view and change a daily reminder made of an hour, a minute, a repeat
 * cycle and an on/off flag. onCreate fills in defaults, then LoadCrontabTask fetches the stored
 * setting with a "crontabget" request and overwrites both the working fields and their saved
 * copies. The time and repeat pickers share one wheel panel and write straight into the working
 * fields. Saving builds a query string that SaveCrontabTask appends to a "crontab" request, and
 * only a zero error code copies the working values into the saved ones and closes the screen,
 * while the back button compares the two sets to decide whether to ask first.
 */
package cn.taldabex.music.More;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.AdvView;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;

import com.baidu.mobstat.StatService;
import cn.taldabex.music.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;

public class MoreTXActivity extends Activity {
    private Activity activity;
    /**
     * The picker that owns the shared wheel0. Both wheel listeners check their flag, so a listener
     * still attached from the other picker does not write into the wrong field.
     */
    private boolean timeMode;
    private boolean repeatMode;
    /**
     * Reset each time the repeat picker opens and set once its wheel moves, so the OK button can
     * tell a confirmed default from a real choice.
     */
    private boolean repeatChanged;
    /**
     * Working values, kept as strings because they go into the request as they are. cycle is an
     * index into the repeat labels ("0", "1" or "2"), and closeNotice "0" means the reminder is
     * switched off.
     */
    private String hour;
    private String minute;
    private String cycle;
    private String closeNotice;
    /**
     * Last values the server reported or accepted. They stay null until a load succeeds, and then
     * every back press sees a difference and asks about saving.
     */
    private String savedHour;
    private String savedMinute;
    private String savedCycle;
    private String savedCloseNotice;
    private TextView timeText;
    private TextView repeatText;
    private CheckBox closeNoticeBox;
    /**
     * Kept so onDestroy can cancel a request still running when the screen goes away.
     */
    private LoadCrontabTask loadTask;
    private SaveCrontabTask saveTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android 8.0 (API 26) needs a workaround before super.onCreate
        if (Build.VERSION.SDK_INT == 26 && Utils.isTranslucentOrFloating(this)) {
            Utils.fixOrientation(this);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_tx_layout);
        Utils.setStatusBar(this, 0);
        new PublicWidgets(this);
        AdvView c = new AdvView(this);
        c.addAdv();

        activity = MoreTXActivity.this;

        closeNoticeBox = (CheckBox) findViewById(R.id.sys_rem_isoff);
        timeText = (TextView) activity.findViewById(R.id.moreItemValue0);
        repeatText = (TextView) activity.findViewById(R.id.moreItemValue1);

        Button saveSysRem = (Button) activity.findViewById(R.id.save_sys_rem);

        // a checked box means the reminder is switched off ("0")
        closeNoticeBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (closeNoticeBox.isChecked()) {
                    closeNotice = "0";
                } else {
                    closeNotice = "1";
                }
            }
        });

        timeText.setText("8:00");

        saveSysRem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveSettings();
            }
        });

        timeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTimePicker();
            }
        });

        repeatText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showRepeatPicker();
            }
        });
        // Defaults stay on screen until the asynchronous load returns, and they remain if it fails
        // or the device is offline.
        hour = "8";
        minute = "00";
        cycle = "1";
        closeNotice = "1";
        timeText.setText("8:00");
        repeatText.setText("工作日");

        // Returns at once. The fields above may be replaced later in
        // LoadCrontabTask.onPostExecute.
        loadSettings();

        Button backBarButtonItem = (Button) activity.findViewById(R.id.back_bar_button_item);
        backBarButtonItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaves quietly only when all four working values equal their saved copies. For
                // example, hour "9" against savedHour "8" brings up the dialog, and so does a
                // saved copy that is still null.
                if (hour.equals(savedHour) && minute.equals(savedMinute) && cycle.equals(savedCycle) && closeNotice.equals(savedCloseNotice)) {
                    activity.finish();
                } else {
                    // Choosing to save does not close the screen here; SaveCrontabTask finishes
                    // the activity only on a zero error code, so a failed save keeps the user on
                    // the screen.
                    new AlertDialog.Builder(activity)
                            .setMessage("是否保存提醒")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    saveSettings();
                                }
                            })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    activity.finish();
                                }
                            })
                            .show();

                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts the background request, and Android then calls onCancelled
        // instead of onPostExecute, which hides the progress dialog without touching the views.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
        StatService.onPause(activity);
    }

    public void onResume() {
        super.onResume();
        StatService.onResume(activity);
    }


    /**
     * Opens the shared panel with only wheel0 visible and fills it with the three repeat labels,
     * whose positions match the cycle codes.
     */
    public void showRepeatPicker() {
        timeMode = false;
        repeatMode = true;
        repeatChanged = false;
        WheelView wheel1 = (WheelView) activity.findViewById(R.id.wheel0);
        WheelView wheel2 = (WheelView) activity.findViewById(R.id.wheel1);
        WheelView wheel3 = (WheelView) activity.findViewById(R.id.wheel2);
        wheel2.setVisibility(View.GONE);
        wheel3.setVisibility(View.GONE);
        final LinearLayout pickerLayout = (LinearLayout) activity.findViewById(R.id.pickerLayout);
        Button button = (Button) activity.findViewById(R.id.okButton);
        pickerLayout.setVisibility(View.VISIBLE);
        final String[] items = {"不重复", "工作日", "周末"};
        wheel1.setVisibleItems(5);
        wheel1.setAdapter(new ArrayWheelAdapter<>(items));
        // Position 1 is the fallback; the loop then moves to the index whose number equals cycle.
        // For example, cycle "2" selects the weekend label, while an unknown value such as ""
        // stays on 1.
        wheel1.setCurrentItem(1);
        for (int i = 0; i < items.length; i++) {
            if ((i + "").equals(cycle)) {
                wheel1.setCurrentItem(i);
            }
        }
        // Updates the label and cycle live as the wheel turns. The repeatMode check keeps this
        // listener inert while the time picker has the wheel.
        final OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (repeatMode) {
                    repeatText.setText(items[newValue]);
                    cycle = newValue + "";
                    repeatChanged = true;
                }
            }
        };
        // A new listener is added on every opening and removed only by the OK button below.
        wheel1.addChangingListener(listener);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickerLayout.setVisibility(View.GONE);
                wheel2.setVisibility(View.GONE);
                wheel3.setVisibility(View.GONE);

                // If the wheel was not moved, confirming keeps a known cycle and otherwise sets
                // the cycle to workdays ("1").
                if (!repeatChanged && !"0".equals(cycle) && !"2".equals(cycle)) {
                    repeatText.setText(items[1]);
                    cycle = "1";
                }

                // Detaches this opening's listener so later time-picker turns of wheel0 do not
                // reach it.
                wheel1.removeChangingListener(listener);
            }
        });
    }


    public void saveSettings() {
        // Reads the checkbox again at save time, so the flag also matches a box that
        // LoadCrontabTask checked without a click.
        if (closeNoticeBox.isChecked()) {
            closeNotice = "0";
        } else {
            closeNotice = "1";
        }
        // Begins with "&" because submitSettings' task appends it straight after the token. With
        // the defaults it reads "&close=1&hour=8&m=00&cycle=1".
        String data = "&close=" + closeNotice + "&hour=" + hour + "&m=" + minute + "&cycle=" + cycle;

        // The saved copies are updated only when the server confirms the save.
        submitSettings(data);
    }

    /**
     * Reuses the same panel as the repeat picker: wheel0 becomes the hour wheel (8 to 24) and
     * wheel1 the minute wheel in quarter hours.
     */
    public void showTimePicker() {
        timeMode = true;
        repeatMode = false;
        WheelView wheel1 = (WheelView) activity.findViewById(R.id.wheel0);
        WheelView wheel2 = (WheelView) activity.findViewById(R.id.wheel1);
        WheelView wheel3 = (WheelView) activity.findViewById(R.id.wheel2);
        wheel2.setVisibility(View.VISIBLE);
        wheel3.setVisibility(View.GONE);
        final LinearLayout pickerLayout = (LinearLayout) activity.findViewById(R.id.pickerLayout);
        Button button = (Button) activity.findViewById(R.id.okButton);
        pickerLayout.setVisibility(View.VISIBLE);
        final String[] h = {"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24"};
        wheel1.setVisibleItems(5);
        wheel1.setAdapter(new ArrayWheelAdapter<>(h));
        // Moves wheel0 to the current hour. An hour outside the list, such as "7" or an empty
        // string from the server, matches nothing and leaves the wheel where it was.
        for (int i = 0; i < h.length; i++) {
            if (h[i].equals(hour)) {
                wheel1.setCurrentItem(i);
            }
        }
        final OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (timeMode) {
                    // The wheel index maps straight into the hour list, so index 3 gives "11" and
                    // the label reads "11:" plus the current minute.
                    hour = h[newValue];
                    if (minute == null) {
                        minute = "00";
                    }
                    timeText.setText(hour + ":" + minute);
                }
            }
        };
        wheel1.addChangingListener(listener);
        final String[] c = {"00", "15", "30", "45"};
        wheel2.setVisibleItems(5);
        wheel2.setAdapter(new ArrayWheelAdapter<>(c));
        // This minute listener has no mode check, because wheel1 is visible only while the time
        // picker is open.
        wheel2.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minute = c[newValue];
                if (hour == null) {
                    hour = "00";
                }
                timeText.setText(hour + ":" + minute);
            }
        });

        // Selects the stored minute only when it is one of the four quarter values; any other
        // minute leaves the wheel unmoved.
        for (int i = 0; i < c.length; i++) {
            if (c[i].equals(minute)) {
                wheel2.setCurrentItem(i);
            }
        }
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickerLayout.setVisibility(View.GONE);
                wheel2.setVisibility(View.GONE);
                wheel3.setVisibility(View.GONE);
                // If either part is still null on OK, both are reset to 8:00 so the request never
                // carries a null value.
                if (hour == null || minute == null) {
                    hour = "8";
                    minute = "00";
                    timeText.setText(hour + ":" + minute);
                }
                wheel1.removeChangingListener(listener);
            }
        });
    }

    /**
     * Starts SaveCrontabTask with the prepared query string when a network is connected.
     */
    public void submitSettings(String data) {
        if (isNetworkAvailable(activity)) {
            saveTask = new SaveCrontabTask();
            saveTask.execute(data);
        } else {
            // Nothing is sent when offline, and the saved copies stay as they were.
            Utils.showNetImg(activity, false);
        }
    }

    /**
     * When offline, shows a notice asking the user to turn on mobile data or Wi-Fi, and leaves the
     * defaults in place.
     */
    public void loadSettings() {
        if (isNetworkAvailable(activity)) {
            loadTask = new LoadCrontabTask();
            loadTask.execute("");
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getResources().getText(R.string.app_name))
                    .setMessage("请将您手机的移动数据或WIFI打开")
                    .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }

    }

    /**
     * True only when an active network exists and reports itself connected. A missing network
     * (null) counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }


    /**
     * Shows the server's message with a single button that only closes the dialog.
     */
    public static void showMessageDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Sends the edited reminder and, when the server accepts it, records it as saved and closes
     * the screen.
     */
    private class SaveCrontabTask extends AsyncTask<String, Integer, String> {
        private AppProgressDialog loadingDialog;
        /**
         * Written by doInBackground and read by onPostExecute. It stays null when the request
         * threw an exception.
         */
        JSONObject response;

        @Override
        protected String doInBackground(String... params) {

            Transceiver api = new Transceiver();

            try {

                DataSave p = DataSave.getDataSave();
                // The request string is the "crontab" command, then the stored userId as token,
                // then the fields built in saveSettings.
                response = api.SendJson("crontab&token=" + p.Load_String("userId") + params[0]);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The result travels through the response field, so the returned value is never used.
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utils.hideWait(loadingDialog);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request starts, so the wait dialog is visible for
            // the whole request.
            loadingDialog = Utils.showWait(activity);
        }

        @Override
        protected void onPostExecute(String s) {
            Utils.hideWait(loadingDialog);

            // The response is null when the request threw an exception. In that case the dialog
            // closes and the network notice is shown.
            if (response == null) {
                Utils.showNetImg(activity, false);
                return;
            }
            String msg = response.optString("msg");
            // optInt returns 0 when "error" is missing or not a number, so such a reply counts as
            // success.
            int e = response.optInt("error");
            if (e == 0) {
                savedCloseNotice = closeNotice;
                savedHour = hour;
                savedMinute = minute;
                savedCycle = cycle;
                // The saved copies are updated before finishing, which keeps them in line with
                // what the server accepted.
                activity.finish();
            } else {
                showMessageDialog(activity, msg);
            }

        }

    }

    /**
     * Fetches the user's stored reminder and writes it into both the working fields and the saved
     * copies, then updates the views.
     */
    private class LoadCrontabTask extends AsyncTask<String, Integer, String> {
        private AppProgressDialog loadingDialog;
        JSONObject response;

        @Override
        protected String doInBackground(String... params) {

            Transceiver api = new Transceiver();

            try {

                DataSave p = DataSave.getDataSave();
                // Same token scheme as the save request but with the "crontabget" command and no
                // extra fields.
                response = api.SendJson("crontabget&token=" + p.Load_String("userId"));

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
            Utils.hideWait(loadingDialog);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = Utils.showWait(activity);
        }

        @Override
        protected void onPostExecute(String s) {
            Utils.hideWait(loadingDialog);

            if (response == null) {
                Utils.showNetImg(activity, false);
                return;
            }

            // A missing or non-numeric "error" reads as 0 here as well. Any other code leaves the
            // defaults from onCreate on screen with no message.
            int e = response.optInt("error");
            if (e == 0) {
                JSONObject jsonObject = response.optJSONObject("info");
                // optString yields "" for a missing key, so an incomplete reply can leave empty
                // strings in the working fields and the saved copies.
                hour = jsonObject.optString("f_hour");
                minute = jsonObject.optString("f_minute");
                cycle = jsonObject.optString("f_cycle");
                closeNotice = jsonObject.optString("f_close_notice");

                savedHour = jsonObject.optString("f_hour");
                savedMinute = jsonObject.optString("f_minute");
                savedCycle = jsonObject.optString("f_cycle");
                savedCloseNotice = jsonObject.optString("f_close_notice");

                // Only checks the box. Any other value leaves it in its current state, which
                // starts unchecked.
                if (closeNotice.equals("0")) {
                    closeNoticeBox.setChecked(true);

                }

                // Shows the server values as they are, for example "9" and "30" become "9:30".
                timeText.setText(hour + ":" + minute);

                // Any other cycle leaves the label as it was set in onCreate.
                if (savedCycle.equals("0")) {
                    repeatText.setText("不重复");
                } else if (savedCycle.equals("1")) {
                    repeatText.setText("工作日");
                } else if (savedCycle.equals("2")) {
                    repeatText.setText("周末");
                }
            }

        }

    }

}
