/*
 * Shows a paged list of community topics in a RecyclerView with pull-to-refresh and load-more, and
 * lets the user open a topic, like it, comment on it, share it, or start a new post or question.
 * getData fetches the page held in page: page 0 replaces the list, any other page is appended, and
 * page advances only after a successful load. A broadcast receiver registered in initView and
 * unregistered in onDestroy reloads the list after a publish or login and bumps the review count
 * of the item at handlePosition after a reply. A toggle button slides the publish and question
 * buttons in and out, and isShowMenu and isShowToTop decide when the back-to-top button is
 * visible.
 */
package cn.taldabex.music.ui.old.music.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.taldabex.music.R;
import cn.taldabex.music.databinding.FragmentBbsNewBinding;
import cn.taldabex.music.http.HttpUtils;
import cn.taldabex.music.http.LoadObserver;
import cn.taldabex.music.http.RxSchedulersHelper;
import cn.taldabex.music.model.AddGoodModel;
import cn.taldabex.music.model.BBSNewListModel;
import cn.taldabex.music.model.BBSNewTopicModel;
import cn.taldabex.music.model.ShareInfoModel;
import cn.taldabex.music.ui.base.BaseLazyFragment;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity;
import cn.taldabex.music.ui.old.music.BBS.BBSWebInfoActivity;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;
import cn.taldabex.music.utils.Util;

import com.nanxihang.httplibrary.http.exception.ApiException;

/**
 * 社区
 */
public class BBSNewFragment extends BaseLazyFragment {


    /**
     * Action matched by the receiver for login broadcasts; only a "msg" extra of "loginOK" or
     * "login" triggers a reload.
     */
    public final static String LOGIN_STATE = "cn.taldabex.music";
    /**
     * Publish and reply actions handled by the receiver: publish reloads from page 0, and reply
     * increments the review count of the item at handlePosition.
     */
    public final static String POST_PUBLISH = "cn.taldabex.musicbox.BBS.BBSPostingActivity.PublishPostSuccess";
    public final static String POST_REPLY = "cn.taldabex.musicbox.BBS.BBSPostingActivity.replyPostSuccess";
    /**
     * Index of the next page to request. It is reset to 0 for a full reload and incremented after
     * each successful load, so after pages 0 and 1 load it is 2. A failed load leaves it
     * unchanged, so the same page is requested again.
     */
    private int page = 0;
    private BBSNewAdapter mBbsNewAdapter;
    private FragmentBbsNewBinding mFragmentBbsNewBinding;
    /**
     * True while the publish and question buttons are hidden, so the next toggle shows them;
     * showMenu flips it.
     */
    private boolean isShowMenu = true;
    /**
     * True when the first visible row is not position 0; set by the scroll listener and read by
     * showMenu to decide whether the back-to-top button should reappear.
     */
    private boolean isShowToTop = false;
    /**
     * Position of the topic whose comment button was last tapped; the reply broadcast updates the
     * row at this position, so it assumes the list has not been reordered in between.
     */
    private int handlePosition;

