/*
 * Lists system messages in a paged XListView supplied by ListActivity. getListData fetches a page
 * with "GetSystemMessages". setListJSONObject flattens the reply into listArray as group-key
 * strings, each followed by that group's message objects. getListCellItem draws strings as ticker
 * rows and objects as message rows. Tapping a message marks its icon read and runs ReadTask, which
 * posts "SetNotiRead" and, on success, opens a screen chosen by the message's f_type. The header
 * button offers mark-all-read or clear; both go through setMsgRead and come back to finishExecute,
 * told apart by request code.
 */
package cn.taldabex.music.ui.old.music.User;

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

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.ThreeBtnDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.ListActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.music.BBS.BBSWebInfoActivity;
import cn.taldabex.music.ui.old.music.BBS.BBSWebInfoHFActivity;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息界面
 */
public class UserSystemMsgListActivity extends ListActivity implements IbaybyTask.IbabyTaskListener {
    private ImageView img_back;
    private TextView set_msg_read;
    private ImageView iv_empty_content;

    /**
     * Request codes given to IbaybyTask; finishExecute compares against them to tell which bulk
     * action replied.
     */
    private final static int SET_MSG_READ = 111;
    private final static int DEL_MSG = 112;

    //添加显示系统消息的ListView 的数据源
    private JSONArray orderArray;

