/*
 * Lists the user's gift redemption records from the GetGiftRecordList service in a pull-to-refresh
 * XListView, and sends receipt confirmations to AffirmReceiptGift. onCreateView attaches an empty
 * RecordAdapter, hands this fragment to its item and list listeners, and requests page 0 with mark
 * 200. Every reply comes back to onRequestResult, which routes it by mark. A 200 reply replaces
 * the records, a 202 reply merges more records in, and a 1 reply shows the message and reloads
 * page 0. Both requests send the session values stored in SessionPrefs.
 */
package cn.taldabex.music.User;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.framework.library.storage.SessionPrefs;
import cn.taldabex.framework.library.net.HttpRequestTask;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserIntegralRecordFragment extends Fragment implements HttpRequestTask.OnResultListener {
    /**
     * Taken from onCreateView and used by RecordAdapter to inflate rows, so the adapter can only
     * draw rows after onCreateView has run.
     */
    private LayoutInflater inflater;
    Activity activity;
    XListView listView;
    int page = 0;
    /**
     * Set from the total key of each page-0 reply with error 0.
     */
    int total = 0;
    RecordAdapter adapter;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        activity = getActivity();
        View view = inflater.inflate(R.layout.user_fragment_integralrecord, null);
        listView = (XListView) view.findViewById(R.id.xlistview);
        // The adapter starts with an empty JSONArray, so the list can draw zero rows before the
        // first reply arrives.
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(new RecordItemClickListener(this));
        listView.setXListViewListener(new RecordListListener(this));
         // Page 0 tagged with 200 replaces whatever the adapter holds.
         requestRecords(0,200);
        return view;
    }

    /**
     * The uid, sid, code and btime values are read from SessionPrefs on each call. The page number
     * is sent as its decimal text, so page 2 is sent as "2".
     */
    private void requestRecords(int pinpage,int mark) {

        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        SessionPrefs prefs = new SessionPrefs(getActivity());
        try {
            entity.addPart("page", new StringBody(pinpage + ""));
            String uid = prefs.getValue("uid");
            entity.addPart("userid", new StringBody(uid));

            // These three parts are encoded as UTF-8 explicitly, while page and userid use
            // StringBody's default charset.
            entity.addPart("sid", new StringBody(prefs.getValue("sid"), Charset.forName("UTF-8")));
            entity.addPart("code", new StringBody(prefs.getValue("code"), Charset.forName("UTF-8")));
            entity.addPart("btime", new StringBody(prefs.getValue("btime"), Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpRequestTask task = new HttpRequestTask(getActivity(), "GetGiftRecordList", entity, mark);
        task.setMode(1);
        task.setOnResultListener(this);
        task.execute();

    }

    /**
     * Sends the same session fields as requestRecords, but with the record id as pid in place of a
     * page number. The caller picks the mark, and onRequestResult handles mark 1 with a message
     * and a reload.
     */
    private void affirmReceipt(String id,int mark){

        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        SessionPrefs prefs = new SessionPrefs(getActivity());
        try {
            String uid = prefs.getValue("uid");
            entity.addPart("userid", new StringBody(uid));
            entity.addPart("pid", new StringBody(id));
            entity.addPart("sid", new StringBody(prefs.getValue("sid"), Charset.forName("UTF-8")));
            entity.addPart("code", new StringBody(prefs.getValue("code"), Charset.forName("UTF-8")));
            entity.addPart("btime", new StringBody(prefs.getValue("btime"), Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpRequestTask task = new HttpRequestTask(getActivity(), "AffirmReceiptGift", entity, mark);
        task.setMode(1);
        task.setOnResultListener(this);
        task.execute();
    }

    @Override
    public void onRequestResult(JSONObject data, int mark) {
        // Both list indicators are stopped first, whatever the mark or error, so a failed reply
        // still ends the pull animation.
        listView.stopLoadMore();
        listView.stopRefresh();
        // 处理所有线程返回数据
        int m = data.optInt("error");
        JSONArray list = null;
        // A reply with error 1 is dropped without a message, and any other value goes into the
        // switch.
        if (m != 1)
            switch (mark) {
                case 1://回执
                    AppUtils.showToast(activity, data.optString("msg"));
                    // After a receipt confirmation, the list is reloaded from page 0 so the rows
                    // show the server's current state.
                    requestRecords(0, 200);
                    break;
                case 200:

                    // Only error 0 updates the list here. A reply with error 2, for example,
                    // passes the outer check but leaves the records as they were.
                    if (m == 0) {
                        total = data.optInt("total");
                        list = data.optJSONArray("list");
                        adapter.setRecords(list);
                        listView.setAdapter(adapter);
                    }
                    break;
                case 202:
                    list = data.optJSONArray("list");
                    // A 202 reply combines the held records with the new page's list through
                    // AppUtils.mergeArrays. Unlike 200, it leaves total unchanged and notifies the
                    // existing adapter instead of attaching it again.
                    JSONArray jsonArray = AppUtils.mergeArrays(adapter.getRecords(), list);
                    adapter.setRecords(jsonArray);
                    adapter.notifyDataSetChanged();
                    break;
            }
    }

    class RecordAdapter extends BaseAdapter {
        private JSONArray records = new JSONArray();

        private RecordAdapter() {
        }

        public JSONArray getRecords() {
            return records;
        }

        /**
         * The adapter keeps the passed array itself. The array must not be null, because getCount
         * calls length() on it.
         */
        public void setRecords(JSONArray records) {
            this.records = new JSONArray();
            this.records = records;
        }

        @Override
        public int getCount() {
            return records.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled through a ViewHolder kept in the view's tag, so only a new row is
         * inflated and has its views looked up.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_integral_record, null);
                holder.timeView = (TextView) view.
                        findViewById(R.id.f_timefield);
                holder.integralView = (TextView) view
                        .findViewById(R.id.integral_count);
                holder.redflowerView = (TextView) view
                        .findViewById(R.id.redflower_count);
                holder.flagView = (TextView) view.findViewById(R.id.flag_r);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.receiveButton = (TextView) view.findViewById(R.id.sure_get);
                holder.icon = (ImageView) view.findViewById(R.id.img);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            try {
                JSONObject jsonObject = records.getJSONObject(i);
                // The fields are read with optString, which does not throw on a missing key, so
                // only getJSONObject(i) can throw here.
                String time = AppUtils.formatDate(jsonObject.optString("f_timefield"));
                holder.timeView.setText(time);
                holder.flagView.setText(jsonObject.optString("flag_r"));
                // Points get the 分 suffix and flowers get 朵, so an f_fortune of "50" shows as
                // "50分".
                holder.integralView.setText(jsonObject.optString("f_fortune") + "分");
                holder.redflowerView.setText(jsonObject.optString("f_prestige") + "朵");
                holder.nameView.setText(jsonObject.optString("f_name"));
                AppUtils.loadImage(jsonObject.optString("f_picurl"), holder.icon, null, 0);
                String flag = jsonObject.optString("f_flag");
                // An f_flag of "4" is the only value that shows the receive button, which is bound
                // to this row's JSON object. The else branch has to hide the button, because a
                // recycled row may still show it from an earlier record.
                if (flag.equals("4")){
                    holder.receiveButton.setVisibility(View.VISIBLE);
                    holder.receiveButton.setOnClickListener(new ReceiveClickListener(this,jsonObject));
                }else {
                    holder.receiveButton.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            view.setTag(holder);
            return view;
        }
    }

    /**
     * Caches one record row's views, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView icon;
        TextView redflowerView;
        TextView integralView;
        TextView timeView;
        TextView flagView;
        TextView nameView;
        TextView receiveButton;
    }

}
