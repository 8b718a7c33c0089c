/*
 * Hosts three fragment pages in a ViewPager under three image tabs that stay in step with it. A
 * tap on a tab calls changeImg and moves the pager, and a swipe reaches changeImg through
 * onPageSelected. showBaby shows an overlay with a text and an image for codes 1 and 2. Either the
 * overlay button or the back key hides it.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicFragmentAcitivity;

public class ToolActivityBaby extends BasicFragmentAcitivity {
    public static ToolActivityBaby mActivity;
    private ImageView QGImg;
    private ImageView MJImg;
    private ImageView TSImg;
    private ViewPager vPager;

    private RelativeLayout showLayout;
    private TextView text;
    private ImageView iv, btn;

    @Override
    public TopWidget getTopWidget() {
        TopWidget top = new TopWidget(thisActivity);
        top.hidePostInvidition();

        top.setTitle("生男生女");
        return top;
    }

    @Override
    public void onLoader() {
        // Views must be found before the listeners and adapter that use them are set.
        mActivity = this;
        initView();
        initListener();
        initValues();
        initOtherView();
    }

    private void initView() {
        QGImg = (ImageView) thisActivity.findViewById(R.id.btn1qg);
        MJImg = (ImageView) thisActivity.findViewById(R.id.btn1mj);
        TSImg = (ImageView) thisActivity.findViewById(R.id.btn1ts);
        vPager = (ViewPager) thisActivity.findViewById(R.id.tool_baby_vPager);
    }

    private void initListener() {
        // Swiping updates the tab images through the same changeImg used by tab taps.
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                changeImg(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        QGImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeImg(0);
                // The image change happens at once, and the pager move then fires onPageSelected,
                // which sets the same images again.
                vPager.setCurrentItem(0);
            }
        });
        MJImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeImg(1);
                vPager.setCurrentItem(1);
            }
        });
        TSImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeImg(2);
                vPager.setCurrentItem(2);
            }
        });
    }

    private void initValues() {
        vPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // A limit of 3 keeps all three pages alive, so switching tabs does not recreate the
        // fragments.
        vPager.setOffscreenPageLimit(3);
    }

    /**
     * Sets the three tab images for the given page; an index other than 0, 1 or 2 leaves them
     * unchanged.
     */
    private void changeImg(int index) {
        switch (index) {
            case 0:
                QGImg.setImageResource(R.drawable.tool_btn_next_infor1_btn_1_selected);
                MJImg.setImageResource(R.drawable.tool_btn_next_infor1_btn_2_normal);
                TSImg.setImageResource(R.drawable.tool_btn_next_infor1_btn_3_selected_no);
                break;
            case 1:
                QGImg.setImageResource(R.drawable.tool_btn_next_infor1_btn_1_normal);
                MJImg.setImageResource(R.drawable.tool_btn_next_infor1_btn_2_selected);
                TSImg.setImageResource(R.drawable.tool_btn_next_infor1_btn_3_selected_no);
                break;
            case 2:
                QGImg.setImageResource(R.drawable.tool_btn_next_infor1_btn_1_normal);
                MJImg.setImageResource(R.drawable.tool_btn_next_infor1_btn_2_normal);
                TSImg.setImageResource(R.drawable.tool_btn_next_infor1_btn_3_normal);
                break;
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment frg = null;
            switch (i) {
                case 0:
                    frg = new ToolQGFragment();
                    break;
                case 1:
                    frg = new ToolMJFragment();
                    break;
                case 2:
                    frg = new ToolActivityTSFragment();
                    break;
            }
            return frg;
        }
    }

    @Override
    public int getLayout() {
        return R.layout.tool_baby;
    }

    private void initOtherView() {
        showLayout = (RelativeLayout) thisActivity.findViewById(R.id.baby_layout);
        text = (TextView) thisActivity.findViewById(R.id.baby_tv);
        iv = (ImageView) thisActivity.findViewById(R.id.baby_iv);
        btn = (ImageView) thisActivity.findViewById(R.id.baby_btn);
        // The overlay's button only hides it and leaves the page as it was.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Code 0 returns without showing anything. Codes 1 and 2 set the text and image first, and any
     * other code shows the overlay with its previous contents.
     */
    public void showBaby(int code) {
        switch (code) {
            case 0:
                return;
            case 1:
                text.setText("您怀的可能是男宝宝");
                iv.setImageResource(R.drawable.home_tool_shengnanshengnu_nam);
                break;
            case 2:
                text.setText("您怀的可能是女宝宝");
                iv.setImageResource(R.drawable.home_tool_shengnanshengnu_nv);
                break;
        }
        showLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // While the overlay is visible, back hides it first, and the next back finishes the
        // activity.
        if (showLayout.getVisibility() == View.VISIBLE) {
            showLayout.setVisibility(View.GONE);
        } else {
            thisActivity.finish();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }
}
