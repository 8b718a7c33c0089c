/*
 * Lets a signed-in user replace their avatar, open the other account-editing screens, sign out
 * locally, or deactivate the account on the server. The avatar path runs from doPickPhotoAction to
 * selectPicture, either directly or after RequestPermissionLauncher reports GRANTED for the stored
 * type, and PictureSelector delivers the chosen file to onResult, which sets fileStr and starts
 * UploadTask. A second path through onActivityResult handles the camera, gallery and UCrop request
 * codes, decoding headface_m.jpg and likewise ending in UploadTask. UploadTask and LogOffTask both
 * read uid, code, btime and sid from DataSave and show the shared wait_layout while their request
 * runs. On error 0, the upload writes the returned session values back, while the log-off clears
 * them and broadcasts a login message.
 */
package cn.taldabex.music.ui.old.music.User;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.utils.getPhotoFromPhotoAlbum;
import cn.taldabex.music.ui.old.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.music.ui.old.music.index.UserIndexFragment;
import cn.taldabex.music.utils.FileUtils;
import cn.taldabex.music.utils.GlideEngine;
import cn.taldabex.music.utils.PermissionsUtil;
import cn.taldabex.music.utils.RequestPermissionLauncher;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class UserEditActivity extends BasicActivity implements EasyPermissions.PermissionCallbacks, OnResultCallbackListener<LocalMedia> {

    /**
     * Request codes passed to startActivityForResult or UCrop.start and matched in
     * onActivityResult; the three values must stay distinct so each result reaches its own branch.
     */
    private static final int CAMERA_WITH_DATA = 3023;
    private static final int CROP_WITH_DATA = 3024;
    private static final int PHOTO_PICKED_WITH_DATA = 3021;

    /**
     * Created at the start of onCreate; its observer reruns selectPicture with the saved type once
     * the user grants the permissions.
     */
    private RequestPermissionLauncher requestPermissionLauncher;

    private MyCircleImageView imageView_headface;
    private View button_headface;
    /**
     * Path of the image to upload, set by onResult or by the crop branch of onActivityResult
     * before an UploadTask is started; UploadTask sends this file and on success stores the path
     * under "photoUrl".
     */
    private String fileStr;
    /**
     * Bitmap decoded from the cropped headface_m.jpg; in the pre-22 crop branch it is written out
     * again by Utils.saveMyBitmap to produce fileStr.
     */
    private Bitmap photo;

    private View button_userinfo,button_bbinfo,button_link,button_password;
    private View button_logoff,button_thirdbind;
    private TextView button_logout;

    @Override
    public int getLayout() {
        return R.layout.useredit;
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget=new TopWidget(thisActivity);
        topWidget.hidePostInvidition();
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


    // 权限申请通过后要打开的选择方式
    private int type;
    /**
     * Creates the permission launcher before any dialog can use it, looks up the views, shows the
     * cached avatar and attaches a click handler to each button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissionLauncher = new RequestPermissionLauncher(this);
        // Any result other than GRANTED only shows a toast, so the picker never opens without the
        // permissions; type was stored by doPickPhotoAction just before launch.
        requestPermissionLauncher.observe(this, result -> {
            if (result == RequestPermissionLauncher.PermissionResult.GRANTED) {
                selectPicture(type);
            } else {
                Toast.makeText(thisActivity,"缺少权限，无法正常运行",Toast.LENGTH_SHORT).show();
            }
        });

        imageView_headface=(MyCircleImageView)thisActivity.findViewById(R.id.useredit_headface);
        button_headface=thisActivity.findViewById(R.id.useredit_headface_bt);
        button_userinfo=thisActivity.findViewById(R.id.useredit_fuser_bt);
        button_bbinfo=thisActivity.findViewById(R.id.useredit_bb_bt);
        button_link=thisActivity.findViewById(R.id.useredit_flink_bt);
        button_password=thisActivity.findViewById(R.id.useredit_password_bt);
        button_logout=(TextView)thisActivity.findViewById(R.id.useredit_logout_bt);
        button_thirdbind=thisActivity.findViewById(R.id.thirdbind_bt);
        button_logoff=findViewById(R.id.buttonLogOff);

        button_thirdbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(UserEditActivity.this, UserBindThreeActivity.class);
                startActivity(in);
            }
        });

        //刷新头像
        DataSave ds=DataSave.getDataSave();
        JSONObject json=ds.LoadObjectJson("userinfo");

        // The avatar is loaded only when the cached userinfo has at least two keys; optString
        // yields an empty string when f_avatar is absent.
        if(json!=null && json.length()>1){
            String head=json.optString("f_avatar");
            Utils.asyncImageLoad(head,imageView_headface,null,0);
        }
        button_headface.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                doPickPhotoAction();
            }
        });

        //按钮设置监听
        button_bbinfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DataSave ds=DataSave.getDataSave();
                JSONObject bb_json=ds.LoadObjectJson("baby");
                if(bb_json==null){
                    return;
                }

                Intent in=new Intent();
                in.putExtra("baby", bb_json.toString());
                in.setClass(thisActivity, UserChangeBBInfo.class);
                thisActivity.startActivity(in);

            }
        });
        button_userinfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DataSave ds=DataSave.getDataSave();
                JSONObject json=ds.LoadObjectJson("userinfo");
                if(json==null){
                    return;
                }

                Intent in=new Intent();
                in.putExtra("userinfo", json.toString());
                in.setClass(thisActivity, UserChangeInfo.class);
                thisActivity.startActivity(in);
            }
        });
        button_link.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                DataSave ds=DataSave.getDataSave();
                JSONObject json=ds.LoadObjectJson("contact");
                if(json==null){
                    return;
                }

                Intent in=new Intent();
                in.putExtra("contact", json.toString());
                in.setClass(thisActivity, UserChangeLink.class);
                thisActivity.startActivity(in);

            }
        });
        // The password screen needs no cached data, so it opens unconditionally.
        button_password.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent in=new Intent();
                in.setClass(thisActivity, UserChangePassword.class);
                thisActivity.startActivity(in);
            }
        });
        // When UserLoginActivity_2 is non-null, the activity just closes and the session is kept.
        // Otherwise the four session keys are blanked, a broadcast carrying msg "login" is sent,
        // cookies are removed and the activity finishes, the same sequence LogOffTask runs after a
        // successful server call.
        button_logout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(UserLoginActivity.UserLoginActivity_2!=null){
                    thisActivity.finish();
                    return ;
                }
                //清空userinfo
                DataSave ds=DataSave.getDataSave();
                ds.Save_String("", "sid");
                ds.Save_String("", "uid");
                ds.Save_String("", "code");
                ds.Save_String("","btime");

                Intent in=new Intent();
                in.setAction("cn.taldabex.music");
                in.putExtra("msg", "login");
                thisActivity.sendBroadcast(in);
                Utils.removeCookie(thisActivity);
                thisActivity.finish();

            }
        });
        // Only the dialog's OK button starts LogOffTask, and the server's reply then decides
        // whether the local session is cleared; cancel just dismisses.
        button_logoff.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        new LogOffTask().execute("");
                    }
                };
                DialogInterface.OnClickListener btnListener2 = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                };

                AlertDialog alert = new AlertDialog.Builder(thisActivity)
                        .setTitle("是否确认注销？注销后您的账户将被禁用")
                        .setPositiveButton(android.R.string.ok,btnListener)
                        .setNegativeButton(android.R.string.cancel, btnListener2).create();
                alert.show();            }
        });
    }

    /**
     * Forwards permission results to EasyPermissions so that onPermissionsGranted and
     * onPermissionsDenied are called on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(this,"缺少相机和相册的使用权限",Toast.LENGTH_SHORT).show();
    }


    /**
     * Shows a two-item chooser whose tapped index is passed unchanged as the mode for
     * selectPicture, so the order of pickPhotoStr must match its switch cases. For example,
     * tapping the second item gives which = 1, and openGallery runs. If any of the camera,
     * read-storage or write-storage permissions is missing, the index is saved in type and the
     * launcher asks for all three.
     */
    private void doPickPhotoAction() {
        String pickPhotoStr[] = new String[] {"拍照","从相册中选择"};
        ArrayAdapter localArrayAdapter = new ArrayAdapter(thisActivity, android.R.layout.simple_list_item_1, pickPhotoStr);
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(thisActivity);
        localBuilder.setTitle("选择照片");
        // A checked index of -1 means no item is preselected; the dialog closes before the
        // permission check so the picker or request appears alone.
        localBuilder.setSingleChoiceItems(localArrayAdapter, -1, (dialog, which) -> {
            dialog.dismiss();
            if (PermissionsUtil.checkPermissions(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                selectPicture(which);
            } else {
                type = which;
                requestPermissionLauncher.launch("发帖需要拍照和存储权限,否则会无法正常运行",
                        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
        localBuilder.setNegativeButton("返回", (dialog, which) -> dialog.dismiss());
        localBuilder.create().show();
    }

    /**
     * 打开图片选择器
     * @param mode 0拍照 1选图片
     */
    private void selectPicture(int mode) {
        switch (mode) {
            case 0:         // 拍照
                PictureSelector.create(thisActivity)
                        .openCamera(PictureMimeType.ofImage())
                        .isAndroidQTransform(true)          // 是否需要处理Android Q 拷贝至应用沙盒的操作，只针对compress(false) && enableCrop(false)有效,默认处理
                        .isCompress(true)   //  是否压缩
                        .isEnableCrop(true)
                        .withAspectRatio(1, 1)
                        .selectionMode(PictureConfig.SINGLE) //PictureConfig.SINGLE  单选 PictureConfig.MULTIPLE 多选
                        .compressSavePath(FileUtils.getAppFilePath(thisActivity) + File.separator + "tmp")
                        .imageEngine(GlideEngine.createGlideEngine())
                        .renameCompressFile(System.currentTimeMillis() + ".jpg")
                        .renameCropFileName(System.currentTimeMillis() + ".jpg")
                        .forResult(this);
                break;
            case 1:        // 从手机相册选择
                // The gallery is opened with ofAll, while the camera above uses ofImage; the other
                // options are the same apart from the order of the builder calls.
                PictureSelector.create(thisActivity)
                        .openGallery(PictureMimeType.ofAll())
                        .isAndroidQTransform(true)          // 是否需要处理Android Q 拷贝至应用沙盒的操作，只针对compress(false) && enableCrop(false)有效,默认处理
                        .isCompress(true)
                        .isEnableCrop(true)
                        .withAspectRatio(1, 1)
                        .selectionMode(PictureConfig.SINGLE)
                        .compressSavePath(FileUtils.getAppFilePath(thisActivity)+File.separator + "tmp")
                        .renameCompressFile(System.currentTimeMillis() + ".jpg")
                        .renameCropFileName(System.currentTimeMillis() + ".jpg")
                        .imageEngine(GlideEngine.createGlideEngine())
                        .forResult(this);
                break;
        }
    }


    /**
     * Launches the system camera so that it writes its capture to headface_tp.jpg, the same path
     * the CAMERA_WITH_DATA branch of onActivityResult later crops. File names are appended
     * directly to getAppFilePath's result, as everywhere in this class.
     */
    public void doTakePhoto() {
        try
        {
            Intent intent;
            File file;

            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            String photoCaptureFileName = Utils.getAppFilePath(thisActivity);
            final File file3 = new File(photoCaptureFileName);
            // Creates the app directory first so the camera app has somewhere to write the file.
            if(!file3.exists()){
                file3.mkdirs();
            }
            if(Build.VERSION.SDK_INT >= 22){
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                file = new File(Utils.getAppFilePath(thisActivity)+"headface_tp.jpg");

                // On API 22 and above the file is shared as a FileProvider content URI with a read
                // grant; the authority string must match the FileProvider declared for the app.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(thisActivity, "cn.taldabex.music.fileprovider",file));
            }else{
                photoCaptureFileName = photoCaptureFileName + "headface_tp.jpg";
                file = new File(photoCaptureFileName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            }
            startActivityForResult(intent, CAMERA_WITH_DATA);
        }
        catch (ActivityNotFoundException e)
        {
            // Reached when no app can handle ACTION_IMAGE_CAPTURE.
            Toast.makeText(this, "照片没有发现", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * "output" is the string value of MediaStore.EXTRA_OUTPUT, so this builds the same capture
     * request as the pre-22 branch above, using a file URI for f.
     */
    public static Intent getTakePickIntent(File f)
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra("output", Uri.fromFile(f));
        return intent;
    }

    private static String getPhotoFileName() {
        // The quoted 'IMG' is literal text, so the name has the form IMG_yyyy-MM-dd HH:mm:ss.jpg,
        // with a space and colons in it.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return dateFormat.format(date)+".jpg";
    }

    /**
     * Opens a content picker limited to image types; the pick returns under
     * PHOTO_PICKED_WITH_DATA, and an absent picker app only shows a toast.
     */
    public void doPickPhotoFromGallery()
    {
        try
        {
            final Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        }
        catch (final ActivityNotFoundException e)
        {
            Toast.makeText(this, "照片没有发现", Toast.LENGTH_LONG).show();
        }
    }


    public static Intent getPhotoPickIntent()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        return intent;
    }


    /**
     * Cancelled or failed results are ignored. A gallery pick or a camera capture is sent to
     * startPhotoZoom, which starts UCrop with CROP_WITH_DATA. The crop result is then decoded from
     * headface_m.jpg and uploaded when the network is available.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        switch (requestCode)
        {
            case PHOTO_PICKED_WITH_DATA:// 调用Gallery返回的
                if(Build.VERSION.SDK_INT >= 22){
                    // On API 22 and above, the picked content URI is resolved to a file path and
                    // rewrapped as a file URI before cropping; older versions crop the returned
                    // URI directly.
                    final String imgPath = getPhotoFromPhotoAlbum.getRealPathFromUri(this,data.getData());
                    Uri photoUri = Uri.fromFile(new File(imgPath));
                    startPhotoZoom(photoUri);
                }else{
                    Uri photoUri = data.getData();
                    startPhotoZoom(photoUri);
                }
                break;
            case CAMERA_WITH_DATA:// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
                // Both branches crop the fixed capture file that doTakePhoto told the camera to
                // write.
                String path = "";
                if(Build.VERSION.SDK_INT >= 22){
                    path = Utils.getAppFilePath(thisActivity)+"headface_tp.jpg";
                    startPhotoZoom(Uri.fromFile(new File(Utils.getAppFilePath(thisActivity) + "headface_tp.jpg")));
                }else{
                    path = Utils.getAppFilePath(thisActivity) + "headface_tp.jpg";
                    startPhotoZoom(Uri.fromFile(new File(path)));
                }
                break;

            case CROP_WITH_DATA:// 让刚才选择裁剪得到的图片显示在界面上
                if (data == null) {
                    break ;
                }

                // On API 22 and above, the UCrop output file itself becomes fileStr; photo is
                // decoded here, but the upload reads the file.
                if (Build.VERSION.SDK_INT >= 22) {
                    fileStr = Utils.getAppFilePath(thisActivity)+"headface_m.jpg";
                    photo = getBitmap(fileStr);
                    if(Utils.isNetWorkAvailable(thisActivity)){
                        UploadTask ut=new UploadTask();
                        ut.execute("");
                    }
                }else{
                    // UCrop returns no "data" extra; the cropped file headface_m.jpg is decoded
                    // and saved to a file so it can be uploaded.
                    photo = getBitmap(Utils.getAppFilePath(thisActivity)+"headface_m.jpg");
                    // 将处理过的图片输出到存储卡，并上传到服务器

                    try {
                        // saveMyBitmap writes photo under the name headface_tp, and the path it
                        // returns becomes the file to upload; a write failure shows the exception
                        // message and skips the upload.
                        fileStr = Utils.saveMyBitmap("headface_tp", photo,thisActivity);
                        if(Utils.isNetWorkAvailable(thisActivity)){
                            UploadTask ut=new UploadTask();
                            ut.execute("");
                        }

                    }catch (IOException e){
                        Utils.showMessage(thisActivity,e.getMessage());
                    }
                }
            default:
                break;
        }
    }

    /**
     * Queries external images sorted by date_modified descending and returns the DATA path of the
     * first row, which is the most recently modified image, or an empty string when there are no
     * rows.
     */
    public String getRealFilePath(){
        Cursor cursor = getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_modified desc");
        String path = "";
        if (cursor.moveToNext()) {
            path = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Images.Media.DATA));
        }
        cursor.close();
        return path;
    }

    /**
     * Reads the DATA column of the first row that the URI resolves to.
     */
    public String getPath(Uri uri) {
        String[] projection = { android.provider.MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Decodes in two passes: the first reads only the bounds to get outWidth and outHeight, and
     * the second decodes with the sample size that Utils.calculateInSampleSize gives for those
     * dimensions. If the file cannot be decoded, BitmapFactory returns null.
     */
    public Bitmap getBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        options.inSampleSize = Utils.calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Crops uri into headface_m.jpg, which is the file the CROP_WITH_DATA branch decodes, so the
     * two names must stay in step. Scale, rotate and all gestures are allowed on their tabs, and
     * the bottom controls are hidden. Free-style cropping is enabled alongside the initial 1:1
     * ratio, and the result returns to onActivityResult under CROP_WITH_DATA.
     */
    public void startPhotoZoom(Uri uri) {
        String ImageNamePath = Utils.getAppFilePath(thisActivity) + "headface_m.jpg";

        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(ImageNamePath)));
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.setHideBottomControls(true);
        options.setToolbarColor(ContextCompat.getColor(thisActivity, R.color.cropColor));
        options.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.cropColor));
        options.setFreeStyleCropEnabled(true);

        uCrop.withOptions(options);
        uCrop.withAspectRatio(1, 1);
        uCrop.start(thisActivity, CROP_WITH_DATA);
    }

    /**
     * Asks a system crop activity for a 150 by 150, 1:1 crop of the intent's data URI, returned
     * inline because of "return-data", under the same CROP_WITH_DATA code.
     */
    public void startPhotoZoom(Intent data) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setData(data.getData());
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_WITH_DATA);
    }


    /**
     * PictureSelector callback. The loop leaves fileStr set to the last item's path, and
     * single-selection mode gives one item. On Android Q and above, an uncompressed image uses its
     * copy in the app sandbox; on older versions it uses its original path. If result is empty,
     * fileStr keeps its previous value and the upload below still starts with it.
     */
    @Override
    public void onResult(List<LocalMedia> result) {
        if (!result.isEmpty()) {
            for (LocalMedia media : result) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (media.isCompressed()) {
                        // 压缩过,使用压缩后的路径
                        fileStr = media.getCompressPath();

                    } else {
                        // 没有压缩过，使用原图的android Q路径
                        fileStr = media.getAndroidQToPath();

                    }
                } else {
                    if (media.isCompressed()) {
                        // 压缩过,使用压缩后的路径
                        fileStr = media.getCompressPath();
                    } else {
                        fileStr = media.getPath();
                    }
                }
            }
        }


        UploadTask ut=new UploadTask();
        ut.execute();

        DataSave ds=DataSave.getDataSave();

        Map<String, String> param = new HashMap<String, String>();
        param.put("userid", ds.Load_String("uid"));
        param.put("code", ds.Load_String("code"));
        param.put("btime", ds.Load_String("btime"));
        param.put("sid", ds.Load_String("sid"));


        File file = new File(fileStr);
        // Builds a body from the file with no media type, and a form part named "Filedata" that
        // uses the file's own name.
        RequestBody body = RequestBody.create(file, null);
        MultipartBody.Part part = MultipartBody.Part.createFormData(
                "Filedata",
                file.getName(),
                body);
    }

    /**
     * A cancelled picker changes nothing, so fileStr and the current avatar stay as they were.
     */
    @Override
    public void onCancel() {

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
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();

    }


    /**
     * Shows the wait layout, posts SetAvatar with the stored session and the file at fileStr, then
     * hides the layout. An IO or JSON failure leaves jsonObject null, and onPostExecute shows
     * "系统错误".
     */
    public class UploadTask extends AsyncTask<String, String, String> {
        /**
         * Found and shown in onPreExecute, then hidden in onPostExecute; both run on the main
         * thread.
         */
        public LinearLayout wait_layout;
        /**
         * Written by doInBackground and read by onPostExecute; it stays null when the request
         * fails before producing JSON.
         */
        public JSONObject jsonObject;

        private UploadTask() {
        }

        @Override
        public void onPreExecute() {
            wait_layout = ((LinearLayout) thisActivity.findViewById(R.id.wait_layout));
            wait_layout.setVisibility(View.VISIBLE);
        }

        /**
         * Posts "SetAvatar" with the four session fields plus the file at fileStr. The returned
         * string is not used, and the arguments passed to execute are ignored.
         */
        @Override
        public String doInBackground(String... params) {
            Transceiver trans = new Transceiver();
            FormBody.Builder param = trans.getFormBodyBuilder();

            try {
                DataSave ds = DataSave.getDataSave();
                param.add("userid", ds.Load_String("uid"));
                param.add("code", ds.Load_String("code"));
                param.add("btime", ds.Load_String("btime"));
                param.add("sid", ds.Load_String("sid"));
                jsonObject= trans.getBbsJSONObject("SetAvatar", param, new File(fileStr));

            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(String s) {
            wait_layout.setVisibility(View.GONE);
            if(jsonObject==null){
                Utils.showMessage(thisActivity,"系统错误");
                return ;
            }
            try {
                // getInt throws when "error" is missing, and the empty catch below then ends the
                // task with no message, after the wait layout has already been hidden.
                int err = jsonObject.getInt("error");
                if (err == 0) {
                    //刷新SID、code
                    DataSave ds=DataSave.getDataSave();

                    // The server returns refreshed session values that overwrite the stored ones;
                    // a key missing from the reply is saved as an empty string because optString
                    // is used.
                    ds.Save_String(jsonObject.optString("sid"),"sid");
                    ds.Save_String(jsonObject.optString("uid"),"uid");
                    ds.Save_String(jsonObject.optString("code"),"code");
                    ds.Save_String(jsonObject.optString("btime"),"btime");

                    Utils.showMessage(thisActivity,"上传成功");
                    // The stored "photoUrl" is the local file path, while the avatar view is
                    // reloaded from the server's "src".
                    ds.Save_String(fileStr,"photoUrl");
                    String src=jsonObject.optString("src");
                    Utils.asyncImageLoad(src,imageView_headface,null,0);
                    // Updates the user index screen through its static fragment reference, when
                    // one exists, so it shows the new avatar as well.
                    if(UserIndexFragment.mFragment!=null){
                        UserIndexFragment.mFragment.setHead(src);
                    }
                }else {
                    String msg=jsonObject.getString("msg");
                    Utils.showMessage(thisActivity,msg);
                    return ;
                }

            } catch (JSONException e) {
            }return ;
        }
    }


    /**
     * Posts "logoutUser" with the stored session while the wait layout is shown. On error 0 it
     * clears the session, broadcasts the login message, removes cookies and finishes, just as the
     * logout button does; otherwise it shows the server's msg.
     */
    public class LogOffTask extends AsyncTask<String, String, String> {

        public LinearLayout wait_layout;
        public JSONObject jsonObject;

        private LogOffTask() {
        }

        @Override
        public void onPreExecute() {

            wait_layout = ((LinearLayout) thisActivity.findViewById(R.id.wait_layout));
            wait_layout.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... strings) {
            Transceiver trans=new Transceiver();
            FormBody.Builder param=trans.getFormBodyBuilder();
            try {
                //取得用户信息
                DataSave ds=DataSave.getDataSave();
                String uid=ds.Load_String("uid");
                String sid=ds.Load_String("sid");
                String code=ds.Load_String("code");
                String btime=ds.Load_String("btime");
                param.add("userid", uid);
                param.add("sid", sid);
                param.add("code",code);
                param.add("btime",btime);
                // A successful call returns inside the try block, and a failure returns from the
                // line after the catch; both return an empty string, so only jsonObject tells them
                // apart.
                jsonObject=  trans.getBbsJSONObject("logoutUser", param);
                return "";
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(String s) {
            wait_layout.setVisibility(View.GONE);
            if(jsonObject==null){
                Utils.showMessage(thisActivity,"系统错误");
                return ;
            }
            try {
                // optInt returns 0 when "error" is missing or not numeric, so a reply without it
                // counts as success here, unlike UploadTask, which uses getInt.
                int err = jsonObject.optInt("error");
                if (err == 0) {

                    DataSave ds=DataSave.getDataSave();

                    ds.Save_String("", "sid");
                    ds.Save_String("", "uid");
                    ds.Save_String("", "code");
                    ds.Save_String("","btime");

                    Intent in=new Intent();
                    in.setAction("cn.taldabex.music");
                    in.putExtra("msg","login");
                    thisActivity.sendBroadcast(in);
                    Utils.removeCookie(thisActivity);
                    thisActivity.finish();
                    return ;
                }else {
                    // getString throws when msg is absent, and the catch below then shows "系统错误"
                    // instead.
                    String msg=jsonObject.getString("msg");
                    Utils.showMessage(thisActivity,msg);
                    return ;
                }

            } catch (JSONException e) {
                Utils.showMessage(thisActivity,"系统错误");
            }
            return ;
        }
    }


}
