/*
 * Starts an Alipay payment for an order string on a new thread, off the main thread, and posts the
 * outcome as a Boolean on the EventBus under the tag SUBSCRIBERCONFIG_PAY_SUCCESSS, which
 * subscribers listen for.
 */
package com.ixsario.qcgy.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import org.simple.eventbus.EventBus;

import java.util.Map;

public class MyAlipay {
    private Activity activity;

    public MyAlipay(Activity activity) {
        this.activity = activity;
    }

    public void payAction(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                    // Only a resultStatus of "9000" counts as success; a null map, any other
                    // status or any thrown error posts false.
                    success = result != null && "9000".equals(result.get("resultStatus"));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(success, "SUBSCRIBERCONFIG_PAY_SUCCESSS");
            }
        }).start();
    }
}
