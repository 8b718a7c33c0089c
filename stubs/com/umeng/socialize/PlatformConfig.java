// Stand-in (stubs/) for PlatformConfig of the Umeng share and sign-in SDK, a service that no
// registry serves. It keeps the app keys the app registers; the stand-in reaches no platform.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public final class PlatformConfig {

    private static final Map<SHARE_MEDIA, String[]> KEYS = new EnumMap<>(SHARE_MEDIA.class);

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
        KEYS.put(SHARE_MEDIA.WEIXIN, new String[]{appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        KEYS.put(SHARE_MEDIA.QQ, new String[]{appId, appKey});
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        KEYS.put(SHARE_MEDIA.SINA, new String[]{appKey, appSecret, redirectUrl});
    }
}
