/*
 * Runs as a started service that downloads music as mp3 files and sends progress through EventBus.
 * It follows the same pattern as the sticker and font services: a static map keyed by the int
 * musicId blocks duplicate downloads, a cached pool runs each task, and the callback removes the
 * entry when the download ends or fails. It also writes log lines at creation, at each start
 * command and on each progress change.
 */
package com.minenix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.minenix.eventbus.DownLoadMusicInfoEvent;
import com.minenix.helper.DownloadHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.model.DownLoadMusicItem;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载音乐服务
 */
public class DownLoadMusicService extends Service {

	/**
	 * Keyed by Integer musicId, not a long id. It is recreated in onCreate, so entries do not
	 * survive a re-creation of the service.
	 */
	public static ConcurrentHashMap<Integer, DownLoadMusicItem> map;
	private ExecutorService exec;
	/**音乐下载路径*/
	private String baseMusicDownloadPath;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		exec = Executors.newCachedThreadPool();
		map = new ConcurrentHashMap<Integer, DownLoadMusicItem>();
		// Builds the folder from the root path plus a fixed subpath rather than a dedicated
		// helper.
		baseMusicDownloadPath = FilePathHelper.getRootPath()+ "/v1/musics/";
		Log.i("呵呵呵呵呵呵呵", "service   onCreate");
	}

	// 通知传过来的map有没有同id的有就算了 没有就添加到map里面
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("呵呵呵呵呵呵呵", "onStartCommand   onStartCommand  : ");
		if (intent != null) {
			DownLoadMusicItem item = (DownLoadMusicItem) intent.getExtras().getSerializable("downLoadMusicItem");
			Log.i("呵呵呵呵呵呵呵", "downLoadMusicItem   downLoadMusicItem  : " + item);
			if (item != null) {
				startDownLoad(item);
			}
		}
		// START_STICKY means a restart delivers a null intent, which is skipped above.
		return START_STICKY;
	}

	public void startDownLoad(DownLoadMusicItem item) {
		// The map check and insert make a second request for the same musicId a no-op while its
		// download is in the map.
		if (!map.containsKey(item.getMusicId())) {
			map.put(item.getMusicId(), item);
			exec.execute(new DownLoadMusic(item));
		}
	}

	class DownLoadMusic implements Runnable {
		private DownLoadMusicItem item;
		private DownLoadMusicInfoEvent downLoadInfo;
		public DownLoadMusic(DownLoadMusicItem item) {
			this.item = item;
			downLoadInfo = new DownLoadMusicInfoEvent();
			downLoadInfo.setId(item.getMusicId());
		}

		@Override
		public void run() {
			if (item != null) {
				// Saves "<musicId>.mp3" under a folder named by the id. Unlike the font and
				// sticker services, the final path argument has no trailing slash.
				DownloadHelper.download(item.getMusicUrl(), baseMusicDownloadPath + item.getMusicId(),
						item.getMusicId() + ".mp3", false,  "", 0, 100,
						new DownloadHelper.OnDownloadChangeListener() {
							@Override
							public void onChangeDownLoad(int progress) {
								Log.i("呵呵呵呵呵呵呵", "系在变换progress");
								changeProgress(progress);
							}
						}, baseMusicDownloadPath + item.getMusicId() );

			}
		}

		/**
		 * 发送回改变的进度
		 */
		private void changeProgress(int progress) {
			Log.i("呵呵呵呵呵呵呵", "eventBus   eventBus  : "+progress);
			// 100 becomes 101. Both 101 and -1 drop the id so it can be downloaded again; other
			// values are stored on the item. For example, 80 stores and posts 80, and 100 removes
			// the entry and posts 101.
			if (progress == 100) {
				progress = 101;
			}
			if (progress == -1 || progress == 101) {
				map.remove(item.getMusicId());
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
		// Interrupts download threads; the map is not cleared here.
		exec.shutdownNow();
		exec = null;
	}

	// 返回一个map
	public ConcurrentHashMap<Integer, DownLoadMusicItem> getDownLoadMap() {
		return map;
	}


}
