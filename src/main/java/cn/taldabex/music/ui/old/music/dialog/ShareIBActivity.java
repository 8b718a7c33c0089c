/*
 * Builds a bottom-anchored sheet of eight icon buttons from the fragment arguments, where each
 * button shares one web link or closes the sheet. initView reads the url, title, content, image
 * and an optional semicolon-separated platform list into fields, finds the eight button views and
 * creates one share listener. initData then builds the thumbnail and labels and wires the buttons,
 * and it needs all of those fields. Without a platform list the buttons get a fixed order. With a
 * list, the named platforms take the first free buttons, followed by copy link, SMS and cancel.
 * Social targets go through a Umeng ShareAction with a UMWeb payload, while copy and SMS use the
 * clipboard and an SMS intent.
 */
package cn.taldabex.music.ui.old.music.dialog;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.IconTextView;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.MusicApplication;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareIBActivity extends BaseDialog {

    /**
     * Body text of the share; it also becomes the title whenever title is null, and then starts
     * the SMS text.
     */
    private String content;
    private String title;
    /**
     * Link carried by every share target; copy link puts only this on the clipboard.
     */
    private String url;
    /**
     * Platform names from the "platform" argument split on semicolons; it stays null when that
     * argument is missing or empty, and then initData uses the fixed layout.
     */
    private String[] platformArr;
    /**
     * Remote thumbnail address; when null the thumbnail comes from imageid instead.
     */
    private String imageurl;
    /**
     * Drawable id for the thumbnail, read only when imageurl is null, with img_share_default used
     * when the arguments carry no imageid.
     */
    private int imageid;
    /**
     * Thumbnail built in initData and attached to each UMWeb share.
     */
    private UMImage image;
    /**
     * The eight button slots in layout order; a slot counts as free while its text is null or
     * empty.
     */
    private IconTextView[] share_itvs;
    /**
     * One callback used by every Umeng share, created in initView.
     */
    private UMShareListener shareListener;

    /**
     * Hands the sheet's layout resource to BaseDialog.
     */
    public ShareIBActivity() {
        super(R.layout.activity_share_ib);
    }

    @Override
    public void initView(View view) {
        // getString with a default returns that default when the key is missing or maps to null;
        // content has no default, so it is null in that case.
        BaseBundle bundle = getArguments();
        url = bundle.getString("url", null);
        content = bundle.getString("content");
        imageurl = bundle.getString("imageurl", null);
        title = bundle.getString("title", null);
        // imageid is only needed when there is no image URL, because initData then builds the
        // thumbnail from the resource id.
        if (imageurl == null)
            imageid = bundle.getInt("imageid", R.drawable.img_share_default);
        String platStr = bundle.getString("platform", null);
        // An empty platform string is treated like a missing one.
        if (platStr != null && platStr.length() > 0) {
            // Example: "QQ;SINA" gives {"QQ", "SINA"}; parts are not trimmed, so names must match
            // exactly, including case.
            platformArr = platStr.split(";");
        }

        // The slots must be looked up here so that initData can label them.
        findViews(view);
        // Success and failure each show a short toast, while start and cancel do nothing.
        shareListener = new UMShareListener() {
            /**
             * 分享开始的回调
             *
             * @param platform 平台类型
             */
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            /**
             * 分享成功的回调
             *
             * @param platform 平台类型
             */
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(mContext, "分享成功.", Toast.LENGTH_SHORT).show();
            }

            /**
             * 分享失败的回调
             *
             * @param platform 平台类型
             * @param t        错误原因
             */
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                // The error toast appends the throwable's message directly after the failure text.
                Toast.makeText(mContext, "分享失败" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }

            /**
             * 分享取消的回调
             *
             * @param platform 平台类型
             */
            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }
        };

    }

    /**
     * Fills the array in layout id order id1 to id8; initData indexes it 0 to 7 and expects all
     * eight views to exist.
     */
    private void findViews(View view) {
        share_itvs = new IconTextView[8];
        share_itvs[0] = (IconTextView) view.findViewById(R.id.share_itv_id1);
        share_itvs[1] = (IconTextView) view.findViewById(R.id.share_itv_id2);
        share_itvs[2] = (IconTextView) view.findViewById(R.id.share_itv_id3);
        share_itvs[3] = (IconTextView) view.findViewById(R.id.share_itv_id4);
        share_itvs[4] = (IconTextView) view.findViewById(R.id.share_itv_id5);
        share_itvs[5] = (IconTextView) view.findViewById(R.id.share_itv_id6);
        share_itvs[6] = (IconTextView) view.findViewById(R.id.share_itv_id7);
        share_itvs[7] = (IconTextView) view.findViewById(R.id.share_itv_id8);
    }

    /**
     * Depends on url, title, content, imageurl, imageid, platformArr and share_itvs, all set by
     * initView, so it has to run after initView.
     */
    @Override
    public void initData() {
        // Uses the resource id when there is no URL and the remote image otherwise.
        if (imageurl == null)
            image = new UMImage(mContext, imageid);
        else
            image = new UMImage(mContext, imageurl);

        // Gives each slot's text view wrap-content size and a 20 pixel top margin, replacing any
        // layout params it had.
        for (int i = 0; i < 8; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 20, 0, 0);
            share_itvs[i].getTextView().setLayoutParams(lp);
        }
        // With a platform list, fill the first free slots in order, then append copy, SMS and cancel
        if (platformArr != null && platformArr.length > 0) {
            // Names are handled in list order, and each one claims the first free slot. Unknown
            // names are skipped, and a repeated name takes a second slot. Example: "WXSESSION;QQ"
            // puts the WEIXIN button in slot 0 and QQ in slot 1, then copy, SMS and cancel in
            // slots 2 to 4, which leaves slots 5 to 7 blank with no listener.
            for (String one : platformArr) {
                if (one.equals("SINA")) {
                    for (IconTextView share_itv : share_itvs) {
                        // The break makes each name fill exactly one slot; once all eight are
                        // taken, later names get no button.
                        if (share_itv.getText() == null || share_itv.getText().length() == 0) {
                            share_itv.setText("新浪微博",
                                    13, -11451581);
                            share_itv
                                    .setImageResource(R.drawable.icon_share_sina);
                            share_itv
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The anonymous listener reads the url, title, content
                                            // and image fields when the button is tapped, not when
                                            // it is built.
                                            shareSina(url, title,
                                                    content, image);
                                        }
                                    });
                            break;
                        }
                    }
                }

                // Same first-free-slot search, here for the QZONE target.
                if (one.equals("QZONE")) {
                    for (int i = 0; i < share_itvs.length; i++) {
                        if (share_itvs[i].getText() == null
                                || share_itvs[i].getText().length() == 0) {
                            share_itvs[i].setText("Q空间",
                                    13, -11451581);
                            share_itvs[i]
                                    .setImageResource(R.drawable.icon_share_qzone);
                            share_itvs[i]
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            shareQQZone(url, title,
                                                    content, image);
                                        }
                                    });
                            break;
                        }
                    }
                }

                // Same first-free-slot search for the QQ target.
                if (one.equals("QQ")) {
                    for (int i = 0; i < share_itvs.length; i++) {
                        if (share_itvs[i].getText() == null
                                || share_itvs[i].getText().length() == 0) {
                            share_itvs[i].setText("QQ",
                                    13, -11451581);
                            share_itvs[i]
                                    .setImageResource(R.drawable.icon_share_qq);
                            share_itvs[i]
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            shareQQ(url, title,
                                                    content, image);
                                        }
                                    });
                            break;
                        }
                    }
                }

                // Same first-free-slot search for the WEIXIN target.
                if (one.equals("WXSESSION")) {
                    for (int i = 0; i < share_itvs.length; i++) {
                        if (share_itvs[i].getText() == null
                                || share_itvs[i].getText().length() == 0) {
                            share_itvs[i].setText("微信好友",
                                    13, -11451581);
                            share_itvs[i]
                                    .setImageResource(R.drawable.icon_share_wechat);
                            share_itvs[i]
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Stores false under "issharecircle" before sharing to
                                            // WEIXIN; the timeline button stores true, so the
                                            // saved flag reflects which of the two was tapped
                                            // last.
                                            MusicApplication.INSTANCE.getDataSave().save_boolean("issharecircle", false);
                                            shareWX(url, title, content,
                                                    image);
                                        }
                                    });
                            break;
                        }
                    }
                }

                // Same first-free-slot search for the WEIXIN_CIRCLE target.
                if (one.equals("WXTIMELINE")) {
                    for (int i = 0; i < share_itvs.length; i++) {
                        if (share_itvs[i].getText() == null
                                || share_itvs[i].getText().length() == 0) {
                            share_itvs[i].setText("朋友圈",
                                    13, -11451581);
                            share_itvs[i]
                                    .setImageResource(R.drawable.icon_share_wechat_moments);
                            share_itvs[i]
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MusicApplication.INSTANCE.getDataSave().save_boolean("issharecircle", true);
                                            shareWXFriends(url, title,
                                                    content, image);
                                        }
                                    });
                            break;
                        }
                    }
                }
            }

            // The three fixed entries follow the listed platforms, each taking the next free slot.
            // Example: five names fill slots 0 to 4, then copy takes 5, SMS 6 and cancel 7. With
            // six names, copy and SMS take 6 and 7 and there is no slot left for cancel.
            for (int i = 0; i < share_itvs.length; i++) {
                if (share_itvs[i].getText() == null
                        || share_itvs[i].getText().length() == 0) {
                    share_itvs[i].setText("复制链接",
                            13, -11451581);
                    share_itvs[i].setImageResource(R.drawable.share_copy_link);
                    share_itvs[i].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareCopy(content, url);
                        }
                    });
                    break;
                }
            }

            for (int i = 0; i < share_itvs.length; i++) {
                if (share_itvs[i].getText() == null
                        || share_itvs[i].getText().length() == 0) {
                    share_itvs[i].setText("短信",
                            13, -11451581);
                    share_itvs[i].setImageResource(R.drawable.share_sms);
                    share_itvs[i].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareSMS(url, title,
                                    content, image);
                        }
                    });
                    break;
                }
            }

            for (int i = 0; i < share_itvs.length; i++) {
                if (share_itvs[i].getText() == null
                        || share_itvs[i].getText().length() == 0) {
                    share_itvs[i].setText("取消",
                            13, -11451581);
                    share_itvs[i].setImageResource(R.drawable.share_cancel);
                    share_itvs[i].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    break;
                }
            }
            // Returning here keeps the fixed layout below from overwriting the slots just
            // assigned.
            return;
        }

        // Fixed layout with no platform list: slots 0 to 7 are WEIXIN, WEIXIN_CIRCLE, QZONE, QQ,
        // SINA, copy link, SMS and cancel.
        share_itvs[0].setText("微信好友",
                13, -11451581);
        share_itvs[1].setText("朋友圈",
                13, -11451581);
        share_itvs[2].setText("QQ空间",
                13, -11451581);
        share_itvs[3].setText("QQ",
                13, -11451581);
        share_itvs[4].setText("新浪微博",
                13, -11451581);
        share_itvs[5].setText("复制链接",
                13, -11451581);
        share_itvs[6].setText("短信",
                13, -11451581);
        share_itvs[7].setText("取消",
                13, -11451581);
        // Icons follow the same slot order as the labels above.
        share_itvs[0].setImageResource(R.drawable.icon_share_wechat);
        share_itvs[1].setImageResource(R.drawable.icon_share_wechat_moments);
        share_itvs[2].setImageResource(R.drawable.icon_share_qzone);
        share_itvs[3].setImageResource(R.drawable.icon_share_qq);
        share_itvs[4].setImageResource(R.drawable.icon_share_sina);
        share_itvs[5].setImageResource(R.drawable.share_copy_link);
        share_itvs[6].setImageResource(R.drawable.share_sms);
        share_itvs[7].setImageResource(R.drawable.share_cancel);
        // Listeners follow the same slot order, and the two WEIXIN buttons store the issharecircle
        // flag before sharing, just as in the platform-list branch.
        share_itvs[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicApplication.INSTANCE.getDataSave().save_boolean("issharecircle", false);
                shareWX(url, title, content, image);
            }
        });

        share_itvs[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicApplication.INSTANCE.getDataSave().save_boolean("issharecircle", true);
                shareWXFriends(url, title, content, image);
            }
        });

        share_itvs[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQQZone(url, title, content, image);
            }
        });

        share_itvs[3].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQQ(url, title, content, image);
            }
        });

        share_itvs[4].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSina(url, title, content, image);
            }
        });

        share_itvs[5].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCopy(content, url);
            }
        });

        share_itvs[6].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSMS(url, title, content, image);
            }
        });

        // Cancel closes the dialog without sharing anything.
        share_itvs[7].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Wraps url in a UMWeb for the WEIXIN target. The title falls back to content when null, the
     * description is content, and the outcome goes to shareListener.
     */
    private void shareWX(String url, String title, String content,
                         UMImage image) {
        String shareTitle = title;
        if (title == null)
            shareTitle = content;
        UMWeb web = new UMWeb(url);
        web.setTitle(shareTitle);
        web.setThumb(image);
        web.setDescription(content);
        // ShareAction runs from the host activity; success and failure appear as toasts through
        // shareListener.
        new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(web).setCallback(shareListener).share();
    }

    /**
     * Same payload and title fallback as shareWX, sent to WEIXIN_CIRCLE.
     */
    private void shareWXFriends(String url, String title, String content,
                                UMImage image) {

        String shareTitle = title;
        if (title == null)
            shareTitle = content;
        UMWeb web = new UMWeb(url);
        web.setTitle(shareTitle);
        web.setThumb(image);
        web.setDescription(content);
        new ShareAction(getActivity())
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web)
                .setCallback(shareListener).share();
    }

    /**
     * Same payload and title fallback as shareWX, sent to QQ.
     */
    private void shareQQ(String url, String title, String content, UMImage image) {
        String shareTitle = title;
        if (title == null)
            shareTitle = content;
        UMWeb web = new UMWeb(url);
        web.setTitle(shareTitle);
        web.setThumb(image);
        web.setDescription(content);
        new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ)
                .withMedia(web).setCallback(shareListener).share();
    }

    /**
     * Same payload and title fallback as shareWX, sent to QZONE.
     */
    private void shareQQZone(String url, String title, String content,
                             UMImage image) {
        String shareTitle = title;
        if (title == null)
            shareTitle = content;
        UMWeb web = new UMWeb(url);
        web.setTitle(shareTitle);
        web.setThumb(image);
        web.setDescription(content);
        new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QZONE)
                .withMedia(web).setCallback(shareListener).share();
    }

    /**
     * Puts only url on the clipboard as plain text under the clip label "Label", then confirms
     * with a toast through Utils.
     */
    private void shareCopy(String title, String url) {
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", url);
        cmb.setPrimaryClip(clip);
        Utils.showMessageToast(mContext, "已复制到粘贴板");
    }

    private void shareTXWBo(String url, String title, UMImage image) {
        if (this.title == null)
            this.title = title;
        UMWeb web = new UMWeb(url);
        web.setTitle(this.title);
        web.setThumb(image);
        web.setDescription(title);
        new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.TENCENT)
                .withMedia(web).setCallback(shareListener).share();
    }

    /**
     * Same payload and title fallback as shareWX, sent to SINA.
     */
    private void shareSina(String url, String title, String content,
                           UMImage image) {
        String shareTitle = title;
        if (title == null)
            shareTitle = content;
        UMWeb web = new UMWeb(url);
        web.setTitle(shareTitle);
        web.setThumb(image);
        web.setDescription(content);
        new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.SINA)
                .withMedia(web).setCallback(shareListener).share();
    }

    /**
     * Sends the link by SMS instead of through Umeng, using the same rule that content stands in
     * for a null title.
     */
    private void shareSMS(String url, String title, String content,
                          UMImage image) {
        String shareTitle = title;
        if (title == null)
            shareTitle = content;
        // A smsto URI with no number, used with ACTION_SENDTO, opens a compose screen and leaves
        // the recipient to the user.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        // The body is the title, a newline and then the url; for example, title "Song A" and url
        // "u" give "Song A\nu".
        intent.putExtra("sms_body", shareTitle + '\n' + url);
        try {
            // When no installed app handles the intent, the ActivityNotFoundException is caught
            // and a short toast is shown instead of a crash.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "未找到短信应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Overrides BaseDialog's gravity hook with bottom placement; the base class decides how the
     * value is applied.
     */
    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }
}
