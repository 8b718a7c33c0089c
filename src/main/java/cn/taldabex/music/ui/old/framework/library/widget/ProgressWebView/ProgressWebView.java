/*
 * A WebView that draws its own thin horizontal progress bar over the page. Its chrome client shows
 * and advances the bar while a page loads and hides it at 100, and each scroll change moves the
 * bar to the new scroll offset.
 */
package cn.taldabex.music.ui.old.framework.library.widget.ProgressWebView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {
    private ProgressBar progressbar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Absolute params place the bar, 8 pixels tall, at the view's origin; onScrollChanged
        // later rewrites its x and y.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8, 0, 0));
        addView(progressbar);

        // Calling setWebChromeClient again with another client stops this bar from updating.
        setWebChromeClient(new WebChromeClient());
    }

    public ProgressBar getProgressBar() {
        return progressbar;
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (progress == 100) {
                progressbar.setVisibility(View.GONE);
            } else {
                if (progressbar.getVisibility() == View.GONE)
                    progressbar.setVisibility(View.VISIBLE);
                progressbar.setProgress(progress);
            }
            super.onProgressChanged(view, progress);
        }
    }

    // Keeps the progress bar pinned to the top of the visible area while scrolling
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
