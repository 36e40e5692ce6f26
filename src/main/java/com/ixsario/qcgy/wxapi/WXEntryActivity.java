/*
 * Handles WeChat login callbacks. The SDK delivers the intent to this activity, and handleIntent
 * passes it to the shared MyApplication.api, which calls onResp. On success, the returned code is
 * exchanged for an access token (request 0), then for user info (request 1). Both replies come
 * back through successCallback with their request number. The user fields are posted on EventBus
 * under "SUBSCRIBERCONFIG_WX_LOGIN_USERENTITY", and the activity finishes after every outcome.
 */
package com.ixsario.qcgy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.ixsario.qcgy.command.MyApplication;
import com.ixsario.qcgy.entity.WxUserEntity;
import com.ixsario.qcgy.http.HttpClientPost;
import com.ixsario.qcgy.utils.Utils;
import com.example.weight.loadimage.LoadingDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.xutils.http.RequestParams;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler , HttpClientPost.HttpUtilCallback  {
	private HttpClientPost httpClientPost;
	private LoadingDialog loadingDialog;
	private String strCode;
	private Map<String, Object> map = new TreeMap<String, Object>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This activity is also the HTTP callback, so replies land in successCallback or
		// errorCallback tagged with the request number.
		httpClientPost = new HttpClientPost(this, this);
		handleIntent(getIntent());
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes getIntent return the newest intent rather than the launch one.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		MyApplication.api.handleIntent(intent, this);
		int isLogin = Utils.getLoginWeiXin(this);
		// When Utils.getLoginWeiXin returns 0, the activity closes right after the SDK dispatch.
		if (isLogin == 0) {
			finish();
		}
	}

	public void showLoading(){
		if(loadingDialog == null){
			loadingDialog = LoadingDialog.createDialog(this);
		}
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.show();
	}
	private void dismissLoading(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}
	private void showToast(String pMsg){
		Toast.makeText(this, pMsg, Toast.LENGTH_LONG).show();

	}

	

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:// 用户拒绝授权
			Utils.getLoginWeiXin(this);
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消
			Utils.getLoginWeiXin(this);
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:// 发送成功
			int isLogins = Utils.getLoginWeiXin(this);
			if (isLogins == 0) {
				finish();
			} else {
				// The cast treats any successful response as a login authorization reply carrying
				// a code.
				SendAuth.Resp oResp = (SendAuth.Resp) resp;
				strCode = oResp.code;
				getToken(strCode);
			}
			break;
		default:
			finish();
			break;
		}
	}

	private void getToken(String strCode) {
		RequestParams params = new RequestParams("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+ strCode+"&grant_type=authorization_code");
		// Request number 0 marks the token exchange. Its reply is routed to getUserInfo.
		httpClientPost.xutilsPost(0,params);
	}


	private void getUserInfo(String strToken,String strOpenid) {
		RequestParams params = new RequestParams("https://api.weixin.qq.com/sns/userinfo?access_token="+ strToken + "&openid=" + strOpenid);
		// Request number 1 marks the profile fetch, whose reply fills the WxUserEntity.
		httpClientPost.xutilsPost(1,params);
	}
	@Override
	public void successCallback(int what, String result) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			// A reply with "success": false shows its message and closes. Replies without that key
			// go on to the stage switch.
			if (jsonObject.has("success")) {
				if (!jsonObject.getBoolean("success")) {
					showToast(jsonObject.getString("message"));
					dismissLoading();
					finish();
					return;
				}
			}
			switch (what) {
				case 0:
					getUserInfo(jsonObject.getString("access_token"), jsonObject.getString("openid"));
					break;
				case 1:
					WxUserEntity userEntity = new WxUserEntity();
					userEntity.nickname = jsonObject.getString("nickname");
					userEntity.openid = jsonObject.getString("openid");
					userEntity.headimgurl = jsonObject.getString("headimgurl");
					userEntity.unionid = jsonObject.getString("unionid");
					// Subscribers registered for this tag receive nickname, openid, headimgurl and
					// unionid.
					EventBus.getDefault().post(userEntity, "SUBSCRIBERCONFIG_WX_LOGIN_USERENTITY");
					finish();
					break;
			}
		}catch (Exception e){
			// A reply that isn't JSON or lacks any read field ends here with a toast and a close.
			showToast("微信授权出错咯");
			finish();
		}

	}

	@Override
	public void errorCallback(int what, String result) {

		try{
			dismissLoading();
			showToast("微信授权失败咯");
			finish();
		}catch (Exception e){

		}
	}

	@Override
	public void onReq(BaseReq req) {

	}
}
