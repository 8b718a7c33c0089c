/*
 * Times contractions on one screen and keeps their history on a server. A start tap notes the
 * wall-clock time and runs a per-second counter through a Handler. A stop tap after more than one
 * second hands the start time, the duration and the gap since the previous stop to SaveRecordTask,
 * which posts them and then reloads page 0. LoadRecordsTask fetches pages into the shared records
 * array that RecordAdapter draws under a header view holding the timer controls, and a long press
 * on a row deletes it through DeleteRecordTask. All three tasks read the user id and token from
 * PrefsStore, and they share the page counter with the list's refresh and load-more callbacks.
 */
package cn.taldabex.music.Tools;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.taldabex.music.R;

import cn.taldabex.customview.ConfirmDialog2;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.MyTagHandler;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.XListView.XListView;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.prefs.store.local.PrefsStore;

public class ToolActivityGS extends BasicActivity implements XListView.IXListViewListener {

    private TextView timerButton;                  // 计时按钮
    private ImageView rotateIcon;                  // 旋转图标
    private TextView elapsedText;                  // 计时显示
    /**
     * Picks which branch the timer button runs; it is set true on a start tap and false on a stop
     * tap.
     */
    private boolean isTiming = false;              // 是否计时中

    /**
     * Gap from the previous saved stop to the current start, in milliseconds; it stays 0 until a
     * second contraction is stopped, so the first record is sent with count 0.
     */
    private long intervalMillis = 0;               // 间隔毫秒
    /**
     * Set to the wall-clock time of each saved stop; 0 means nothing has been saved on this screen
     * yet, and the stop branch then skips computing the interval.
     */
    private long lastStartMillis;                  // 上次停止计时的时间
    /**
     * Start of the current contraction as "HH:mm:ss" in the device time zone; SaveRecordTask
     * copies it.
     */
    private String startTime;                      // 开始时间

    /**
     * Grows by 1000 per tick, so it counts completed seconds since the start rather than the exact
     * time between taps.
     */
    private int elapsedMillis = 0;                 // 计时毫秒

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there
     * and may update views.
     */
    private Handler handler = new Handler();
    private Runnable timerRunnable;

    private PopupWindow popupWindow;
    private TextView intervalText;                 // 间隔显示

    private RecordAdapter adapter;
    /**
     * Replaced whole by a page-0 load and appended to by later pages; RecordAdapter reads it
     * directly.
     */
    private JSONArray records = new JSONArray();    // 记录列表
    private XListView listView;
    private TextView emptyTipText;                  // 空数据提示
    private View headerView;

    /**
     * Zero-based page number sent to ContractionsGet; it is reset to 0 before each full reload.
     */
    private int page = 0;
    /**
     * Page count from the last page-0 response; it starts at 1, so loading more before any data
     * arrives is refused.
     */
    private int totalPages = 1;

    /**
     * Set to GMT in initPopup so that a millisecond count prints as a duration and not as a local
     * clock time.
     */
    private SimpleDateFormat durationFormat;
    private SimpleDateFormat startTimeFormat;
    private PrefsStore sessionPrefs;
    private ApiClient apiClient;

