/*
 * Shows a paged, pull-to-refresh article list for one category, fetched with the GetQZTaijiaoList
 * request in the music module. onCreateView requests page 0, onRefresh reloads page 0 at most once
 * per five seconds, and onLoadMore goes through loadNextPage for the following page.
 * onRefreshResult replaces the shown articles and records the page total. onLoadMoreResult merges
 * in a new page, and a failed page rolls pageIndex back so it can be requested again. The inner
 * adapter draws each article's title, counts and photo.
 */
package cn.taldabex.music.prenataledu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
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

public class PCPEFragment extends Fragment implements
        HttpRequestTask.OnResultListener, HttpRequestTask.OnPageListener, XListView.IXListViewListener {

    /**
     * Category label from the "type" argument; the value "全部" makes requests leave out catid, so
     * no category filter is sent.
     */
    private String category;
    private JSONArray mergedArticles;
    private PCPEAdapter adapter;
    private XListView listView;
    private String typeId;
    /**
     * Articles shown right now: empty at first, replaced on refresh and rebuilt as a copy of the
     * merged list on load-more.
     */
    JSONArray articles;
    /**
     * Page count from the server's "total"; it starts at 1, so before any response only page 0 is
     * reachable.
     */
    private int totalCount = 1;
    /**
     * Zero-based index of the last page requested or shown.
     */
    private int pageIndex = 0;
    private long lastRefreshTime;
    private String refreshTimeText;
    private SessionPrefs settings;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.pcpe_pcfragment, container, false);
        listView = (XListView) layout.findViewById(R.id.xlistview);
        setupListView(listView);
        String type = getArguments().getString("type");
        category = type;
        typeId = getArguments().getString("typeid");
        // settings must exist before rows are drawn, since getView reads the Wi-Fi preference from
        // it; category is set above because requestArticles compares it.
        settings = new  SessionPrefs(getActivity());
        requestArticles(typeId,0);
        articles = new JSONArray();
        adapter = new PCPEAdapter(articles);
        listView.setAdapter(adapter);
        return layout;
    }



    private void setupListView(final XListView listView){
        
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        lastRefreshTime = System.currentTimeMillis();
        refreshTimeText = AppUtils.formatTime(lastRefreshTime);
        listView.setRefreshTime(refreshTimeText);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new PCPEItemClickListener(this));
    }
    /**
     * Builds a multipart form with "p" set to the page number id and, unless category is "全部",
     * "catid" set to the filter. It then runs GetQZTaijiaoList with request code 100, reporting to
     * this fragment. An encoding failure is printed and that field is left out.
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
                "GetQZTaijiaoList", entity, 0);
        task1.setRequestType(1);
        task1.setModule("music");
        task1.setRequestCode(100);
        task1.setOnResultListener((HttpRequestTask.OnResultListener)this);
        task1.setOnPageListener((HttpRequestTask.OnPageListener)this);
        task1.execute();   
    
    }
    /**
     * pageIndex is advanced and then checked against totalCount; when the page would be past the
     * end, it is rolled back. Example: totalCount 2 and pageIndex 1: it becomes 2, and 3 > 2, so a
     * last-page toast shows and pageIndex returns to 1. A later pull-up can check again after a
     * refresh has changed totalCount.
     */
    private void loadNextPage(String catid)
    {
        pageIndex++;
        if(pageIndex+1>totalCount)
        {
            Context context = getActivity();
            AppUtils.showToast(context, "已经到达最后一页~");
            pageIndex--;
            listView.stopLoadMore();
        }else{
        // Same fields as requestArticles (catid added before p here), with the advanced pageIndex
        // and request code 101.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            if(!category.equals("全部"))
            {
                try {
                    entity.addPart("catid", new StringBody(catid+""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
            }
            try {
                entity.addPart("p", new StringBody(pageIndex+""));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            HttpRequestTask task1 = new HttpRequestTask(getActivity(),
                    "GetQZTaijiaoList", entity, 0);
            task1.setRequestType(1);
            task1.setModule("music");
            task1.setRequestCode(101);
            task1.setOnResultListener((HttpRequestTask.OnResultListener)this);
            task1.setOnPageListener((HttpRequestTask.OnPageListener)this);
            task1.execute();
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
            // The header gets the previous refresh text before the new time is stored, so it shows
            // the last refresh. pageIndex is reset so that load-more continues from page 0.
            listView.setRefreshTime(refreshTimeText);
            lastRefreshTime= System.currentTimeMillis();
            refreshTimeText= AppUtils.formatTime(lastRefreshTime);
            pageIndex = 0;
            requestArticles(typeId,pageIndex);
        }
    }

    @Override
    public void onLoadMore() {
        loadNextPage(typeId);
    }

    /**
     * Both the header and the footer stop, since either may be running. On success totalCount is
     * updated first (0 if "total" is absent). If "arrArticles" is missing, the broad catch keeps
     * the current list.
     */
    @Override
    public void onRefreshResult(JSONObject useJSON, int id) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if(useJSON.optInt("error") == 0)
        {
            totalCount = useJSON.optInt("total");
            try {
                articles = useJSON.getJSONArray("arrArticles");
                adapter.setArticles(articles);
                adapter.notifyDataSetChanged();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
                
    }


    /**
     * On "error" 0 the page's "arrArticles" is merged with the current list. A non-zero error or a
     * missing array undoes the loadNextPage increment and leaves the list unchanged, so the next
     * pull-up asks for the same page again.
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
                pageIndex --;
                return;
            }
            // articles becomes an element-by-element copy of the merged array, while the adapter
            // receives the merged array itself; the next merge starts from this copy.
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
     * Row views cached on each convertView through setTag, so findViewById runs only when a row is
     * first inflated.
     */
    class PCPEViewHolder{
        TextView title;
        TextView reviews;
        TextView likes;
        ImageView photo;
    }
    /**
     * Renders a JSONArray of article objects; after setArticles the caller must call
     * notifyDataSetChanged for the list to redraw.
     */
    class PCPEAdapter extends BaseAdapter{

        private JSONArray articles;
        public PCPEAdapter(JSONArray articles){
            this.articles = articles;
        }
        @Override
        public int getCount() {
            return articles.length();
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
            Log.e("test", category+"getView");
            PCPEViewHolder viewHolder;
            if(convertView==null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.pcpe_itempc, null);
                viewHolder = new PCPEViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_topic_content);
                viewHolder.reviews = (TextView) convertView.findViewById(R.id.tv_topic_f_reviews);
                viewHolder.likes = (TextView) convertView.findViewById(R.id.tv_topic_f_likes);
                viewHolder.photo = (ImageView) convertView.findViewById(R.id.img_photo);
                convertView.setTag(viewHolder);
            }
            else{
                viewHolder = (PCPEViewHolder)convertView.getTag();
            }
            // optString gives an empty string for a missing key. A JSONException from
            // getJSONObject, when the element is not an object, leaves the row partly filled.
            try {                
                viewHolder.title.setText(articles.getJSONObject(position).optString("f_title"));
                viewHolder.reviews.setText(" "+articles.getJSONObject(position).optString("f_reviews"));
                viewHolder.likes.setText(" "+articles.getJSONObject(position).optString("f_likes"));

                // Show the placeholder when images are limited to Wi-Fi and Wi-Fi is not connected
                int isWifi = settings.getInt("isWifi");
                if(!AppUtils.isWifiConnected(getActivity()) && isWifi == 1){
                	viewHolder.photo.setImageResource(R.drawable.default_long);					
				}else{
                    String picurl = articles.getJSONObject(position).optString("f_picurl");
                    // An empty or missing f_picurl falls back to the default_long placeholder, so
                    // a recycled row never keeps another article's photo.
                    if (!TextUtils.isEmpty(picurl)) {                    
                        AppUtils.loadImage(articles.getJSONObject(position).optString("f_picurl"), viewHolder.photo, null,1);
                    }else{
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
