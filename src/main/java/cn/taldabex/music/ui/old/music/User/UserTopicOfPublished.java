/*
 * Shows a paged list of forum topics that can be opened, expanded and deleted. initView inflates
 * the layout, then initData wires the click, refresh and load-more listeners and makes the first
 * request. Each request runs in an AsyncTask that posts stored session values and the page number
 * to one of two forum endpoints, and onPostExecute merges the reply into topicArray. The fields
 * page and total, shared by the listeners and the task, drive paging: page 0 replaces the rows and
 * higher pages append. The inner adapter draws each topicArray row, adds icons to titles through
 * showMyTextView, and starts a DelTask from each row's menu.
 */
package cn.taldabex.music.ui.old.music.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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

/**
 * Lists forum topics posted by the signed-in user or, when the bundle carries "userid", by that
 * other user, with pull-to-refresh and paged load-more. It uses the Activity passed in, and
 * getActivity() only when the system created it.
 */
@SuppressLint("ValidFragment")
public class UserTopicOfPublished extends Fragment {

    /**
     * Created once, by parseData on the first non-empty page-0 result, and after that only told to
     * redraw.
     */
    private MyPublishedAdapter adapter;
    /**
     * Holds every row loaded so far. It is replaced by a new array whenever a page-0 reply
     * succeeds, and load-more replies are appended to it.
     */
    private JSONArray topicArray;
    private LinearLayout waitLayout;
    private XListView lv_topic_dynmic;
    private View view;
    /**
     * Set only by the three-argument constructor, so an instance built by the system has a null
     * bundle and lists the signed-in user's own posts.
     */
    private Bundle bundle;
    /**
     * Time of the last accepted refresh, which onRefresh uses to drop pulls that come less than
     * 5000 ms apart.
     */
    private long lastTime;
    private String strTimeLastResh;
    /**
     * page is the zero-based page index sent to the server, and total is the page count from the
     * last good reply. Starting total at 1 lets page 0 pass every bound check before any reply
     * arrives.
     */
    private int page = 0, total = 1;
    /**
     * Used for dialogs, toasts, resources and starting activities, so it must be set before the
     * first request. onCreateView makes sure of this.
     */
    private Activity thisActivity;
    /**
     * Reset by initView and cleared the first time an empty result shows the empty layout, so that
     * layout is made visible at most once per view.
     */
    private boolean isFirst;
    private LayoutInflater inflater;

    public UserTopicOfPublished() {
    }

    public UserTopicOfPublished(Activity thisActivity) {
        this.thisActivity = thisActivity;
    }

    @SuppressLint("ValidFragment")
    public UserTopicOfPublished(LayoutInflater mInflater, Activity thisActivity, Bundle bundle) {
        super();
        this.bundle = bundle;
        this.inflater = mInflater;
        this.thisActivity = thisActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Prefers the Activity given to a constructor and falls back to getActivity() when the
        // fragment was created without one.
        return initView(inflater, thisActivity != null ? thisActivity : getActivity(), bundle);
    }

    /**
     * Inflates without a parent, so the returned view is not attached to a container. It also
     * stores the activity and inflater that the adapter and dialogs use later.
     */
    public View initView(LayoutInflater inflater, Activity thisActivity, Bundle bundle) {
        isFirst = true;
        view = inflater.inflate(R.layout.xlistview_layout, null);
        waitLayout = view.findViewById(R.id.wait_layout);
        this.thisActivity = thisActivity;
        this.inflater = inflater;
        initData(bundle);
        return view;
    }

