package cn.taldabex.music.ui.old.framework.library.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size of a file or of a whole folder, as text for the settings screen.
 */
public class FileSizeUtil {

    /**
     * The size of path (a folder counts everything below it) in B, KB, MB or GB, e.g. "1.50MB".
     * A missing path counts as empty, "0KB", the same text the screen shows after clearing.
     */
    public static String getAutoFileOrFilesSize(String path) {
        long size = getSize(new File(path));
        if (size == 0) {
            return "0KB";
        }
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    private static long getSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}
