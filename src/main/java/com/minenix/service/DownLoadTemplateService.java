/*
 * Downloads a theme package, its music and its chartlets in the background and reports progress
 * through EventBus. onStartCommand takes a serialized item from the intent extras, and
 * startDownLoad queues one DownLoadTheme runnable per template id on a cached thread pool. The
 * static map both skips an id already in progress and holds each item's last progress. Each
 * runnable starts asynchronous chartlet lookups, downloads the theme zip, downloads the music
 * unless it is already stored, then waits for the lookups and downloads the chartlets.
 * changeProgress posts each step as a DownLoadInfoEvent and drops the map entry on -1 or on
 * completion.
 */
package com.minenix.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.volley.VolleyError;
import com.minenix.eventbus.DownLoadInfoEvent;
import com.minenix.helper.ChartletHelper;
import com.minenix.helper.DownloadHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.LocalTemplateHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.manager.ChartletManager;
import com.minenix.model.Chartlet;
import com.minenix.model.DownLoadThemeItem;
import com.minenix.model.TempletInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载主题服务
 */
public class DownLoadTemplateService extends Service {
    /**
     * 获取下载进度参数
     */
    public static int TYPE_GETPROGRESS = 1;

    /**
     * 用于存放下载的map
     */
    public static ConcurrentHashMap<Integer, DownLoadThemeItem> map;

    /**
     * A cached pool, so each queued theme gets a thread at once instead of waiting behind others;
     * onDestroy shuts it down and sets it to null.
     */
    private ExecutorService exec;

    /**
     * 下载路径
     */
    private String baseTemplateDownloadPath;

    /**
     * 音乐下载路径
     */
    private String baseMusicDownloadPath;

