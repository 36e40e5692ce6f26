/*
 * Receives WeChat payment results. The intent from onCreate or onNewIntent goes to the shared
 * MyApplication.api, which calls onResp. A payment response posts true on EventBus tag
 * "SUBSCRIBERCONFIG_PAY_SUCCESSS" only for ERR_OK; cancel, any other code, or an exception posts
 * false. The activity closes after every response.
 */
package com.ixsario.qcgy.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.ixsario.qcgy.command.MyApplication;
import com.ixsario.qcgy.ui.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.smtt.sdk.WebView;

import org.simple.eventbus.EventBus;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inintView();

	}
	private void inintView(){
		MyApplication.api.handleIntent(getIntent(), this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		setIntent(intent);
		MyApplication.api.handleIntent(intent, this);
	}

	@Override
	protected void sdOverrideUrlLoading(WebView pWebview, String pStrUrl) {

	}


	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp resp) {

		try {
			// Responses that aren't payments post nothing but still close the activity through
			// finally.
			if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				
				switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK://支付成功					
					EventBus.getDefault().post(true, "SUBSCRIBERCONFIG_PAY_SUCCESSS");
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL://取消支付
					EventBus.getDefault().post(false, "SUBSCRIBERCONFIG_PAY_SUCCESSS");
					break;				
				default:					
					EventBus.getDefault().post(false, "SUBSCRIBERCONFIG_PAY_SUCCESSS");
					break;
				}
			}
		}catch (Exception e){
			EventBus.getDefault().post(false, "SUBSCRIBERCONFIG_PAY_SUCCESSS");
		}finally {
			// The finally block runs on every path, so the screen closes whether or not a result
			// was posted.
			MyApplication.finishActivity(this);
			finish();
		}
	}

}
