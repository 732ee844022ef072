/*
 * Resolves, and creates where needed, the app's storage folders. It prefers the external storage
 * root, then the app's external files folder, then the internal files folder. getFilePath does
 * that fallback and creates the named subfolder. getRootPath caches the result in rootPath, and
 * each getPath4* method appends an IConstantsPath suffix to that root. init forces a fresh lookup.
 * getSDcard and getMinenixPath repeat the fallback with a caller-supplied Context instead of
 * AppCtx.
 */
package com.minenix.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.minenix.app.AppCtx;
import com.minenix.utils.common.FileUtils;

import java.io.File;

public class FilePathHelper {
    /**
     * Cached root from getFilePath. It stays null while no card is mounted, so getRootPath retries
     * the external lookup on every call until one succeeds.
     */
    private static String rootPath;

    public static void init() {
        getRootPath(true);
    }

    /**
     * 优先返回sd卡根目录下面的文件路径，sd卡根目录不存在时依次改用getExternalFilesDir、getFilesDir路径
     * 如果sd卡未挂载，返回空
     *
     * @param name 根路径下的路径名
     * @return 返回文件夹路径
     */
    public static String getFilePath(String name) {
        // Stays null when FileUtils reports no mounted card, so callers must handle a null return.
        String pathString = null;
        if (FileUtils.isSDCardMounted()) {
            File SDpath = Environment.getExternalStorageDirectory();
            // Each fallback step runs only when the directory chosen by the previous step does not
            // exist.
            if (!SDpath.exists()) {
                SDpath = AppCtx.getInstance().getExternalFilesDir(null);
            }
            if (!SDpath.exists()) {
                SDpath = AppCtx.getInstance().getFilesDir();
            }
            // File(parent, child) resolves a child with a leading slash against the parent, so
            // "/minenix/.nomedia/js/" lands inside SDpath.
            File mWorkingPath = new File(SDpath, name);
            if (!mWorkingPath.exists()) {
                // The path is returned whether or not mkdirs succeeds.
                if (mWorkingPath.mkdirs()) {
                }
            }
            pathString = mWorkingPath.getAbsolutePath();
        }
        return pathString;
    }


    private static String getRootPath(boolean resetPath) {
        // resetPath forces a new lookup; otherwise a non-null cached root is reused.
        if (resetPath || rootPath == null) {
            rootPath = getFilePath("/minenix/.nomedia/js/");
        }
        // With no card mounted, the same subfolder is built under the internal files folder and
        // returned without being cached, so rootPath stays null.
        if (rootPath == null) {
            File dir = new File(AppCtx.getInstance().getFilesDir(), "/minenix/.nomedia/js/");
            dir.mkdirs();
            return dir.getAbsolutePath();
        }
        return rootPath;
    }

    public static String getRootPath() {
        return getRootPath(false);
    }

    /**
     * Always targets the js root and shows a long Toast when no card is mounted, returning null in
     * that case.
     */
    public static String getSDcard(Context mContext) {
        String pathString = null;
        if (FileUtils.isSDCardMounted()) {
            File SDpath = Environment.getExternalStorageDirectory();
            if (!SDpath.exists()) {
                SDpath = mContext.getExternalFilesDir(null);
            }
            if (!SDpath.exists()) {
                SDpath = mContext.getFilesDir();
            }
            File mWorkingPath = new File(SDpath, "/minenix/.nomedia/js/");
            if (!mWorkingPath.exists()) {
                if (mWorkingPath.mkdirs()) {
                }
            }
            pathString = mWorkingPath.getAbsolutePath();
        } else {
            Toast.makeText(mContext, "SD卡不可用", Toast.LENGTH_LONG).show();
        }
        return pathString;
    }

    /**
     * Returns the storage base itself, without the minenix subfolder, and creates nothing.
     */
    public static String getMinenixPath(Context mContext) {
        String pathString = null;
        if (FileUtils.isSDCardMounted()) {
            File SDpath = Environment.getExternalStorageDirectory();
            if (!SDpath.exists()) {
                SDpath = mContext.getExternalFilesDir(null);
            }
            if (!SDpath.exists()) {
                SDpath = mContext.getFilesDir();
            }
            pathString = SDpath.getAbsolutePath();
        }
        return pathString;
    }

    /**
     * @param templateId 模板id
     * @return pathname (/sdcard/rootPath/v1/themes/92/)
     */
    public static String getPath4Theme(long templateId) {
        // getAbsolutePath drops the root's trailing slash, so templateId 92 gives root +
        // "/v1/themes/" + "92" + "/".
        return getPath4Themes() + templateId + File.separator;
    }

    // sdcard/xxx/v1/pdata/photos
    public static String getPath4Photo() {
        return getRootPath() + IConstantsPath.PDATA_PHOTO_PATH;
    }

    // sdcard/xxx/v1/pdata/
    public static String getPath4Pdata() {
        return getRootPath() + IConstantsPath.PDATA_PATH;
    }

    /**
     * @return sdcard/yourpath/v1/themes/
     */
    public static String getPath4Themes() {
        return getRootPath() + IConstantsPath.THEME_PATH;
    }

    public static String getPath4PdataFilter() {
        return getRootPath() + IConstantsPath.PDATA_FILTER_PATH;
    }

    /**
     * 返回音乐的存储地址
     *
     * @param musicId 音乐ID号
     * @return xxxx/v1/musics/3332/
     */
    public static String getPath4Music(int musicId) {
        return getPath4Musics() + musicId + File.separator;
    }

    public static String getPath4Musics() {
        return getRootPath() + IConstantsPath.MUSIC_PATH;
    }

    public static String getPath4MusicMP3(int musicId) {
        // For musicId 3332 this yields root/v1/musics/3332/3332.mp3.
        return getPath4Music(musicId) + musicId + ".mp3";
    }

    public static String getPath4Working() {
        return getRootPath() + IConstantsPath.WORKING_PATH;
    }

    /**
     * @return Uri "file:///mnt/sdcard/yourpath/v1/themes/229/builder/builder.html?resdata=../../../working/resdata.js&ts=12232213123"
     */
    public static Uri getUri4Builder(long templateId) {
        // BUILDER_FILE ends with "&ts=", so the current milliseconds become the ts value and each
        // Uri differs from the last.
        return Uri.parse("file://" + getPath4Theme(templateId) + IConstantsPath.BUILDER_FILE + System.currentTimeMillis());
    }

    /*返回模板样例页面路径*/
    public static String getPath4TemplateDemo(long templateId) {
        return "file://" + getPath4Theme(templateId) + "/demo/index.html";
    }

    /*贴图文件放置的路径*/
    public static String getPath4Chartlet() {
        return getRootPath() + IConstantsPath.CHARTLET_PATH;
    }
    public static String getPath4Font(){
        return getRootPath() + IConstantsPath.FONT_PATH;
    }
}
