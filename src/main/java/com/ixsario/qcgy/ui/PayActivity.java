/*
 * Shows a payment page in a WebView and, when the page posts a payment request on the event bus,
 * starts WeChat Pay or Alipay with the parameters it sends. Both paths store success and error
 * page URLs in MyApplication; when the payment-result event arrives, this activity finishes and
 * opens the matching page. isPay gates both subscribers: onResume sets it and navigating away from
 * strUrl clears it.
 */
package com.ixsario.qcgy.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixsario.qcgy.alipay.MyAlipay;
import com.ixsario.qcgy.command.MyApplication;
import com.ixsario.qcgy.entity.WxPayEntity;
import com.ixsario.qcgy.utils.Utils;
import com.ixsario.qcgy.wxapi.WXPay;
import com.example.weight.utils.StringUtils;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

public class PayActivity extends BaseActivity {
    private boolean isPay = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller supplies the page under the "strUrl" extra; sdOverrideUrlLoading compares
        // every navigation against it.
        strUrl = getIntent().getStringExtra("strUrl");
        myWebView.loadUrl(strUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //回到支付页,重新处理支付回调
        isPay = true;
    }

    @Override
    protected void sdOverrideUrlLoading(WebView view, String url) {
        // Only the same URL, ignoring case, stays here; any other link opens elsewhere and stops
        // payment handling until onResume.
        if (url.toUpperCase().equals(strUrl.toUpperCase())) {
            myWebView.loadUrl(url);
        } else {
            //已跳转到其他页面,不再处理支付回调
            isPay = false;
            Utils.startActivity(this, url);
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_PAY")
    public void pay(String msg) {
        if(!isPay){
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject(msg);
            // Type 0 is WeChat with its parameters in a nested JSON string under "content"; type 1
            // is Alipay; any other type does nothing.
            int type = jsonObject.getInt("type");
            switch (type) {
                case 0://微信支付
                    JSONObject object = new JSONObject(jsonObject.getString("content"));
                    // An empty path gives an empty URL, otherwise the path is appended to the
                    // shop's html base; getString throws on a missing key, which the catch turns
                    // into the failure toast.
                    MyApplication.success_url=StringUtils.isEmpty(object.getString("success_url"))?"":"http://shop.example/html/"+object.getString("success_url");
                    MyApplication.error_url=StringUtils.isEmpty(object.getString("error_url"))?"":"http://shop.example/html/"+object.getString("error_url");
                    WxPayEntity entity = new WxPayEntity();
                    entity.appid = object.getString("appid");
                    entity.noncestr = object.getString("noncestr");
                    entity.partnerid = object.getString("partnerid");
                    entity.prepayid = object.getString("prepayid");
                    entity.timestamp = object.getString("timestamp");
                    entity.sign = object.getString("sign");
                    WXPay wxpay = new WXPay();
                    wxpay.myWxPay(this, entity);
                    break;
                case 1://支付宝支付
                    // For Alipay the return paths sit on the outer object, and the "content"
                    // string goes to payAction whole.
                    MyApplication.success_url=StringUtils.isEmpty(jsonObject.getString("success_url"))?"":"http://shop.example/html/"+jsonObject.getString("success_url");
                    MyApplication.error_url=StringUtils.isEmpty(jsonObject.getString("error_url"))?"":"http://shop.example/html/"+jsonObject.getString("error_url");
                    MyAlipay alipay = new MyAlipay(this);
                    alipay.payAction(jsonObject.getString("content"));
                    break;
            }

        } catch (Exception e) {
            // Any parse error or missing field ends here, so no payment starts.
            showToast("支付失败");
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_PAY_SUCCESSS")
    public void paySuccess(boolean isSuccess) {
        if (isPay){
            // finish only schedules closing, so the result page below still opens from this
            // activity.
            finish();
            if (isSuccess) {
                Utils.startActivity(this, MyApplication.success_url);
            } else {
                Utils.startActivity(this, MyApplication.error_url);
            }
        }
    }
}
