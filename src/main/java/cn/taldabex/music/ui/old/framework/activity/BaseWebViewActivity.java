/*
 * Lets the user save an image from the subclass's WebView with a long press. onCreateContextMenu
 * records the pressed image's URL and checks storage write permission. With permission it shows
 * the menu; without it, it asks through resultLauncher, whose callback reopens the context menu so
 * the same check runs again. Choosing any item then calls loadImg, which downloads imgurl through
 * FileUtils.
 */
package cn.taldabex.music.ui.old.framework.activity;

import android.Manifest;
import android.os.Build;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import cn.taldabex.music.utils.FileUtils;
import cn.taldabex.music.R;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 内部网页
 *
 */
public abstract class BaseWebViewActivity extends BasicActivity {
    /**
     * Set by onCreateContextMenu and read by loadImg, so a menu item can only be chosen after a
     * hit test has filled it.
     */
    private String imgurl;//长按图片
    @NonNull
    public abstract WebView webLoader();

    /**
     * Registered in a field initializer, so registration happens while the activity is
     * constructed, before it is started.
     */
    private final ActivityResultLauncher<String> resultLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        if (isGranted) {
            openContextMenu(webLoader());
        } else
            Toast.makeText(thisActivity, "缺少文件写入权限保存失败", Toast.LENGTH_SHORT).show();
    });

    //额外获取图片
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if(v instanceof WebView){
            WebView mWebView = (WebView) v;
            WebView.HitTestResult hitTestResult = mWebView.getHitTestResult();
            int type = hitTestResult.getType();
            // Only image hits and image-link hits add anything to the menu.
            if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                imgurl = hitTestResult.getExtra();
                if (!checkPermission()) {
                    requestPermission();
                } else {
                    menu.setHeaderTitle("提示");
                    getMenuInflater().inflate(R.menu.main, menu);
                }


            }
        }
    }
    private boolean checkPermission(){
        // Returns true below API 23 and from API 29 on, so only API 23 to 28 check
        // WRITE_EXTERNAL_STORAGE.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)&&(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)){
            return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return true;
    }
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // Every item starts the download, whatever its id.
        loadImg();
        return super.onContextItemSelected(item);
    }

    //保存图片
    private void loadImg() {
        // The file name is the current time in milliseconds plus everything from the last dot
        // when that dot follows the last slash, e.g. "a/b.jpg" is saved as "12345.jpg".
        int index = imgurl.lastIndexOf(".");
        // With no dot, lastIndexOf gives -1, which is never greater than the slash index, so no
        // extension is added.
        String imgtype = index > imgurl.lastIndexOf("/") ? imgurl.substring(index) : "";
        FileUtils.downloadImage(this, imgurl, System.currentTimeMillis()+imgtype);
    }

    private void requestPermission() {
        resultLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
