/*
 * Points screen with two tabs, earning and exchanging, that swap a fragment into R.id.fragment.
 * onLoader finds the tab views, shows the earn page and creates the GestureHelper that provides
 * the edge-swipe back layout. onPostCreate then calls into gestureHelper, so onLoader must have
 * run before it, or gestureHelper is still null. AllTouch handles taps on back and on both tabs.
 */
package cn.taldabex.music.User;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicFragmentAcitivity;
import cn.taldabex.framework.activity.gesture.GestureBackLayout;
import cn.taldabex.framework.activity.gesture.GestureHelper;
import cn.taldabex.music.R;

public class UserIntegral extends BasicFragmentAcitivity {

    public GestureHelper gestureHelper;
    public GestureBackLayout gestureLayout;

    private ExchangeFragment exchangeFragment;
    private EarnFragment earnFragment;
    private RadioButton earnTab;
    private RadioButton exchangeTab;

    @Override
    public int getLayout() {
        return R.layout.user_integral;
    }

    @Override
    public TopWidget getTopWidget() {
        return null;
    }

    /**
     * Each tab tap gives its own tab the checked drawable and white text, and resets the other tab
     * to the normal drawable with dark gray text. Each fragment is created on first use and reused
     * on later taps.
     */
    public void AllTouch(View v) {
        switch (v.getId()) {
            case R.id.back: {
                finish();
                break;
            }
            case R.id.exchangeTab:{
                if (exchangeFragment == null) {
                    exchangeFragment = new ExchangeFragment();
                }
                exchangeTab.setBackgroundResource(R.drawable.tab_right_checked);
                exchangeTab.setTextColor(this.getResources().getColor(R.color.white));
                earnTab.setBackgroundResource(R.drawable.tab_left_normal);
                earnTab.setTextColor(this.getResources().getColor(R.color.dark_gray));

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment, exchangeFragment);
                transaction.addToBackStack(null);
                // commitAllowingStateLoss lets the swap run even after state has been saved, at
                // the cost of the change being lost if the activity is later restored.
                transaction.commitAllowingStateLoss();

                break;
            }
            case R.id.earnTab:{
                if (earnFragment == null) {
                    earnFragment = new EarnFragment();
                }
                earnTab.setBackgroundResource(R.drawable.tab_left_checked);
                earnTab.setTextColor(this.getResources().getColor(R.color.white));
                exchangeTab.setBackgroundResource(R.drawable.tab_right_normal);
                exchangeTab.setTextColor(this.getResources().getColor(R.color.dark_gray));

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment, earnFragment);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        }
    }
    @Override
    public void onLoader() {

        // The earn tab starts out selected, so only its text is switched to white here.
        earnTab=(RadioButton)findViewById(R.id.earnTab);
        earnTab.setTextColor(this.getResources().getColor(R.color.white));
        exchangeTab=(RadioButton) findViewById(R.id.exchangeTab);

        earnFragment = new EarnFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment, new EarnFragment());
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

        gestureHelper = new GestureHelper(this);
        gestureHelper.onActivityCreate();
        gestureLayout = getGestureLayout();
        gestureLayout.setEdgeTrackingEnabled(1);
    }


    public GestureBackLayout getGestureLayout() {

        return gestureHelper.getGestureBackLayout();

    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly instead of popping the tab swaps pushed on the back
        // stack.
        finish();
    }

    @Override
    public View findViewById(int id) {
        // A view missing from the activity's own hierarchy is looked up through gestureHelper,
        // once that helper exists.
        View v = super.findViewById(id);
        if (v == null && gestureHelper != null)
            return gestureHelper.findViewById(id);
        return v;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        gestureHelper.onPostCreate();
    }

}
