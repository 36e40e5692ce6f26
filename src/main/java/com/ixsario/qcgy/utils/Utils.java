/*
 * Static helpers that launch system intents (dialer, browser, Baidu Map or its store page), route
 * a URL string to a screen, keep a WeChat flag in default preferences, check installed packages
 * and read or write the clipboard. startActivity and startSplashActivity share one routing rule
 * over MyApplication.activityEntities. openBaiDuMap relies on isAvilible to choose between the map
 * app and the market.
 */
package com.ixsario.qcgy.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.ixsario.qcgy.command.MyApplication;
import com.ixsario.qcgy.entity.ActivityEntity;
import com.ixsario.qcgy.ui.SimpleActivity;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class Utils {
	/**
	 * Static switch read by logCat; while it is true, messages go to the debug log under the tag
	 * ixsario.
	 */
	static boolean isLogCat = true;

	public static void logCat(String str) {
		if (isLogCat)
			Log.d("ixsario", str);
	}

	/**
	 * 若果传过来的是webView 则显示到的到类型的action
	 * 
	 * @param context
	 * @param number
	 */
	public static void callPhoneWebView(Context context, String number) {
		// The string is parsed as given, so it has to carry its own scheme, such as tel:, unlike
		// call, which adds it.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
		context.startActivity(intent);
	}

	/**
	 * 调用系统拨号
	 * 
	 * @param context
	 * @param number
	 */
	public static void call(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + number));
		context.startActivity(intent);
	}

	public static void openLiuLanQi(Context context, String str) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(str);
		intent.setData(content_url);
		context.startActivity(intent);
	}

	/**
	 * 跳转到对应的页面
	 * 
	 */
	public static void startActivity(Context context, String str) {
		try {
			for (ActivityEntity entity : MyApplication.activityEntities) {
				// Matching is a case-insensitive substring test in list order, and the first
				// entity whose tag appears anywhere in str wins; for example, the tag "detail"
				// matches any string containing DETAIL in any case. With no match, the URL opens
				// in SimpleActivity.
				if (str.toUpperCase().contains(entity.strTag.toUpperCase())) {
					context.startActivity(new Intent(context, entity.aClass)
							.putExtra("strUrl", str));
					return;
				}
			}
			context.startActivity(new Intent(context, SimpleActivity.class)
					.putExtra("strUrl", str));
		} catch (Exception e) {
			// Exceptions, including the one from a null str, are printed and swallowed, so no
			// screen opens.
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到对应的页面
	 * 跳转标识 申明为true则 跳转到首页 false则不跳；
	 */
	public static void startSplashActivity(Context context, String str,boolean isToMain) {
		try {
			for (ActivityEntity entity : MyApplication.activityEntities) {
				if (str.toUpperCase().contains(entity.strTag.toUpperCase())) {
					// isToMain travels as an extra to whichever screen is chosen, using the same
					// matching as startActivity.
					context.startActivity(new Intent(context, entity.aClass)
							.putExtra("strUrl", str).putExtra("isToMain", isToMain));
					return;
				}
			}
			context.startActivity(new Intent(context, SimpleActivity.class)
					.putExtra("strUrl", str).putExtra("isToMain", isToMain));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This reads 0 until saveLoginWeiXin stores a value.
	 */
	public static int getLoginWeiXin(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				"isLoginWeiXin", 0);
	}

	public static void saveLoginWeiXin(Context context, int isLoginWeiXin) {
		// Written with commit, so the value is stored before the call returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("isLoginWeiXin", isLoginWeiXin).commit();
	}

	/**
	 * 跳转到百度地图
	 * 
	 * @param latitude
	 * @param longitude
	 */
	public static void openBaiDuMap(Context context, String latitude,
			String longitude, String address) {
		// 判断手机上是否安装了百度地图
		if (isAvilible(context, "com.baidu.BaiduMap")) {
			try {
				// Intent.getIntent parses this intent: URI into a launch of the Baidu Map package
				// with driving directions to the given coordinates and name.
				Intent bdintent = Intent.getIntent("intent://map/direction?"
						+ "destination=latlng:" + latitude + "," + longitude
						+ "|name:" + address
						+ "&mode=driving&region=北京&src=慧医" + "#Intent;scheme=bdapp;"
						+ "package=com.baidu.BaiduMap;end");
				context.startActivity(bdintent);

			} catch (URISyntaxException e) {
			}

		} else {// 未安装百度地图
			Toast.makeText(context, "您尚未安装百度地图", Toast.LENGTH_LONG)
					.show();
			// When the app is not installed, the market URI opens its store listing after the
			// toast.
			Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}

	/**
	 * 判断应用程序是否存在
	 * 
	 * @param context
	 * @param packagename
	 *            应用程序包名
	 */
	public static boolean isAvilible(Context context, String packagename) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// 用于存储所有已安装程序的包名
		List<String> packageNames = new ArrayList<String>();
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			// Every installed package name is copied into a list and then tested for membership; a
			// null package list yields false.
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				packageNames.add(pn);
			}
		}
		// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
		return packageNames.contains(packagename);
	}

	/**
	 * 
	 * 获取剪切板的内容
	 * 
	 * 
	 */

	public static String getCopy(Context context) {
		try {
			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);

			ClipData clip = cmb.getPrimaryClip();

			// Returns null for an empty clipboard or on any exception, and only the first item's
			// text is returned; an item with no text throws inside the try and also yields null.
			if (clip != null && clip.getItemCount() > 0) {

				return clip.getItemAt(0).getText().toString();

			} else {

				return null;

			}

		} catch (Exception e) {

			return null;

		}

	}

	/**
	 * 
	 * 拷贝字符串到剪切板
	 * 
	 */

	public static boolean copy(Context context, String s) {

		try {

			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);

			ClipData data = ClipData.newPlainText("Label", s);

			// Any exception from the clipboard service turns into a false result instead of
			// propagating.
			cmb.setPrimaryClip(data);

			return true;

		} catch (Exception e) {

			return false;

		}

	}
}
