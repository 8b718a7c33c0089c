/*
 * Runs a paged music search screen: the user types a keyword and picks one of three search types
 * with three icons. The query is posted as a multipart form to the "search" endpoint on a
 * background task. Results build up in the shared results array, which the inner adapter reads
 * directly to draw either title-only rows or rows with play, add and download buttons.
 * Pull-to-refresh starts again at page zero, and load-more moves pageIndex forward until it
 * reaches the page total from the server. Row actions send broadcasts with the action
 * "cn.taldabex.music" that carry the track fields.
 */
package cn.taldabex.music.More;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.XListView.XListView;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreSearchActivity extends BasicActivity {

    /**
     * Caches the views of one full row, used when the adapter's mode is 0, and is stored as the
     * row view's tag so recycled rows skip findViewById.
     */
    final class ItemHolder {
        TextView titleView;
        Button playButton;
        Button downloadButton;
        Button addButton;
        int musicId;
    }

    /**
     * Caches the views of a title-only row, used in modes 1 and 2; bindItemClick reads musicId
     * from it to open details.
     */
    final class TitleHolder {
        TextView titleView;
        int musicId;
    }

    /**
     * Reads the activity's results field directly rather than keeping a copy, so
     * notifyDataSetChanged after results is replaced or extended is enough to refresh the list.
     * viewMode is never changed after construction, which is why setupAdapter builds a new adapter
     * for each fresh first page.
     */
    class SearchAdapter extends BaseAdapter {

        private Activity context;
        private int viewMode;

        public SearchAdapter(Activity context, int v_mode) {
            this.context = context;
            this.viewMode = v_mode;
        }

        /**
         * Items are looked up by position in results inside getView, so getItem and getItemId
         * carry no data.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            // The count follows whatever array results points to now; searchGO swaps in an empty
            // array before a new query so the list clears at once.
            return results.length();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Modes 1 and 2 share one layout with only a title, and mode 0 uses the layout with
            // buttons; recycling works because a single adapter instance only ever has one mode.
            if (viewMode == 1 || viewMode == 2) {
                final TitleHolder t_holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            2131361949, null);
                    t_holder = new TitleHolder();
                    t_holder.titleView = (TextView) convertView
                            .findViewById(2131231475);

                    convertView.setTag(t_holder);
                } else {
                    t_holder = (TitleHolder) convertView.getTag();
                }

                final JSONObject item = results.optJSONObject(position);
                // Each bind overwrites the text and the id, so a recycled row shows the data for
                // its new position.
                t_holder.titleView.setText(item.optString("f_title"));
                t_holder.musicId = item.optInt("f_id");
                ((ImageView) convertView.findViewById(2131232427))
                        .setVisibility(View.GONE);
            } else if (viewMode == 0) {
                final ItemHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            2131362063, null);
                    holder = new ItemHolder();
                    holder.addButton = (Button) convertView
                            .findViewById(2131230786);
                    holder.playButton = (Button) convertView
                            .findViewById(2131231829);
                    holder.downloadButton = (Button) convertView
                            .findViewById(2131231090);
                    holder.titleView = (TextView) convertView
                            .findViewById(2131231696);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemHolder) convertView.getTag();
                }

                // 填充数据
                final JSONObject item = results.optJSONObject(position);
                // Listeners are attached again on every bind and capture the final item, so a
                // recycled row acts on its current track rather than on the one it was first built
                // for.
                holder.musicId = item.optInt("f_id");
                holder.titleView.setText(item.optString("f_title"));
                // Tapping the title does the same as the play button: both call addAndPlay.
                holder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addAndPlay(item);
                    }
                });
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addToPlaylist(item);
                    }
                });
                holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadMusic(item);
                    }
                });
                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addAndPlay(item);
                    }
                });

            }

            return convertView;
        }
    }

    private ApiClient apiClient;
    private EditText searchInput;
    private ImageView iconOne;
    private ImageView iconTwo;
    private ImageView iconZero;
    private XListView list;
    private SearchAdapter adapter;
    /**
     * keyword is copied in searchGO, so later page requests keep the first query even if the user
     * edits the input meanwhile.
     */
    private String keyword;
    /**
     * The type currently highlighted by the icons; it only takes effect at the next searchGO, when
     * it is copied into requestType.
     */
    private int searchType = 1;
    /**
     * Zero-based page sent as the "page" field; onPostExecute steps it back if a later page
     * request throws.
     */
    private int pageIndex = 0;
    private int requestType = 1;
    /**
     * Page total from the last successful response; onLoadMore stops once pageIndex + 1 reaches
     * it. For example, with a total of 3, pages 0, 1 and 2 are fetched, and the next pull shows
     * the last-page toast.
     */
    private int totalPages;
    /**
     * Shared between the task that fills it and the adapter that reads it; it stays null until
     * searchGO first runs.
     */
    private JSONArray results;

    private InputMethodManager inputManager;

    /**
     * Set from the "CODE" intent extra; it only chooses the starting search type.
     */
    private int launchCode = 0;

    @Override
    public void onLoader() {

        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        apiClient = new ApiClient(thisActivity);

        // Widgets must be found before bindListener attaches handlers to them, and the switch
        // below also uses the icon fields.
        initWidget();
        bindListener();
        bindItemClick();

        // 从外面传来的标识
        launchCode = getIntent().getIntExtra("CODE", 0);
        // 这里做的初始化搜索选择项，根据上面的标识
        switch (launchCode) {
        // 默认情况下
        case 0:
            // Code 0 selects type 1, code 1 selects type 2 and code 2 selects type 0; each case
            // sets the same icon images as the matching click handler in bindListener.
            searchType = 1;
            iconOne.setImageResource(2131166000);
            iconTwo.setImageResource(2131165995);
            iconZero.setImageResource(2131165997);
            break;
        case 1:
            searchType = 2;
            iconOne.setImageResource(2131165999);
            iconTwo.setImageResource(2131165996);
            iconZero.setImageResource(2131165997);
            break;
        case 2:
            searchType = 0;
            iconOne.setImageResource(2131165999);
            iconTwo.setImageResource(2131165995);
            iconZero.setImageResource(2131165998);
            break;

        // Any other code leaves searchType at its default of 1 and leaves the icons as the layout
        // sets them.
        default:
            break;
        }
    }

    private void initWidget() {
        iconOne = (ImageView) findViewById(2131232041);
        iconTwo = (ImageView) findViewById(2131232035);
        iconZero = (ImageView) findViewById(2131232040);

        searchInput = (EditText) findViewById(2131232028);

        list = (XListView) findViewById(2131232039);
        // Both pull gestures start disabled, and onPostExecute enables them only after a response
        // arrives, so paging cannot run before a keyword exists.
        list.setPullRefreshEnable(false);
        list.setPullLoadEnable(false);
        list.setDividerHeight(0);
    }

    private void bindListener() {
        // Each icon handler only changes the chosen type and the highlight images; none of them
        // starts a search.
        iconOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchType = 1;
                iconOne.setImageResource(2131166000);
                iconTwo.setImageResource(2131165995);
                iconZero.setImageResource(2131165997);
            }
        });
        iconTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchType = 2;
                iconOne.setImageResource(2131165999);
                iconTwo.setImageResource(2131165996);
                iconZero.setImageResource(2131165997);
            }
        });
        iconZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchType = 0;
                iconOne.setImageResource(2131165999);
                iconTwo.setImageResource(2131165995);
                iconZero.setImageResource(2131165998);
            }
        });
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Reloads page 0 with the stored keyword and requestType; onPostExecute then
                // replaces results and rebuilds the adapter.
                pageIndex = 0;
                startSearch();
            }

            @Override
            public void onLoadMore() {
                if (pageIndex + 1 < totalPages) {
                    // pageIndex is raised before the request so SearchTask sends the next page.
                    pageIndex++;
                    startSearch();
                } else {
                    // Turns load-more off at the last page; onPostExecute turns it back on after
                    // the next search finishes.
                    list.setPullLoadEnable(false);
                    list.stopLoadMore();
                    AppUtils.showToast(thisActivity, "已经是最后一页了~");
                }
            }
        });

    }

    public void searchGO(View source) {

        // Checks run in order: network, then non-empty input, then at most 20 characters. Only
        // when all of them pass is the old list cleared and a page-0 search of the chosen type
        // started.
        if (AppUtils.isNetworkAvailable(thisActivity)) {
            if (searchInput.getText().toString().length() != 0) {
                if (searchInput.getText().toString().length() <= 20) {
                    // Clearing results before the request empties the list at once; if the new
                    // search fails, the list stays empty.
                    results = new JSONArray();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    pageIndex = 0;
                    // requestType is fixed here, not in startSearch, so paging, the adapter's mode
                    // and item clicks stay tied to the query that produced the results.
                    requestType = searchType;
                    keyword = searchInput.getText().toString();
                    startSearch();
                } else {
                    AppUtils.showToast(thisActivity, "输入内容过长,请重新输入");
                }
            } else {
                AppUtils.showToast(thisActivity, "请先输入内容");
            }
        } else {
            AppUtils.showAlert(thisActivity, "网络不可用，请先检查您的网络");
        }
    }

    private void startSearch() {
        // 隐藏键盘
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                0);
        // 启动异步执行结构体
        new SearchTask().execute("");
    }

    /**
     * doInBackground stores the parsed reply in the response field instead of returning it, and
     * onPostExecute reads that field on the UI thread. Any exception during the request leaves
     * response null.
     */
    class SearchTask extends AsyncTask<String, Integer, String> {

        private LoadingDialog md;
        JSONObject response;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Form fields are page, t (the search type) and wd (the keyword), all UTF-8
                // strings; pageIndex and requestType are read when the task runs, not when it is
                // created.
                MultipartEntity entity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                // 页码
                entity.addPart("page", new StringBody("" + pageIndex, Charset
                        .forName("UTF-8")));
                entity.addPart("t", new StringBody("" + requestType, Charset
                        .forName("UTF-8")));
                entity.addPart("wd", new StringBody(keyword, Charset
                        .forName("UTF-8")));

                response = apiClient.postMultipart("search", entity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The return value is not used; onPostExecute works from the response field.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A loading dialog is shown and both pull gestures are disabled while the request
            // runs, so no second pull can start another request at the same time.
            md = AppUtils.showLoading(thisActivity);

            list.setPullLoadEnable(false);
            list.setPullRefreshEnable(false);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // 解析Json(response)
            if (response != null && response.length() != 0) {
                // Only an error value of 0 is handled; a non-empty reply with any other value
                // leaves results as they were and shows no message.
                if (response.optInt("error") == 0) {

                    // The page total is stored again on every successful page, not only on the
                    // first.
                    totalPages = response.optInt("total");

                    // Page 0 replaces results and rebuilds the adapter so its mode matches
                    // requestType; later pages are appended.
                    if (pageIndex == 0) {
                        results = response.optJSONArray("arrMusicList");
                        // A missing list becomes an empty array so that getCount never reads a
                        // null results.
                        if (results == null) {
                            results = new JSONArray();
                        }

                        if (results != null && results.length() != 0) {
                            setupAdapter();
                        } else {
                            // With no hits, any existing adapter redraws onto the empty array and
                            // a "no results" toast is shown.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            AppUtils.showToast(thisActivity, "对不起，暂未查询到任何结果~");
                        }
                    } else {

                        // 动态加载数组
                        JSONArray addArr = response.optJSONArray("arrMusicList");
                        // New items are written after the current end; for example, with 20 items
                        // already there and 10 new ones, they land at indices 20 to 29. A failed
                        // put skips only that item.
                        int addLength = results.length();
                        for (int i = 0; addArr != null && i < addArr.length(); i++) {
                            try {
                                results.put(addLength + i, addArr.get(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            // The step back applies only when response is null, which means the request threw; a
            // failure on page 0 shows no toast.
            if (response == null && pageIndex > 0) {
                pageIndex--;
                AppUtils.showToast(thisActivity, "加载失败，请稍后重试");
            }

            // Runs whatever the outcome, so the dialog is always closed and both pull gestures are
            // turned back on.
            AppUtils.dismissLoading(thisActivity, md);

            list.stopLoadMore();
            list.stopRefresh();

            list.setPullLoadEnable(true);
            list.setPullRefreshEnable(true);
        }
    }

    /**
     * Fill adapter and set it to list view
     */
    private void setupAdapter() {
        // A new adapter rather than a reused one is how a change in requestType switches the row
        // layout.
        adapter = new SearchAdapter(thisActivity, requestType);
        list.setAdapter(adapter);
    }

    /**
     * addAndPlay this media
     */
    public void addAndPlay(JSONObject data) {

        // Sends "addAndPlayMusic" with the id, name and size, an empty f_file and isOnline set to
        // true; the toast appears right after sending, with no reply from any receiver.
        Intent addMusic = new Intent();
        addMusic.setAction("cn.taldabex.music");
        addMusic.putExtra("msg", "addAndPlayMusic");
        addMusic.putExtra("f_id", data.optString("f_id"));
        addMusic.putExtra("f_name", data.optString("f_name"));
        addMusic.putExtra("f_music_size", data.optString("f_music_size"));
        addMusic.putExtra("f_file", "");
        addMusic.putExtra("isOnline", true);
        thisActivity.sendBroadcast(addMusic);
        AppUtils.showToast(thisActivity, "已经添加到播放器");
    }

    /**
     * download this media
     * 
     * @param data
     */
    public void downloadMusic(final JSONObject data) {
        // 判断现在是否在有wifi的环境
        if (AppUtils.isWifi(thisActivity)) {
            // On Wi-Fi the download broadcast goes out at once; on other networks the same
            // broadcast waits until the user confirms in the dialog.
            Intent addMusic = new Intent();
            addMusic.setAction("cn.taldabex.music");
            addMusic.putExtra("msg", "download");
            addMusic.putExtra("f_id", data.optString("f_id"));
            addMusic.putExtra("f_name", data.optString("f_name"));
            addMusic.putExtra("f_music_size", data.optString("f_music_size"));
            addMusic.putExtra("f_file", "");
            thisActivity.sendBroadcast(addMusic);
            AppUtils.showToast(thisActivity, data.optString("f_name") + " 添加离线播放列表成功");
        } else {
            final View dialog = AppUtils
                    .showConfirmDialog(
                            thisActivity,
                            "提示",
                            "当前网络处在非wifi环境，" + data.optString("f_name")
                                    + "是否允许下载？", false);
            // Both buttons are looked up in the view returned by showConfirmDialog; cancel only
            // closes the dialog and sends nothing.
            Button confirm = (Button) dialog.findViewById(2131230900);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent addMusic = new Intent();
                    addMusic.setAction("cn.taldabex.music");
                    addMusic.putExtra("msg", "download");
                    addMusic.putExtra("f_id", data.optString("f_id"));
                    addMusic.putExtra("f_name", data.optString("f_name"));
                    addMusic.putExtra("f_music_size",
                            data.optString("f_music_size"));
                    addMusic.putExtra("f_file", "");
                    thisActivity.sendBroadcast(addMusic);
                    AppUtils.showToast(thisActivity, data.optString("f_name")
                            + " 添加离线播放列表成功");
                    AppUtils.dismissDialog(thisActivity, dialog);
                }
            });
            Button cancel = (Button) dialog.findViewById(2131230895);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.dismissDialog(thisActivity, dialog);
                }
            });
        }
    }

    /**
     * add this media to play list
     * 
     * @param data
     */
    public void addToPlaylist(JSONObject data) {
        // Uses the same extras as addAndPlay except isOnline, with msg set to "addMusic".
        Intent addMusic = new Intent();
        addMusic.setAction("cn.taldabex.music");
        addMusic.putExtra("msg", "addMusic");
        addMusic.putExtra("f_id", data.optString("f_id"));
        addMusic.putExtra("f_name", data.optString("f_name"));
        addMusic.putExtra("f_music_size", data.optString("f_music_size"));
        addMusic.putExtra("f_file", "");
        thisActivity.sendBroadcast(addMusic);
        AppUtils.showToast(thisActivity, "添加播放列表成功");
    }

    private void bindItemClick() {
        // Only types 1 and 2 open a detail page, passing "A" or "T" with the musicId read from the
        // row's TitleHolder tag; for type 0, taps on the whole row do nothing, and those rows rely
        // on their buttons.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 这里对于不同的搜索结果，需要不同的对待
                if (requestType == 1) {
                    TitleHolder t_holder = (TitleHolder) view.getTag();
                    AppUtils.openDetail(thisActivity, "A", "" + t_holder.musicId, null);
                } else if (requestType == 2) {
                    TitleHolder t_holder = (TitleHolder) view.getTag();
                    AppUtils.openDetail(thisActivity, "T", "" + t_holder.musicId, null);
                }
            }

        });
    }

    /**
     * This screen provides no public widgets and does not use the account.
     */
    @Override
    public PublicWidgets getPublicWidgets() {

        return null;
    }

    @Override
    public boolean isUseAccount() {

        return false;
    }

    /**
     * The base class's refresh and load-more hooks do nothing here; paging is handled by the
     * XListView listener set in bindListener.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public int getLayout() {

        return 2131361986;
    }

    @Override
    public TopWidget getTopWidget() {
        // Builds the top bar with its left and right buttons and the title "搜索" (Search).
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.initLeftButton();
        topWidget.initRightButton();
        topWidget.setTitle("搜索");
        return topWidget;
    }
}
