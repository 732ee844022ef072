/*
 * Holds fixed path fragments plus mutable public static values, including a preview URL,
 * description, title, logo and tag strings, which any class can read or assign; clearData resets
 * the mutable ones.
 */
package com.minenix.utils;

import android.net.Uri;

public class TempValueUtils {



    public static final String demo = "/demo/demo.html";
    public static final String themepath = "/v1/themes/";
    public static final String musicpath = "/v1/musics/";

    public static final String workingpath = "/v1/working/";
    public static final String pdatapath = "/v1/pdata/";
    public static final String resdatajs = "../../../working/resdata.js";
    /**
     * Built when the class loads as
     * "/builder/builder.html?resdata=../../../working/resdata.js&ts=", ending in "ts=" so a value
     * can be appended.
     */
    public static final String builder = "/builder/builder.html?resdata=" + resdatajs + "&ts=";

    public static String previewURL = "about:blank";
    public static final String defaultMusic = "music.mp3";

    public static String desc;
    public static String title;
    public static Uri logouri;
    public static String logourl;

    public static boolean isNeedToShare = true;
    public static String THEME_TAG;
    public static  String TEMPLET_TAG = "生活";
    public static String THEMEFRAGMENT = "ThemeFragment";
    public static String THEMELISTFRAGMENT = "ThemeListFragment";
    public static final String DIYFRAGMENT = "DiyFragment";
    public static final String SHAREFRAGMENT = "ShareFragment";
    public static final String SAVEFRAGMENT = "SaveFragment";
    public static final String WEBPREVIEWFRAGMENT = "WebPreviewFragment";


    /**
     * After a reset isNeedToShare reads false, not its initial true, and desc, title, logourl and
     * THEME_TAG read "" rather than their starting null; the fragment name fields are left as they
     * are.
     */
    public static void clearData() {
        previewURL = "about:blank";
        desc = "";
        title = "";
        logouri = null;
        logourl = "";
        isNeedToShare = false;
        THEME_TAG = "";
        TEMPLET_TAG = "生活";
    }

}