    //初始化控件
    @Override
    public XListView listLoader() {
        img_back = (ImageView) this.findViewById(R.id.item_left);
        iv_empty_content = (ImageView) this.findViewById(R.id.iv_empty_content);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSystemMsgListActivity.this.finish();
            }
        });

        set_msg_read = (TextView) this.findViewById(R.id.set_msg_read);
        set_msg_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left button ("清空列表") deletes all messages, middle button marks all read, and the
                // right callback does nothing.
                new ThreeBtnDialog(thisActivity, "提示", "请选择您要执行的操作：", "清空列表", "设置已读", "取消", new ThreeBtnDialog.CallBack() {
                    @Override
                    public void RightListener() {

                    }

                    @Override
                    public void MiddleListener() {
                        setMsgRead(SET_MSG_READ);
                    }

                    @Override
                    public void LeftListener() {
                        setMsgRead(DEL_MSG);
                    }
                }).show();
            }
        });

        XListView listView = (XListView) thisActivity.findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // listArray.optJSONObject returns null for group-key strings, so tapping a ticker
                // row starts no ReadTask.
                JSONObject item = listArray.optJSONObject((int) id);
                // Finds the icon by the "imgread" tag that getListCellItem sets on message rows,
                // and switches it to the read image straight away.
                ImageView imgIsRead = (ImageView) itemView.findViewWithTag("imgread");
                if (imgIsRead != null) {
                    imgIsRead.setImageResource(R.drawable.has_read);
                }
                if (item != null) {
                    ImageView imgIsRead_old = (ImageView) itemView.getTag(0);
                    if (imgIsRead_old != null) {
                        imgIsRead_old.setVisibility(View.GONE);
                    }
                    new ReadTask(item, imgIsRead_old).execute("");
                }
            }
        });
        return listView;
    }

    /**
     * Both actions send the same session form and differ only in endpoint and request code.
     */
    private void setMsgRead(int code) {
        DataSave save = DataSave.getDataSave();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("userid", save.Load_String("uid"));
        formBody.add("sid", save.Load_String("sid"));
        formBody.add("code", save.Load_String("code"));
        formBody.add("btime", save.Load_String("btime"));

        IbaybyTask msgRead = null;
        if (code == SET_MSG_READ) {
            msgRead = new IbaybyTask(thisActivity, "SetMsgReadByApp", formBody, SET_MSG_READ);
        } else if (code == DEL_MSG) {
            msgRead = new IbaybyTask(thisActivity, "DelSysMessages", formBody, DEL_MSG);
        }
        msgRead.showDialog(1);
        msgRead.setListener(this);
        msgRead.execute();
    }

    //重写父类抽象方法
    @Override
    public JSONObject getListData(Transceiver transceiver, FormBody.Builder Params, DataSave save) throws JSONException,
            IOException {
        // Adds "v" = "3" to the paging parameters that ListActivity passes in.
        Params.add("v", "3");
        JSONObject json = transceiver.getBbsJSONObject("GetSystemMessages", Params);
        return json;
    }

    @Override
    public int getListTotal(JSONObject json) {
        // optInt gives 0 when "totalpage" is missing.
        int countPage = json.optInt("totalpage");
        return countPage;
    }

    @Override
    public void setListJSONObject(JSONObject json) {
        // Example: order ["a","b"] with sysmessage {"a":[m1,m2],"b":[m3]} appends "a", m1, m2,
        // "b", m3 to listArray.
        orderArray = json.optJSONArray("order");

        // For an empty or missing order, nothing is appended to listArray and the empty-content
        // image is shown.
        if (orderArray == null || orderArray.length() < 1) {//没有数据
            iv_empty_content.setVisibility(View.VISIBLE);
            return;

        } else {
            iv_empty_content.setVisibility(View.GONE);
        }

        JSONObject sysmessage = json.optJSONObject("sysmessage");
        for (int i = 0; i < orderArray.length(); i++) {
            JSONArray array = null;
            try {
                // When getString throws, the key is not appended either. A key with no matching
                // array is still appended, but no messages follow it.
                array = sysmessage.optJSONArray(orderArray.getString(i));
                listArray.put(orderArray.getString(i));
            } catch (JSONException e) {
            }

            if (array != null) {
                for (int n = 0; n < array.length(); n++) {
                    listArray.put(array.optJSONObject(n));
                }
            }
        }
    }

    //设置 布局和填数据
    @Override
    public View getListCellItem(int pos, ViewGroup parent) {

        LayoutInflater inflater2 = (LayoutInflater) thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null result means this entry is a group-key string, so the ticker layout is used.
        JSONObject item = listArray.optJSONObject(pos);
        View view2 = null;
        if (item != null) {
            JSONObject content = item.optJSONObject("f_content");
            view2 = inflater2.inflate(R.layout.item_system_msg, null);
            ImageView imgIsRead = (ImageView) view2.findViewById(R.id.ImgIsReadinSysMsg);
            imgIsRead.setTag("imgread");
            TextView userName = (TextView) view2.findViewById(R.id.set_msg_type);
            TextView msgContent = (TextView) view2.findViewById(R.id.sysmsg_content);
            TextView msgType = (TextView) view2.findViewById(R.id.sysmsg_title);
            // Only f_read == 1 gets the read icon and the grey title; any other value keeps the
            // layout's defaults.
            if (item.optInt("f_read") == 1) {
                imgIsRead.setImageResource(R.drawable.has_read);
                msgType.setTextColor(Color.parseColor("#A5A5A5"));
            }

            // optString with a null fallback returns null only when "html" is absent; in that case
            // only the title is shown.
            String html = item.optString("html", null);
            if (html == null) {
                msgContent.setText(content.optString("title"));
            } else {
                String titleStr = content.optString("title");
                String userNameStr = content.optString("uname");
                String femoStr = content.optString("femo");
                // {uname} and {title} are removed from the template because they are shown in
                // their own views. {femo} is filled in, so "{uname} replied {title}: {femo}" with
                // femo "hi" becomes " replied : hi".
                String replaceTitle = html.replace("{uname}", "");
                replaceTitle = replaceTitle.replace("{title}", "");
                replaceTitle = replaceTitle.replace("{femo}", femoStr);
                userName.setText(userNameStr);
                msgContent.setText(replaceTitle);
                msgType.setText(titleStr);
            }
        } else {
            view2 = inflater2.inflate(R.layout.item_system_msg_ticker, null);
            TextView ticker = (TextView) view2.findViewById(R.id.sysmsg_ticker);
            ticker.setText(listArray.optString(pos));
        }
        return view2;
    }

    //关闭窗口
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //重启窗口
    @Override
    public void onRestart() {
        super.onRestart();
    }

    //处理请求结果并吐丝提示
    @Override
    public void finishExecute(JSONObject jsonObject, int requestCode) {
        // Only error == 1 triggers the failure toast. The action-specific handling below runs
        // only when error is not 1.
        if (jsonObject.optInt("error") == 1) {//如果访问失败
            Utils.showMessageToast(thisActivity, jsonObject.optString("msg"));
            return;
        }
        // Reached for every error value other than 1, including 0 and a missing key.
        if (requestCode == SET_MSG_READ) {
            Utils.showMessageToast(this.thisActivity, jsonObject.optString("msg", "设置成功"));
            return;
        } else if (requestCode == DEL_MSG) {
            // Clears the list shown by the adapter and shows the empty image, without asking the
            // server for the list again.
            adapter.setData(new JSONArray());
            adapter.notifyDataSetChanged();
            iv_empty_content.setVisibility(View.VISIBLE);
            Utils.showMessageToast(this.thisActivity, jsonObject.optString("msg", "设置成功"));
            return;
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_system_msg_list;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public TopWidget getTopWidget() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return true;
    }

    /**
     * 设置系统消息已读
     */

    public class ReadTask extends AsyncTask<String, String, String> {

        /**
         * msgJSON is the tapped message, and jsonObject is the SetNotiRead reply.
         */
        public JSONObject msgJSON;
        public AppProgressDialog waitdialog;
        public JSONObject jsonObject;

        public ReadTask(JSONObject json, ImageView view) {
            msgJSON = json;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request starts; onPostExecute hides it in every
            // case.
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        public String doInBackground(String... params) {
            Transceiver transceiver = new Transceiver();
            FormBody.Builder mForm = transceiver.getFormBodyBuilder();
            try {
                DataSave save = DataSave.getDataSave();
                mForm.add("userid", save.Load_String("uid"));
                mForm.add("sid", save.Load_String("sid"));
                mForm.add("code", save.Load_String("code"));
                mForm.add("btime", save.Load_String("btime"));
                mForm.add("sid", save.Load_String("sid"));
                // f_id of the tapped message tells the server which notice to mark read.
                mForm.add("id", msgJSON.optString("f_id"));
                jsonObject = transceiver.getBbsJSONObject("SetNotiRead", mForm);

            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.hideWait(waitdialog);
            // A failed request hides the dialog and opens nothing.
            if (jsonObject == null) {
                return;
            }
            int error = jsonObject.optInt("error");
            // Only error 0 navigates; any other code leaves the user on the list.
            if (error == 0) {//如果查询成功
                String reviewid;
                // This local jsonObject hides the field and holds the message's f_content, not the
                // server reply.
                JSONObject jsonObject = msgJSON.optJSONObject("f_content");
                String type = msgJSON.optString("f_type");
                reviewid = jsonObject.optString("reviewid");
                if (type.equals("freply")) {  // 发帖回复
                    Intent intent = new Intent();
                    // topicid is read as an int, so a missing value is sent as "0".
                    intent.putExtra("aid", "" + jsonObject.optInt("topicid"));
                    intent.putExtra("rid", "" + reviewid);
                    intent.setClass(thisActivity, BBSWebInfoHFActivity.class);
                    thisActivity.startActivity(intent);

                } else if (type.equals("friend")) {     //添加好友
                    Intent intent = new Intent();
                    intent.putExtra("uid", jsonObject.optString("uid"));
                    intent.setClass(thisActivity, UserOtherPersonInfo.class);
                    thisActivity.startActivity(intent);

                } else if (type.equals("fmadd")) {      // 版主消息垃圾通知
                    Intent i = new Intent();
                    i.putExtra("aid", "" + jsonObject.optInt("topicid"));
                    i.setClass(thisActivity, BBSWebInfoActivity.class);
                    thisActivity.startActivity(i);

                } else if (type.equals("hdtz")) { // 活动
                    Intent i = new Intent();
                    // Unlike the other branches, topicid is read as a string here, so a missing
                    // value is sent as "".
                    i.putExtra("aid", "" + jsonObject.optString("topicid"));
                    i.putExtra("f_uname", "" + jsonObject.optString("uname"));
                    i.putExtra("f_title", "" + jsonObject.optString("title"));
                    i.setClass(thisActivity, BBSWebInfoActivity.class);
                    thisActivity.startActivity(i);

                } else {
                    // For other types, an empty reviewid or "(null)" opens the topic itself. Any
                    // other value opens the reply view for that review.
                    if (reviewid.length() == 0 || reviewid.equals("(null)")) {// 管理系统信息// 后台发帖
                        Intent intent = new Intent();
                        intent.putExtra("aid", "" + jsonObject.optInt("topicid"));
                        intent.setClass(thisActivity, BBSWebInfoActivity.class);
                        thisActivity.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("aid", "" + jsonObject.optInt("topicid"));
                        intent.putExtra("rid", "" + reviewid);
                        intent.setClass(thisActivity, BBSWebInfoHFActivity.class);
                        thisActivity.startActivity(intent);
                    }
                }
            }
        }
    }
}
