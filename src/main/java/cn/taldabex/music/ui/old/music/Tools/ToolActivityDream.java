/*
 * Shows a tai-meng (fetal dream) screen with two lists that take turns on screen: a category list
 * loaded once on start, and a paged search list. LoadTask posts to "DreamCategory" and stores the
 * "info" array in array, which MyAdapter turns into collapsible rows, each holding a GridAdapter
 * of item names. A search from the button or the keyboard checks the text length, resets page to 0
 * and runs SearchTask. SearchTask posts page and word to "DreamSearch": page 0 replaces
 * searchArray, later pages append to it, and then the category list is swapped for the search
 * list. Tapping any item opens ToolDreamIndex with the item's "f_id" as the int extra "id", and
 * Back swaps the search list out again before it closes the screen.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 胎梦功能首页
 */
public class ToolActivityDream extends BasicActivity implements XListView.IXListViewListener {
    private ImageView searchImg, closeEdit;
    private EditText edit;
    private XListView listView, searchView;
    /**
     * len mirrors the edit box's text length as kept by the TextWatcher, and page is the
     * zero-based search page last requested.
     */
    private int len, page = 0;
    /**
     * Number of search pages reported by the server; starting at 1 means onLoadMore refuses to
     * page until a first search has set it.
     */
    private int total = 1;
    /**
     * array holds the category rows from LoadTask; searchArray holds every search result loaded so
     * far, across pages.
     */
    private JSONArray array, searchArray;
    private InputMethodManager imm;
    /**
     * Kept in the activity, because each page is loaded by a new SearchTask.
     */
    private SearchAdapter sAdapter;

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.setTitle("胎梦解析");
        topWidget.hidePostInvidition();
        return topWidget;
    }

    @Override
    public int getLayout() {
        return R.layout.lib_activity_tooldreamindex;
    }

    @Override
    public void onLoader() {
        // Views must be found before Listener attaches handlers to them; Loadlist then starts the
        // category request.
        findById();
        Listener();
        Loadlist();
    }

    private void findById() {
        searchImg = (ImageView) thisActivity.findViewById(R.id.tool_dream_search);
        closeEdit = (ImageView) thisActivity.findViewById(R.id.tool_dream_close);
        edit = (EditText) thisActivity.findViewById(R.id.tool_dream_edit);
        listView = (XListView) thisActivity.findViewById(R.id.tool_act_dream_list);
        searchView = (XListView) thisActivity.findViewById(R.id.tool_act_dream_search);
        searchView.setDividerHeight(0);
        // Pull-to-refresh and load-more on the search list call back into onRefresh and onLoadMore
        // below.
        searchView.setPullRefreshEnable(true);
        searchView.setPullLoadEnable(true);
        searchView.setXListViewListener(this);

        listView.setDividerHeight(0);
        // The category list arrives in one response, so it has no paging.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void Listener() {
        len = 0;
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while there is text to clear.
                if (s == null || s.length() == 0) {
                    closeEdit.setVisibility(View.INVISIBLE);
                } else {
                    closeEdit.setVisibility(View.VISIBLE);
                }
                len = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                len = s.length();
            }
        });
        closeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null text empties the box and fires the watcher, which brings len back
                // to 0.
                edit.setText(null);
                closeEdit.setVisibility(View.INVISIBLE);
            }
        });
        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input and input over 255 characters are both refused before any request;
                // for example 256 characters shows the too-long toast.
                if (len == 0) {
                    Utils.showMessageToast(thisActivity, "请先输入搜索内容~");
                    return;
                }
                if (len > 255) {
                    Utils.showMessageToast(thisActivity, "输入内容过长，请重新输入！");
                    return;
                }
                // Resetting to page 0 makes SearchTask replace the results instead of appending.
                page = 0;
                serachList();
            }
        });
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled, and it is consumed even when
                // validation fails; other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (len == 0) {
                        Utils.showMessageToast(thisActivity, "请先输入搜索内容~");
                    } else {
                        if (len > 255) {
                            Utils.showMessageToast(thisActivity, "输入内容过长，请重新输入！");
                            return true;
                        }
                        page = 0;
                        serachList();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void Loadlist() {
        // Without a network no task starts and the category list stays empty.
        if (Utils.isNetWorkAvailable(thisActivity)) {
            new LoadTask().execute("");
        } else {
            Utils.showMessageToast(thisActivity, "请检查您的网络~");
        }
    }

    private void serachList() {
        if (Utils.isNetWorkAvailable(thisActivity)) {
            new SearchTask().execute("");
        } else {
            Utils.showMessageToast(thisActivity, "请检查您的网络~");
        }
    }

    @Override
    public void onRefresh() {
        // A pull-down refresh restarts the search from the first page.
        page = 0;
        serachList();
    }

    @Override
    public void onLoadMore() {
        // Pages run from 0 to total - 1; with total = 3, page 1 moves to 2, but at page 2 the test
        // 3 < 3 fails. No task runs then, so the load-more footer must be stopped here.
        if (page + 1 < total) {
            page = page + 1;
            serachList();
        } else {
            searchView.stopLoadMore();
            Utils.showMessageToast(thisActivity, "没有更多内容了");
        }
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }


    class ViewHolder {
        TextView cate;
        GridView gridView;
        RelativeLayout headLay;
        ImageView rightImg;
    }

    /**
     * One row per category in array; it is created only after LoadTask has set array, so getCount
     * always has data.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            final ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(thisActivity).
                        inflate(R.layout.lib_activity_tooldreamlist, arg2, false);
                holder = new ViewHolder();

                holder.cate = (TextView) view.findViewById(R.id.tool_act_dream_gridcate);
                holder.headLay = (RelativeLayout) view.findViewById(R.id.tool_dream_hcate);
                holder.rightImg = (ImageView) view.findViewById(R.id.tool_dream_righti);
                holder.gridView = (GridView) view.findViewById(R.id.tool_act_dream_grid);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Each bind resets the row to expanded with the plus icon, because a recycled view may
            // still hold the collapsed state of another row.
            final JSONObject object = array.optJSONObject(position);
            holder.cate.setText(object.optString("f_description"));
            holder.rightImg.setImageResource(R.drawable.tool_img_jia);
            holder.gridView.setVisibility(View.VISIBLE);

            holder.headLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The grid's visibility is the only record of whether the row is open; tapping
                    // the header flips it and swaps the icon.
                    if (holder.gridView.getVisibility() == View.VISIBLE) {
                        holder.rightImg.setImageResource(R.drawable.tool_img_jian);
                        holder.gridView.setVisibility(View.GONE);
                    } else {
                        holder.rightImg.setImageResource(R.drawable.tool_img_jia);
                        holder.gridView.setVisibility(View.VISIBLE);
                    }
                }
            });

            GridAdapter adapter = new GridAdapter(object.optJSONArray("items"));
            holder.gridView.setAdapter(adapter);

            // The grid sits inside a list row, so it gets a fixed height tall enough for all of
            // its items.
            setGridViewHeight(holder.gridView, thisActivity, object.optJSONArray("items"));

            return view;
        }
    }

    /**
     * Lists the item names of one category; each cell opens ToolDreamIndex for that item.
     */
    public class GridAdapter extends BaseAdapter {
        JSONArray item;

        public GridAdapter(JSONArray array) {
            this.item = array;
        }

        @Override
        public int getCount() {
            return item.length();
        }

        class GridHolder {
            RelativeLayout gridLay;
            TextView name;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            GridHolder holder;
            if (view == null) {
                holder = new GridHolder();
                view = LayoutInflater.from(thisActivity)
                        .inflate(R.layout.lib_activity_tooldreamlistgrid, arg2, false);
                holder.gridLay = (RelativeLayout) view.findViewById(R.id.tool_dream_gridboxlay);
                holder.name = (TextView) view.findViewById(R.id.tool_act_dream_gridname);
                view.setTag(holder);
            } else {
                holder = (GridHolder) view.getTag();
            }
            final JSONObject obj = item.optJSONObject(position);
            holder.name.setText(obj.optString("f_name"));
            holder.gridLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // optInt yields 0 when "f_id" is missing, so the detail screen then receives
                    // id 0.
                    intent.putExtra("id", obj.optInt("f_id"));
                    intent.setClass(thisActivity, ToolDreamIndex.class);
                    thisActivity.startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * Fetches the category list: the wait dialog shows on the UI thread, the request runs in the
     * background, and the result is applied back on the UI thread.
     */
    public class LoadTask extends AsyncTask<String, String, String> {
        Transceiver trans;
        AppProgressDialog wait;
        JSONObject obj;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wait = Utils.showWait(thisActivity);
            trans = new Transceiver();
        }

        @Override
        protected String doInBackground(String... params) {

            FormBody.Builder postParams = new FormBody.Builder();
            try {
                // On a JSON or IO failure obj stays null, which onPostExecute reports as a failed
                // load.
                obj = trans.getMusicJSONObject("DreamCategory", postParams);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Utils.hideWait(wait);

            if (obj == null) {
                Utils.showMessageToast(thisActivity, "获取数据失败请重试");
                return;
            }

            array = obj.optJSONArray("info");

            // A response without an "info" array is handled like a failed request, and no adapter
            // is set.
            if (array == null) {
                Utils.showMessageToast(thisActivity, "获取数据失败请重试");
                return;
            }

            MyAdapter adapter = new MyAdapter();
            listView.setAdapter(adapter);
        }
    }

    class ViewHolder1 {
        TextView title;
        TextView content;
    }

    /**
     * Reads searchArray directly, so rows appended by later pages appear once notifyDataSetChanged
     * is called.
     */
    public class SearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return searchArray.length();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            ViewHolder1 holder;
            if (view == null) {
                view = LayoutInflater.from(thisActivity)
                        .inflate(R.layout.lib_activity_tooldreamsearchlist, arg2, false);
                holder = new ViewHolder1();
                holder.title = (TextView) view.findViewById(R.id.sdream_title);
                holder.content = (TextView) view.findViewById(R.id.sdream_subtitle);
                view.setTag(holder);
            } else {
                holder = (ViewHolder1) view.getTag();
            }
            final JSONObject item = searchArray.optJSONObject(position);
            holder.title.setText(item.optString("f_name"));
            holder.content.setText(item.optString("f_subtitle"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", item.optInt("f_id"));
                    intent.setClass(thisActivity, ToolDreamIndex.class);
                    thisActivity.startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * Runs one search request for the current page and word, then merges the results into
     * searchArray and shows the search list.
     */
    public class SearchTask extends AsyncTask<String, String, String> {
        Transceiver trans;
        AppProgressDialog wait;
        JSONObject obj;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Closes the soft keyboard of the focused window before the wait dialog appears.
            imm.hideSoftInputFromWindow(thisActivity.getCurrentFocus().getWindowToken(), 0);
            wait = Utils.showWait(thisActivity);
            trans = new Transceiver();
        }

        @Override
        protected String doInBackground(String... params) {

            FormBody.Builder postParams = new FormBody.Builder();
            try {
                // The server receives the zero-based page as text along with the current contents
                // of the edit box.
                postParams.add("page", page + "");
                postParams.add("word", edit.getText().toString());
                obj = trans.getMusicJSONObject("DreamSearch", postParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Utils.hideWait(wait);
            // Both pull indicators are stopped whatever the outcome, since either one may have
            // started this task.
            searchView.stopLoadMore();
            searchView.stopRefresh();

            if (obj == null) {
                Utils.showMessageToast(thisActivity, "搜索失败请重试");
                // A failed page is rolled back so the next load-more asks for it again; for
                // example a failure on page 2 sets page to 1, and the next onLoadMore requests 2.
                // Page 0 stays at 0.
                if (page > 0) page--;
                return;
            } else {
                // A non-zero "error" shows the server's "msg" text and is rolled back like a
                // failed request.
                if (obj.optInt("error") != 0) {
                    Utils.showMessageToast(thisActivity, obj.optString("msg"));
                    if (page > 0) page--;
                    return;
                }
            }
            if (page == 0) {
                // A missing "info" array on page 0 means no match was found; the results shown
                // stay as they are.
                if (obj.optJSONArray("info") == null) {
                    Utils.showMessageToast(thisActivity, "抱歉，没有搜索到该内容");
                    return;
                }
                // total is taken only from the first page and defaults to 1 when the server omits
                // it.
                total = obj.optInt("total", 1);
                searchArray = obj.optJSONArray("info");
            } else {
                JSONArray array = obj.optJSONArray("info");
                // New items go after the existing ones: with 10 loaded, the next 10 land at
                // indexes 10 to 19; a later page without "info" adds nothing.
                int length = searchArray.length();
                for (int i = 0; array != null && i < array.length(); i++) {
                    try {
                        searchArray.put(length + i, array.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A new search gets a new adapter; a later page only refreshes the existing one.
            if (page == 0 || sAdapter == null) {
                sAdapter = new SearchAdapter();
                searchView.setAdapter(sAdapter);
            } else {
                sAdapter.notifyDataSetChanged();
            }

            // Once results exist, the category list is hidden and the search list takes its place.
            listView.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
        }
    }

    private static void setGridViewHeight(GridView gridView, Activity thisActivity, JSONArray array) {

        /* 获取屏幕像素密度 */
        DisplayMetrics outMetrics = new DisplayMetrics();
        thisActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        float density = outMetrics.density;

        // Assumes two items per grid row, so the row count is n / 2 rounded up: 5 items give 2 + 1
        // = 3 rows.
        int len = array.length() / 2 + array.length() % 2;
        // Each row is 47 dp, plus 4 dp of extra space, converted to pixels: with density 2 and 3
        // rows this is 282 + 8 = 290 px.
        int sum = (int) (47 * density * len) + (int) (4 * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, sum);
        gridView.setLayoutParams(params);
    }

    @Override
    public void onBackPressed() {
        // The first Back from the search list returns to the categories and keeps the search
        // results; a second Back closes the screen.
        if (searchView.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
        } else {
            thisActivity.finish();
        }
    }
}
