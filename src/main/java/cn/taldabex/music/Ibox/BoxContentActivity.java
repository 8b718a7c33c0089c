/*
 * A plain activity that runs the Android 8.0 orientation workaround before the framework's
 * onCreate, then sets the status bar style, inflates its layout and registers itself with
 * AppUtils.
 */
package cn.taldabex.music.Ibox;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import cn.taldabex.framework.library.utils.AppUtils;

public class BoxContentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android 8.0 only: translucent activities need special handling before onCreate
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && AppUtils.isTranslucentOrFloating(this)) {
			AppUtils.fixOrientation(this);
		}
		super.onCreate(savedInstanceState);
		AppUtils.setStatusBarStyle(this, 0);
		setContentView(2131361882);
		AppUtils.registerActivity(this);
	}

}
