/*
 * Shows the signed-in user's system messages as one list in which group titles and their messages
 * alternate, filled page by page through requestPage and onPageLoaded and drawn row by row in
 * getItemView. The top menu posts either a mark-all-read or a clear-list request through
 * postAction, and onActionResult handles that response by its action code. Tapping a message row
 * starts OpenMessageTask, which first reports that message as read and, only on success, opens a
 * screen chosen from the message's f_type. Each request built here carries the uid, sid, code and
 * btime values read from PrefsStore.
 */
package cn.taldabex.music.User;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.customview.ChoiceDialog;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.ListActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.net.ApiRequestTask;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.BBS.BBSWebInfoActivity;
import cn.taldabex.music.BBS.BBSWebInfoHFActivity;
import cn.taldabex.music.R;

import app.common.data.local.prefs.PrefsStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSystemMsgListActivity extends ListActivity implements ApiRequestTask.ResponseListener {

    private ImageView backButton, emptyView;
    private TextView menuButton;

    /**
     * Wires the header buttons and the list, then returns the list to ListActivity; the adapter is
     * attached here and this activity is set as the XListView listener, so pull-to-load events
     * reach its paging callbacks.
     */
    @Override
    public XListView findListView() {
        backButton = (ImageView) findViewById(R.id.back_button);
        emptyView = (ImageView) findViewById(R.id.list_empty);
        // 左上角返回Button
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserSystemMsgListActivity.this.finish();
            }
        });

        menuButton = (TextView) findViewById(R.id.top_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Option order matters: the first option clears the list (112), the second marks
                // everything read (111), and the third is Cancel and does nothing.
                new ChoiceDialog(thisActivity, "提示", "请选择您要执行的操作：", "清空列表",
                        "设置已读", "取消", new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onFirstOption() {
                        postAction(112);
                    }

                    @Override
                    public void onThirdOption() {

                    }

                    @Override
                    public void onSecondOption() {
                        postAction(111);
                    }
                }).show();
            }
        });

        XListView listView = (XListView) thisActivity.findViewById(R.id.usermessagelist);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are looked up in items by id; group title rows hold plain strings there, so
                // optJSONObject returns null for them and a tap on a title only attempts the icon
                // change.
                JSONObject ja = items.optJSONObject((int) id);
                // getItemView tags the unread icon with "imgread", so it switches to the read
                // image at once, before the server has confirmed anything.
                ImageView imgNew = (ImageView) view.findViewWithTag("imgread");
                if (imgNew != null)
                    imgNew.setImageResource(R.drawable.fblue);
                if (ja != null) {
                    ImageView imgViewBadge = (ImageView) view.getTag(0);
                    if (imgViewBadge != null){
                        imgViewBadge.setVisibility(ImageView.GONE);
                    }
                    // Each tap starts a new task, so tapping the same message twice sends two read
                    // reports and can open two screens.
                    OpenMessageTask openMessageTask = new OpenMessageTask(ja, imgViewBadge);
                    openMessageTask.execute("");
                }
            }
        });
        return listView;
    }

    @Override
    public void onActionResult(JSONObject jsonObject, int action) {
        // The action branches below run only when error is not 1.
        if (jsonObject.optInt("error") == 1) {
            // An error response shows the server's msg as given, with no fallback text.
            AppUtils.showToast(thisActivity, jsonObject.optString("msg"));
            return;
        }
        if (action == 111) {
            AppUtils.showToast(thisActivity, jsonObject.optString("msg", "设置成功"));
        } else if (action == 112) {
            // Clearing empties the adapter locally instead of reloading, and the empty image is
            // shown; the fallback toast text is used only when the response has no msg.
            adapter.setData(new JSONArray());
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
            AppUtils.showToast(thisActivity, jsonObject.optString("msg", "设置成功"));
        }
    }

    // 111 marks all messages as read, 112 clears the message list
    private void postAction(int action) {
        // All four session fields sit in one try block, so if encoding one fails the stack trace
        // is printed and the request still goes out with only the fields added before it.
        MultipartEntity data = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        PrefsStore prefs = new PrefsStore(thisActivity);
        try {
            data.addPart("userid", new StringBody(prefs.getString("uid")));
            data.addPart("sid", new StringBody(prefs.getString("sid")));
            data.addPart("code", new StringBody(prefs.getString("code")));
            data.addPart("btime", new StringBody(prefs.getString("btime")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ApiRequestTask task = null;
        // The action code picks the endpoint and is also given to the task, and it is the value
        // onActionResult branches on.
        if (action == 111) {
            task = new ApiRequestTask(thisActivity, "SetMsgReadByApp", data, action);
        } else if (action == 112) {
            task = new ApiRequestTask(thisActivity, "DelSysMessages", data, action);
        }
        task.setMode(1);
        task.setListener(this);
        task.execute();
    }

    @Override
    public int getLayout() {
        return R.layout.user_system_message_list_view;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reports one message as read on a background thread, then opens its target screen on the UI
     * thread; the ImageView argument is not stored.
     */
    private class OpenMessageTask extends AsyncTask<String, Integer, String> {

        private LoadingDialog progressDialog;
        /**
         * Holds the SetNotiRead response; it stays null when any caught exception occurs, which
         * makes onPostExecute skip navigation.
         */
        JSONObject jsonObject;
        /**
         * The tapped message object, whose f_id, f_type and f_content drive the request and the
         * routing.
         */
        JSONObject fContent;

        public OpenMessageTask(JSONObject fContent, ImageView imageView) {
            this.fContent = fContent;
        }

        @Override
        protected String doInBackground(String... params) {
            ApiClient client = new ApiClient(thisActivity);
            MultipartEntity data = null;
            try {
                data = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                PrefsStore prefs = new PrefsStore(thisActivity);
                data.addPart("userid", new StringBody(prefs.getString("uid")));
                data.addPart("sid", new StringBody(prefs.getString("sid")));
                data.addPart("code", new StringBody(prefs.getString("code")));
                data.addPart("btime", new StringBody(prefs.getString("btime")));
                data.addPart("sid", new StringBody(prefs.getString("sid")));
                // f_id identifies the message being marked read; optString sends a missing f_id as
                // an empty string.
                data.addPart("id", new StringBody(fContent.optString("f_id")));
                jsonObject = client.postUserForm("SetNotiRead", data);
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
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog covers the request and is dismissed first in onPostExecute,
            // whatever the result.
            progressDialog = AppUtils.showLoadingDialog(thisActivity);
        }

        @Override
        protected void onPostExecute(String data) {
            AppUtils.dismissLoadingDialog(thisActivity, progressDialog);
            // Navigation happens only on error 0; a null response or any other error value leaves
            // the user on the list with no message shown.
            if (jsonObject != null && jsonObject.optInt("error") == 0) {
                JSONObject jsonThere = fContent.optJSONObject("f_content");
                String f_type = fContent.optString("f_type");
                String reviewId = jsonThere.optString("reviewid");
                // f_type picks the screen: freply opens the reply view with topic and review ids,
                // friend opens the other user's profile, fmadd and hdtz open the topic view (hdtz
                // also passing the poster name and title), and any other type opens the reply view
                // when reviewid is non-empty and not the literal "(null)", otherwise the topic
                // view.
                if (f_type.equals("freply")) {
                    Intent intent = new Intent();
                    // optInt turns a missing or non-numeric topicid into 0, so aid becomes "0";
                    // the hdtz branch uses optString and passes the text as given.
                    intent.putExtra("aid", "" + jsonThere.optInt("topicid"));
                    intent.putExtra("rid", "" + reviewId);
                    intent.setClass(thisActivity, BBSWebInfoHFActivity.class);
                    thisActivity.startActivity(intent);
                } else if (f_type.equals("friend")) {
                    Intent intent = new Intent();
                    intent.putExtra("uid", jsonThere.optString("uid"));
                    intent.setClass(thisActivity, UserOtherPersonInfo.class);
                    thisActivity.startActivity(intent);
                } else if (f_type.equals("fmadd")) {
                    Intent intent = new Intent();
                    intent.putExtra("aid", "" + jsonThere.optInt("topicid"));
                    intent.setClass(thisActivity, BBSWebInfoActivity.class);
                    thisActivity.startActivity(intent);
                } else if (f_type.equals("hdtz")) {
                    Intent intent = new Intent();
                    intent.putExtra("aid", "" + jsonThere.optString("topicid"));
                    intent.putExtra("f_uname", "" + jsonThere.optString("uname"));
                    intent.putExtra("f_title", "" + jsonThere.optString("title"));
                    intent.setClass(thisActivity, BBSWebInfoActivity.class);
                    thisActivity.startActivity(intent);
                } else if (reviewId.length() > 0 && !reviewId.equals("(null)")) {
                    Intent intent = new Intent();
                    intent.putExtra("aid", "" + jsonThere.optInt("topicid"));
                    intent.putExtra("rid", "" + reviewId);
                    intent.setClass(thisActivity, BBSWebInfoHFActivity.class);
                    thisActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("aid", "" + jsonThere.optInt("topicid"));
                    intent.setClass(thisActivity, BBSWebInfoActivity.class);
                    thisActivity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Group keys, in display order, from the last loaded page.
     */
    private JSONArray somArray;

    /**
     * Adds v=3 to the form ListActivity supplies and posts it to GetSystemMessages.
     */
    @Override
    public JSONObject requestPage(ApiClient client, MultipartEntity data, PrefsStore prefs) throws ClientProtocolException, JSONException, IOException {
        data.addPart("v", new StringBody("3", Charset.forName("UTF-8")));
        return client.postUserForm("GetSystemMessages", data);
    }

    @Override
    public void onPageLoaded(JSONObject jsonObject) {
        // Flattens the response: order lists group keys, and sysmessage maps each key to its
        // message array. For order ["a","b"] with a holding m1, m2 and b holding m3, items gains
        // "a", m1, m2, "b", m3, so getItemView and the click handler tell titles from messages by
        // whether the entry is a JSONObject.
        somArray = jsonObject.optJSONArray("order");
        // With no order array or an empty one, items is left untouched and only the empty image is
        // shown.
        if (somArray == null || somArray.length() < 1) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        JSONObject sysmessage = jsonObject.optJSONObject("sysmessage");
        // each group title is followed by that group's messages in one flat list
        for (int i = 0; i < somArray.length(); i++) {
            JSONArray somArrayChild = null;
            try {
                somArrayChild = sysmessage.optJSONArray(somArray.getString(i));
                // The key is appended even when sysmessage has no array for it, so a title can
                // appear with nothing under it; if getString throws, neither the key nor its
                // messages are added.
                items.put(somArray.getString(i));
            } catch (JSONException e) {
            }
            if (somArrayChild != null)
                for (int j = 0; j < somArrayChild.length(); j++) {
                    JSONObject ja = somArrayChild.optJSONObject(j);
                    items.put(ja);
                }
        }
    }

    @Override
    public View getItemView(int position, ViewGroup parent) {
        View view;
        LayoutInflater inflater = (LayoutInflater) thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        JSONObject ja = items.optJSONObject(position);
        if (ja != null) {
            JSONObject fContent = ja.optJSONObject("f_content");
            view = inflater.inflate(R.layout.user_message_list_item, null);
            ImageView imgNew = (ImageView) view.findViewById(R.id.imgnew);
            imgNew.setTag("imgread");
            TextView txtUser = (TextView) view.findViewById(R.id.username2);
            TextView txtTitle = (TextView) view.findViewById(R.id.title);
            TextView txtDateTime = (TextView) view.findViewById(R.id.datetime);
            int f_read = ja.optInt("f_read");
            // Read messages (f_read 1) get the read icon and a grey date; any other value keeps
            // the layout's unread look.
            if (f_read == 1) {
                imgNew.setImageResource(R.drawable.fblue);
                txtDateTime.setTextColor(Color.parseColor("#A5A5A5"));
            }
            // Without an html template the row shows only fContent's title. With one, {uname} and
            // {title} are removed, {femo} is filled from femo, uname goes to its own view and
            // title goes into the date view. For html "{uname} replied{title} {femo}" with femo
            // "ok", the text becomes " replied ok".
            String messageText = ja.optString("html", null);
            if (messageText == null) {
                txtTitle.setText(fContent.optString("title"));
            } else {
                    String replace = fContent.optString("title");
                    String uName = fContent.optString("uname");
                    String fEmo = fContent.optString("femo");
                    String messageTextTmp = messageText.replace("{uname}", "");
                    messageTextTmp = messageTextTmp.replace("{title}", "");
                    messageTextTmp = messageTextTmp.replace("{femo}", fEmo);
                    txtUser.setText(uName);
                    txtTitle.setText(messageTextTmp);
                    txtDateTime.setText(replace);
            }
        } else {
            view = inflater.inflate(R.layout.user_message_list_item_title, null);
            TextView message = (TextView) view.findViewById(R.id.msgtitle);
            // optString returns the group key string that onPageLoaded stored at this position.
            message.setText(items.optString(position));
        }
        return view;
    }

    /**
     * Returns null for both widget hooks.
     */
    @Override
    public TopWidget getTopWidget() {
        return null;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return true;
    }
}
