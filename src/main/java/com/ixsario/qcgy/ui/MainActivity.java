/*
 * Hosts the shop's home web page in the inherited WebView and connects the page to native
 * features. Event-bus subscribers start a one-shot Baidu location fix or a QR scan, and results go
 * back to the page as JavaScript calls to getLocation, sweepCodeSuccess or passwordDistinguish.
 * strUrl holds the current tab page: sdOverrideUrlLoading keeps the six tab URLs in this WebView
 * and hands other URLs to Utils.startActivity, and the back key checks the same list to choose
 * between history and a double-press exit. isLocation mutes the subscribers while paused, and
 * isRefresh or a shared-preferences flag make onRestart recheck permissions and reload.
 */
package com.ixsario.qcgy.ui;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixsario.qcgy.R;
import com.ixsario.qcgy.baidu.NotificationUtils;
import com.ixsario.qcgy.command.MyApplication;
import com.ixsario.qcgy.utils.SharePerferencesUtils;
import com.ixsario.qcgy.utils.Utils;
import com.example.weight.utils.StringUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.smtt.sdk.WebView;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import org.simple.eventbus.Subscriber;

public class MainActivity extends BaseActivity {
    /**
     * Set when navigation reaches a login page; the next onRestart reloads strUrl once and clears
     * it.
     */
    private boolean isRefresh = false;
    /**
     * True from onResume or onRestart until onPause, so a paused instance ignores location and
     * scan events.
     */
    private boolean isLocation = true;
    /**
     * Optional intent extra; when present, inintChild opens it on top of the home page and skips
     * the permission check.
     */
    private String jump_url;//跳转路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉浸式状态栏,并处理键盘遮挡
        ImmersionBar.with(this).statusBarColor(R.color.body).keyboardEnable(true).init();
        // Must be set before inintChild, because every load path there reads strUrl.
        strUrl = "http://shop.example/html/index.html";
        jump_url = getIntent().getStringExtra("jump_url");
        inintChild();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //检测剪贴板中的口令
        String content = Utils.getCopy(this);
        // Clipboard text counts as a code only if its first seven characters are "number=", e.g.
        // "number=123"; the length check runs first so substring cannot throw on shorter text such
        // as "num".
        if (!StringUtils.isEmpty(content) && content.length() >= 7 && content.substring(0, 7).equals("number=")) {
            // escapeJs keeps quotes in the clipboard text from ending the JavaScript string
            // literal early.
            myWebView.loadUrl("javascript:passwordDistinguish('" + escapeJs(Utils.getCopy(this)) + "')");
            // Clearing the clipboard stops the same code from being sent again on the next
            // restart; the return skips the reload logic below.
            Utils.copy(this, "");
            return;
        }
        isLocation = true;
        // Both branches recheck permissions and then load strUrl directly, so the page reloads
        // whatever the permission outcome; the shared flag is reset so it triggers only once.
        if (isRefresh) {
            requestPermission();
            myWebView.loadUrl(strUrl);
            isRefresh = false;
        } else {
            if (SharePerferencesUtils.getIsRefreshUrl(this)) {
                requestPermission();
                SharePerferencesUtils.saveIsRefreshUrl(this, false);
                myWebView.loadUrl(strUrl);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isLocation = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isLocation = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mClient stays null until the first location request, so this guard covers an activity
        // that never located.
        if (mClient != null) {
            mClient.stop();
        }
    }

    //权限请求码
    private static final int REQUEST_CODE = 0;

    //安卓6.0以上需要权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Loads strUrl for any requestCode and whether permissions were granted or denied, so the
        // page still appears after the dialog.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        myWebView.loadUrl(strUrl);
    }


    /**
     * The payload is ignored; the event only triggers a new location request.
     */
    @Subscriber(tag = "SUBSCRIBERCONFIG_LOCATION")
    void location(Object o) {
        if (isLocation) {
            locationAction();
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_SCANQRCODE")
    void scanQRCode(Object o) {
        if (isLocation) {
            startScan();
        }
    }

    /**
     * Flag 3 moves strUrl to the member tab so later reloads and the back key treat it as current;
     * every other flag (ShareActivity posts 0, 1, 2, 5 and 6) just reloads the current strUrl.
     */
    @Subscriber(tag = "SUBSCRIBERCONFIG_REFRESH_MAIN")
    void refresh(int flag) {
        if (flag == 3) {
            strUrl = "http://shop.example/html/member/index.html";
            myWebView.loadUrl("http://shop.example/html/member/index.html");
        } else {
            myWebView.loadUrl(strUrl);
        }
    }

    /**
     * With a jump_url the home page loads first and the target opens above it: URLs outside the
     * shop's html tree go to Utils.openLiuLanQi, the rest to Utils.startActivity; without one,
     * requestPermission loads the page.
     */
    private void inintChild() {
        if (!StringUtils.isEmpty(jump_url)) {
            myWebView.loadUrl(strUrl);
            if (!jump_url.contains("http://shop.example/html")) {
                Utils.openLiuLanQi(this, jump_url);
            } else {
                Utils.startActivity(this, jump_url);
            }
        } else {
            requestPermission();
        }

    }

    @Override
    protected void sdOverrideUrlLoading(WebView view, String url) {
        //登陆界面由于需要刷新所以单独处理
        if (url.contains("/login.html")) {
            // Read in onRestart so returning from the login screen reloads the tab page.
            isRefresh = true;
        }
        // Matching uses contains, so a tab URL with a query string still counts; this list must
        // stay in step with the one in onKeyDown, since strUrl is only ever set to these pages
        // here.
        if (url.contains("http://shop.example/html/index.html") || url.contains("http://shop.example/html/seller/index.html")
                || url.contains("http://shop.example/html/shopping_cart/index.html") || url.contains("http://shop.example/html/goods/goods_class.html")
                || url.contains("http://shop.example/html/found/index.html") || url.contains("http://shop.example/html/member/index.html")) {
            strUrl = url;
            myWebView.loadUrl(strUrl);
        } else {
            // Any non-tab page opens through Utils.startActivity instead of replacing the tab in
            // this WebView.
            Utils.startActivity(this, url);
        }

    }

    /**
     * 控制并请求权限 6.0
     */
    private void requestPermission() {
        //判断当前Android版本号  6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限是否已经赋予
            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // One missing permission requests the whole PERMISSIONS array; the return leaves
                // loading to onRequestPermissionsResult.
                requestPermissions(PERMISSIONS, REQUEST_CODE);
                return;
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
                return;
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
                return;
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
                return;
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
                return;
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
                return;
            }
            //权限均已授予
            myWebView.loadUrl(strUrl);
        } else {
            // Below Android 6.0 permissions are granted at install time, so the page loads at
            // once.
            myWebView.loadUrl(strUrl);
        }

    }

