/*
 * Stores and reads a user ID, phone, password, a reload flag and a first-login flag as string or
 * boolean preferences. Each named getter or setter delegates to one of four generic helpers, which
 * open the preferences with MODE_PRIVATE and, for writes, commit synchronously.
 */
package com.ixsario.qcgy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value here lives in the single private preferences file "IXSARIO_CAR_AD", so keys must stay
 * distinct across all the getters and setters below.
 */
public class SharePerferencesUtils {

	public static String getUserID(Context context) {
		return getStringSharedPreferences(context, "UserID");
	}

	public static void saveUserID(Context context, String userID) {
		saveStringSharePerferences(context, "UserID", userID);
	}

	public static void savePhone(Context context, String phone) {
		saveStringSharePerferences(context, "UserPhone", phone);
	}
	public static String getLogingPassWord(Context context) {
		return getStringSharedPreferences(context, "LogingPassWord");
	}

	public static void saveLogingPassWord(Context context, String passWord) {
		saveStringSharePerferences(context, "LogingPassWord", passWord);
	}

	public static String getPhone(Context context) {
		return getStringSharedPreferences(context, "UserPhone");
	}

	public static void saveIsRefreshUrl(Context context, boolean isRefreshUrl) {
		// The flag is stored under the key "reload", not a name derived from the method, so
		// getIsRefreshUrl has to use that same key.
		saveBooleanSharePerferences(context, "reload", isRefreshUrl);
	}

	public static boolean getIsRefreshUrl(Context context) {
		return getBooleanSharedPreferences(context, "reload");
	}

	public static String getStringSharedPreferences(Context context,
			String strName) {
		SharedPreferences sp = context.getSharedPreferences("IXSARIO_CAR_AD",
				Context.MODE_PRIVATE);
		// A key that was never saved reads back as an empty string rather than null.
		return sp.getString(strName, "");
	}

	public static void saveStringSharePerferences(Context context,
			String name, String value) {
		SharedPreferences sp = context.getSharedPreferences("IXSARIO_CAR_AD",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(name, value);
		// commit writes on the calling thread and returns only when done, so a get right after it
		// sees the new value; its boolean result is ignored here.
		editor.commit();
	}

	public static boolean getBooleanSharedPreferences(Context context,
			String strName) {
		SharedPreferences sp = context.getSharedPreferences("IXSARIO_CAR_AD",
				Context.MODE_PRIVATE);
		// Unset boolean keys read as false, so isFirstLogin returns false until
		// saveFirstLogin(context, true) has been called.
		return sp.getBoolean(strName, false);
	}

	public static void saveBooleanSharePerferences(Context context,
			String name, boolean value) {
		SharedPreferences sp = context.getSharedPreferences("IXSARIO_CAR_AD",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

	public static void saveFirstLogin(Context context, boolean isFirstLogin) {
		saveBooleanSharePerferences(context, "IS_FIRST_LOGIN", isFirstLogin);
	}

	public static boolean isFirstLogin(Context context) {
		return getBooleanSharedPreferences(context, "IS_FIRST_LOGIN");
	}
}
