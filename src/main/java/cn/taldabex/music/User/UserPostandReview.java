/*
 * Hosts one list of a user's posts or replies, chosen by the "title" extra, and passes the
 * "userid" extra to the list fragment in a Bundle. readIntentExtras sets the header text on
 * topWidget2, so getTopWidget must already have created it.
 */
package cn.taldabex.music.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicFragmentAcitivity;
import cn.taldabex.music.R;

/**
 * 用户中心,  发表的帖子   or 回复的帖子
 */
public class UserPostandReview extends BasicFragmentAcitivity {


    private String title;
    private TopWidget topWidget2;
    private String userId;
    @Override
    public void onLoader() {
        readIntentExtras();
        showFragment();
    }

    private void showFragment() {
        Bundle b = new Bundle();
        b.putString("userid",userId);

        // title must be exactly one of the two strings sent by UserOtherPersonInfo; any other
        // non-null value leaves the container empty.
        if (title.equals("发表的帖子")) {
            PostListFragment frag = new PostListFragment(LayoutInflater.from(this), this, b);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.user_reviewpost, frag);
                // The transaction goes on the back stack, but onBackPressed finishes the activity
                // directly, so Back never pops it.
                ft.addToBackStack(null);
            ft.commit();
        } else if (title.equals("回复的帖子")) {
            ReplyListFragment mPostListFragment = new ReplyListFragment(b, LayoutInflater.from(this),this);
            // Unlike PostListFragment, this fragment gets setupView called explicitly after it is
            // constructed.
            mPostListFragment.setupView(LayoutInflater.from(this), this, b);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.user_reviewpost, mPostListFragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
         userId = intent.getStringExtra("userid");
        topWidget2.setTitle(title);

    }

    @Override
    public int getLayout() {
        return R.layout.user_posts;
    }

    @Override
    public TopWidget getTopWidget() {
        topWidget2 = new TopWidget(activity);
        topWidget2.showBackButton();
        // A default title that readIntentExtras replaces with the extra's value.
        topWidget2.setTitle("发表的帖子");
        return topWidget2;
    }

    @Override
    public void onBackPressed() {
        activity.finish();
    }
}