    /**
     * Time of the last back press that showed the hint; it starts at 0, so the first press always
     * shows it.
     */
    private long exitTime;

    private void exitApp() {
        // A second press within 1500 ms exits, e.g. presses 1000 ms apart; presses 2000 ms apart
        // show the hint again and restart the window.
        if ((System.currentTimeMillis() - exitTime) > 1500) {
            Toast.makeText(this, "再点击一次退出", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            MyApplication.AppExit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Requiring repeat count 0 keeps a held back key from counting as the second press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // On a tab page the back key never walks WebView history; it goes straight to the exit
            // check.
            if (strUrl.contains("http://shop.example/html/index.html") || strUrl.contains("http://shop.example/html/seller/index.html")
                    || strUrl.contains("http://shop.example/html/shopping_cart/index.html") || strUrl.contains("http://shop.example/html/goods/goods_class.html")
                    || strUrl.contains("http://shop.example/html/found/index.html") || strUrl.contains("http://shop.example/html/member/index.html")) {
                exitApp();
                return true;
            } else {
                // Other pages step back through history and reach the exit check only at the first
                // entry.
                if (myWebView.canGoBack()) {
                    myWebView.goBack();
                    return true;
                } else {
                    exitApp();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //定位
    private LocationClient mClient;
    /**
     * One listener instance is registered on each new LocationClient created by locationAction.
     */
    private MyLocationListener myLocationListener = new MyLocationListener();
    private Notification notification;
    private NotificationUtils mNotificationUtils;

    private void locationAction() {
        // The previous client is stopped before being replaced, so repeated requests do not leave
        // several clients running.
        if (mClient != null) {
            mClient.stop();
        }
        mClient = new LocationClient(this);
        mClient.registerLocationListener(myLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // The coordinates sent to the page by the listener are in Baidu's bd09ll type.
        option.setCoorType("bd09ll");
        // A scan span of 0 asks for a single fix; the listener also stops the client after its
        // first result.
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setNeedDeviceDirect(false);
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.SetIgnoreCacheException(false);
        option.setOpenGps(true);
        option.setIsNeedAltitude(false);
        mClient.setLocOption(option);
        mClient.start();

        // Android 8 requires a notification channel, so the builder comes from NotificationUtils
        // there; older versions build one directly with a PendingIntent that reopens this
        // activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationUtils = new NotificationUtils(this);
            Notification.Builder builder = mNotificationUtils.getAndroidChannelNotification(
                    "适配android 8限制后台定位功能", "正在后台定位");
            notification = builder.build();
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            Intent nfIntent = new Intent(this, MainActivity.class);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))
                    .setContentTitle("适配android 8限制后台定位功能")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText("正在后台定位")
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
        }
        notification.defaults = Notification.DEFAULT_SOUND;
    }

    /**
     * 定位
     */
    class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null result is dropped and the client keeps running.
            if (location == null) {
                return;
            }
            if (mClient != null) {
                mClient.stop();
            }
            // Longitude, latitude and city are passed as quoted strings, followed by the literal
            // 1.
            myWebView.loadUrl("javascript:getLocation('" + location.getLongitude() + "','" + location.getLatitude() + "','" + location.getCity() + "',1)");
        }
    }

    /**
     * 扫二维码
     */
    private void startScan() {
        // Options travel to the capture screen in the intent under the "zxingConfig" key.
        Intent intent = new Intent(this, CaptureActivity.class);

        /*ZxingConfig是配置类
         * 是否播放提示音  震动
         * 设置扫描框颜色等
         */
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);
        config.setShake(true);
        config.setDecodeBarCode(true);//是否解析条形码
        config.setReactColor(R.color.colorAccent);
        config.setFrameLineColor(R.color.colorAccent);
        config.setScanLineColor(R.color.colorAccent);
        config.setFullScreenScan(false);
        intent.putExtra("zxingConfig", config);

        // REQUEST_CODE_SCAN lets onActivityResult pick out the scan result from other results.
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    //扫二维码返回值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**
         * 处理二维码扫描结果
         */
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK && null != data) {
            // The decoded text comes back under the "codedContent" extra.
            String result = data.getStringExtra("codedContent");
            myWebView.loadUrl("javascript:sweepCodeSuccess('" + escapeJs(result) + "')");
        }
    }

    //转义后再拼接进 JavaScript 字符串，转义规则同 BaseActivity.escapeJs
    protected static String escapeJs(String value) {
        // Null is returned unchanged, and string concatenation then writes it into the JavaScript
        // call as the four letters null.
        if (value == null) {
            return null;
        }
        return BaseActivity.escapeJs(value);
    }

}
