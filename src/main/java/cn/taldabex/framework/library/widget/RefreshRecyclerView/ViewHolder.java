package cn.taldabex.framework.library.widget.RefreshRecyclerView;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of BaseAdapter: it keeps the row's views by id once they are looked up.
 */
public class ViewHolder extends RecyclerView.ViewHolder
{
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    public ViewHolder(View itemView)
    {
        super(itemView);
        mConvertView = itemView;
    }

    /**
     * Inflates the row layout into parent without attaching it.
     */
    public static ViewHolder create(Context context, int layoutId, ViewGroup parent)
    {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public View getView(int viewId)
    {
        View view = mViews.get(viewId);
        if (view == null)
        {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public View getConvertView()
    {
        return mConvertView;
    }

    /**
     * The rows of these lists carry no swipe menu, so there is none to hand out.
     */
    public View getSwipeView()
    {
        return null;
    }

    public ViewHolder setText(int viewId, CharSequence text)
    {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }
}
