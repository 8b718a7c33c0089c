package cn.taldabex.music.ui.old.framework.library.widget.PullToRefresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The load-more footer handed to a pull-to-refresh view: a line of text under the content.
 */
public class CustomerFooter extends TextView {

    public CustomerFooter(Context context) {
        super(context);
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#666666"));
        setTextSize(14);
        setText("上拉加载更多");
    }
}
