/*
 * Exposes native actions to page scripts; BaseActivity registers one instance per screen under the
 * name WebViewIxsario. Most methods only post their argument to the EventBus under a fixed tag, so
 * the work is done by whichever live activities subscribe to that tag, for example BaseActivity
 * for closing screens and running scripts, LocationActivity for locating and LoginActivity for
 * loginAPP type 1. The remaining methods act directly on the stored activity, by finishing it,
 * dialing, opening a browser or map, copying text, or saving values through the preference
 * helpers.
 */
package com.ixsario.qcgy.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.ixsario.qcgy.command.MyApplication;
import com.ixsario.qcgy.utils.SharePerferencesUtils;
import com.ixsario.qcgy.utils.Utils;
import com.example.weight.utils.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class JavaScriptClass {
    /**
     * Hosting screen, used as the context for every helper call and as the activity that pageBack
     * finishes.
     */
    public Activity activity;

    public JavaScriptClass(Activity activity) {
        this.activity = activity;
    }

    /*
    * 页面返回
    * */
    @JavascriptInterface
    public void pageBack(boolean isRefreshUrl) {
        // The flag is saved before finishing so the screen underneath, whose onRestart checks it,
        // reloads its strUrl when it returns to the front.
        SharePerferencesUtils.saveIsRefreshUrl(activity, isRefreshUrl);
        MyApplication.finishActivity(activity);
    }

    /*
    * 调用图库
    * 传递多个参数 以json格式传递
    * */
    @JavascriptInterface
    public void uploadImage(String params) {
        EventBus.getDefault().post(params, "SUBSCRIBERCONFIG_UPLOAD_IMG");
    }

    /*
    * 参数以json的格式传递
    * 调起支付
    * */
    @JavascriptInterface
    public void payAction(String params) {
        EventBus.getDefault().post(params, "SUBSCRIBERCONFIG_PAY");
    }

    /*
    * 分享
    * */
    @JavascriptInterface
    public void shareAction(String params) {
        EventBus.getDefault().post(params, "SUBSCRIBERCONFIG_SHARE");
    }

    @JavascriptInterface
    public void telePhone(String phone) {
        Utils.call(activity, phone);
    }

    /*
    * 退出app，显示主页
    * */
    @JavascriptInterface
    public void exitApp() {
        // Posts index 0 under the same tag that LocationActivity and LoginActivity use to switch
        // the main screen, and closes nothing itself.
        EventBus.getDefault().post(0, "SUBSCRIBERCONFIG_REFRESH_MAIN");
    }

    /*
    * 保存用户信息
    * */
    @JavascriptInterface
    public void setUserInfo(String jsonObject) {
        // Expects a JSON object with an id member, so {"id":"42"} saves 42. Text that is not JSON,
        // or has no id, throws and is silently ignored, and nothing is saved.
        try {
            JSONObject jb = new JSONObject(jsonObject);
            StringUtils.saveUserID(activity, jb.getString("id"));
        } catch (Exception e) {

        }
    }

    /*
    * 激活定位
    * */
    @JavascriptInterface
    public void startLocation() {
        EventBus.getDefault().post(new Object(), "SUBSCRIBERCONFIG_LOCATION");
    }

    @JavascriptInterface
    public void jumpBrowser(String url) {
        Utils.openLiuLanQi(activity, url);
    }

    /*
    * 复制内容到剪贴板
    * */
    @JavascriptInterface
    public void copyContent(String params) {
        if (Utils.copy(activity, params)) {
            Toast.makeText(activity, "已复制到粘贴版", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "复制失败", Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * 开启二维码扫描
     * */
    @JavascriptInterface
    public void scanQRCode() {
        EventBus.getDefault().post(new Object(), "SUBSCRIBERCONFIG_SCANQRCODE");
    }

    @JavascriptInterface
    public void mapNavigation(String mapjson) {
        try {
            JSONObject jb = new JSONObject(mapjson);
            // All three keys must be present; a missing key throws and the request is dropped
            // without feedback.
            Utils.openBaiDuMap(activity, jb.getString("latitude"), jb.getString("longitude"), jb.getString("address"));
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void identifyQRCode(String imgUrl) {

    }

    /*
     * 保存图片
     * */
    @JavascriptInterface
    public void saveImage(String base64){
        EventBus.getDefault().post(base64, "SUBSCRIBERCONFIG_SAVE_IMAGE");
    }

    @JavascriptInterface
    public void loginAPP(int type){
      // Type 0 stores a marker with Utils.saveLoginWeiXin and sends the authorization request
      // through MyApplication.api. Type 1 is handled by LoginActivity.qqLogin via the bus. Types 2
      // and 3 only show a toast, and any other value does nothing.
      switch (type){
          case 0:
              Utils.saveLoginWeiXin(activity,1);
              Toast.makeText(activity, "微信授权中，请稍后...", Toast.LENGTH_SHORT).show();
              SendAuth.Req req = new SendAuth.Req();
              req.scope = "snsapi_userinfo";
              req.state = "wechat_sdk_demo_test";
              MyApplication.api.sendReq(req);
              break;
          case 1:
              EventBus.getDefault().post(new Object(), "SUBSCRIBERCONFIG_QQ_LOGIN");
              break;
          case 2:
              Toast.makeText(activity, "微博登录", Toast.LENGTH_SHORT).show();
              break;
          case 3:
              Toast.makeText(activity, "支付宝登录", Toast.LENGTH_SHORT).show();
              break;
      }
    }

    @JavascriptInterface
    public void openOtherApp(String str){

    }

    @JavascriptInterface
    public void pageClose(String url){
        // Every BaseActivity whose strUrl contains url finishes on this event, and the saved flag
        // makes the screen that resurfaces reload. An empty url matches every screen.
        SharePerferencesUtils.saveIsRefreshUrl(activity,true);
        EventBus.getDefault().post(url, "SUBSCRIBERCONFIG_CLOASE_BASEACTIVITY");
    }

    @JavascriptInterface
    public void setJpush(String str){

    }

    @JavascriptInterface
    public void alipayAuth(String str){

    }


    /*
    * 在指定页面执行js方法
    * */
    @JavascriptInterface
    public void execJS(String str){
        // The string must be JSON with url, funcname and params; BaseActivity.execJS parses it.
        EventBus.getDefault().post(str, "SUBSCRIBERCONFIG_EXECJS");
    }

    /*
    * 调用浏览器
    * */
    @JavascriptInterface
    public void openUrl(String url){
        Utils.openLiuLanQi(activity,url);
    }

}
