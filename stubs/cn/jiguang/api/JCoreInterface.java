// Stand-in (stubs/) for JCoreInterface of the JCore SDK (under JPush), a service that no registry
// serves. The stand-in runs no service, so there is nothing to wake.
package cn.jiguang.api;

import android.content.Context;

public final class JCoreInterface {

    private JCoreInterface() {
    }

    public static void setWakeEnable(Context context, boolean enable) {
    }
}
