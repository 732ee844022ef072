/*
 * Compares downloaded template entries against locally installed templates. It starts
 * UpdateTemplateService for each one with a newer version, but only while Wi-Fi is connected or
 * connecting. The task returns "noWifi" when it skips the check, and null otherwise. Template ids
 * queued for update are stored through SharedPreferencesHelper before each service start, so a
 * later run does not start the same one twice.
 */
package com.minenix.asynctask;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;

import com.minenix.helper.FilePathHelper;
import com.minenix.helper.LocalTemplateHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.model.DownLoadThemeItem;
import com.minenix.model.TempletInfo;
import com.minenix.service.UpdateTemplateService;

import java.io.File;
import java.util.List;

public class UpdateTemplateTask extends AsyncTask<List<DownLoadThemeItem>, Void, String> {
    private Context context;
    public UpdateTemplateTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(List<DownLoadThemeItem>... params) {
        // "connectivity" is the system service name for ConnectivityManager.
        NetworkInfo wifiNetInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifiState = wifiNetInfo.getState();
        // 判断是否连接到wifi
        if(wifiState != NetworkInfo.State.CONNECTED && wifiState != NetworkInfo.State.CONNECTING){
            return "noWifi";
        }
        //如果已经连接了wifi
        List<TempletInfo> lsit = LocalTemplateHelper.getTemplate();
        SparseIntArray array = new SparseIntArray();
        // 本地templet的Id和Ver 的映射
        for(int i=0; i<lsit.size(); i++){
            TempletInfo info = lsit.get(i);
            array.append(info.id,info.ver);
        }
        Log.i("UpdateTemplateTask","第一次  lsit2 : " + SharedPreferencesHelper.getUpdatingTempletListId());
        for(int i=0;i<params[0].size();i++){
            DownLoadThemeItem  item = params[0].get(i);
            // -1 marks a template that is not installed locally, so such entries are never fetched
            // here; only upgrades happen. For example, local ver 2 with item ver 3 starts a
            // download, while item ver 2 or an unknown id does nothing.
            int lVer = array.get(item.getTemplateId(),-1);
            if(lVer != -1 && item.getVer() > lVer){
                Log.i("UpdateTemplateTask","uplate  : oldVer : " + lVer + " newVer : " + item.getVer());
                // Skips ids already in the stored updating list, and ids whose update_tpl folder
                // already exists under the root path.
                if(!SharedPreferencesHelper.getUpdatingTempletListId().contains(item.getTemplateId()) &&
                        !new File(FilePathHelper.getRootPath() + "/v1/update_tpl/" + item.getTemplateId()).exists()){
                    Log.i("UpdateTemplateTask","继续下载");
                    Intent intent = new Intent(context, UpdateTemplateService.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("downLoadThemeItem",item);
                    intent.putExtras(bundle);
                    // The id is recorded before startService, so it is already marked as updating
                    // when the service runs.
                    SharedPreferencesHelper.setUpdateTempletListId(item.getTemplateId());
                    Log.i("UpdateTemplateTask","第二次  lsit2 : " + SharedPreferencesHelper.getUpdatingTempletListId());
                    context.startService(intent);
                }
            }
        }
        return null;
    }
}
