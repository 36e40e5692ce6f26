/*
 * WebView screen that asks for storage, location and phone-state permissions before loading
 * strUrl, and serves location requests from the page. JavaScriptClass.startLocation posts a bus
 * event, and while the screen is in the foreground locationAction starts a one-shot
 * LocationClient. MyLocationListener stops the client on the first fix and passes longitude,
 * latitude and city to the page's getLocation function. In-site links to tab pages also post a tab
 * index to the main screen before a new activity is opened.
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
import android.support.v4.app.ActivityCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixsario.qcgy.R;
import com.ixsario.qcgy.baidu.NotificationUtils;
import com.ixsario.qcgy.utils.SharePerferencesUtils;
import com.ixsario.qcgy.utils.Utils;
import com.tencent.smtt.sdk.WebView;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LocationActivity extends BaseActivity {
    /**
     * Apart from its initial value, this is true only between onResume and onPause, so location
     * requests that arrive while the screen is hidden are dropped.
     */
    private boolean isLocation = true;

    private final static int REQUEST_CODE = 0; // 权限请求码
    /**
     * Requested as one batch whenever any of them is missing.
     */
    static final String[] PERMISSIONS = new String[]{//将要申请的权限放置到数组中
            Manifest.permission.READ_EXTERNAL_STORAGE,//sd卡读写
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//sd卡读写
            Manifest.permission.ACCESS_FINE_LOCATION,//手机定位
            Manifest.permission.ACCESS_COARSE_LOCATION,//手机定位
            Manifest.permission.READ_PHONE_STATE};//手机信息

    private LocationClient mClient;
    private Notification notification;
    private MyLocationListener myLocationListener = new MyLocationListener();

    private NotificationUtils mNotificationUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // strUrl must be set before requestPermission, which may load it at once.
        strUrl = getIntent().getStringExtra("strUrl");
        requestPermission();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        if (SharePerferencesUtils.getIsRefreshUrl(this)) {
            SharePerferencesUtils.saveIsRefreshUrl(this, false);
            myWebView.loadUrl(strUrl);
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
        EventBus.getDefault().unregister(this);
        if (mClient != null) {
            mClient.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads the page whatever the user chose, so it still opens with some or all permissions
        // denied; the request code is not checked.
        myWebView.loadUrl(strUrl);
    }

    private void requestPermission(){
        // Below API 23 permissions are granted at install time, so the page loads directly.
        // Otherwise the first missing permission triggers a request for all five, and loading
        // waits for onRequestPermissionsResult; with none missing, the page loads now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //如果 API level 是大于等于 23(Android 6.0) 时
            //判断是否具有权限
            if (ActivityCompat.checkSelfPermission(LocationActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
            }else if (ActivityCompat.checkSelfPermission(LocationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
            }else if (ActivityCompat.checkSelfPermission(LocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
            }else if (ActivityCompat.checkSelfPermission(LocationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
            }else if ((ActivityCompat.checkSelfPermission(LocationActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
            }else {
                myWebView.loadUrl(strUrl);
            }
        }else {
            myWebView.loadUrl(strUrl);
        }
    }

    @Override
    protected void sdOverrideUrlLoading(WebView view, String url) {
        // A link equal to strUrl ignoring case reloads in place and skips everything below.
        if (url.toUpperCase().equals(strUrl.toUpperCase())) {
            myWebView.loadUrl(url);
            return;
        }
        // Tab pages map to indexes 0, 1, 2, 3, 5 and 6 posted to the main screen, and the first
        // matching branch wins. The new screen opens in every case, so a goods_class link posts 1
        // and then opens.
        if (url.contains("http://shop.example/html/index.html")) {
            EventBus.getDefault().post(0, "SUBSCRIBERCONFIG_REFRESH_MAIN");
        } else if (url.contains("http://shop.example/html/goods/goods_class.html")) {
            EventBus.getDefault().post(1, "SUBSCRIBERCONFIG_REFRESH_MAIN");
        } else if (url.contains("http://shop.example/html/found/index.html")) {
            EventBus.getDefault().post(2, "SUBSCRIBERCONFIG_REFRESH_MAIN");
        } else if (url.contains("http://shop.example/html/member/index.html")) {
            EventBus.getDefault().post(3, "SUBSCRIBERCONFIG_REFRESH_MAIN");
        } else if (url.contains("http://shop.example/html/shopping_cart/index.html")) {
            EventBus.getDefault().post(5, "SUBSCRIBERCONFIG_REFRESH_MAIN");
        } else if (url.contains("http://shop.example/html/seller/index.html")) {
            EventBus.getDefault().post(6, "SUBSCRIBERCONFIG_REFRESH_MAIN");
        }
        Utils.startActivity(LocationActivity.this, url);
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_LOCATION")
    void location(Object str) {
        // Requests are ignored while the screen is paused, so a background screen never starts a
        // client.
        if (isLocation) {
            locationAction();
        }
    }

    private void locationAction() {
        // Stopping any earlier client first keeps only one client and listener active when the
        // page asks again.
        if (mClient != null) {
            mClient.stop();
        }
        mClient = new LocationClient(this);
        mClient.registerLocationListener(myLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
        // A span of 0 asks for a single fix rather than periodic updates.
        option.setScanSpan(0);//可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置非0，需设置1000ms以上才有效
        option.setIsNeedAddress(true);//可选，设置是否使用地址信息，默认true
        //返回的定位结果包含地址信息
        option.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述
        //可以取得附近标志性建筑的信息，如果位置不准，在网络异常的情况下，设置这项可能会有用
        option.setNeedDeviceDirect(false);//可选，设置是否需要设备方向，默认false
        //返回的定位结果包含手机机头的方向
        option.setLocationNotify(false);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIgnoreKillProcess(true);//可选，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        //杀死进程后，后台定位失败
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.SetIgnoreCacheException(false);//可选，设置是否收集Crash信息，默认收集，即参数为false
        option.setOpenGps(true);
        option.setIsNeedAltitude(false);
        mClient.setLocOption(option);
        mClient.start();

        // On API 26 and later the notification comes from NotificationUtils' channel builder.
        // Earlier versions build it directly, with a tap intent that opens MainActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationUtils = new NotificationUtils(this);
            Notification.Builder builder = mNotificationUtils.getAndroidChannelNotification
                    ("适配android 8限制后台定位功能", "正在后台定位");
            notification = builder.build();
        } else {
            /**使用普通方式创建通知**/
            Notification.Builder builder = new Notification.Builder(this);
            Intent nfIntent = new Intent(this, MainActivity.class); // 设置PendingIntent
            builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))
                    .setContentTitle("适配android 8限制后台定位功能")  // 设置下拉列表里的标题
                    .setSmallIcon(R.mipmap.ic_launcher) // 设置状态栏内的小图标
                    .setContentText("正在后台定位") // 设置上下文内容
                    .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间
            // 获取构建好的通知
            notification = builder.build();
        }

        // 设置为默认的声音
        notification.defaults = Notification.DEFAULT_SOUND;
    }

    class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null result returns early and leaves the client running.
            if (location == null) {
                return;
            }
            if (mClient != null) {
                mClient.stop();
            }
            // Longitude comes before latitude, and the trailing 1 is passed as is; a null city is
            // concatenated as the text null.
            myWebView.loadUrl("javascript:getLocation('" + location.getLongitude() + "','" + location.getLatitude() + "','" + location.getCity() + "',1)");
        }
    }
}
