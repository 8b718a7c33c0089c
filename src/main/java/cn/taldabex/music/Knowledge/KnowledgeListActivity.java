/*
 * Shows a paged list of articles for one category picked from a horizontal tab bar, with an
 * optional ad row in front of the articles. onLoader reads the category id and title from the
 * launching intent, highlights and scrolls to the matching tab, and starts a RefreshTask that
 * posts the category and page to GetArticleByTid. The response is cached per category under
 * "<id>_knowledge" and shown through KnowledgeAdapter. Pull to refresh reloads page 0, pull to
 * load more appends the next page through LoadMoreTask, and FLData switches category by view id,
 * serving from the cache when an entry exists. The tasks replace or extend the shared articles,
 * adData and totalPages fields on the UI thread, and the adapter reads articles directly, so each
 * change is followed by initAdapter or notifyDataSetChanged.
 */
package cn.taldabex.music.Knowledge;

import app.common.data.local.prefs.PrefsStore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.XListView.XListView;

import com.baidu.mobstat.StatService;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeListActivity extends BasicActivity
{
  private TextView barBaby;
  private TextView barCare;
  private TextView barCheck;
  private TextView barDiet;
  private TextView barDisease;
  private TextView barEarly;
  private TextView barFetal;
  private TextView barMiscarriage;
  private TextView barParenting;
  private TextView barPrenatalEdu;
  private KnowledgeAdapter adapter;
  private JSONArray articles;
  private PrefsStore cache;
  private String categoryId;
  private TextView categoryTabBaby;
  private TextView categoryTabCare;
  private TextView categoryTabCheck;
  private TextView categoryTabDiet;
  private TextView categoryTabDisease;
  private TextView categoryTabEarly;
  private TextView categoryTabFetal;
  private TextView categoryTabMiscarriage;
  private TextView categoryTabParenting;
  private TextView categoryTabPrenatalEdu;
  private LoadMoreTask loadMoreTask;
  private XListView listView;
  private JSONArray moreArticles;
  private RefreshTask refreshTask;
  private String title;
  /**
   * Underline bars, kept at the same index as their tab in tabViews so highlightTab can colour a
   * tab and its bar together.
   */
  private TextView[] indicatorViews;
  private JSONObject adData;
  /**
   * The ad row view and its image are inflated once and the same instance is returned for every ad
   * row.
   */
  private ImageView adImage;
  private View adView;
  /**
   * Zero-based page number sent as the "p" field of each request.
   */
  private int pageIndex = 0;
  /**
   * Page count from the response's "total" value; load more stops once pageIndex reaches
   * totalPages - 1.
   */
  private int totalPages = 1;
  /**
   * True until the first successful load; decides between initAdapter and notifyDataSetChanged,
   * and makes the first RefreshTask clear the cached categories.
   */
  private boolean firstLoad = true;
  /**
   * Time of the last accepted pull to refresh, used to drop refreshes that come too soon after it.
   */
  private long lastRefreshTime;
  /**
   * Formatted time of the previous refresh, shown in the list header on the next refresh.
   */
  private String refreshTime;
  private TextView[] tabViews;
  
  /**
   * Must run before highlightTab, which walks tabViews and indicatorViews.
   */
  private void initViews()
  {
    this.categoryTabFetal = ((TextView)findViewById(2131232447));
    this.categoryTabEarly = ((TextView)findViewById(2131232448));
    this.categoryTabCheck = ((TextView)findViewById(2131232449));
    this.categoryTabMiscarriage = ((TextView)findViewById(2131232450));
    this.categoryTabParenting = ((TextView)findViewById(2131232451));
    this.categoryTabPrenatalEdu = ((TextView)findViewById(2131232452));
    this.categoryTabCare = ((TextView)findViewById(2131232453));
    this.categoryTabDiet = ((TextView)findViewById(2131232454));
    this.categoryTabBaby = ((TextView)findViewById(2131232455));
    this.categoryTabDisease = ((TextView)findViewById(2131232446));
   
    this.barFetal = ((TextView)findViewById(2131232238));
    this.barEarly = ((TextView)findViewById(2131232239));
    this.barCheck = ((TextView)findViewById(2131232240));
    this.barMiscarriage = ((TextView)findViewById(2131232241));
    this.barParenting = ((TextView)findViewById(2131232242));
    this.barPrenatalEdu = ((TextView)findViewById(2131232243));
    this.barCare = ((TextView)findViewById(2131232244));
    this.barDiet = ((TextView)findViewById(2131232245));
    this.barBaby = ((TextView)findViewById(2131232246));
    this.barDisease = ((TextView)findViewById(2131232237));
   
    // The order here must match indicatorViews, because highlightTab pairs the two arrays by
    // index.
    this.tabViews = new TextView[] { this.categoryTabFetal, this.categoryTabEarly, this.categoryTabCheck, this.categoryTabMiscarriage, this.categoryTabParenting, this.categoryTabPrenatalEdu,
      this.categoryTabCare, this.categoryTabDiet, this.categoryTabBaby,this.categoryTabDisease };
    this.indicatorViews = new TextView[] { this.barFetal, this.barEarly, this.barCheck, this.barMiscarriage, this.barParenting, this.barPrenatalEdu, this.barCare, this.barDiet, this.barBaby,this.barDisease };
    this.adView = LayoutInflater.from(this.thisActivity).inflate(2131361849, null);

    this.adImage = ((ImageView)this.adView.findViewById(2131230793));
  }
  
  /**
   * Click handler for the category tabs: maps the clicked view id to a category id and tab title,
   * then reloads from page 0. An unknown id leaves categoryId as it was but still reloads it.
   */
  public void FLData(View view)
  {
    switch (view.getId())
    {
    case 2131232446:
      this.categoryId = "28";
      highlightTab("孕期疾病");
      break;
    case 2131232447:
      this.categoryId = "15";
      highlightTab("胎儿发育");
      break;
    case 2131232448:
      this.categoryId = "16";
      highlightTab("早孕反应");
      break;
    case 2131232449:
      this.categoryId = "17";
      highlightTab("孕期检查");
      break;
    case 2131232450:
      this.categoryId = "18";
      highlightTab("流产早产");
      break;
    case 2131232451:
      this.categoryId = "19";
      highlightTab("养育百科");
      break;
    case 2131232452:
      this.categoryId = "27";
      highlightTab("胎教");
      break;
    case 2131232453:
      this.categoryId = "29";
      highlightTab("孕期保健");
      break;
    case 2131232454:
      this.categoryId = "30";
      highlightTab("饮食营养");
      break;
    case 2131232455:
      this.categoryId = "32";
      highlightTab("母婴用品");
      break;
    
    default:
      break;
    }
    this.pageIndex = 0;
    loadArticles();
  }
  
  public TopWidget getTopWidget()
  {
    TopWidget topWidget = new TopWidget(this);
    topWidget.setTitle(this.title);
    topWidget.build();
    return topWidget;
  }
  
  /**
   * Marks the tab whose text equals categoryName as selected (pink text and bar, not clickable)
   * and resets every other tab. If no tab text matches, all tabs end up unselected and clickable.
   */
  public void highlightTab(String categoryName) {
    int i = 0;
    // The loop ends only through the return once i passes the last tab.
    for (;;) {
      TextView[] tabs = this.tabViews;
      if (i >= tabs.length) {
        return;
      }
      if (tabs[i].getText().equals(categoryName)) {
        this.tabViews[i].setTextColor(Color.rgb(242, 102, 133));
        this.indicatorViews[i].setBackgroundColor(Color.rgb(242, 102, 133));
        this.tabViews[i].setClickable(false);
      } else {
        this.tabViews[i].setTextColor(Color.rgb(136, 136, 136));
        this.indicatorViews[i].setBackgroundColor(Color.rgb(238, 231, 232));
        this.tabViews[i].setClickable(true);
      }
      i++;
    }
  }
  
  public int getLayout()
  {
    return 2131361945;
  }
  
  public PublicWidgets getPublicWidgets()
  {
    return null;
  }
  
  /**
   * Builds the adapter and the click handling; called only once per activity, on the first
   * successful load.
   */
  public void initAdapter()
  {
    this.adapter = new KnowledgeAdapter(this.thisActivity, this.articles);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // With an ad present, position 0 is the ad row, whose own click listener opens the ad
        // link, so the list click is ignored there.
        if (KnowledgeListActivity.this.adData != null && KnowledgeListActivity.this.adData.length() != 0 && position == 0) {
          return;
        }
        // The holder was attached as the tag in KnowledgeAdapter.getView and carries the row's
        // article id.
        KnowledgeListActivity.ViewHolder2 holder = (KnowledgeListActivity.ViewHolder2)view.getTag();
        // Remember the article as read so the list shows it in the read style
        KnowledgeListActivity.this.cache.putInt(holder.articleId, "" + holder.articleId);
        // Repaints the row in the read style right away, without waiting for the list to be
        // redrawn.
        holder.backgroundView.setBackgroundColor(Color.rgb(242, 102, 133));
        holder.container.setBackgroundColor(Color.rgb(251, 246, 247));
        holder.titleView.setTextColor(Color.rgb(242, 102, 133));
        Intent intent = new Intent();
        // The title is read from the entry one before the clicked position, while the id comes
        // from the row holder.
        intent.putExtra("title", KnowledgeListActivity.this.articles.optJSONObject(position - 1).optString("f_title"));
        intent.putExtra("aid", "" + holder.articleId);
        intent.setClass(KnowledgeListActivity.this.thisActivity, KnowledgeActivityInfo.class);
        KnowledgeListActivity.this.thisActivity.startActivity(intent);
      }
    });
  }
  
  public boolean isUseAccount()
  {
    return false;
  }
  
  /**
   * Loads the current category from its cache entry if one exists, without touching the network;
   * otherwise fetches page 0 through RefreshTask when online, or shows the network error.
   */
  public void loadArticles()
  {
    if (this.cache.getJson(this.categoryId + "_knowledge") != null)
    {
      JSONObject jsonObject = this.cache.getJson(this.categoryId + "_knowledge");
      this.articles = jsonObject.optJSONArray("info");
      this.adData = jsonObject.optJSONObject("adment");
      if (this.adData != null && (this.adData.length() != 0))
      {
        // Put the ad entry in front of the articles
        JSONArray jsonArray = new JSONArray();
        int count = this.articles.length() + 1;
        int i = 0;
        while (i < count) {
          try {
            if (i == 0) {
              jsonArray.put(i, this.adData);
            } else {
              jsonArray.put(i, this.articles.get((i - 1)));
            }
            i++;
          } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error the copy stops, and the array built so far, shorter than the
            // original, replaces articles.
            break;
          }
        }
        this.articles = jsonArray;
      }
      // optInt gives 0 when "total" is missing, which makes every later load more end with the
      // last-page toast.
      this.totalPages = jsonObject.optInt("total");
      if (this.firstLoad) {
        initAdapter();
        this.firstLoad = false;
      } else {
        this.adapter.notifyDataSetChanged();
      }
    } else if (AppUtils.isNetworkAvailable(this.thisActivity)) {
      this.refreshTask = new RefreshTask();
      this.refreshTask.execute(new String[] { "" });
    } else {
      AppUtils.showNetworkError(this.thisActivity, false);
    }
  }
  
  public void onLoadMore() {}
  
  /**
   * Entry point for setting up the screen. The cache and views are created first because
   * highlightTab and the tasks use them, and the category comes from the intent's "aid" extra.
   */
  public void onLoader()
  {
    this.cache = new PrefsStore(this.thisActivity);
    initViews();
    this.categoryId = getIntent().getStringExtra("aid");
    this.title = getIntent().getStringExtra("title");
   (new TopWidget(this.thisActivity)).setTitle(this.title);
    highlightTab(this.title);
    this.listView = ((XListView)this.thisActivity.findViewById(2131232306));
    final HorizontalScrollView scrollView = (HorizontalScrollView)this.thisActivity.findViewById(2131232304);
    // Scroll the category bar so that the selected tab is visible
    scrollView.post(new Runnable()
    {
      public void run()
      {
        int i = KnowledgeListActivity.this.barFetal.getWidth();
        if (KnowledgeListActivity.this.title.equals("胎儿发育")) {
           scrollView.smoothScrollTo( 0, 0);
          
        } else if (KnowledgeListActivity.this.title.equals("早孕反应")) {
          scrollView.smoothScrollTo(i, 0);
        } else if (KnowledgeListActivity.this.title.equals("孕期检查")) {
           scrollView.smoothScrollTo(i * 2, 0);
        } else if (KnowledgeListActivity.this.title.equals("流产早产")) {
          scrollView.smoothScrollTo(i * 3, 0);
        } else if (KnowledgeListActivity.this.title.equals("养育百科")) {
          scrollView.smoothScrollTo(i * 4, 0);
        } else if (KnowledgeListActivity.this.title.equals("胎教")) {
          scrollView.smoothScrollTo(i * 5, 0);
        } else {
          if (KnowledgeListActivity.this.title.equals("孕期疾病"))
          {
            scrollView.smoothScrollTo(i * 6, 0);
            return;
          }
          if (KnowledgeListActivity.this.title.equals("孕期保健"))
          {
            scrollView.smoothScrollTo(i * 6, 0);
            return;
          }
          if (KnowledgeListActivity.this.title.equals("饮食营养"))
          {
            scrollView.smoothScrollTo(i * 6, 0);
            return;
          }
          if (KnowledgeListActivity.this.title.equals("母婴用品")) {
            scrollView.smoothScrollTo(i * 6, 0);
          } 
        }
      }
    });
    if (AppUtils.isNetworkAvailable(this.thisActivity))
    {
      this.refreshTask = new RefreshTask();
      this.refreshTask.execute(new String[] { "" });
    }
    else
    {
      AppUtils.showMessage(this.thisActivity, "请先检查您的网络~");
    }
    // Unlike loadArticles, this path always goes to the network and never reads the cache.
    this.listView.setPullLoadEnable(true);
    this.listView.setPullRefreshEnable(true);
    this.listView.setXListViewListener(new XListView.IXListViewListener()
    {
      public void onLoadMore()
      {
        // Example: with totalPages 3, pages 0 to 2 exist; at pageIndex 1 the index becomes 2 and
        // that page is fetched, and at pageIndex 2 the last-page toast is shown.
        if (KnowledgeListActivity.this.totalPages - 1 > KnowledgeListActivity.this.pageIndex)
        {
          KnowledgeListActivity.this.listView.setPullLoadEnable(true);
          // The index is raised before the task is built, so the task's requestedPage holds the
          // new page number.
          KnowledgeListActivity.this.pageIndex =(KnowledgeListActivity.this.pageIndex + 1);
          KnowledgeListActivity.this.loadMoreTask = new KnowledgeListActivity.LoadMoreTask();
          KnowledgeListActivity.this.loadMoreTask.execute(new String[] { "" });
        }
        else
        {
          AppUtils.showToast(KnowledgeListActivity.this.thisActivity, "已经到达最后一页了~");
          KnowledgeListActivity.this.listView.stopLoadMore();
        }
      }
      
      public void onRefresh()
      {
        // Ignore refreshes that come within five seconds of the last one
        if (System.currentTimeMillis() - KnowledgeListActivity.this.lastRefreshTime < 5000L)
        {
          KnowledgeListActivity.this.listView.stopRefresh();
          return;
        }
        KnowledgeListActivity.this.pageIndex = 0;
        // The header is given the time of the previous refresh before refreshTime is replaced with
        // the current one.
        KnowledgeListActivity.this.listView.setRefreshTime(KnowledgeListActivity.this.refreshTime);
        KnowledgeListActivity.this.lastRefreshTime = System.currentTimeMillis();
       
          KnowledgeListActivity.this.refreshTime = AppUtils.formatTime(KnowledgeListActivity.this.lastRefreshTime);
        // Stores the refresh time in the prefs under "SaveTime"; the store takes the value first
        // and the key second.
        KnowledgeListActivity.this.cache.putLong(KnowledgeListActivity.this.lastRefreshTime, "SaveTime");
        if (AppUtils.isNetworkAvailable(KnowledgeListActivity.this.thisActivity))
        {
          KnowledgeListActivity.this.refreshTask = new KnowledgeListActivity.RefreshTask();
          KnowledgeListActivity.this.refreshTask.execute(new String[] { "" });
        }
        else
        {
          AppUtils.showToast(KnowledgeListActivity.this.thisActivity, "网络请求数据失败，请打开wifi或移动数据连接");
        }
      }
    });
  }
  
  public void onPause()
  {
    super.onPause();
    StatService.onPause(this.thisActivity);
  }
  
  public void onRefresh() {}
  
  public void onResume()
  {
    super.onResume();
    StatService.onResume(this.thisActivity);
  }
  
  /**
   * Fetches the next page and appends its entries to articles. If the request fails, pageIndex is
   * stepped back so the same page is requested again.
   */
  class LoadMoreTask extends AsyncTask<String, Integer, String>
  {
    JSONObject response;
    ApiClient netClient = new ApiClient(KnowledgeListActivity.this.thisActivity);
    
    /**
     * Captured when the task is created, so onPostExecute can tell whether pageIndex changed while
     * the request was running.
     */
    int requestedPage = KnowledgeListActivity.this.pageIndex;
    
    LoadMoreTask() {}
    
    protected String doInBackground(String... params)
    {
      MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
      try
      {
        entity.addPart("tid", new StringBody(KnowledgeListActivity.this .categoryId));
        // Sends the value of pageIndex at the time the request is built, not requestedPage.
        entity.addPart("p", new StringBody("" + KnowledgeListActivity.this.pageIndex));
        // Exceptions are only logged, leaving response null, which onPostExecute treats as a
        // failed load.
        this.response = this.netClient.post("GetArticleByTid", entity);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return null;
    }
    
    protected void onPostExecute(String result)
    {
      super.onPostExecute(result);
      if (this.response != null)
      {
        // New entries are appended after any ad row, so with an ad the article at index k of the
        // combined list is article k - 1 of the server data.
        KnowledgeListActivity.this.moreArticles = this.response.optJSONArray("info");
        for (int i = 0;; i++)
        {
          if (i >= KnowledgeListActivity.this.moreArticles.length())
          {
            KnowledgeListActivity.this.adapter.notifyDataSetChanged();
            break;
          }
          try
          {
            KnowledgeListActivity.this.articles.put(KnowledgeListActivity.this.moreArticles.get(i));
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
      }
      else if (KnowledgeListActivity.this.pageIndex == this.requestedPage)
      {
        // Nothing was loaded, so the same page is requested again on the next load.
        KnowledgeListActivity.this.pageIndex = this.requestedPage - 1;
      }
      // Runs on success and failure alike, so the footer's loading state is always cleared.
      KnowledgeListActivity.this.listView.stopLoadMore();
    }
    
    protected void onPreExecute()
    {
      super.onPreExecute();
    }
  }
  
 /**
  * Fetches the current category and page, caches the raw response and replaces articles with it. A
  * loading dialog is shown for the length of the request.
  */
 private class RefreshTask extends AsyncTask<String, Integer, String>
  {
    private LoadingDialog loadingDialog;
    PrefsStore cache;
    JSONObject response;
    ApiClient netClient = new ApiClient(KnowledgeListActivity.this.thisActivity);
    
    private RefreshTask() {}
    
    protected String doInBackground(String... params)
    {
      // The ids 15 to 32 cover every category id that FLData assigns, so the first load discards
      // all cached category pages before fetching.
      if (KnowledgeListActivity.this.firstLoad)
      {
        // Drop the cached pages of all categories on the first load
        for (int i = 15; i <= 32; i++)
        {
          // Uses the task's own store, created in onPreExecute, which always runs before
          // doInBackground.
          this.cache.remove(i + "_knowledge");
        }
      }
      MultipartEntity entity = new MultipartEntity(
      		HttpMultipartMode.BROWSER_COMPATIBLE);
      try
      {
        entity.addPart("tid", new StringBody(KnowledgeListActivity.this.categoryId));
        entity.addPart("p", new StringBody("" + KnowledgeListActivity.this.pageIndex));
        this.response = this.netClient.post("GetArticleByTid", entity);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return null;
    }
    
    protected void onCancelled()
    {
      super.onCancelled();
      AppUtils.dismissLoadingDialog(KnowledgeListActivity.this.thisActivity, this.loadingDialog);
    }
    
    protected void onPostExecute(String result)
    {
      // A null or empty response leaves the list and cache untouched, but the refresh indicator
      // and dialog are still closed below.
      if (this.response != null && this.response.length() != 0)
      {
        KnowledgeListActivity.this.articles = this.response.optJSONArray("info");
        KnowledgeListActivity.this.totalPages = this.response.optInt("total");
        // The response is cached before the ad row is merged in, so loadArticles rebuilds the
        // ad-first array from the cached copy in the same way.
        KnowledgeListActivity.this.cache.putJson(this.response, KnowledgeListActivity.this.categoryId + "_knowledge");
        KnowledgeListActivity.this.adData = this.response.optJSONObject("adment");
        if (KnowledgeListActivity.this.adData != null && KnowledgeListActivity.this.adData.length() != 0)
        {
          // Put the ad entry in front of the articles
          JSONArray jsonArray = new JSONArray();
          int count = KnowledgeListActivity.this.articles.length() + 1;
          int i = 0;
          while (i < count)
          {
            try
            {
              if (i == 0)
                jsonArray.put(i, KnowledgeListActivity.this.adData);
              else {
                jsonArray.put(i, KnowledgeListActivity.this.articles.get((i - 1)));
              }
              i++;
            }
            catch (JSONException e)
            {
              e.printStackTrace();
              break;
            }
          }
          KnowledgeListActivity.this.articles = jsonArray;
        }
        if (KnowledgeListActivity.this.firstLoad)
        {
          KnowledgeListActivity.this.initAdapter();
          KnowledgeListActivity.this.firstLoad = false;
        }
        else
        {
          KnowledgeListActivity.this.adapter.notifyDataSetChanged();
        }
      }
      KnowledgeListActivity.this.listView.stopRefresh();
      AppUtils.dismissLoadingDialog(KnowledgeListActivity.this.thisActivity, this.loadingDialog);
    }
    
    protected void onPreExecute()
    {
      this.loadingDialog = AppUtils.showLoadingDialog(KnowledgeListActivity.this.thisActivity);
      this.cache = new PrefsStore(KnowledgeListActivity.this.thisActivity);
    }
  }
  
  /**
   * Renders articles, reading the activity's field on every call, so a new array assigned after
   * construction is picked up by the next notifyDataSetChanged. The articles argument is not kept.
   */
  public class KnowledgeAdapter extends BaseAdapter
  {
    private Activity activity;
    
    public KnowledgeAdapter(Activity activity, JSONArray articles)
    {
      this.activity = activity;
    }
    
    public int getCount()
    {
      return KnowledgeListActivity.this.articles.length();
    }
    
    public Object getItem(int index)
    {
      return null;
    }
    
    public long getItemId(int position)
    {
      return 0L;
    }
    
    /**
     * Returns the shared ad view at position 0 when an ad exists. Otherwise it inflates a new row
     * each time, without reusing convertView.
     */
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
      if(KnowledgeListActivity.this.adData != null)
      {
          boolean j = KnowledgeListActivity.this.adData.length() != 0;
          
          if (j && position == 0) {
            AppUtils.loadImage(KnowledgeListActivity.this.adData.optString("f_picurl"), KnowledgeListActivity.this.adImage, null, 0);
            KnowledgeListActivity.this.adView.setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View v)
              {
                AppUtils.openLink(KnowledgeListActivity.this.thisActivity, KnowledgeListActivity.this.adData.optString("f_from"), KnowledgeListActivity.this.adData.optString("f_art_id"), (JSONObject) null);
              }
            });
            return KnowledgeListActivity.this.adView;
          }
      }
      
      ViewHolder2 holder = new ViewHolder2();
      // Every row, including the ad row, reads its data from articles at the same position.
      int articleId = KnowledgeListActivity.this.articles.optJSONObject(position).optInt("f_id");
      View itemView;
      // Read articles use a different item layout
      if (KnowledgeListActivity.this.cache.getInt(""+articleId) != 0) {
        itemView = LayoutInflater.from(this.activity).inflate(2131361947, null);
      } else {
        itemView= LayoutInflater.from(this.activity).inflate(2131361946, null);
      }
      holder.backgroundView = ((TextView)itemView.findViewById(2131231471));
      holder.titleView = ((TextView)itemView.findViewById(2131231473));
      holder.container = ((LinearLayout)itemView.findViewById(2131231472));
      // The tag lets onItemClick find the row's id and views for repainting.
      itemView.setTag(holder);
      holder.titleView.setText(KnowledgeListActivity.this.articles.optJSONObject(position).optString("f_title"));
      holder.articleId = KnowledgeListActivity.this.articles.optJSONObject(position).optInt("f_id");
      return itemView;
    }
  }
  
  /**
   * Per-row view references and article id, created fresh in each getView call and read back in
   * onItemClick.
   */
  class ViewHolder2
  {
    int articleId;
    TextView backgroundView;
    LinearLayout container;
    TextView titleView;
    
    ViewHolder2() {
      this.articleId =0;
    }
  }
}
