/*
 * Sets up the shared ImageLoader singleton only when UniversalImageLoadTool reports it is not yet
 * initialized. The configuration names disk files by MD5, drops disk entries older than fifteen
 * days, keeps one size per image in memory, runs the newest requests first and fetches through the
 * app's own downloader.
 */
package com.minenix.widget.album;

import android.content.Context;

import com.minenix.app.AppCtx;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class CheckImageLoaderConfiguration {
    //图片缓存时长：15天（单位：秒）
    private static final long discCacheLimitTime = 15 * 24 * 60 * 60;

    /**
     * ImageLoader 未初始化时进行配置
     *
     * @param context
     */
    public static void checkImageLoaderConfiguration(Context context) {
        boolean isInited = UniversalImageLoadTool.checkImageLoader();

        if (!isInited) {
            // LIFO means the most recently queued image is loaded first, ahead of older pending
            // requests.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY)
                    .denyCacheImageMultipleSizesInMemory()// 拒绝 缓存 多个 大小
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .discCache(new LimitedAgeDiscCache(StorageUtils.getCacheDirectory(context), discCacheLimitTime))
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .imageDownloader(AppCtx.getInstance().getImageDownloader())
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

}
