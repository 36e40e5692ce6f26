/*
 * The application entry point: onCreate sets up xUtils and the WeChat and QQ SDK handles and
 * exposes them through static fields to the rest of the app. It also keeps a static list of open
 * activities, so any one of them can be finished, or all at once, and a static table that maps
 * page paths to the activity classes that host them.
 */
package com.ixsario.qcgy.command;

import android.app.Activity;
import android.app.Application;

import com.ixsario.qcgy.entity.ActivityEntity;
import com.ixsario.qcgy.ui.BindActivity;
import com.ixsario.qcgy.ui.LocationActivity;
import com.ixsario.qcgy.ui.LoginActivity;
import com.ixsario.qcgy.ui.PayActivity;
import com.ixsario.qcgy.ui.ShareActivity;
import com.ixsario.qcgy.ui.UploadImgActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Holds strong references until finishActivity or AppExit removes them.
     */
    private static List<Activity> activities = new ArrayList<>();
    public static IWXAPI api;
    public static Tencent mTencent;
    public static String success_url;
    public static String error_url;
    /**
     * Two paths map to UploadImgActivity, so a class can appear more than once in the table.
     */
    public static List<ActivityEntity> activityEntities = new ArrayList<>();

    static {
        activityEntities.add(new ActivityEntity("/html/login/login.html", LoginActivity.class));
        activityEntities.add(new ActivityEntity("/html/login/binding.html", BindActivity.class));
        activityEntities.add(new ActivityEntity("/html/pay/pay.html", PayActivity.class));
        activityEntities.add(new ActivityEntity("/html/goods/goods_detail.html", ShareActivity.class));
        activityEntities.add(new ActivityEntity("/html/member/personal_center.html", UploadImgActivity.class));
        activityEntities.add(new ActivityEntity("/html/order/evaluate.html", UploadImgActivity.class));
        activityEntities.add(new ActivityEntity("/html/seller/nearby.html", LocationActivity.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        // The app is registered under the same id the handle was created with, before any request
        // goes through api.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    }

    public static void addActivity(Activity activity) {
        // Adding an activity that is already tracked does nothing, so the list holds no
        // duplicates.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void finishActivity(Activity activity) {
        if (activity != null) {
            // The activity is finished, then untracked; a null activity is ignored.
            activity.finish();
            activities.remove(activity);
        }
    }

    public static void AppExit() {
        // finish here does not change the list during the loop, and the list is emptied only
        // afterwards.
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
