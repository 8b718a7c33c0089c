/*
 * Posted by PageAnimationListener 1500 ms after a page's spin ends, it adds one more looping logo
 * to that page.
 */
package cn.taldabex.music.Guide;

class SecondStepRunnable implements Runnable {
    final PageAnimationListener listener;

    SecondStepRunnable(PageAnimationListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.guideActivity.addRandomImage(listener.page);
    }
}
