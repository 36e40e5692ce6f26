/*
 * Builds a WeChat payment request from the fields of a WxPayEntity and sends it through the shared
 * MyApplication.api. When the installed WeChat reports a support level below the payment minimum,
 * it shows a toast instead.
 */
package com.ixsario.qcgy.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.ixsario.qcgy.command.MyApplication;
import com.ixsario.qcgy.entity.WxPayEntity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXPay {
    public void myWxPay(Context mcontext, WxPayEntity wxPayEntityData) {

        if (isWxPay()) {

            PayReq request = new PayReq();
            request.appId = wxPayEntityData.appid;
            request.partnerId = wxPayEntityData.partnerid;
            request.prepayId = wxPayEntityData.prepayid;
            request.nonceStr = wxPayEntityData.noncestr;
            request.timeStamp = wxPayEntityData.timestamp;
            // packageValue is the fixed "Sign=WXPay" text, not taken from the entity.
            request.packageValue = "Sign=WXPay";
            request.sign = wxPayEntityData.sign;
            request.extData = "app data"; // optional
            MyApplication.api.sendReq(request);

        } else {
            Toast.makeText(mcontext, "您的微信版本过低或未安装微信客户端", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断是否支持微信支付
     */
    private boolean isWxPay() {
        int wxSdkVersion = MyApplication.api.getWXAppSupportAPI();
        // Payment is allowed only when the level from getWXAppSupportAPI is at least
        // PAY_SUPPORTED_SDK_INT.
        if (wxSdkVersion >= Build.PAY_SUPPORTED_SDK_INT) {
            return true;
        } else {
            return false;
        }
    }

}
