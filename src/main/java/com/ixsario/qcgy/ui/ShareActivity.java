/*
 * Shows a shared page in a WebView and runs WeChat or QQ sharing when the page posts a share
 * request on the event bus. Links to the main tab pages are sent to MainActivity as
 * SUBSCRIBERCONFIG_REFRESH_MAIN events; home and member links also bring MainActivity forward and
 * close this activity, and other links open through Utils.startActivity. For WeChat, shareAction
 * stores the share fields, a background thread loads the image with Glide, and the main-thread
 * handler passes the bitmap to ShareUtils.wechatShare. QQ results come back through
 * onActivityResult to the shared Tencent instance.
 */
package com.ixsario.qcgy.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.ixsario.qcgy.command.MyApplication;
import com.ixsario.qcgy.utils.SharePerferencesUtils;
import com.ixsario.qcgy.utils.ShareUtils;
import com.ixsario.qcgy.utils.Utils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strUrl = getIntent().getStringExtra("strUrl");
        myWebView.loadUrl(strUrl);
    }

    @Override
    protected void sdOverrideUrlLoading(WebView view, String url) {
        // Only the page's own URL, ignoring case, reloads in place.
        if (url.toUpperCase().equals(strUrl.toUpperCase())) {
            myWebView.loadUrl(url);
        } else {
            //主页各tab交给主页面刷新,其他页面新开
            if(url.contains("http://shop.example/html/index.html")){
                // MainActivity.refresh reloads its current page for 0; this activity then closes
                // so MainActivity is on top.
                EventBus.getDefault().post(0, "SUBSCRIBERCONFIG_REFRESH_MAIN");
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }else if (url.contains("http://shop.example/html/goods/goods_class.html")) {
                // These events only ask MainActivity to reload its current page; this activity
                // stays open.
                EventBus.getDefault().post(1, "SUBSCRIBERCONFIG_REFRESH_MAIN");
            } else if (url.contains("http://shop.example/html/found/index.html")) {
                EventBus.getDefault().post(2, "SUBSCRIBERCONFIG_REFRESH_MAIN");
            } else if (url.contains("http://shop.example/html/member/index.html")) {
                // Flag 3 is the one value MainActivity.refresh treats as switching to the member
                // tab.
                EventBus.getDefault().post(3, "SUBSCRIBERCONFIG_REFRESH_MAIN");
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else if (url.contains("http://shop.example/html/shopping_cart/index.html")) {
                EventBus.getDefault().post(5, "SUBSCRIBERCONFIG_REFRESH_MAIN");
            } else if (url.contains("http://shop.example/html/seller/index.html")) {
                EventBus.getDefault().post(6, "SUBSCRIBERCONFIG_REFRESH_MAIN");
            } else {
                Utils.startActivity(this, url);
            }
        }
    }

    //重新刷新当前页
    @Override
    protected void onRestart() {
        super.onRestart();
        // The shared flag is cleared before loading so the reload happens once per set.
        if (SharePerferencesUtils.getIsRefreshUrl(this)) {
            SharePerferencesUtils.saveIsRefreshUrl(this, false);
            myWebView.loadUrl(strUrl);
        }
    }

    private Bitmap bitmap;
    @Subscriber(tag = "SUBSCRIBERCONFIG_SHARE")
    void shareAction(String msg) {
        try {
            JSONObject jsonobj = new JSONObject(msg);
            // All four keys are required; any missing one throws, the catch prints it, and nothing
            // is shared.
            linkurl = jsonobj.getString("linkurl");
            title = jsonobj.getString("title");
            content = jsonobj.getString("content");
            imageurl = jsonobj.getString("imageurl");
            int type = jsonobj.getInt("type");
            switch (type) {
                // Types 0 and 1 both share through WeChat; the type is kept in flag and passed to
                // wechatShare unchanged.
                case 0:
                    flag = jsonobj.getInt("type");
                    getBitmap();
                    break;
                case 1:
                    flag = jsonobj.getInt("type");
                    getBitmap();
                    break;
                case 2:
                    // Type 2 shares through QQ with the page's text and image passed as strings in
                    // the bundle.
                    final Bundle params = new Bundle();
                    params.putString("title", title);//必填
                    params.putString("targetUrl", linkurl);//必填
                    params.putString("summary", content);//选填
                    params.putString("imageUrl", imageurl);//选填
                    params.putString("appName", "汽车公元");//选填
                    params.putInt("req_type", 1);
                    params.putInt("cflag", 1);
                    ShareUtils.qqShare(ShareActivity.this, params, new IUiListener(){
                        @Override
                        public void onComplete(Object o) {
                            Toast.makeText(ShareActivity.this,"onComplete",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(UiError uiError) {
                            Toast.makeText(ShareActivity.this,uiError.errorMessage,Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(ShareActivity.this,"onCancel",Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //QQ分享回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // QQ share results are forwarded to MyApplication.mTencent only when it exists, before the
        // default handling.
        if (MyApplication.mTencent != null) {
            MyApplication.mTencent.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there
     * even when the loading thread sends the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // obj is null when the image could not be loaded.
            Bitmap bm = (Bitmap) msg.obj;
            // Reads the share fields at handling time, so a newer share request arriving first
            // would change them.
            ShareUtils.wechatShare(flag, ShareActivity.this, linkurl, title, content, bm);
        }
    };

    /**
     * Written by shareAction and read by the handler; empty strings until the first request.
     */
    private String linkurl="", title="" , content="" , imageurl="";
    private int flag=0;

    //Glide 在子线程中同步获取图片,再交给 handler 分享
    private FutureTarget<Bitmap> futureTarget;

    private void getBitmap() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // submit().get() blocks until Glide finishes, which is why loading runs on a
                    // separate thread.
                    futureTarget = Glide
                            .with(ShareActivity.this)
                            .asBitmap()
                            .load(imageurl).submit();
                    // The result is also kept in the bitmap field as well as sent in the message.
                    bitmap = futureTarget.get();
                    Message msg = new Message();
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // 图片取不到时用应用图标分享
                    handler.sendMessage(new Message());
                }
            }
        }.start();
    }
}
