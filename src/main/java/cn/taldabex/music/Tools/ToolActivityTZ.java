/*
 * Fetal weight estimate screen: the user enters three measurements, the biparietal diameter, the
 * abdomen circumference and the femur length, and submits them to a remote tool service. submit
 * checks the network and the three fields, then starts a SubmitTask. The task builds the query
 * from the fields, calls requestValue on a background thread and stores the reply in the shared
 * result field. onPostExecute then shows that value in a message, or a failure notice. A separate
 * arrow image toggles a full-size popup, and popupShown tracks whether it is open.
 */
package cn.taldabex.music.Tools;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class ToolActivityTZ extends BasicActivity{
    private EditText biparietalEdit; //双顶径
    private EditText abdomenEdit; //腹围
    private EditText femurEdit; //股骨长

    private ImageView arrowImage; //标记图片的状态：往上指或往右指
    private PopupWindow popupWindow;
    private View popupView;
    private boolean popupShown = false; //标记弹出界面的状态：显示或隐藏

    private ApiClient netHelper;
    private InputMethodManager inputManager;
    /**
     * Holds the latest task; each valid submit replaces it with a new one.
     */
    private SubmitTask submitTask;
    private String result; //传回的结果

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(this);
        topWidget.setTitle("胎儿体重测试");
        topWidget.showBackButton();

        return topWidget;
    }

    @Override
    public void onLoader() {
        //初始化
        netHelper = new ApiClient(this);
        // Kept for the submit click, which hides the keyboard before validation so that it is
        // closed before any message or the loading dialog appears.
        inputManager = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        biparietalEdit = (EditText) thisActivity.findViewById(R.id.edit_tz_bpd);
        abdomenEdit = (EditText) thisActivity.findViewById(R.id.edit_tz_ac);
        femurEdit = (EditText) thisActivity.findViewById(R.id.edit_tz_fl);

        arrowImage = (ImageView) findViewById(R.id.img_action_tz_state);
        popupView = LayoutInflater.from(thisActivity).inflate(R.layout.widget_common_popupwindow, null);
        // The popup fills its parent in both directions and is built once here; after that, the
        // arrow click only shows and dismisses it.
        popupWindow = new PopupWindow(popupView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false); //取消点击后自动隐藏
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        Button submitButton = (Button) thisActivity.findViewById(R.id.btn_tz_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputManager.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
                submit();
            }
        });

        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupShown is the only record of the popup's state; the arrow image points up
                // while the popup is open and right while it is closed, and each tap flips both.
                if (!popupShown) {
                    popupWindow.showAsDropDown(arrowImage);
                    arrowImage.setImageResource(R.drawable.widget_common_top_arrow_up);
                    popupShown = true;
                } else {
                    popupWindow.dismiss();
                    arrowImage.setImageResource(R.drawable.widget_common_top_arrow_right);
                    popupShown = false;
                }
            }
        });
    }

    public void submit() {
        //检查网络和输入情况
        if (AppUtils.isNetworkAvailable(thisActivity)) {
            if (biparietalEdit.getText().length() == 0) {
                AppUtils.showMessage(thisActivity, "双顶径不能为空");
                return;
            }
            if (abdomenEdit.getText().length() == 0) {
                AppUtils.showMessage(thisActivity, "腹围不能为空");
                return;
            }
            if (femurEdit.getText().length() == 0) {
                AppUtils.showMessage(thisActivity, "股骨长不能为空");
                return;
            }

            if (biparietalEdit.getText().toString().length() == 0 ) {
                AppUtils.showMessage(thisActivity, "双顶径不能为0");
                return;
            }
            if (abdomenEdit.getText().toString().length() == 0 ) {
                AppUtils.showMessage(thisActivity, "腹围不能为0");
                return;
            }
            if (femurEdit.getText().toString().length() == 0 ) {
                AppUtils.showMessage(thisActivity, "股骨长不能为0");
                return;
            }
            // Text that is not a number, such as a lone ".", throws NumberFormatException here,
            // and the user is told the input is not a valid number.
            double bpd, ac, fl;
            try {
                bpd = Double.parseDouble(biparietalEdit.getText().toString());
                ac = Double.parseDouble(abdomenEdit.getText().toString());
                fl = Double.parseDouble(femurEdit.getText().toString());
            } catch (NumberFormatException e) {
                AppUtils.showMessage(thisActivity, "请输入有效的数字");
                return;
            }
            // Only an exact zero is rejected after parsing; for example, "0.00" passes the empty
            // check, parses to 0.0 and is stopped here with the diameter message.
            if (bpd == 0 ) {
                AppUtils.showMessage(thisActivity, "双顶径不能为0");
                return;
            }
            if (ac == 0 ) {
                AppUtils.showMessage(thisActivity, "腹围不能为0");
                return;
            }
            if (fl == 0 ) {
                AppUtils.showMessage(thisActivity, "股骨长不能为0");
                return;
            }

            submitTask = new SubmitTask();
            // doInBackground does not read the string argument; it takes the values from the
            // fields itself.
            submitTask.execute("");
        } else {
            AppUtils.showErrorMessage(thisActivity, "网络请求数据失败，请打开wifi或移动数据连接");
        }
    }

    /**
     * Sends the method and the encoded value string through ApiClient, then reads the "value"
     * string from netHelper. Any ClientProtocolException, JSONException or IOException is printed
     * and becomes null, which onPostExecute reports as a failed request.
     */
    public String requestValue(String method, String value) {
        try {
            netHelper.request(method, value);
            String m = netHelper.getString("value");
            return m;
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
    public int getLayout() {
        return R.layout.tool_activity_tz;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    private class SubmitTask extends AsyncTask<String, Integer, String> {
        private LoadingDialog loadingDialog;

        @Override
        protected String doInBackground(String... params) {
            // Builds the query from the raw field text; with inputs 9.2, 30 and 7, the value
            // string is "&code=babyweight&BPD=9.2&AC=30&FL=7".
            String value = "&code=babyweight" + "&BPD=" + biparietalEdit.getText() + "&AC=" + abdomenEdit.getText() + "&FL=" + femurEdit.getText();
            // The answer goes into the outer result field and the method returns null, so
            // onPostExecute reads result, not its argument s.
            result = requestValue("GetToolsInfo", value);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Dismisses the loading dialog on cancellation as well, since AsyncTask does not run
            // onPostExecute in that case.
            AppUtils.dismissLoadingDialog(thisActivity, loadingDialog);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = AppUtils.showLoadingDialog(thisActivity);
        }

        @Override
        protected void onPostExecute(String s) {
            AppUtils.dismissLoadingDialog(thisActivity, loadingDialog);

            // A null result covers every error that requestValue catches, whether in the request
            // or in reading the reply.
            if (result == null) {
                AppUtils.showErrorMessage(thisActivity, "网络请求数据失败");
                return;
            }

            // The reply string is shown as it is, followed by the jin weight unit.
            AppUtils.showMessage(thisActivity, "您的宝宝体重为:\n\n" + result + "斤");
        }
    }
}
