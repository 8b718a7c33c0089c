/*
 * Moves the inflated children into one content box and adds a generated header above it and a
 * generated footer below it, both laid out outside the view's bounds, so only scrolling the whole
 * container reveals them. onInterceptTouchEvent takes a vertical drag once the content can scroll
 * no further that way and a matching listener is set. onTouchEvent then scrolls at half the
 * finger's travel and updates the hint. A release past the full header or footer height starts
 * loading and blocks further pulls until the matching complete call scrolls back to zero; shorter
 * pulls spring back.
 */
package cn.taldabex.music.ui.old.framework.library.widget.PullToRefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A vertical container whose content (the children from the layout, e.g. a WebView) can be pulled
 * down past its top to refresh, or up past its bottom to load more. The header sits above the
 * content and the footer below it; pulling scrolls them into view. A release past the full header
 * (footer) height tells the listener, and the header (footer) stays shown until
 * onHeaderRefreshComplete (onFooterRefreshComplete).
 */
public class PullToRefreshView extends LinearLayout {

    private static final int SCROLL_DURATION = 300;
    // The header and footer follow the finger at half its travel
    private static final float OFFSET_RATIO = 2f;

    private final Scroller scroller;
    /**
     * Distance in pixels the finger must travel before a pull is taken away from the children.
     */
    private final int touchSlop;
    private LinearLayout content;
    private Part header;
    private Part footer;
    /**
     * Raw screen Y of the last handled touch, so each move applies only the travel since the
     * previous event.
     */
    private float lastY;
    /**
     * Set while a header or footer load runs; either flag stops new pulls until the matching
     * complete call clears it.
     */
    private boolean headerRefreshing;
    private boolean footerRefreshing;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout's children move into one content box between the header and the footer.
        content = new LinearLayout(getContext());
        content.setOrientation(VERTICAL);
        // Index 0 is taken each time because every removal shifts the remaining children down; the
        // layout params move with each child so it keeps its size in the content box.
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            removeViewAt(0);
            content.addView(child, params);
        }
        // The three texts are in the order of Part.NORMAL, READY and LOADING, which index them.
        header = new Part("下拉刷新", "松开后刷新", "正在刷新...");
        footer = new Part("上拉加载更多", "松开后加载", "正在加载...");
        addView(header.view);
        addView(content);
        addView(footer.view);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    public void onHeaderRefreshComplete() {
        // Clearing the flag first lets pulls start again; the header then springs back from its
        // held position to scroll 0.
        headerRefreshing = false;
        header.setState(Part.NORMAL);
        scrollBack(0);
    }

    public void onFooterRefreshComplete() {
        footerRefreshing = false;
        footer.setState(Part.NORMAL);
        scrollBack(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (content == null) {
            // Created in code: no inflation, so build the header, content and footer here.
            onFinishInflate();
        }
        // The content is made exactly as tall as the given height so it fills the visible area;
        // header and footer get an unspecified height so they measure at their natural height, at
        // least 56 dp.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.view.measure(widthMeasureSpec, unspecified);
        footer.view.measure(widthMeasureSpec, unspecified);
        content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // The header spans from minus its height to 0 and the footer starts at the bottom edge, so
        // at scroll 0 neither is visible; a scrollY equal to minus the header height shows the
        // whole header.
        header.view.layout(0, -header.view.getMeasuredHeight(), width, 0);
        content.layout(0, 0, width, height);
        footer.view.layout(0, height, width, height + footer.view.getMeasuredHeight());
    }

    // Whether a child of the content can still scroll in the direction (-1 up, 1 down).
    private boolean contentCanScroll(int direction) {
        // One child that can still scroll is enough to leave the gesture to the content.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).canScrollVertically(direction)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (headerRefreshing || footerRefreshing) {
                    break;
                }
                float deltaY = ev.getRawY() - lastY;
                // A downward drag past the slop with nothing above to scroll to becomes a header
                // pull. lastY is reset because the down event went to the child, so onTouchEvent
                // counts travel from here.
                if (deltaY > touchSlop && headerListener != null && !contentCanScroll(-1)) {
                    lastY = ev.getRawY();
                    return true;
                }
                if (deltaY < -touchSlop && footerListener != null && !contentCanScroll(1)) {
                    lastY = ev.getRawY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While loading, every event is refused, so the held header or footer cannot be dragged.
        if (headerRefreshing || footerRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Finger travel is halved and subtracted from the scroll: from scroll 0, moving
                // the finger 40 pixels down gives pull -20, showing 20 pixels of header.
                int pull = getScrollY() - (int) ((ev.getRawY() - lastY) / OFFSET_RATIO);
                lastY = ev.getRawY();
                // Negative scroll shows the header, positive the footer; only those with a
                // listener can be pulled out.
                if (pull < 0 && headerListener == null || pull > 0 && footerListener == null) {
                    pull = 0;
                }
                scrollTo(0, pull);
                if (pull <= 0) {
                    // A header 112 pixels tall turns READY at pull -112, after 224 pixels of
                    // finger travel; pulling back under that returns it to NORMAL.
                    header.setState(-pull >= header.view.getHeight() ? Part.READY : Part.NORMAL);
                } else {
                    footer.setState(pull >= footer.view.getHeight() ? Part.READY : Part.NORMAL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    private void release() {
        // The same thresholds as during the move decide the outcome, so a READY hint always means
        // the release starts loading.
        int pull = getScrollY();
        if (pull < 0 && -pull >= header.view.getHeight()) {
            headerRefreshing = true;
            header.setState(Part.LOADING);
            // The scroll settles at exactly the header height so the whole header and its spinner
            // stay shown while loading; the listener is called only after state and animation are
            // set.
            scrollBack(-header.view.getHeight());
            headerListener.onHeaderRefresh(this);
        } else if (pull > 0 && pull >= footer.view.getHeight()) {
            footerRefreshing = true;
            footer.setState(Part.LOADING);
            scrollBack(footer.view.getHeight());
            footerListener.onFooterRefresh(this);
        } else {
            // Both parts are reset because one move can cross from the header side to the footer
            // side, leaving the other part in READY.
            header.setState(Part.NORMAL);
            footer.setState(Part.NORMAL);
            scrollBack(0);
        }
    }

    private void scrollBack(int target) {
        // Stopping any running animation makes the new one start from the current scroll position.
        scroller.forceFinished(true);
        scroller.startScroll(0, getScrollY(), 0, target - getScrollY(), SCROLL_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    // The header or the footer: a spinner and a hint that follows the pull.
    private class Part {
        static final int NORMAL = 0;
        static final int READY = 1;
        static final int LOADING = 2;

        final LinearLayout view;
        final ProgressBar progress;
        final TextView hint;
        final String[] texts;
        /**
         * Starts at -1, matching no state, so the constructor's setState(NORMAL) is not skipped by
         * the equality check.
         */
        int state = -1;

        Part(String... texts) {
            this.texts = texts;
            float density = getResources().getDisplayMetrics().density;
            view = new LinearLayout(getContext());
            view.setGravity(Gravity.CENTER);
            view.setMinimumHeight((int) (56 * density));
            progress = new ProgressBar(getContext());
            int size = (int) (24 * density);
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = (int) (10 * density);
            view.addView(progress, params);
            hint = new TextView(getContext());
            hint.setTextColor(Color.parseColor("#666666"));
            hint.setTextSize(14);
            view.addView(hint);
            setState(NORMAL);
        }

        void setState(int state) {
            // Repeated states are skipped so text and visibility are not reset on every move
            // event.
            if (state == this.state) {
                return;
            }
            this.state = state;
            progress.setVisibility(state == LOADING ? View.VISIBLE : View.GONE);
            // texts is indexed by state, so a Part needs three texts in NORMAL, READY, LOADING
            // order.
            hint.setText(texts[state]);
        }
    }
}
