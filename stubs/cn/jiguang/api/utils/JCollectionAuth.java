// Stand-in (stubs/) for JCollectionAuth of the JCore SDK (under JPush), a service that no registry
// serves. The stand-in runs no service, so there is nothing to wake up or terminate.
package cn.jiguang.api.utils;

import android.content.Context;

public final class JCollectionAuth {

    private JCollectionAuth() {
    }

    public static void enableAutoWakeup(Context context, boolean enable) {
    }

    public static void enableAppTerminate(Context context, boolean enable) {
    }
}
