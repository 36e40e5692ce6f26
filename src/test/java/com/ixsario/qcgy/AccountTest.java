/*
 * Robolectric tests that drive the sharing, payment and login flows through the page bridge, as a
 * web page would: sharing to WeChat and QQ, WeChat Pay and Alipay results, WeChat, QQ and other
 * logins, and storing user info. Each test opens a screen on a page URL, calls bridge methods and
 * runs the main looper. It then checks toasts, started activities, the requests sent to the WeChat
 * SDK, or the javascript: URL loaded back into the page. QQ is made installed by registering
 * resolve info for its actions, and WeChat is observed through a proxy that replaces
 * MyApplication.api.
 */
package com.ixsario.qcgy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.weight.utils.StringUtils;
import com.ixsario.qcgy.command.MyApplication;
import com.ixsario.qcgy.entity.WxUserEntity;
import com.ixsario.qcgy.ui.*;
import com.ixsario.qcgy.utils.Utils;
import com.ixsario.qcgy.wxapi.*;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSystemClock;
import org.simple.eventbus.EventBus;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class AccountTest extends AppTestBase {
    /**
     * The package name is used both for the fake QQ activity and as the prefix of its intent
     * actions.
     */
    static final String QQ = "com.tencent.mobileqq";
    /**
     * Requests seen by the spy, in the order sendReq received them.
     */
    final List<BaseReq> sent = new ArrayList<>();

    /** Records what the app hands the WeChat SDK, which still runs. */
    void spyWx() {
        IWXAPI real = MyApplication.api;
        // Every call goes on to the real handle, and sendReq arguments are recorded first; this
        // replaces the static field, so only code that reads MyApplication.api after this call is
        // observed.
        MyApplication.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (p, m, a) -> {
            if (m.getName().equals("sendReq")) sent.add((BaseReq) a[0]);
            return m.invoke(real, a);
        });
    }

    void installQQ(String action) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = QQ;
        ri.activityInfo.name = QQ + ".Q";
        // Example: installQQ("SHARE") makes an intent with action
        // com.tencent.mobileqq.action.SHARE, limited to that package, resolve to the activity
        // com.tencent.mobileqq.Q.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(QQ + ".action." + action).setPackage(QQ), ri);
    }

    static String share(int type) {
        // The tests use type 0 for a WeChat chat, 1 for the WeChat timeline and 2 for QQ.
        return "{\"type\":" + type + ",\"linkurl\":\"" + H + "goods/goods_detail.html?id=1\",\"title\":\"T\",\"content\":\"C\",\"imageurl\":\"http://qcgy.example/api/home/public/advert.png\"}";
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent().getShortClassName() + " " + i.getStringExtra("strUrl");
    }

    /** The page's loginCallback(type, json) argument, unquoted. */
    static JSONObject callback(Activity a, int type) throws Exception {
        String u = lastUrl(a), p = "javascript:loginCallback(" + type + ",";
        assertTrue(u, u.startsWith(p));
        // The argument is a quoted JSON string: dropping the closing parenthesis, letting
        // JSONTokener unquote it and then parsing it gives the object, so
        // javascript:loginCallback(0,"{\"openid\":\"o1\"}") yields {"openid":"o1"}.
        return new JSONObject((String) new JSONTokener(u.substring(p.length(), u.length() - 1)).nextValue());
    }

    @Test
    public void shareToWeChatWithThumbnail() throws Exception {
        Activity a = open(ShareActivity.class, H + "goods/goods_detail.html?id=1");
        spyWx();
        // n is an effectively final copy of t, which the lambda needs.
        for (int t = 0; t < 2; t++) {
            int n = t;
            bridge(a).shareAction(share(t));
            // The request is sent asynchronously, so the test polls until request number t has
            // arrived.
            waitFor(() -> sent.size() > n);
            SendMessageToWX.Req r = (SendMessageToWX.Req) sent.get(t);
            assertEquals(t == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, r.scene);
            assertEquals("T", r.message.title);
            // The thumbnail built from the share's image must be scaled to 80 by 80 pixels.
            Bitmap b = BitmapFactory.decodeByteArray(r.message.thumbData, 0, r.message.thumbData.length);
            assertEquals(80, b.getWidth());
            assertEquals(80, b.getHeight());
        }
    }

    @Test
    public void shareToQQ() throws Exception {
        Activity a = open(ShareActivity.class, H + "goods/goods_detail.html?id=1");
        bridge(a).shareAction(share(2));
        idle();
        // Without QQ installed, the share only shows a toast.
        assertEquals("QQ is not installed", getTextOfLatestToast());
        installQQ("SHARE");
        // Both outcomes of the QQ screen are fed back: OK must toast onComplete and canceled must
        // toast onCancel.
        for (int code : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            bridge(a).shareAction(share(2));
            idle();
            IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            // The share must start QQ for a result with request code 10301 and pass the title
            // along.
            assertEquals(10301, r.requestCode);
            assertEquals("T", r.intent.getStringExtra("title"));
            // Delivers the result as QQ would, with an empty JSON response.
            shadowOf(a).receiveResult(r.intent, code, new Intent().putExtra("response", "{}"));
            idle();
            assertEquals(code == Activity.RESULT_OK ? "onComplete" : "onCancel", getTextOfLatestToast());
        }
    }

    /**
     * Opens the payment page, hands it the page's payment JSON through the bridge, and runs the
     * main looper.
     */
    Activity payPage(String json) {
        Activity a = open(PayActivity.class, H + "pay/pay.html");
        bridge(a).payAction(json);
        idle();
        return a;
    }

    /**
     * type 0 is WeChat Pay; content is itself a JSON string, escaped inside the outer JSON, that
     * holds the pay fields and the success and error page paths.
     */
    static String wxPay = "{\"type\":0,\"content\":\"{\\\"appid\\\":\\\"a\\\",\\\"noncestr\\\":\\\"n\\\",\\\"partnerid\\\":\\\"p\\\",\\\"prepayid\\\":\\\"w\\\",\\\"timestamp\\\":\\\"1\\\",\\\"sign\\\":\\\"s\\\",\\\"success_url\\\":\\\"pay/success.html\\\",\\\"error_url\\\":\\\"pay/pay_results.html\\\"}\"}";

    @Test
    public void weChatPayResultOpensSuccessOrErrorPage() throws Exception {
        // errCode 0 must lead to the success page and -2 to the error page.
        for (int err : new int[]{0, -2}) {
            Activity a = payPage(wxPay);
            // With no WeChat app the payment shows this toast, yet the page still handles the
            // result that WXPayEntryActivity delivers.
            assertEquals("您的微信版本过低或未安装微信客户端", getTextOfLatestToast());
            PayResp resp = new PayResp();
            resp.errCode = err;
            // Starts the WeChat callback screen as the SDK would, then feeds it the response
            // directly.
            WXPayEntryActivity e = start(WXPayEntryActivity.class, new Intent(app, WXPayEntryActivity.class));
            e.onResp(resp);
            idle();
            // Both screens must close, and the payment page must open SimpleActivity on the chosen
            // path under H.
            assertTrue(a.isFinishing() && e.isFinishing());
            assertEquals(".ui.SimpleActivity " + H + (err == 0 ? "pay/success.html" : "pay/pay_results.html"), next(a));
        }
    }

    @Test
    public void alipayWithoutAppOpensErrorPage() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // type 1 is Alipay, with the order string in content and the page paths at the top level,
        // unlike the WeChat form.
        Activity a = payPage("{\"type\":1,\"success_url\":\"pay/success.html\",\"error_url\":\"pay/pay_results.html\",\"content\":\"app_id=1&biz_content=x\"}");
        // The Alipay outcome comes from a background thread through the EventBus, so the test
        // polls; without an Alipay app the payment fails and the error page opens.
        waitFor(a::isFinishing);
        assertEquals(".ui.SimpleActivity " + H + "pay/pay_results.html", next(a));
    }

    @Test
    public void badPayJsonToastsAndLeftPageIgnoresPayUntilBack() throws Exception {
        Activity a = payPage("{\"type\":0,\"content\":\"oops\"}");
        // A content value that is not JSON must produce the payment-failure toast.
        assertEquals("支付失败", getTextOfLatestToast());
        click(a, H + "order/list.html");
        // next takes the order-list start off the queue, so the null check below sees only what
        // the event causes.
        next(a);
        // While the page is left, a pay-success event must neither close it nor start anything.
        EventBus.getDefault().post(true, "SUBSCRIBERCONFIG_PAY_SUCCESSS");
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // back on the payment page, a payment and its result are handled again
        getInstrumentation().callActivityOnPause(a);
        getInstrumentation().callActivityOnResume(a);
        bridge(a).payAction(wxPay);
        idle();
        assertEquals("您的微信版本过低或未安装微信客户端", getTextOfLatestToast());
        EventBus.getDefault().post(true, "SUBSCRIBERCONFIG_PAY_SUCCESSS");
        // This time success closes the page and opens the success path given in wxPay.
        assertTrue(a.isFinishing());
        assertEquals(".ui.SimpleActivity " + H + "pay/success.html", next(a));
    }

    @Test
    public void weChatLoginFailsWithoutWeChatServer() throws Exception {
        Activity a = open(LoginActivity.class, H + "login/login.html");
        spyWx();
        // loginAPP(0) is WeChat login: it must store 1 as the WeChat login flag, show a toast and
        // send a SendAuth request for snsapi_userinfo.
        bridge(a).loginAPP(0);
        idle();
        assertEquals(1, Utils.getLoginWeiXin(app));
        assertEquals("微信授权中，请稍后...", getTextOfLatestToast());
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c1";
        WXEntryActivity e = start(WXEntryActivity.class, new Intent(app, WXEntryActivity.class));
        // The code c1 is never accepted because no WeChat server answers, so the exchange fails.
        e.onResp(resp);
        // The exchange is asynchronous, so the test polls until the callback screen closes.
        waitFor(e::isFinishing);
        assertEquals("微信授权失败咯", getTextOfLatestToast());
    }

    @Test
    public void weChatUserReachesLoginBindAndSimplePages() throws Exception {
        // Three screens are open at once, so that one event has to reach each of them.
        Activity[] pages = {open(LoginActivity.class, H + "login/login.html"),
                open(BindActivity.class, H + "login/binding.html"), open(SimpleActivity.class, H + "member/set.html")};
        WxUserEntity u = new WxUserEntity();
        u.openid = "o1";
        // A nickname with both kinds of quote checks that the JSON handed to the page is escaped.
        u.nickname = "O'Ne\"il";
        u.headimgurl = "http://h/1.png";
        u.unionid = "u1";
        EventBus.getDefault().post(u, "SUBSCRIBERCONFIG_WX_LOGIN_USERENTITY");
        for (Activity a : pages) {
            JSONObject j = callback(a, 0);
            // avatar and union_id must carry headimgurl and unionid.
            assertEquals("o1 O'Ne\"il http://h/1.png u1", j.getString("openid") + " " + j.getString("nickname") + " " + j.getString("avatar") + " " + j.getString("union_id"));
        }
    }

    @Test
    public void qqLoginAnswersPageOrToasts() throws Exception {
        Activity a = open(LoginActivity.class, H + "login/login.html");
        // loginAPP(1) is QQ login; without QQ it only shows a toast.
        bridge(a).loginAPP(1);
        idle();
        assertEquals("QQ is not installed", getTextOfLatestToast());
        installQQ("LOGIN");
        bridge(a).loginAPP(1);
        idle();
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The login must start QQ for a result with request code 10302.
        assertEquals(10302, r.requestCode);
        // An openid with a single quote checks the escaping in the loginCallback URL.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("response", "{\"openid\":\"q'1\"}"));
        idle();
        // Type 1 in the callback marks a QQ login.
        assertEquals("q'1", callback(a, 1).getString("openid"));
    }

    @Test
    public void otherLoginsToastAndUserInfoStored() {
        Activity a = open(SimpleActivity.class, H + "member/set.html");
        // Types 2 and 3 only toast their login names.
        bridge(a).loginAPP(2);
        assertEquals("微博登录", getTextOfLatestToast());
        bridge(a).loginAPP(3);
        assertEquals("支付宝登录", getTextOfLatestToast());
        // setUserInfo must store the id field, which StringUtils.getUserID then reads.
        bridge(a).setUserInfo("{\"id\":\"42\"}");
        assertEquals("42", StringUtils.getUserID(app));
    }
}
