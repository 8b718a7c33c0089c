/*
 * A lazily loaded fragment that shows a list of tool icons, three per row, below a banner carousel
 * header, and opens a tool screen when an icon or banner is tapped. Both initData and
 * pull-to-refresh go through a network check and a 5-second throttle, then start ImgTask, which
 * fetches banner data off the main thread. Its result goes to loadTopBannerData, which picks one
 * of two title/icon array pairs by an integer flag in the response, sets up the list adapter, and
 * then creates or updates the banner adapter. The static str and imgId arrays are shared with
 * ListAdapter and are always assigned before that adapter is created.
 */
package cn.taldabex.music.ui.old.music.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.music.ui.base.BaseLazyFragment;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager.AutoScrollViewPager;
import cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager.CirclePage;
import cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager.ImagePagerAdapter;
import cn.taldabex.music.ui.old.music.Knowledge.KnowledgeActivity;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.More.MoreYJTXActivity;
import cn.taldabex.music.ui.old.music.Tools.EatWhatActivity;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityBC;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityBaby;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityBuyCate;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityDream;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityGS;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityTD;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityTZ;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityTaoBaoIndex;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityXX;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityYCQ;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityYingyang;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;
import cn.taldabex.music.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具箱界面----->>BaseLazyFragment
 */
public class ToolsIndexFragment extends BaseLazyFragment implements XListView.IXListViewListener {
    private Transceiver Transceiver;//网络请求对象
    private DataSave dataSave;//本地存储对象
    private XListView listView;//可刷新列表
    private String freshTime;//刷新时间
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first call to getPagerData or onRefresh always passes the throttle
     * check.
     */
    private long lastTime;//上次刷新时间，为了防止多次频繁的刷新，增加了时间控制不能5s刷新超过一次
    private ImgTask imgTask;
    /**
     * Array of banner JSON objects; each is read for "f_picurl", "f_from" and "f_art_id" by
     * MyPagerAdapter.
     */
    private JSONArray flashArray;//轮播列表图片
    private ListAdapter adapter;//toolfragment的适配器
    private View menu_view;
    private CirclePage indicator;//轮播圆点


    private AutoScrollViewPager viewPager;
    MyPagerAdapter imagePagerAdapter;
    /**
     * Chooses between firstLoadAdv, which builds the banner adapter, and loadAdv, which only swaps
     * data into the existing adapter.
     */
    private boolean isFirstLoadAdv = true;//是否是第一次加载


    /**
     * Titles are index-aligned with OldimgId, which has the same 13 entries, so str[i] labels the
     * icon imgId[i] in ListAdapter.
     */
    public static String[] Oldstr = {"妈妈必备","能不能吃","胎梦解析","生男生女","孕检提醒","怀孕周期表","B超单","胎动计数器"
            ,"宫缩计时器","胎儿体重计算器","预产期计算","宝宝血型测试","营养计算器"};
    /**
     * Same as Oldstr without its first and third entries; index-aligned with the 11 entries of
     * NewimgId.
     */
    public static String[] NewStr = {"能不能吃","生男生女","孕检提醒","怀孕周期表","B超单","胎动计数器"
            ,"宫缩计时器","胎儿体重计算器","预产期计算","宝宝血型测试","营养计算器"};
    /**
     * Icon ids double as tool keys, because MenuTouch picks the target screen by comparing against
     * these drawable ids.
     */
    private Integer[] OldimgId = {R.drawable.tool_i03_buycate,R.drawable.tool_i05_eatwhat,R.drawable.tool_i07_dream,R.drawable.tool_i01_baby,R.drawable.tool_i17_yjtx,R.drawable.tool_i18_zhouqi,
            R.drawable.tool_i02_bc,R.drawable.tool_i12_td,R.drawable.tool_i11_gs,R.drawable.tool_i13_tz,
            R.drawable.tool_i15_ycq,R.drawable.tool_i14_xx,R.drawable.tool_i16_yingyang};

    //声明组件数组
    private Integer[] NewimgId = {
            R.drawable.tool_i05_eatwhat,
            R.drawable.tool_i01_baby,
            R.drawable.tool_i17_yjtx,
            R.drawable.tool_i18_zhouqi,
            R.drawable.tool_i02_bc,
            R.drawable.tool_i12_td,
            R.drawable.tool_i11_gs,
            R.drawable.tool_i13_tz,
            R.drawable.tool_i15_ycq,
            R.drawable.tool_i14_xx,
            R.drawable.tool_i16_yingyang
    };

