/*
 * Binds the item rows of a RecyclerView adapter that also has header rows. Subclasses supply the
 * row layout and fill each row in convert. This class maps adapter positions to data indexes and
 * attaches a row click listener plus any registered swipe-menu button listeners. Swipe handlers
 * sit in two parallel lists that must stay the same length and order.
 */
package cn.taldabex.framework.library.widget.RefreshRecyclerView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonBaseAdapter<T> extends BaseAdapter<T>
{
    protected OnItemClickListener<T> mItemClickListener;
    /**
     * Swipe-menu view ids, index-aligned with mListener, so entry i of each comes from the same
     * registration.
     */
    protected ArrayList<Integer> mViewId = new ArrayList();
    protected ArrayList<OnSwipeMenuClickListener<T>> mListener = new ArrayList();

    public CommonBaseAdapter(Context context, List<T> dataList, boolean hasHeaderOrFooter)
    {
        super(context, dataList, hasHeaderOrFooter);
    }

    protected abstract int getItemLayoutId();

    protected abstract void convert(ViewHolder holder, T item, int position);

    @Override
    protected int getViewType(int position, T t)
    {
        // Every data row reports the same view type, so one layout serves all items.
        return 300000;
    }

    private void bindCommonItem(RecyclerView.ViewHolder holder, final int position)
    {
        final ViewHolder viewHolder = (ViewHolder) holder;
        convert(viewHolder, mDatas.get(position), position);//把数据提供给holder使用
        // Listeners are replaced on every bind, and the captured position is the data index at
        // bind time.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(viewHolder, mDatas.get(position), position);
            }
        });


        // Skipped when nothing is registered or the row has no swipe view; the swipe view is cast
        // to ViewGroup to find its child ids.
        if (mViewId.size() > 0 && mListener.size() > 0 && viewHolder.getSwipeView() != null)
        {
            ViewGroup group = (ViewGroup) viewHolder.getSwipeView();
            for (int i = 0; i < mViewId.size(); i++)
            {
                final int finalI = i;
                group.findViewById(mViewId.get(i)).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mListener.get(finalI).onSwipMenuClick(viewHolder, mDatas.get(position), position);
                    }
                });
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (isCommonItemView(holder.getItemViewType()))
        {
            // Skips the header rows plus one more row before indexing data; with 2 headers,
            // adapter position 5 becomes data index 2.
            position -= getHeadersCount() + 1;
            bindCommonItem(holder, position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (isCommonItemView(viewType))
            return ViewHolder.create(mContext, getItemLayoutId(), parent);
        else
            return super.onCreateViewHolder(parent, viewType);
    }

    public void setOnItemClickListener(OnItemClickListener<T> itemClickListener)
    {
        mItemClickListener = itemClickListener;
    }

    /**
     * Appends to both lists together; registering an id twice binds it twice, and the later
     * listener replaces the earlier on that view.
     */
    public void setOnSwipMenuClickListener(int viewId, OnSwipeMenuClickListener<T> listener)
    {
        mViewId.add(viewId);
        mListener.add(listener);
    }

    public interface OnItemClickListener<T>
    {
        void onItemClick(ViewHolder holder, T item, int position);
    }

    public interface OnSwipeMenuClickListener<T>
    {
        void onSwipMenuClick(ViewHolder holder, T item, int position);
    }
}
