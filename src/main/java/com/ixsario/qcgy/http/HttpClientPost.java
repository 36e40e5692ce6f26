/*
 * Sends xUtils HTTP requests and routes each outcome to one HttpUtilCallback, tagged with the
 * caller's request code so that one callback can tell responses apart. get fetches a fixed advert
 * endpoint under code 0. post and xutilsPost send parameters the caller has built under the code
 * it gives.
 */
package com.ixsario.qcgy.http;

import android.content.Context;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpClientPost {
    /**
     * This must not be null, because answer calls it without checking.
     */
    private HttpUtilCallback callback;

    public interface HttpUtilCallback {
        void successCallback(int requestCode, String response);

        void errorCallback(int requestCode, String response);
    }

    /**
     * The context is not stored.
     */
    public HttpClientPost(Context context, HttpUtilCallback callback) {
        this.callback = callback;
    }

    public void get() {
        x.http().get(new RequestParams("http://qcgy.example/api/home/public/advert"), answer(0));
    }

    public void post(int requestCode, RequestParams params) {
        xutilsPost(requestCode, params);
    }

    public void xutilsPost(int requestCode, RequestParams params) {
        x.http().post(params, answer(requestCode));
    }

    /**
     * Each request gets its own callback object, which captures the code so that the response
     * stays matched to its request.
     */
    private Callback.CommonCallback<String> answer(final int requestCode) {
        return new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.successCallback(requestCode, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // String.valueOf turns a null message into the text "null" instead of passing null
                // on.
                callback.errorCallback(requestCode, String.valueOf(ex.getMessage()));
            }

            // Cancellation and completion are ignored, so a cancelled request reaches neither
            // callback method.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        };
    }
}
