/*
 * Shows a share sheet of eight IconTextView buttons for a link described by the launching Intent's
 * extras, and sends the link to the target the user taps. onCreate reads url, content, title,
 * image and an optional semicolon-separated platform list. findShareButtons then binds the eight
 * views, and setupShareButtons labels them and attaches click handlers. The social targets wrap
 * the link in a UMWeb page and share it through ShareAction on the static instance, reporting
 * through shareListener. Copy-link and SMS use system services. The cancel button, or any touch no
 * view consumes, closes the sheet.
 */
package cn.taldabex.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.taldabex.customview.IconTextView;
import cn.taldabex.framework.library.utils.AppUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareIBActivity extends Activity {
    /**
     * The static handle that the share helpers pass to ShareAction. It is set in onCreate and
     * onActivityResult. onDestroy clears it only while it still refers to this object, so an older
     * sheet's teardown cannot erase a newer sheet's reference.
     */
    public static ShareIBActivity instance = null;
    private String content;
    private int imageId;
    private String imageUrl;
    /**
     * Null unless the "platform" extra is non-empty. When set, it decides which platform buttons
     * setupShareButtons fills and in what order.
     */
    private String[] platforms;
    /**
     * Fixed at eight to match the eight view ids bound in findShareButtons. setupShareButtons
     * indexes slots 0 to 7 directly.
     */
    private IconTextView[] shareButtons = new IconTextView[8];
    private UMImage thumbImage;
    private String title;
    private String url;
    private UMShareListener shareListener;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whenever a result arrives from another activity, instance is pointed back at this
        // activity.
        instance = this;
    }

    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT == 26 && AppUtils.isTranslucentOrFloating(this)) {
            AppUtils.fixOrientation((Context) this);
        }
        // The API 26 orientation adjustment above runs before super.onCreate, and only for a
        // translucent or floating window.
        super.onCreate(savedInstanceState);
        setContentView(2131361831);
        AppUtils.setStatusBarStyle(this, 0);
        instance = this;
        // Requires the launching Intent to carry extras, since the result is used without a null
        // check.
        Bundle extras = getIntent().getExtras();
        this.url = extras.getString("url", null);
        // Has no default, so it is null if absent. Every helper uses it as the title whenever
        // title is null.
        this.content = extras.getString("content");
        this.imageUrl = extras.getString("imageurl", null);
        this.title = extras.getString("title", null);
        // imageid is read only when no imageurl was given, and falls back to the default resource
        // when it is absent. With both extras present, the URL is used.
        if (this.imageUrl == null) {
            this.imageId = extras.getInt("imageid", 2131165648);
        }
        String str = extras.getString("platform", null);
        //分享平台以分号分隔
        if (str != null && str.length() > 0) {
            // For example, "QQ;WXSESSION" becomes ["QQ", "WXSESSION"]. Names that
            // setupShareButtons does not match are skipped. An empty or missing extra leaves
            // platforms null, which selects the default eight-button layout.
            this.platforms = str.split(";");
        }
        // -1 is MATCH_PARENT for both width and height, so the window fills the screen.
        getWindow().setLayout(-1, -1);
        // findShareButtons must run first, because setupShareButtons dereferences every slot of
        // the array it fills.
        findShareButtons();
        setupShareButtons();
        // 0 is RESULT_CANCELED. Nothing in this class sets any other result.
        setResult(0);
        // Creating the listener after the buttons are wired works because the click handlers read
        // shareListener only when tapped. A toast duration of 0 is LENGTH_SHORT.
        this.shareListener = new UMShareListener() {
            public void onCancel(SHARE_MEDIA share_media) {

            }

            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(ShareIBActivity.this, "分享失败" + throwable.getMessage(), 0).show();
            }

            public void onResult(SHARE_MEDIA share_media) {
                Toast.makeText(ShareIBActivity.this, "分享成功.", 0).show();
            }

            public void onStart(SHARE_MEDIA share_media) {

            }
        };
    }

    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Any touch event that no child view consumed dismisses the sheet.
        finish();
        return true;
    }

    /**
     * A null title falls back to content. shareToWeixinCircle, shareToSina, shareToQQ and
     * shareToQzone follow the same steps and differ only in their SHARE_MEDIA target. The share is
     * started on the static instance rather than on this.
     */
    private void shareToWeixin(String url, String title, String content, UMImage image) {
        if (title == null) {
            title = content;
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(content);
        new ShareAction(instance).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web)
                .setCallback(shareListener).share();
    }

    private void shareToWeixinCircle(String url, String title, String content, UMImage image) {
        if (title == null) {
            title = content;
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(content);
        new ShareAction(instance).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web)
                .setCallback(shareListener).share();
    }

    @SuppressLint("ResourceType")
    private void setupShareButtons() {
        // The thumbnail is built once and captured by every click handler. A remote image URL
        // takes priority over the resource id.
        if (imageUrl == null) {
            thumbImage = new UMImage(this, imageId);
        } else {
            thumbImage = new UMImage(this, imageUrl);
        }
        //调整图标和文字距离
        for (int i = 0; i < 8; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the label sits 20px below its icon regardless of screen
            // density.
            params.setMargins(0, 20, 0, 0);
            shareButtons[i].getTextView().setLayoutParams(params);
        }
        //指定了分享平台时，依次填入空闲的按钮
        if (platforms != null && platforms.length > 0) {
            for (int i = 0; i < platforms.length; i++) {
                if (platforms[i].equals("SINA")) {
                    for (int j = 0; j < shareButtons.length; j++) {
                        if (shareButtons[j].getText() == null
                                || shareButtons[j].getText().length() == 0) {
                            shareButtons[j].setLabel("新浪微博", 13f, 0xFF514343);
                            shareButtons[j].setImageResource(2131165493);
                            shareButtons[j].setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    shareToSina(url, title, content, thumbImage);
                                }
                            });
                            break;
                        }
                    }
                }
                if (platforms[i].equals("QZONE")) {
                    for (int j = 0; j < shareButtons.length; j++) {
                        if (shareButtons[j].getText() == null
                                || shareButtons[j].getText().length() == 0) {
                            shareButtons[j].setLabel("Q空间", 13f, 0xFF514343);
                            shareButtons[j].setImageResource(2131165489);
                            shareButtons[j].setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    shareToQzone(url, title, content, thumbImage);
                                }
                            });
                            break;
                        }
                    }
                }
                if (platforms[i].equals("QQ")) {
                    for (int j = 0; j < shareButtons.length; j++) {
                        if (shareButtons[j].getText() == null
                                || shareButtons[j].getText().length() == 0) {
                            shareButtons[j].setLabel("QQ", 13f, 0xFF514343);
                            shareButtons[j].setImageResource(2131165488);
                            shareButtons[j].setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    shareToQQ(url, title, content, thumbImage);
                                }
                            });
                            break;
                        }
                    }
                }
                if (platforms[i].equals("WXSESSION")) {
                    for (int j = 0; j < shareButtons.length; j++) {
                        if (shareButtons[j].getText() == null
                                || shareButtons[j].getText().length() == 0) {
                            shareButtons[j].setLabel("微信好友", 13f, 0xFF514343);
                            shareButtons[j].setImageResource(2131165494);
                            shareButtons[j].setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Records which WeChat target was chosen under "issharecircle"
                                    // in the app's prefs before sharing: false for friends
                                    // (WEIXIN), true for timeline (WEIXIN_CIRCLE).
                                    MusicApplication.getInstance().getPrefs(ShareIBActivity.this)
                                            .putBoolean("issharecircle", false);
                                    shareToWeixin(url, title, content, thumbImage);
                                }
                            });
                            break;
                        }
                    }
                }
                if (platforms[i].equals("WXTIMELINE")) {
                    for (int j = 0; j < shareButtons.length; j++) {
                        if (shareButtons[j].getText() == null
                                || shareButtons[j].getText().length() == 0) {
                            shareButtons[j].setLabel("朋友圈", 13f, 0xFF514343);
                            shareButtons[j].setImageResource(2131165495);
                            shareButtons[j].setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    MusicApplication.getInstance().getPrefs(ShareIBActivity.this)
                                            .putBoolean("issharecircle", true);
                                    shareToWeixinCircle(url, title, content, thumbImage);
                                }
                            });
                            break;
                        }
                    }
                }
            }
            //以下是公共标配
            for (int j = 0; j < shareButtons.length; j++) {
                if (shareButtons[j].getText() == null
                        || shareButtons[j].getText().length() == 0) {
                    shareButtons[j].setLabel("复制链接", 13f, 0xFF514343);
                    shareButtons[j].setImageResource(2131166038);
                    shareButtons[j].setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            copyToClipboard(content, url);
                        }
                    });
                    break;
                }
            }
            for (int j = 0; j < shareButtons.length; j++) {
                if (shareButtons[j].getText() == null
                        || shareButtons[j].getText().length() == 0) {
                    shareButtons[j].setLabel("短信", 13f, 0xFF514343);
                    shareButtons[j].setImageResource(2131166039);
                    shareButtons[j].setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            sendSms(url, title, content, thumbImage);
                        }
                    });
                    break;
                }
            }
            for (int j = 0; j < shareButtons.length; j++) {
                if (shareButtons[j].getText() == null
                        || shareButtons[j].getText().length() == 0) {
                    shareButtons[j].setLabel("取消", 13f, 0xFF514343);
                    shareButtons[j].setImageResource(2131166037);
                    shareButtons[j].setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    break;
                }
            }
            //以下是没有分享平台的时候
        } else {
            // Without a platform list the order is fixed: WeChat friends, WeChat timeline, QZone,
            // QQ, Weibo, copy link, SMS, cancel. Each slot's label, icon and click handler share
            // the same index.
            shareButtons[0].setLabel("微信好友", 13f, 0xFF514343);
            shareButtons[1].setLabel("朋友圈", 13f, 0xFF514343);
            shareButtons[2].setLabel("QQ空间", 13f, 0xFF514343);
            shareButtons[3].setLabel("QQ", 13f, 0xFF514343);
            shareButtons[4].setLabel("新浪微博", 13f, 0xFF514343);
            shareButtons[5].setLabel("复制链接", 13f, 0xFF514343);
            shareButtons[6].setLabel("短信", 13f, 0xFF514343);
            shareButtons[7].setLabel("取消", 13f, 0xFF514343);

            shareButtons[0].setImageResource(2131165494);
            shareButtons[1].setImageResource(2131165495);
            shareButtons[2].setImageResource(2131165489);
            shareButtons[3].setImageResource(2131165488);
            shareButtons[4].setImageResource(2131165493);
            shareButtons[5].setImageResource(2131166038);
            shareButtons[6].setImageResource(2131166039);
            shareButtons[7].setImageResource(2131166037);

            shareButtons[0].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MusicApplication.getInstance().getPrefs(ShareIBActivity.this)
                            .putBoolean("issharecircle", false);
                    shareToWeixin(url, title, content, thumbImage);
                }
            });
            shareButtons[1].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MusicApplication.getInstance().getPrefs(ShareIBActivity.this)
                            .putBoolean("issharecircle", true);
                    shareToWeixinCircle(url, title, content, thumbImage);
                }
            });
            shareButtons[2].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    shareToQzone(url, title, content, thumbImage);
                }
            });
            shareButtons[3].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    shareToQQ(url, title, content, thumbImage);
                }
            });
            shareButtons[4].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    shareToSina(url, title, content, thumbImage);
                }
            });
            shareButtons[5].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    copyToClipboard(content, url);
                }
            });
            shareButtons[6].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sendSms(url, title, content, thumbImage);
                }
            });
            shareButtons[7].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 发送短信
     *
     * @param url
     * @param title
     * @param content
     * @param thumbImage
     */
    private void sendSms(String url, String title, String content, UMImage thumbImage) {
        // The SMS body is the title (or content, when title is null), a newline, then the url. For
        // example, title "Song" with url "u" gives "Song\nu". The thumbnail is not used.
        if (title == null) {
            title = content;
        }
        // "smsto:" with no number opens the messaging app with no recipient filled in.
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        sendIntent.putExtra("sms_body", title + "\n" + url);
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            // When no app handles SENDTO for SMS, a toast is shown instead of letting the
            // exception escape.
            Toast.makeText(this, "未找到短信应用", 0).show();
        }
    }

    /**
     * 新浪微博
     *
     * @param url
     * @param title
     * @param content
     * @param bitmap
     */
    private void shareToSina(String url, String title, String content, UMImage bitmap) {
        if (title == null) {
            title = content;
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(bitmap);
        web.setDescription(content);
        new ShareAction(instance).setPlatform(SHARE_MEDIA.SINA).withMedia(web)
                .setCallback(shareListener).share();
    }

    private void findShareButtons() {
        // These eight ids must exist in the layout set in onCreate. Slot i maps to them in the
        // order written.
        shareButtons[0] = (IconTextView) findViewById(2131232070);
        shareButtons[1] = (IconTextView) findViewById(2131232071);
        shareButtons[2] = (IconTextView) findViewById(2131232072);
        shareButtons[3] = (IconTextView) findViewById(2131232073);
        shareButtons[4] = (IconTextView) findViewById(2131232074);
        shareButtons[5] = (IconTextView) findViewById(2131232075);
        shareButtons[6] = (IconTextView) findViewById(2131232076);
        shareButtons[7] = (IconTextView) findViewById(2131232077);
    }

    //QQ分享
    private void shareToQQ(String url, String title, String content, UMImage bitmap) {
        if (title == null) {
            title = content;
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(title);///标题
        web.setThumb(bitmap);  //缩略图
        web.setDescription(content);
        new ShareAction(instance).setPlatform(SHARE_MEDIA.QQ).withMedia(web)
                .setCallback(shareListener).share();
    }

    /**
     * Callers pass content as title. Only the URL is copied: on API 12 and up as the clip's
     * text, otherwise through the older text clipboard.
     */
    private void copyToClipboard(String title, String url) {
        if (Build.VERSION.SDK_INT > 11) {
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip1 = ClipData.newPlainText("Label", url);
            clip.setPrimaryClip(clip1);
        } else {
            android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); // 得到系统服务
            clip.setText(url); // set方法
        }
        // The confirmation toast is shown on both clipboard paths.
        AppUtils.showToast(this, "已复制到粘贴板");
    }

    //qzone分享
    private void shareToQzone(String url, String title, String content, UMImage bitmap) {
        if (title == null) {
            title = content;
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(title);///标题
        web.setThumb(bitmap);  //缩略图
        web.setDescription(content);
        new ShareAction(instance).setPlatform(SHARE_MEDIA.QZONE).withMedia(web)
                .setCallback(shareListener).share();
    }
}
