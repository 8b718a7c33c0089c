/*
 * Lets the user rate and comment on an item whose id arrives as the "f_id" intent extra. The title
 * bar's submit action runs a chain of checks in onSubmit. If they all pass, it starts ReviewTask,
 * which posts the stored session values, the item id, the star rating and the comment as a
 * multipart form to "ReviewSpecial". On success the screen returns a result to its caller and
 * closes. On failure it stays open so the user can try again.
 */
package cn.taldabex.music.Music;

import app.common.data.local.prefs.PrefsStore;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TitleBar;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;
import cn.taldabex.music.User.UserLoginActivity;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TitleBarDialogListener makes the TitleBar call onSubmit and onCancel on this activity.
 */
public class MusicPost extends BasicActivity implements TitleBar.TitleBarDialogListener {
    private RatingBar ratingBar;
    private EditText commentInput;
    private String postId;
    private Intent resultIntent;
    private Intent launchIntent;
    private PrefsStore prefs;
    private TitleBar titleBar;
    /**
     * A new task is created for each submit that passes the checks, because an AsyncTask instance
     * can only be executed once.
     */
    private ReviewTask reviewTask;

    private void initViews() {
        commentInput = (EditText) findViewById(R.id.music_post_input);
        ratingBar = (RatingBar) findViewById(R.id.music_post_rated);
    }

    @Override
    public void onLoader() {
        initViews();
        titleBar = new TitleBar(this);
        titleBar.setTitle("\u8bc4\u4ef7");
        titleBar.setListener(this);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        prefs = new PrefsStore(thisActivity);
        resultIntent = new Intent();
        launchIntent = getIntent();
        // postId is null when the launching intent has no "f_id" extra. onSubmit then refuses to
        // post and shows a failure toast.
        postId = launchIntent.getStringExtra("f_id");
    }

    @Override
    public void onSubmit() {
        // The checks run in order: login, empty text, network, length over 512 characters, then
        // missing id. A 600-character comment entered offline gets the network message, because
        // the network check comes before the length check.
        if (!AppUtils.isLoggedIn(thisActivity)) {
            Intent intent = new Intent(thisActivity, UserLoginActivity.class);
            // The login screen is only started; the comment is not sent after logging in, so the
            // user must submit again.
            thisActivity.startActivity(intent);
        } else if (commentInput.getText().length() == 0) {
            AppUtils.showToast(thisActivity, "请输入内容");
        } else if (!AppUtils.isNetworkAvailable(thisActivity)) {
            AppUtils.showToast(thisActivity, "提交失败请检查您的网络");
        } else if (commentInput.getText().length() > 512) {
            AppUtils.showToast(thisActivity, "输入内容过长");
        } else if (postId == null) {
            AppUtils.showToast(thisActivity, "评论失败");
        } else {
            reviewTask = new ReviewTask();
            // The "" argument is ignored by doInBackground, which reads everything from the
            // activity's fields.
            reviewTask.execute("");
        }
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public int getLayout() {
        return R.layout.music_post;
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
        return null;
    }

    public class ReviewTask extends AsyncTask<String, Integer, String> {
        /**
         * response is written on the background thread and read in onPostExecute on the UI thread.
         * AsyncTask guarantees that order. The field stays null when the post throws.
         */
        private JSONObject response;
        private LoadingDialog loadingDialog;

        @Override
        protected String doInBackground(String... params) {
            ApiClient apiClient = new ApiClient(thisActivity);
            try {
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // uid, sid, code and btime come from PrefsStore and are sent as UTF-8 text parts
                // with every review.
                multipartEntity.addPart("uid", new StringBody(prefs.getString("uid"), Charset.forName("UTF-8")));
                multipartEntity.addPart("sid", new StringBody(prefs.getString("sid"), Charset.forName("UTF-8")));
                multipartEntity.addPart("code", new StringBody(prefs.getString("code"), Charset.forName("UTF-8")));
                multipartEntity.addPart("btime", new StringBody(prefs.getString("btime"), Charset.forName("UTF-8")));
                multipartEntity.addPart("id", new StringBody(postId, Charset.forName("UTF-8")));
                // The rating is sent as Java's float text. For example, four stars become "4.0"
                // and three and a half become "3.5".
                multipartEntity.addPart("mark", new StringBody(ratingBar.getRating() + "", Charset.forName("UTF-8")));
                multipartEntity.addPart("comment", new StringBody(commentInput.getText() + "", Charset.forName("UTF-8")));
                // If any exception is caught, response stays null. onPostExecute then
                // dismisses the dialog and shows a failure message.
                response = apiClient.post("ReviewSpecial", multipartEntity);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The return value is always null. The outcome reaches onPostExecute only through the
            // response field.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created on the UI thread before the background post starts.
            // onPostExecute dismisses it.
            loadingDialog = AppUtils.showLoading(thisActivity);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppUtils.dismissLoading(thisActivity, loadingDialog);
            // A null or empty response shows a failure message. An "error" of 0 (or a missing "error")
            // counts as success. Anything else shows the server's "msg" and keeps the screen open
            // for another try.
            if (response != null && response.length() != 0) {
                if (response.optInt("error") == 0) {
                    AppUtils.showMessage(thisActivity, "评论发表成功");
                    // The caller receives result code 0 and the extra "ISTRUE" set to 0 before
                    // this screen finishes.
                    resultIntent.putExtra("ISTRUE", 0);
                    thisActivity.setResult(0, resultIntent);
                    thisActivity.finish();
                } else {
                    AppUtils.showMessage(thisActivity, response.optString("msg"));
                }
            } else {
                AppUtils.showToast(thisActivity, "评论失败");
            }
        }
    }
}
