/*
 * Deletes a topic or a draft on the server in the background while a wait dialog shows, then
 * reports the server's answer to a DelCallBack on the UI thread. The session values stored under
 * uid, sid, code and btime are sent with the item id. The draft flag picks the DeleteDraft
 * request; otherwise DeleteTopic is sent with the extra from field. The response is kept in a
 * field between doInBackground and onPostExecute.
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.Activity;
import android.os.AsyncTask;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import okhttp3.FormBody;

import org.json.JSONObject;

public class DelTask extends AsyncTask<Void, Integer, Void> {
    private Activity thisActivity;
    private DelCallBack callback;
    private JSONObject obj;
    private AppProgressDialog wait;
    private String from;
    private String id;
    private  boolean IsDraft=false;//是否为草稿

    /**
     * Topic delete: IsDraft stays false, so the from value is sent with the request.
     */
    public DelTask(Activity thisActivity, String from,String id, DelCallBack callback) {

        this.thisActivity = thisActivity;
        this.from = from;
        this.id=id;
        this.callback = callback;
    }
    /**
     * Draft delete: from stays null, and it is not sent while IsDraft is true.
     */
    public DelTask(Activity thisActivity,String id, boolean IsDraft, DelCallBack callback) {
        this.thisActivity = thisActivity;
        this.id=id;
        this.callback = callback;
        this.IsDraft=IsDraft;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        wait = Utils.showWait(thisActivity);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Transceiver trans = new Transceiver();
        FormBody.Builder builder = trans.getFormBodyBuilder();
        DataSave db = DataSave.getDataSave();
        // Any exception leaves obj null, which onPostExecute reports as a failure.
        try {
            builder.add("userid", db.Load_String("uid"));
            builder.add("sid", db.Load_String("sid"));
            builder.add("code", db.Load_String("code"));
            builder.add("btime", db.Load_String("btime"));
            builder.add("id", id);
            if (!IsDraft) {//当不是草稿时
                builder.add("from", from);
                obj = trans.getBbsJSONObject("DeleteTopic", builder);//获取数据
            }else {//当为草稿时
                obj = trans.getBbsJSONObject("DeleteDraft", builder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Utils.hideWait(wait);
        // A failed or thrown request reports the default failure message after the dialog is hidden.
        if (obj == null) {
            callback.onDefault("删除失败请重试~");
            return;
        }
        // A missing error key counts as failure through the default of 1; for example, error 0
        // with no msg calls onSuccess with the default success text.
        if (obj.optInt("error", 1) != 0) {
            callback.onDefault(obj.optString("msg", "删除失败请重试~"));
        } else {
            callback.onSuccess(obj.optString("msg", "删除成功"));
        }
    }

    public interface DelCallBack {
        void onSuccess(String msg);

        void onDefault(String defaultMsg);
    }
}
