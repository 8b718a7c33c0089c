/*
 * Settings screen that reads the Wi-Fi, close and reminder values from PrefsStore in onCreate,
 * shows them in initViews and writes toggles back in bindListeners. Row clicks in onClick open the
 * feedback screen, open the reminder screen for a result handled in onActivityResult, or confirm a
 * cache clear. ClearCacheTask removes cached list entries from the preferences, stops playback,
 * deletes the storage directory recursively and recreates its standard subdirectories. baseDir
 * must be set in onCreate before any of these paths are built.
 */
package cn.taldabex.music.User;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.local.prefs.store.PrefsStore;
import cn.taldabex.customview.ConfirmDialog2;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.FileUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;
import cn.taldabex.service.MusicService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UserSetting extends BasicActivity implements View.OnClickListener {

    /**
     * Static and reassigned on each onCreate. Subpaths are built by plain concatenation such as
     * baseDir+"music", so the value is expected to end with a separator.
     */
    private static String baseDir;

    /* Wifi 开关 */
    private ImageView wifiOnView;
    private ImageView wifiOffView;
    private ImageView closeView;
    /* 问题与反馈 */
    private RelativeLayout questionLayout;
    /* 提醒设置 */
    private RelativeLayout tixingLayout;
    /* 清理缓存 */
    private RelativeLayout clearCacheLayout;
    // 设置项
    // 0：关
    // 1：开
    private int wifiState;
    /**
     * Read once in onCreate only to pick the first icon; later taps consult the stored "isClose"
     * directly.
     */
    private int closeState;

    private PrefsStore settingsStore;

    private void initViews() {
        wifiOnView = (ImageView) findViewById(R.id.image_on);
        wifiOffView = (ImageView) findViewById(R.id.image_off);
        // A stored value other than 0 or 1 changes neither view, so both keep their layout
        // visibility.
        if (this.wifiState == 0) {
            wifiOnView.setVisibility(View.GONE);
            wifiOffView.setVisibility(View.VISIBLE);
        } else if (this.wifiState == 1) {
            wifiOnView.setVisibility(View.VISIBLE);
            wifiOffView.setVisibility(View.GONE);
        }
        closeView = (ImageView) findViewById(R.id.image_clos);
        if (this.closeState == 0) {
            closeView.setImageResource(R.drawable.off);
        } else if (this.closeState == 1) {
            closeView.setImageResource(R.drawable.on);
        }
        questionLayout = (RelativeLayout) findViewById(R.id.user_setting_question_layout);
        questionLayout.setOnClickListener(this);
        tixingLayout = (RelativeLayout) findViewById(R.id.user_setting_tixing_layout);
        tixingLayout.setOnClickListener(this);

        clearCacheLayout = (RelativeLayout) findViewById(R.id.user_setting_clear_cache_layout);
        clearCacheLayout.setOnClickListener(this);

        noticeText = (TextView) findViewById(R.id.user_setting_tixing_text);
        String noticeTime = settingsStore.getString("tixing");
        // "none" is treated as no reminder having been set, and the label then defaults to always
        // remind. Otherwise "isNotice" 0, 1 and 2 select the three labels, and any other value
        // leaves the text unchanged.
        if (!noticeTime.equals("none")) {
            int isNotice = settingsStore.getInt("isNotice");
            if (isNotice == 0) {
                noticeText.setText("始终提醒");
            } else if (isNotice == 1) {
                noticeText.setText("提醒一次");
            } else if (isNotice == 2) {
                noticeText.setText("永不提醒");
            }
        } else {
            noticeText.setText("始终提醒");
        }

    }

    private void bindListeners() {
        // Tapping the visible "on" image switches to "off" and stores 0; the "off" image does the
        // reverse with 1. Only one of the two images is visible at a time.
        wifiOnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wifiOnView.setVisibility(View.GONE);
                wifiOffView.setVisibility(View.VISIBLE);
                settingsStore.putInt(0, "isWifi");
            }
        });
        wifiOffView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wifiOnView.setVisibility(View.VISIBLE);
                wifiOffView.setVisibility(View.GONE);
                settingsStore.putInt(1, "isWifi");
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-reads the stored value on each tap, so repeated taps alternate correctly. A
                // value other than 0 or 1 makes the tap do nothing.
                int isClose = settingsStore.getInt("isClose");
                if (isClose == 0) {
                    closeView.setImageResource(R.drawable.on);
                    settingsStore.putInt(1, "isClose");
                } else if (isClose == 1) {
                    closeView.setImageResource(R.drawable.off);
                    settingsStore.putInt(0, "isClose");
                }
            }
        });
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(this);
        topWidget.showBackButton();
        topWidget.setTitle("设置");
        return topWidget;
    }

    @Override
    public void onLoader() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public int getLayout() {
        return R.layout.user_setting;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The label only changes when the reminder screen returns a result code equal to the
        // request code, 1117 and 1117, and sends back data.
        if (requestCode == resultCode && data != null) {
            Bundle extras = data.getExtras();
            String date = extras.getString("tixing");
            noticeText.setText(date);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_setting_question_layout:
                thisActivity.startActivity(new Intent(thisActivity, UserSetting_wenti.class));
                break;
            case R.id.user_setting_tixing_layout:
                Intent intent = new Intent();
                intent.setClass(thisActivity, UserSetting_tixing.class);
                thisActivity.startActivityForResult(intent,
                        tixingRequestCode);
                break;

            case R.id.user_setting_clear_cache_layout:
                // The cache is cleared only when the user confirms; cancelling does nothing.
                new ConfirmDialog2(thisActivity, "提示", "您缓存了胎教音乐将被清理，是否确认清除？", "否", "是", false, new ConfirmDialog2.ConfirmDialogListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        new ClearCacheTask().execute("");
                    }
                }).show();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // baseDir is set before any view or task uses it, and the cache size shown below is
        // measured from it.
        baseDir = AppUtils.getStoragePath((Context) this);
        settingsStore = new PrefsStore(thisActivity);
        this.wifiState = settingsStore.getInt("isWifi");
        this.closeState = settingsStore.getInt("isClose");
        int isNotice = settingsStore.getInt("isNotice");

        initViews();
        bindListeners();
        cacheSizeText = (TextView) thisActivity
                .findViewById(R.id.user_setting_cache_size);
        cacheSizeText.setText(FileUtils.getFormattedSize(baseDir));
    }

    private class ClearCacheTask extends AsyncTask<String, Integer, String> {
        private LoadingDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            // A separate PrefsStore instance is used on the background thread.
            final PrefsStore settingsStore = new PrefsStore(thisActivity);
            settingsStore.remove("AlbumInfoList");
            settingsStore.remove("KnowledgeFlashInfoList");
            settingsStore.remove("KnowledgeInfoList");
            settingsStore.remove("KnowledgeWeeklyList");
            settingsStore.remove("ActivityFlashInfoList");
            settingsStore.remove("ActivityInfoList");
            settingsStore.remove("ReceiveToolInfoList");

            // Removes the 18 keys "15_knowledge" through "32_knowledge".
            for (int i = 15; i <= 32; i++) {
                settingsStore.remove(i + "_knowledge");
            }

            // Playback is stopped before its files are deleted.
            if (MusicService.instance != null) {
                MusicService.instance.stopPlayback();
            }
            // Deletes baseDir itself. mkdirs below recreates it along with each listed
            // subdirectory.
            deleteDirectory(baseDir);

            //重新创建必要的目录
            File f = new File(baseDir+"music");
            if(!f.exists())f.mkdirs();
            File f2 = new File(baseDir+"logo");
            if(!f2.exists())f2.mkdirs();
            File f3 = new File(baseDir+"tmp");
            if(!f3.exists())f3.mkdirs();
            File f4 = new File(baseDir+"album");
            if(!f4.exists())f4.mkdirs();
            File f5 = new File(baseDir+"app");
            if(!f5.exists())f5.mkdirs();

            // The checked file sits at the root of baseDir, which was just emptied, so it is
            // normally absent and the asset is copied into logo.
            File f6 = new File(baseDir+"appshare2.jpg");
            if(!f6.exists())copyAsset("appshare.jpg",baseDir+"logo/appshare2.jpg");
            return null;
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = AppUtils.showLoading(thisActivity);
        }

        @Override
        protected void onPostExecute(String s) {
            // The size label is set to "0KB" directly rather than measured again.
            cacheSizeText.setText("0KB");
            AppUtils.dismissLoading(thisActivity, progressDialog);
            AppUtils.showToast(thisActivity,"内存清理完毕");
        }
    }

    /* 文件复制 */
    public boolean copyAsset(String mAsset, String mSDPath) {
        //mAsset为assets文件下要读的文件名称，mSDPath为要拷贝到的文件名

        try {
            // Copies the named asset to the given file path in 1024-byte chunks. It returns true
            // after closing both streams, or false if any exception occurs.
            InputStream myInput;

            myInput = this.getAssets().open(mAsset);
            OutputStream myOutput = new FileOutputStream(mSDPath);

            byte[] buffer = new byte[1024];
            int length;

            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = myInput.read(buffer)) > 0) {

                myOutput.write(buffer, 0, length);

            }



            myOutput.flush();
            myOutput.close();
            myInput.close();
            return true;

        } catch (Exception e) { return false;}
    }
    /* 缓存大小 */
    private TextView cacheSizeText;
    /**
     * Passed to startActivityForResult and compared with the result code in onActivityResult.
     */
    public static int tixingRequestCode = 1117;
    private TextView noticeText;

    /* 递归删除文件目录 */
    public static void deleteDirectory(String dirPath) {
        File dir = new File(dirPath);
        deleteDirectory(dir);
    }

    /* 递归删除文件目录 */
    public static void deleteDirectory(File dir) {
        // A null, missing or non-directory argument is ignored. Otherwise files are deleted,
        // subdirectories are emptied by recursion, and the directory itself is removed last:
        // music/a.mp3 goes first, then music, then the parent.
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirectory(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

}
