/*
 * Shows four intro images in a ViewPager on a full-screen window. Either the action view or the
 * adapter's pictureAction callback stores true under "isFirst" and opens MainActivity.
 * SplashActivity reads that flag, so on later launches it skips this screen and fetches its splash
 * image instead.
 */
package com.ixsario.qcgy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixsario.qcgy.R;
import com.ixsario.qcgy.adapter.PictureAdapter;
import com.example.weight.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener, PictureAdapter.OnClickPictureListener {

    ViewPager myViewPager;
    TextView action;
    private PictureAdapter adapter;
    private List<Integer> allList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the platform rejects
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        setContentView(R.layout.acty_welcome);
        inintView();
    }

    private void inintView() {
        myViewPager = findViewById(R.id.myViewPager);
        action = findViewById(R.id.action);
        action.setOnClickListener(this);
        allList.add(R.mipmap.welcome_1);
        allList.add(R.mipmap.welcome_2);
        allList.add(R.mipmap.welcome_3);
        allList.add(R.mipmap.welcome_4);
        // Image resource IDs in page order. This activity is passed in as the listener, so
        // pictureAction runs whenever the adapter calls it.
        adapter = new PictureAdapter(this, this, allList);
        myViewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The flag is written before MainActivity starts and this screen finishes, so the intro
        // does not appear on later launches.
        StringUtils.saveBooleanSharePerferences(this, "isFirst", true);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void pictureAction() {
        StringUtils.saveBooleanSharePerferences(this, "isFirst", true);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
