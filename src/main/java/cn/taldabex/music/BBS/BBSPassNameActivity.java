/*
 * Lists the users who passed one activity, whose id comes from the launching intent, as rows of
 * four avatars and names, with paging and a keyword search. loadPassedUsers posts the page index
 * and activity id to GetActivityPassedList through ApiRequestTask with a request type, and
 * onResponse uses that type to either replace the list and adapter (initType) or append a page
 * (moreType). The search button sends its own request with searchType and its own listener, which
 * replaces passedUsers and turns load-more off. passedUsers, pageIndex and totalPages are shared
 * by these callbacks and PassedUserAdapter, which maps each list row to four consecutive entries.
 */
package cn.taldabex.music.BBS;

import app.core.storage.prefs.local.PrefsStore;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiRequestTask;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.CircleImage.MyCircleImageView;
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

public class BBSPassNameActivity extends BasicActivity implements ApiRequestTask.ResponseListener, XListView.IXListViewListener {

    private XListView listView;
    private EditText keywordInput;
    private String activityId;
    private TextView searchButton;
    private JSONArray passedUsers;
    private InputMethodManager inputMethodManager;
    /**
     * Request types given to ApiRequestTask and handed back with the response, telling a first
     * page, a further page and a search apart.
     */
    private int initType = 0;
    private int moreType = 1;
    private int searchType = 2;
    /**
     * Page size sent with every request, both paging and search.
     */
    private int pageSize = 100;
    /**
     * Zero-based page sent as "p"; reset by refresh, raised by load-more and lowered again when
     * load-more finds no network.
     */
    private int pageIndex = 0;
    /**
     * Set only from an initType response; load-more stops when pageIndex + 1 reaches it.
     */
    private int totalPages;
    private PassedUserAdapter userAdapter;
    private PrefsStore settings;
    /**
     * isWifi setting; value 1 while off Wi-Fi makes avatars show the default portrait without
     * downloading.
     */
    private int wifiSetting;

    @Override
    public void onRefresh() {
        // Restarts from page 0 with an initType load, which replaces passedUsers and the adapter.
        pageIndex = 0;
        loadPassedUsers(initType, false, null);
    }

    @Override
    public void onLoadMore() {
        // With totalPages 2, the first load-more fetches page 1; the next one disables load-more
        // and shows the last-page toast.
        if (pageIndex + 1 < totalPages) {
            pageIndex++;
            loadPassedUsers(moreType, false, null);
        } else {
            listView.setPullLoadEnable(false);
            AppUtils.showToast(thisActivity, "已经是最后一页了~");
        }
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.setTitle("已通过用户");
        topWidget.initLeftButton();
        topWidget.initRightButton();
        return topWidget;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_bbs_pass_username;
    }

    @Override
    public void onLoader() {
        Intent intent = getIntent();
        activityId = intent.getStringExtra("id");
        settings = new PrefsStore(thisActivity);
        // Read only here, so a changed setting is not seen until onLoader runs again.
        wifiSetting = settings.getInt("isWifi");
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
        // The first page is requested before the search button is bound; both rely on initViews
        // having found the views.
        loadPassedUsers(initType, false, null);
        bindSearchButton();
    }

