/*
 * Differs from XListView only by returning its own header layout resource from getHeaderLayout;
 * both constructors pass straight through.
 */
package cn.taldabex.music.ui.old.framework.library.widget.XListView;

import android.content.Context;
import android.util.AttributeSet;

import cn.taldabex.music.R;

/**
 * An XListView whose refresh header has no last-refresh time.
 */
public class CustomHeaderListView extends XListView {

    public CustomHeaderListView(Context context) {
        super(context);
    }

    public CustomHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getHeaderLayout() {
        return R.layout.xlistview_custom_header;
    }

    /**
     * Adds nothing to XListView.IXListViewListener; it only makes the listener type reachable
     * under this class's name.
     */
    public interface IXListViewListener extends XListView.IXListViewListener {
    }
}
