// Stand-in (stubs/) for StatService of the Baidu mobile statistics SDK (mobstat), an analytics service
// that no registry serves. The stand-in sends nothing: the screens call it to mark each visible period.
package com.baidu.mobstat;

import android.content.Context;

public final class StatService {

    private StatService() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