    public static List<ViewHolder>             lists;          // 缓存的列表
    /**
     * Assigned together with str in loadTopBannerData; ListAdapter and the click handlers read
     * both, so the two arrays must stay the same length.
     */
    public static Integer[] imgId;
    public static String[] str;
    public static boolean isChanged;
    private Activity thisActivity;
    /**
     * Static handle to the latest instance, set in both the constructor and initView.
     */
    public static ToolsIndexFragment mFragment;

    //代码配置把自己配置到一个变量上
    public ToolsIndexFragment() {
        // The host activity is taken from MainActivity's static field rather than from
        // getActivity(), so it is available before the fragment is attached.
        mFragment = this;
        thisActivity = MainActivity.mActivity;
    }

    @Override
    public void initView(@NonNull View contentView) {
        // Reassigned here so the static handle and activity refer to the instance whose view is
        // being built, even if the constructor ran for an earlier instance.
        mFragment = this;
        thisActivity = MainActivity.mActivity;
        Transceiver = new Transceiver();
        // 获取ListView实例对象  刷新
        listView = (XListView) contentView.findViewById(R.id.tools_listView);
        // Only pull-to-refresh is used; loading more is disabled, which matches the empty
        // onLoadMore callbacks.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setDividerHeight(0);
        inflater = (LayoutInflater) thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Banner header view, inflated with no parent; initViewPager sizes its pager and adds it
        // to the list as a header.
        menu_view = inflater.inflate(R.layout.tools_view_new, null);
        // 获得单例本地存储对象
        dataSave = DataSave.getDataSave();
        initViewPager();
        // The list's refresh callback is this anonymous listener, which routes to getPagerData.
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                getPagerData();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }


    @Override
    public void initData() {
        getPagerData();
    }

    // 根据网络请求数据 toolActivity
    private void getPagerData(){
        // Without a network connection, shows a toast and ends the refresh spinner so the list
        // does not stay in its refreshing state.
        if (Utils.isNetWorkAvailable(thisActivity)) {
            // Throttle: a second refresh within 5000 ms of the last started one just closes the
            // spinner. For example, with lastTime at 10000 and now at 13000, the difference is
            // 3000, so no request is sent.
            if (System.currentTimeMillis() - lastTime < 5000){
                listView.stopRefresh();
                return;
            }
            imgTask=new ImgTask();
            imgTask.execute("");
            // lastTime is stamped when the task starts, not when it finishes, so the 5-second
            // window counts from the request.
            lastTime = System.currentTimeMillis();
            freshTime = Utils.getStrTimeLastResh(lastTime);
            listView.setRefreshTime("" + freshTime);
        }else{
            Utils.showMessageToast( thisActivity, "网络连接错误，请打开wifi或数据网络");
            listView.stopRefresh();
        }
    }



