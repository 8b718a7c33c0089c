/*
 * Hosts one fragment listing a user's topics, chosen by the "title" intent extra and given the
 * "userid" extra in a bundle. getTopWidget creates topWidget, and onLoader runs preInitData, which
 * retitles it, and then initView, which adds the fragment. preInitData writes to topWidget, so it
 * relies on getTopWidget having run before onLoader.
 */
package cn.taldabex.music.ui.old.music.User;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentTransaction;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicFragmentAcitivity;

public class UserPostandReview extends BasicFragmentAcitivity {


	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public TopWidget getTopWidget() {
		topWidget = new TopWidget(thisActivity);
		topWidget.hidePostInvidition();
		topWidget.setTitle("发表的帖子");
		return topWidget;
	}

	@Override
	public void onLoader() {
		preInitData();
		initView();
	}

	/**
	 * Only the two exact titles add a fragment; any other title leaves topic_content empty.
	 */
	private void initView() {
		Bundle bundle=new Bundle();
		bundle.putString("userid", userid);
		if(title.equals("发表的帖子")){
			final UserOtherTopicOfPublished otheruserTopicOfPublished=new UserOtherTopicOfPublished(LayoutInflater.from(this), this, bundle);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.topic_content, otheruserTopicOfPublished);
			transaction.addToBackStack(null);
			transaction.commit();
		}
		else if(title.equals("回复的帖子")){
			// Unlike the published branch, this fragment has initView called with the same bundle
			// before it is committed.
			UserOtherTopicOfReplied UserOtherTopicOfReplied=new UserOtherTopicOfReplied(bundle, LayoutInflater.from(this), this);
			UserOtherTopicOfReplied.initView(LayoutInflater.from(this), this, bundle);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.topic_content, UserOtherTopicOfReplied);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	private String title,userid;
	private UserTopicOfPublished userTopicOfPublished;
	private TopWidget topWidget;
	private void preInitData() {
		title=getIntent().getStringExtra("title");
		userid=getIntent().getStringExtra("userid");
		topWidget.setTitle(title);

	}

	@Override
	public int getLayout() {

		return R.layout.topic_of_published;

	}

	/**
	 * Finishes the activity directly, so the back-stack entry added in initView is not popped
	 * first.
	 */
	@Override
	public void onBackPressed() {
		thisActivity.finish();
	}
}
