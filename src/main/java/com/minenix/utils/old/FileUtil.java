/*
 * Asks the system media scanner to index one file by sending its scan-file broadcast through the
 * application-wide context from AppCtx.
 */
package com.minenix.utils.old;

import android.content.Intent;
import android.net.Uri;

import com.minenix.app.AppCtx;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * 通过指定图片文件路径，更新系统 Media 相关数据库中索引信息。
     * @param path 图片文件 Uri
     */
    public static void mediaScanFile(Uri path){
        Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        localIntent.setData(path);
        AppCtx.getInstance().sendBroadcast(localIntent);
    }

}
