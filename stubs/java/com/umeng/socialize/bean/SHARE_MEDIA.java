/*
 * Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng share SDK, which is not served.
 * Written from the app's uses: the platforms it names for sharing and third-party sign-in.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA,
    RENREN,
    DOUBAN,
    QZONE,
    TENCENT,
    EMAIL,
    SMS,
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    WEIXIN_FAVORITE,
    FACEBOOK,
    TWITTER,
    GOOGLEPLUS
}
