/*
 * Shows a grid of food categories from a "GetFoodCate" request, plus a keyword search whose
 * results appear three per row in a pull-to-refresh, load-more list. onLoader finds the views,
 * attaches the listeners, starts the category request and attaches the search list adapter. The
 * grid adapter is created later, once the category response arrives. Every response arrives in
 * finishExecute, which tells them apart by request code. A search response either replaces or
 * extends SS_list, depending on the page index ss_p. Tapping a category opens EatWhatInfoActivity,
 * and tapping a search result opens EatWhatIndexActivity.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EatWhatActivity extends BasicActivity implements IbaybyTask.IbabyTaskListener,
        XListView.IXListViewListener {

    /**
     * Request code for the category request; finishExecute uses it to tell that response apart
     * from a search response.
     */
    private int REQUESTCODE = 101;
    /**
     * Passed to setDataType on the category request and used nowhere else in this class.
     */
    private int TYPE = 100;
    private int SEARCHCODE = 112;
    private ImageView search_img, close_img;
    private EditText editText;
    private GridView gridView;
    private InputMethodManager imm;
    private GridAdapter adapter;
    /**
     * Category array read from the response's "list" key; the grid adapter is created only after
     * this is assigned.
     */
    private JSONArray list;
    private XListView xListView;
    private ListAdapter Sadapter;
    /**
     * Zero-based page index of the current search. 0 means a fresh search that replaces the
     * results; the search button, the keyboard search action and refresh reset it, and onLoadMore
     * increments it.
     */
    private int ss_p = 0;
    /**
     * Accumulated search results; each object supplies f_id, f_name and f_picurl to the row view.
     */
    private JSONArray SS_list = new JSONArray();
    /**
     * Value of "total" from the last search response; onLoadMore compares it against ss_p + 1, so
     * it is used as a page count.
     */
    private int ss_total = 0;
    /**
     * Current length of the search text as tracked by the text watcher; both search triggers check
     * it before sending a request.
     */
    private int len;

    /**
     * Held as the grid cell's tag so the item click listener can read the category id and
     * description without going back to the JSON array.
     */
    public static class ViewHolder {
        public ImageView food;
        public int f_id;
        public String name = "";
    }

    /**
     * One list row holding three result slots; the click listeners read id_1 to id_3 when tapped,
     * not when bound.
     */
    public static class SViewHolder {

        public ImageView img_1, img_2, img_3;
        public TextView title_1, title_2, title_3;
        public int id_1, id_2, id_3;

    }

    /**
     * Binds the category array to the grid; item data travels in each cell's ViewHolder tag rather
     * than through getItem.
     */
    public class GridAdapter extends BaseAdapter {

        private GridAdapter() {}

        @Override
        public int getCount() {
            return list.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(thisActivity).inflate(R.layout.old_item_eat_items, parent, false);
                holder = new ViewHolder();
                holder.food = (ImageView) convertView.findViewById(R.id.food);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JSONObject o = list.optJSONObject(position);
            // category icons are bundled as drawables named after the food code
            String imgName = "eat_" + o.optString("f_code");
            // getIdentifier returns 0 when no drawable has that name, so unknown codes fall back
            // to the default icon.
            int resId = getResources().getIdentifier(imgName, "drawable", getPackageName());
            if (resId != 0) {

                holder.food.setImageResource(resId);
            } else {
                holder.food.setImageResource(R.drawable.old_member_icon);
            }
            // Set on every bind, because a recycled cell would otherwise keep the previous
            // category's id and name.
            holder.f_id = o.optInt("f_id");

            holder.name = o.optString("f_description");
            return convertView;
        }

    }

    /**
     * Groups SS_list into rows of three. getCount refreshes the length field, and getView relies
     * on it for its bounds checks.
     */
    public class ListAdapter extends BaseAdapter {
        public int length;

        private ListAdapter() {}

        @Override
        public int getCount() {
            // three search results per row
            length = SS_list.length();
            // Rounds up to whole rows: 7 results give 7 / 3 = 2 with a remainder, so 3 rows; 6
            // give exactly 2; an empty list gives 0 rows.
            if (length % 3 == 0) {
                return length / 3;
            } else {
                return (length / 3) + 1;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final SViewHolder vHolder;
            if (convertView == null) {
                vHolder = new SViewHolder();
                convertView = LayoutInflater.from(thisActivity).inflate(R.layout.old_listitem_eat_searchitem, parent,
                        false);

                vHolder.img_1 = (ImageView) convertView.findViewById(R.id.item_img_1);
                vHolder.img_2 = (ImageView) convertView.findViewById(R.id.item_img_2);
                vHolder.img_3 = (ImageView) convertView.findViewById(R.id.item_img_3);

                vHolder.title_1 = (TextView) convertView.findViewById(R.id.item_title_1);
                vHolder.title_2 = (TextView) convertView.findViewById(R.id.item_title_2);
                vHolder.title_3 = (TextView) convertView.findViewById(R.id.item_title_3);

                convertView.setTag(vHolder);

            } else {
                vHolder = (SViewHolder) convertView.getTag();
            }
            // Index of the row's first result, so row 2 covers results 6, 7 and 8. A slot past the
            // end is set to GONE, since a recycled row may still show an earlier result there.
            int i = position * 3;
            if (i < length) {
                JSONObject obj = SS_list.optJSONObject(i);
                if (obj != null) {

                    vHolder.title_1.setText(obj.optString("f_name"));

                }
                vHolder.id_1 = obj.optInt("f_id");
                Utils.asyncImageLoad(obj.optString("f_picurl"), vHolder.img_1, null,
                        R.drawable.old_member_icon);
                vHolder.img_1.setVisibility(View.VISIBLE);
                vHolder.title_1.setVisibility(View.VISIBLE);

                // The listener reads vHolder.id_1 when tapped, so a recycled row opens whichever
                // id was bound to it last.
                vHolder.img_1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.putExtra("id", vHolder.id_1);
                        intent.setClass(thisActivity, EatWhatIndexActivity.class);
                        thisActivity.startActivity(intent);

                    }
                });

            } else {
                vHolder.img_1.setVisibility(View.GONE);
                vHolder.title_1.setVisibility(View.GONE);
            }

            // Second slot; the last row of a 7-item list has only index 6, so this slot and the
            // third are hidden.
            if (i + 1 < length) {

                JSONObject obj = SS_list.optJSONObject(i + 1);
                vHolder.title_2.setText(obj.optString("f_name"));
                vHolder.id_2 = obj.optInt("f_id");
                Utils.asyncImageLoad(obj.optString("f_picurl"), vHolder.img_2, null, R.drawable.old_member_icon);
                vHolder.img_2.setVisibility(View.VISIBLE);
                vHolder.title_2.setVisibility(View.VISIBLE);

                vHolder.img_2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.putExtra("id", vHolder.id_2);
                        intent.setClass(thisActivity, EatWhatIndexActivity.class);
                        thisActivity.startActivity(intent);

                    }
                });

            } else {
                vHolder.img_2.setVisibility(View.GONE);
                vHolder.title_2.setVisibility(View.GONE);

            }
            // Third slot; follows the same show-or-hide rule as the first two.
            if (i + 2 < length) {

                JSONObject obj = SS_list.optJSONObject(i + 2);
                vHolder.title_3.setText(obj.optString("f_name"));
                vHolder.id_3 = obj.optInt("f_id");
                Utils.asyncImageLoad(obj.optString("f_picurl"), vHolder.img_3, null, R.drawable.old_member_icon);
                vHolder.img_3.setVisibility(View.VISIBLE);
                vHolder.title_3.setVisibility(View.VISIBLE);

                vHolder.img_3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("id", vHolder.id_3);
                        intent.setClass(thisActivity, EatWhatIndexActivity.class);
                        thisActivity.startActivity(intent);

                    }
                });
            } else {
                vHolder.img_3.setVisibility(View.GONE);
                vHolder.title_3.setVisibility(View.GONE);

            }

            return convertView;
        }
    }

    @Override
    public TopWidget getTopWidget() {
        // The title is fixed here, unlike the detail screen, which sets its title from the
        // response.
        TopWidget top = new TopWidget(thisActivity);
        top.hidePostInvidition();
        top.setTitle("能不能吃");
        return top;
    }

    @Override
    public int getLayout() {

        return R.layout.old_activity_eatwhat;
    }

    @Override
    public void onLoader() {
        // initView must run first, because initListener attaches to the views it looks up. The
        // category request is asynchronous, so the grid adapter is attached later in
        // finishExecute.
        initView();
        initListener();
        getGridData();
        Sadapter = new ListAdapter();
        xListView.setAdapter(Sadapter);

    }

    private void getGridData() {
        // The category request sends no form fields; its response returns to finishExecute under
        // REQUESTCODE.
        FormBody.Builder builder = new FormBody.Builder();
        IbaybyTask task = new IbaybyTask(thisActivity, "GetFoodCate", builder, REQUESTCODE);
        task.setURL("music");
        task.setDataType(TYPE);
        task.showDialog(1);
        task.setListener(this);
        task.execute();

    }

    private void initView() {
        gridView = (GridView) thisActivity.findViewById(R.id.gridview);
        xListView = (XListView) thisActivity.findViewById(R.id.slist);
        xListView.setDividerHeight(0);
        xListView.setPullLoadEnable(true);
        xListView.setPullRefreshEnable(true);
        search_img = (ImageView) thisActivity.findViewById(R.id.search_img);
        close_img = (ImageView) thisActivity.findViewById(R.id.close_x);
        editText = (EditText) thisActivity.findViewById(R.id.search);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    /**
     * Called from finishExecute only after list has been assigned, because getCount reads list
     * directly.
     */
    private void initAdapter() {

        adapter = new GridAdapter();
        gridView.setAdapter(adapter);
    }

    private void initListener() {
        xListView.setXListViewListener(this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ViewHolder holder = (ViewHolder) view.getTag();

                Intent intent = new Intent();
                intent.putExtra("f_id", holder.f_id);
                intent.putExtra("name", holder.name);
                intent.setClass(thisActivity, EatWhatInfoActivity.class);
                thisActivity.startActivity(intent);
            }
        });

        // Starts at 0, so a search attempted before any typing is rejected.
        len = 0;
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null)
                    close_img.setVisibility(View.VISIBLE);
                // The length is recorded here and again in afterTextChanged; afterTextChanged runs
                // last and sets the final value.
                len = s.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                len = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                len = s.toString().length();
                // Hides the clear button whenever the text ends up empty, whether from deleting
                // characters or from close_img.
                if (s.length() == 0) {
                    close_img.setVisibility(View.INVISIBLE);
                } else {
                    close_img.setVisibility(View.VISIBLE);
                }

            }
        });

        close_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting the text to null fires the text watcher, which resets len to 0.
                editText.setText(null);
                close_img.setVisibility(View.INVISIBLE);
            }
        });
        search_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rejects empty input and input over 255 characters; otherwise it restarts at page
                // 0 so the results are replaced rather than appended to.
                if (len == 0) {
                    Utils.showMessageToast(thisActivity, "请先输入搜索内容~");
                    return;

                }
                if (len > 255) {
                    Utils.showMessageToast(thisActivity, "输入内容过长，请重新输入！");
                    return;
                }
                ss_p = 0;
                getSearchData();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs the same checks as the search button. It returns true for the search action
                // even when the input is rejected, so the event is consumed; other actions return
                // false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (len == 0) {
                        Utils.showMessageToast(thisActivity, "请先输入搜索内容~");
                    } else {

                        if (len > 255) {
                            Utils.showMessageToast(thisActivity, "输入内容过长，请重新输入！");
                        } else {
                            ss_p = 0;
                            getSearchData();
                        }

                    }
                    return true;
                }
                return false;
            }
        });

    }

    private void getSearchData() {
        // Hides the soft keyboard using the focused view's window token before the request starts.
        imm.hideSoftInputFromWindow(thisActivity.getCurrentFocus().getWindowToken(), 0);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("word", editText.getText().toString());
        // The page index is sent as the string form field "p"; 0 requests the first page.
        builder.add("p", ss_p + "");
        // The response returns to finishExecute under SEARCHCODE.
        IbaybyTask task = new IbaybyTask(thisActivity, "GetFoodByWord", builder, SEARCHCODE);
        task.setURL("music");
        task.showDialog(1);
        task.setListener(this);
        task.execute();
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public void finishExecute(JSONObject o, int requestCode) {

        if (requestCode == REQUESTCODE) {
            if (o == null) {
                Utils.showMessage(thisActivity, "网络繁忙，请重试！", true);
                return;
            }
            list = o.optJSONArray("list");
            initAdapter();
        } else if (requestCode == SEARCHCODE) {

            // Both loading indicators stop before the null check, so a failed request does not
            // leave them running.
            xListView.stopLoadMore();
            xListView.stopRefresh();
            if (o == null) {
                Utils.showMessageToast(thisActivity, "网络繁忙，请重试！");
                return;
            }
            ss_total = o.optInt("total");
            // Page 0 replaces the whole result set from "info" and hides the category grid. An
            // empty first page empties the results and shows a toast.
            if (ss_p == 0) {
                // The first page is read from "info"; a missing array becomes an empty one, which
                // clears the list and triggers the not-found toast.
                JSONArray info = o.optJSONArray("info");
                SS_list = info != null ? info : new JSONArray();
                ss_total = o.optInt("total");
                Sadapter.notifyDataSetChanged();
                if (SS_list.length() > 0) {
                    gridView.setVisibility(View.GONE);
                } else {
                    Utils.showMessageToast(thisActivity, "您搜索的内容不存在");
                }

            } else {
                // append the next page to the current results
                JSONArray array = o.optJSONArray("list");
                // Later pages are read from "list", and each item is written at index length + i,
                // which appends it. With 9 results, a page of 9 fills indices 9 to 17.
                if (array != null) {
                    int length = SS_list.length();
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            SS_list.put(length + i, array.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Sadapter.notifyDataSetChanged();
                }
            }

        }

    }

    @Override
    public void onRefresh() {
        // Refresh reruns page 0 for whatever text is currently in the search box.
        ss_p = 0;
        getSearchData();

    }

    @Override
    public void onLoadMore() {
        // Loads the next page only while one remains: with ss_total 3 and ss_p 1, 2 < 3 requests
        // page 2; at ss_p 2, 3 < 3 fails and shows the last-page toast.
        if (ss_p + 1 < ss_total) {
            ss_p++;
            getSearchData();
        } else {
            Utils.showMessageToast(thisActivity, "已经是最后一页了");
            xListView.stopLoadMore();
        }

    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

}