    /**
     * 下载zip包名
     */
    private String zipFileName;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        exec = Executors.newCachedThreadPool();
        // The static map is replaced on every onCreate, so entries from an earlier instance of the
        // service are discarded.
        map = new ConcurrentHashMap<Integer, DownLoadThemeItem>();
        // Theme zips are saved here as zipFileName plus the template id, with a subfolder named by
        // the id passed as their destination; music goes under the music path plus the music id.
        baseTemplateDownloadPath = FilePathHelper.getRootPath() + "/v1/themes/";
        baseMusicDownloadPath = FilePathHelper.getRootPath() + "/v1/musics/";
        zipFileName = "temp";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service after its process is killed and call
        // this with a null intent, which is why the intent is checked before its extras are read.
        if (intent != null) {
            Bundle bundleExtras = intent.getExtras();
            DownLoadThemeItem item = (DownLoadThemeItem) bundleExtras.getSerializable("downLoadThemeItem");
            if (item != null) {
                startDownLoad(item);
            }
        }
        return START_STICKY;
    }

    /**
     * 增加下载主题的任务
     *
     * @param item
     */
    public void startDownLoad(DownLoadThemeItem item) {
        // A template id already in the map is ignored, so the same theme is not queued again until
        // changeProgress removes its entry on -1 or completion.
        if (!map.containsKey(item.getTemplateId())) {
            map.put(item.getTemplateId(), item);
            exec.execute(new DownLoadTheme(item));
        }
    }

    /**
     * 下载主题runable
     */
    class DownLoadTheme implements Runnable {

        private DownLoadThemeItem item;

        private DownLoadInfoEvent downLoadInfo;

        /**
         * Created only when the summary lists chartlets; otherwise it stays null and the await is
         * never reached, because nowProgress then equals 100.
         */
        private CountDownLatch latch;

        /**
         * Maps chartlet id to URL; filled by the lookup callbacks, which run apart from this
         * task's thread, hence the concurrent map.
         */
        private ConcurrentHashMap<Long, String> chartletMap;

        /**
         * Set by any lookup that returns no chartlet, a chartlet without a URL, or an error; run
         * reads it only after the latch opens.
         */
        private volatile boolean chartletMissing;

        /**
         * Running total for the music and chartlet stages; each chartlet adds chartletProcess,
         * whether it was downloaded or already present.
         */
        private int nowProgress;

        public DownLoadTheme(DownLoadThemeItem item) {
            this.item = item;
            downLoadInfo = new DownLoadInfoEvent();
            downLoadInfo.setId(item.getTemplateId());

            chartletMap = new ConcurrentHashMap<Long, String>();
        }

        @Override
        public void run() {
            if (item != null) {
                // A null summary or an empty element list leaves the default split of 85 for the
                // template and 15 for the music.
                TempletInfo mt = DownloadHelper.readSummary(item);
                int templateProcess = 85;
                int chartletProcess = 2;
                int musicProcess = 15;

                if (mt != null && mt.getDynamic_elements() != null && mt.getDynamic_elements().size() != 0) {
                    List<Long> list = mt.getDynamic_elements();
                    // One count per chartlet id. Every lookup counts down; only a chartlet with a
                    // non-null URL is collected.
                    latch = new CountDownLatch(list.size());
                    for (int i = 0; i < list.size(); i++) {
                        // The lookups start before the theme download so they can finish while it
                        // runs; their callbacks only fill chartletMap and count down.
                        ChartletManager.getChartletById(list.get(i), new ChartletManager.OnGetChartletListener() {

                            @Override
                            public void onGetChartlet(Chartlet chartlet) {
                                if (chartlet != null && chartlet.getUrl() != null

                                        ) {
                                    chartletMap.put(chartlet.getId(), chartlet.getUrl());
                                } else {
                                    chartletMissing = true;
                                }
                                latch.countDown();
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                chartletMissing = true;
                                latch.countDown();
                            }

                        });
                    }
                    // Gives each chartlet 2 points after 15 for music. With 3 chartlets
                    // templateProcess is 100 - 6 - 15 = 79: the theme download gets 0 and 78, the
                    // music 79 and 15, nowProgress becomes 94, and the chartlets bring it to 96,
                    // 98 and 100.
                    templateProcess = 100 - mt.getDynamic_elements().size() * 2 - musicProcess;
                }

                boolean isuccess = DownloadHelper
                        .download(item.getTemplateDownloadUrl(), baseTemplateDownloadPath, zipFileName
                                        + item.getTemplateId(), true, baseTemplateDownloadPath + item.getTemplateId() + "/", 0,
                                templateProcess - 1, new DownloadHelper.OnDownloadChangeListener() {

                                    @Override
                                    public void onChangeDownLoad(int progress) {
                                        changeProgress(progress);
                                    }
                                },

                                baseTemplateDownloadPath + item.getTemplateId() + "/");

                // If the theme download fails, run stops here and posts nothing itself.
                if (isuccess) {
                    // Music already stored skips its download and jumps progress by musicProcess;
                    // with no chartlets that is 85 + 15 = 100, which changeProgress turns into
                    // completion.
                    if (LocalTemplateHelper.getDownloadedMusicId().contains(item.getMusicId())) {
                        changeProgress(templateProcess + musicProcess);
                    } else {
                        isuccess = DownloadHelper.download(item.getMusicUrl(), baseMusicDownloadPath
                                + item.getMusicId(), item.getMusicId() + ".mp3", false, "", templateProcess,
                                musicProcess, new DownloadHelper.OnDownloadChangeListener() {
                                    @Override
                                    public void onChangeDownLoad(int progress) {
                                        changeProgress(progress);
                                    }
                                }, baseTemplateDownloadPath + item.getTemplateId() + "/", baseMusicDownloadPath
                                + item.getMusicId()

                        );

                    }

                    if (isuccess) {
                        // Equals 100 exactly when the summary lists no chartlets, so both the
                        // latch and the chartlet stage are skipped.
                        nowProgress = templateProcess + musicProcess;
                        if (nowProgress < 100) {
                            // 下载表情包
                            try {
                                // Blocks until every lookup callback has counted down. On
                                // interrupt, the task stops without downloading chartlets.
                                latch.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // Restores the interrupt flag, set for instance by shutdownNow in
                                // onDestroy, before leaving the task.
                                Thread.currentThread().interrupt();
                                return;
                            }
                            if (chartletMissing) {
                                // A chartlet that could not be looked up fails the theme, as a
                                // failed chartlet download does.
                                changeProgress(-1);
                                return;
                            }
                            for (Long id : chartletMap.keySet()) {
                                // A chartlet already on disk only advances progress; if it is the
                                // last one, the value reaches 100 and completes the theme.
                                if (ChartletHelper.getDownloadedChartlet().contains(id)) {
                                    nowProgress = nowProgress + chartletProcess;
                                    changeProgress(nowProgress);
                                    continue;
                                }
                                String url = chartletMap.get(id);
                                // Each chartlet zip goes to the chartlet folder as "temp" plus its
                                // id, given a range that starts at nowProgress and spans
                                // chartletProcess.
                                isuccess = DownloadHelper.download(url, FilePathHelper.getPath4Chartlet(), "temp" + id, true,
                                        FilePathHelper.getPath4Chartlet() + id + "/", nowProgress, chartletProcess, new DownloadHelper.OnDownloadChangeListener() {
                                            @Override
                                            public void onChangeDownLoad(int progress) {
                                                changeProgress(progress);
                                            }
                                        }, FilePathHelper.getPath4Chartlet() + id + "/");
                                nowProgress = nowProgress + chartletProcess;
                                // A failed chartlet ends the loop, so the remaining chartlets are
                                // neither downloaded nor counted.
                                if (!isuccess) {
                                    break;
                                }
                            }
                        }
                    }
                }

            }
        }

        private void changeProgress(int progress) {

            // Every value from run and the download listeners ends here; 100 is turned into 101 so
            // the posted event marks completion apart from ordinary progress.
            if (progress == 100) {
                progress = 101;
                // 将主题的下载id编号写入本地
                SharedPreferencesHelper.setTempletListId(downLoadInfo.getId());

                // 当主题下载完成后，将主题的信息写入summary.js
                File file = new File(baseTemplateDownloadPath + item.getTemplateId() + "/summary.js");// 文件路径(包括文件名称)
                // summary.js is written only when the unpacked theme has none of its own.
                if (!file.exists()) {
                    LocalTemplateHelper.saveSummary(file, item);
                }
            }

            // Removing the entry on -1 or 101 lets the same template id be queued again; other
            // values are kept on the item for readers of the map.
            if (progress == -1 || progress == 101) {
                map.remove(item.getTemplateId());
            } else {
                item.setProgress(progress);
            }
            // The same DownLoadInfoEvent instance is posted each time, with only its progress
            // changed.
            downLoadInfo.setProgress(progress);
            // 发送下载信息
            EventBus.getDefault().post(downLoadInfo);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts running tasks; a task blocked in latch.await returns early, and
        // the static map keeps its entries.
        exec.shutdownNow();
        exec = null;
    }

    /**
     * Returns the static map itself, not a copy.
     */
    public ConcurrentHashMap<Integer, DownLoadThemeItem> getDownLoadMap() {
        return map;
    }

}
