/*
 * Daily sign-in screen. Its setup runs in onLoader rather than onCreate: it keeps the keyboard
 * open, builds the title bar, shows today's year with the weekday and the month with the day, and
 * sends a "signcheck" request built from stored session values. onSignResult fills in the sign
 * count from a reply whose error is 0. When the title bar calls submitSign with non-empty text,
 * SignInTask posts that text with the session values to "sign". On any parsed reply it toasts the
 * server message and closes the screen. Both a successful sign and notifySignedAndFinish broadcast
 * "userInfoUpdata" on the "cn.taldabex.music" action before finishing.
 */
package cn.taldabex.music.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.common.data.prefs.store.PrefsStore;
import cn.taldabex.customview.TitleBar;
import cn.taldabex.customview.TitleBar.TitleBarDialogListener;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.net.ApiRequestTask;
import cn.taldabex.framework.library.net.ApiRequestTask.ResponseListener;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到界面，完成用户签到
 */
public class UserSignInActivity extends BasicActivity implements
        TitleBarDialogListener,ResponseListener
{

    @Override
    public TopWidget getTopWidget()
    {
        return null;
    }

    @Override
    public PublicWidgets getPublicWidgets()
    {
        return null;
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onLoader()
    {
        // Forces the keyboard open on entry so the user can type the sign text straight away.
        this.getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // SignInTask and submitSign both use this field, so they depend on onLoader having run
        // first.
        activity = this;
        TitleBar titlebar = new TitleBar(this);
        titlebar.setTitle("签到");
        titlebar.setDialogListener(this);
        signInput = (EditText) findViewById(R.id.user_sign_et_signinput);
        weekText = (TextView) findViewById(R.id.user_sign_tv_date_week);
        dayText = (TextView) findViewById(R.id.user_sign_tv_date_day);
        signCountText = (TextView) findViewById(R.id.user_sign_tv_signnum);
        Date time = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfForWeek = new SimpleDateFormat("EEEE");
        String weekdate = sdfForWeek.format(time.getTime());
        // The yyyy-MM-dd pattern splits on "-" into year, month and day with zero padding.
        // weekText gets the year and weekday name, and dayText gets month.day, so month 3 and day
        // 5 read "03.05".
        String[] today = sdf.format(time.getTime()).split("-");
        weekText.setText(today[0] + " " + weekdate);
        dayText.setText(today[1] + "." + today[2]);
        PrefsStore prefs = MusicApplication.getInstance().getPrefs(this);
        MultipartEntity entity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try
        {
            entity.addPart("userid", new StringBody(prefs.getString("userid")));
            entity.addPart("sid", new StringBody(prefs.getString("sid")));
            entity.addPart("code", new StringBody(prefs.getString("code")));
            entity.addPart("btime", new StringBody(prefs.getString("btime")));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        ApiRequestTask task = new ApiRequestTask(this, "signcheck",
                entity, 0);
        task.setResultType(1);
        task.setResponseListener(this);
        task.setRequestCode(100);
        task.setResultType(1);
        task.execute();
    }

    /**
     * Posts the typed sign text. The reply is kept in the activity field signResult, which
     * onPostExecute then reads on the UI thread.
     */
    private class SignInTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            ApiClient netClient = new ApiClient(activity);
            try
            {
                PrefsStore prefs = new PrefsStore(activity);
                MultipartEntity entity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("userid", new StringBody(prefs.getString("uid")));
                entity.addPart("sid", new StringBody(prefs.getString("sid")));
                entity.addPart("code", new StringBody(prefs.getString("code")));
                entity.addPart("btime", new StringBody(prefs.getString("btime")));
                // Only the free-text sign part is given UTF-8 explicitly; the session parts use
                // StringBody's default charset.
                entity.addPart("sign", new StringBody("" + signInput.getText(),
                        Charset.forName("UTF-8")));
                signResult = netClient.postJson("sign", entity);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Null means the request threw. The screen then stays open with a failure message, so
            // the user can submit again.
            if (signResult == null)
            {
                AppUtils.showToast(getApplicationContext(), "签到失败");
                return;
            }
            // optInt yields 0 when "error" is missing, so a reply without that key is handled as a
            // success.
            int error = signResult.optInt("error");
            String msg = signResult.optString("msg");
            if (error == 0)
            {
                Intent intent = new Intent();
                intent.setAction("cn.taldabex.music");
                intent.putExtra("msg", "userInfoUpdata");
                sendBroadcast(intent);
                AppUtils.showToast(getApplicationContext(), msg);
                finish();
            }
            else
            {
                // On a server error the screen still closes and shows the server's message, but no
                // broadcast is sent.
                AppUtils.showToast(getApplicationContext(), msg);
                finish();
            }
        }

    }

    @Override
    public int getLayout()
    {
        return R.layout.activity_user_sign;
    }

    @Override
    public boolean isUseAccount()
    {
        return false;
    }

    /**
     * 签到提交,由Titlebar回调的签到提交接口
     */
    @Override
    public void submitSign()
    {
        // TextUtils.isEmpty checks only the length, so text made only of spaces is still
        // submitted.
        if (!TextUtils.isEmpty(signInput.getText()+"")) {
        	new SignInTask().execute("");
		}else {
			AppUtils.showMessage(activity, "签到内容不能为空");
		}
    }

    /**
     * 签到状态查询的返回，显示当前用户的签到数据
     */
	
	@Override
	public void onSignResult(JSONObject json, int option) {
		// Only a reply with error 0 updates the count. getJSONObject throws when "sign" is missing
		// or is not an object; that is caught and the count text stays as it was.
		if (json.optInt("error")==0) {
			try {
				signCountText.setText(json.getJSONObject("sign").optString("f_length"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	
		
	}
	
	/**
	 * 签到后的返回
	 */
	
	@Override
	public void notifySignedAndFinish() {
		// Sends the same broadcast as a successful sign, so receivers of the "cn.taldabex.music"
		// action handle both paths alike.
		Intent intent = new Intent();
		intent.setAction("cn.taldabex.music");
		intent.putExtra("msg", "userInfoUpdata");
		sendBroadcast(intent);

		finish();
	}
    
    private Activity activity;
    private EditText signInput;
    private TextView weekText, dayText;
    private TextView signCountText;
    /**
     * Stays null when the sign request throws before a reply is parsed, which is the case
     * onPostExecute checks first.
     */
    private JSONObject signResult;

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}
}
