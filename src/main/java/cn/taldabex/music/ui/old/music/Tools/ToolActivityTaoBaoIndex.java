/*
 * Builds a product-detail screen whose whole scrolling content is one inflated header inside a
 * pull-to-refresh list: an image pager, a fixed-count grid, a spec list and three bottom panels
 * switched by a tab group. onLoader drives setup in a set order, with initView first because it
 * inflates the header that the later steps read from. Nested lists get fixed heights from
 * setListViewHeightBasedOnChildren so all their rows are laid out inside the header. While
 * scrolling, onScroll moves the tab group between the header's middle container and the top bar,
 * using the top bar's bottom edge recorded in onWindowFocusChanged as the threshold.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager.AutoScrollViewPager;
import cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager.CirclePage;
import cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager.ImagePagerAdapter;
import cn.taldabex.music.ui.old.music.Album.MyScrollView;

import org.json.JSONArray;

/**
 * Handles the list's refresh callbacks and the middle container's scroll callback; initView
 * registers this activity for both.
 */
public class ToolActivityTaoBaoIndex extends BasicActivity implements
        XListView.IXListViewListener, MyLinearLayout.OnScrollListener {

    private XListView xlistview;
    /**
     * The inflated header; it holds the pager, grid and lists and is attached to xlistview as its
     * only content.
     */
    private View view;
    private LinearLayout topView;
    private MyLinearLayout midView;
    /**
     * The tab row; it sits in exactly one of midView or topView at a time, and onScroll moves it
     * between them.
     */
    private View groupView;
    private MyScrollView scrollView;
    private GridView gridview;
    private ListView guige_listview;
    private ListView btm_canshu_list, btm_koubei_list;
    private ImageView btm_img;


    /**
     * Wires the toolbar view to open the shopping cart screen.
     */
    private void initClick() {
        TextView car = thisActivity.findViewById(R.id.toolbar_img_setting);
        car.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                thisActivity.startActivity(new Intent(thisActivity,
                        ToolActivityShopCar.class));

            }
        });

    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget tw = new TopWidget(thisActivity);
        tw.hidePostInvidition();
        tw.setTitle("商品详请");
        return tw;
    }

    @Override
    public void onLoader() {
        // Order matters: initView assigns the header views and lists that initAdv, initBtm and
        // initGroupView dereference, so running them earlier would hit null fields.
        initView();
        initAdv();
        initBtm();
        initClick();

    }

    @Override
    public boolean isUseAccount() {
        return false;
    }


    /**
     * Decides whether initAdv builds the pager adapter or only swaps its data.
     */
    private boolean isFirstLoadAdv = true;
    private AutoScrollViewPager viewPager;
    private CirclePage indicator;
    /**
     * Banner data; initAdv does nothing while it is null or empty.
     */
    private JSONArray flashArray;
    MyPagerAdapter imagePagerAdapter;

    private void initAdv() {

        // This emptiness check also protects MyOnPageChangeListener, whose modulo would divide by
        // zero on a zero length.
        if (flashArray != null && flashArray.length() > 0) {
            if (isFirstLoadAdv) {
                firstLoadAdv();
            } else {
                loadAdv(flashArray);
            }
        }
    }

    /**
     * Sets up the three bottom panels; the tab group created by initGroupView toggles which one is
     * visible.
     */
    private void initBtm() {

        btm_img = thisActivity.findViewById(R.id.btm_img);
        btm_img.setImageResource(R.drawable.test5);

        btm_canshu_list.setAdapter(new canshuAdapter());
        btm_koubei_list.setAdapter(new koubeiAdapter());

        // Sizing must come after setAdapter, since the helper returns 0 without touching the
        // height when no adapter is set.
        setListViewHeightBasedOnChildren(btm_canshu_list);
        setListViewHeightBasedOnChildren(btm_koubei_list);

        initGroupView();
    }


    private void initView() {
        xlistview = thisActivity.findViewById(R.id.tool_taobao_xlistview);
        // Only pull-to-refresh is on; onRefresh ends it at once, so a pull just shows and
        // dismisses the indicator.
        xlistview.setPullLoadEnable(false);
        xlistview.setDividerHeight(0);
        xlistview.setPullRefreshEnable(true);
        xlistview.setXListViewListener(this);

        // Inflated without a parent because it is handed to addHeaderView below.
        view = LayoutInflater.from(thisActivity).inflate(
                R.layout.tool_taobao_index_list_head_view, null);

        topView = thisActivity.findViewById(R.id.taobao_topView);
        // Raises the top bar above the list so the tab group, once moved into it, draws over the
        // scrolled content.
        topView.bringToFront();
        midView = view.findViewById(R.id.taobao_index_minView);
        midView.setOnScrollListener(this);

        btm_canshu_list = view.findViewById(R.id.btm_listview);
        btm_koubei_list = view.findViewById(R.id.btm_listview2);

        btm_canshu_list.setDividerHeight(0);
        btm_koubei_list.setDividerHeight(0);

        scrollView = view.findViewById(R.id.taobao_index_scrollview);

        gridview = view.findViewById(R.id.mod_gridview);

        guige_listview = view.findViewById(R.id.guige_listview);

        guige_listview.setDividerHeight(0);

        initViewPager();

        guige_listview.setAdapter(new GuigeListAdapter());
        // Called after setAdapter so the adapter's 2 rows are measured.
        setListViewHeightBasedOnChildren(guige_listview);


        gridview.setAdapter(new GridAdapter());


        xlistview.addHeaderView(view);
        // With a null adapter the header is the list's entire content.
        xlistview.setAdapter(null);



    }

    private void initGroupView() {
        groupView = LayoutInflater.from(thisActivity).inflate(
                R.layout.tool_taobao_index_group, null);

        // The group starts in midView; onScroll relocates it later.
        midView.addView(groupView);

        RadioGroup rgroup = groupView.findViewById(R.id.group);
        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each checked tab shows one bottom panel and hides the other two.
                switch (checkedId) {
                    case R.id.canshu:
                        btm_canshu_list.setVisibility(View.VISIBLE);
                        btm_koubei_list.setVisibility(View.GONE);
                        btm_img.setVisibility(View.GONE);
                        break;
                    case R.id.koubei:
                        btm_canshu_list.setVisibility(View.GONE);
                        btm_koubei_list.setVisibility(View.VISIBLE);
                        btm_img.setVisibility(View.GONE);
                        break;
                    case R.id.xiangqing:
                        btm_canshu_list.setVisibility(View.GONE);
                        btm_koubei_list.setVisibility(View.GONE);
                        btm_img.setVisibility(View.VISIBLE);
                        break;
                }

            }
        });

    }

    /**
     * Scroll threshold for pinning the tab group, compared directly with onScroll's currentY.
     */
    private int curTop;

    private void initViewPager() {
        viewPager = view.findViewById(R.id.vp_int_adv);
        // The pager height is three-eighths of the display width, e.g. a 1080 px wide display
        // gives 1080 * 3 / 8 = 405 px.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        viewPager.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, width * 3 / 8));
        indicator = view.findViewById(R.id.indicator);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Layout has run by the time focus arrives, so topView's bottom edge holds a measured
        // value here.
        if (hasFocus) {
            curTop = topView.getBottom();
        }
    }

    // Pins the tab group to the top bar once the scroll passes it
    @Override
    public void onScroll(int currentY) {
        // At or past curTop the group goes into the top bar; below it, it returns to the header.
        if (currentY >= curTop) {
            // The parent checks keep repeated scroll events from moving the view again; Android
            // throws IllegalStateException when adding a view that already has a parent, so it is
            // removed from the other container first.
            if (groupView.getParent() != topView) {
                midView.removeView(groupView);
                topView.addView(groupView);
            }
        } else {
            if (groupView.getParent() != midView) {
                topView.removeView(groupView);
                midView.addView(groupView);
            }
        }
    }


    /**
     * Pager adapter that keeps its own references to the constructor arguments alongside what the
     * superclass receives.
     */
    public class MyPagerAdapter extends ImagePagerAdapter {
        public JSONArray flashArray;
        public Activity thisActivity;
        public boolean isInfiniteLoop;
        public int size, screenWidth;

        public MyPagerAdapter(Activity context,
                              boolean isInfiniteLoop, JSONArray flashArray) {
            super(context, isInfiniteLoop, flashArray);
            this.screenWidth = context.getWindowManager().getDefaultDisplay()
                    .getWidth();
            this.flashArray = flashArray;
            this.thisActivity = context;
            this.isInfiniteLoop = isInfiniteLoop;
            this.size = flashArray.length();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // Every page inflates the same layout, regardless of position and convertView.
            convertView = LayoutInflater.from(thisActivity).inflate(
                    R.layout.drawable_mypoiout_adimageview, null);


            return convertView;
        }
    }

    public void firstLoadAdv() {
        // The flag is cleared first so later initAdv calls go to loadAdv instead of creating
        // another adapter.
        isFirstLoadAdv = false;
        imagePagerAdapter = new MyPagerAdapter(thisActivity,
                true, flashArray);

        viewPager.setAdapter(imagePagerAdapter);

        indicator.setCount(flashArray.length());

        viewPager.setCycle(true);
        viewPager.setInterval(5000);

        // With a single banner the pager does not auto-scroll and the indicator keeps the
        // visibility set in its layout.
        if (flashArray.length() > 1) {
            viewPager.startAutoScroll();
            indicator.setVisibility(View.VISIBLE);
        }
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void loadAdv(JSONArray flashArray) {
        // Relies on the adapter created by firstLoadAdv.
        imagePagerAdapter.setData(flashArray);
        imagePagerAdapter.notifyDataSetChanged();
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageSelected(int position) {
            // Maps the looping pager's position to a real item, e.g. with 3 banners position 7
            // becomes 7 % 3 = 1; it reads the activity's flashArray, not the adapter's field.
            position = position % flashArray.length();
            indicator.setCurrentPage(position);
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageScrollStateChanged(int arg0) {

        }
    }

    @Override
    public int getLayout() {
        return R.layout.tool_taobao_index;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public void onRefresh() {
        // No data is reloaded; the refresh header is closed immediately.
        xlistview.stopRefresh();

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Grid of 5 identical cells from one layout; getItem and getItemId return fixed placeholders.
     */
    public class GridAdapter extends BaseAdapter {

        private GridAdapter() {
        }

        @Override
        public int getCount() {
            return 5;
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
        public View getView(int arg0, View arg1, ViewGroup arg2) {

            View v = LayoutInflater.from(thisActivity).inflate(
                    R.layout.tool_taobao_gridview_item, null);

            return v;
        }

    }

    /**
     * Spec list of 2 identical rows from one layout.
     */
    public class GuigeListAdapter extends BaseAdapter {

        private GuigeListAdapter() {
        }

        @Override
        public int getCount() {
            return 2;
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
        public View getView(int arg0, View arg1, ViewGroup arg2) {

            View v = LayoutInflater.from(thisActivity).inflate(
                    R.layout.tool_taobao_guige_listview_item, null);

            return v;
        }

    }


    /**
     * Inflates every row through the adapter, measures each with unspecified size constraints via
     * measure(0, 0), adds divider height between rows, writes the total into the list's layout
     * params and returns it. Example: 5 rows of 40 px with divider 0 gives 200 px. With zero rows
     * the divider term is divider height times -1, which is 0 for the lists here because their
     * dividers are set to 0.
     */
    public static int setListViewHeightBasedOnChildren(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem != null) {
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        return params.height;
    }

    /**
     * Review panel list of 15 identical rows from one layout.
     */
    public class koubeiAdapter extends BaseAdapter {

        private koubeiAdapter() {
        }

        @Override
        public int getCount() {
            return 15;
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
        public View getView(int arg0, View arg1, ViewGroup arg2) {

            View view = LayoutInflater.from(thisActivity).inflate(
                    R.layout.tool_taobaoindex_btm_listview_item2, null);
            return view;
        }

    }

    /**
     * Parameter panel list of 5 identical rows from one layout.
     */
    public class canshuAdapter extends BaseAdapter {

        private canshuAdapter() {
        }

        @Override
        public int getCount() {
            return 5;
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
        public View getView(int arg0, View arg1, ViewGroup arg2) {

            View view = LayoutInflater.from(thisActivity).inflate(
                    R.layout.tool_taobaoindex_btm_listview_item, null);
            return view;
        }

    }


}
