/*
 * Runs the launch screen. It asks for any missing phone, location, storage and camera permissions,
 * then either fetches a splash image or goes straight to the countdown. The "isFirst" preference
 * decides both branches: when it is true, the image and its jump_url are fetched through
 * clientPost and the timer starts after the reply or the error; when it is false, only the timer
 * runs and the app moves on to WelcomeActivity. TimeCount updates the skip label each second and
 * calls turnToMain when it ends, and taps on the skip label or the image leave early and cancel
 * it.
 */
package com.ixsario.qcgy.ui;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixsario.qcgy.R;
import com.ixsario.qcgy.http.HttpClientPost;
import com.example.weight.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SplashActivity extends Activity implements HttpClientPost.HttpUtilCallback, View.OnClickListener {

    /**
     * Request code sent with the permission request; onRequestPermissionsResult does not check it.
     */
    private static final int LOCATION_CODE = 1;
    private String image;
    private ImageView imgSplash;
    private TextView goAction;
    private TimeCount timeCount;
    /**
     * Target link from the splash response. It stays null until successCallback parses it, so
     * image taps before then do nothing.
     */
    private String jump_url;
    private HttpClientPost clientPost;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        setContentView(R.layout.splash_layout);
        imgSplash = findViewById(R.id.imgSplash);
        goAction = findViewById(R.id.goAction);
        goAction.setOnClickListener(this);
        imgSplash.setOnClickListener(this);
        clientPost = new HttpClientPost(this, this);
        // 4000 ms in total with 1000 ms ticks. The timer is created here but started only after
        // the permission step and the optional image fetch.
        timeCount = new TimeCount(4000, 1000);
        startLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues whatever the user granted or denied, so the splash flow goes on after the
        // permission dialog in either case.
        getImgUrl();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.goAction:
                timeCount.cancel();
                turnToMain();
                break;
            case R.id.imgSplash://跳转界面
                // Tapping the image leaves only once a jump_url was received. MainActivity gets it
                // as the "jump_url" extra, and the timer is cancelled so onFinish cannot start a
                // second screen.
                if (StringUtils.isEmpty(jump_url)) return;
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("jump_url", jump_url);
                startActivity(intent);
                timeCount.cancel();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onFinish from calling turnToMain after the activity is gone, for
        // example when the user backs out during the countdown.
        timeCount.cancel();
    }

    private void turnToMain() {
        Intent intent;
        // A stored true sends the user to MainActivity; otherwise WelcomeActivity shows the intro
        // pages, which store the flag.
        if (StringUtils.getBooleanSharedPreferences(SplashActivity.this, "isFirst")) {//不是第一次使用
            intent = new Intent(SplashActivity.this, MainActivity.class);
        } else {
            intent = new Intent(SplashActivity.this, WelcomeActivity.class);
        }
        startActivity(intent);
        finish();
    }

    public void startLocation() {
        // Below Android 6.0 this check is skipped. Only missing permissions are added to the
        // request, and if none are missing, getImgUrl runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> list = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(SplashActivity.this, permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(SplashActivity.this, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission.ACCESS_COARSE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(SplashActivity.this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission.ACCESS_FINE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(SplashActivity.this, permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission.READ_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(SplashActivity.this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(SplashActivity.this, permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission.CAMERA);
            }
            if (list.size() > 0) {
                ActivityCompat.requestPermissions(SplashActivity.this, list.toArray(new String[list.size()]), LOCATION_CODE);
            } else {
                getImgUrl();
            }
        } else {
            getImgUrl();
        }
    }

    private void getImgUrl() {
        if (StringUtils.getBooleanSharedPreferences(SplashActivity.this, "isFirst")) {//不是第一次使用
            // The timer is not started here. successCallback or errorCallback starts it, so a slow
            // reply delays the countdown.
            clientPost.get();
        } else {
            timeCount.start();
        }
    }

    @Override
    public void successCallback(int requestCode, String response) {
        try {
            // Parse or load errors are ignored and leave jump_url unset; the finally block starts
            // the countdown either way.
            JSONObject jsonObject = new JSONObject(response);
            image = jsonObject.getJSONObject("data").getString("image");
            jump_url = jsonObject.getJSONObject("data").getString("jump_url");
            Glide.with(this).load(image).into(imgSplash);
            // The skip label is made visible only after a splash response was parsed.
            goAction.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        } finally {
            timeCount.start();
        }
    }

    @Override
    public void errorCallback(int requestCode, String response) {
        timeCount.start();
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            goAction.setText("跳过(0S)");
            turnToMain();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 3999 ms left shows as 3; onFinish sets the 0 text
            // itself.
            goAction.setText("跳过(" + millisUntilFinished / 1000 + "S)");
        }
    }
}
