/*
 * Starts an image pick under a fixed request code, and turns the result carrying that code back
 * into a file path.
 */
package com.minenix.helper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.minenix.utils.CodeUtils;

/**
 * 作用：从相册选一张图片，返回它的文件路径
 */
public class ImagePickerHelper {

    public static void pickImage(Activity activity) {
        StepIntoHelper.toSelectImage(activity, CodeUtils.REQUEST_CODE_PICK_LOGO_IMAGE);
    }

    /**
     * @return the path of the picked image, or null when the result is not a pick of pickImage
     */
    public static String processActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or one whose intent carries no uri, also returns null here.
        if (requestCode != CodeUtils.REQUEST_CODE_PICK_LOGO_IMAGE || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        // A file: uri already holds the path, so no content query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Any other scheme is resolved through the MediaStore data column; an empty cursor
            // gives null, and finally closes the cursor on every path.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
