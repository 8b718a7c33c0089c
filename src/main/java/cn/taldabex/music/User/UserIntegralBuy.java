/*
 * Shows a three-tab screen for redeeming points: one pager page per tab, built from three fragment
 * types. The adapter both supplies the fragments and listens for page changes, so a swipe moves
 * the tab highlight. A tab tap does not set the pager directly. It stores the chosen index and
 * posts a task on the main-thread handler, and that task moves the pager.
 */
package cn.taldabex.music.User;

import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.customview.MyPager;
import cn.taldabex.customview.Tabs;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicFragmentAcitivity;
import cn.taldabex.music.R;
import lib.core.adapter.BaseFragmentPagerAdapter;

public class UserIntegralBuy extends BasicFragmentAcitivity {
     private int[] tabIds;
     private Tabs tabs;
     private MyPager pager;
     private UserIntegralBuy.GiftPagerAdapter pagerAdapter;
    Handler handler=new Handler();
    /**
     * Reads pendingPage when it runs, not when it is posted, so the most recent tab tap always
     * wins; the null check covers a post that fires before onLoader has assigned the pager.
     */
    Runnable selectPageTask=new Runnable() {
        @Override
        public void run() {
            int position=pendingPage;
            if(pager!=null)
            {
                pager.setCurrentItem(position);
            }
        }
    };
    /**
     * Index of the page the last tab tap asked for; written only by the tab listener and read only
     * by selectPageTask.
     */
    private int pendingPage;
    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(this);
        topWidget.setTitle("积分兑换");
        topWidget.showBack();
        return topWidget;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_user_integral_buy;
    }

    @Override
    public void onLoader() {

        // Must be assigned before the adapter is attached, because getCount returns tabIds.length
        // and the pager asks for the count as soon as setAdapter runs.
        tabIds=new int[]{R.string.s_all_goods,R.string.s_pendingpayment,R.string.s_pendingdelivery};
        pagerAdapter = new UserIntegralBuy.GiftPagerAdapter(this.getSupportFragmentManager());
        pager= (MyPager) findViewById(R.id.m_pager);
        pager.setAdapter(pagerAdapter);
        // Registering the adapter as the page listener keeps the tab highlight in step with
        // swipes, through onPageSelected.
        pager.setOnPageChangeListener(pagerAdapter);
        tabs= (Tabs) findViewById(R.id.album_tabs);
        tabs.setOnTabClickListener(new Tabs.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                pendingPage=index;
                // Dropping any still-queued task first means several quick taps collapse into one
                // page change, the one for the last tapped index.
                handler.removeCallbacks(selectPageTask);
                handler.post(selectPageTask);
            }
        });
        tabs.setTabs(tabIds);
        pager.setCurrentItem(0);
    }
    protected class GiftPagerAdapter extends BaseFragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        public GiftPagerAdapter(FragmentManager fm) {
            super(fm);

        }
        @Override
        public Fragment getItem(int position) {
            // The order here must match tabIds: 0 all goods, 1 pending payment, 2 pending
            // delivery.
            switch(position) {
                case 0:
                    return new IntegralAllGoodsFragment();
                case 1:
                    return new IntegralPendingPaymentFragment();
                case 2:
                    return new IntegralPendingDeliveryFragment();
            }
            // Only reached for a position outside 0..2; getCount keeps the pager inside that range
            // while tabIds holds three entries.
            return null;
        }

        @Override
        public int getCount() {
            return tabIds.length;
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            tabs.setItemSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