    /**
     * 绑定搜索按钮
     */
    private void bindSearchButton() {
        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input only shows a toast; no request is made.
                if (keywordInput.getText().length() == 0) {
                    AppUtils.showToast(thisActivity, "请先输入用户名或手机号");
                } else {
                    // Hides the keyboard using the focused view's window token before the request
                    // goes out.
                    inputMethodManager.hideSoftInputFromWindow(thisActivity.getCurrentFocus()
                            .getWindowToken(), 0);
                    MultipartEntity parms = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    try {
                        parms.addPart("id", new StringBody(activityId));
                        // The keyword part is encoded as UTF-8, while the id part is built without
                        // a charset argument.
                        parms.addPart("keyword", new StringBody(keywordInput.getText().toString(),
                                Charset.forName("UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The search sends no "p" part, so it ignores pageIndex, and its response goes
                    // to the listener below rather than to onResponse.
                    ApiRequestTask taskRequestTask = new ApiRequestTask(thisActivity,
                            "GetActivityPassedList", parms, searchType);
                    taskRequestTask.setRequestMode(1);
                    taskRequestTask.setModule("music");
                    taskRequestTask.setPageSize(pageSize);
                    taskRequestTask.setResponseListener(new ApiRequestTask.ResponseListener() {
                        
                        @Override
                        public void onResponse(JSONObject response, int type) {
                            listView.stopLoadMore();
                            listView.stopRefresh();
                            if (type == searchType) {
                                if (response.optInt("error") != 0) {
                                    AppUtils.showMessage(thisActivity, response.optString("msg"));
                                } else {
                                    // Search results replace the whole list; the adapter reads
                                    // passedUsers directly, so an existing one only needs to
                                    // redraw.
                                    passedUsers = response.optJSONArray("list");
                                    if (userAdapter == null) {
                                        userAdapter = new PassedUserAdapter();
                                        listView.setAdapter(userAdapter);
                                    } else {
                                        userAdapter.notifyDataSetChanged();
                                    }
                                    // Paging is turned off after a search, so page appends
                                    // cannot mix with the search results.
                                    listView.setPullLoadEnable(false);
                                    if (passedUsers == null || passedUsers.length() == 0) {
                                        // When there are no results the message is shown and
                                        // refresh stays on to reload the full list.
                                        AppUtils.showMessage(thisActivity, "暂未查询到任何结果~");
                                    } else {
                                        // With results on screen, refresh is turned off too,
                                        // leaving the search results fixed.
                                        listView.setPullRefreshEnable(false);
                                    }
                                }
                            }
                        }
                    });
                    taskRequestTask.execute();
                }
            }
        });
    }

    /**
     * 初始化控件及监听器
     */
    private void initViews() {
        listView = (XListView) thisActivity.findViewById(R.id.list);
        // Load-more starts off and is turned on only when an initType response reports more than
        // one page.
        listView.setPullLoadEnable(false);
        listView.setDividerHeight(0);
        listView.setXListViewListener(this);
        keywordInput = (EditText) thisActivity.findViewById(R.id.search_input);
        searchButton = (TextView) thisActivity.findViewById(R.id.search_button);
    }

    /**
     * 读取已通过用户
     */
    private void loadPassedUsers(int requestType, boolean isSearch, String keyword) {
        // Offline, the spinners are stopped and a load-more's page increment is undone, so the
        // next attempt asks for the same page.
        if (AppUtils.isNetworkAvailable(thisActivity)) {
            MultipartEntity parms = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                // Every call in this class passes false here, so only "p" and "id" are sent.
                if (isSearch) {
                    parms.addPart("keyword", new StringBody(keyword));
                }
                parms.addPart("p", new StringBody(pageIndex + ""));
                parms.addPart("id", new StringBody(activityId));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ApiRequestTask taskRequestTask = new ApiRequestTask(thisActivity,
                    "GetActivityPassedList", parms, requestType);
            taskRequestTask.setRequestMode(1);
            taskRequestTask.setModule("music");
            taskRequestTask.setPageSize(pageSize);
            // Responses return to onResponse with requestType as the type.
            taskRequestTask.setResponseListener(this);
            taskRequestTask.execute();
        } else {
            AppUtils.showToast(thisActivity, "请先检查您的网络~");
            listView.stopLoadMore();
            listView.stopRefresh();
            if (requestType == moreType) {
                pageIndex--;
            }
        }
    }

    /**
     * ApiRequestTask回调
     */
    @Override
    public void onResponse(JSONObject response, int requestType) {
        listView.stopLoadMore();
        listView.stopRefresh();
        // A non-zero error shows the server's msg and leaves the list, page and total as they
        // were.
        if (response.optInt("error") != 0) {
            AppUtils.showMessage(thisActivity, response.optString("msg"));
        } else {
            if (requestType == initType) {
                // 初始化数据源
                totalPages = response.optInt("total");
                if (totalPages > 1) {
                    listView.setPullLoadEnable(true);
                }
                passedUsers = response.optJSONArray("list");
                // A response without a list keeps the previous array and adapter in place.
                if (passedUsers != null) {
                    userAdapter = new PassedUserAdapter();
                    listView.setAdapter(userAdapter);
                }
            } else if (requestType == moreType) {
                // 向数据源添加新数据
                JSONArray tempArray = response.optJSONArray("list");
                // New entries are written after the existing ones; a search that found no list
                // leaves the field null, so appending starts from an empty list.
                if (passedUsers == null) {
                    passedUsers = new JSONArray();
                }
                // With 100 users loaded, the first new user lands at index 100.
                int index = passedUsers.length();
                for (int i = 0; i < tempArray.length(); i++) {
                    try {
                        passedUsers.put(index + i, tempArray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The adapter reads passedUsers directly, so notifying it shows the appended page.
                userAdapter.notifyDataSetChanged();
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

    /**
     * 已通过用户适配器
     */
    class PassedUserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The user count divided by four, rounded up: 9 users give (9 + 3) / 4 = 3 rows, the
            // last holding one user.
            if (passedUsers == null || passedUsers.length() == 0) {
                return 0;
            } else {
                // four users per row
                return (passedUsers.length() + 3) / 4;
            }
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            UserHolder holder;
            View v;
            // A row view is inflated only when there is none to reuse; its twelve child views are
            // looked up once and kept in the tag.
            if (arg1 == null) {
                holder = new UserHolder();
                v = LayoutInflater.from(thisActivity).inflate(R.layout.activity_pass_item, null);
                holder.firstAvatar = (MyCircleImageView) v.findViewById(R.id.a_author_avatar);
                holder.firstName = (TextView) v.findViewById(R.id.a_author_name);
                holder.secondAvatar = (MyCircleImageView) v.findViewById(R.id.a_author_avatar_2);
                holder.secondName = (TextView) v.findViewById(R.id.a_author_name_2);
                holder.thirdAvatar = (MyCircleImageView) v.findViewById(R.id.a_author_avatar_3);
                holder.thirdName = (TextView) v.findViewById(R.id.a_author_name_3);
                holder.fourthAvatar = (MyCircleImageView) v.findViewById(R.id.a_author_avatar_4);
                holder.fourthName = (TextView) v.findViewById(R.id.a_author_name_4);
                holder.firstRow = (RelativeLayout) v.findViewById(R.id.first_row);
                holder.secondRow = (RelativeLayout) v.findViewById(R.id.second_row);
                holder.thirdRow = (RelativeLayout) v.findViewById(R.id.third_row);
                holder.fourthRow = (RelativeLayout) v.findViewById(R.id.fourth_row);
                v.setTag(holder);
            } else {
                v = arg1;
                holder = (UserHolder) v.getTag();
            }
            // Row arg0 covers entries 4*arg0 to 4*arg0+3, so row 2 shows entries 8 to 11;
            // optJSONObject gives null past the end, which hides that slot.
            JSONObject firstUser = passedUsers.optJSONObject(0 + 4 * arg0);
            JSONObject secondUser = passedUsers.optJSONObject(1 + 4 * arg0);
            JSONObject thirdUser = passedUsers.optJSONObject(2 + 4 * arg0);
            JSONObject fourthUser = passedUsers.optJSONObject(3 + 4 * arg0);
            // INVISIBLE keeps the empty slot's space, so the filled cells before it stay in their
            // places; a reused view gets each slot's visibility set again.
            if (firstUser == null || firstUser.length() == 0) {
                holder.firstRow.setVisibility(View.INVISIBLE);
            } else {
                holder.firstRow.setVisibility(View.VISIBLE);
                holder.firstName.setText(firstUser.optString("f_uname"));
                // With the isWifi setting 1 and no Wi-Fi, the default portrait is set and no
                // download starts; otherwise loadImage fetches the avatar with the same portrait
                // as fallback.
                if (!AppUtils.isWifiConnected(thisActivity) && wifiSetting == 1){
                    holder.firstAvatar.setImageResource(R.drawable.default_portrait);
                }else {
                    AppUtils.loadImage(firstUser.optString("f_avatar"), holder.firstAvatar, (ProgressBar)null, R.drawable.default_portrait);
                }
            }
            // The second to fourth slots repeat the first slot's steps for their own offsets.
            if (secondUser == null || secondUser.length() == 0) {
                holder.secondRow.setVisibility(View.INVISIBLE);
            } else {
                holder.secondRow.setVisibility(View.VISIBLE);
                holder.secondName.setText(secondUser.optString("f_uname"));
                if (!AppUtils.isWifiConnected(thisActivity) && wifiSetting == 1){
                    holder.secondAvatar.setImageResource(R.drawable.default_portrait);
                }else {
                    AppUtils.loadImage(secondUser.optString("f_avatar"), holder.secondAvatar, (ProgressBar)null, R.drawable.default_portrait);
                }
            }
            if (thirdUser == null || thirdUser.length() == 0) {
                holder.thirdRow.setVisibility(View.INVISIBLE);
            } else {
                holder.thirdRow.setVisibility(View.VISIBLE);
                holder.thirdName.setText(thirdUser.optString("f_uname"));
                if (!AppUtils.isWifiConnected(thisActivity) && wifiSetting == 1){
                    holder.thirdAvatar.setImageResource(R.drawable.default_portrait);
                }else {
                    AppUtils.loadImage(thirdUser.optString("f_avatar"), holder.thirdAvatar, (ProgressBar)null, R.drawable.default_portrait);
                }
            }
            if (fourthUser == null || fourthUser.length() == 0) {
                holder.fourthRow.setVisibility(View.INVISIBLE);
            } else {
                holder.fourthRow.setVisibility(View.VISIBLE);
                holder.fourthName.setText(fourthUser.optString("f_uname"));
                if (!AppUtils.isWifiConnected(thisActivity) && wifiSetting == 1){
                    holder.fourthAvatar.setImageResource(R.drawable.default_portrait);
                }else {
                    AppUtils.loadImage(fourthUser.optString("f_avatar"), holder.fourthAvatar, (ProgressBar)null, R.drawable.default_portrait);
                }
            }
            return v;
        }

    }

    /**
     * 存取已通过用户结点容器
     */
    class UserHolder {
        MyCircleImageView firstAvatar;
        TextView firstName;
        MyCircleImageView secondAvatar;
        TextView secondName;
        MyCircleImageView thirdAvatar;
        TextView thirdName;
        MyCircleImageView fourthAvatar;
        TextView fourthName;
        /**
         * Containers of the four slots, shown or hidden per row depending on whether a user fills
         * them.
         */
        RelativeLayout firstRow;
        RelativeLayout secondRow;
        RelativeLayout thirdRow;
        RelativeLayout fourthRow;

    }
}
