package cn.taldabex.framework.library.widget.RefreshRecyclerView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose BaseAdapter keeps a refresh slot in front of the rows. While a refresh runs
 * the slot shows a "refreshing" line; onRefreshFinish folds it away again.
 */
public class RefreshRecyclerView extends RecyclerView
{
    private boolean mRefreshing;

    public RefreshRecyclerView(Context context)
    {
        super(context);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public boolean isRefreshing()
    {
        return mRefreshing;
    }

    public void setRefreshing(boolean refreshing)
    {
        mRefreshing = refreshing;
        RecyclerView.ViewHolder slot = findViewHolderForAdapterPosition(0);
        if (slot != null)
            BaseAdapter.showRefreshSlot(slot.itemView, refreshing);
    }

    public void onRefreshFinish()
    {
        setRefreshing(false);
    }
}
