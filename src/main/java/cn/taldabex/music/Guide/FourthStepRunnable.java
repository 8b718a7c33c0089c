/*
 * Posted by PageAnimationListener 2500 ms after a page's spin ends, it adds the last looping logo
 * to that page.
 */
package cn.taldabex.music.Guide;

class FourthStepRunnable implements Runnable {
    final PageAnimationListener listener;

    FourthStepRunnable(PageAnimationListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.guideActivity.addRandomImage(listener.page);
    }
}
