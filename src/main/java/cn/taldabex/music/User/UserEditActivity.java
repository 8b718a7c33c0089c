/*
 * Lets a signed-in user edit their account. Most rows open a separate editing screen, but the
 * avatar row runs a chain inside this activity: button, permission check, chooser dialog, camera
 * or gallery, uCrop to a square file, then AvatarUploadTask. Request codes 3021 (gallery), 3023
 * (camera) and 3024 (crop) route each step's result through onActivityResult. The fields photoPath
 * and avatarBitmap carry the crop result to the upload task. Session values sid, uid, code and
 * btime live in PrefsStore; uploads send them, while sign-out and account cancellation blank them
 * and broadcast that the session has ended.
 */
package cn.taldabex.music.User;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.utils.UriUtils;
import cn.taldabex.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.music.R;
import cn.taldabex.music.index.IndexListFragment;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.local.pref.store.PrefsStore;
import pub.devrel.easypermissions.EasyPermissions;

public class UserEditActivity extends BasicActivity implements
        EasyPermissions.PermissionCallbacks {

    /**
     * Path of the file AvatarUploadTask sends. It is set in the 3024 branch of onActivityResult
     * just before the task starts, and it is stored as photoUrl once the upload succeeds.
     */
    private String photoPath;
    /**
     * Decoded cropped avatar. It is shown in avatarImage and in the index page avatar only after
     * the server accepts the upload.
     */
    private Bitmap avatarBitmap;

    private View avatarButton;
    private View infoButton;
    private View babyButton;
    private View contactButton;
    private View passwordButton;
    private TextView actionText;//注销
    private View bindButton; //绑定第三方
    private View logoutButton;
    private MyCircleImageView avatarImage;

    @Override
    public int getLayout() {
        return R.layout.user_edit_activity;
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(this.thisActivity);
        topWidget.showBackButton();
        topWidget.setTitle("修改信息");
        return topWidget;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        avatarImage = (MyCircleImageView) thisActivity
                .findViewById(R.id.avatar);
        avatarButton = (View) thisActivity.findViewById(R.id.button_avatar);
        infoButton = (View) thisActivity.findViewById(R.id.button_info);
        babyButton = (View) thisActivity.findViewById(R.id.button_baby);
        contactButton = (View) thisActivity.findViewById(R.id.button_contact);
        passwordButton = (View) thisActivity.findViewById(R.id.button_password);
        actionText = (TextView) thisActivity.findViewById(R.id.actionText);
        bindButton=(View) thisActivity.findViewById(R.id.button_bind);
        logoutButton=findViewById(R.id.cancel_user);

        // Opens the third-party binding screen without passing any data.
        bindButton.setOnClickListener(new View.OnClickListener() {//关联third party
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(UserEditActivity.this, UserBindThreeActivity.class);
                startActivity(intent);
            }
        });

        // The stored user JSON must hold more than one key before its f_avatar URL is loaded. A
        // null or single-key object leaves the avatar view as the layout defines it.
        JSONObject userJson = new PrefsStore(thisActivity).getJson("userinfo");
        if (userJson != null && userJson.length() > 1) {
            String avatarUrl = userJson.optString("f_avatar");
            AppUtils.loadImage(avatarUrl, avatarImage, null, 0);
        }

        // 修改头像
        avatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both permissions must be held before the chooser opens. Otherwise
                // EasyPermissions asks for them with request code 1, and the answer comes back
                // through onRequestPermissionsResult.
                String[] perms = {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if(EasyPermissions.hasPermissions(thisActivity, perms)){
                    showPhotoChooser();
                }else{
                    EasyPermissions.requestPermissions(thisActivity, "需要获取您的相册、照相使用权限",1,perms);
                }
            }
        });

        // 修改信息
        babyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current stored values go to the edit screen as a JSON string extra, under
                // the same key they are stored under; the info and contact rows below do the same.
                JSONObject babyJson = new PrefsStore(thisActivity).getJson("baby");

                Intent intent = new Intent();
                intent.putExtra("baby", babyJson.toString());
                intent.setClass(thisActivity, UserChangeBBInfo.class);
                thisActivity.startActivity(intent);
            }
        });

        // 修改档案
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject userJson = new PrefsStore(thisActivity).getJson("userinfo");

                Intent intent = new Intent();
                intent.putExtra("userinfo", userJson.toString());
                intent.setClass(thisActivity, UserChangeInfo.class);
                thisActivity.startActivity(intent);
            }
        });

        // 修改联系方式
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject contactJson = new PrefsStore(thisActivity).getJson("contact");

                Intent intent = new Intent();
                intent.putExtra("contact", contactJson.toString());
                intent.setClass(thisActivity, UserChangeLink.class);
                thisActivity.startActivity(intent);
            }
        });

        // 修改密码
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(thisActivity, UserChangePassword.class);
                thisActivity.startActivity(intent);
            }
        });

        // 登录/退出
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a login screen instance already exists, this screen simply closes.
                // Otherwise the session is ended here with the same steps LogoutTask takes after
                // the server confirms.
                if (UserLoginActivity.instance != null) {
                    thisActivity.finish();
                } else {
                    // An empty value replaces each session key, so any later request built from
                    // PrefsStore, such as the avatar upload, carries blank credentials.
                    PrefsStore prefsStore = new PrefsStore(thisActivity);
                    prefsStore.putString("", "sid");
                    prefsStore.putString("", "uid");
                    prefsStore.putString("", "code");
                    prefsStore.putString("", "btime");
                    Intent intent = new Intent();
                    // The broadcast on action "cn.taldabex.music" with msg "login" tells
                    // listeners that the session has ended.
                    intent.setAction("cn.taldabex.music");
                    intent.putExtra("msg", "login");
                    thisActivity.sendBroadcast(intent);
                    AppUtils.onLogout(thisActivity);
                    thisActivity.finish();
                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancelling the account needs confirmation: only the OK button starts LogoutTask
                // and its logoutUser call, while cancel just dismisses the dialog.
                new AlertDialog.Builder(thisActivity)
                        .setTitle("是否确认注销？注销后您的账户将被禁用")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new LogoutTask().execute("");
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();


            }
        });
    }

    /**
     * These loader hooks have no work on this screen; nothing is fetched when it opens.
     */
    @Override
    public void onLoader() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the StatService.onResume call, so the statistics library sees when this page
        // stops being visible.
        StatService.onPause(thisActivity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(thisActivity);
    }

    /**
     * Two-item dialog: index 0 takes a photo and index 1 picks from the gallery. A checked item of
     * -1 means nothing is preselected, and every tap dismisses the dialog before acting.
     */
    private void showPhotoChooser() {
        ContextThemeWrapper styledContext = new ContextThemeWrapper(
                thisActivity, android.R.style.Theme_Light);
        String[] choice_list = {"拍照", "从相册中选择"};
        final ArrayAdapter<String> login_adapter = new ArrayAdapter<String>(
                styledContext, android.R.layout.simple_list_item_1,
                choice_list);
        AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);
        builder.setTitle("选择照片");

        builder.setSingleChoiceItems(login_adapter, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                // The camera is offered only while external storage is mounted;
                                // otherwise a toast is the only result.
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    launchCamera();
                                } else {
                                    Toast.makeText(thisActivity, "没有SD卡",
                                            Toast.LENGTH_LONG).show();
                                }
                                break;
                            case 1:
                                launchGallery();
                                break;
                        }
                    }
                });

        // The back button only dismisses the dialog, so no request is started.
        builder.setNegativeButton("返回",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public static Intent createPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        return intent;
    }

    protected void launchGallery() {
        try {
            // Request code 3021 marks the result as a gallery pick in onActivityResult.
            startActivityForResult(createPickImageIntent(), 3021);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "照片没有发现", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tells the camera app to write its photo to headface_tp.jpg in the image directory, which the
     * 3023 branch later reads back. The directory is created first when it does not exist.
     */
    protected void launchCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            String fileBasePath = AppUtils.getImageDir(thisActivity);
            File fileBaseFile = new File(fileBasePath);
            if (!fileBaseFile.exists())
                fileBaseFile.mkdirs();
            String path;
            // From API 22 the file is passed as a FileProvider content Uri, with read access
            // granted to the camera app. Older versions pass a plain file Uri to the same file.
            // The authority string must match a provider declared for this app, or getUriForFile
            // throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                File cameraFile = new File(
                        AppUtils.getImageDir(thisActivity) + "headface_tp.jpg");


                Uri uri= FileProvider.getUriForFile(thisActivity,"cn.taldabex.music.fileprovider",cameraFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }else{
                path = fileBasePath + "headface_tp.jpg";
                Uri fileUri = Uri.fromFile(new File(path));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            }


            // Request code 3023 marks the result as a camera capture.
            startActivityForResult(intent, 3023);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "照片没有发现", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled camera, picker or crop, ends the
        // chain without a message.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 3021:
                // Get the image Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    String path = UriUtils.getPath(UserEditActivity.this, data.getData());
                    cropAvatar(Uri.fromFile(new File(path)));
                } else {
                    cropAvatar(data.getData());
                }
                break;
            case 3023: {
                // The photo is not read from data. The camera wrote it to headface_tp.jpg, so both
                // branches build a file Uri to that path.
                String path = AppUtils.getImageDir(thisActivity)
                        + "headface_tp.jpg";
                Uri fileUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    fileUri = Uri.fromFile(new File(AppUtils.getImageDir(thisActivity) + "headface_tp.jpg"));
                } else {
                    fileUri = Uri.fromFile(new File(path));
                }

                cropAvatar(fileUri);
                break;
            }
            case 3024: {
                // By now uCrop has written the square result to headface_m.jpg, the output path
                // set in cropAvatar.
                if (data != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        // On API 22 and up the cropped file itself is uploaded. With no network
                        // the bitmap is still decoded, but nothing is sent and no view changes,
                        // because views update only in AvatarUploadTask.onPostExecute.
                        photoPath = AppUtils.getImageDir(thisActivity) + "headface_m.jpg";
                        avatarBitmap = decodeSampledBitmap(photoPath);
                        if (AppUtils.isNetworkAvailable(thisActivity)) {
                            new AvatarUploadTask().execute("");
                        }
                    } else {
                        // Older versions decode the cropped file headface_m.jpg and save it as
                        // headface_tp. If saving throws an IOException, its message is shown and
                        // nothing is uploaded.
                        avatarBitmap = decodeSampledBitmap(
                                AppUtils.getImageDir(thisActivity) + "headface_m.jpg");
                        try {
                            photoPath = AppUtils.saveBitmap("headface_tp", avatarBitmap,
                                    thisActivity);
                            if (AppUtils.isNetworkAvailable(thisActivity)) {
                                new AvatarUploadTask().execute("");
                            }
                        } catch (IOException e) {
                            AppUtils.showToast(thisActivity, e.getMessage());
                        }
                    }

                }
            }
            default:
                break;
        }
    }

    /**
     * Sends the file at photoPath to the SetAvatar endpoint together with the stored session
     * values. doInBackground returns null on every path; the parsed reply reaches onPostExecute
     * through the response field instead, and a null there means the request failed.
     */
    private class AvatarUploadTask extends AsyncTask<String, Integer, String> {
        JSONObject response;
        LinearLayout progressView;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... params) {
            ApiClient Api = new ApiClient(thisActivity);
            try {
                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                PrefsStore prefsStore = new PrefsStore(thisActivity);
                // Session values are read at send time, so they include any refresh stored by an
                // earlier successful call.
                reqEntity.addPart("userid", new StringBody(prefsStore.getString("uid")));
                reqEntity.addPart("sid", new StringBody(prefsStore.getString("sid")));
                reqEntity.addPart("code", new StringBody(prefsStore.getString("code")));
                reqEntity
                        .addPart("btime", new StringBody(prefsStore.getString("btime")));
                reqEntity.addPart("sid", new StringBody(prefsStore.getString("sid")));
                reqEntity.addPart("Filedata", new FileBody(new File(photoPath)));

                // When any exception is thrown, response stays null. onPostExecute then hides
                // the progress view and shows an error message.
                response = Api.postMultipart("SetAvatar", reqEntity);
                response.toString();
            } catch (ClientProtocolException e1) {
                e1.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Shows the progress overlay before the request; onPostExecute hides it again first,
            // whatever the outcome.
            progressView = (LinearLayout) thisActivity
                    .findViewById(R.id.progressView);
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            progressView.setVisibility(View.GONE);
            if (response == null) {
                AppUtils.showToast(thisActivity, "系统错误");
                return;
            }
            response.toString();
            try {
                // If the error key is missing or not numeric, getInt throws into the empty catch
                // below, and the method ends with no message.
                if (response.getInt("error") == 0) {
                    PrefsStore prefsStore = new PrefsStore(thisActivity);
                    // A successful reply carries refreshed session values, and these replace the
                    // stored ones.
                    prefsStore.putString(response.optString("sid"), "sid");
                    prefsStore.putString(response.optString("uid"), "uid");
                    prefsStore.putString(response.optString("code"), "code");
                    prefsStore.putString(response.optString("btime"), "btime");
                    AppUtils.showToast(thisActivity, "上传成功");
                    // 修改图像
                    prefsStore.putString(photoPath, "photoUrl");
                    avatarImage.setImageBitmap(avatarBitmap);
                    // Both ImageLoader caches are cleared, so later loads of the avatar URL fetch
                    // the new image instead of reusing a cached copy.
                    ImageLoader.getInstance().clearDiskCache();
                    ImageLoader.getInstance().clearMemoryCache();
                    // 修改首页头像
                    if (IndexListFragment.avatarView != null) {
                        IndexListFragment.avatarView.clearAvatar();
                        IndexListFragment.avatarView.setAvatar(avatarBitmap);
                    }
                } else {
                    AppUtils.showToast(thisActivity, response.getString("msg"));
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Calls logoutUser with the session values, sent as UTF-8 parts. On success it ends the local
     * session with the same steps as the actionText path: blank keys, broadcast,
     * AppUtils.onLogout, finish.
     */
    private class LogoutTask extends AsyncTask<String, Integer, String> {
            JSONObject response;
            LinearLayout progressView;

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected String doInBackground(String... params) {
                ApiClient Api = new ApiClient(thisActivity);
                try {
                    MultipartEntity reqEntity = new MultipartEntity(
                            HttpMultipartMode.BROWSER_COMPATIBLE);
                    PrefsStore prefsStore = new PrefsStore(thisActivity);
                    String userid=prefsStore.getString("uid");
                    String sid=prefsStore.getString("sid");
                    String code=prefsStore.getString("code");
                    String btime=prefsStore.getString("btime");

                    reqEntity.addPart("userid", new StringBody(userid, Charset.forName("UTF-8")));
                    reqEntity.addPart("sid", new StringBody(sid, Charset.forName("UTF-8")));
                    reqEntity.addPart("code", new StringBody(code, Charset.forName("UTF-8")));
                    reqEntity
                            .addPart("btime", new StringBody(btime, Charset.forName("UTF-8")));

                    response = Api.postMultipart("logoutUser", reqEntity);
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                progressView = (LinearLayout) thisActivity
                        .findViewById(R.id.progressView);
                progressView.setVisibility(View.VISIBLE);
            }

        @Override
        protected void onPostExecute(String result) {
            progressView.setVisibility(View.GONE);
            if (response == null) {
                AppUtils.showToast(thisActivity, "系统错误");
                return;
            }
            try {
                // optInt yields 0 when error is missing, so a reply without that key counts as
                // success. In the failure branch, a missing msg makes getString throw, and the
                // catch shows the generic error toast.
                if (response.optInt("error") == 0) {
                    PrefsStore prefsStore = new PrefsStore(thisActivity);
                    prefsStore.putString("", "sid");
                    prefsStore.putString("", "uid");
                    prefsStore.putString("", "code");
                    prefsStore.putString("", "btime");
                    Intent intent = new Intent();
                    intent.setAction("cn.taldabex.music");
                    intent.putExtra("msg", "login");
                    thisActivity.sendBroadcast(intent);
                    AppUtils.onLogout(thisActivity);
                    thisActivity.finish();
                } else {
                    AppUtils.showToast(thisActivity, response.getString("msg"));
                }
            } catch (JSONException e) {
                AppUtils.showToast(thisActivity, "系统错误");
            }
        }


        }

    /**
     * Reads only the image bounds first, then decodes again with a sample size from
     * AppUtils.calculateInSampleSize. The requested size is the file's own width and height, for
     * example 800 by 800 for an 800 by 800 crop, so the result depends on how that helper treats a
     * request equal to the image size. decodeFile returns null when the file cannot be decoded.
     */
    public Bitmap decodeSampledBitmap(String photoPath) {
        // 计算收缩比
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        int outHeight = options.outHeight;
        int reqWidth = options.outWidth;
        int reqHeight = outHeight;

        options.inSampleSize = AppUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(photoPath, options);
    }

    /**
     * Starts uCrop from any source Uri, with the output fixed at headface_m.jpg and a 1:1 aspect
     * ratio. Request code 3024 sends its result to the upload branch of onActivityResult.
     */
    public void cropAvatar(Uri fileUri) {
        String path = AppUtils.getImageDir(thisActivity) + "headface_m.jpg";

        UCrop uCrop=UCrop.of(fileUri,Uri.fromFile(new File(path)));

        UCrop.Options options=new UCrop.Options();

        options.setAllowedGestures(1,2,3);

        options.b(true);

        options.b(ContextCompat.getColor(thisActivity,R.color.colorPrimary));
        options.a(ContextCompat.getColor(thisActivity,R.color.colorPrimary));

        options.a(true);

        uCrop.withOptions(options);

        uCrop.withAspectRatio(1.0F,1.0F);
        uCrop.start(thisActivity,3024);

    }

    /**
     * Granting does not reopen the chooser. The user taps the avatar button again, and it then
     * passes the permission check.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Any denial, whether of one permission or both, shows this toast and nothing else.
        Toast.makeText(this,"缺少相机和相册的使用权限",Toast.LENGTH_SHORT).show();
    }


}
