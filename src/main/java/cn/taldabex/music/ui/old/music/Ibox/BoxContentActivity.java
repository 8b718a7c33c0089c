/*
 * Shows the box_content_view layout: on API level 26 it applies Utils.fixOrientation to
 * translucent or floating windows before super.onCreate, then sets the status bar and calls
 * Utils.goBack.
 */
package cn.taldabex.music.ui.old.music.Ibox;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.R;

public class BoxContentActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        if (Build.VERSION.SDK_INT == 26 && Utils.isTranslucentOrFloating(this))
            Utils.fixOrientation(this);
        super.onCreate(savedInstanceState);
        Utils.setStatusBar(this, 0);
        setContentView(R.layout.box_content_view);
        Utils.goBack(this);

    }

}
