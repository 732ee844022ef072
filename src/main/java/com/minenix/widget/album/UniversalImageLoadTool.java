/*
 * Static helpers over the ImageLoader singleton: one reports whether it is initialised, the other
 * empties its memory cache.
 */
package com.minenix.widget.album;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The state of the shared ImageLoader.
 */
public class UniversalImageLoadTool {

    public static boolean checkImageLoader() {
        return ImageLoader.getInstance().isInited();
    }

    public static void clear() {
        ImageLoader.getInstance().clearMemoryCache();
    }
}
