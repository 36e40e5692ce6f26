/*
 * Plain holder for a WeChat user's openid, nickname, avatar URL and unionid.
 */
package com.ixsario.qcgy.entity;

public class WxUserEntity {
    public String openid;
    public String nickname;
    public String headimgurl;
    public String unionid;
}
