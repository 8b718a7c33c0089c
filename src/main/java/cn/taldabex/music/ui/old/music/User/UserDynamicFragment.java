/*
 * Shows a user's activity feed as a paged list with pull-to-refresh and load-more. initView
 * inflates the layout and routes item taps to a screen chosen by each entry's f_from code.
 * initData stamps the refresh time, loads page 0 and installs the refresh and load-more handlers.
 * getRefreshData posts the stored session values and the current page to the GetFeedByUid call on
 * an AsyncTask, then on the UI thread appends the "info" entries to dynamicArray and builds or
 * refreshes the adapter. The fields page, total and dynamicArray are shared by the listeners, the
 * task and the adapter.
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.frame.BaseFragment;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.music.BBS.BBSWebInfoHFActivity;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDynamicFragment extends BaseFragment {
    private XListView lv_focus_dynmic;
    private JSONObject jsonObject;
    private LinearLayout waitLayout;
    /**
     * Set true in initView so the empty-feed view and toast appear at most once per inflated view.
     */
    private boolean isFirst;
    private MyDynamicAdapter adapter;
    /**
     * Zero-based index of the page last requested; sent as the "p" form field.
     */
    private int page = 0;
    /**
     * Page count reported by the server. Starting at 1 lets the first request pass the check in
     * doInBackground (0 + 1 > 1 is false); each response replaces it through optInt, which gives 0
     * when the key is absent.
     */
    private int total = 1;
    /**
     * Time in milliseconds of the last refresh that sent a request, used for the 5000 ms throttle
     * in onRefresh.
     */
    private long lastTime;
    /**
     * Formatted refresh time shown in the list header.
     */
    private String strTimeLastResh;

    /**
     * Entries from every page loaded so far, in server order; adapter position n is index n here,
     * while click positions are shifted by one for the header.
     */
    private JSONArray dynamicArray;
    private Activity thisActivity;
    private LayoutInflater inflater;

    @Override
    public View initView(LayoutInflater inflater,final Activity thisActivity,Bundle b) {
        this.inflater = inflater;
        page = 0;
        this.thisActivity = thisActivity;
        view = inflater.inflate(R.layout.fragment_user_dynamic, null);
        waitLayout = (LinearLayout)view.findViewById(R.id.waitingLayout);
        lv_focus_dynmic =(XListView) view.findViewById(R.id.lv_focus_dynmic);
        // Both gestures call into the IXListViewListener that initData installs.
        lv_focus_dynmic.setPullLoadEnable(true);
        lv_focus_dynmic.setPullRefreshEnable(true);
        isFirst = true;

        lv_focus_dynmic.setOnItemClickListener(new AdapterView.OnItemClickListener (){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position 0 is the list header
                    JSONObject jsonObj = dynamicArray.getJSONObject(position-1);
                    String f_from = jsonObj.optString("f_from");
                    JSONObject  f_data = jsonObj.optJSONObject("f_data");
                    // The f_from code picks the target: "R" opens the reply page with topic and
                    // review ids, "T" hands the topic id to Utils.checkGoto, "U" opens the profile
                    // of a followed user, and any other code does nothing.
                    if(f_from.equalsIgnoreCase("R")){
                        String topicid = f_data.getInt("topicid")+"";
                        String replyId = f_data.getInt("reviewid")+"";
                        // Ids go in as strings built by concatenation; setClass makes the intent
                        // explicit, so the action string stays on it but does not choose the
                        // target.
                        Intent it = new Intent("bccsclient.action.RESPONSE");
                        it.putExtra("aid", topicid);
                        it.putExtra("rid", replyId);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        it.setClass(thisActivity, BBSWebInfoHFActivity.class);
                        thisActivity.startActivity(it);
                    }else if(f_from.equalsIgnoreCase("T")){
                        String topicid = f_data.getInt("topicid")+"";
                        Utils.checkGoto(thisActivity,f_from,topicid,null);
                    }else if(f_from.equalsIgnoreCase("U")){
                        JSONArray toUserArray =  f_data.optJSONArray("touser");
                        // Only the first entry of touser is opened, even when the row lists
                        // several followed names.
                        JSONObject tempJSon = toUserArray.getJSONObject(0);
                        Intent intent = new Intent();
                        intent.putExtra("uid", tempJSon.getInt("fid") + "");
                        intent.setClass(thisActivity, UserOtherPersonInfo.class);
                        thisActivity.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Stamping the time before the first load means a pull within 5 s of opening is throttled,
        // e.g. opened at t and pulled at t + 3000 gives 3000 < 5000, so only stopRefresh runs.
        lastTime =System.currentTimeMillis();
        strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
        lv_focus_dynmic.setRefreshTime(strTimeLastResh);
        getRefreshData();
        lv_focus_dynmic.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                long currTime = System.currentTimeMillis();
                // A refresh within 5000 ms of the last one only stops the spinner and sends no
                // request. Note that page is reset to 0 only when a request is sent.
                if((currTime -lastTime) <5000){
                    lv_focus_dynmic.stopRefresh();
                }else{
                    // The label is set before strTimeLastResh is recomputed, so the header shows
                    // the time of the previous refresh.
                    lv_focus_dynmic.setRefreshTime(strTimeLastResh);
                    lastTime =System.currentTimeMillis();
                    strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
                    page = 0;
                    getRefreshData();
                }
            }

            @Override
            public void onLoadMore() {
                // page is zero-based and total is a count: with total = 3, pages 0, 1 and 2 exist,
                // and at page 2 the check 2 + 1 >= 3 shows the last-page message instead of
                // loading.
                if (page + 1 >= total) {
                    Utils.showMessage(thisActivity, "已经达到最后一页");
                    lv_focus_dynmic.stopLoadMore();
                } else {
                    if (Utils.isNetWorkAvailable(thisActivity)) {
                        // Incremented before the task starts because doInBackground reads page to
                        // build the "p" parameter.
                        page++;
                        getRefreshData();
                    } else {
                        lv_focus_dynmic.stopLoadMore();
                    }
                }
            }

        });
    }

    public void getRefreshData() {
        new AsyncTask<Void, Void, Void>() {
            JSONArray newArray;

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... p) {
                // Cleared first so that a skipped or failed request leaves null, which
                // onPostExecute treats as failure.
                jsonObject = null;
                // Skips the request when page is past the last page, e.g. after a response set
                // total to 0.
                if (page + 1 > total) {
                    return null;
                }
                Transceiver tran = new Transceiver();
                FormBody.Builder paramBuilder = tran.getFormBodyBuilder();
                try {
                    // Session values come from DataSave under keys uid, sid, code and btime;
                    // clienttype is always "1".
                    DataSave ds = DataSave.getDataSave();
                    paramBuilder.add("userid", ds.Load_String("uid"));
                    paramBuilder.add("sid", ds.Load_String("sid"));
                    paramBuilder.add("code", ds.Load_String("code"));
                    paramBuilder.add("btime", ds.Load_String("btime"));
                    paramBuilder.add("p", page + "");
                    paramBuilder.add("clienttype", "1");
                    jsonObject = tran.getBbsJSONObject("GetFeedByUid", paramBuilder);
                } catch (IOException |JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                if (jsonObject == null) {
                    // request failed, nothing to show
                    lv_focus_dynmic.stopRefresh();
                    lv_focus_dynmic.stopLoadMore();
                    return;
                }
                // total is updated from every non-null response, before the empty check, so
                // load-more sees the latest count.
                total = jsonObject.optInt("total");
                newArray = jsonObject.optJSONArray("info");
                // Page 0 means first load or refresh, so earlier entries are dropped; later pages
                // append to the same array.
                if (page == 0) {
                    dynamicArray =new JSONArray();
                }
                int length;
                // An empty or missing "info" page stops both spinners and notifies the adapter,
                // which reads the field and so shows an array just reset for page 0; the empty
                // view and toast only appear when nothing is loaded and isFirst still holds.
                if (newArray == null || (length=newArray.length())<1){
                    lv_focus_dynmic.stopRefresh();
                    lv_focus_dynmic.stopLoadMore();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    waitLayout.setVisibility(View.INVISIBLE);
                    if((dynamicArray == null ||dynamicArray.length() <1) && isFirst){
                        view.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        Utils.showMessageToast(thisActivity, "您暂时没有动态信息");
                        isFirst = false;
                    }
                    return;
                }
                // Copies the new page onto the end of dynamicArray, keeping server order.
                for (int i = 0; i < length; i++) {
                    try {
                        dynamicArray.put(newArray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                parseData();
                waitLayout.setVisibility(View.GONE);
            }
        }.execute((Void[]) null);
    }

    /**
     * Stops both indicators, then for page 0 attaches a fresh adapter, which resets the list;
     * later pages only notify the adapter a page-0 load already set.
     */
    private void parseData() {
        lv_focus_dynmic.stopRefresh();
        lv_focus_dynmic.stopLoadMore();
        if (page == 0) {
            adapter = new MyDynamicAdapter();
            lv_focus_dynmic.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showMessage() {
        if (dynamicArray !=null){
            int length = dynamicArray.length();
        }
    }

    /**
     * Reads the outer dynamicArray on each call, so swapping that field on refresh is seen without
     * a new adapter.
     */
    public class MyDynamicAdapter extends BaseAdapter {

        private ViewHolder holder;

        @Override
        public int getCount() {
            return dynamicArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the JSON entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row finds its child views once and stores them in a
            // ViewHolder tag, and a reused row takes them from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.user_dynamic_item, null);
                holder.dynamic_time = (TextView) convertView.findViewById(R.id.dynamic_time);
                holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
                holder.user_content = (TextView) convertView.findViewById(R.id.user_content);
                holder.dynamic_topic = (TextView) convertView.findViewById(R.id.dynamic_topic);
                holder.dynamic_photo = (ImageView) convertView.findViewById(R.id.dynamic_photo);
                holder.dynamic_img = (ImageView) convertView.findViewById(R.id.dynamic_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject  jsonObj = dynamicArray.getJSONObject(position);
                String date = jsonObj.optString("f_timefield");
                String standeadDate = Utils.getStandardDate(date);
                holder.dynamic_time.setText(standeadDate);

                // f_today equal to 1 picks dynamic_img; any other value, including 0 when the key
                // is missing, picks the blue image.
                int today = jsonObj.optInt("f_today");
                if(today != 1){
                    holder.dynamic_img.setImageResource(R.drawable.dynamic_img_blue);
                }else{
                    holder.dynamic_img.setImageResource(R.drawable.dynamic_img);
                }
                holder.user_name.setText(jsonObj.optString("f_uname"));
                String content = null;
                JSONObject  f_data = jsonObj.optJSONObject("f_data");
                String f_from = jsonObj.optString("f_from");
                // Each case writes the content line and the topic line, since a recycled row still
                // holds the last row's text.
                if(f_from.equalsIgnoreCase("U")){
                    JSONArray toUserArray =  f_data.optJSONArray("touser");
                    StringBuilder userName = new StringBuilder();
                    // Builds a space-prefixed name list, e.g. fnames "A" and "B" give " A B" after
                    // the prefix.
                    for(int i =0; i<toUserArray.length(); i++){
                        try {
                            JSONObject  tempJSon = toUserArray.getJSONObject(i);
                            userName.append(" " + tempJSon.optString("fname"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Both branches set the same content; only the second clears the topic line.
                    if ((String) holder.dynamic_topic.getText() == null ) {
                        content = "关注了"+userName.toString();
                        holder.user_content.setText(content);
                    }else{
                        content = "关注了"+userName.toString();
                        holder.user_content.setText(content);
                        holder.dynamic_topic.setText("");
                    }
                }else if(f_from.equalsIgnoreCase("S")){
                    // Sign-in entries show the formatted "times" value inside a fixed sentence.
                    content = "在"+Utils.getStrTimeYear(f_data.optString("times"))+"完成签到啦!";
                    holder.user_content.setText(content);
                    // An empty or missing subject clears the topic line rather than leaving a
                    // recycled value.
                    if(!TextUtils.isEmpty(f_data.optString("subject"))){
                        holder.dynamic_topic.setText(f_data.optString("subject"));
                    }else{
                        holder.dynamic_topic.setText("");
                    }
                }else if(f_from.equalsIgnoreCase("R")){
                    content = "回复了论坛帖";
                    holder.user_content.setText(content);
                    if(!TextUtils.isEmpty(f_data.optString("subject"))){
                        holder.dynamic_topic.setText(f_data.optString("subject"));
                    }else{
                        holder.dynamic_topic.setText("");
                    }
                }else if(f_from.equalsIgnoreCase("T")){
                    content = "在论坛上发表了新帖!";
                    holder.user_content.setText(content);
                    if(!TextUtils.isEmpty(f_data.optString("subject"))){
                        holder.dynamic_topic.setText(f_data.optString("subject"));
                    }else{
                        holder.dynamic_topic.setText("");
                    }
                }
                // An empty f_picurl hides the photo; otherwise it is shown and loaded
                // asynchronously through Utils.asyncImageLoad.
                String photoUrl = jsonObj.optString("f_picurl");
                if(TextUtils.isEmpty(photoUrl)){
                    holder.dynamic_photo.setVisibility(View.GONE);
                }else{
                    holder.dynamic_photo.setVisibility(View.VISIBLE);
                    Utils.asyncImageLoad(jsonObj.optString("f_picurl"), holder.dynamic_photo, null, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Holds a row's child views so getView finds them only when it inflates a new row.
     */
    public class ViewHolder{
        public ImageView dynamic_photo;
        public ImageView dynamic_img;
        public TextView dynamic_time;
        public TextView user_name;
        public TextView user_content;
        public TextView dynamic_topic;
    }

}
