/*
 * Callback contract for one file download: start with the total size, progress updates, pause and
 * resume, then success with the file, failure or cancellation.
 */
package com.minenix.widget.downloadtheme;

import java.io.File;

/**
 * @ClassName: DownloadListener
 * @Description: 文件下载进度监听接口
 */
public interface DownloadListener {
    void onPause();

    void onResume();

    void onSuccess(File file);

    void onStart(int totlesize);

    void onFail();

    void onProgress(int progress);

    void onCancel();
}
