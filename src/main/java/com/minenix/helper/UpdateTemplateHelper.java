/*
 * Applies staged template updates for each id listed in shared preferences. A staged copy under
 * v1/update_tpl/<id> is swapped into the id's theme path, the id is removed from the list, and the
 * displaced copy is deleted on a background thread. Ids with no staged copy are only removed from
 * the list.
 */
package com.minenix.helper;

import android.util.Log;

import com.minenix.utils.common.FileUtils;

import java.io.File;
import java.util.List;

public class UpdateTemplateHelper {

    public static void renameUpdateTemplate() {
        List<Integer> updatedIds = SharedPreferencesHelper.getUpdatedTempletListId();
        for (int i = 0; i < updatedIds.size(); i++) {
            Log.i("UpdateTemplateTask", "updatedIds  :  i : " + i + "  " + updatedIds.get(i));
            File file = new File(FilePathHelper.getRootPath() + "/v1/update_tpl/" + updatedIds.get(i));
            if (file.exists()) {
                File oldFile = new File(FilePathHelper.getPath4Theme(updatedIds.get(i).intValue()));
                final File tempFile = new File(FilePathHelper.getRootPath() + "/v1/update_tpl/oldtemplate" + updatedIds.get(i));
                // The current theme is moved aside first so its path is free before the staged
                // copy is renamed into it.
                oldFile.renameTo(tempFile);
                file.renameTo(oldFile);
                SharedPreferencesHelper.deleteUpdatedTempletListId(updatedIds.get(i).intValue());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.delete(tempFile);
                    }
                }).start();
            } else {
                SharedPreferencesHelper.deleteUpdatedTempletListId(updatedIds.get(i).intValue());
            }
        }
    }
}
