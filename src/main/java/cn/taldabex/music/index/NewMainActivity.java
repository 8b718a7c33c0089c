/*
 * Hosts a two-tab home screen for the app's main activity and routes taps from its layout to other
 * screens. A single AllTouch handler receives the clickable views and does one of two things: it
 * flips tabs through switchTab, which swaps the fragment in the shared frame and toggles
 * MainActivity's bottom bar, or it starts a target activity. The disc spin follows MusicService.
 * onCreate builds the animation and starts it if the service is already playing, and MusicReceiver
 * keeps it in step afterwards. The back key never pops fragments; it opens a minimize/exit dialog
 * instead.
 */
package cn.taldabex.music.index;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.taldabex.customview.ConfirmDialog;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.StartupChecker;
import cn.taldabex.music.Knowledge.KnowledgeListActivity;
import cn.taldabex.music.MainActivity;
import cn.taldabex.music.MoreKnowledgeActivity;
import cn.taldabex.music.Music.MusicSpecialActivity;
import cn.taldabex.music.R;
import cn.taldabex.music.prenataledu.HMPEducation;
import cn.taldabex.music.prenataledu.PCPEducation;
import cn.taldabex.service.MusicService;

import com.baidu.mobstat.StatService;

/**
 * Two-tab host screen that swaps fragments in R.id.mainFrameLayout. It also spins the disc image
 * while MusicService reports playback, driven by broadcasts on action "cn.taldabex.music".
 */
public class NewMainActivity extends FragmentActivity {


    /**
     * Tab labels whose background and text colour switchTab swaps to mark the active tab.
     */
    private TextView firstTabText;
    private TextView secondTabText;


    /**
     * Tracks which tab is shown so AllTouch only switches when the tapped tab differs; starts true
     * because onCreate shows homeFragment first.
     */
    private boolean firstTabSelected = true;
    /**
     * Reassigned on every fragment swap, because a committed transaction cannot be committed
     * again.
     */
    private FragmentTransaction transaction;

    /**
     * Created once in onCreate and reused, so returning to a tab reattaches the same fragment
     * instance rather than a new one.
     */
    private Fragment homeFragment;


    private Fragment secondTabFragment;

    /**
     * Starts as MainActivity.instance, but onCreate replaces it with this activity, so launches
     * made from AllTouch after creation use this screen as their context.
     */
    private Activity activity = MainActivity.instance;


    private ImageView discImage;
    /**
     * Built by initRotation; startRotation and stopRotation check it for null before touching the
     * disc.
     */
    private RotateAnimation rotateAnimation;
    private MusicReceiver musicReceiver;
    /**
     * Fetched in onCreate; the exit path uses it to clear the app's notifications.
     */
    private NotificationManager notificationManager;



