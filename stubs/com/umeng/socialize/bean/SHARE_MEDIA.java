// Stand-in (stubs/) for SHARE_MEDIA of the Umeng share and sign-in SDK, a service that no registry
// serves: the platforms the app shares to and signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    QZONE,
    SINA,
    TENCENT,
    WEIXIN,
    WEIXIN_CIRCLE
}
