/*
 * Turns "yyyy-MM-dd" strings into "MM月dd日" labels by way of a Date, creating new formatters on
 * each call.
 */
package com.minenix.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    /**
     * String转String
     * String str = "2015-05-06";
     */
    public static String stringToMyStringDate(String str) {
        Date date = stringToDate(str);
        return dateToString(date);
    }

    /**
     * String转Date
     */
    public static Date stringToDate(String str) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Stays null when parsing fails, and dateToString turns that null into an empty string, so
        // stringToMyStringDate returns "" for unparsable input.
        Date date = null;
        try {
            date = sdf1.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 将Date格式化为String
     */
    public static String dateToString(Date date) {
        return (date == null) ? "" : new SimpleDateFormat("MM月dd日", Locale.CHINA)
                .format(date);
    }
}