    @Override
    public int getLayout() {
        return 2131362111;
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget tw = new TopWidget(thisActivity);
        tw.setDefaultStyle();
        tw.setTitle("宫缩计时");
        return tw;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public void onLoadMore() {
        // The page number is zero-based, so with totalPages 3 a load-more at page 2 gives 2 + 1 >=
        // 3, which shows the last-page toast and only ends the spinner.
        if ((page + 1) >= totalPages) {
            AppUtils.showToast(thisActivity, "已经是最后一页了");
            listView.stopLoadMore();
            return;
        }
        page++;
        // LoadRecordsTask reads page when it runs, so the increment has to come before execute.
        new LoadRecordsTask().execute("");
    }

    @Override
    public void onLoader() {
        // Has to run first: it creates headerView, the prefs, the API client and durationFormat,
        // which initViews, the tasks and the adapter all use.
        initPopup();                       // 初始化弹窗
        initViews();                       // 初始化视图
        // initTimer runs after initPopup and gives the running timer its own "mm:ss" formatter,
        // while intervals and list counts keep the "HH:mm:ss" one set there, e.g. 754000 ms ->
        // "00:12:34".
        initTimer();                       // 初始化计时器
        // Needs listView and timerButton, so it runs after initViews.
        initListeners();                   // 初始化事件监听器

        adapter = new RecordAdapter();     // 初始化记录适配器
        listView.setAdapter(adapter);
        // The header carries no RecordViewHolder tag, which is how the long-press handler tells it
        // apart from record rows.
        listView.addHeaderView(headerView);

        // Runs after the adapter is set because a finished load calls notifyDataSetChanged on it.
        fetchFirstPage();                  // 加载数据
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 0, and that result replaces records and totalPages
        // instead of appending to them.
        page = 0;
        new LoadRecordsTask().execute("");
    }

    private void initViews() {
        // The tip, timer and interval views live in the inflated header, not in the activity
        // layout, so they are looked up on headerView.
        emptyTipText = headerView.findViewById(2131231264);

        // 设置提示
        String tip = "<span>Tips:</span>当孕妈感到肚子疼痛时，点击开始记录宫缩时间到本列表，当疼痛停止时" +
                "点击停止计时，间隔时间为本次离上次宫缩的时间。</span>";
        emptyTipText.setText(Html.fromHtml(tip, null, new MyTagHandler(thisActivity)));

        // 初始化列表
        listView = thisActivity.findViewById(2131231621);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setDividerHeight(0);

        // 间隔显示
        intervalText = headerView.findViewById(2131231464);

        // 计时按钮
        timerButton = headerView.findViewById(2131232142);

        // 计时显示
        elapsedText = headerView.findViewById(2131232418);

        // 旋转图标
        rotateIcon = headerView.findViewById(2131231400);

        // 说明按钮，切换说明弹窗
        final ImageView rotateButton = headerView.findViewById(2131231386);
        // Toggles the description popup and swaps the button image to match whether it is now open
        // or closed.
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    rotateButton.setImageResource(2131166127);
                } else {
                    popupWindow.showAsDropDown(rotateButton);
                    rotateButton.setImageResource(2131166130);
                }
            }
        });
    }

    private void fetchFirstPage() {
        // With no network no request is made: the tip stays visible and load-more is turned off,
        // leaving pull-to-refresh as the way to retry.
        if (!AppUtils.isNetworkAvailable(thisActivity)) {
            emptyTipText.setVisibility(View.VISIBLE);
            listView.setPullLoadEnable(false);
            AppUtils.showToast(thisActivity, "请先检查您的网络");
            return;
        }
        new LoadRecordsTask().execute("");
    }

    private void initTimer() {
        // 初始化时间格式化器
        startTimeFormat =  new SimpleDateFormat("HH:mm:ss");
        final SimpleDateFormat elapsedFormat = new SimpleDateFormat("mm:ss");
        // GMT stops the local offset from shifting a millisecond count: 65000 ms prints "01:05",
        // and minutes wrap after 59, so 3600000 ms prints "00:00".
        elapsedFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));  // 设置时区

        // 定义计时器Runnable
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // The first tick is posted one second after the start tap, so the display first
                // changes to "00:01" after one second.
                elapsedMillis += 1000;
                elapsedText.setText(elapsedFormat.format(elapsedMillis));
                // Reposts itself every second until the stop tap or onDestroy removes it.
                handler.postDelayed(this, 1000);
            }
        };
    }

    @Override
    public void onDestroy() {
        // Removes the self-reposting runnable so that it stops updating elapsedText once the
        // activity is gone.
        handler.removeCallbacks(timerRunnable);
        super.onDestroy();
    }

    private void initPopup() {

        // Besides the popup, this builds the shared helpers: prefs and an API client for the
        // tasks, and the GMT "HH:mm:ss" formatter for intervals and record gaps.
        sessionPrefs = new PrefsStore(thisActivity);
        apiClient = new ApiClient(thisActivity);
        durationFormat = new SimpleDateFormat("HH:mm:ss");
        durationFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));  // 设置时区

        // 初始化说明弹出窗口
        LayoutInflater inflater = LayoutInflater.from(thisActivity);
        final View view = inflater.inflate(2131362113, null);
        TextView descView = view.findViewById(2131231832);

        // 设置描述
        String descText = "<p><font color = black>什么是宫缩：</font></p>" +
                "<p>  宫缩是临产的一个重要特征，简而言之，就是有规则的子宫收缩即宫缩。宫缩开始是不规则的，强" +
                "度较弱，逐渐变得有规律，强度越来越强，持续时间延长，间隔时间缩短。在妊娠的最后几个月就是不规则宫" +
                "缩，尤其是最后几周内。胎动后，只要把自己的手放在腹部就感觉腹部不时的变硬。这种宫缩无规律性，无周期" +
                "性，也不会有疼痛感。</p>" +
                "<p><font color = black>怎么缓解：</font></p><p>" +
                "一.平卧，闭目，以鼻深呼吸 <br/>" +
                "二.以口深呼吸放松腹部  <br/>" +
                "三.以鼻吸气后，屏气，然后长呼气。" +
                " </p>" +
                "<p><font color = black>注意事项：</font></p>" +
                "<p>大约在分娩前一个月，宫缩就已经开始了。有些人刚开始时还没感觉，只有用手去摸肚子时，才会感受到宫缩，而且孕妈妈会感觉宫缩频率越来越高。一般计算宫缩时，如果每小时宫缩次数在10次左右就属于比较频繁的，应及时去医院，在医生指导下服用一些抑制宫缩的药物，以预防早产的发生。如果宫缩次数不是很频繁，没有腹痛，注意休息就可以了。需要注意的是，不要自行用药，而且服用药物一般也不能缓解，这时，孕妈妈要注意休息，尤其不能刺激腹部。假如，宫缩伴有较强烈的腹痛，比如，痛到坐立不安、工作和生活受到影响，就需要去医院就诊。</p>";
        descView.setText(Html.fromHtml(descText, null, new MyTagHandler(thisActivity)));

        // 设置弹出窗口
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // 初始化头部视图
        headerView = inflater.inflate(2131362105, null);
    }

    private void initListeners() {
        listView.setXListViewListener(this);
        listView.setLongClickable(true);
        // 删除记录
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows built by RecordAdapter carry a RecordViewHolder tag holding the server id.
                final RecordViewHolder holder = (RecordViewHolder) view.getTag();
                // 头部等非记录项没有记录数据
                if (holder == null) {
                    return false;
                }
                // The holder is captured now; confirming deletes that record's id and, on success,
                // reloads from page 0.
                ConfirmDialog2 cd = new ConfirmDialog2(thisActivity, "提示", "确定要删除本条记录吗?",
                        "取消", "确定", false, new ConfirmDialog2.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        new DeleteRecordTask(holder.recordId).execute("");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                cd.show();
                return false;
            }
        });

        // 记录宫缩
        timerButton.setOnClickListener(new View.OnClickListener() {

            // Wall-clock time of the current start tap, kept in the listener so the stop branch
            // can measure the gap since the previous stop.
            private long tapMillis;

            @Override
            public void onClick(View v) {

                if (isTiming) {

                    // The spin and the pending tick are cleared before any check, so even a short,
                    // discarded contraction stops the timer.
                    rotateIcon.clearAnimation();
                    handler.removeCallbacks(timerRunnable);
                    isTiming = false;
                    timerButton.setText("开始计时");

                    // One tick or none means the contraction lasted under two seconds; it is
                    // dropped without saving and without touching lastStartMillis, so the next gap
                    // is still measured from the last saved stop.
                    if (elapsedMillis <= 1000) {
                        AppUtils.showToast(thisActivity, "宫缩间隔时间太短哦");
                        elapsedMillis = 0;
                        elapsedText.setText("00:00");
                        return;
                    }

                    // SaveRecordTask copies startTime, elapsedMillis and intervalMillis when it is
                    // constructed, so it has to be created before elapsedMillis is reset, and
                    // lastStartMillis is moved only after the interval has been taken from it.
                    page = 0;

                    // Example: a previous stop at 10:00:00 and this start at 10:01:30 give 90000
                    // ms, shown as "00:01:30"; on the first contraction the interval stays 0.
                    if (lastStartMillis != 0) {
                        // 计算间隔毫秒
                        intervalMillis = tapMillis - lastStartMillis;
                    }

                    // 保存记录
                    new SaveRecordTask().execute("");
                    // 重置计时记录
                    elapsedMillis = 0;
                    // 记录本次停止计时的时间
                    lastStartMillis = System.currentTimeMillis();

                    // 更新间隔时间
                    intervalText.setText(durationFormat.format(intervalMillis));
                    // 重置计时显示
                    elapsedText.setText("00:00");
                } else {
                    // 记录开始时间
                    tapMillis = System.currentTimeMillis();
                    // This formatted string, not tapMillis, is what is later saved as the start.
                    startTime = startTimeFormat.format(new Date(tapMillis));
                    // 启动旋转动画
                    startRotation(rotateIcon);
                    // 启动计时
                    handler.postDelayed(timerRunnable, 1000);
                    isTiming = true;
                    timerButton.setText("停止计时");
                }
            }
        });
    }

    /**
     * Spins the icon while a contraction is being timed; the stop tap clears it with
     * clearAnimation.
     */
    private void startRotation(ImageView imageView) {
        RotateAnimation rotateAnimation = new RotateAnimation(
                0f, 359f,  // 起始角度，结束角度
                Animation.RELATIVE_TO_SELF, 0.5f,  // 旋转中心点的x坐标
                Animation.RELATIVE_TO_SELF, 0.5f   // 旋转中心点的y坐标
        );

        // 设置旋转动画属性
        rotateAnimation.setFillAfter(true);  // 动画结束后保持当前状态
        // Ending at 359 rather than 360 keeps each repeat's last frame one degree short of its
        // first; each sweep takes 60000 ms, about one turn a minute.
        rotateAnimation.setDuration(60000);  // 旋转速度：1分钟转一圈
        // repeatCount counts repeats after the first run, so the sweep plays 61 times, about 61
        // minutes, unless a stop tap clears it sooner.
        rotateAnimation.setRepeatCount(60);  // 旋转60次，一小时

        // 开始动画
        imageView.startAnimation(rotateAnimation);
    }

    /*************************
     **
     **    异步任务
     **
     *************************/

    // 保存记录任务
    class SaveRecordTask extends AsyncTask<String, Integer, String> {

        private JSONObject result;
        /**
         * Field initializers run in the constructor on the UI thread, freezing the tapped
         * contraction's values before the click handler resets them.
         */
        private final String start = startTime;
        /**
         * Duration in milliseconds, always a multiple of 1000 and at least 2000, because shorter
         * runs are not saved.
         */
        private final int keep = elapsedMillis;
        /**
         * Gap in milliseconds since the previous saved stop; it is 0 for the first contraction on
         * this screen.
         */
        private final long count = intervalMillis;

        public SaveRecordTask() {
            new Date(System.currentTimeMillis());
            new SimpleDateFormat("HH:mm:ss");
        }

        @Override
        protected String doInBackground(String... strings) {

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // The "uid" preference is sent as userid, with "none" mapped to "0", and the "userId"
            // preference is sent as the token; the other two tasks do the same.
            String userid = sessionPrefs.getString("uid");
            String userToken = sessionPrefs.getString("userId");
            userid = userid.equals("none") ? "0" : userid;
            try {
                reqEntity.addPart("userid", new StringBody("" + userid, Charset.forName("UTF-8")));
                reqEntity.addPart("token", new StringBody("" + userToken, Charset.forName("UTF-8")));
                reqEntity.addPart("start", new StringBody(start, Charset.forName("UTF-8")));
                reqEntity.addPart("keep", new StringBody("" + keep, Charset.forName("UTF-8")));
                reqEntity.addPart("count", new StringBody("" + count, Charset.forName("UTF-8")));

                // If any exception is thrown, result stays null, and onPostExecute reports that as
                // a connection failure.
                result = apiClient.post("ContractionsSave", reqEntity);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A null result shows a failure toast, and the list is still reloaded from page 0 below.
            if (result != null) {
                // An error of 0 means success; otherwise the server's msg text is shown.
                if (result.optInt("error") == 0) {
                    AppUtils.showToast(thisActivity, "记录保存成功");
                } else {
                    AppUtils.showToast(thisActivity, result.optString("msg"));
                }
            } else {
                AppUtils.showToast(thisActivity, "连接服务器失败，请重试~");
            }

            // 重新加载历史记录
            page = 0;
            new LoadRecordsTask().execute("");
        }
    }


    // 删除记录任务
    class DeleteRecordTask extends AsyncTask<String, Integer, String> {

        private JSONObject result;
        private int recordId;

        public DeleteRecordTask(int recordId) {
            this.recordId = recordId;
        }

        @Override
        protected String doInBackground(String... strings) {

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            String userid = sessionPrefs.getString("uid");
            String userToken = sessionPrefs.getString("userId");
            userid = userid.equals("none") ? "0" : userid;
            try {
                reqEntity.addPart("userid", new StringBody("" + userid, Charset.forName("UTF-8")));
                reqEntity.addPart("token", new StringBody("" + userToken, Charset.forName("UTF-8")));
                // The id is the row's f_id, taken from the long-pressed view's holder.
                reqEntity.addPart("id", new StringBody(recordId + "", Charset.forName("UTF-8")));

                result = apiClient.post("ContractionsDelete", reqEntity);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (result != null) {
                // Only a successful delete reloads the list; a failed one leaves the rows as they
                // are.
                if (result.optInt("error") == 0) {
                    AppUtils.showToast(thisActivity, "删除成功~");
                    page = 0;
                    new LoadRecordsTask().execute("");
                } else {
                    AppUtils.showToast(thisActivity, result.optString("msg"));
                }
            } else {
                AppUtils.showToast(thisActivity, "连接服务器失败，请重试~");
            }
        }
    }

    // 获取记录数据
    class LoadRecordsTask extends AsyncTask<String, Integer, String> {

        LoadingDialog loadingDialog;  // 等待框
        JSONObject response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is dismissed both in onPostExecute and in onCancelled, so neither path
            // leaves it on screen.
            loadingDialog = AppUtils.showLoadingDialog(thisActivity);
        }

        @Override
        protected String doInBackground(String... strings) {

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            String userid = sessionPrefs.getString("uid");
            String userToken = sessionPrefs.getString("userId");
            userid = userid.equals("none") ? "0" : userid;
            try {
                reqEntity.addPart("userid", new StringBody("" + userid, Charset.forName("UTF-8")));
                reqEntity.addPart("token", new StringBody("" + userToken, Charset.forName("UTF-8")));
                // The page number is read here, on the worker thread, so the value set just before
                // execute is the one sent.
                reqEntity.addPart("page", new StringBody("" + page, Charset.forName("UTF-8")));

                response = apiClient.post("ContractionsGet", reqEntity);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            listView.stopRefresh();
            listView.stopLoadMore();
            AppUtils.dismissLoadingDialog(thisActivity, loadingDialog);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            AppUtils.dismissLoadingDialog(thisActivity, loadingDialog);
            listView.stopRefresh();
            listView.stopLoadMore();

            // A null response comes from an exception or an empty reply; the rows are kept, but
            // the tip is shown and load-more is turned off.
            if (response == null) {
                AppUtils.showToast(thisActivity, "请求数据失败");
                emptyTipText.setVisibility(View.VISIBLE);
                listView.setPullLoadEnable(false);
                return;
            }

            // A server error has the same effect as a null response, but without a toast.
            if (response.optInt("error") != 0) {
                emptyTipText.setVisibility(View.VISIBLE);
                listView.setPullLoadEnable(false);
                return;
            }

            emptyTipText.setVisibility(View.GONE);
            listView.setPullLoadEnable(true);

            // Later pages are appended after the current rows; for example, 20 rows plus a 10-item
            // page fill indexes 20 to 29.
            if (page != 0) {
                JSONArray plist = response.optJSONArray("list");
                int length =   records.length();
                for (int i = 0; i < plist.length(); i++ ) {
                    try {
                        records.put(length + i, plist.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Only page-0 responses update totalPages, and a page-0 reply without a list keeps
                // the old rows.
                totalPages = response.optInt("total");
                if (response.optJSONArray("list") != null) {
                    records = response.optJSONArray("list");
                }
            }

            adapter.notifyDataSetChanged();
        }
    }


    // 记录适配器
    class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The header is managed by the list itself, so the count covers record rows only.
            return records.length();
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

            RecordViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(thisActivity).inflate(2131362106, null);
                holder = new RecordViewHolder();
                holder.dateText = convertView.findViewById(2131231075);
                holder.timeText = convertView.findViewById(R.id.start);
                holder.keepText = convertView.findViewById(2131231469);
                holder.countText = convertView.findViewById(2131231420);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }
            JSONObject obj = records.optJSONObject(position);
            // A date label shows on the first row and wherever f_date differs from the row above;
            // dates A, A, B show, hide, show.
            if (position == 0) {
                holder.dateText.setVisibility(View.VISIBLE);
            } else {
                if (obj.optString("f_date").equals(records.optJSONObject(position - 1).opt("f_date"))) {
                    holder.dateText.setVisibility(View.GONE);
                } else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
            }
            holder.dateText.setText(obj.optString("f_date"));
            holder.keepText.setText(AppUtils.formatKeepTime(obj.optInt("f_keep")));
            holder.timeText.setText(obj.optString("f_time"));
            int count = obj.optInt("f_count", 0);
            // A 0 or missing f_count, as sent for the first contraction, shows "--:--"; any other
            // value is formatted as a GMT duration, so 90000 becomes "00:01:30".
            if (count != 0) {
                holder.countText.setText(durationFormat.format(count));
            } else {
                holder.countText.setText("--:--");
            }
            // Stored on the holder so the long-press handler can delete this row by id.
            holder.recordId = obj.optInt("f_id");
            return convertView;
        }
    }

    /**
     * Attached to each record row as its tag, and it also marks a long-pressed view as a record
     * row rather than the header.
     */
    class RecordViewHolder {
        TextView dateText;
        TextView timeText;
        TextView countText;
        TextView keepText;
        int recordId;
    }
}
