// Stand-in for the QQ connect SDK: sends share/login requests to the QQ app as intents and routes its results back.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_SHARE = 10301;
    private static final int REQUEST_LOGIN = 10302;

    private final String appId;
    private final Map<Integer, IUiListener> pending = new HashMap<>();

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * The context is ignored here, while the SDK keeps it for its later calls.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(QQ_PACKAGE + ".action.SHARE");
        if (params != null) intent.putExtras(params);
        send(activity, intent, REQUEST_SHARE, listener);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        send(activity, new Intent(QQ_PACKAGE + ".action.LOGIN").putExtra("scope", scope), REQUEST_LOGIN, listener);
    }

    private void send(Activity activity, Intent intent, int requestCode, IUiListener listener) {
        intent.setPackage(QQ_PACKAGE).putExtra("app_id", appId);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            if (listener != null) listener.onError(new UiError(-1, "QQ is not installed", null));
            return;
        }
        pending.put(requestCode, listener);
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE && requestCode != REQUEST_LOGIN) return false;
        IUiListener listener = pending.remove(requestCode);
        if (listener == null) return true;
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (data != null && data.getStringExtra("response") != null) {
            String response = data.getStringExtra("response");
            try {
                listener.onComplete(new JSONObject(response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "bad response", response));
            }
        } else if (data != null && data.getStringExtra("error") != null) {
            listener.onError(new UiError(data.getIntExtra("error_code", -1), data.getStringExtra("error"),
                    data.getStringExtra("error_detail")));
        } else {
            listener.onError(new UiError(-1, "no response", null));
        }
        return true;
    }
}