    /**
     * Click handler shared by the layout's views and dispatched on view id. The tab cases compare
     * against firstTabSelected, so tapping the tab already shown does nothing. Each knowledge card
     * case starts KnowledgeListActivity with an aid and a title extra that pick the list. Ids not
     * listed fall through without effect.
     */
    public void AllTouch(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ButtonMenu:
                // The slide menu is held statically by MainActivity, so this toggles it from
                // outside; it needs MainActivity to have set the menu up.
                if (MainActivity.slideMenu.isMenuShowing()) {
                    MainActivity.slideMenu.hideMenu();
                } else {

                    MainActivity.slideMenu.showMenu();
                }
                break;
            case R.id.tab_main:
                if (!firstTabSelected) {
                    switchTab(1);
                    firstTabSelected = true;
                }
                break;
            case R.id.tab_index:


                if (firstTabSelected) {
                    switchTab(2);
                    firstTabSelected = false;
                }
                break;
            case R.id.main_index_otherBtn:
                // Reuses whatever MainActivity's own add-music button does by simulating a click
                // on it.
                MainActivity.instance.findViewById(R.id.Menu_AddMusicBtn).performClick();
                break;
            case R.id.music_type1_iconTextView:
                intent.putExtra("aid", "18");
                intent.putExtra("title", "流产早产");
                intent.setClass(activity, KnowledgeListActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.music_type2_iconTextView:
                intent.putExtra("aid", "19");
                intent.putExtra("title","养育百科");
                intent.setClass(activity, KnowledgeListActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.music_type3_iconTextView:
                intent.putExtra("aid", "27");
                intent.putExtra("title","胎教");
                intent.setClass(activity, KnowledgeListActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.music_type4_iconTextView:
                intent.putExtra("aid", "15");
                intent.putExtra("title","胎儿发育");
                intent.setClass(activity, KnowledgeListActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.card1_iconTextView:
                intent.putExtra("aid", "16");
                intent.putExtra("title", "早孕反应");
                intent.setClass(activity, KnowledgeListActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.card2_iconTextView:
                intent.putExtra("aid", "17");
                intent.putExtra("title","孕期检查");
                intent.setClass(activity, KnowledgeListActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.card3_iconTextView:
                intent.putExtra("aid", "28");
                intent.putExtra("title","孕期疾病");
                intent.setClass(activity, KnowledgeListActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.main_index_knowledge:
                AppUtils.startActivity(activity, MoreKnowledgeActivity.class);
                break;
            case R.id.hmp_knowledge_iconTextView:
                startActivity(new Intent(activity, HMPEducation.class));
                break;
            case R.id.pcp_knowledge_iconTextView:
                startActivity(new Intent(activity, PCPEducation.class));
                break;
            case R.id.main_index_classWithBaby:
                startActivity(new Intent(activity, MusicSpecialActivity.class));
                break;
        }
    }



    /**
     * Applies the colours and fragment for tab 1 or 2; any other value changes nothing. Each call
     * adds a back-stack entry, and commitAllowingStateLoss lets the swap go through even after the
     * state has been saved. Callers keep firstTabSelected in step.
     */
    public void switchTab(int tab) {
        switch (tab) {
            case 1:
                firstTabText.setBackgroundResource(R.drawable.tab_bg_pressed_action);
                firstTabText.setTextColor(Color.rgb(242, 102, 133));
                secondTabText.setBackgroundResource(R.drawable.tab_bg_unpressed_action);
                secondTabText.setTextColor(Color.WHITE);
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.mainFrameLayout, homeFragment);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                // MainActivity's bottom bar is shown only on the first tab; tab 2 hides it with
                // GONE so it takes no layout space.
                MainActivity.instance.bottomBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                firstTabText.setBackgroundResource(R.drawable.tab_bg_pressed);
                firstTabText.setTextColor(Color.WHITE);
                secondTabText.setBackgroundResource(R.drawable.tab_bg_unpressed);
                secondTabText.setTextColor(Color.rgb(242, 102, 133));
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.mainFrameLayout, secondTabFragment);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                firstTabSelected = false;
                MainActivity.instance.bottomBar.setVisibility(View.GONE);
                break;
        }
    }



    /**
     * Halts the spin by clearing the disc view's animation.
     */
    public void stopRotation() {
        if (rotateAnimation != null) {
            discImage.clearAnimation();
        }
    }

    /**
     * Listens for action "cn.taldabex.music"; MusicReceiver reads the msg extra of each such
     * broadcast to start or stop the spin.
     */
    public void registerMusicReceiver() {
        musicReceiver = new MusicReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.taldabex.music");
        registerReceiver(musicReceiver, intentFilter);
    }

    /**
     * Replaces default back handling. It closes MainActivity's menu when that activity exists,
     * then asks whether to minimize, exit or cancel.
     */
    @Override
    public void onBackPressed() {

        if (MainActivity.instance != null) {
            MainActivity.slideMenu.hideMenu();
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, "是否退出?", "最小化", "退出", "取消",
                new ConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void onMinimize() {
                        // Minimizing brings up the home screen in a new task, so this task and the
                        // music keep running in the background.
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        home.addCategory(Intent.CATEGORY_HOME);
                        startActivity(home);
                    }

                    @Override
                    public void onExit() {
                        // Exit stops the music service if there is one, removes notifications,
                        // then ends the process with System.exit(0), so no further lifecycle
                        // callbacks run.
                        MusicService musicService = MusicService.instance;
                        if (musicService != null)
                            musicService.stopSelf();
                        notificationManager.cancelAll();
                        System.exit(0);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        confirmDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newmainlayout);
        AppUtils.setupWindow(this, 0);
        // Overwrites the value taken from MainActivity.instance so later launches use this
        // activity.
        activity = this;
        AppUtils.initActivity(this);
        discImage = (ImageView) findViewById(R.id.tab_disc);
        firstTabText = (TextView) findViewById(R.id.tab_main);
        secondTabText = (TextView) findViewById(R.id.tab_index);
        homeFragment = new HomeFragment();
        secondTabFragment = new IndexHomeFragment();
        // Plain commit is enough for the first fragment because state cannot have been saved yet
        // during onCreate.
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mainFrameLayout, homeFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        registerMusicReceiver();
        // Must run before startRotation; otherwise startRotation sees a null animation and does
        // nothing.
        initRotation();

        // Syncs the disc with playback that began before this screen existed; later changes arrive
        // through MusicReceiver.
        MusicService musicService = MusicService.instance;
        if (musicService != null && musicService.playing)
            startRotation();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        new StartupChecker(NewMainActivity.this).check();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the page's pause and resume to StatService for usage statistics.
        StatService.onPause(activity);
    }


    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(activity);
    }

    public void initRotation() {
        // Rotates from 0 to 360 degrees around the view's centre, with both pivots at half the
        // size. At 8000 ms per turn and 9999 repeats (10000 turns), an unbroken spin lasts 80,000
        // seconds, about 22 hours. fillAfter keeps the last angle.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(9999);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(8000);
    }

    public void startRotation() {
        if (rotateAnimation != null) {

            discImage.startAnimation(rotateAnimation);
        }
    }


    /**
     * Maps the msg extra to the spin: PLAY starts it and PAUSE stops it. refresh re-reads
     * MusicService's playing flag and stops the spin when there is no service. Other values are
     * ignored.
     */
    class MusicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getExtras().getString("msg");
            if (msg.equals("PLAY")) {
                startRotation();
            } else if (msg.equals("PAUSE")) {
                stopRotation();
            } else if (msg.equals("refresh")) {
                MusicService musicService = MusicService.instance;
                if (musicService == null || !musicService.playing) {
                    stopRotation();
                } else {
                    startRotation();
                }
            }
        }
    }


}
