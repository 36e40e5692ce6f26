/*
 * Base for every WebView screen: onCreate inflates the shared layout, adds the activity to
 * MyApplication's list, registers it on the EventBus and configures the WebView with a
 * JavaScriptClass bridge. Subclasses must call super.onCreate before touching myWebView, then set
 * strUrl and load it. Every link the page follows is intercepted: phone links dial, in-site links
 * go to the subclass's sdOverrideUrlLoading, and anything else opens an external browser.
 * Native-to-page calls are built as javascript: URLs, so dynamic text passes through escapeJs
 * first.
 */
package com.ixsario.qcgy.ui;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.ixsario.qcgy.R;
import com.ixsario.qcgy.command.MyApplication;
import com.ixsario.qcgy.js.JavaScriptClass;
import com.ixsario.qcgy.utils.TakePhotoUtils;
import com.ixsario.qcgy.utils.Utils;
import com.ixsario.qcgy.weight.X5WebView;
import com.example.weight.loadimage.LoadingDialog;
import com.example.weight.utils.StringUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public abstract class BaseActivity extends AppCompatActivity {
    private LoadingDialog loadingDialog;
    protected X5WebView myWebView;
    /**
     * Address this screen was opened with; the close and execJS subscribers match event urls
     * against it by substring.
     */
    protected String strUrl;
    protected int REQUEST_CODE_SCAN=100;
    protected TakePhotoUtils takePhotoUtils;

    protected void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();
    }

    /**
     * Called only for intercepted links containing the site's html prefix; implementations choose
     * between reloading in place and opening a new screen.
     */
    protected abstract void sdOverrideUrlLoading(WebView view, String url);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_base);
        MyApplication.addActivity(this);
        inintView();
    }

    /*
    * 转义文本，使其可安全放入js单引号字符串中
    * % 也转义，因为 loadUrl 会先对 javascript: 地址做百分号解码
    * */
    protected static String escapeJs(String text) {
        // Backslashes are doubled first so the backslashes added by later replacements are not
        // doubled again. For example, a'b%c becomes a\'b%25c, which the percent decoding in
        // loadUrl turns back into a\'b%c inside the quotes. A null argument becomes the text null.
        return String.valueOf(text)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("%", "%25");
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            String copy = Utils.getCopy(BaseActivity.this);
            // The length test guards substring(0, 7); only clipboard text that starts with number=
            // is handed to the page.
            if(StringUtils.isEmpty(copy) || copy.length() < 7){
                return;
            }
            String substring = copy.substring(0, 7);
            if(!substring.equals("number=")){
                return;
            }
            if (!StringUtils.isEmpty(copy)) {
                myWebView.loadUrl("javascript:passwordDistinguish('" + escapeJs(Utils.getCopy(BaseActivity.this)) + "')");
                // Clearing the clipboard stops the same text from being sent again on the next
                // resume; any failure is swallowed.
                Utils.copy(BaseActivity.this, "");
            }
        }catch (Exception e){

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
        try{
            EventBus.getDefault().unregister(this);
            ImmersionBar.with(this).destroy();
        }catch (Exception e){

        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_CLOASE_BASEACTIVITY")
    public void cloaseActivity(String url){
        // Every live screen receives this event, so all screens whose strUrl contains url finish,
        // and an empty url closes all of them.
        if (strUrl.contains(url)) {
            finish();
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_EXECJS")
    public void execJS(String json){
        try {
            JSONObject jb = new JSONObject(json);
            if (!strUrl.contains(jb.getString("url"))) {
                return;
            }
            // For example, {"url":"cart","funcname":"app.refresh","params":"x"} runs
            // window['app']['refresh']('x') only on screens whose address contains cart. Missing
            // keys or bad JSON throw and are ignored.
            myWebView.loadUrl("javascript:" + jsFunctionRef(jb.getString("funcname")) + "('" + escapeJs(jb.getString("params")) + "')");
        }catch (Exception e){

        }
    }

    /*
    * 将函数名（可带.分隔的对象路径）转换为window下的属性访问表达式
    * */
    private static String jsFunctionRef(String name) {
        StringBuilder ref = new StringBuilder("window");
        // Each dot-separated part is escaped and written as a bracketed string key, so the name
        // can only select properties; an empty name yields window[''].
        for (String part : name.split("\\.")) {
            ref.append("['").append(escapeJs(part)).append("']");
        }
        return ref.toString();
    }

    private void inintView() {
        MyApplication.addActivity(this);
        ImmersionBar.with(this)
                .statusBarColor(R.color.body)
                .keyboardEnable(true)
                .init();
        // This registration lets the Subscriber methods of this class and its subclasses receive
        // the tags posted by JavaScriptClass.
        EventBus.getDefault().register(this);
        myWebView = findViewById(R.id.wv_base);
        loadingDialog = LoadingDialog.createDialog(this);
        inintWebView();
    }

    private void inintWebView() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        myWebView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        WebSettings mWebSettings = myWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true); //开启js
        mWebSettings.setSavePassword(false); //不保存密码
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setAllowFileAccess(true); //设置可以访问文件
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持内容重新布局
        mWebSettings.setSupportZoom(true); //支持缩放
        mWebSettings.setBuiltInZoomControls(true); //设置内置的缩放控件
        mWebSettings.setUseWideViewPort(true); //扩大比列的缩放
        mWebSettings.setSupportMultipleWindows(true); //多窗口
        mWebSettings.setAppCacheEnabled(true); //设置是否应该缓存
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setAppCacheMaxSize(Long.MAX_VALUE); //设置Application Caches缓存目录的最大空间
        mWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND); //支持插件
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式
        mWebSettings.setDomStorageEnabled(true); // 开启DOM storage API 功能
        // Replaces the whole user agent with a fixed string, which pages can test to tell they run
        // inside the app.
        mWebSettings.setUserAgentString("EHECDANDROID");
        myWebView.addJavascriptInterface(new JavaScriptClass(BaseActivity.this), "WebViewIxsario");
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        myWebView.setWebChromeClient(wvcc);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Utils.logCat("url=====" + url);
                // The tel check runs first, so any link containing tel: is dialed whatever else it
                // contains.
                if (url.contains("tel:")) {
                    Utils.callPhoneWebView(BaseActivity.this, url);
                } else if (url.contains("http://shop.example/html")) {
                    sdOverrideUrlLoading(view, url);
                } else {
                    Utils.openLiuLanQi(BaseActivity.this, url);
                }
                // Returning true in every branch means the WebView never navigates by itself;
                // in-site pages load only through sdOverrideUrlLoading.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CookieManager.getInstance().getCookie(url);
                // Cookies set by the page are persisted after each load, through CookieSyncManager
                // before API 21 and CookieManager.flush from then on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync();
                } else {
                    CookieManager.getInstance().flush();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

    }

    protected void showLoading(int cou){
        // Each call reaches showLoading(String), which shows the dialog only when it is hidden.
        // Any count above zero therefore shows one dialog, and a single dismissLoading hides it.
        for (int i = 0; i < cou; i++){
            showLoading();
        }
    }

    protected void showLoading() {
        showLoading("");
    }

    protected void showLoading(String... strings){
        for (String str : strings) {
            showLoading(str);
        }
    }

    public void showLoading(String loadString) {
        // The dialog is created if still null and shown only when hidden, so repeated calls never
        // stack dialogs.
        if (loadingDialog == null){
            loadingDialog = LoadingDialog.createDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
