/*
 * Runs as a started service that downloads font files on a cached thread pool and sends progress
 * through EventBus. Each request carries a Font extra. A static map keyed by font id blocks
 * duplicate downloads while one is running. Each task's callback updates the Font's progress and
 * removes the id when the download completes or fails.
 */
package com.minenix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.minenix.eventbus.DownLoadFontInfoEvent;
import com.minenix.helper.DownloadHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.model.Font;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载字体
 */
public class DownLoadFontService extends Service {
	public static int TYPE_GETPROGRESS = 1;
	/**
	 * Shared static view of downloads in progress. It is created anew in onCreate, so it is null
	 * until the service first starts.
	 */
	public static ConcurrentHashMap<Long, Font> map;
	private ExecutorService exec;
	/**字体下载路径*/
	private String baseFontDownloadPath;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Downloads run concurrently, one pooled thread each.
		exec = Executors.newCachedThreadPool();
		map = new ConcurrentHashMap<Long, Font>();
		baseFontDownloadPath = FilePathHelper.getPath4Font();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			Font item = (Font) intent.getExtras().getSerializable("downLoadFont");
			if (item != null) {
				startDownLoad(item);
			}
		}
		// The system may redeliver a null intent after restarting the service; the null check
		// covers that case.
		return START_STICKY;
	}
	public void startDownLoad(Font item) {
		// Repeated requests for an id already downloading are dropped.
		if (!map.containsKey(item.getId())) {
			map.put(item.getId(), item);
			exec.execute(new DownLoadFont(item));
		}
	}
	class DownLoadFont implements Runnable {

		private Font item;
		private DownLoadFontInfoEvent downLoadInfo;

		public DownLoadFont(Font item) {
			this.item = item;
			downLoadInfo = new DownLoadFontInfoEvent();
			// Converts the long id to int for the event, so ids outside int range wrap around.
			downLoadInfo.setId((int) item.getId());
		}

		@Override
		public void run() {
			if (item != null) {
				// Saves to "<id>.ttf" in a folder named by the id under the font path, passing
				// false and an empty string where the sticker service passes true and a folder.
				DownloadHelper.download(item.getUrl(), baseFontDownloadPath + item.getId(),
						item.getId()+".ttf", false,  "", 0, 100,
						new DownloadHelper.OnDownloadChangeListener() {
							@Override
							public void onChangeDownLoad(int progress) {
								changeProgress(progress);
							}
						}, baseFontDownloadPath + item.getId() + "/");
			}
		}

		/**
		 * 发送回改变的进度
		 */
		private void changeProgress(int progress) {
			// A reported 100 is posted as 101. Both 101 and -1 remove the id; any other value is
			// stored on the Font. For example, 30 stores 30, and -1 removes the entry and posts
			// -1.
			if (progress == 100) {
				progress = 101;
			}
			if (progress == -1 || progress == 101) {
				map.remove(item.getId());
			} else {
				item.setProgress(progress);
			}
			downLoadInfo.setProgress(progress);
			EventBus.getDefault().post(downLoadInfo);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops pending and running tasks; the map keeps its entries.
		exec.shutdownNow();
		exec = null;
	}

	// 返回一个map
	public ConcurrentHashMap<Long, Font> getDownLoadMap() {
		return map;
	}
}
