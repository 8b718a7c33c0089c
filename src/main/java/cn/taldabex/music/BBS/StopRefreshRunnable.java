/*
 * Posted by RefreshListener after a load-more; when run, calls h() on that listener's refresh
 * view.
 */
package cn.taldabex.music.BBS;

class StopRefreshRunnable implements Runnable {
    final RefreshListener outer;

    StopRefreshRunnable(RefreshListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.refreshView.h();
    }
}
