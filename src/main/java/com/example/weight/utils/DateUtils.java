/*
 * Parses a date string, first with the date-and-time pattern when the string is longer than ten
 * characters, then with the date-only pattern; returns null when neither pattern parses.
 */
package com.example.weight.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static Date toDate(String str) {
        try {
            // A null str throws here and the exception is swallowed; the parse below then fails
            // too, so null input yields null.
            if (str.length() > 10) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(str);
            }
        } catch (Exception e) {
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(str);
        } catch (Exception e) {
            return null;
        }
    }
}
