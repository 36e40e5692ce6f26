/*
 * Static helpers for blank checks, phone masking, two-decimal price text, weekday labels, and
 * string and boolean values kept in one private SharedPreferences file. Every typed getter and
 * setter goes through the generic get/save pair, so they all share that file and read back what
 * the others wrote under the same key.
 */
package com.example.weight.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class StringUtils {
	/**
	 * Trims before each test, so null, whitespace only, or the literal text "null" or "NULL" all
	 * count as empty; " null " returns true.
	 */
	public static boolean isEmpty(String str) {
		return (str == null || str.trim().length() == 0
				|| str.trim().equals("null") || str.trim().equals("NULL") ? true
				: false);
	}

	/**
	 * Keeps the first three and last four characters with "****" between, so "13812345678" becomes
	 * "138****5678". The input needs at least four characters, or substring throws.
	 */
	public static String telSecret(String strTel) {
		return strTel.substring(0, 3)+"****"+strTel.substring(strTel.length() - 4,strTel.length());
	}


	/**
	 * The "0.00" pattern always prints exactly two decimals, so 3.5f gives "3.50".
	 */
	public static String floatTwo(float fPrice) {		
		DecimalFormat df = new DecimalFormat("0.00");		
		return df.format(fPrice);
	}

	public static String doubleTwo(double suPrice) {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(suPrice);
	}

	/**
	 * If the text has more than two decimal digits, 0.01 is added before formatting, so "1.231"
	 * becomes 1.241 and prints "1.24". Non-numeric text makes parseFloat throw before any check
	 * runs.
	 */
	public static String floatTwoAdd(String strPrice){
		DecimalFormat df = new DecimalFormat("0.00");
		float ftPrice = Float.parseFloat(strPrice);
		if (strPrice.contains(".")){//是否包含
			String[] str = strPrice.split("\\.");
			// The dot is escaped because split takes a regex. Only text with one dot, such as
			// "2.345", reaches the digit-count check.
			if (str.length == 2){
				String str2 = str[1];//小数
				if (str2.length() > 2){
					return df.format(ftPrice+0.01);
				}
			}
		}
		return df.format(ftPrice);
	}

	
	public static String floatTwo(String strPrice) {		
		// Blank input, by the isEmpty rules, gives "0.00" instead of a parse error.
		if (isEmpty(strPrice)){
			return "0.00";
		}
		float fPrice = Float.parseFloat(strPrice);
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(fPrice);
	}
	


	

	/**
	 * The text is parsed by DateUtils.toDate, and Calendar's DAY_OF_WEEK is mapped to a Chinese
	 * short weekday label. If no case matches, the result is "".
	 */
	public static String getWeek(String pTime) {			
				String week = "";
				Calendar calendar = Calendar.getInstance();
				Date date = DateUtils.toDate(pTime);				
				calendar.setTime(date);
				int intWeek = calendar.get(Calendar.DAY_OF_WEEK);
				switch (intWeek) {
				case Calendar.SUNDAY:
					week = "周日";
					break;
				case Calendar.MONDAY:
					week = "周一";
					break;
				case Calendar.TUESDAY:
					week = "周二";
					break;
				case Calendar.WEDNESDAY:
					week = "周三";
					break;
				case Calendar.THURSDAY:
					week = "周四";
					break;
				case Calendar.FRIDAY:
					week = "周五";
					break;
				case Calendar.SATURDAY:
					week = "周六";
					break;
				}				
				return week;		

	}


	public static String getUserID(Context context) {
		return getStringSharedPreferences(context, "UserID");
	}
	public static void saveUserID(Context context,String strUserId) {
		saveStringSharePerferences(context, "UserID", strUserId);
	}

	public static void savePhone(Context context, String strPhone) {
		saveStringSharePerferences(context, "UserPhone", strPhone);
	}
	public static String getLogingPassWord(Context context) {
		return getStringSharedPreferences(context, "LogingPassWord");
	}
	/**
	 * The value passed in is stored as the login password under "LogingPassWord".
	 */
	public static void saveLogingPassWord(Context context, String strPhone) {
		saveStringSharePerferences(context, "LogingPassWord", strPhone);
	}
	public static String getPhone(Context context) {
		return getStringSharedPreferences(context, "UserPhone");
	}
	public static String getStringSharedPreferences(Context context, String name) {
		SharedPreferences sharedPreferences= context.getSharedPreferences("IXSARIO_HOUSEKEPPING_BIRD", Context.MODE_PRIVATE);
		// Returns "" when the key was never saved.
		return sharedPreferences.getString(name, "");
	}
    public static void saveStringSharePerferences(Context context, String name, String value) {
    	SharedPreferences sharedPreferences= context.getSharedPreferences("IXSARIO_HOUSEKEPPING_BIRD", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	editor.putString(name, value);
    	// commit writes synchronously, so the calling thread waits for the disk write.
    	editor.commit();
    }
	public static boolean getBooleanSharedPreferences(Context context, String name) {
		SharedPreferences sharedPreferences= context.getSharedPreferences("IXSARIO_HOUSEKEPPING_BIRD", Context.MODE_PRIVATE);
		// Returns false when the key was never saved.
		return sharedPreferences.getBoolean(name, false);
	}
	public static void saveBooleanSharePerferences(Context context, String name, boolean on) {
		SharedPreferences sharedPreferences= context.getSharedPreferences("IXSARIO_HOUSEKEPPING_BIRD", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(name, on);
		editor.commit();
	}
}
