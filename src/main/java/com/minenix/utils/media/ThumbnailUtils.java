/*
 * Keeps an in-memory map from media-store image id to the file path of that image's system
 * thumbnail, and returns those paths on request. initSysThumbnailCache fills the map in one pass
 * over the external thumbnails table. getThumbnail4Path reads the map and, when allowed, calls
 * genThumbnail, which has the media provider create a missing thumbnail and then reads its row
 * back into the map. The map is a ConcurrentHashMap, so the shared instance from inst() can be
 * read and updated from several threads.
 */
package com.minenix.utils.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.minenix.utils.common.CloseUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThumbnailUtils {

    private static ThumbnailUtils _inst;

    /**
     * Keyed by IMAGE_ID, the id of the source image, not the thumbnail row's own _ID; every model
     * stored here carries id 0.
     */
    private Map<Integer, ThumbnailModel> mapSysThumbnailCache;

    public ThumbnailUtils() {
        mapSysThumbnailCache = new ConcurrentHashMap<Integer, ThumbnailModel>();
    }

    public static synchronized ThumbnailUtils inst() {
        if (_inst == null) {
            _inst = new ThumbnailUtils();
        }
        return _inst;
    }

    /**
     * Each row overwrites any earlier entry for the same image id, so when an image has several
     * thumbnail rows the last one in cursor order wins. The cursor is closed even if a column read
     * throws.
     */
    public void initSysThumbnailCache(Context context) {
        Cursor cur = null;
        final ContentResolver cr = context.getContentResolver();
        try {
            final String[] projection = new String[] {
                    MediaStore.Images.Thumbnails._ID,
                    MediaStore.Images.Thumbnails.IMAGE_ID,
                    MediaStore.Images.Thumbnails.DATA
            };

            cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);

            if (cur != null && cur.moveToFirst()) {
                final int image_idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                final int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

                do {
                    final int image_id = cur.getInt(image_idColumn);
                    final String image_path = cur.getString(dataColumn);

                    ThumbnailModel tmModel = new ThumbnailModel();
                    tmModel.setId(0);
                    tmModel.setImageId(image_id);
                    tmModel.setPath(image_path);

                    mapSysThumbnailCache.put(image_id, tmModel);

                } while (cur.moveToNext());
            }
        } finally {
            CloseUtils.close(cur);
        }
    }

    public String getThumbnail4Path(Context context, int id) {
        return getThumbnail4Path(context, id, true, false);
    }

    /**
     * Example: with isAutoGen and isCheckExists both true, an id absent from the map triggers
     * genThumbnail and a second lookup. If that path then fails ImageUtils.isImageExists,
     * generation is tried once more, and null is returned if the file still can't be read. With
     * isAutoGen false nothing is generated, and a missing entry, or an unreadable one when
     * checking, gives null.
     */
    public String getThumbnail4Path(Context context, int id, boolean isAutoGen, boolean isCheckExists) {
        String fn = _getThumbnail4Path(id);
        if (fn == null) {
            if (!isAutoGen) {
                return fn;
            }
            genThumbnail(context, id);
            fn = _getThumbnail4Path(id);
        }
        if (!isCheckExists) {
            return fn;
        }
        if (fn == null || !ImageUtils.isImageExists(context, fn)) {
            if (!isAutoGen) {
                return null;
            }
            genThumbnail(context, id);
            fn = _getThumbnail4Path(id);
            if (fn != null && !ImageUtils.isImageExists(context, fn)) {
                fn = null;
            }
        }
        return fn;
    }

    private String _getThumbnail4Path(int id) {
        String fn = null;
        if (mapSysThumbnailCache.containsKey(id) && mapSysThumbnailCache.get(id) != null && mapSysThumbnailCache.get(id) != null) {
            fn = mapSysThumbnailCache.get(id).getPath();
        }
        return fn;
    }

    /**
     * The bitmap from getThumbnail is not used; the call has the provider produce the MINI_KIND
     * thumbnail so the query below can find its row. Only the first matching row is cached,
     * replacing any older entry for this id, and the map is left unchanged when no row is found.
     */
    private void genThumbnail(Context context, int id) {
        Bitmap bmp = null;
        try {
            bmp = MediaStore.Images.Thumbnails.getThumbnail(
                    context.getContentResolver(),
                    id,
                    MediaStore.Images.Thumbnails.MINI_KIND,
                    null);
        } finally {
            CloseUtils.close(bmp);
        }
        //加入缓存

        Cursor cur = null;
        final String[] projection = new String[] {
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA
        };

        try {
            cur = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    projection,
                    MediaStore.Images.Thumbnails.IMAGE_ID + "=" + id,
                    null,
                    null);

            if (cur != null && cur.moveToFirst()) {
                final int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

                final String tpath = cur.getString(dataColumn);

                ThumbnailModel tmModel = new ThumbnailModel();
                tmModel.setId(0);
                tmModel.setImageId(id);
                tmModel.setPath(tpath);

                mapSysThumbnailCache.put(id, tmModel);
            }
        } finally {
            CloseUtils.close(cur);
        }
    }

    public static class ThumbnailModel {
        private int imageId;
        private int id;
        private String path;

        public int getImageId() {
            return imageId;
        }

        public void setImageId(int imageId) {
            this.imageId = imageId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public Uri getUri() {
            Uri uri = null;
            if (path != null) {
                uri = Uri.parse("file://" + path);
            }
            return uri;
        }
    }

}
