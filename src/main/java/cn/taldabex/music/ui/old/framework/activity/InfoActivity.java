/*
 * Base activity for screens that fetch and display data on every load. onLoader shows a wait
 * dialog, lets the subclass build its controls, and always starts a fetch through onRefresh.
 * InfoTask sends the stored account fields when isUseAccount is true, and calls the subclass
 * getInfoData in the background. On the UI thread, a reply with error 0 updates the stored account
 * fields, is converted by setInfoJSONObject into infoJSON, and is shown by getInfoView.
 */
package cn.taldabex.music.ui.old.framework.activity;

import android.os.AsyncTask;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 总的 获取数据
 *
 */
public abstract class InfoActivity extends BasicActivity {
    /**
     * Holds the last converted reply, set just before getInfoView is called.
     */
    public JSONObject infoJSON;

    //控件加载
    public abstract void InfoLoader();

    //设置基本待获取数据
    public abstract JSONObject getInfoData(Transceiver trasceiver, FormBody.Builder params, DataSave dataSave) throws JSONException, IOException;


    //获取待获取数据 并转换
    public abstract JSONObject setInfoJSONObject(JSONObject jo);


    //获取转换后的数据 并显示
    public abstract void getInfoView(JSONObject jo);


    // 加载UI (warn:waitdialog需要实例化）
    @Override
    public void onLoader() {
        // The dialog must exist before onRefresh, because both the no-network path and InfoTask
        // hide it.
        waitdialog = Utils.showWait(thisActivity);
        InfoLoader();
        onRefresh();
    }

    //上拉刷新 warn：用户重写后需在其方法内调用父类方法，或自行调用InfoTask
    @Override
    public void onRefresh() {
        // Without a network no request is made and the dialog is hidden without a message.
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
                // Any JSONException or IOException from the subclass request sets isErr instead of
                // ending the task.
                jsonObject = getInfoData(transceiver, params, dataSave);
            } catch (JSONException | IOException e) {
                isErr = true;
            }


            // The reply travels through jsonObject, so the return value is not used.
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            Utils.hideWait(waitdialog);
            if (isErr) {
                Utils.showMessageToast(thisActivity, "获取列表数据错误");
            }
            Utils.hideWait(waitdialog);
            if (jsonObject == null) {
                Utils.showMessageToast(thisActivity, "获取列表数据错误");
            } else {

                // optInt gives 0 for a missing "error", so such a reply is treated as success.
                int error = jsonObject.optInt("error");
                if (error == 0) {
                    if (isUseAccount) {
                        DataSave dataSave = DataSave.getDataSave();
                        // optString gives "" for a missing field, and that empty string is what is
                        // saved under the key.
                        dataSave.Save_String(jsonObject.optString("sid"), "sid");
                        dataSave.Save_String(jsonObject.optString("uid"), "uid");
                        dataSave.Save_String(jsonObject.optString("code"), "code");
                        dataSave.Save_String(jsonObject.optString("btime"), "btime");
                    }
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


}
