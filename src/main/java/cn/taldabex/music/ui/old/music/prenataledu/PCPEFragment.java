/*
 * Lists the articles of one category with pull-to-refresh and paging, and opens
 * PCPEducationWebViewAcitivity with the tapped article's ids. Requests go through IbaybyTask with
 * the action GetQZTaijiaoList; refreshes are tagged with dataType 100 and load-more requests with
 * 101, and both register this fragment as their listener. finishExecute replaces the article
 * array, while loadmoreExecute joins the next page onto it. The fields p and total drive paging,
 * and a failed load-more decrements p so the same page is asked for again.
 */
package cn.taldabex.music.ui.old.music.prenataledu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import cn.taldabex.music.R;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class PCPEFragment extends Fragment implements XListView.IXListViewListener, IbaybyTask.IbabyTaskListener, IbaybyTask.LoadMoreDataListener {


    private XListView xlistview;
    private PCPEAdapter adapter;

    private String type;
    private String typeid;
    /**
     * The fragment's own article array, used by the click handler to map rows to articles; the
     * adapter holds its own reference, passed through setData.
     */
    private JSONArray arrArticles;
    private DataSave dataSave;
    private JSONArray moreArrArticles;
    //总页数
    private int total = 1;
    // 当前页数
    private int p = 0;


    public PCPEFragment() {
        // Required empty public constructor
    }

    /**
     * Text of the previous refresh time; onRefresh shows it before recomputing, so the header
     * always displays the time of the refresh before the current one.
     */
    private String strTimeLastResh;
    /**
     * Time of the last accepted refresh, used for the 5-second refresh throttle.
     */
    private long lastTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pch_pe, container, false);
        xlistview = (XListView) view.findViewById(R.id.xlistview);
        initListView(xlistview);

        Bundle arg = getArguments();
        type = arg.getString("type");
        typeid = arg.getString("typeid");
        dataSave = DataSave.getDataSave();

        // The first page is requested before the empty array and adapter are created;
        // finishExecute later swaps the adapter's data for the response.
        getRefreshData(typeid, 0);

        arrArticles = new JSONArray();
        adapter = new PCPEAdapter(arrArticles);
        xlistview.setAdapter(adapter);

        return view;
    }

    private void initListView(XListView xlistview) {
        xlistview.setPullLoadEnable(true);
        xlistview.setPullRefreshEnable(true);
        lastTime = System.currentTimeMillis();
        strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
        xlistview.setRefreshTime(strTimeLastResh);
        xlistview.setXListViewListener(this);

        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are shifted down by one before indexing, so list row 1 maps to article 0;
                // an index error is logged and nothing is opened.
                position = position - 1;
                Intent intent = new Intent(getActivity(), PCPEducationWebViewAcitivity.class);
                try {
                    JSONObject jsonObject = (JSONObject) arrArticles.get(position);
                    String fid = jsonObject.optString("f_id");
                    // The article's f_art_id is passed as aid and its f_id as id.
                    intent.putExtra("aid", jsonObject.optString("f_art_id"));
                    intent.putExtra("id", fid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * The parameter p shadows the field, so callers choose the page explicitly.
     */
    private void getRefreshData(String typeid2, int p) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("p", "" + p);
        // The category "全部" means all, so no catid is sent; any other type sends typeid as catid.
        if (!"全部".equals(type)) {
            builder.add("catid", "" + typeid2);
        }
        IbaybyTask ibaybyTask = new IbaybyTask(getActivity(), "GetQZTaijiaoList", builder, 0);
        ibaybyTask.showDialog(1);
        ibaybyTask.setURL("music");
        ibaybyTask.setDataType(100);
        ibaybyTask.setListener(this);
        ibaybyTask.setLoadmoreListener(this);//加入上拉加载监听
        ibaybyTask.execute();
    }


    private void getLoadMoreData(String typeid2) {
        // The check uses p before the increment, and the request uses p after it. For example,
        // with total = 3, p = 0 fetches page 1, p = 1 fetches page 2, and p = 2 stops, since 4 >
        // 3. A stop undoes the increment.
        if (p++ + 2 > total) {
            Utils.showMessageToast(getActivity(), "已经到达最后一页~");
            p--;
            xlistview.stopLoadMore();
            return;
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            if (!"全部".equals(type)) {
                builder.add("catid", "" + typeid2);
            }
            // The incremented p is sent here, so the request asks for the page after the last one
            // loaded.
            builder.add("p", "" + p);
            IbaybyTask ibaybyTask = new IbaybyTask(getActivity(), "GetQZTaijiaoList", builder, 0);
            ibaybyTask.showDialog(1);
            ibaybyTask.setURL("music");
            ibaybyTask.setDataType(101);
            ibaybyTask.setListener(this);
            ibaybyTask.setLoadmoreListener(this);//加入上拉加载监听
            ibaybyTask.execute();
        }
    }

    //刷新
    @Override
    public void onRefresh() {
        // A refresh within 5 seconds of the previous one only stops the spinner and sends nothing.
        if (System.currentTimeMillis() - lastTime < 5 * 1000) {
            xlistview.stopRefresh();
            return;
        }
        xlistview.setRefreshTime(strTimeLastResh);
        lastTime = System.currentTimeMillis();
        strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
        // A refresh always restarts paging from page 0.
        p = 0;
        getRefreshData(typeid, p);
    }

    //加载更多
    @Override
    public void onLoadMore() {
        getLoadMoreData(typeid);
    }

    @Override
    public void finishExecute(JSONObject jsob, int dataType) {
        xlistview.stopRefresh();
        xlistview.stopLoadMore();

        if (jsob.optInt("error") == 0) {
            total = jsob.optInt("total");
            try {
                arrArticles = jsob.getJSONArray("arrArticles");
                adapter.setData(arrArticles);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadmoreExecute(JSONObject jsob) {
        xlistview.stopLoadMore();
        if (jsob.optInt("error") == 0) {
            moreArrArticles = new JSONArray();
            try {
                moreArrArticles = Utils.joinJSONArray(arrArticles, jsob.getJSONArray("arrArticles"));
            } catch (JSONException e) {
                e.printStackTrace();
                p--;
                return;
            }

            // arrArticles is rebuilt by copying each combined element while the adapter receives
            // the combined array itself, so both hold the same items in the same order and click
            // positions match the rows.
            arrArticles = new JSONArray();
            for (int i = 0; i < moreArrArticles.length(); i++) {

                try {
                    arrArticles.put(i, moreArrArticles.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            adapter.setData(moreArrArticles);
            adapter.notifyDataSetChanged();
        } else {
            p--;
        }
    }

    public class ViewHolder {
        public TextView tv_topic_content;
        public TextView tv_topic_f_reviews;
        public TextView tv_topic_f_likes;
        public ImageView img_photo;
    }

    /**
     * Its arrArticles field shadows the fragment's; setData only swaps the reference, so callers
     * must call notifyDataSetChanged afterwards.
     */
    public class PCPEAdapter extends BaseAdapter {

        public JSONArray arrArticles;


        public PCPEAdapter(JSONArray arrArticles) {
            super();

            this.arrArticles = arrArticles;
        }

        @Override
        public int getCount() {
            return arrArticles.length();
        }

        public void setData(JSONArray arrArticles) {
            this.arrArticles = arrArticles;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            new StringBuilder().append(type).append("getView");
            // A row is inflated only when no recycled view is given; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_pe, null);
                holder = new ViewHolder();
                holder.tv_topic_content = (TextView) convertView.findViewById(R.id.tv_topic_content);
                holder.tv_topic_f_reviews = (TextView) convertView.findViewById(R.id.tv_topic_f_reviews_count);
                holder.tv_topic_f_likes = (TextView) convertView.findViewById(R.id.tv_topic_f_likes_count);
                holder.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                holder.tv_topic_content.setText(arrArticles.getJSONObject(position).optString("f_title"));
                holder.tv_topic_f_reviews.setText(" " + arrArticles.getJSONObject(position).optString("f_reviews"));
                holder.tv_topic_f_likes.setText(" " + arrArticles.getJSONObject(position).optString("f_likes"));

                // With the saved isWifi setting at 1 and no Wi-Fi, the default icon is shown;
                // otherwise the picture is loaded only when f_picurl is non-empty, and the default
                // icon covers the empty case.
                int Load_Int = dataSave.Load_Int("isWifi");
                if (!Utils.isWifi(getActivity()) && Load_Int == 1) {
                    holder.img_photo.setImageResource(R.drawable.default_icon);
                } else if (!TextUtils.isEmpty(arrArticles.getJSONObject(position).optString("f_picurl"))) {
                    Utils.asyncImageLoad(arrArticles.getJSONObject(position).optString("f_picurl"), holder.img_photo, null, 1);
                } else {
                    holder.img_photo.setImageResource(R.drawable.default_icon);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }


}
