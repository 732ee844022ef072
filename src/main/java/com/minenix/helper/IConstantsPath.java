/*
 * Relative folder and file names that FilePathHelper appends to its root. Most folder constants
 * start and end with a slash, so they join onto a root without a trailing separator.
 */
package com.minenix.helper;

public interface IConstantsPath {
    /**
     * The same subfolder that FilePathHelper passes to getFilePath for its root.
     */
    public static final String ROOTPATH = "/minenix/.nomedia/js/";
    /**
     * Starting from themes/<id>/builder/, three levels up reach v1/, so this points to
     * v1/working/resdata.js inside WORKING_PATH.
     */
    public static final String RESDATAJS_FILE = "../../../working/resdata.js";
    /**
     * Ends with "ts=" so getUri4Builder can append a timestamp value.
     */
    public static final String BUILDER_FILE = "builder/builder.html?resdata=" + RESDATAJS_FILE + "&ts=";
    public final static String THEME_PATH = "/v1/themes/";
    public final static String PDATA_PATH = "/v1/pdata/";
    public final static String PDATA_FILTER_PATH = "/v1/pdata/filterPhotos/";
    public static final String PDATA_PHOTO_PATH = PDATA_PATH + "photos/";
    public static final String PICK_BG_PATH = "/cache/pickuserbg";
    public static final String PICK_USERLOGO_PATH = "/cache/userlogo";
    public static final String APP_CACAHE_DIRNAME = "/minenix/.nomedia/cache";
    public static final String WORKING_PATH = "/v1/working/";
    public final static String MUSIC_PATH = "/v1/musics/";
    public final static String CHARTLET_PATH = "/v1/chartlets/";
    public final static String FONT_PATH = "/v1/fonts/";
}
