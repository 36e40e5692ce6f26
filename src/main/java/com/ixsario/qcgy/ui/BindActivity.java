/*
 * WebView screen that loads the address passed in the strUrl extra and reloads it on restart when
 * the shared refresh flag is set. It answers the user-entity bus event by calling the page's
 * loginCallback with type 0 and JSON holding openid, nickname, avatar and union_id.
 */
package com.ixsario.qcgy.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixsario.qcgy.entity.WxUserEntity;
import com.ixsario.qcgy.utils.SharePerferencesUtils;
import com.ixsario.qcgy.utils.Utils;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

public class BindActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strUrl = getIntent().getStringExtra("strUrl");
        myWebView.loadUrl(strUrl);
    }

    @Override
    protected void sdOverrideUrlLoading(WebView view, String url) {
        // A link equal to strUrl apart from letter case reloads here; any other in-site link opens
        // a new screen.
        if (url.toUpperCase().equals(strUrl.toUpperCase())) {
            myWebView.loadUrl(url);
            return;
        }
        Utils.startActivity(BindActivity.this, url);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        if (SharePerferencesUtils.getIsRefreshUrl(this)) {
            // The flag is cleared first, so one pageBack or pageClose causes only one reload.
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
}
