/*
 * Runs theme downloads in the background. Each start intent carries a DownLoadThemeItem, which is
 * queued on a thread pool unless the static map already holds its template id. A task fetches the
 * theme archive and, only if that succeeds, the music file, sending every progress report through
 * changeProgress. That method stores progress on the item and posts a DownLoadInfoEvent on the
 * EventBus. At -1 or at the end it drops the item from the map, so the same template can be
 * started again.
 */
package com.minenix.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.minenix.eventbus.DownLoadInfoEvent;
import com.minenix.helper.DownloadHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.LocalTemplateHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.model.DownLoadThemeItem;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoadService extends Service {
	
	public static int TYPE_GETPROGRESS = 1;
	/**
	 * Static so other code can read in-progress items by template id. It is replaced with an empty
	 * map each time the service is created.
	 */
	public static ConcurrentHashMap<Integer, DownLoadThemeItem> map;
	private ExecutorService exec;
	private String baseTemplateDownloadPath;
	private String baseMusicDownloadPath;
	private String zipFileName;

	public DownLoadService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		exec = Executors.newCachedThreadPool();
		map = new ConcurrentHashMap<Integer, DownLoadThemeItem>();
		// Theme files go under themes/<templateId>/ and music under musics/<musicId>, both below
		// the root path.
		baseTemplateDownloadPath = FilePathHelper
				.getRootPath()
				+ "/v1/themes/";
		baseMusicDownloadPath = FilePathHelper
				.getRootPath()
				+ "/v1/musics/";
		// Archive name prefix, so template 5 is saved as "temp5".
		zipFileName = "temp";
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky service can be restarted with a null intent, which is skipped here.
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			DownLoadThemeItem item = (DownLoadThemeItem) bundle.getSerializable("downLoadThemeItem");
			if(item!=null){
				startDownLoad(item);
			}
		}
		return START_STICKY ;
	}

	public void startDownLoad(DownLoadThemeItem item){
		// Requests are deduplicated by template id, so a second request while one is running is
		// dropped.
		if(map.containsKey(item.getTemplateId())){
			//already down load
		}else{
			map.put(item.getTemplateId(), item);
			exec.execute(new DownLoadTheme(item));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupts running tasks instead of waiting for them.
		exec.shutdownNow();
		exec = null;
	}

	public ConcurrentHashMap<Integer, DownLoadThemeItem> getDownLoadMap(){
		return map;
	}

	class DownLoadTheme implements Runnable {
		private DownLoadInfoEvent downLoadInfo;
		private DownLoadThemeItem item;
		public DownLoadTheme(DownLoadThemeItem item){
			this.item = item;
			// One event object per task, updated and posted again on each progress report.
			downLoadInfo = new DownLoadInfoEvent();
			downLoadInfo.setId(item.getTemplateId());
		}
		@Override
		public void run() {
			if(item!=null){
				boolean isDownLoad = DownloadHelper
						.download(item.getTemplateDownloadUrl(),
								baseTemplateDownloadPath, zipFileName
										+ item.getTemplateId(), true,
								baseTemplateDownloadPath
										+ item.getTemplateId() + "/", 0, 79,
								new DownloadHelper.OnDownloadChangeListener() {
									@Override
									public void onChangeDownLoad(int progress) {
										changeProgress(progress);
									}

								}, baseTemplateDownloadPath
										+ item.getTemplateId() + "/");
				// The music file is fetched only after the theme download returns true, and its
				// own result is not checked.
				if(isDownLoad){
					DownloadHelper.download(item.getMusicUrl(), baseMusicDownloadPath
							+ item.getMusicId(), item.getMusicId()+".mp3", false, "", 80,
							20, new DownloadHelper.OnDownloadChangeListener() {
								@Override
								public void onChangeDownLoad(int progress) {
									changeProgress(progress);
								}

							}, baseTemplateDownloadPath + item.getTemplateId() + "/",
							baseMusicDownloadPath
									+ item.getMusicId());
				}
			}
		}

		private void changeProgress(int progress){
			// A report of 100 becomes 101. It also records the template id in preferences and
			// writes summary.js when the theme folder has none.
			if(progress==100){
				progress = 101;
				SharedPreferencesHelper.setTempletListId(downLoadInfo.getId());
				File file = new File(baseTemplateDownloadPath
						+ item.getTemplateId() + "/summary.js");
				if (!file.exists()) {
					LocalTemplateHelper.saveSummary(file, item);
				}
			}
			// Any other value is an in-flight progress kept on the item for code that reads the
			// map.
			if(progress==-1||progress==101){
				//下载完成或失败，将其从map中移除
				DownLoadService.map.remove(item.getTemplateId());
			}else{
				item.setProgress(progress);
			}

			downLoadInfo.setProgress(progress);
			EventBus.getDefault().post(downLoadInfo);
		}
	}
}
