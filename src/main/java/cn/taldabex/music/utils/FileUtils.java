/*
 * Manages the app's files under its app-specific external files directory and saves images to the
 * shared gallery. init creates the music, logo, tmp, album and app folders and copies the bundled
 * appshare.jpg asset into logo when it is absent; getMusicPath builds the music folder path the
 * same way. downloadImage fetches a URL through Glide into a local file and hands it to saveFile,
 * which writes into DCIM/Camera through MediaStore on API 29 and later, or by a direct file copy
 * before that. getFromAssets reads a text asset into one string.
 */
package cn.taldabex.music.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.channels.FileChannel;

/**
 * 文件操作工具类
 * */
public abstract class FileUtils {

    /**
     * Each folder is created only when missing, so repeated calls leave existing folders and files
     * untouched.
     */
    public static void init(Context context) {
        File f;

        //音乐缓存路径
        f = new File(getAppFilePath(context) + File.separator + "music");
        if (!f.exists()) {
            f.mkdirs();
        }

        //logo路径
        f = new File(getAppFilePath(context) + File.separator + "logo");
        if (!f.exists()) {
            f.mkdirs();
        }

        f = new File(getAppFilePath(context) + File.separator + "tmp");
        if (!f.exists()) {
            f.mkdirs();
        }

        //album 相册
        f = new File(getAppFilePath(context) + File.separator + "album");
        if (!f.exists()) {
            f.mkdirs();
        }

        //app 下载
        f = new File(getAppFilePath(context) + File.separator + "app");
        if (!f.exists()) {
            f.mkdirs();
        }

        //logo路径
        f = new File(getAppFilePath(context) + File.separator + "logo");
        if (!f.exists()) {
            f.mkdirs();
        }
        // f now names logo/appshare.jpg; the asset is copied only when that file is absent, and
        // copyFile is given the logo folder, not the file.
        f = new File(f + File.separator + "appshare.jpg");
        if (!f.exists()) {
            copyFile(context,"appshare.jpg",new File(getAppFilePath(context) + File.separator + "logo"));
        }

    }

    /**
     * getExternalFilesDir with an empty type returns the root of the app's own external files
     * area, and every folder used here hangs off it.
     */
    public static File getAppFilePath(Context context) {
        return context.getExternalFilesDir("");
    }

    //返回应用内部保存下载音乐的路径
    public static String getMusicPath(Context context) {
        return getAppFilePath(context) + File.separator + "music";
    }

    public static void copyFile(Context context,String file_path,File path) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // The asset name doubles as the file name under path, so "appshare.jpg" lands at
            // path/appshare.jpg.
            File f = new File(path.getPath()+File.separator+file_path);
            // An existing file is left as it is and nothing is read from assets.
            if (!f.exists()){
                //如果目录不存在，创建一个目录
                File fileDir = new File(path.getPath());
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                //将文件装换成输入流，然后赋值到sd卡
                is = context.getAssets().open(file_path);
                fos = new FileOutputStream(path.getPath()+File.separator+file_path);
                byte[] buffer = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset; a
                // 3000-byte asset takes writes of 1024, 1024 and 952 bytes.
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
                is.close();
            }
        } catch (Exception e) {
            // 复制失败时忽略
            // A partly written copy is removed, so the next call copies again.
            if (fos != null) {
                new File(path.getPath()+File.separator+file_path).delete();
            }
        } finally {
            // These closes cover the failure path; on success the streams were already closed
            // above, and any error from closing again is ignored.
            if (fos != null) {
                try { fos.close(); } catch (Exception ignored) {}
            }
            if (is != null) {
                try { is.close(); } catch (Exception ignored) {}
            }
        }
    }

    public static void downloadImage(Context context,String path,String fileName) {
        // downloadOnly makes Glide fetch the source into a File in its own disk cache rather than
        // decode a bitmap, and preload starts the request without a view.
        Glide.with(context).downloadOnly().load(path).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                // Returning false lets Glide carry on with its normal handling; a failed download
                // is otherwise ignored and nothing is saved.
                return false;
            }

            @Override
            public boolean onResourceReady(final File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {

                saveFile(resource,context,fileName);

                return false;
            }
        }).preload();
    }

    public static void saveFile(File srcFile, Context context, String fileName) {
        // API 29 and later go through MediaStore, which is also the first level where
        // android.os.FileUtils.copy below exists; older versions write the file directly.
        if(Build.VERSION.SDK_INT >= 29){
            // The MIME type comes from the source file's name extension and is null when that
            // extension is unknown.
            String type = getMimeType(srcFile);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, type);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + "Camera");
            ContentResolver resolver = context.getContentResolver();
            // Inserting the row first reserves a gallery entry under DCIM/Camera and returns the
            // Uri to write into; a null Uri ends the save with a failure toast.
            Uri insert = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (insert == null) {
                Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
            try (OutputStream os = resolver.openOutputStream(insert)) {
                if (os == null) {
                    throw new IOException("openOutputStream returned null");
                }
                try (FileInputStream is = new FileInputStream(srcFile)) {
                    android.os.FileUtils.copy(is, os);
                }
                Toast.makeText(context, "图片保存成功", Toast.LENGTH_SHORT).show();
            }catch (IOException e){
                e.printStackTrace();
                // Deleting the row drops the empty or partly written entry, so no broken image
                // stays in the gallery.
                resolver.delete(insert, null, null);
                Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
            }

        }else{
            File outDir;
            String status = Environment.getExternalStorageState();

            // With mounted external storage the image goes to the public DCIM folder; otherwise it
            // goes to the app's own Pictures folder, which can also be null.
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            }else {
                outDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            }
            if (outDir == null) {
                Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
            if(outDir != null && !outDir.exists()){
                outDir.mkdirs();
            }
            String outPath;
            // Only the public case adds a Camera subfolder, giving DCIM/Camera/name versus
            // Pictures/name.
            if (status.equals(Environment.MEDIA_MOUNTED)){
                outPath = outDir.getAbsolutePath()+File.separator+"Camera"+File.separator;
            }else {
                outPath = outDir.getAbsolutePath();
            }
            File targetFile =new File(outPath);
            if(!targetFile.exists()) {
                targetFile.mkdirs();
            }
            // An existing file with the same name is overwritten by the FileOutputStream.
            File targetPath = new File(targetFile,fileName);
            try (//从源文件输入
                 FileChannel sourceChannel = new FileInputStream(srcFile).getChannel();
                 //外部存储卡路径下输出
                 FileChannel targetChannel = new FileOutputStream(targetPath).getChannel()) {
                //传输通道
                sourceChannel.transferTo(0, sourceChannel.size(), targetChannel);
                Toast.makeText(context, "图片保存成功", Toast.LENGTH_SHORT).show();
            }catch (IOException e){
                // In this branch a failed copy only prints the stack trace and shows no toast.
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the type by file name extension in the JDK's file name map, so photo.jpg gives
     * image/jpeg, and an unknown or missing extension gives null.
     */
    public static String getMimeType(File file){
        String mimetype =URLConnection.getFileNameMap().getContentTypeFor(file.getName());
        return mimetype;
    }


    /**
     * Lines are joined without separators, so an asset holding "a" and "b" on two lines returns
     * "ab"; any error, such as a missing asset, prints the trace and returns null.
     */
    public static String getFromAssets(Context context,String fileName){
        try (InputStreamReader inputReader = new InputStreamReader(
                    context.getResources().getAssets().open(fileName));
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line="";
            String result="";
            while((line = bufReader.readLine()) != null)
                result += line;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
