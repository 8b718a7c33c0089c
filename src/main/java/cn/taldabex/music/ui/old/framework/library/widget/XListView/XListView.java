package cn.taldabex.music.ui.old.framework.library.widget.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import cn.taldabex.music.R;

/**
 * A ListView with pull-down refresh and pull-up load more. The refresh header is the list's first
 * header view, so adapter rows start at position 1. The load-more footer is added with the first
 * adapter and stays hidden until setPullLoadEnable(true).
 */
public class XListView extends ListView {

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    private static final int SCROLL_DURATION = 400;
    // A release with the footer pulled further than this (dp) loads more
    private static final int PULL_LOAD_MORE_DELTA = 50;
    // The header and footer follow the finger at this fraction of its travel
    private static final float OFFSET_RATIO = 1.8f;

    private final Scroller scroller;
    private boolean scrollingHeader;
    private float lastY = -1;
    private IXListViewListener listener;

    private final LinearLayout headerView;
    private final View headerContent;
    private final TextView headerHint;
    private final TextView headerTime;
    private final ProgressBar headerProgress;
    private final int headerHeight;
    private int headerState = -1;
    private boolean enablePullRefresh = true;
    private boolean refreshing;

    private final LinearLayout footerView;
    private final View footerContent;
    private final TextView footerHint;
    private final ProgressBar footerProgress;
    private final int pullLoadDelta;
    private boolean enablePullLoad;
    private boolean loadingMore;
    private boolean footerAdded;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new DecelerateInterpolator());
        LayoutInflater inflater = LayoutInflater.from(context);

        headerView = (LinearLayout) inflater.inflate(getHeaderLayout(), null);
        headerContent = headerView.findViewById(R.id.xlistview_header_content);
        headerHint = headerView.findViewById(R.id.xlistview_header_hint_textview);
        headerTime = headerView.findViewById(R.id.xlistview_header_time);
        headerProgress = headerView.findViewById(R.id.xlistview_header_progressbar);
        // The content has a fixed height in the layout; the header root shows only part of it.
        headerHeight = headerContent.getLayoutParams().height;
        setHeaderVisibleHeight(0);
        setHeaderState(STATE_NORMAL);
        addHeaderView(headerView);

        footerView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
        footerContent = footerView.findViewById(R.id.xlistview_footer_content);
        footerHint = footerView.findViewById(R.id.xlistview_footer_hint_textview);
        footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
        pullLoadDelta = (int) (PULL_LOAD_MORE_DELTA * getResources().getDisplayMetrics().density);
        setPullLoadEnable(false);
    }

    protected int getHeaderLayout() {
        return R.layout.xlistview_header;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Added here so that the footer comes after any footer a caller adds before.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (enable) {
            loadingMore = false;
            footerContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            // A tap on the footer loads more too.
            footerView.setOnClickListener(v -> {
                if (!loadingMore) {
                    startLoadMore();
                }
            });
        } else {
            footerContent.setVisibility(View.GONE);
            footerView.setOnClickListener(null);
        }
    }

    /**
     * Shown under the hint, e.g. the text from Utils.getStrTimeLastResh. A header layout without
     * a time view ignores it.
     */
    public void setRefreshTime(String time) {
        if (headerTime != null) {
            headerTime.setText(time);
        }
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            setFooterState(STATE_NORMAL);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A tap on a clickable row never reaches onTouchEvent, so the start of each gesture is
        // taken here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getRawY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                } else if (enablePullLoad && !loadingMore && getLastVisiblePosition() == getCount() - 1
                        && (getFooterPull() > 0 || deltaY < 0)) {
                    updateFooterPull(-deltaY / OFFSET_RATIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (enablePullRefresh && !refreshing && getHeaderVisibleHeight() > headerHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == getCount() - 1) {
                    if (enablePullLoad && !loadingMore && getFooterPull() > pullLoadDelta) {
                        startLoadMore();
                    }
                    resetFooterPull();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollingHeader) {
                setHeaderVisibleHeight(scroller.getCurrY());
            } else {
                setFooterPull(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    private void startRefresh() {
        // The listener may call stopRefresh at once (e.g. offline); the header then closes.
        refreshing = true;
        setHeaderState(STATE_LOADING);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        loadingMore = true;
        setFooterState(STATE_LOADING);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    // The header shows as much of its content as its top padding leaves: none at -headerHeight.
    private int getHeaderVisibleHeight() {
        return headerView.getPaddingTop() + headerHeight;
    }

    private void setHeaderVisibleHeight(int height) {
        headerView.setPadding(0, Math.max(height, 0) - headerHeight, 0, 0);
    }

    private void updateHeaderHeight(float delta) {
        setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) delta);
        setHeaderState(getHeaderVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
        // Keeps the list at its top while the header grows or shrinks.
        setSelection(0);
    }

    // While refreshing the header settles at its full height, otherwise it closes.
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0 || (refreshing && height <= headerHeight)) {
            return;
        }
        int finalHeight = refreshing ? headerHeight : 0;
        scrollingHeader = true;
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void setHeaderState(int state) {
        if (state == headerState) {
            return;
        }
        headerState = state;
        headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        if (state == STATE_READY) {
            headerHint.setText("松开刷新数据");
        } else if (state == STATE_LOADING) {
            headerHint.setText("正在加载...");
        } else {
            headerHint.setText("下拉刷新");
        }
    }

    // The footer is pulled up by growing its bottom padding.
    private int getFooterPull() {
        return footerView.getPaddingBottom();
    }

    private void setFooterPull(int pull) {
        footerView.setPadding(0, 0, 0, Math.max(pull, 0));
    }

    private void updateFooterPull(float delta) {
        setFooterPull(getFooterPull() + (int) delta);
        setFooterState(getFooterPull() > pullLoadDelta ? STATE_READY : STATE_NORMAL);
    }

    private void resetFooterPull() {
        int pull = getFooterPull();
        if (pull > 0) {
            scrollingHeader = false;
            scroller.startScroll(0, pull, 0, -pull, SCROLL_DURATION);
            invalidate();
        }
    }

    private void setFooterState(int state) {
        footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        if (state == STATE_READY) {
            footerHint.setText("松开载入更多");
        } else if (state == STATE_LOADING) {
            footerHint.setText("正在加载...");
        } else {
            footerHint.setText("查看更多");
        }
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
