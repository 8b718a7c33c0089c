/*
 * Base activity for form screens that fetch and submit data as form-encoded requests. onLoader
 * shows a wait dialog, builds the controls and, if getIsInfo is true, starts InfoTask through
 * onRefresh. InfoTask calls the subclass getInfoData in the background, then converts the reply
 * with setInfoJSONObject and shows it with getInfoView. onSend checks a list of FormModel, stores
 * it in fromModel and starts SendTask, which adds each pair to the request, calls getSendData and
 * passes the converted reply to getSendReturn. When isUseAccount is true, both tasks send the
 * stored account fields and save the ones the server returns. The waitdialog and infoJSON fields
 * are shared by both tasks.
 */
package cn.taldabex.music.ui.old.framework.activity;

import android.os.AsyncTask;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FormActivity extends BasicActivity {
    /**
     * Replaced by onSend just before SendTask starts; SendTask reads it in the background.
     */
    public List<FormModel> fromModel;
    /**
     * Holds the last converted reply from whichever task finished most recently.
     */
    public JSONObject infoJSON;


    //控件加载
    public abstract void formLoader();

    //设置基本待发送数据
    public abstract JSONObject getSendData(Transceiver trasceiver, FormBody.Builder params, DataSave dataSave) throws JSONException, IOException;
    //设置基本待获取数据
    public abstract JSONObject getInfoData(Transceiver trasceiver, FormBody.Builder params, DataSave dataSave) throws JSONException, IOException;


    //获取待发送数据 并转换
    public abstract JSONObject setSendJSONObject(JSONObject jo);

    //获取待获取数据 并转换
    public abstract JSONObject setInfoJSONObject(JSONObject jo);

    //发送内容 刷新内容
    public abstract void getInfoView(JSONObject jo);


    //响应发送按钮的操作
    public abstract void getSendReturn(JSONObject jo);

    //是否响应 获取数据
    public abstract boolean getIsInfo();

    // 加载UI (waitdialog需要实例化）
    @Override
    public void onLoader() {
        // The dialog is shown first, and every path out of here hides it: directly when no fetch
        // is wanted, otherwise through onRefresh or InfoTask.
        waitdialog = Utils.showWait(thisActivity);
        formLoader();
        if (getIsInfo())
            onRefresh();
        else
            Utils.hideWait(waitdialog);
    }

    //上拉刷新 用户重写后需在其方法内调用父类方法，或自行调用InfoTask
    @Override
    public void onRefresh() {
        // Without a network no task starts and the dialog is hidden without a message.
        if (Utils.isNetWorkAvailable(thisActivity)) {
            new InfoTask().execute("");
        } else {
            Utils.hideWait(waitdialog);
        }
    }

    //下拉加载
    @Override
    public void onLoadMore() {
    }


    //与服务端交互数据
    public class InfoTask extends AsyncTask<String, String, String> {
        /**
         * Set in the background when the request throws, and read back on the UI thread in
         * onPostExecute.
         */
        public Boolean isErr = false;
        public JSONObject jsonObject;

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... strings) {
            Transceiver transceiver = new Transceiver();
            FormBody.Builder params = transceiver.getFormBodyBuilder();
            DataSave dataSave = DataSave.getDataSave();
            //先天的需要去判断是否登录若登录则 发送账号信息
            if (isUseAccount) {
                // The stored value of "uid" is sent under the name "userid".
                params.add("userid", dataSave.Load_String("uid"));
                params.add("sid", dataSave.Load_String("sid"));
                params.add("code", dataSave.Load_String("code"));
                params.add("btime", dataSave.Load_String("btime"));
                params.add("sid", dataSave.Load_String("sid"));
            }

            try {
                // Any JSONException or IOException from the subclass request becomes isErr and
                // does not crash the task.
                jsonObject = getInfoData(transceiver, params, dataSave);
            } catch (JSONException | IOException e) {
                isErr = true;
            }


            // Results are passed through the fields, so the return value is not used.
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            Utils.hideWait(waitdialog);
            if (isErr) {
                Utils.showMessageToast(thisActivity, "获取列表数据错误");
                return;
            }
            Utils.hideWait(waitdialog);
            if (jsonObject == null) {
                Utils.showMessageToast(thisActivity, "获取列表数据错误");
            } else {

                // optInt gives 0 when "error" is missing, so a reply without that field counts as
                // success.
                int error = jsonObject.optInt("error");
                if (error == 0) {
                    if (isUseAccount) {
                        DataSave dataSave = DataSave.getDataSave();
                        // Save_String takes the value first and the key second; optString gives ""
                        // for a missing field, so that empty string is what gets stored.
                        dataSave.Save_String(jsonObject.optString("sid"), "sid");
                        dataSave.Save_String(jsonObject.optString("uid"), "uid");
                        dataSave.Save_String(jsonObject.optString("code"), "code");
                        dataSave.Save_String(jsonObject.optString("btime"), "btime");
                    }
                    // The subclass converts the reply first; the converted object is both kept in
                    // infoJSON and shown.
                    infoJSON = setInfoJSONObject(jsonObject);
                    getInfoView(infoJSON);

                }

            }
        }


        @Override
        public void onCancelled() {
            super.onCancelled();
        }
    }

    //与服务端交互数据
    public class SendTask extends AsyncTask<String, String, String> {
        public Boolean isErr = false;
        public JSONObject jsonObject;

        @Override
        public void onPreExecute() {
            // Shows a new dialog and puts it in the shared waitdialog field, replacing any dialog
            // stored there before.
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        public String doInBackground(String... strings) {
            Transceiver transceiver = new Transceiver();
            FormBody.Builder params = transceiver.getFormBodyBuilder();
            DataSave dataSave = DataSave.getDataSave();
            //先天的需要去判断是否登录若登录则 发送账号信息
            if (isUseAccount) {
                params.add("userid", dataSave.Load_String("uid"));
                params.add("sid", dataSave.Load_String("sid"));
                params.add("code", dataSave.Load_String("code"));
                params.add("btime", dataSave.Load_String("btime"));
                params.add("sid", dataSave.Load_String("sid"));
            }
            //发送数据
            for (int i = 0; i < fromModel.size(); i++) {
                FormModel form = fromModel.get(i);
                if (form.getKey() != null && form.getContent() != null)
                    params.add(form.getKey(), form.getContent());
            }

            try {
                jsonObject = getSendData(transceiver, params, dataSave);
            } catch (JSONException | IOException e) {
                isErr = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            Utils.hideWait(waitdialog);
            if (isErr) {
                Utils.showMessageToast(thisActivity, "获取列表数据错误");
                return;
            }
            Utils.hideWait(waitdialog);
            if (jsonObject == null) {
                Utils.showMessageToast(thisActivity, "获取列表数据错误");
            } else {

                int error = jsonObject.optInt("error");
                jsonObject.toString();//调试用
                if (error == 0) {
                    if (isUseAccount) {
                        DataSave dataSave = DataSave.getDataSave();
                        dataSave.Save_String(jsonObject.optString("sid"), "sid");
                        dataSave.Save_String(jsonObject.optString("uid"), "uid");
                        dataSave.Save_String(jsonObject.optString("code"), "code");
                        dataSave.Save_String(jsonObject.optString("btime"), "btime");
                    }
                    infoJSON = setSendJSONObject(jsonObject);
                    infoJSON.toString();
                    getSendReturn(infoJSON);
                } else if (jsonObject.optString("msg").length() != 0) {
                    Utils.showMessage(thisActivity, jsonObject.optString("msg"));
                }

            }
        }


        @Override
        public void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Stops at the first model with a null key, or with null content and an error message.
     * Example: new FormModel("phone", "", "enter phone") has null content and a message, so that
     * message is shown and nothing is sent. Null content with no message passes here and is later
     * skipped by SendTask.
     */
    public void onSend(List<FormModel> fromList) {
        for (int i = 0; i < fromList.size(); i++) {
            FormModel form = fromList.get(i);
            if (form.getKey() == null) {
                Utils.showMessage(thisActivity, "key参数错误");
                return;
            }
            if (form.getContent() == null && form.getErrmsg() != null) {
                Utils.showMessage(thisActivity, form.getErrmsg());
                return;
            }
        }

        fromModel = fromList;
        // fromModel is replaced even when there is no network; in that case only the network error
        // is shown.
        if (Utils.isNetWorkAvailable(thisActivity)) {
            new SendTask().execute("");
        } else {
            Utils.showNetWorkErr(thisActivity);
        }
    }

    /**
     * An inner class, so each instance belongs to an enclosing activity instance.
     */
    public class FormModel {
        public String key;
        public String content;
        public String errmsg;

        /**
         * Each argument must be non-null because length() is called on it; an empty string is
         * stored as null.
         */
        public FormModel(String key, String content, String errmsg) {
            if (key.length() == 0)
                this.key = null;
            else
                this.key = key;
            if (content.length() == 0)
                this.content = null;
            else
                this.content = content;
            if (errmsg.length() == 0)
                this.errmsg = null;
            else
                this.errmsg = errmsg;
        }

        public String getKey() {
            return key;
        }

        public String getContent() {
            return content;
        }

        public String getErrmsg() {
            return errmsg;
        }
    }

}
