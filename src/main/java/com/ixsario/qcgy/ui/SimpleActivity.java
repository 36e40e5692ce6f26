/*
 * Shows a web page in the inherited WebView and connects it to native features. The page URL comes
 * from the "strUrl" extra; navigating to that same URL stays in this view, while any other link is
 * opened through Utils.startActivity, after a tab index is posted on
 * "SUBSCRIBERCONFIG_REFRESH_MAIN" when the link matches a known main page. EventBus subscribers
 * handle WeChat login results, QR scan requests and image saves, and results go back to the page
 * as calls to JavaScript functions through javascript: URLs. isShown, toggled by onRestart and
 * onStop, limits scanning to the visible instance.
 */
package com.ixsario.qcgy.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixsario.qcgy.R;
import com.ixsario.qcgy.entity.WxUserEntity;
import com.ixsario.qcgy.utils.ImgUtils;
import com.ixsario.qcgy.utils.SharePerferencesUtils;
import com.ixsario.qcgy.utils.ToastUtil;
import com.ixsario.qcgy.utils.Utils;
import com.tencent.smtt.sdk.WebView;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SimpleActivity extends BaseActivity {

    /**
     * True while the activity is visible. It starts true, is cleared in onStop and is set again in
     * onRestart, so scanQRCode ignores the scan event while this instance is stopped.
     */
    public boolean isShown = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // strUrl is kept as this page's home URL; sdOverrideUrlLoading, onRestart, saveImg and
        // onKeyDown all compare against it or reload it.
        strUrl = getIntent().getStringExtra("strUrl");
        myWebView.loadUrl(strUrl);
    }

    @Override
    protected void sdOverrideUrlLoading(WebView view, String url) {
        if (url.toUpperCase().equals(strUrl.toUpperCase())) {
            myWebView.loadUrl(url);
        } else {
            // Matching uses contains, so a URL with a query string after one of these pages still
            // selects its tab; for example ".../goods/goods_class.html?id=7" posts 1. Unmatched
            // URLs post nothing but are still opened below.
            if(url.contains("http://shop.example/html/index.html")){
                //首页
                EventBus.getDefault().post(0, "SUBSCRIBERCONFIG_REFRESH_MAIN");
            }else if(url.contains("http://shop.example/html/goods/goods_class.html")){
                //分类
                EventBus.getDefault().post(1, "SUBSCRIBERCONFIG_REFRESH_MAIN");
            }else if(url.contains("http://shop.example/html/found/index.html")){
                //发现
                EventBus.getDefault().post(2, "SUBSCRIBERCONFIG_REFRESH_MAIN");
            }else if(url.contains("http://shop.example/html/member/index.html")){
                //我的
                EventBus.getDefault().post(3, "SUBSCRIBERCONFIG_REFRESH_MAIN");
            }else if(url.contains("http://shop.example/html/shopping_cart/index.html")){
                //购物车
                EventBus.getDefault().post(5, "SUBSCRIBERCONFIG_REFRESH_MAIN");
            }else if(url.contains("http://shop.example/html/seller/index.html")){
                //店铺
                EventBus.getDefault().post(6, "SUBSCRIBERCONFIG_REFRESH_MAIN");
            }
            // Runs for every URL other than the home page, whether or not a tab index was posted.
            Utils.startActivity(this, url);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isShown = true;
        // The flag is cleared before reloading, so one stored true causes one reload; later
        // restarts skip the reload unless the flag is set again.
        if(SharePerferencesUtils.getIsRefreshUrl(this)){
            SharePerferencesUtils.saveIsRefreshUrl(this,false);
            myWebView.loadUrl(strUrl);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isShown = false;
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_WX_LOGIN_USERENTITY")
    void bindWx(WxUserEntity weChatUserInfo) {
        try {
            // A null field is left out of the object, since JSONObject.put with a null value
            // removes the key. Any error while building the JSON or loading the script is
            // swallowed, and the page then receives no callback.
            JSONObject jsonInput = new JSONObject();
            jsonInput.put("openid", weChatUserInfo.openid);
            jsonInput.put("nickname", weChatUserInfo.nickname);
            jsonInput.put("avatar", weChatUserInfo.headimgurl);
            jsonInput.put("union_id", weChatUserInfo.unionid);
            // JSONObject.quote makes the JSON text a quoted, escaped JS string. loginCallback
            // therefore receives a string, not an object. % is escaped because loadUrl
            // percent-decodes a javascript: URL.
            myWebView.loadUrl("javascript:loginCallback(0," + JSONObject.quote(jsonInput.toString()).replace("%", "%25") + ")");
        } catch (Exception e) {
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_SCANQRCODE")
    void scanQRCode(Object object) {
        // Only the visible instance opens the scanner, so a stopped instance does not start a
        // second CaptureActivity.
        if (isShown) startScan();
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_SAVE_IMAGE")
    void saveImg(String imgUrl) {
        // Saving works only when the home URL contains the customer service page path, compared
        // case-insensitively; every other page ignores the event.
        if(!strUrl.toUpperCase().contains("/html/customer_service/wx_service.html".toUpperCase())){
            return;
        }
        try {
            // Glide loads asynchronously and delivers the image to onResourceReady, so this catch
            // covers errors raised while the request is being started, not errors raised while
            // saving.
            Glide.with(this).load(imgUrl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // The cast assumes Glide delivered a BitmapDrawable. The bitmap then goes to
                    // ImgUtils, whose boolean result picks which toast is shown.
                    Bitmap mPhotoBitmap = ((BitmapDrawable) resource).getBitmap();
                    boolean isSuccess = ImgUtils.saveImageToGallery(SimpleActivity.this, mPhotoBitmap);
                    if (isSuccess) {
                        ToastUtil.showShortToast(SimpleActivity.this, "图片已保存到相册");
                    } else {
                        ToastUtil.showShortToast(SimpleActivity.this, "图片保存失败了");
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            ToastUtil.showShortToast(SimpleActivity.this, "图片保存失败了");
        }
    }

    private void startScan() {
        Intent intent = new Intent(SimpleActivity.this, CaptureActivity.class);
        // The config is passed to CaptureActivity as the "zxingConfig" extra, and the scan result
        // comes back in onActivityResult under REQUEST_CODE_SCAN.
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描声音
        config.setShake(true);//是否震动
        config.setDecodeBarCode(true);//是否扫描条形码
        config.setReactColor(R.color.colorAccent);//设置扫描框四个角的颜色
        config.setFrameLineColor(R.color.colorAccent);//设置扫描框边框颜色
        config.setScanLineColor(R.color.colorAccent);//设置扫描线的颜色
        config.setFullScreenScan(false);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                // The scan result is passed as a quoted JS string, with % escaped against
                // loadUrl's percent-decoding, so quotes in the code cannot break the call.
                myWebView.loadUrl("javascript:sweepCodeSuccess(" + JSONObject.quote(content).replace("%", "%25") + ")");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press counts (repeat count 0), and only on the two
        // payment result pages. There the event is consumed, tab 0 is requested and MainActivity
        // is started without finishing this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && (strUrl.contains("html/pay/success.html") || strUrl.contains("html/pay/pay_results.html"))
        ) {
            //首页
            EventBus.getDefault().post(0, "SUBSCRIBERCONFIG_REFRESH_MAIN");
            startActivity(new Intent(this,MainActivity.class));
            return true;
        }
        // Any other back press finishes this activity before default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