    /**
     * One receiver instance is kept so the same object registered in initView can be unregistered
     * in onDestroy.
     */
    private final BBSPostingActivityRepyReceiver RepyBBSPostingActivityReceiver = new BBSPostingActivityRepyReceiver();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bbs_new;
    }

    @Override
    public void initView(@NonNull View view) {
        mFragmentBbsNewBinding = FragmentBbsNewBinding.bind(view);
        // Registration is paired with unregisterReceiver in onDestroy.
        registerBBSPostingActivityReceiver();
        mBbsNewAdapter = new BBSNewAdapter();
        // A row tap opens the topic detail, passing the author id and the topic id under the three
        // keys aid, eid and cid.
        mBbsNewAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            BBSNewTopicModel topicModel = mBbsNewAdapter.getItem(position);
            if(topicModel != null) {
                Intent intent = new Intent();
                intent.putExtra("f_user_id", topicModel.getF_user_id());
                intent.putExtra("aid", topicModel.getF_id());
                intent.putExtra("eid", topicModel.getF_id());
                intent.putExtra("cid", topicModel.getF_id());
                intent.setClass(mContext, BBSWebInfoActivity.class);
                startActivity(intent);
            }
        });
        // Only the views listed here are routed to the child click listener below.
        mBbsNewAdapter.addChildClickViewIds(R.id.likes_layout, R.id.reviews_layout, R.id.share_layout);

        mBbsNewAdapter.setOnItemChildClickListener((adapter, childView, position) -> {
            BBSNewTopicModel topicModel = mBbsNewAdapter.getItem(position);
            // Liking needs a logged-in user; otherwise a toast is shown and the login screen
            // opens.
            if(childView.getId() == R.id.likes_layout) {//点赞
                if(Utils.isLogin()) {
                    addGoods(position);
                }else{
                    Toast.makeText(mContext,"亲，您还未登陆，请先登录哦~",Toast.LENGTH_SHORT).show();
                    Utils.goToActivity(getActivity(), UserLoginActivity.class);
                }
            }else if(childView.getId() == R.id.reviews_layout){//评论
                // Remembered so the later reply broadcast knows which row's review count to
                // increment.
                handlePosition = position;
                Intent intent = new Intent();
                String id = topicModel.getF_id();
                String title = topicModel.getF_title();
                intent.putExtra("aid", id);
                intent.putExtra("title", title);
                if(Utils.isLogin()){
                    intent.setClass(mContext, BBSPostingActivity.class);
                }else {
                    // When not logged in, the login screen gets the posting screen's class name
                    // under "activity", along with the topic id and title.
                    intent.putExtra("activity", "cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity");
                    intent.setClass(mContext, UserLoginActivity.class);
                }
                startActivity(intent);
            } else if(childView.getId() == R.id.share_layout){//分享
                bbsShare(position);
            }
        });
        mFragmentBbsNewBinding.rvList.setLayoutManager(new LinearLayoutManager(mContext));
        mFragmentBbsNewBinding.rvList.setAdapter(mBbsNewAdapter);
        //刷新
        mFragmentBbsNewBinding.refresh.setOnRefreshListener(refreshLayout -> {
            // Resetting page to 0 makes onNetSuccess replace the list; load-more keeps page so the
            // next page is appended.
            page = 0;
            getData();
        });
        mFragmentBbsNewBinding.refresh.setOnLoadMoreListener(refreshLayout -> getData());
        //RecyclerView列表滚动状态条件
        mFragmentBbsNewBinding.rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only when the scroll state changes. At the top the button is hidden;
                // elsewhere it is shown only while isShowMenu is true, because it stays hidden
                // while the action buttons are open.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (linearLayoutManager != null) {
                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleItemPosition == 0) {
                        isShowToTop = false;
                        mFragmentBbsNewBinding.selectTotopButton.setVisibility(View.GONE);
                    } else {
                        isShowToTop = true;
                        if(isShowMenu) {
                            mFragmentBbsNewBinding.selectTotopButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        // Creates the four animations that showMenu uses; the toggle listener is set only after
        // this.
        initAnima();//初始化动画
        // 回到顶部
        mFragmentBbsNewBinding.selectTotopButton.setOnClickListener(v -> mFragmentBbsNewBinding.rvList.smoothScrollToPosition(0));
        //显示编辑按钮
        mFragmentBbsNewBinding.switchButton.setOnClickListener(v -> showMenu());
        //发布
        mFragmentBbsNewBinding.buttonPublish.setOnClickListener(v -> {
            // A plain post sends an empty title and the publish-button flag; the question handler
            // below sends the same plus f_help "1".
            Intent intent = new Intent();
            intent.putExtra("title", "");
            intent.putExtra("is_form_bbs_publish_bt", true);
            if(Utils.isLogin()) {
                intent.setClass(mContext, BBSPostingActivity.class);
            }else{
                intent.putExtra("activity", "cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity");
                intent.setClass(mContext, UserLoginActivity.class);
            }
            startActivity(intent);
        });
        //提问
        mFragmentBbsNewBinding.buttonQuestion.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("title", "");
            intent.putExtra("is_form_bbs_publish_bt", true);
            intent.putExtra("f_help", "1");
            if(Utils.isLogin()) {
                intent.setClass(mContext, BBSPostingActivity.class);
            }else{
                intent.putExtra("activity", "cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity");
                intent.setClass(mContext, UserLoginActivity.class);
            }
            startActivity(intent);
        });

        Util.closeDefaultAnimator(mFragmentBbsNewBinding.rvList);
    }

    @Override
    public void initData() {
        //列表
        getData();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initView.
        mContext.unregisterReceiver(RepyBBSPostingActivityReceiver);
        mFragmentBbsNewBinding = null;
    }

    private void getData() {
        // A missing uid falls back to "0".
        String uid = DataSave.getDataSave().Load_String("uid", "0");
       // AutoDispose disposes the request at the fragment's ON_DESTROY event.
       HttpUtils.Companion.getHttpApi().getBBSNewsList(uid,page)
               .compose(RxSchedulersHelper.io_main())
               .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
               .subscribe(new LoadObserver<BBSNewListModel>() {

                   @Override
                   public void onNetSuccess(BBSNewListModel model) {
                       // Page 0 replaces the adapter data, so a pull-to-refresh drops stale rows,
                       // and later pages are appended. Both finish calls run because either the
                       // refresh or the load-more may be in progress.
                       if (page == 0) {
                           mBbsNewAdapter.setList(model.getTopic());
                       } else {
                           mBbsNewAdapter.addData(model.getTopic());
                       }
                       page++;
                       mFragmentBbsNewBinding.refresh.finishRefresh();
                       mFragmentBbsNewBinding.refresh.finishLoadMore();
                   }

                   @Override
                   public void onNetError(ApiException e) {
                       // page is not incremented, so the next load-more asks for the same page
                       // again.
                       mFragmentBbsNewBinding.refresh.finishRefresh();
                       mFragmentBbsNewBinding.refresh.finishLoadMore();
                   }
               });

    }

    private void addGoods(int position) {
        BBSNewTopicModel topicModel = mBbsNewAdapter.getItem(position);
        String action;
        // f_is_goods of 1 means already liked, so the request removes the like; any other value
        // adds one.
        if (topicModel.getF_is_goods() == 1) {
            action = "delete";
        } else {
            action = "add";
        }
        // Uses the same stored uid, defaulting to "0", as getData.
        String uid = DataSave.getDataSave().Load_String("uid", "0");
        HttpUtils.Companion.getHttpApi().getAddGood(uid,topicModel.getF_id(),action)
                .compose(RxSchedulersHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new LoadObserver<AddGoodModel>() {

                    @Override
                    public void onNetSuccess(AddGoodModel model) {
                        // The response body is not read; the row is toggled locally. For example
                        // f_likes "12" with f_is_goods 0 becomes "13" with f_is_goods 1. f_likes
                        // must parse as an integer or parseInt throws.
                        int good = Integer.parseInt(topicModel.getF_likes());
                        if (topicModel.getF_is_goods() == 0) {
                            good ++;
                            topicModel.setF_is_goods(1);
                        } else {
                            topicModel.setF_is_goods(0);
                            good --;
                        }
                        topicModel.setF_likes(String.valueOf(good));
                        // Redraws only this row, with the default change animation turned off by
                        // closeDefaultAnimator in initView.
                        mBbsNewAdapter.notifyItemChanged(position);
                    }

                    // On failure the item's like state and count are left untouched.
                    @Override
                    public void onNetError(ApiException e) {

                    }
                });
    }

    private void bbsShare(int position) {
        BBSNewTopicModel topicModel = mBbsNewAdapter.getItem(position);
        String id = topicModel.getF_id();
        DataSave mDataSave = DataSave.getDataSave();
        // Stores the share source "T" and the topic id in DataSave before the share request is
        // sent.
        mDataSave.Save_String("T", "sharefrom");
        mDataSave.Save_String(id, "shareid");

        HttpUtils.Companion.getHttpApi().getShare("T", id)
                .compose(RxSchedulersHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new LoadObserver<ShareInfoModel>() {
                    @Override
                    public void onNetSuccess(ShareInfoModel model) {
                        // An error code of 0 opens the share screen with the returned title,
                        // content, url and picture; any other code shows the server message as a
                        // toast.
                        if (model.getError() == 0) {
                            ShareInfoModel.ShareData data = model.getInfo();
                            Utils.gotoShareActivity(getActivity(), data.getTitle(), data.getContent(), data.getUrl(), data.getPicurl());
                        } else {
                            Utils.showMessageToast(mContext, model.getMsg());
                        }
                    }

                    @Override
                    public void onNetError(ApiException e) {

                    }
                });
    }

    /**
     * Slide animations built by initAnima: the first two move the button panel, the last two move
     * the back-to-top button.
     */
    private TranslateAnimation inAnimation;
    private TranslateAnimation outAnimation;
    private TranslateAnimation inTranslate;
    private TranslateAnimation outTranslate;

    private void initAnima() {
        // inAnimation slides the panel up from one own-height below into place; outAnimation
        // slides it down by one own-height. fillAfter keeps the end position, so after
        // outAnimation the panel stays off screen while its visibility stays VISIBLE.
        inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                1f, Animation.RELATIVE_TO_SELF, 0f);
        inAnimation.setDuration(300);
        inAnimation.setFillAfter(true);
        outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 1f);
        outAnimation.setDuration(300);
        outAnimation.setFillAfter(true);

        // inTranslate pushes the back-to-top button 1.5 own-heights down without fillAfter; the
        // end listener in showMenu then sets it GONE. outTranslate slides it back up from 1.5
        // heights below.
        inTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 1.5f);
        inTranslate.setDuration(300);
        outTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                1.5f, Animation.RELATIVE_TO_SELF, 0f);
        outTranslate.setDuration(300);

    }

    private void showMenu() {
        // 活动按钮
        mFragmentBbsNewBinding.switchButton.setClickable(false);
        // isShowMenu true means the panel is hidden, so this branch shows it.
        if (isShowMenu) {
            // 执行动画
            mFragmentBbsNewBinding.relativelayoutBt.setVisibility(View.VISIBLE);
            mFragmentBbsNewBinding.relativelayoutBt.startAnimation(inAnimation);
            isShowMenu = false;
            mFragmentBbsNewBinding.switchButton.setImageResource(R.drawable.button_back);
            // 动画监听---结束
            inAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFragmentBbsNewBinding.switchButton.setClickable(true);
                    // While the panel is open the back-to-top button is hidden once the slide
                    // finishes.
                    if (isShowToTop) {
                        mFragmentBbsNewBinding.selectTotopButton.setVisibility(View.GONE);
                    }
                }
            });
            // The back-to-top button is slid away only if it is currently showing.
            if (mFragmentBbsNewBinding.selectTotopButton.getVisibility() == View.VISIBLE) {
                mFragmentBbsNewBinding.selectTotopButton.startAnimation(inTranslate);
            }

        } else {
            // 执行动画
            mFragmentBbsNewBinding.relativelayoutBt.startAnimation(outAnimation);
            // 动画监听---结束
            outAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFragmentBbsNewBinding.switchButton.setClickable(true);
                    // After the panel hides, the back-to-top button returns only if the list is
                    // scrolled away from the top.
                    if (isShowToTop) {
                        mFragmentBbsNewBinding.selectTotopButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            if (isShowToTop) {
                mFragmentBbsNewBinding.selectTotopButton.startAnimation(outTranslate);
            }

            // The flag and icon change at once, while clickability waits for the end listener.
            isShowMenu = true;
            mFragmentBbsNewBinding.switchButton.setImageResource(R.drawable.button_show);
        }

    }

    private void registerBBSPostingActivityReceiver() {
        // One filter covers all three actions; RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // from this app.
        IntentFilter filter = new IntentFilter(POST_PUBLISH);
        filter.addAction(POST_REPLY);
        filter.addAction(LOGIN_STATE);
        mContext.registerReceiver(RepyBBSPostingActivityReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
    }

    public class BBSPostingActivityRepyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (POST_PUBLISH.equals(intent.getAction())) {
                page = 0;
                // A new post reloads from the first page so it appears in the list.
                getData();
            } else if (POST_REPLY.equals(intent.getAction())) {
                BBSNewTopicModel topicModel = mBbsNewAdapter.getItem(handlePosition);
                // f_reviews is stored as a string and must parse as an integer: "4" becomes "5".
                topicModel.setF_reviews(String.valueOf(Integer.parseInt(topicModel.getF_reviews()) + 1));
                mBbsNewAdapter.notifyItemChanged(handlePosition);
            } else if (LOGIN_STATE.equals(intent.getAction())) {
                // Reloads from page 0 after login, so per-user fields such as f_is_goods are
                // fetched again with the new stored uid.
                if (intent.getExtras() != null) {
                    String loginData = intent.getExtras().getString("msg");
                    if ((loginData != null && loginData.equals("loginOK")) || (loginData != null && loginData.equals("login"))) {
                        page = 0;
                        getData();
                    }
                }
            }
        }

    }
}
