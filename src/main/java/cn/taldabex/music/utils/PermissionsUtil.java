/*
 * Reports whether every listed runtime permission is granted, stopping at the first one that is
 * not; with no permissions passed the loop is skipped and the result is true.
 */
package cn.taldabex.music.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public abstract class PermissionsUtil {

    //判断当前手机是否拥有权限
    public static boolean checkPermissions(Context context, String... permissions){
        //版本兼容
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            // Before API 23 permissions are granted at install time, so there is nothing to check
            // at run time.
            return true;
        }
        //遍历权限集合
        for (String permission : permissions) {
            //授予权限判断
            if (ContextCompat.checkSelfPermission(context,permission)
                    != PackageManager.PERMISSION_GRANTED){
                //没授予，返回假
                return false;
            }

        }
        //授予了，返回真
        return true;
    }

}
