package com.minenix.utils.common;

import java.util.Locale;

public class StringUtils {

    /**
     * Lower-case form of the text, with "" for null.
     */
    public static String toLower(String text) {
        if (text == null) {
            return "";
        }
        return text.toLowerCase(Locale.ENGLISH);
    }
}
