/*
 * Runs as a started service that downloads sticker packages on a thread pool and reports progress
 * through EventBus. Callers start it with a Chartlet extra. A shared static map keyed by id holds
 * downloads in progress, so the same id is not queued twice. Each task's progress callback updates
 * the item and posts events, and removes the id when the download finishes or fails.
 */
package com.minenix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.minenix.eventbus.DownLoadChartletInfoEvent;
import com.minenix.helper.DownloadHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.model.Chartlet;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载贴纸
 */
public class DownLoadChartletService extends Service {
	public static int TYPE_GETPROGRESS = 1;
	/**
	 * Static and public, so other classes can read current downloads. It is replaced in each
	 * onCreate, so it is null before the first creation and empty after a re-creation.
	 */
	public static ConcurrentHashMap<Long, Chartlet> map;
	private ExecutorService exec;
	/**贴纸下载路径*/
	private String baseChartletDownloadPath;
	/** 压缩文件名称 */
	private String zipFileName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A cached pool starts a thread for each concurrent download and reuses idle ones.
		exec = Executors.newCachedThreadPool();
		map = new ConcurrentHashMap<Long, Chartlet>();
		baseChartletDownloadPath = FilePathHelper.getPath4Chartlet();
		zipFileName = "temp";
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			Chartlet item = (Chartlet) intent.getExtras().getSerializable("downLoadChartlet");
			if (item != null) {
				startDownLoad(item);
			}
		}
		// START_STICKY lets the system restart the service with a null intent, which the check
		// above skips.
		return START_STICKY;
	}
	public void startDownLoad(Chartlet item) {
		// A request for an id already in the map is ignored until that download ends and
		// changeProgress removes it.
		if (!map.containsKey(item.getId())) {
			map.put(item.getId(), item);
			exec.execute(new DownLoadChartlet(item));
		}
	}
	class DownLoadChartlet implements Runnable {

		private Chartlet item;
		private DownLoadChartletInfoEvent downLoadInfo;

		public DownLoadChartlet(Chartlet item) {
			this.item = item;
			downLoadInfo = new DownLoadChartletInfoEvent();
			// Narrows the long id to int for the event, so ids beyond int range wrap; for example
			// 4294967297 becomes 1.
			downLoadInfo.setId((int) item.getId());
		}

		@Override
		public void run() {
			if (item != null) {
				// The file is saved as "temp" plus the id in the base folder, with a per-id
				// subfolder passed as the other path arguments.
				DownloadHelper.download(item.getUrl(), baseChartletDownloadPath,
						zipFileName+item.getId(), true,  baseChartletDownloadPath + item.getId() + "/", 0, 100,
						new DownloadHelper.OnDownloadChangeListener() {


							@Override
							public void onChangeDownLoad(int progress) {
								changeProgress(progress);
							}
						}, baseChartletDownloadPath + item.getId() + "/");
			}
		}

		/**
		 * 发送回改变的进度
		 */
		private void changeProgress(int progress) {
			// Turns 100 into 101. Both 101 and -1 end the download and free the id for another
			// request; other values are stored on the item. For example, 57 stores and posts 57,
			// while 100 removes the entry and posts 101. The same event object is posted each
			// time.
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
		// Interrupts running downloads, but leaves the static map's entries in place.
		exec.shutdownNow();
		exec = null;
	}

	// 返回一个map
	public ConcurrentHashMap<Long, Chartlet> getDownLoadMap() {
		return map;
	}
}
