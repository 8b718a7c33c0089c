package cn.taldabex.music.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

abstract class StatusBarUtils {
    companion object {
        /**
         * The layout reaches up under a transparent status bar; setViewPadding keeps a view's
         * content out from under it.
         */
        fun translucentStatusBar(activity: Activity) {
            val window = activity.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        }

        /**
         * Dark status bar icons and text, for a light screen behind them (Android 6.0 and up).
         */
        fun setDarkStatusBar(activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decorView = activity.window.decorView
                decorView.systemUiVisibility = decorView.systemUiVisibility or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }

        /**
         * Adds the status bar's height to the view's top padding.
         */
        fun setViewPadding(activity: Activity, view: View) {
            var height = 0
            val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (id > 0) {
                height = activity.resources.getDimensionPixelSize(id)
            }
            view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight,
                    view.paddingBottom)
        }
    }
}
