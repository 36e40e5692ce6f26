/*
 * Holds the WeChat Pay request fields as public strings, each null until set.
 */
package com.ixsario.qcgy.entity;

public class WxPayEntity {
    public String appid;
    public String noncestr;
    public String partnerid;
    public String prepayid;
    public String timestamp;
    public String sign;
}
