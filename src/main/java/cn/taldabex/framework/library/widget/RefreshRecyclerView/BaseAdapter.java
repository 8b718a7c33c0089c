/*
 * Lays out adapter positions as a refresh slot, then header views, data rows and an optional
 * load-more footer. getItemCount and getItemViewType both work from the header count, the row
 * count and hasFooter, so each setter that changes these calls a notify method. onCreateViewHolder
 * maps the reserved view types back to views. onViewAttachedToWindow sizes the refresh slot from
 * the RefreshRecyclerView's state, and asks the listener for another page when the loading footer
 * appears.
 */
package cn.taldabex.framework.library.widget.RefreshRecyclerView;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of RefreshRecyclerView. Position 0 is the refresh slot, then come the header views, the
 * data rows (typed by getViewType) and, when load-more is open, one footer: the loading view,
 * the end view once setLoadEndView was called, or the empty view while there is no data.
 * Showing the loading footer asks the OnLoadMoreListener for the next page.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Reserved view types. A header's type is TYPE_HEADER plus its index in mHeaders, so two
     * headers get 200000 and 200001.
     */
    private static final int TYPE_REFRESH = 100001;
    private static final int TYPE_HEADER = 200000;
    private static final int TYPE_FOOTER = 100002;
    private static final int TYPE_EMPTY = 100003;
    private static final int TYPE_LOAD_END = 100004;

    protected Context mContext;
    protected List<T> mDatas;
    private final boolean mOpenLoadMore;
    private final List<View> mHeaders = new ArrayList<>();
    private View mEmptyView;
    private int mLoadingLayout;
    private int mFooterLayout;
    private boolean mLoadEnd;
    private OnLoadMoreListener mLoadMoreListener;

    public BaseAdapter(Context context, List<T> datas, boolean isOpenLoadMore)
    {
        mContext = context;
        // The given list is kept, not copied, so the caller's list and the adapter's rows are one
        // list, which setNewData and setLoadMoreData change in place.
        mDatas = datas == null ? new ArrayList<T>() : datas;
        mOpenLoadMore = isOpenLoadMore;
    }

    protected abstract int getViewType(int position, T t);

    public interface OnLoadMoreListener
    {
        void onLoadMore(boolean isReload);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener)
    {
        mLoadMoreListener = listener;
    }

    public void addHeaderView(View view)
    {
        mHeaders.add(view);
        notifyDataSetChanged();
    }

    public int getHeadersCount()
    {
        return mHeaders.size();
    }

    public void setEmptyView(View emptyView)
    {
        mEmptyView = emptyView;
    }

    /**
     * The footer shown while more pages may follow.
     */
    public void setLoadingView(int layoutId)
    {
        mLoadingLayout = layoutId;
        mFooterLayout = layoutId;
        mLoadEnd = false;
        notifyDataSetChanged();
    }

    /**
     * The footer shown once the last page came in; no further page is asked for.
     */
    public void setLoadEndView(int layoutId)
    {
        mFooterLayout = layoutId;
        // With mLoadEnd set, the footer position reports TYPE_LOAD_END, so onViewAttachedToWindow
        // stops asking for pages until setLoadingView clears it.
        mLoadEnd = true;
        notifyDataSetChanged();
    }

    public void setNewData(List<T> datas)
    {
        mDatas.clear();
        if (datas != null)
            mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void setLoadMoreData(List<T> datas)
    {
        // This is the adapter position of the first new row, counted before adding. With 2 headers
        // and 10 rows it is 1 + 2 + 10 = 13, right after the last old row at 12.
        int start = 1 + getHeadersCount() + mDatas.size();
        mDatas.addAll(datas);
        notifyItemRangeInserted(start, datas.size());
    }

    private boolean hasFooter()
    {
        // Without load-more there is never a footer. With it, an empty list needs an empty view,
        // and a non-empty list needs a footer layout id other than 0.
        return mOpenLoadMore && (mDatas.isEmpty() ? mEmptyView != null : mFooterLayout != 0);
    }

    @Override
    public int getItemCount()
    {
        return 1 + getHeadersCount() + mDatas.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position)
    {
        if (position == 0)
            return TYPE_REFRESH;
        if (position <= getHeadersCount())
            return TYPE_HEADER + position - 1;
        // index is the row index in mDatas. A value past the last row can only be the single extra
        // footer position that getItemCount allows.
        int index = position - 1 - getHeadersCount();
        if (index < mDatas.size())
            return getViewType(index, mDatas.get(index));
        return mDatas.isEmpty() ? TYPE_EMPTY : (mLoadEnd ? TYPE_LOAD_END : TYPE_FOOTER);
    }

    protected boolean isCommonItemView(int viewType)
    {
        return viewType != TYPE_REFRESH && viewType != TYPE_FOOTER && viewType != TYPE_EMPTY && viewType != TYPE_LOAD_END
                && !(viewType >= TYPE_HEADER && viewType < TYPE_HEADER + getHeadersCount());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == TYPE_REFRESH)
        {
            TextView refresh = new TextView(parent.getContext());
            refresh.setGravity(Gravity.CENTER);
            refresh.setText("正在刷新…");
            refresh.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(refresh);
        }
        if (viewType == TYPE_EMPTY)
            return new ViewHolder(mEmptyView);
        // Both footer types inflate the current footer layout. Because they are separate view
        // types, RecyclerView does not reuse a holder built from the loading layout once the end
        // layout is set.
        if (viewType == TYPE_FOOTER || viewType == TYPE_LOAD_END)
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(mFooterLayout, parent, false));
        // Any other type is read as a header type and mapped back to its index in mHeaders.
        return new ViewHolder(mHeaders.get(viewType - TYPE_HEADER));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
    }

    private RecyclerView mRecyclerView;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    /**
     * The refresh slot takes room only while its RefreshRecyclerView is refreshing.
     */
    static void showRefreshSlot(View slot, boolean refreshing)
    {
        slot.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        // Height 0 together with GONE keeps the folded slot from taking room, and requestLayout
        // makes the new height apply.
        slot.getLayoutParams().height = refreshing ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        slot.requestLayout();
    }

    /**
     * The loading footer coming into sight means the user reached the end of the list.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == TYPE_REFRESH)
            showRefreshSlot(holder.itemView, mRecyclerView instanceof RefreshRecyclerView
                    && ((RefreshRecyclerView) mRecyclerView).isRefreshing());
        // This runs each time the loading footer is attached, so scrolling it out and back in asks
        // again.
        if (holder.getItemViewType() == TYPE_FOOTER && !mLoadEnd && mLoadMoreListener != null)
            mLoadMoreListener.onLoadMore(false);
    }
}
