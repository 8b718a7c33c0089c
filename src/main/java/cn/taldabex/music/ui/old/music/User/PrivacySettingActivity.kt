/*
 * Shows whether the app holds the location, phone state, camera and storage permissions, and opens
 * the system settings page for the app when one of those rows is tapped. onLoader looks up each
 * label, sets its text from a PermissionsUtil check and wires each row to skipSetting, which
 * builds the settings intent. The labels are set only when onLoader runs, so a change made in
 * settings shows up only when onLoader runs again.
 */
package cn.taldabex.music.ui.old.music.User

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import cn.taldabex.music.R
import cn.taldabex.music.ui.old.customview.TopWidget
import cn.taldabex.music.ui.old.framework.activity.BasicActivity
import cn.taldabex.music.utils.PermissionsUtil

class PrivacySettingActivity : BasicActivity() {

    override fun onLoader() {
        findViewById<Button>(R.id.fm_back).setOnClickListener { finish() }

        val tvLocation = findViewById<TextView>(R.id.tv_location_permission)
        val tvPhoneState = findViewById<TextView>(R.id.tv_phone_permission)
        val tvCamera = findViewById<TextView>(R.id.tv_camera_permission)
        val tvStorage = findViewById<TextView>(R.id.tv_storage_permission)

        // Each label gets the enabled text when its check passes and the go-to-settings text when
        // it does not.
        if (PermissionsUtil.checkPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            tvLocation.text = "已开启"
        } else {
            tvLocation.text = "去设置"
        }
        if (PermissionsUtil.checkPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            tvPhoneState.text = "已开启"
        } else {
            tvPhoneState.text = "去设置"
        }
        if (PermissionsUtil.checkPermissions(this, Manifest.permission.CAMERA)) {
            tvCamera.text = "已开启"
        } else {
            tvCamera.text = "去设置"
        }
        // Storage is one row that covers both reading and writing, so both permissions go into a
        // single check that sets one label.
        if (PermissionsUtil.checkPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            tvStorage.text = "已开启"
        } else {
            tvStorage.text = "去设置"
        }

        findViewById<RelativeLayout>(R.id.rl_location_permission).setOnClickListener {
            skipSetting()
        }

        findViewById<RelativeLayout>(R.id.rl_phone_permission).setOnClickListener {
            skipSetting()
        }

        findViewById<RelativeLayout>(R.id.rl_camera_permission).setOnClickListener {
            skipSetting()
        }

        findViewById<RelativeLayout>(R.id.rl_storage_permission).setOnClickListener {
            skipSetting()
        }

    }

    /**
     * Every row opens the same app details page, whichever permission it shows. The package URI
     * built from packageName makes ACTION_APPLICATION_DETAILS_SETTINGS open this app's own page.
     */
    private fun skipSetting(){
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    override fun onRefresh() {}

    override fun onLoadMore() {}

    override fun getTopWidget(): TopWidget? {
        return null
    }

    override fun isUseAccount(): Boolean {
        return false
    }

    override fun getLayout(): Int {
        return R.layout.privacy_setting_page
    }
}
