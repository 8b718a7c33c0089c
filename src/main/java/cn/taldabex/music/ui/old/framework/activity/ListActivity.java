/*
 * Runs a paged list screen backed by a JSONArray. onLoader builds the empty array, wait dialog,
 * adapter and list view, then calls onRefresh, which resets page to 0 and starts a ListTask. The
 * task sends a form holding the page number, plus session fields when account use is on, to the
 * subclass's getListData off the UI thread. Back on the UI thread it stops both list indicators,
 * saves returned session values, updates total and hands the JSON to setListJSONObject before
 * notifying the adapter. The adapter's row count is listArray's length, so rows show only for
 * entries the subclass puts there.
 */
package cn.taldabex.music.ui.old.framework.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ListActivity extends BasicActivity implements XListView.IXListViewListener {

    /**
     * Zero-based index of the page last requested; onRefresh sets it to 0 and only onLoadMore
     * raises it.
     */
    public int page = 0;
    /**
     * Page count from getListTotal after each successful response; it stays 0 until one arrives.
     */
    public int total = 0;

    public ListAdapter adapter;
    public JSONArray listArray;
    public XListView listView;

    public AppProgressDialog waitdialog;


    @Override
    public void onLoader() {
        listArray = new JSONArray();
        // The dialog stays up until onPostExecute or the offline branch of onRefresh hides it.
        waitdialog = Utils.showWait(thisActivity);
        adapter = new ListAdapter(thisActivity);
        // The list view must exist before onRefresh, because the offline branch stops its
        // indicators at once.
        listView = listLoader();
        onRefresh();
    }

    /**
     * Called on the background thread with a form that already holds page and any session fields;
     * a thrown JSONException or IOException marks the task as failed.
     */
    public abstract JSONObject getListData(Transceiver transceiver, FormBody.Builder formBuilder,
                                           DataSave dataSave) throws JSONException, IOException;

    public abstract void setListJSONObject(JSONObject infoJSON);

    public abstract View getListCellItem(int position, ViewGroup parent);

    /**
     * The returned count becomes total, which onLoadMore compares against page.
     */
    public abstract int getListTotal(JSONObject jsonObject);

    public abstract XListView listLoader();

    /**
     * Serves as the adapter's count, so getListCellItem is asked for positions 0 to length - 1.
     */
    public int getListCount() {
        return listArray.length();
    }

    @Override
    public void onRefresh() {
        page = 0;
        if (Utils.isNetWorkAvailable(thisActivity)) {
            new ListTask().execute("");
        }else {
            // Offline, no task runs, so the wait dialog and both indicators are stopped here.
            Utils.hideWait(waitdialog);
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    @Override
    public void onLoadMore() {
        // The last zero-based page is total - 1.
        // With total 3, page 1 advances to 2, and at page 2 this branch ends paging. When total is
        // 0, load-more always ends here.
        if (page + 1 >= total || total == 0){
            new AlertDialog.Builder(thisActivity).setMessage("已经达到最后一页")
                    .setNegativeButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
            listView.stopLoadMore();
        }else {
            if (Utils.isNetWorkAvailable(thisActivity)) {
                // Raised before the task starts so the request carries the next page number.
                page++;
                new ListTask().execute("");
            } else {
                listView.stopLoadMore();
            }
        }
    }

    public class ListAdapter extends ArrayAdapter<Object> {

        public ListAdapter(Activity activity) {
            // A resource id of 0 works here because getView is overridden and never inflates from
            // it.
            super(activity, 0);
        }

        @Override
        public int getCount() {
            return getListCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getListCellItem(position,parent);
        }

        public void setData(JSONArray listArray) {
            // Replaces the outer reference; onPostExecute calls notifyDataSetChanged after
            // setListJSONObject, so a call from there needs no extra notify.
            ListActivity.this.listArray = listArray;
        }
    }

    public class ListTask extends AsyncTask<String, Integer, String> {

        public JSONObject jsonObject;
        /**
         * Written on the background thread and read in onPostExecute, which runs only after
         * doInBackground returns.
         */
        public Boolean isErr = false;

        private ListTask() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... params) {

            // This guards against a page past the end. Returning early leaves jsonObject null, so
            // onPostExecute shows the error toast.
            if (page + 1 > total && page != 0) {
                return null;
            }

            Transceiver transceiver = new Transceiver();
            FormBody.Builder formBuilder = transceiver.getFormBodyBuilder();
            DataSave dataSave = DataSave.getDataSave();

            if (isUseAccount) {
                formBuilder.add("userid", dataSave.Load_String("uid"));
                formBuilder.add("sid", dataSave.Load_String("sid"));
                formBuilder.add("code", dataSave.Load_String("code"));
                formBuilder.add("btime", dataSave.Load_String("btime"));
                formBuilder.add("sid", dataSave.Load_String("sid"));
            }

            // Sent as a decimal string, for example "2" for the third page.
            formBuilder.add("page", page + "");

            try {
                jsonObject = getListData(transceiver, formBuilder, dataSave);
            } catch (JSONException | IOException e) {
                isErr = true;
            }
            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(String resStr) {
            Utils.hideWait(waitdialog);
            if (isErr) {
                Utils.showMessageToast(thisActivity, "获取列表数据错误");
            }
            Utils.hideWait(waitdialog);
            listView.stopRefresh();
            listView.stopLoadMore();
            // This also covers the early end-of-list return.
            if (jsonObject == null) {
                if (!isErr) Utils.showMessageToast(thisActivity, "获取列表数据错误");
                return;
            }
            // optInt gives 0 when the key is missing, so such responses count as success; any
            // other code leaves list and total unchanged.
            if (jsonObject.optInt("error") == 0) {
                if (isUseAccount) {
                    DataSave dataSave = DataSave.getDataSave();
                    // Stored values are replaced by the response's so the next request sends them.
                    dataSave.Save_String(jsonObject.optString("sid"), "sid");
                    dataSave.Save_String(jsonObject.optString("uid"), "uid");
                    dataSave.Save_String(jsonObject.optString("code"), "code");
                    dataSave.Save_String(jsonObject.optString("btime"), "btime");
                }
                total = getListTotal(jsonObject);
                // A first-page response starts from an empty array, while later pages keep the
                // existing entries for the subclass to append to.
                if (page == 0) {
                    listArray = new JSONArray();
                    listView = listLoader();
                }
                setListJSONObject(jsonObject);
                adapter.notifyDataSetChanged();
            }
        }
    }

}
