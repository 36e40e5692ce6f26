/*
 * Sends a web page link to WeChat as a chat or timeline share, or hands a prepared bundle to the
 * QQ SDK. wechatShare fills in a default title, description and thumbnail when they are missing,
 * shrinks a supplied thumbnail through createBitmapThumbnail, and sends the request through the
 * shared API object held by MyApplication.
 */
package com.ixsario.qcgy.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;

import com.ixsario.qcgy.R;
import com.ixsario.qcgy.command.MyApplication;
import com.example.weight.utils.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;

public class ShareUtils {
	/**
	 * Fallback description used when the caller passes empty content.
	 */
	private static String strContent="没有提供分享内容，有问题找后台；";
	public static void wechatShare(int flag, Context context, String url,
			String title, String content, Bitmap mHeadIcon) {
		// Resets the WeChat flag in default preferences to 0 before each share;
		// Utils.getLoginWeiXin reads this value.
		Utils.saveLoginWeiXin(context, 0);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		if (StringUtils.isEmpty(title)) {
			msg.title = "农联云商";
		}
		if (StringUtils.isEmpty(content)) {
			msg.description = strContent;
		}
		if (mHeadIcon == null) {
			mHeadIcon = BitmapFactory.decodeResource(context.getResources(),
					R.mipmap.ic_launcher);
		} else {
			mHeadIcon = createBitmapThumbnail(mHeadIcon, false);
		}
		msg.setThumbImage(mHeadIcon);// 要压缩的图片
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// A flag of 0 selects a one-to-one chat; any other value, for example 1, selects the
		// timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		MyApplication.api.sendReq(req);
	}

	public static void qqShare(Activity context, Bundle params,IUiListener listener) {
		MyApplication.mTencent.shareToQQ(context, params,listener);
	}

	/**
	 * 将图片缩放为 80x80 的缩略图
	 */
	public static Bitmap createBitmapThumbnail(Bitmap bitMap, boolean recycle) {
		int width = bitMap.getWidth();
		int height = bitMap.getHeight();
		// 设置想要的大小
		int newWidth = 80;
		int newHeight = 80;
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		// Width and height are scaled separately, so the aspect ratio is not kept: a 400x200 image
		// gets factors 0.2 and 0.4 and both sides end at 80.
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newBitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height,
				matrix, true);
		if (recycle)
			bitMap.recycle();
		return newBitMap;
	}

}
