/*
 * Lists the user's activities page by page from the "GetMyActivity" call. Tapping a row opens the
 * linked topic through Utils.checkGoto with "F" and the item's f_topic_id. Rows whose f_status is
 * 1 show an icon; tapping it stores the item's f_id in activitid and asks "IsSignActivity"
 * (request code 1) for the current report URL. finishExecute then opens an EditDialog whose
 * confirmed text is posted to "ActivitySetURL" (request code 0). listArray holds every page loaded
 * so far, and page and total control whether ListTask may fetch another page.
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.EditDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMyHD extends BasicActivity implements XListView.IXListViewListener, IbaybyTask.IbabyTaskListener {

    private XListView listView;
    private ListAdapter adapter;
    private JSONArray listArray;
    /**
     * page is the zero-based index of the last requested page and total is the page count from the
     * server; total starts at 1 so the first load is allowed.
     */
    private int page = 0, total = 1;
    private Boolean isTop = true;
    private String eid;
    private String fid;
    private long lastTime;
    private String strTimeLastResh;

    @Override
    public TopWidget getTopWidget() {

        TopWidget top = new TopWidget(thisActivity);
        top.hidePostInvidition();
        top.setTitle("我的活动");

        return top;
    }

    @Override
    public int getLayout() {
        return R.layout.user_myhd;
    }

    /**
     * Resets paging, stamps the pull-to-refresh header with the current time, then loads page 0
     * through onRefresh.
     */
    @Override
    public void onLoader() {
        page = 0;
        listView = (XListView) thisActivity.findViewById(R.id.listview);

        lastTime = System.currentTimeMillis();
        strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
        listView.setRefreshTime(strTimeLastResh);
        onRefresh();
    }

    /**
     * Called only when page 0 arrives: it binds a new adapter and click listener to the list and
     * registers this class for the refresh and load-more callbacks.
     */
    public void listItem(final JSONArray listArray) {
        listView = (XListView) thisActivity.findViewById(R.id.listview);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setSelector(new ColorDrawable(0));

        adapter = new ListAdapter(thisActivity, listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Uses id rather than position: ArrayAdapter returns the data index as the
                    // item id, while position also counts any header rows the list places first.
                    JSONObject jsonObject = listArray.getJSONObject((int) id);
                    Utils.checkGoto(thisActivity, "F", jsonObject.getInt("f_topic_id") + "", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for the activity's sign-up record; request code 1 sends the reply to the dialog branch
     * of finishExecute.
     */
    private void getURLTask(String i) {
        FormBody.Builder paramsBuilder = new FormBody.Builder();
        paramsBuilder.add("activityid", i);

        IbaybyTask ibaybyTask = new IbaybyTask(thisActivity, "IsSignActivity", paramsBuilder, 1);
        ibaybyTask.setListener(this);
        ibaybyTask.setDataType(100);
        ibaybyTask.setURL("music");
        ibaybyTask.execute();
    }

    /**
     * Submits the report URL; request code 0 sends the reply to the success-toast branch of
     * finishExecute.
     */
    private void postURLTask(String i, String s) {
        FormBody.Builder paramsBuilder = new FormBody.Builder();
        paramsBuilder.add("activityid", i);
        paramsBuilder.add("sURL", s);

        IbaybyTask ibaybyTask = new IbaybyTask(thisActivity, "ActivitySetURL", paramsBuilder, 0);
        ibaybyTask.setListener(this);
        ibaybyTask.setURL("music");
        ibaybyTask.execute();
    }

    @Override
    public void onRefresh() {
        // Only the page index is reset here; listArray is cleared in ListTask.onPostExecute once
        // page 0 arrives.
        page = 0;
        if (Utils.isNetWorkAvailable(thisActivity))
            new ListTask().execute("");
    }

    @Override
    public void onLoadMore() {
        // Pages count from 0, so with total 3 and page 2, 2 + 1 >= 3 ends paging with a dialog and
        // no request.
        if (page + 1 >= total) {
            AlertDialog dialog = new AlertDialog.Builder(thisActivity)
                    .setMessage("已经达到最后一页")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
            listView.stopLoadMore();
            return;
        }
        if (Utils.isNetWorkAvailable(thisActivity)) {
            // page is advanced before the request; ListTask.onPostExecute moves it back if that
            // page comes back empty.
            page++;
            new ListTask().execute("");
        } else {
            listView.stopLoadMore();
        }
    }

    /**
     * Set by the row icon's click and read later when the user confirms the EditDialog, linking
     * the posted URL to the tapped activity.
     */
    private String activitid;

    @Override
    public void finishExecute(JSONObject jsonO, int i) {
        // optInt yields 0 when "result" is missing, which both branches treat as success.
        int result = jsonO.optInt("result");
        if (i == 0) {

            if (result == 0) {
                Utils.showMessageToast(thisActivity, "提交报道成功！");
            } else {
                Utils.showMessageToast(thisActivity, jsonO.optString("msg"));
            }
        }

        if (i == 1) {
            if (result == 0) {
                JSONObject object = jsonO.optJSONObject("info");

                String f_url = object.optString("f_url");

                // org.json's optString turns a JSON null into the text "null", so that value is
                // cleared before it prefills the dialog.
                if (f_url.equals("null"))
                    f_url = "";

                EditDialog dialog = new EditDialog(this, new EditDialog.EditDialogCallback() {
                    @Override
                    public void makesure(String str) {
                        // An empty address is rejected with a toast and nothing is posted.
                        if (str.length() == 0) {
                            Utils.showMessageToast(thisActivity, "报告的访问地址不能为空");
                            return;
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Toggles the soft keyboard off before the URL is submitted.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        postURLTask(activitid, str);

                    }

                    @Override
                    public void cancel() {
                        return;
                    }
                }, f_url);
                dialog.show();
            } else {
                Utils.showMessageToast(thisActivity, jsonO.optString("msg"));
            }
        }
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    public class ListTask extends AsyncTask<String, String, String> {

        public AppProgressDialog waitdialog;
        public JSONObject jsonObject;
        public JSONArray newListArray;

        private ListTask() {}

        @Override
        public void onPreExecute() {
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        public String doInBackground(String... params) {
            // Skips the request for a page past the server's count, e.g. total 2 and page 2; page
            // 0 is always fetched.
            if (page + 1 > total && page != 0) {
                return null;
            }

            Transceiver transceiver = new Transceiver();
            FormBody.Builder paramsBuilder = transceiver.getFormBodyBuilder();

            try {
                DataSave dataSave = DataSave.getDataSave();

                paramsBuilder.add("userid", dataSave.Load_String("uid"));
                paramsBuilder.add("sid", dataSave.Load_String("sid"));
                paramsBuilder.add("code", dataSave.Load_String("code"));
                paramsBuilder.add("btime", dataSave.Load_String("btime"));
                paramsBuilder.add("sid", dataSave.Load_String("sid"));
                paramsBuilder.add("page", page + "");

                jsonObject = transceiver.getBbsJSONObject("GetMyActivity", paramsBuilder);

                Utils.printLog("hd", jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // request failed: nothing to parse
            if (jsonObject == null) {
                return null;
            }
            try {
                // If either key is missing or has the wrong type, the exception is swallowed and
                // newListArray stays null, which onPostExecute treats as an empty page.
                total = jsonObject.getInt("total");
                newListArray = jsonObject.getJSONArray("list");
            } catch (JSONException e) {
            }
            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(String result) {
            Utils.hideWait(waitdialog);
            // A page-0 result replaces the accumulated list and rebuilds the adapter, so a refresh
            // drops earlier pages.
            if (page == 0) {
                listArray = new JSONArray();
                listItem(listArray);
            }
            /**
             * 如果返回值小于1，ListView显示缺省界面
             * */

            if (newListArray == null || newListArray.length() < 1) {
                // An empty or failed page shows the fail layout, stops both list indicators and
                // undoes the page++ from onLoadMore, so the next load-more asks for the same page
                // again.
                findViewById(R.id.loading_layout_fail).setVisibility(View.VISIBLE);
                listView.stopRefresh();
                listView.stopLoadMore();
                if (page > 0) {
                    page--;
                }
                // A null reply means the request failed; a valid reply with nothing accumulated
                // means the user has no activities, and the list is hidden. An empty later page
                // shows no message.
                if (jsonObject == null) {
                    Utils.showMessage(thisActivity, "加载失败，请检查网络");
                } else if (listArray == null || listArray.length() < 1) {
                    Utils.showMessage(thisActivity, "您没有参加活动");
                    listView.setVisibility(View.INVISIBLE);
                }
                return;
            }

            findViewById(R.id.loading_layout_fail).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            for (int i = 0; i < newListArray.length(); i++) {
                try {
                    // New rows are appended to the shared listArray that the adapter reads
                    // directly.
                    listArray.put(newListArray.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            adapter.notifyDataSetChanged();
            listView.stopRefresh();
            listView.stopLoadMore();

            try {
                // getInt throws if "error" is missing, and the catch then skips both branches; on
                // success the refreshed session fields are written back for later requests.
                if (jsonObject.getInt("error") == 0) {
                    DataSave dataSave = DataSave.getDataSave();
                    dataSave.Save_String(jsonObject.optString("sid"), "sid");
                    dataSave.Save_String(jsonObject.optString("uid"), "uid");
                    dataSave.Save_String(jsonObject.optString("code"), "code");
                    dataSave.Save_String(jsonObject.optString("btime"), "btime");
                } else {
                    Utils.showMessage(thisActivity, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getCount reads listArray directly instead of the ArrayAdapter's own storage, so
     * notifyDataSetChanged after appending to listArray is enough to show new rows.
     */
    public class ListAdapter extends ArrayAdapter<Object> {
        private Activity mActivity;

        public ListAdapter(Activity activity, ListView listview) {
            super(activity, 0);
            mActivity = activity;
        }

        @Override
        public int getCount() {
            return listArray.length();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Each call inflates a fresh row rather than reusing convertView.
            convertView = inflater.inflate(R.layout.include_list_item_myhd,
                    null);

            TextView tv1 = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tv2 = (TextView) convertView.findViewById(R.id.tv_label);
            TextView tv3 = (TextView) convertView.findViewById(R.id.tv_time);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image_zt);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // position is captured per row, so the icon submits the f_id of the row it
                        // belongs to.
                        activitid = listArray.getJSONObject(position).optString("f_id");
                        getURLTask(activitid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            try {
                JSONObject jsonObject = listArray.getJSONObject(position);
                String item = jsonObject.getString("f_title");

                String format = item;
                // Titles longer than 25 characters are cut to the first 23 plus an ellipsis; a
                // 30-character title becomes 23 characters followed by "……".
                if (item.length() > 25) {
                    format = item.substring(0, 23) + "……";
                }

                int status = jsonObject.optInt("f_status");
                // Only status 1 offers the report icon; INVISIBLE keeps its space so rows stay
                // aligned.
                if (status == 1) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }

                tv1.setText(format);
                tv2.setText("  报名时间：");

                tv3.setText(Utils.getStandardDate(jsonObject.getString("f_timefield")));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
