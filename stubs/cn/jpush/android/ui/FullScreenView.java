// Stand-in (stubs/) for FullScreenView of the JPush SDK, a push service that no registry serves.
// It is the root type of the jpush_webview_layout binding; the stand-in is a plain container.
package cn.jpush.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FullScreenView extends FrameLayout {

    public FullScreenView(Context context) {
        super(context);
    }

    public FullScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
