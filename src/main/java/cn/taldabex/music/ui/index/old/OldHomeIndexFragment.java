/*
 * Legacy home tab that stacks shortcut buttons, a hot-post list, a today list, an album strip, a
 * recommended track and an ad image into one layout, shown as the only row of a pull-to-refresh
 * XListView. initView finds and wires the views and must run before initData, which calls disList
 * and so touches xListView. initData first shows any response cached under "HomeIndex"; meanwhile
 * a DataTask posts a GetMain request off the main thread. A non-empty reply is cached again and
 * passed to loadHomeIndexMainData, which splits it into fields that setData binds to the views,
 * and pulling down repeats the request.
 */
package cn.taldabex.music.ui.index.old;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.base.BaseLazyFragment;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.Rounded.RoundedImageView;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.music.Album.AlbumInfoActivity;
import cn.taldabex.music.ui.old.music.Knowledge.KnowledgeListActivity;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.MoreKnowledgeActivity;
import cn.taldabex.music.ui.old.music.Music.MusicSpecialActivity;
import cn.taldabex.music.ui.old.music.prenataledu.HMPEducation;
import cn.taldabex.music.ui.old.music.prenataledu.PCPEducation;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class OldHomeIndexFragment extends BaseLazyFragment {
    /**
     * Created in initData and used only from DataTask.doInBackground.
     */
    private Transceiver trans;

    private SmartRefreshLayout refresh;
    private XListView xListView;

    //热门妈妈帖
    private ListView reListView;
    private ListView listView;
    /**
     * These fields hold sections of the latest response; the listeners set in setOnClick read them
     * when clicked, not when registered, so they follow later refreshes.
     */
    private JSONArray RYArray;
    private MomHotAdapter ryAdapter;
    private JSONArray TDArray;
    private ToDayAdapter tdAdapter;
    private JSONArray ZJArray;
    private LinearLayout album_layout;
    private RelativeLayout TJMusicButton;
    private TextView TJmusic;
    private TextView Timemusic;
    private JSONObject TJArray;
    private ImageView adment;
    private DataSave dataSave;
    private JSONObject adObj;

    public static OldHomeIndexFragment newInstance() {
        return new OldHomeIndexFragment();
    }

    @Override
    public void initView(@NonNull View view) {
        refresh = view.findViewById(R.id.refresh);
        xListView = view.findViewById(R.id.xListView);
        // MotherHot reads reListView and listView, which exist only once the header has been
        // inflated here.
        initHeadView();//初始化headView,放在加载数据之前
        MotherHot();
        xListView.setPullRefreshEnable(true);
        // Pull-to-refresh reruns the whole request; load-more stays empty because initHeadView
        // disables it.
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                disList();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    public void initData() {
        dataSave = DataSave.getDataSave();
        trans = new Transceiver();
        // The request finishes later on the main thread, so the cached copy loaded just below is
        // what the user sees first, and the network result replaces it.
        disList();
        JSONObject objs = dataSave.LoadObjectJson("HomeIndex");//从缓存中取出数据
        // Null means nothing is stored under this key; the views then stay empty until DataTask
        // returns.
        if (objs != null) {
            loadHomeIndexMainData(objs);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_index;
    }


    private void MotherHot() {
        reListView.setDividerHeight(0);
        listView.setDividerHeight(0);
    }

    private void initHeadView() {
        //加载headView布局
        View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.activity_index_fragment_head, xListView, false);
        reListView = itemLayout.findViewById(R.id.index_re_ListView);
        listView = itemLayout.findViewById(R.id.index_ListView);
        adment = itemLayout.findViewById(R.id.adment);
        xListView.addFooterView(itemLayout);
        // With a footer already added, ListView wraps even a null adapter in its header/footer
        // adapter, so this layout becomes the list's only row.
        xListView.setAdapter(null);
        xListView.setDividerHeight(0);
        xListView.setPullLoadEnable(false);//禁掉加载更多
        LinearLayout layout_special = itemLayout.findViewById(R.id.layout_special);
        LinearLayout layout_hmp = itemLayout.findViewById(R.id.layout_hmp);
        LinearLayout layout_pcp = itemLayout.findViewById(R.id.layout_pcp);
        ImageView tools_btn = itemLayout.findViewById(R.id.tools_btn);
        ImageView more_btn = itemLayout.findViewById(R.id.more_btn);
        ImageView icon_birth_education = itemLayout.findViewById(R.id.icon_birth_education);
        ImageView icon_early_reaction = itemLayout.findViewById(R.id.icon_early_reaction);
        ImageView icon_pregnancy_check = itemLayout.findViewById(R.id.icon_pregnancy_check);
        ImageView icon_early_birth = itemLayout.findViewById(R.id.icon_early_birth);
        ImageView icon_childcare = itemLayout.findViewById(R.id.icon_childcare);
        ImageView icon_fetal_teach = itemLayout.findViewById(R.id.icon_fetal_teach);
        ImageView icon_pregnancy_disease = itemLayout.findViewById(R.id.icon_pregnancy_disease);
        ImageView icon_know_more = itemLayout.findViewById(R.id.icon_know_more);
        album_layout = itemLayout.findViewById(R.id.album_layout);
        TJMusicButton = itemLayout.findViewById(R.id.TJMusicButton);
        TJmusic = itemLayout.findViewById(R.id.TJmusic);
        Timemusic = itemLayout.findViewById(R.id.Timemusic);
        //专辑
        layout_special.setOnClickListener((v) -> startActivity(new Intent(mContext, MusicSpecialActivity.class)));

        //母婴工具
        tools_btn.setOnClickListener((v) -> {
            // Uses the static MainActivity.mActivity, so that activity must exist; both its tab
            // state and vPager_tab are moved to index 2.
            MainActivity.mActivity.changeTabHight(2);
            MainActivity.mActivity.vPager_tab.setCurrentItem(2);
        });
        //hmp
        layout_hmp.setOnClickListener((v) -> startActivity(new Intent(mContext, HMPEducation.class)));
        //pcp
        layout_pcp.setOnClickListener((v) -> startActivity(new Intent(mContext, PCPEducation.class)));
        //胎儿发育
        icon_birth_education.setOnClickListener((v) -> {
            // Each knowledge icon opens KnowledgeListActivity with the same two extras, a category
            // id in aid and the title shown for it; only those two values differ between the
            // listeners.
            Intent intent = new Intent();
            intent.putExtra("aid", "15");
            intent.putExtra("title", "胎儿发育");
            intent.setClass(mContext, KnowledgeListActivity.class);
            mContext.startActivity(intent);
        });
        //早孕反应
        icon_early_reaction.setOnClickListener((v) -> {
            Intent intent = new Intent();
            intent.putExtra("aid", "16");
            intent.putExtra("title", "早孕反应");
            intent.setClass(mContext, KnowledgeListActivity.class);
            mContext.startActivity(intent);

        });
        //孕期检查
        icon_pregnancy_check.setOnClickListener((v) -> {
            Intent intent = new Intent();
            intent.putExtra("aid", "17");
            intent.putExtra("title", "孕期检查");
            intent.setClass(mContext, KnowledgeListActivity.class);
            mContext.startActivity(intent);
        });

        //流产早产
        icon_early_birth.setOnClickListener((v) -> {
            Intent intent = new Intent();
            intent.putExtra("aid", "18");
            intent.putExtra("title", "流产早产");
            intent.setClass(mContext, KnowledgeListActivity.class);
            mContext.startActivity(intent);
        });
        //养育百科
        icon_childcare.setOnClickListener((v) -> {
            Intent intent = new Intent();
            intent.putExtra("aid", "19");
            intent.putExtra("title", "养育百科");
            intent.setClass(mContext, KnowledgeListActivity.class);
            // This startActivity is the fragment's own, unlike the mContext.startActivity calls
            // above; both open the same screen.
            startActivity(intent);
        });
        //胎教
        icon_fetal_teach.setOnClickListener((v) -> {
            Intent intent = new Intent();
            intent.putExtra("aid", "27");
            intent.putExtra("title", "胎教");
            intent.setClass(mContext, KnowledgeListActivity.class);
            startActivity(intent);
        });
        //孕期疾病
        icon_pregnancy_disease.setOnClickListener((v) -> {
            Intent intent = new Intent();
            intent.putExtra("aid", "28");
            intent.putExtra("title", "孕期疾病");
            intent.setClass(mContext, KnowledgeListActivity.class);
            startActivity(intent);
        });
        //了解更多
        icon_know_more.setOnClickListener((v) -> Utils.goToActivity(mContext, MoreKnowledgeActivity.class));
        more_btn.setOnClickListener((v) -> Utils.goToActivity(mContext, MoreKnowledgeActivity.class));

    }

    /**
     * 设置专辑
     *
     * @param json
     */
    public void setGridViewAttri(JSONArray json) {
        json.length();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 90dp converted to pixels; with a density of 2.0, for example, each item is 180 px wide
        // and, below, 180 + 80 = 260 px tall.
        int itemWidth = (int) (90 * metrics.density);
        DataSave dataSave = DataSave.getDataSave();
        // Clears the items from an earlier setData so that a refresh does not append a second set.
        album_layout.removeAllViews();
        for (int i = 0; i < json.length(); i++) {
            View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.smarter_layout_ablum_item, null);
            TextView name = view.findViewById(R.id.images_name);

            RoundedImageView imageView = view.findViewById(R.id.images_src_img);
            String title_name = json.optJSONObject(i).optString("f_name");
            // Names longer than 6 characters keep their first 5 plus "..."; a 6-character name
            // stays whole, and a 7-character one becomes its first 5 characters plus "...".
            if (title_name.length() > 6) {
                title_name = title_name.substring(0, 5) + "...";
            }
            name.setText(title_name);
            // Stored flag, read for each item; with a value of 1 and no Wi-Fi, remote covers are
            // replaced by the no_cover image.
            int isWifi = dataSave.Load_Int("isWifi");

            // A bundled drawable named "special_" plus f_picurl takes priority over any download;
            // getIdentifier returns 0 when no such drawable exists, which falls through to the
            // network branch.
            String pic_name = "special_" + json.optJSONObject(i).optString("f_picurl");
            int resId = mContext.getResources().getIdentifier(pic_name, "drawable", mContext.getPackageName());
            if (resId != 0) {
                imageView.setImageResource(resId);
            } else {
                if (!Utils.isWifi(mContext) && isWifi == 1) {
                    imageView.setImageResource(R.drawable.no_cover);
                } else {
                    Utils.asyncImageLoad(json.optJSONObject(i).optString("f_picurl"), imageView, null, R.drawable.no_cover);
                }
            }
            LinearLayout.LayoutParams scanParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            scanParams.height = itemWidth + 80;
            scanParams.width = itemWidth;
            // A 30 px left gap between albums and none before the first, so the strip starts
            // flush.
            if (i != 0) {
                scanParams.setMargins(30, 0, 0, 0);
            }
            view.setLayoutParams(scanParams);
            album_layout.addView(view);
            // Copy of i, because the lambda can only capture an effectively final variable.
            int finalI = i;
            view.setOnClickListener((v) -> {
                Intent intent = new Intent();
                JSONObject job = json.optJSONObject(finalI);
                if (job.optString("f_id") != null) {
                    intent.putExtra("f_id", "" + job.optString("f_id"));
                    intent.setClass(mContext, AlbumInfoActivity.class);
                    startActivity(intent);
                }
            });

        }

    }


    /**
     * Expands a ListView to the full height of all its rows, so that it can sit inside the outer
     * scrolling list without scrolling on its own.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is built fresh with a null convertView and measured unconstrained by
            // measure(0, 0), that is, with UNSPECIFIED width and height.
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem != null) {
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows; for example, 3 rows of 100 px with divider
        // 0, as MotherHot sets, give 300 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    /**
     * Runs one GetMain request: onPreExecute shows a wait dialog on the main thread,
     * doInBackground fetches into obj, and onPostExecute caches and binds the result. As an inner
     * class it reads this fragment's trans, xListView and dataSave.
     */
    public class DataTask extends AsyncTask<String, String, String> {
        /**
         * Stays null when the request throws, which onPostExecute treats as a failure.
         */
        public JSONObject obj;
        public AppProgressDialog waitdialog;

        private DataTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            xListView.setPullRefreshEnable(true);
            // Shown on MainActivity's static instance rather than on this fragment's context.
            waitdialog = Utils.showWait(MainActivity.mActivity);
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                FormBody.Builder builder = new FormBody.Builder();
                // The only form field sent with the GetMain call.
                builder.add("version", "306");
                obj = trans.getMusicJSONObject("GetMain", builder);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            // The result string is unused; the reply is handed over through obj instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.hideWait(waitdialog);
            // On failure only the refresh indicator stops; whatever is on screen, cached or from
            // earlier, stays.
            if (obj == null) {
                xListView.stopRefresh();
                return;
            }

            // An empty object is neither cached nor bound, so it cannot overwrite a good cached
            // copy.
            if (obj != null && obj.length() != 0) {
                // Saved under the same key that initData reads on the next start.
                dataSave.SaveJson(obj, "HomeIndex");
                loadHomeIndexMainData(obj);
            }

            xListView.stopRefresh();
            xListView.setRefreshTime(Utils.getStrTimeLastResh(0)); //设置上次刷新的时间
            xListView.setPullRefreshEnable(true);
            if (waitdialog != null) {
                Utils.hideWait(waitdialog);
            }
        }

    }

    /**
     * 刷新数据
     */
    public void disList() {
        long start = System.currentTimeMillis();
        // Only an available connection, as reported by Utils.isNetWorkAvailable, starts a request;
        // otherwise the pull indicator is stopped and a toast asks the user to connect.
        boolean isWifi = Utils.isNetWorkAvailable(mContext);
        if (isWifi) {
            new DataTask().execute();
            long end = System.currentTimeMillis();
            new StringBuilder().append(end - start).append("initData 毫秒");
        } else {
            xListView.stopRefresh();
            Utils.showMessageToast(mContext, "网络请求数据失败，请打开wifi或移动数据连接");
        }
    }

    /**
     * A missing key sets the matching field to null; setData then skips that section and leaves
     * its previous views in place.
     */
    private void loadHomeIndexMainData(JSONObject obj) {
        RYArray = obj.optJSONArray("bbs");
        TDArray = obj.optJSONArray("today");
        ZJArray = obj.optJSONArray("homeSpecial");
        TJArray = obj.optJSONObject("music");
        adObj = obj.optJSONObject("adment");
        setData();
    }

    public void setData() {
        if (RYArray != null && RYArray.length() != 0) {
            ryAdapter = new MomHotAdapter(mContext, RYArray);
            // A new adapter is set on every refresh and the list height is recomputed, since the
            // row count may have changed.
            reListView.setAdapter(ryAdapter);
            setListViewHeightBasedOnChildren(reListView);
        }
        if (TDArray != null && TDArray.length() != 0) {
            tdAdapter = new ToDayAdapter(TDArray, mContext);
            listView.setAdapter(tdAdapter);
            setListViewHeightBasedOnChildren(listView);
        }
        if (ZJArray != null && ZJArray.length() != 0) {
            setGridViewAttri(ZJArray);
        }

        if (TJArray != null && TJArray.length() != 0) {
            TJmusic.setText(TJArray.optString("f_name"));
            Timemusic.setText(TJArray.optString("f_music_size"));
        }
        // The ad image is shown only for a non-empty adment object and hidden otherwise, including
        // when a refresh drops it.
        if (adObj != null && adObj.length() != 0) {
            adment.setVisibility(View.VISIBLE);
            Utils.asyncImageLoad(adObj.optString("f_picurl"), adment, null, 0);
            adment.setOnClickListener((v) -> Utils.checkGoto(mContext, adObj.optString("f_from"), adObj.optString("f_art_id"), adObj));
        } else {
            adment.setVisibility(View.GONE);
        }

        // Registered again on every setData call, replacing the previous listener; it checks
        // TJArray at click time, so a click does nothing while no track has been received.
        TJMusicButton.setOnClickListener((v) -> {
            if (TJArray != null && TJArray.length() != 0) {
                Intent intent = new Intent();
                // Hands the track to the player by broadcast: msg names the action, f_file is
                // empty and isOnline is true, and every value except isOnline is sent as a string.
                intent.setAction("cn.taldabex.music");
                intent.putExtra("msg", "addAndPlayMusic");
                intent.putExtra("f_id", "" + TJArray.optString("f_id"));
                intent.putExtra("f_name", "" + TJArray.optString("f_name"));
                intent.putExtra("f_music_size", "" + TJArray.optString("f_music_size"));
                intent.putExtra("f_file", "");
                intent.putExtra("isOnline", true);
                mContext.sendBroadcast(intent); // 发送广播添加并播放音乐
                Utils.showMessageToast(mContext, "已经添加到播放器");
            }
        });
        setOnClick();
    }

    public void setOnClick() {

        // position indexes the arrays directly, because these inner lists have no header or footer
        // rows.
        reListView.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject obj1 = RYArray.optJSONObject(position);
            Utils.checkGoto(mContext, obj1.optString("f_from"), obj1.optString("f_art_id"), obj1);
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject obj1 = TDArray.optJSONObject(position);
            Utils.checkGoto(mContext, obj1.optString("f_from"), obj1.optString("f_art_id"), obj1);
        });
    }
}
