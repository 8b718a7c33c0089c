/*
 * Fragment for a forum index screen. During setup it reads three cached JSON lists from DataSave,
 * builds two child fragments, shows the first one in the bottom frame, and later swaps them when
 * the switch button is tapped. A menu button toggles a sliding panel of action buttons and hides
 * or shows a to-top button using the four translate animations. The action buttons open the
 * posting screen, or the login screen when no user is logged in. The flags isShowMenu, type and
 * isbackforadd carry state between clicks and the onResume call, and initAnima must have run
 * before the menu is tapped.
 */
package cn.taldabex.music.ui.old.music.index;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.base.BaseLazyFragment;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager.AutoScrollViewPager;
import cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager.CirclePage;
import cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager.ImagePagerAdapter;
import cn.taldabex.music.ui.old.music.BBS.BBSAddModuleActivity;
import cn.taldabex.music.ui.old.music.BBS.BBSOnLineActivity;
import cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;
import cn.taldabex.music.utils.FragmentUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class BBSNewIndexFragment extends BaseLazyFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String POST_PUBLISH = "cn.taldabex.musicbox.BBS.BBSPostingActivity.PublishPostSuccess";
    public static final String POST_REPLY = "cn.taldabex.musicbox.BBS.BBSPostingActivity.replyPostSuccess";
    public static final String LOGIN_STATE = "cn.taldabex.music";


    /**
     * Set by the constructor and again in initView, so it holds the most recently created or
     * viewed instance.
     */
    public static BBSNewIndexFragment mFragment;
    Button menuButton;
    Button publishBt;
    Button questionBt;
    Button switchBt;
    Button selectToTOPButton;
    private LayoutInflater inflater;
    private Transceiver transceiver;
    private View bbs_view, flash_view;
    private RelativeLayout relativelayoutBt;

    private BBSNewListAdapter adapter;
    /**
     * isbackforadd is set before the add-module screen opens and is cleared by onResume once it
     * has refreshed.
     */
    private boolean isFristAddHeader = true, isFirstLoadAdv = true, isbackforadd = false;
    private int page = 0, currentPage = 0, total = 200;
    /**
     * Compared with System.currentTimeMillis() in onResume, so it is read as milliseconds since
     * the epoch.
     */
    private long time;
    private String cateStr;
    private DataSave dataSave;
    private CirclePage indicator;
    private JSONArray bbsArray, newFlashArray, newBBSArray;
    private AutoScrollViewPager viewPager;
    private TranslateAnimation inAnimation, outAnimation;
    private TranslateAnimation inTranslate, outTranslate;
    private IOnlineInfo.BackListener communityCommentBackListener;
    /**
     * When isShowMenu is true, the next menu tap opens the panel. When false, the tap closes it.
     */
    private boolean isShowMenu = true, isShowToTop = true;
    public boolean isInit = false;
    private ImagePagerAdapter newImagePagerAdapter;

    private BBSFragment bbsFragment;
    private BBSNewFragment bbsNewFragment;
    /**
     * 0 shows bbsFragment and any other value shows bbsNewFragment. The switch button flips it
     * between 0 and 1.
     */
    public int type = 0;

    public BBSNewIndexFragment() {
        mFragment = this;
    }

    /**
     * Type 0 passes bbsFragment as the first fragment, the same order initData uses for the first
     * display. Any other type reverses the order. Both child fragments must already exist, so this
     * needs initData to have run.
     */
    public void changeView(int type) {
        this.type = type;
        if (type == 0) {
            FragmentUtil.changeFragment(R.id.frame_bottom, getChildFragmentManager(), bbsFragment, bbsNewFragment);
        } else {
            FragmentUtil.changeFragment(R.id.frame_bottom, getChildFragmentManager(), bbsNewFragment, bbsFragment);
        }
    }

    public static BBSNewIndexFragment newInstance() {
        return new BBSNewIndexFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bbs_index_new;
    }

    /**
     * For each cache key, a null string gives an empty array. If parsing throws, the field keeps
     * its earlier value, which is null on the first call.
     */
    @Override
    public void initData() {
        transceiver = new Transceiver();
        dataSave = DataSave.getDataSave();
        String newbbsIndex = dataSave.Load_String("newbbsIndex");
        String newflashIndex = dataSave.Load_String("newflashIndex");
        String bbsIndex = dataSave.Load_String("bbsIndex");
        if (bbsIndex != null) {
            try {
                bbsArray = new JSONArray(bbsIndex);
            } catch (JSONException e) {
            }
        } else {
            bbsArray = new JSONArray();
        }
        if (newflashIndex != null) {
            try {
                newFlashArray = new JSONArray(newflashIndex);
            } catch (JSONException e) {

            }
        } else {
            newFlashArray = new JSONArray();
        }
        if (newbbsIndex != null) {
            try {
                newBBSArray = new JSONArray(newbbsIndex);
            } catch (JSONException e) {
            }
        } else {
            newBBSArray = new JSONArray();
        }
        // One-shot flag: only the first call finds it true.
        if (isFristAddHeader) {
            isFristAddHeader = false;
        }
        if (newFlashArray != null) {
            newFlashArray.length();
        }
        onRefresh();
        // New child fragments are made on every call, and changeView and the switch button then
        // work with these latest instances.
        bbsFragment = new BBSFragment();
        bbsNewFragment = new BBSNewFragment();
        FragmentUtil.changeFragment(R.id.frame_bottom,getChildFragmentManager(), bbsFragment, bbsNewFragment);

    }

    /**
     * mContext is taken from MainActivity.mActivity, not from the fragment's host, so intents
     * started here use that activity as their context.
     */
    @Override
    public void initView(@NonNull View view) {
        mFragment = this;
        mContext = MainActivity.mActivity;

        relativelayoutBt = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        publishBt = (Button) view.findViewById(R.id.publishBT);
        questionBt = (Button) view.findViewById(R.id.questionBT);
        switchBt = (Button) view.findViewById(R.id.switchBT);
        menuButton = (Button) view.findViewById(R.id.menuButton);
        selectToTOPButton = (Button) view.findViewById(R.id.selectedToTopBT);
        // Five buttons route their taps to onClick below.
        selectToTOPButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        publishBt.setOnClickListener(this);
        questionBt.setOnClickListener(this);
        switchBt.setOnClickListener(this);
        initAnima();
    }

    /**
     * RELATIVE_TO_SELF values are fractions of the view's own height. inAnimation slides the panel
     * up from one height below into place, and outAnimation slides it back down. fillAfter keeps
     * the panel at its end position after the 500 ms run. inTranslate moves the to-top button 1.5
     * heights down and outTranslate brings it back. These two have no fillAfter, so their
     * listeners set the button's visibility when they end.
     */
    private void initAnima() {

        inAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        inAnimation.setDuration(500);
        inAnimation.setFillAfter(true);

        outAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        outAnimation.setDuration(500);
        outAnimation.setFillAfter(true);

        inTranslate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.5f);
        inTranslate.setDuration(500);
        outTranslate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.5f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        outTranslate.setDuration(500);
    }

    /**
     * Fills an auto-scrolling, cycling pager from newFlashArray, changing page every 5000 ms. The
     * indicator gets one dot per entry, and the listener maps pager positions onto those dots.
     * viewPager and indicator must be non-null here.
     */
    public void firstLoadAdv() {
        isFirstLoadAdv = false;
        newImagePagerAdapter = new ImagePagerAdapter(mContext, true, newFlashArray);
        viewPager.setAdapter(newImagePagerAdapter);
        indicator.setCount(newFlashArray.length());
        viewPager.setCycle(true);
        viewPager.setInterval(5000);
        viewPager.startAutoScroll();
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Rebuilds the pager from newFlashArray with the same settings. The page listener set by
     * firstLoadAdv stays in place.
     */
    private void loadAdv(JSONArray array) {
        newImagePagerAdapter = new ImagePagerAdapter(mContext, true, newFlashArray);
        viewPager.setAdapter(newImagePagerAdapter);
        indicator.setCount(newFlashArray.length());
        viewPager.setCycle(true);
        viewPager.setInterval(5000);
        viewPager.startAutoScroll();
    }

    public void onLoadMore() {
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Publish: sends an empty title, the current cateStr and the publish flag. A logged-in
        // user goes to the posting screen. Otherwise the login screen opens with the posting class
        // name in the "activity" extra.
        if (i == R.id.publishBT) {
            Intent intent = new Intent();
            intent.putExtra("title", "");
            intent.putExtra("cateStr", cateStr);
            intent.putExtra("is_form_bbs_publish_bt", true);
            if (Utils.isLogin()) {
                intent.setClass(mContext, BBSPostingActivity.class);
            } else {
                intent.putExtra("activity", "cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity");
                intent.setClass(mContext, UserLoginActivity.class);
            }
            startActivity(intent);
        } else if (i == R.id.questionBT) {
            Intent intent = new Intent();
            intent.putExtra("title", "");
            intent.putExtra("is_form_bbs_publish_bt", true);
            intent.putExtra("f_help", "1");
            if (Utils.isLogin()) {
                intent.setClass(mContext, BBSPostingActivity.class);
            } else {
                intent.putExtra("activity", "cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity");
                intent.setClass(mContext, UserLoginActivity.class);
            }
            startActivity(intent);
        } else if (i == R.id.switchBT) {
            final AppProgressDialog appProgressDialog;
            appProgressDialog = Utils.showWait(getActivity());
            changeView(type == 0 ? 1 : 0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.hideWait(appProgressDialog);
                }
            }, 500);
        } else if (i == R.id.newPostBT) {
            Intent intent = new Intent();
            if (Utils.isLogin()) {
                intent.putExtra("is_form_bbs_publish_bt", true);
                intent.setClass(mContext, BBSPostingActivity.class);
            } else {
                intent.putExtra("activity", "cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity");
                intent.setClass(mContext, UserLoginActivity.class);
            }
            startActivity(intent);
        } else if (i == R.id.bbsOnlineBT) {
            startActivity(new Intent(mContext, BBSOnLineActivity.class));
        } else if (i == R.id.addModuleBT) {
            Intent intent;
            intent = new Intent(mContext, BBSAddModuleActivity.class);
            isbackforadd = true;
            startActivityForResult(intent, 200);
        } else if (i == R.id.selectedToTopBT) {
        } else if (i == R.id.menuButton) {
            {
                // Opening: make the three buttons tappable, slide the panel in, swap the menu
                // icon, and slide the to-top button down, hiding it when the slide ends.
                if (isShowMenu) {
                    publishBt.setClickable(true);
                    questionBt.setClickable(true);
                    switchBt.setClickable(true);
                    if (relativelayoutBt != null) {
                        relativelayoutBt.setVisibility(View.VISIBLE);
                        relativelayoutBt.startAnimation(inAnimation);
                    }
                    isShowMenu = false;
                    menuButton.setBackgroundResource(R.drawable.cklys_08);
                    //动画监听
                    inTranslate.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            selectToTOPButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    selectToTOPButton.startAnimation(inTranslate);
                    isShowToTop = false;
                } else {
                    publishBt.setClickable(false);
                    questionBt.setClickable(false);
                    switchBt.setClickable(false);
                    if (relativelayoutBt != null) {
                        relativelayoutBt.startAnimation(outAnimation);
                    }
                    //动画监听
                    outTranslate.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            selectToTOPButton.setVisibility(View.VISIBLE);
                            isShowToTop = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    selectToTOPButton.startAnimation(outTranslate);
                    isShowMenu = true;
                    menuButton.setBackgroundResource(R.drawable.cklys_07);
                }
            }
        }
    }

    /**
     * Refreshes only when coming back from the add-module screen and more than 3600 ms have passed
     * since time. If time is still 0, the difference is huge, so the check depends on isbackforadd
     * alone. Clearing the flag stops later resumes from refreshing again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (System.currentTimeMillis() - time > 3600 && isbackforadd) {
            onRefresh();
            isbackforadd = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onRefresh() {
    }


    /**
     * Keeps each entry of new_mpayArray whose f_id matches an f_id in newbbsFlashArray, in
     * new_mpayArray's order. It joins those after oldArray and caches the result as a string under
     * "pLikeModule". Example: new [a,b,c] with flash ids [c,a] gives [a,c], so old [x] becomes
     * [x,a,c].
     */
    private JSONArray updateLikeModule(final JSONArray oldArray, final JSONArray new_mpayArray, JSONArray newbbsFlashArray) {
        JSONArray outArray = new JSONArray();
        int n = 0;
        // A non-object entry makes optJSONObject return null, and the equals call then throws a
        // NullPointerException.
        for (int j = 0; j < new_mpayArray.length(); j++) {
            for (int k = 0; k < newbbsFlashArray.length(); k++) {
                if (new_mpayArray.optJSONObject(j).optString("f_id").equals(newbbsFlashArray.optJSONObject(k).optString("f_id"))) {
                    try {
                        // n counts the matches so far, so each put appends at the next free index.
                        outArray.put(n, new_mpayArray.optJSONObject(j));
                        n++;
                        // Stops at the first match so an entry is added once even if several flash
                        // entries share its f_id.
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        JSONArray likeModuleArray = new JSONArray();
        likeModuleArray = Utils.joinJSONArray(oldArray, outArray);
        DataSave.getDataSave().Save_String(likeModuleArray.toString(), "pLikeModule");
        return likeModuleArray;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * In cycle mode the pager reports positions past the array length, so they are wrapped onto
     * the indicator's dots.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {

            // Guards the modulo below: an int % 0 throws an ArithmeticException.
            if (newFlashArray.length() == 0) {
                indicator.setCurrentPage(0);
                return;
            }
            // Example: with 3 entries, position 7 gives dot 1. This local hides the field of the
            // same name.
            int total = position % newFlashArray.length();
            indicator.setCurrentPage(total);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * Callback type of communityCommentBackListener: one method for success and one for an
     * exception, each given an Android Message.
     */
    public interface IOnlineInfo {
        public interface BackListener {

            void OperationSuccessfull(Message message);

            void OperationException(Message message);
        }
    }
}
