/*
 * Shows a paged, pull-to-refresh list of articles from the GetSGTaijiaoList request in the music
 * module, filtered by the category id passed in the fragment arguments. onCreateView builds the
 * list and asks for page 0. A pull-down calls onRefresh, which asks for page 0 again, and a
 * pull-up calls onLoadMore, which asks for the following page through loadNextPage. Results arrive
 * in onRefreshResult, which replaces the list and stores the page total, and in onLoadMoreResult,
 * which merges a new page in. The pageIndex and totalCount fields decide when paging stops.
 */
package cn.taldabex.music.prenataledu;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.framework.library.net.HttpRequestTask;
import cn.taldabex.framework.library.prefs.SessionPrefs;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HMPEFragment extends Fragment implements
        HttpRequestTask.OnResultListener, HttpRequestTask.OnPageListener, XListView.IXListViewListener {

    /**
     * Category label from the "type" argument; when it equals "全部", requests leave out the catid
     * field, so no category filter is sent.
     */
    private String category;
    /**
     * Merge of the current articles with a newly loaded page; this array goes to the adapter,
     * while articles keeps a separate copy of it.
     */
    private JSONArray mergedArticles;
    private HMPEAdapter adapter;
    private XListView listView;
    private String typeId;
    /**
     * Articles shown right now: empty at first, replaced on refresh and rebuilt on load-more.
     */
    JSONArray articles;
    /**
     * Page count from the server's "total" field; it starts at 1, so before any response only page
     * 0 counts as available.
     */
    private int totalCount = 1;
    /**
     * Zero-based index of the last page requested.
     */
    private int pageIndex = 0;
    /**
     * Time of the last accepted refresh, which onRefresh uses to throttle pulls; refreshTimeText
     * is the same time formatted for the list header.
     */
    private long lastRefreshTime;
    private String refreshTimeText;
    private SessionPrefs settings;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.pcpe_pcfragment, container, false);
        listView = (XListView) layout.findViewById(R.id.xlistview);
        setupListView(listView);
        settings = new  SessionPrefs(getActivity());
        // category must be set before requestArticles runs below, because that method compares it;
        // settings is created before the adapter because getView reads the Wi-Fi preference from
        // it.
        String type = getArguments().getString("type");
        category = type;
        typeId = getArguments().getString("typeid");
        // Page 0 is requested here; the adapter below starts on an empty array and is filled when
        // the result is delivered.
        requestArticles(typeId,0);
        articles = new JSONArray();
        adapter = new HMPEAdapter(articles);
        listView.setAdapter(adapter);
        return layout;
    }



    private void setupListView(final XListView listView){
        
        // Enables both pull gestures and records opening time as the first refresh, so a pull-down
        // within five seconds of opening is ignored.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        lastRefreshTime = System.currentTimeMillis();
        refreshTimeText = AppUtils.formatTime(lastRefreshTime);
        listView.setRefreshTime(refreshTimeText);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new HMPEItemClickListener(this));

    }

    /**
     * On "error" 0 the page's "arrArticles" is merged with the current list through
     * AppUtils.mergeJSONArrays. Any other value undoes the increment made in loadNextPage, so the
     * next pull-up asks for the same page again. Example: a request for page 2 fails, pageIndex
     * drops back to 1, and the next load-more requests page 2 once more.
     */
    @Override
    public void onLoadMoreResult(JSONObject useJSON) {
        listView.stopLoadMore();
        if(useJSON.optInt("error")== 0){
            mergedArticles = new JSONArray();
            try {
                mergedArticles = AppUtils.mergeJSONArrays(articles, useJSON.getJSONArray("arrArticles"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // articles is rebuilt as an element-by-element copy of the merged array, so the
            // fragment and the adapter hold the same items in separate arrays; the next merge
            // starts from this copy.
            articles = new JSONArray();
            for(int i = 0 ; i < mergedArticles.length() ; i++){
                try {
                    articles.put(i, mergedArticles.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            adapter.setArticles(mergedArticles);
            adapter.notifyDataSetChanged();
            
        } else {
            pageIndex --;
        }
    }

    /**
     * Both the header and the footer are stopped because either may be animating. On success,
     * "total" becomes the page count (0 if the key is absent, since optInt falls back to 0) and
     * the first page replaces the list.
     */
    @Override
    public void onRefreshResult(JSONObject useJSON, int id) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if(useJSON.optInt("error")== 0){
            totalCount = useJSON.optInt("total");
            try {
                articles = useJSON.getJSONArray("arrArticles");
                if(articles!=null){
                    adapter.setArticles(articles);
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: a pull 3000 ms after the last accepted refresh only closes the header; a pull at
     * 6000 ms reloads page 0.
     */
    @Override
    public void onRefresh() {
        // Ignore refreshes within five seconds of the last one
        if (System.currentTimeMillis()-lastRefreshTime< 5*1000){
            listView.stopRefresh();
        }else{
            // The header receives the previous refresh text before the new time is recorded, so it
            // shows when the list was last refreshed. pageIndex returns to 0 so that later
            // load-mores continue from the first page.
            listView.setRefreshTime(refreshTimeText);
            lastRefreshTime= System.currentTimeMillis();
            refreshTimeText= AppUtils.formatTime(lastRefreshTime);
            pageIndex = 0;
            requestArticles(typeId,0);
        }
    }

    @Override
    public void onLoadMore() {
        loadNextPage(typeId);
    }

    /**
     * Builds a browser-compatible multipart form with "p" set to the page number id and, unless
     * category is "全部", "catid" set to the filter. It then runs GetSGTaijiaoList with request code
     * 100, with this fragment as both result and page listener. A StringBody encoding failure is
     * only printed, and that field is left out.
     */
    private void requestArticles(String catid,int id){
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            entity.addPart("p", new StringBody(id+""));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        if(!category.equals("全部"))
        {
            try {
                entity.addPart("catid", new StringBody(catid+""));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        HttpRequestTask task1 = new HttpRequestTask(getActivity(),
                "GetSGTaijiaoList", entity, 0);
        task1.setRequestType(1);
        task1.setModule("music");
        task1.setRequestCode(100);
        task1.setOnResultListener((HttpRequestTask.OnResultListener)this);
        task1.setOnPageListener((HttpRequestTask.OnPageListener)this);
        task1.execute();   
    
    }
    /**
     * pageIndex is advanced first and then checked: zero-based page pageIndex exists only while
     * pageIndex + 1 <= totalCount. Example: with totalCount 3, starting from page 0, pull-ups
     * request pages 1 and 2; the next one makes pageIndex 3, and 4 > 3, so a last-page dialog
     * appears and the footer stops with no request.
     */
    private void loadNextPage(String catid)
    {
        pageIndex++;
        if(pageIndex+1>totalCount)
        {
            new AlertDialog.Builder(getActivity()).
                    setMessage("已经达到最后一页").setNegativeButton("确定", new HMPEDialogClickListener(this))
                    .show();
            listView.stopLoadMore();
        }else{
        // Same form as requestArticles, but with the advanced pageIndex and request code 101.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            entity.addPart("p", new StringBody(pageIndex+""));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        if(!category.equals("全部"))
        {
            try {
                entity.addPart("catid", new StringBody(catid+""));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
                 
        }
         

        HttpRequestTask task1 = new HttpRequestTask(getActivity(),
                "GetSGTaijiaoList", entity, 0);
        task1.setRequestType(1);
        task1.setModule("music");
        task1.setRequestCode(101);
        task1.setOnResultListener((HttpRequestTask.OnResultListener)this);
        task1.setOnPageListener((HttpRequestTask.OnPageListener)this);
        task1.execute();
        }
    }
    /**
     * Row views cached on each convertView through setTag, so findViewById runs only when a row is
     * first inflated.
     */
    class HMPEViewHolder{
        TextView title;
        TextView reviews;
        TextView likes;
        ImageView photo;
        TextView step;
    }
    /**
     * Renders a JSONArray of article objects. setArticles swaps the array, and the caller must
     * then call notifyDataSetChanged for the list to redraw.
     */
    class HMPEAdapter extends BaseAdapter{

        private JSONArray articles;
        public HMPEAdapter(JSONArray articles){
            this.articles = articles;
        }
        @Override
        public int getCount() {
            return articles.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the element at the position, or null when JSONArray.get throws, for example
            // on an index out of range.
            Object obj = null;
            try {
                obj = articles.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HMPEViewHolder viewHolder;
            if(convertView==null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.pcpe_itemhm, null);
                viewHolder = new HMPEViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_topic_content);
                viewHolder.reviews = (TextView) convertView.findViewById(R.id.tv_topic_f_reviews);
                viewHolder.likes = (TextView) convertView.findViewById(R.id.tv_topic_f_likes);
                viewHolder.photo = (ImageView) convertView.findViewById(R.id.img_photo);
                viewHolder.step = (TextView) convertView.findViewById(R.id.tv_step);
                convertView.setTag(viewHolder);
            }
            else{
                viewHolder = (HMPEViewHolder)convertView.getTag();
            }
            // Reads f_title, f_reviews, f_likes and f_step from the article; optString gives an
            // empty string for a missing key. A JSONException from getJSONObject, when the element
            // is not an object, leaves the row partly filled.
            try {                
                viewHolder.title.setText(articles.getJSONObject(position).optString("f_title"));
                viewHolder.reviews.setText(" "+articles.getJSONObject(position).optString("f_reviews"));
                viewHolder.likes.setText(" "+articles.getJSONObject(position).optString("f_likes"));
                viewHolder.step.setText(" "+articles.getJSONObject(position).optString("f_step"));
                // Show the placeholder when images are limited to Wi-Fi and Wi-Fi is not connected
                int isWifi = settings.getInt("isWifi");
                if(!AppUtils.isWifiConnected(getActivity())&& isWifi == 1){                       
                    viewHolder.photo.setImageResource(R.drawable.default_long);     
                }else{
                    String picurl = articles.getJSONObject(position).optString("f_picurl");
                    // An empty or missing f_picurl falls back to the default_long placeholder, so
                    // a recycled row never keeps another article's photo.
                    if (!TextUtils.isEmpty(picurl)) {                    
                        AppUtils.loadImage(articles.getJSONObject(position).optString("f_picurl"), viewHolder.photo, null,1);
                    } else {
                        viewHolder.photo.setImageResource(R.drawable.default_long);
                    }
                }
            } catch (JSONException e) {                
                e.printStackTrace();
            }
            return convertView;
        }       
        public void setArticles(JSONArray articles) {
            this.articles = articles;
        }

    }

}
