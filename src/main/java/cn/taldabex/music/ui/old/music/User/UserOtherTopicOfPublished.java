/*
 * Shows a pageable list of forum topics published by a user: the user whose "userid" is in the
 * bundle, or the signed-in user when the bundle has none. Pull-to-refresh and load-more on the
 * XListView drive getRefreshData, which posts the page number and saved session values in an
 * AsyncTask and, in onPostExecute, appends the returned rows to topicArray. parseData then
 * attaches or refreshes MyPublishedAdapter, which reads rows from topicArray by position. The
 * fields page, total and topicArray are shared across the listeners, the task and the adapter.
 * Tapping a row opens BBSWebInfoActivity, and deleting a row reloads the list from page 0.
 */
package cn.taldabex.music.ui.old.music.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TwoBtnTitleDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.music.BBS.BBSWebInfoActivity;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class UserOtherTopicOfPublished extends Fragment {

    /**
     * Zero-based index of the last page requested; the first request uses page 0.
     */
    private int page = 0;
    /**
     * Page count reported by the server; it starts at 1, so before any response arrives load-more
     * treats page 0 as the last page.
     */
    private int total = 1;
    private MyPublishedAdapter adapter;
    private Activity thisActivity;
    /**
     * Rows from every loaded page, in order; a page-0 response replaces it, and later pages are
     * appended to it.
     */
    private JSONArray topicArray;
    private View view;
    private XListView lv_topic_dynmic;
    /**
     * Set true by each initView and cleared the first time the blank layout is shown, so that
     * layout is made visible at most once per view.
     */
    private boolean isFirst;
    /**
     * Time of the last accepted refresh, in milliseconds; onRefresh uses it for a 5-second
     * throttle.
     */
    private long lastTime;
    private String strTimeLastResh;
    private Bundle bundle;
    private LinearLayout waitLayout;
    private LayoutInflater inflater;

    /**
     * With this constructor, bundle stays null, so the list shows the signed-in user's own posts.
     */
    public UserOtherTopicOfPublished() {
        super();
    }

    public UserOtherTopicOfPublished(Activity act) {
        super();
        thisActivity = act;
    }

    @SuppressLint("ValidFragment")
    public UserOtherTopicOfPublished(LayoutInflater inflater, Activity a, Bundle bundle) {
        this.bundle = bundle;
        this.inflater = inflater;
        thisActivity = a;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // An activity given to a constructor takes priority over getActivity().
        return initView(inflater, thisActivity != null ? thisActivity : getActivity(), bundle);

    }

    public View initView(LayoutInflater inflater, Activity a, Bundle bundle) {
        isFirst = true;
        // Inflated with a null parent, so the returned view is not attached here and the fragment
        // framework adds it.
        view = inflater.inflate(R.layout.user_center_topic_myproject, null);
        waitLayout = view.findViewById(R.id.wait_img_layout);
        thisActivity = a;
        this.inflater = inflater;
        initData(bundle);
        return view;
    }

    public void initData(Bundle bundle) {
        lv_topic_dynmic = (XListView) view.findViewById(R.id.lv_topic_dynmic);
        lv_topic_dynmic.setPullLoadEnable(true);
        lv_topic_dynmic.setPullRefreshEnable(true);
        lastTime = System.currentTimeMillis();
        strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
        lv_topic_dynmic.setRefreshTime(strTimeLastResh);
        // Starts the page-0 load before the listeners are attached.
        getRefreshData(bundle);
        lv_topic_dynmic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView adapterView, View v, int position,
                                    long id) {

                // The adapter's getItemId returns the row's position, so id indexes topicArray
                // directly. An id outside the array, such as -1, makes optJSONObject return null,
                // and the click is then ignored.
                JSONObject dat = topicArray.optJSONObject((int) id); // 获取点击项数据
                if (dat != null) {
                    Intent intent = new Intent();
                    intent.putExtra("aid", dat.optInt("f_id") + "");
                    intent.setClass(thisActivity, BBSWebInfoActivity.class);

                    thisActivity.startActivity(intent);
                }

            }
        });
        lv_topic_dynmic.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {// 下拉更新

                // Ignores a pull made within 5 seconds of the last accepted refresh and only
                // closes the indicator.
                if (System.currentTimeMillis() - lastTime < 5000) {
                    lv_topic_dynmic.stopRefresh();
                    return;
                }
                // The header is given the time string from before the update below, so it shows
                // when the previous refresh happened.
                lv_topic_dynmic.setRefreshTime(strTimeLastResh);
                lastTime = System.currentTimeMillis();
                strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
                page = 0;
                getRefreshData(UserOtherTopicOfPublished.this.bundle);
            }

            @Override
            public void onLoadMore() {// 上拉绑定跟多数据
                // Pages run from 0 to total-1. For example, with total=3 and page=2, 2+1>=3 shows
                // the last-page dialog and no request is sent.
                if ((page + 1) >= total) {
                    new AlertDialog.Builder(thisActivity)
                            .setMessage("已经达到最后一页")
                            .setNegativeButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.cancel();
                                        }
                                    }).show();
                    lv_topic_dynmic.stopLoadMore();
                } else {
                    if (Utils.isNetWorkAvailable(thisActivity)) {
                        // Incremented before the request; onPostExecute decrements it again if the
                        // request fails.
                        page++;
                        getRefreshData(UserOtherTopicOfPublished.this.bundle);
                    } else {
                        lv_topic_dynmic.stopLoadMore();
                    }
                }
            }
        });
    }

    public void getRefreshData(final Bundle bundle) {
        new AsyncTask<Void, Void, Void>() {
            AppProgressDialog waitdialog;
            public JSONObject jsonObject;
            public JSONArray newArray;

            @Override
            protected void onPreExecute() {
                waitdialog = Utils.showWait(thisActivity);
            }

            @Override
            protected Void doInBackground(Void... args0) {
                // Skips the request when page is past the server's page count. jsonObject then
                // stays null, and onPostExecute handles it like a failed request.
                if ((page + 1) > total && page != 0) {
                    return null;
                }
                Transceiver sot = new Transceiver();
                FormBody.Builder formBodyBuilder = sot.getFormBodyBuilder();
                try {
                    DataSave ds = DataSave.getDataSave();

                    // Session values saved by DataSave are sent with every request.
                    formBodyBuilder.add("userid",
                            ds.Load_String("uid"));
                    formBodyBuilder.add("sid",
                            ds.Load_String("sid"));
                    formBodyBuilder.add("code",
                            ds.Load_String("code"));
                    formBodyBuilder.add("btime",
                            ds.Load_String("btime"));
                    formBodyBuilder.add("page", page + "");
                    // A bundle "userid" selects the stranger endpoint and sends that id as
                    // "strangid"; otherwise the GetMyPosts endpoint is used.
                    if (bundle != null && bundle.getString("userid") != null) {
                        formBodyBuilder.add("strangid", bundle.getString("userid"));
                        jsonObject = sot
                                .getBbsJSONObject(
                                        "GetTopicByStrangerId", formBodyBuilder);
                    } else {
                        // The own-posts branch adds "userid" a second time, so the form carries it
                        // twice.
                        formBodyBuilder.add("userid",
                                ds.Load_String("uid"));
                        jsonObject = sot
                                .getBbsJSONObject(
                                        "GetMyPosts", formBodyBuilder);
                    }
                } catch (JSONException et) {

                    et.printStackTrace();

                } catch (IOException eio) {

                    eio.printStackTrace();

                }
                return null;
            }

            protected void onPostExecute(Void args0) {
                Utils.hideWait(waitdialog);
                lv_topic_dynmic.stopRefresh();
                lv_topic_dynmic.stopLoadMore();
                // Rolls page back after a failure or an error code, so the next load-more asks for
                // the same page again. For example, if a request for page 2 fails, page drops to 1
                // and the next pull sends 2 again.
                if ((jsonObject == null || jsonObject.optInt("error") != 0) && page > 0) {
                    page--;
                }
                try {
                    // If the request failed or was skipped, jsonObject is null; indicators and
                    // page were already reset above.
                    if (jsonObject == null) {
                        Utils.showMessage(thisActivity, "网络连接失败");
                    } else if (jsonObject.optInt("error") == 0) {
                        String json = jsonObject.toString();
                        // total is refreshed from each successful response.
                        total = jsonObject.optInt("total");
                        // The two endpoints return their rows under different keys, "list" and
                        // "topic", chosen by the same bundle test used for the request.
                        if (bundle != null && bundle.getString("userid") != null) {
                            newArray = jsonObject.optJSONArray("list");
                        } else {
                            newArray = jsonObject.optJSONArray("topic");
                        }
                        if (page == 0) {
                            // A page-0 response (first load, refresh or reload after delete)
                            // discards earlier rows, so the list is replaced instead of added to.
                            topicArray = new JSONArray();
                        }
                        // An empty page returns before the wait layout is set to GONE, and on page 0
                        // it also hides the list. The blank layout is shown at most once per
                        // initView, through isFirst.
                        if (newArray == null || newArray.length() < 1) {
                            lv_topic_dynmic.stopRefresh();
                            lv_topic_dynmic.stopLoadMore();
                            // A length of 1 or less still counts as empty here, so a single loaded
                            // row can also show the blank layout.
                            if (topicArray == null || topicArray.length() <= 1) {
                                if (isFirst) {
                                    view.findViewById(R.id.lin_blank_layout).setVisibility(View.VISIBLE);
                                    isFirst = false;
                                }
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            waitLayout.setVisibility(View.INVISIBLE);
                            if (page == 0) {
                                // On page 0 an empty result hides the list. On later pages the
                                // rows already loaded stay visible.
                                lv_topic_dynmic.setVisibility(View.INVISIBLE);
                            }
                            return;
                        }
                        for (int i = 0; i < newArray.length(); i++) {
                            try {
                                // Each row is copied one at a time into the shared array; a row
                                // that fails to read is logged and skipped.
                                topicArray.put(newArray.get(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        parseData();
                    } else {

                        // A nonzero error code shows the server's "msg" text instead of changing
                        // the list.
                        Utils.showMessage(thisActivity,
                                jsonObject.optString("msg"));
                    }
                } catch (Exception ep) {
                    ep.printStackTrace();
                }
                // Reached after a failure, after an error message or after rows are added; only
                // the empty-page branch returns earlier.
                waitLayout.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * The indicators are stopped again here, so parseData also leaves them closed when it is
     * called outside onPostExecute.
     */
    public void parseData() {
        lv_topic_dynmic.stopRefresh();
        lv_topic_dynmic.stopLoadMore();
        // The adapter is created once, on the first page-0 load; later loads only notify it,
        // because it reads the shared topicArray directly.
        if (page == 0 && adapter == null) {
            adapter = new MyPublishedAdapter();
            lv_topic_dynmic.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows are read from the outer topicArray, so adding to or replacing that array, followed by
     * notifyDataSetChanged, is enough to update the list.
     */
    public class MyPublishedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return topicArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the JSON row; callers read rows from topicArray instead.
            return position;
        }

        @Override
        public long getItemId(int position) {// 根据postiton得到ID
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row view is inflated only when none is recycled; its child views are looked up
            // once and stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) thisActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.user_center_topic_myproject_list, null);

                holder.topic = (TextView) convertView
                        .findViewById(R.id.topic_item_publish_title);
                holder.rnum = (TextView) convertView
                        .findViewById(R.id.topic_item_reply_num);
                holder.area = (TextView) convertView
                        .findViewById(R.id.topic_item_area);
                holder.rtime = (TextView) convertView
                        .findViewById(R.id.topic_item_publish_time);
                holder.tv_looks = (TextView) convertView
                        .findViewById(R.id.tv_topic_looks);
                holder.topic_menu = (LinearLayout) convertView.
                        findViewById(R.id.topic_menu);
                holder.topic_edit = (ImageView) convertView.
                        findViewById(R.id.topic_edit);
                holder.topic_del = (ImageView) convertView.
                        findViewById(R.id.topic_del);
                holder.tv_topic_menuImg = convertView
                        .findViewById(R.id.tv_topic_menu);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field and listener below is set on each bind, because a recycled view still
            // holds the previous row's data and listeners.
            final JSONObject jsonObj = topicArray.optJSONObject(position); // 获取点击项数据
            showMyTextView(jsonObj.optString("f_title"), holder.topic, jsonObj.optString("f_digest"), jsonObj.optString("f_help"), jsonObj.optString("f_attachment"));
            holder.area.setText(jsonObj.optString("f_typename"));
            // The reply count is shown with a leading space.
            holder.rnum.setText(" " + jsonObj.optString("f_reviews"));
            holder.rtime.setText(Utils.parseTimeToHourFromNow(jsonObj
                    .optLong("f_timefield")));
            holder.tv_looks.setText(jsonObj.optString("f_views"));
            // The menu toggle is hidden on every bind, so its click listener only takes effect if
            // something else makes it visible.
            holder.tv_topic_menuImg.setVisibility(View.GONE);
            holder.tv_topic_menuImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches the row's action menu and the arrow icon together.
                    if (holder.topic_menu.getVisibility() == View.GONE) {
                        holder.tv_topic_menuImg.setImageResource(R.mipmap.up_icon);
                        holder.topic_menu.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_topic_menuImg.setImageResource(R.mipmap.down_icon);
                        holder.topic_menu.setVisibility(View.GONE);
                    }
                }
            });
            holder.topic_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left button ("确定") confirms the delete, and the right button does
                    // nothing.
                    new TwoBtnTitleDialog(thisActivity, "提示", "确定要删除该回复吗？", "确定", "取消", true, new TwoBtnTitleDialog.Callback() {
                        @Override
                        public void leftBtnListener() {
                            holder.tv_topic_menuImg.setImageResource(R.mipmap.down_icon);
                            holder.topic_menu.setVisibility(View.GONE);
                            // Deletes by the row's f_id with type "topic". On success, the list
                            // reloads from page 0 with the fragment's bundle, so the deleted row
                            // is dropped from topicArray.
                            new DelTask(thisActivity, "topic", jsonObj.optString("f_id"), new DelTask.DelCallBack() {
                                @Override
                                public void onSuccess(String json) {
                                    Utils.showMessageToast(thisActivity, json);
                                    page = 0;
                                    getRefreshData(bundle);
                                }

                                @Override
                                public void onDefault(String json) {
                                    Utils.showMessageToast(thisActivity, json);
                                }
                            }).execute();
                        }

                        @Override
                        public void rightBtnListener() {
                        }
                    }).show();
                }
            });
            holder.topic_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showMessage(thisActivity, "edit");
                }
            });
            return convertView;

        }

    }

    public class ViewHolder {
        public TextView topic;
        public TextView area;
        public TextView rnum;
        public TextView rtime;
        public TextView tv_looks;
        public LinearLayout topic_menu;
        public ImageView topic_edit, topic_del;
        public ImageView tv_topic_menuImg;
    }

    /**
     * Puts the title and status icons into the TextView. A marker word is appended for each flag
     * above zero, in the order attachment, digest, help. An ImageSpan then covers each marker
     * without its leading space. For example, title "Hi" with only f_digest=1 gives "Hi f_digest";
     * indexOf returns 2, and the span runs from 3 to 2+9=11, so the icon replaces "f_digest".
     */
    private void showMyTextView(String notice, TextView _btn, String f_digest, String f_help, String f_attachment) {
        StringBuilder contentBuilder = new StringBuilder(notice);
        String s5 = " f_digest";
        String s8 = " f_help";
        String s10 = " f_attachment";

        // Each icon needs bounds set to its intrinsic size before an ImageSpan can draw it.
        Drawable dra_f = thisActivity.getResources().getDrawable(
                R.mipmap.ting_essence_icon);
        dra_f.setBounds(0, 0, dra_f.getIntrinsicWidth(),
                dra_f.getIntrinsicHeight());
        Drawable dra_jj = thisActivity.getResources().getDrawable(
                R.mipmap.ting_status_5_icon);
        dra_jj.setBounds(0, 0, dra_jj.getIntrinsicWidth(),
                dra_jj.getIntrinsicHeight());

        Drawable dra_dh = thisActivity.getResources().getDrawable(
                R.mipmap.ting_status_2_icon);
        dra_dh.setBounds(0, 0, dra_dh.getIntrinsicWidth(),
                dra_dh.getIntrinsicHeight());
        // Integer.parseInt throws NumberFormatException when a flag is not numeric text.
        if (Integer.parseInt(f_attachment) > 0) {
            contentBuilder.append(s10);
        }
        if (Integer.parseInt(f_digest) > 0) {
            contentBuilder.append(s5);
        }
        if (Integer.parseInt(f_help) > 0) {
            contentBuilder.append(s8);
        }

        SpannableString ss = new SpannableString(contentBuilder);
        // indexOf finds the first occurrence, so the span lands on the marker only if the title
        // does not already contain the same text.
        if (Integer.parseInt(f_digest) > 0) {
            ss.setSpan(new ImageSpan(dra_f, ImageSpan.ALIGN_BASELINE),
                    contentBuilder.indexOf(s5) + 1, contentBuilder.indexOf(s5)
                            + (new String(s5).length()),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (Integer.parseInt(f_help) > 0) {
            ss.setSpan(new ImageSpan(dra_jj, ImageSpan.ALIGN_BASELINE),
                    contentBuilder.indexOf(s8) + 1, contentBuilder.indexOf(s8)
                            + (new String(s8).length()),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (Integer.parseInt(f_attachment) > 0) {
            ss.setSpan(new ImageSpan(dra_dh, ImageSpan.ALIGN_BASELINE),
                    contentBuilder.indexOf(s10) + 1,
                    contentBuilder.indexOf(s10) + (new String(s10).length()),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 交给Textview显示
        _btn.setText(ss);

    }
}
