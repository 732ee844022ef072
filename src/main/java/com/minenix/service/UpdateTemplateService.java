/*
 * Re-downloads a theme package into a separate update folder in the background. onStartCommand
 * reads a serialized item from the intent extras, and startDownLoad queues one DownLoadTheme
 * runnable per template id on a cached thread pool, skipping ids already in the static map. Each
 * runnable downloads the zip across the full 0 to 100 progress range and writes summary.js when
 * 101 is reported. It then removes the id from the updating list in preferences and, only on
 * success, adds it to the updated list. No progress events are posted.
 */
package com.minenix.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.minenix.eventbus.DownLoadInfoEvent;
import com.minenix.helper.DownloadHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.LocalTemplateHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.model.DownLoadThemeItem;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateTemplateService extends Service {
	/**
	 * 获取下载进度参数
	 */
	public static int TYPE_GETPROGRESS = 1;
	
	/**
	 * 用于存放下载的map
	 */
	public static ConcurrentHashMap<Integer, DownLoadThemeItem> map; 

	private ExecutorService exec;

	/**
	 * 下载路径
	 */
	private String baseTemplateDownloadPath;
	
	/**
	 * 下载zip包名
	 */
	private String zipFileName;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		exec = Executors.newCachedThreadPool();
		// This static map is separate from the one in DownLoadTemplateService and is replaced on
		// every onCreate.
		map = new ConcurrentHashMap<Integer, DownLoadThemeItem>();
		// Update packages use their own folder, apart from the themes folder used by
		// DownLoadTemplateService.
		baseTemplateDownloadPath = FilePathHelper.getRootPath() + "/v1/update_tpl/";
		zipFileName = "temp";
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("UpdateTemplateTask", "onStartCommand");
		// START_STICKY restarts can deliver a null intent, hence this check before the extras are
		// read.
		if (intent != null) {
			Log.i("UpdateTemplateTask", "intent");
			Bundle bundleExtras = intent.getExtras();
			DownLoadThemeItem item = (DownLoadThemeItem)bundleExtras.getSerializable("downLoadThemeItem");
			Log.i("UpdateTemplateTask", "item");
			if (item != null) {
				Log.i("UpdateTemplateTask", "开始下载");
				startDownLoad(item);
			}
		}
		return START_STICKY;
	}
	
	/**
	 * 增加下载主题的任务
	 * @param item
	 */
	public void startDownLoad(DownLoadThemeItem item) {
		// A template id already in the map is ignored.
		if (!map.containsKey(item.getTemplateId())) {
			map.put(item.getTemplateId(), item);
			exec.execute(new DownLoadTheme(item));
		}
	}
	
	/**
	 * 下载主题runable
	 *
	 */
	class DownLoadTheme implements Runnable {
		
		private DownLoadThemeItem item;
		
		private DownLoadInfoEvent downLoadInfo;

		public DownLoadTheme(DownLoadThemeItem item) {
			this.item = item;
			downLoadInfo = new DownLoadInfoEvent();
			downLoadInfo.setId(item.getTemplateId());
		}
		
		@Override
		public void run() {
			if (item != null) {
				// Unlike DownLoadTemplateService, the zip name ends in ".zip" and the download is
				// given 0 and 100 for its progress range.
				boolean isuccess = DownloadHelper.download(item.getTemplateDownloadUrl(),
						baseTemplateDownloadPath,
						zipFileName + item.getTemplateId() + ".zip", 
						true,
						baseTemplateDownloadPath + item.getTemplateId() + "/", 
						0, 
						100,
						new DownloadHelper.OnDownloadChangeListener() { 
							
							@Override
							public void onChangeDownLoad(int progress) {
								changeProgress(progress);	
							}
					    },
						
						baseTemplateDownloadPath + item.getTemplateId() + "/"					
				);
				
				// Runs whether or not the download succeeded, so a failed id also leaves the
				// updating list.
				SharedPreferencesHelper.deleteUpdateTempletListId(item.getTemplateId());
				Log.i("UpdateTemplateTask", "lsit2 : " + SharedPreferencesHelper.getUpdatingTempletListId());
				if (isuccess) {
					Log.i("UpdateTemplateTask", "success");
					SharedPreferencesHelper.setUpdatedTempletListId(item.getTemplateId());
				}		
			}
		}
		
		private void changeProgress(int progress) {
			// Only 101 is acted on; summary.js is written on every completion without the
			// existence check DownLoadTemplateService makes.
			if (progress == 101) {
				File file = new File(baseTemplateDownloadPath + item.getTemplateId() + "/summary.js");// 文件路径(包括文件名称)
				LocalTemplateHelper.saveSummary(file, item);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdownNow interrupts any running download tasks.
		exec.shutdownNow();
		exec = null;
	}
	
	/**
	 * 获取下载中的map
	 * @return
	 */
	public ConcurrentHashMap<Integer, DownLoadThemeItem> getDownLoadMap() {
		return map;
	}
	
}
