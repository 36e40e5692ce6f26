/*
 * Login screen built on BaseActivity: it loads strUrl, applies the status bar style again, and
 * reports third-party logins to the page through loginCallback. Type 0 carries the user-entity bus
 * event and type 1 carries the login started by JavaScriptClass.loginAPP(1). The back key walks
 * the WebView history, and when none is left it switches the main screen to index 0 and closes.
 */
package com.ixsario.qcgy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.ixsario.qcgy.R;
import com.ixsario.qcgy.command.MyApplication;
import com.ixsario.qcgy.entity.WxUserEntity;
import com.ixsario.qcgy.utils.SharePerferencesUtils;
import com.ixsario.qcgy.utils.Utils;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(R.color.body)
                .keyboardEnable(true)
                .init();
        strUrl = getIntent().getStringExtra("strUrl");
        myWebView.loadUrl(strUrl);
    }

    @Override
    protected void sdOverrideUrlLoading(WebView view, String url) {
        if (url.toUpperCase().equals(strUrl.toUpperCase())) {
            myWebView.loadUrl(url);
            return;
        }
        Utils.startActivity(LoginActivity.this, url);
        // Register, agreement and binding pages open without further action; any other in-site
        // link also posts index 4 to the main screen after the new activity starts.
        if (url.contains("/html/login/register.html")
                ||url.contains("/html/login/agreement.html")
                ||url.contains("/html/login/binding.html")) {
        } else {
            EventBus.getDefault().post(4, "SUBSCRIBERCONFIG_REFRESH_MAIN");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (SharePerferencesUtils.getIsRefreshUrl(this)) {
            // The flag is cleared first, so a single pageBack or pageClose triggers one reload.
            SharePerferencesUtils.saveIsRefreshUrl(this, false);
            myWebView.loadUrl(strUrl);
        }
    }


    @Subscriber(tag = "SUBSCRIBERCONFIG_WX_LOGIN_USERENTITY")
    void bindWx(WxUserEntity wxUserEntity){
        try {
            JSONObject jb = new JSONObject();
            jb.put("openid", wxUserEntity.openid);
            jb.put("nickname", wxUserEntity.nickname);
            jb.put("avatar", wxUserEntity.headimgurl);
            jb.put("union_id", wxUserEntity.unionid);
            myWebView.loadUrl("javascript:loginCallback(0,'" + escapeJs(jb.toString()) + "')");
        } catch (Exception e) {

        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_QQ_LOGIN")
    void qqLogin(Object o) {
        // Requests scope all. On success the response is turned into a string and escaped before
        // it is passed on; errors show their message, and cancelling does nothing.
        MyApplication.mTencent.login(this, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                myWebView.loadUrl("javascript:loginCallback(1,'" + escapeJs(String.valueOf(response)) + "')");
            }

            @Override
            public void onError(UiError uiError) {
                showToast(uiError.errorMessage);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    //QQ登录回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Forwarding the result first lets mTencent deliver the outcome to the listener registered
        // in qqLogin.
        if (MyApplication.mTencent != null) {
            MyApplication.mTencent.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A zero repeat count means holding the key does not pop several pages.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (myWebView.canGoBack()) {
                myWebView.goBack();
                return true;
            } else {
                EventBus.getDefault().post(0, "SUBSCRIBERCONFIG_REFRESH_MAIN");
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