    //初始化轮播配置
    private void initViewPager() {
        viewPager = (AutoScrollViewPager) menu_view.findViewById(R.id.index_viewpager);
        int width = thisActivity.getWindowManager().getDefaultDisplay().getWidth();
        // Banner height is fixed at 3/8 of the screen width; for example, a 1080 px wide screen
        // gives 1080*3/8 = 405 px.
        viewPager.setLayoutParams(new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  width * 3 /8)  );
        indicator = (CirclePage) menu_view.findViewById(R.id.indicator);
        // The header goes into the list here, while no adapter is set yet, because ListAdapter is
        // only created after the first response arrives.
        listView.addHeaderView(menu_view);
    }

    /**
     * Maps a tapped icon's drawable id to the screen it opens and starts it from the given
     * activity. Each branch sets one target class. The contraction-timer icon also requires a
     * login, as checked below.
     */
    public static void MenuTouch( Activity activity, int imgId ) {
        Intent intent = new Intent();
        //淘宝首页
        if (imgId == R.drawable.gd_tool_taobao) {
            intent.setClass(activity, ToolActivityTaoBaoIndex.class);
        }
        //妈妈必备
        else if(imgId == R.drawable.tool_i03_buycate) {
            intent.setClass(activity, ToolActivityBuyCate.class);
        }
        //胎儿体重计算器
        else if(imgId == R.drawable.tool_i13_tz) {
            intent.setClass(activity, ToolActivityTZ.class);
        }
        //胎梦解析
        else if(imgId == R.drawable.tool_i07_dream){
            intent.setClass(activity, ToolActivityDream.class);
        }
        //生男生女
        else if(imgId == R.drawable.tool_i01_baby){
            intent.setClass(activity, ToolActivityBaby.class);
        }

     //宝宝血型测试
        else if(imgId == R.drawable.tool_i14_xx){
            intent.setClass(activity, ToolActivityXX.class);
        }

     //孕检提醒
        else if(imgId == R.drawable.tool_i17_yjtx){
            intent.setClass(activity, MoreYJTXActivity.class);
        }

        //预产期计算
        else if(imgId == R.drawable.tool_i15_ycq){
            intent.setClass(activity, ToolActivityYCQ.class);
        }

        //营养计算器
        else if(imgId == R.drawable.tool_i16_yingyang){
            intent.setClass(activity, ToolActivityYingyang.class);
        }

        //怀孕周期表
        else if(imgId == R.drawable.tool_i18_zhouqi){
            intent.setClass(activity, KnowledgeActivity.class);
        }

     //能不能吃
        else if(imgId == R.drawable.tool_i05_eatwhat){
            intent.setClass(activity, EatWhatActivity.class);
        }

     //宫缩计时器，需要先登录
        else if(imgId == R.drawable.tool_i11_gs){
            // When not logged in, the login screen is opened instead, and the fully qualified
            // class name of the timer screen is passed in the "activity" extra.
            if ( Utils.isLogin() ){
                intent.setClass(activity, ToolActivityGS.class);
            }else {
                intent.putExtra("activity","cn.taldabex.music.ui.old.music.Tools.ToolActivityGS");
                intent.setClass(activity, UserLoginActivity.class);
            }
        }
     //胎动计数器
        else if(imgId == R.drawable.tool_i12_td){
            intent.setClass(activity, ToolActivityTD.class);
        }
        //B超单
        else if(imgId == R.drawable.tool_i02_bc){
            intent.setClass(activity, ToolActivityBC.class);
        }

        activity.startActivity(intent);
    }

    /**
     * Applies a GetToolsFlash response: takes the "flash" array, chooses which icon set to show,
     * refreshes the list, then shows, hides, creates or updates the banner.
     */
    private void loadTopBannerData( JSONObject obj ) {
        flashArray = obj.optJSONArray("flash");//图片列表
        // optInt returns 0 when the key is missing, so a response without this flag gets the
        // 11-entry New arrays; any nonzero value selects the 13-entry Old arrays.
        if (obj.optInt("taobao") == 0){
            str = NewStr;
            imgId = NewimgId;
        }else{
            str = Oldstr;
            imgId = OldimgId;
        }
        // The adapter is created only now, after str and imgId are set, because getCount reads
        // str.length and would fail on a null array. Later responses only notify, so the row count
        // is recomputed if the icon set switched.
        if (adapter == null) {
            adapter = new ListAdapter();
            listView.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();
        }
        // With no banner entries the pager is hidden and no adapter is touched, so firstLoadAdv
        // and loadAdv only ever see a non-empty array.
        if (flashArray == null || flashArray.length() == 0) {
            viewPager.setVisibility(View.GONE);
            listView.stopRefresh();
            return;
        } else {
            viewPager.setVisibility(View.VISIBLE);
            listView.stopRefresh();
            if (flashArray.length() > 0) {
                if (isFirstLoadAdv){
                    firstLoadAdv( );
                    listView.stopRefresh();
                }else{
                    loadAdv( flashArray );
                    listView.stopRefresh();
                }
            }
        }
    }



    //第一次进入，初始化广告模块
    public void firstLoadAdv( ) {
        // Runs once. It builds the banner adapter in looping mode on the current flashArray field,
        // with a 5-second auto-scroll interval and one indicator dot per banner.
        isFirstLoadAdv = false;
        imagePagerAdapter = new MyPagerAdapter(thisActivity, true, flashArray);
        viewPager.setAdapter(imagePagerAdapter);
        indicator.setCount(flashArray.length());
        viewPager.setCycle(true);
        viewPager.setInterval(5000);
        // With a single banner, auto-scroll is not started here and the indicator's visibility is
        // left as the layout sets it.
        if (flashArray.length() > 1) {
            //图片数量大于1时自动轮播
            viewPager.startAutoScroll();
            indicator.setVisibility(View.VISIBLE);
        }
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());//监听器
    }

    //刷新轮播数据
    private void loadAdv( JSONArray pagerArry ) {
        imagePagerAdapter.setData(pagerArry);
        imagePagerAdapter.flashArray = pagerArry;
        // size is the modulus used by getPosition, so it must match the new array. Otherwise
        // looping positions could index past the end, or skip entries.
        imagePagerAdapter.size = pagerArry.length();
        indicator.setCount(pagerArry.length());
        imagePagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only while the fragment is resumed; onPause stops it.
        viewPager.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        viewPager.stopAutoScroll();
    }

    /**
     * Same network check and 5-second throttle as getPagerData.
     */
    @Override
    public void onRefresh() {
        if (Utils.isNetWorkAvailable(thisActivity)) {
            if (System.currentTimeMillis() - lastTime < 5000){
                listView.stopRefresh();
                return;
            }

            //开始刷新
            imgTask=new ImgTask();
            imgTask.execute("");
            lastTime = System.currentTimeMillis();
            freshTime = Utils.getStrTimeLastResh(lastTime);
            listView.setRefreshTime("" + freshTime);
        }else{
            Utils.showMessageToast( thisActivity, "网络连接错误，请打开wifi或数据网络");
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {

    }

    // toolFragment的listview
    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rounds up, so a partial last row still appears. With 13 entries: 13/3 = 4, remainder
            // 1, so 5 rows. With 11 entries: 4 rows.
            if (str.length % 3 == 0){
                return str.length/3;
            }else{
                return 1 + (str.length/3);
            }
        }

        @Override
        public Object getItem(int position) {
            // Rows are not selected as items; taps are handled per image in getView, so no item
            // object or id is needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            View tempConvertView = convertView;
            if (tempConvertView == null) {
                tempConvertView = LayoutInflater.from(thisActivity).inflate(R.layout.tool_xlistview_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.img1 = (ImageView) tempConvertView.findViewById(R.id.tool_xlistview_item_imgOne);
                viewHolder.img2 = (ImageView) tempConvertView.findViewById(R.id.tool_xlistview_item_imgTwo);
                viewHolder.img3 = (ImageView) tempConvertView.findViewById(R.id.tool_xlistview_item_imgThree);
                viewHolder.title1 = (TextView) tempConvertView.findViewById(R.id.tool_xlistview_item_titleOne);
                viewHolder.title2 = (TextView) tempConvertView.findViewById(R.id.tool_xlistview_item_titleTwo);
                viewHolder.title3 = (TextView) tempConvertView.findViewById(R.id.tool_xlistview_item_titleThree);
                tempConvertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) tempConvertView.getTag();
            }
            // Recycled row views may have had slots hidden by an earlier short last row, so the
            // first slot is made visible again on every bind.
            viewHolder.title1.setVisibility( View.VISIBLE );
            viewHolder.img1.setVisibility( View.VISIBLE );
            viewHolder.img1.setImageResource(imgId[position * 3]);
            // Listeners are recreated on each bind, so they capture this row's position and not
            // the one the recycled view last showed.
            viewHolder.img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击第一个图片
                    MenuTouch(thisActivity , imgId[position * 3]);
                }
            });
            viewHolder.title1.setText( str[position*3] );
            // Slots beyond the end of imgId are hidden. With 11 icons, row 3 shows indices 9 and
            // 10, and hides its third slot because 11 is not less than 11.
            if ( position*3 + 1 < imgId.length ){
                viewHolder.title2.setVisibility( View.VISIBLE );
                viewHolder.img2.setVisibility( View.VISIBLE );
                viewHolder.img2.setImageResource(imgId[position * 3 + 1]);
                viewHolder.title2.setText( str[position*3+1] );
                viewHolder.img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MenuTouch(thisActivity , imgId[position * 3 + 1]);
                    }
                });
            }else{
                viewHolder.title2.setVisibility( View.GONE );
                viewHolder.img2.setVisibility( View.GONE );
            }

            if ( position*3 + 2 < imgId.length ){
                viewHolder.title3.setVisibility( View.VISIBLE );
                viewHolder.img3.setVisibility( View.VISIBLE );
                viewHolder.img3.setImageResource(imgId[position * 3 + 2]);
                viewHolder.title3.setText( str[position*3+2] );
                viewHolder.img3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击第三个图片
                        MenuTouch(thisActivity , imgId[position * 3 + 2]);
                    }
                });
            }else{
                viewHolder.title3.setVisibility( View.GONE );
                viewHolder.img3.setVisibility( View.GONE );
            }
            return tempConvertView;
        }



    }

    /**
     * Holds the three icon/title pairs of one row; stored as the row view's tag so recycled rows
     * skip findViewById.
     */
    public static class ViewHolder {
        public ImageView img1;
        public ImageView img2;
        public ImageView img3;
        public TextView title1;
        public TextView title2;
        public TextView title3;
    }

    /**
     * Fetches banner data with a wait dialog shown. The response is passed through the obj field,
     * not the String result, which is always null.
     */
    public class ImgTask extends AsyncTask<String, String, String> {

        public JSONObject obj;
        public AppProgressDialog waitdialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog shown here is closed in onPostExecute, which runs whether the request
            // succeeded or not.
            waitdialog = Utils.showWait(thisActivity);
        }


        @Override
        public String doInBackground(String... params) {

            try {
                FormBody.Builder builder = Transceiver.getFormBodyBuilder();
                // The form carries a fixed "version" value of 306 alongside whatever fields
                // getFormBodyBuilder adds.
                builder.add("version", "" + 306);
                obj = Transceiver.getMusicJSONObject("GetToolsFlash", builder);
            } catch (JSONException e) {
                // On a JSON or IO failure, obj stays null and onPostExecute skips the data update.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.hideWait(waitdialog);
            // A null or empty response leaves the current list and banner as they are; only the
            // spinner is stopped below.
            if (obj == null || obj.length() == 0) {

            } else {
                loadTopBannerData(obj);
            }
            listView.stopRefresh();
        }

    }

    //左右滑动图标，重写轮播图
    public class MyPagerAdapter extends ImagePagerAdapter {

        public boolean isInfiniteLoop;
        public int size;
        public int screenWidth;
        public Activity thisActivity;
        public JSONArray flashArray;

        public MyPagerAdapter(Activity thisActivity, boolean isInfiniteLoop, JSONArray flashArray) {
            super(thisActivity, isInfiniteLoop, flashArray);
            // Screen width is read once and used both for the default 3/8 height and to scale the
            // height of loaded images.
            screenWidth = thisActivity.getWindowManager().getDefaultDisplay().getWidth();
            this.flashArray = flashArray;
            this.thisActivity = thisActivity;
            this.isInfiniteLoop = isInfiniteLoop;
            this.size = flashArray.length();
        }

        @Override
        public View getView(final int position, View view, ViewGroup container) {
            final MyPagerAdapter.ViewHolder holder;
            if (view == null) {
                holder = new MyPagerAdapter.ViewHolder();
                // Each new page view is given a default height of 3/8 of the screen width until
                // its image loads.
                view = LayoutInflater.from(thisActivity).inflate(R.layout.flash_view_item, null);
                holder.imageView = (ImageView) view.findViewById(R.id.adv_image);
                RelativeLayout.LayoutParams layoutParams = new  RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  screenWidth * 3 /8);
                holder.imageView.setLayoutParams( layoutParams );
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.waiting_bar);
                view.setTag(holder);
            } else {
                holder = (MyPagerAdapter.ViewHolder) view.getTag();
            }
            //广告点击监听
            holder.imageView.setOnClickListener((View v)-> {
                // Entries whose "f_from" is "TL" open a tool screen chosen by the numeric
                // "f_art_id". All other sources go to Utils.checkGoto with the source, the id as a
                // string, and the whole entry.
                if (flashArray.optJSONObject( getPosition(position) ).optString("f_from").equals("TL")){
                    MenuGOto(flashArray.optJSONObject( getPosition(position) ).optInt("f_art_id")); //跳转
                }else{
                    JSONObject advJson = flashArray.optJSONObject( getPosition(position) );
                    Utils.checkGoto(thisActivity, flashArray.optJSONObject( getPosition(position) ).optString("f_from"),
                            "" + flashArray.optJSONObject( getPosition(position) ).optString("f_art_id"), advJson);
                }
            });
            // Any URL of two or more characters is loaded with Glide. Otherwise the default banner
            // drawable is shown.
            if (flashArray.optJSONObject( getPosition(position) ).optString("f_picurl").length() > 1){
                Glide.with(thisActivity).load(flashArray.optJSONObject( getPosition(position) ).optString("f_picurl")).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (holder.progressBar != null){
                            holder.progressBar.setVisibility(View.GONE);
                        }
                        // Returning false lets Glide continue its normal failure handling; the
                        // listener only hides the progress bar.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Resizes the page to the image's aspect ratio at full screen width. For
                        // example, a 1600x600 image on a 1080 px screen gives h = 0.375 and a
                        // height of 405 px.
                        double h = (double) resource.getMinimumHeight() / resource.getMinimumWidth();
                        int height = (int) (screenWidth * h);
                        // If the computed height truncates to 0, the default 3/8 height is kept.
                        if (height == 0){
                            return false;
                        }
                        RelativeLayout.LayoutParams layoutParams = new  RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  height);
                        holder.imageView.setLayoutParams(layoutParams);
                        holder.progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide still set the image into holder.imageView
                        // itself.
                        return false;
                    }
                }).into(holder.imageView);
            }else{
                holder.imageView.setImageResource(R.drawable.pic_banner_default);
            }
            return view;
        }

        public final int getPosition(int position) {
            // In looping mode the pager reports positions beyond the data size, so they are
            // wrapped. With size 3, page 7 maps to entry 1. Otherwise the position is used
            // unchanged.
            return isInfiniteLoop ? position % size : position;
        }

        /**
         * 根据编号跳转到对应的工具页面
         */
        public void  MenuGOto(int position) {
            Intent intent = new Intent();
            switch (position) {
                case 0:
                    intent.setClass(thisActivity, ToolActivityTZ.class);
                    thisActivity.startActivity(intent);
                    break;
                case 16:
                    intent.setClass(thisActivity, EatWhatActivity.class);
                    thisActivity.startActivity(intent);
                    break;
                case 17:
                    intent.setClass(thisActivity, ToolActivityBuyCate.class);
                    thisActivity.startActivity(intent);
                    break;
                case 15:
                    intent.setClass(thisActivity, ToolActivityDream.class);
                    thisActivity.startActivity(intent);
                    break;
                case 14:
                    intent.setClass(thisActivity, ToolActivityBaby.class);
                    thisActivity.startActivity(intent);
                    break;
                case 7:
                    intent.setClass(thisActivity, ToolActivityYingyang.class);
                    thisActivity.startActivity(intent);
                    break;
                case 1:
                    intent.setClass(thisActivity, ToolActivityXX.class);
                    thisActivity.startActivity(intent);
                    break;
                case 3:
                    intent.setClass(thisActivity, ToolActivityYCQ.class);
                    thisActivity.startActivity(intent);
                    break;
                case 11:
                    intent.setClass(thisActivity, ToolActivityGS.class);
                    thisActivity.startActivity(intent);
                    break;
                case 10:
                    intent.setClass(thisActivity, ToolActivityTD.class);
                    thisActivity.startActivity(intent);
                    break;
                case 12:
                    intent.setClass(thisActivity, KnowledgeActivity.class);
                    thisActivity.startActivity(intent);
                    break;
                case 13:
                    intent.setClass(thisActivity, MoreYJTXActivity.class);
                    thisActivity.startActivity(intent);
                    break;
            }
        }


        public class ViewHolder {
            public ImageView imageView;
            public ProgressBar progressBar;
        }
    }

    /**
     * Keeps the dot indicator in step with the looping pager.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Does nothing when there are no banners, which also avoids a modulo by zero.
            if (flashArray == null || flashArray.length() == 0) {

            } else {

                // Maps the looping page index to a dot; with 4 banners, page 9 selects dot 1.
                int newPosition = position % flashArray.length();
                indicator.setCurrentPage(newPosition);
            }
        }

    }

    @Override
    public int getLayoutId() {
        // Layout inflated by BaseLazyFragment and passed to initView as contentView.
        return R.layout.tools_main_view;
    }

    public static ToolsIndexFragment newInstance()
    {
        ToolsIndexFragment fragment = new ToolsIndexFragment();
        return fragment;
    }

}
