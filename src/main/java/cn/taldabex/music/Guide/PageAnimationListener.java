/*
 * Starts the logos for one page once its spin animation ends: one logo at once, then one from each
 * of four step runnables posted after 500, 1500, 2000 and 2500 ms.
 */
package cn.taldabex.music.Guide;

import android.os.Handler;
import android.view.animation.Animation;

class PageAnimationListener implements Animation.AnimationListener {
    final GuideAnimActivity guideActivity;
    final int page;

    PageAnimationListener(GuideAnimActivity activity, int i) {
        guideActivity = activity;
        page = i;
    }
    public void onAnimationStart(Animation animation) {
    }
    public void onAnimationEnd(Animation arg0) {
        guideActivity.addRandomImage(page);
        // A Handler made with no arguments binds to the calling thread's looper, so each step runs
        // back on this thread.
        Handler handler = new Handler();
        handler.postDelayed(new FirstStepRunnable(this), 500);
        handler = new Handler();
        handler.postDelayed(new SecondStepRunnable(this), 1500);
        handler = new Handler();
        handler.postDelayed(new ThirdStepRunnable(this), 2000);
        handler = new Handler();
        handler.postDelayed(new FourthStepRunnable(this), 2500);
    }
    public void onAnimationRepeat(Animation animation) {
    }
}
