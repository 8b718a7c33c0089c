package cn.taldabex.music.ui.old.framework.activity.gesture;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;

import java.lang.reflect.Method;

public class GestureUtils {

    private GestureUtils() {
    }

    /**
     * Makes the activity's window translucent, so the activity below shows while this one is
     * swiped away. Before Android 11 this needs the hidden Activity.convertToTranslucent; where
     * that cannot be reached the window stays opaque.
     */
    public static void convertActivityToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
            return;
        }
        try {
            Class<?> listenerClass = null;
            for (Class<?> c : Activity.class.getDeclaredClasses()) {
                if (c.getSimpleName().equals("TranslucentConversionListener")) {
                    listenerClass = c;
                }
            }
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass, ActivityOptions.class);
            method.setAccessible(true);
            method.invoke(activity, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