    /**
     * Must run after view is inflated, because it looks up the list inside view. The first request
     * is started here, before the listeners are attached.
     */
    public void initData(final Bundle bundle) {
        lv_topic_dynmic = view.findViewById(R.id.lv_news);
        lv_topic_dynmic.setPullLoadEnable(true);
        lv_topic_dynmic.setPullRefreshEnable(true);
        // Setting lastTime now means a pull-to-refresh within 5 seconds of opening is dropped,
        // because the first load is already running.
        lastTime = System.currentTimeMillis();
        strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
        lv_topic_dynmic.setRefreshTime(strTimeLastResh);
        getRefreshData(bundle);
        lv_topic_dynmic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg3 is the id from MyPublishedAdapter.getItemId, which is the row's position,
                // so it indexes topicArray directly. An out-of-range id gives null and nothing
                // opens.
                JSONObject js = topicArray.optJSONObject((int) arg3);
                if (js != null) {
                    Intent intent = new Intent();
                    intent.putExtra("aid", "" + js.optInt("f_id"));
                    intent.setClass(thisActivity, BBSWebInfoActivity.class);
                    thisActivity.startActivity(intent);
                }
            }
        });
        lv_topic_dynmic.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Example: a pull at 3200 ms after the last accepted refresh only closes the
                // header; one at 6000 ms resets page to 0 and reloads.
                if (System.currentTimeMillis() - lastTime < 5000) {
                    lv_topic_dynmic.stopRefresh();

                } else {
                    // The header is given the stored text before that text is updated, so it shows
                    // when the previous refresh happened.
                    lv_topic_dynmic.setRefreshTime(strTimeLastResh);
                    lastTime = System.currentTimeMillis();
                    strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
                    page = 0;
                    getRefreshData(UserTopicOfPublished.this.bundle);
                }
            }

            @Override
            public void onLoadMore() {
                // Example: total 3 with page 2 gives 3 >= 3, so the last-page dialog appears and
                // no request is sent. With page 1, page becomes 2 and the request goes out.
                if (page + 1 >= total) {
                    new AlertDialog.Builder(thisActivity)
                            .setMessage("已经达到最后一页").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.cancel();
                                }
                            }).show();
                    lv_topic_dynmic.stopLoadMore();
                    return;
                }
                // page is raised only when a request will go out, so an offline load-more leaves
                // the index unchanged.
                if (Utils.isNetWorkAvailable(thisActivity)) {
                    page++;
                    getRefreshData(UserTopicOfPublished.this.bundle);
                } else {
                    lv_topic_dynmic.stopLoadMore();
                }
            }
        });
    }

    /**
     * The reply only changes shared state in onPostExecute, on the UI thread. The request itself
     * uses the current page value, and the bundle decides which endpoint is called.
     */
    public void getRefreshData(final Bundle bundle) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            public JSONObject jsonObject;
            public JSONArray newArray;
            public AppProgressDialog waitdialog;

            @Override
            protected void onPreExecute() {
                waitdialog = Utils.showWait(thisActivity);
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                // Example: page 4 with total 3 returns at once with jsonObject still null, and
                // onPostExecute then lowers page back to 3. Page 0 is always requested.
                if (page + 1 > total && page != 0) {
                    return null;
                }
                final Transceiver transceiver = new Transceiver();
                FormBody.Builder formBodyBuilder = transceiver.getFormBodyBuilder();
                try {
                    DataSave dataSave = DataSave.getDataSave();

                    // The session fields come from DataSave on every request, so a change of login
                    // is picked up by the next call.
                    formBodyBuilder.add("userid", dataSave.Load_String("uid"));
                    formBodyBuilder.add("sid", dataSave.Load_String("sid"));
                    formBodyBuilder.add("code", dataSave.Load_String("code"));
                    formBodyBuilder.add("btime", dataSave.Load_String("btime"));
                    formBodyBuilder.add("page", page + "");
                    // A "userid" in the bundle selects another user's topics, sent as strangid.
                    // Without it the user's own posts are requested.
                    if (null != bundle && null != bundle.getString("userid")) {
                        formBodyBuilder.add("strangid", bundle.getString("userid"));
                        jsonObject = transceiver.getBbsJSONObject("GetTopicByStrangerId",
                                formBodyBuilder);
                    } else {
                        formBodyBuilder.add("userid", dataSave.Load_String("uid"));
                        jsonObject = transceiver.getBbsJSONObject("GetMyPosts", formBodyBuilder);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The wait dialog is hidden before the reply is looked at, so it closes on
                // success, on error and on an empty reply.
                Utils.hideWait(waitdialog);
                try {
                    if (jsonObject == null) {
                        // A failed load-more takes the page back, so the same page is asked for again.
                        if (page > 0) {
                            page--;
                        }
                        lv_topic_dynmic.stopRefresh();
                        lv_topic_dynmic.stopLoadMore();
                        Utils.showMessage(thisActivity, "网络连接失败");
                    } else if (jsonObject.optInt("error") == 0) {
                        jsonObject.toString();
                        // total is overwritten by every good reply, so the load-more check always
                        // uses the latest page count from the server.
                        total = jsonObject.optInt("total");
                        // The two endpoints return their rows under different keys, "list" and
                        // "topic", and the choice follows the same bundle test as the request.
                        if (null != bundle && null != bundle.getString("userid")) {
                            newArray = jsonObject.optJSONArray("list");
                        } else {
                            newArray = jsonObject.optJSONArray("topic");
                        }
                        // Only page 0 starts a new array, so a refresh or a post-delete reload
                        // replaces the rows while load-more appends to them.
                        if (page == 0) {
                            topicArray = new JSONArray();
                        }
                        // A page with no rows leaves topicArray as it was. On page 0 that means it
                        // is empty, so the empty layout and hidden list follow.
                        if (newArray != null && newArray.length() >= 1) {
                            for (int i = 0; i < newArray.length(); i++) {
                                try {
                                    topicArray.put(newArray.get(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            parseData();
                        } else {
                            lv_topic_dynmic.stopRefresh();
                            lv_topic_dynmic.stopLoadMore();
                            // The empty layout is shown at most once, on the first empty result.
                            // The list itself is hidden only when it holds no rows.
                            if ((topicArray == null || topicArray.length() < 1) && isFirst) {
                                View viewById = view.findViewById(R.id.empty_layout);
                                viewById.setVisibility(View.VISIBLE);
                                isFirst = false;
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            // This branch returns early, so the wait layout ends up INVISIBLE here
                            // and not GONE as at the end of the method.
                            waitLayout.setVisibility(View.INVISIBLE);
                            if (topicArray.length() < 1) {
                                lv_topic_dynmic.setVisibility(View.INVISIBLE);
                            }
                            return;
                        }
                    } else {
                        // A non-zero "error" leaves topicArray and page unchanged and shows the
                        // server's "msg" text.
                        lv_topic_dynmic.stopRefresh();
                        lv_topic_dynmic.stopLoadMore();
                        String message = jsonObject.optString("msg");
                        Utils.showMessage(thisActivity, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on success, on network failure, on a server error and after any
                // exception caught above. Only the empty-rows branch skips it.
                waitLayout.setVisibility(View.GONE);
            }
        };
        task.execute();
    }

    /**
     * Closes both the refresh header and the footer, then either attaches a new adapter or redraws
     * the current one over the updated topicArray.
     */
    public void parseData() {
        lv_topic_dynmic.stopRefresh();
        lv_topic_dynmic.stopLoadMore();
        // The adapter is created only for a first page with no adapter yet. Every later reply just
        // redraws it.
        if (page == 0 && adapter == null) {
            adapter = new MyPublishedAdapter();
            lv_topic_dynmic.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each flag string is parsed as an integer, and a value above 0 adds a marker word to the
     * title that an ImageSpan then draws as an icon.
     */
    private void showMyTextView(String str, TextView tv, String isdigest, String ishelp, String isattachment) {
        // 1.将普通字符串转换成可被编辑的字符串
        StringBuilder title = new StringBuilder(str);
        // 将要添加进去的图片准备好
        Resources res = thisActivity.getResources();
        Drawable drawable_digest = res.getDrawable(R.drawable.jinghua);
        // 要记得setBounds 否则不显示 内部机制决定的 不是实际的Bounds
        drawable_digest.setBounds(0, 0, drawable_digest.getIntrinsicWidth(), drawable_digest.getIntrinsicHeight());
        Drawable drawable_help = res.getDrawable(R.drawable.yuanma);
        // 要记得setBounds 否则不显示 内部机制决定的 不是实际的Bounds
        drawable_help.setBounds(0, 0, drawable_help.getIntrinsicWidth(), drawable_help.getIntrinsicHeight());
        Drawable drawable_attachment = res.getDrawable(R.drawable.wenjian);
        // 要记得setBounds 否则不显示 内部机制决定的 不是实际的Bounds
        drawable_attachment.setBounds(0, 0, drawable_attachment.getIntrinsicWidth(),
                drawable_attachment.getIntrinsicHeight());
        // Markers are added in the order attachment, digest, help, so the icons appear in that
        // order after the title text.
        if (Integer.parseInt(isattachment) > 0) {
            title.append(" f_" + "attachment");
        }
        if (Integer.parseInt(isdigest) > 0) {
            title.append(" f_" + "digest");
        }
        if (Integer.parseInt(ishelp) > 0) {
            title.append(" f_" + "help");
        }

        // Example: title "Hi" with digest 1 becomes "Hi f_digest". indexOf gives 2, so the span
        // covers positions 3 to 11 ("f_digest") and the space stays as text before the icon.
        SpannableString ssb = new SpannableString(title);

        // 设置要显示图片的位置
        if (Integer.parseInt(isdigest) > 0) {
            ssb.setSpan(new ImageSpan(drawable_digest, ImageSpan.ALIGN_BASELINE),
                    title.indexOf(" f_digest") + 1,
                    title.indexOf(" f_digest") + new String(" f_digest").length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (Integer.parseInt(ishelp) > 0) {
            ssb.setSpan(new ImageSpan(drawable_help, ImageSpan.ALIGN_BASELINE),
                    title.indexOf(" f_help") + 1,
                    title.indexOf(" f_help") + new String(" f_help").length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (Integer.parseInt(isattachment) > 0) {
            ssb.setSpan(new ImageSpan(drawable_attachment, ImageSpan.ALIGN_BASELINE),
                    title.indexOf(" f_attachment") + 1,
                    title.indexOf(" f_attachment") + new String(" f_attachment").length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(ssb);
    }

    public class ViewHolder {
        public TextView topic;
        public TextView rnum;
        public TextView area;
        public TextView rtime;
        public TextView tv_looks;
        public LinearLayout topic_menu;
        public ImageView topic_edit;
        public ImageView topic_del;
        public ImageView tv_topic_menuImg;
    }

    /**
     * Reads topicArray on every call, so a notifyDataSetChanged after topicArray is replaced or
     * appended to shows the new rows.
     */
    public class MyPublishedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return topicArray.length();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position, not the JSON object. Callers read rows from topicArray
            // themselves.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            final ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so child lookups happen only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) thisActivity
                        .getSystemService("layout_inflater");
                convertView = inflater.inflate(R.layout.bbs_topic, null);
                holder.topic = convertView.findViewById(R.id.tv_topic_title);
                holder.rnum = convertView.findViewById(R.id.tv_topic_review);
                holder.area = convertView.findViewById(R.id.tv_topic_area);
                holder.rtime = convertView.findViewById(R.id.tv_topic_time);
                holder.tv_looks = convertView.findViewById(R.id.tv_topic_looks);
                holder.topic_menu = convertView.findViewById(R.id.ll_topic_menu);
                holder.topic_edit = convertView.findViewById(R.id.ll_topic_edit);
                holder.topic_del = convertView.findViewById(R.id.ll_topic_del);
                holder.tv_topic_menuImg = convertView.findViewById(R.id.tv_topic_menuImg);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row is bound fresh from its JSON object, and the listeners below are attached
            // again each time so they always refer to the current row.
            final JSONObject jsonObj = topicArray.optJSONObject(position);

            showMyTextView(jsonObj.optString("f_title"), holder.topic, jsonObj.optString("f_digest"),
                    jsonObj.optString("f_help"), jsonObj.optString("f_attachment"));

            holder.area.setText(jsonObj.optString("f_typename"));
            holder.rnum.setText(" " + jsonObj.optString("f_reviews"));
            holder.rtime.setText(Utils.parseTimeToHourFromNow(jsonObj.optLong("f_timefield")));
            holder.tv_looks.setText(jsonObj.optString("f_views"));

            // Worked out once per bind from f_timefield. When true, delete is refused with a toast
            // instead of opening the confirm dialog.
            final boolean timeIsBigNinetyDay = Utils
                    .timeToHourFromNow(jsonObj.optLong("f_timefield"));

            // Toggles the row's action menu and flips the arrow icon to match. The state lives in
            // the recycled views, so a reused row keeps its last menu state.
            holder.tv_topic_menuImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (holder.topic_menu.getVisibility() == View.GONE) {
                        holder.tv_topic_menuImg.setImageResource(R.drawable.up_arrow);
                        holder.topic_menu.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_topic_menuImg.setImageResource(R.drawable.down_arrow);
                        holder.topic_menu.setVisibility(View.GONE);
                    }
                }
            });
            holder.topic_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is opened only for rows the flag allows, and nothing changes
                    // until its left button is pressed.
                    if (timeIsBigNinetyDay) {
                        Utils.showMessageToast(thisActivity, "亲~三个月前的帖子不能删除哟");
                    } else {
                        new TwoBtnTitleDialog(thisActivity, "提示",
                                "确定要删除该回复吗？", "确定", "取消", true,
                                new TwoBtnTitleDialog.Callback() {

                                    @Override
                                    public void leftBtnListener() {
                                        holder.tv_topic_menuImg.setImageResource(R.drawable.down_arrow);
                                        holder.topic_menu.setVisibility(View.GONE);

                                        // Deletes by this row's f_id as a "topic" and closes the
                                        // menu first. A failure only shows the message and leaves
                                        // the list as it is.
                                        DelTask delTask = new DelTask(thisActivity, "topic", jsonObj.optString("f_id"), new DelTask.DelCallBack() {
                                            @Override
                                            public void onSuccess(String msg) {
                                                Utils.showMessageToast(thisActivity, msg);
                                                // After a delete the list is reloaded from page 0,
                                                // which rebuilds topicArray and removes the deleted
                                                // row.
                                                page = 0;
                                                getRefreshData(UserTopicOfPublished.this.bundle);
                                            }

                                            @Override
                                            public void onDefault(String msg) {
                                                Utils.showMessageToast(thisActivity, msg);
                                            }
                                        });
                                        delTask.execute();
                                    }

                                    @Override
                                    public void rightBtnListener() {
                                    }

                                }).show();
                    }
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
}
