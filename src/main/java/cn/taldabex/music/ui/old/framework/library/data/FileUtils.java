/*
 * File helpers, most of which work on names relative to SDPATH, the app's file folder. They create
 * and delete files and folders, copy streams and files, decode bitmaps from files, and save or
 * load text. Saved text is stored as Base64 with five random characters before and after. The
 * methods share only SDPATH and the buffer size. Most failures are swallowed or printed rather
 * than thrown, so callers must check return values such as null, false or -1.
 */
package cn.taldabex.music.ui.old.framework.library.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.MusicApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Paths are SDPATH, the app's file folder ending in a separator, with the name appended.
 */
public class FileUtils {
    private String SDPATH = Utils.getAppFilePath(MusicApplication.INSTANCE);

    /**
     * Buffer size in bytes for write2SDFromInput, so that copy runs one byte per read.
     */
    private int FILESIZE = 1;

    public String getSDPATH() {
        return SDPATH;
    }

    /**
     * 在SD卡上创建文件
     *
     * @throws IOException
     */
    public File creatSDFile(String fileName) throws IOException {
        // The parent folder must already exist. If the file exists, createNewFile leaves it
        // untouched and it is still returned.
        File file = new File(SDPATH + fileName);
        file.createNewFile();
        return file;
    }

    /**
     * 删除文件夹和文件夹里面的文件
     */
    public void delFolder(String pPath) {
        try {
            delAllFile(pPath);
            String filePath = pPath.toString();
            java.io.File myFilePath = new java.io.File(filePath);
            myFilePath.delete();
        } catch (Exception e) {
            System.out.println("删除文件夹操作出错");
            e.printStackTrace();
        }

    }

    /**
     * 删除文件夹里面的所有文件
     */
    public void delAllFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // For a sub-folder, delFolder runs delAllFile again on the now-empty folder and
                // then deletes the folder itself.
                delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);// 再删除空文件夹
            }
        }
    }

    /**
     * 在SD卡上创建目录
     */
    public File creatSDDir(String dirName) {
        // mkdir creates only the last path element. The File is returned whether it was created,
        // already existed or failed.
        File dir = new File(SDPATH + dirName);
        dir.mkdir();
        return dir;
    }

    /**
     * 判断SD卡上的文件夹是否存在
     */
    public boolean isFileExist(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    /**
     * Returns 0 when the file doesn't exist.
     */
    public long file_time(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.lastModified();
    }

    /**
     * Creates SDPATH + path, then the file path + fileName inside it, so path should end in a
     * separator. The caller keeps ownership of input, which is not closed here. If creation fails,
     * the null output's close raises an exception that the inner catch absorbs, and the result may
     * be null.
     */
    public File write2SDFromInput(String path, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            creatSDDir(path);
            file = creatSDFile(path + fileName);
            output = new FileOutputStream(file);
            byte buffer[] = new byte[FILESIZE];
            while ((input.read(buffer)) != -1) {
                output.write(buffer);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Works on a full path, not one relative to SDPATH. Removes a file or an empty folder.
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            if (file.isFile())
                file.delete();
            file.delete();
        }
    }

    /**
     * 删除SD卡上的文件
     */
    public void delFile(String fileName) {
        File file = new File(SDPATH + fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns 0 on success and -1 on any exception, and overwrites des_file. The finally block
     * closes both streams again, which also covers the failure path.
     */
    public int CopyFileToFile(File src_file, File des_file) {
        int temp_count = 0;
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(src_file);
            output = new FileOutputStream(des_file);

            byte[] buffour = new byte[1024];
            int length;
            while ((length = input.read(buffour)) > 0) {
                output.write(buffour, 0, length);
            }
            input.close();
            output.close();
            temp_count = 0;
        } catch (Exception e) {
            temp_count = -1;
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
        return temp_count;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the text from the last '/' up to the last '.', slash included. For "/music/song.mp3",
     * last is 6 and dot is 11, giving "/song" and the path SDPATH + "album/song". A path without a
     * '/' before a '.' makes substring throw.
     */
    public Bitmap getBitmap(String path) {
        int last = path.lastIndexOf("/");
        int dot = path.lastIndexOf(".");
        String temppath = path.substring(last, dot);
        temppath = SDPATH + "album" + temppath;
        return createBitmap(temppath);
    }

    /**
     * Returns null when the file is missing or BitmapFactory can't decode it.
     */
    public static Bitmap createBitmap(String path) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
        }
        return bitmap;
    }

    public Drawable getDrawable(String path) {
        return new BitmapDrawable(getBitmap(path));
    }

    public void saveStringToFile(String name, String str) {
        File tmp = null;

        // 如果文件不存在，创建一个文件
        if (!isFileExist(name)) {
            try {
                tmp = creatSDFile(name);
            } catch (IOException e) {
                return;
            }
        } else {
            tmp = new File(SDPATH + name);
        }

        // 文件创建错误返回
        if (tmp == null)
            return;

        // 写数据
        FileOutputStream os = null;
        try {
            // The existing file is truncated and rewritten. Closing osw also closes os, so the
            // later closeQuietly is a second, harmless close.
            os = new FileOutputStream(tmp);
            OutputStreamWriter osw = new OutputStreamWriter(os);
            // With str "ab", the file holds 5 random characters, then "YWI=", then 5 more.
            // loadStringToFile returns all of it, so a reader must drop 5 characters from each end
            // before decoding.
            String Base = Utils.getRandomString(5) + Utils.Encode64(str) + Utils.getRandomString(5);
            osw.write(Base);
            osw.close();
        } catch (IOException e) {

        } finally {
            closeQuietly(os);
        }
    }

    public String loadStringToFile(String name) {
        // 如果文件不存在 返回
        if (!isFileExist(name))
            return null;
        File input = new File(SDPATH + name);

        InputStream is = null;
        try {
            String line;

            is = new FileInputStream(input);
            InputStreamReader isReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isReader);
            String base = null;

            while ((line = reader.readLine()) != null) {
                // Lines are joined without their line breaks. An empty file gives null.
                base = (base == null) ? line : base + line;
            }
            is.close();
            return base;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(is);
        }
    }

}
