/*
 * Loads the device's MediaStore images and groups them into albums keyed by bucket display name.
 * The map overload runs the query and does the grouping; the list overload wraps it and copies the
 * resulting albums out, and inst() hands out one shared instance created on first call.
 */
package com.minenix.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.minenix.model.AlbumModel;
import com.minenix.model.ImageModel;
import com.minenix.utils.common.CloseUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaHelper {
        private static final String COL_DATE_MODIFIED = "date_modified"; // 更新时间
        private static final String COL_ID = "_id";
        private static final String COL_PICTURE_PATH = "_data"; // 图片路径
        private static final String COL_BUCKET_ID = "bucket_id"; // 相册ID
        private static final String COL_BUCKET_DISPLAY_NAME = "bucket_display_name";// 相册名称

        /**
         * 加载所有相册
         * @param context
         * @param mapAlbum
         */
        public void loadAlbums4Picture(Context context, Map<String, AlbumModel> mapAlbum){
            Cursor cursor = null;
            ContentResolver cr = context.getContentResolver();
            try{
                // Rows come back newest-modified first, so each album's image list ends up in that
                // order too.
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
                        null, COL_DATE_MODIFIED + " DESC");
                // The map is cleared only after the query returns, so the early returns below
                // leave it empty rather than still holding older albums.
                mapAlbum.clear();
                if (cursor == null){
                    return ;
                }
                if (!cursor.moveToFirst()){
                    return;
                }

                int col_id = cursor.getColumnIndex(COL_ID);
                int col_path = cursor.getColumnIndex(COL_PICTURE_PATH);
                int col_bucket = cursor.getColumnIndex(COL_BUCKET_DISPLAY_NAME);
                int col_bucket_id = cursor.getColumnIndex(COL_BUCKET_ID);

                // If the id, path or name column is missing, the map is left empty.
                if (col_id < 0 || col_path < 0 || col_bucket < 0)
                    return;

                do {
                    int _id = cursor.getInt(col_id);
                    String path = cursor.getString(col_path);
                    String bucket = cursor.getString(col_bucket);
                    int bucketId = cursor.getInt(col_bucket_id);
                    ImageModel img = new ImageModel();
                    img.set_id(_id);
                    img.setPath(path);
                    img.setBucket(bucket);
                    AlbumModel albumModel = null;
                    // Albums are keyed by display name, so two buckets with the same name merge
                    // into one AlbumModel, which carries the bucket id of the first such row seen,
                    // i.e. the newest.
                    if (!mapAlbum.containsKey(bucket)) {
                        albumModel = new AlbumModel();
                        albumModel.setBucket(bucket);
                        albumModel.setBucketId(bucketId);
                        mapAlbum.put(bucket, albumModel);
                    } else {
                        albumModel = mapAlbum.get(bucket);
                    }
                    albumModel.getListImage().add(img);
                } while (cursor.moveToNext());
            } finally{
                CloseUtils.close(cursor);
            }
        }

        public void loadAlbums4Picture(Context context, List<AlbumModel> listAlbums){
            Map<String, AlbumModel> mapAlbum = new HashMap<String, AlbumModel>();
            loadAlbums4Picture(context, mapAlbum);
            // Album order in the list follows HashMap iteration and is unspecified.
            listAlbums.clear();
            listAlbums.addAll(mapAlbum.values());
        }

        private static MediaHelper _inst = null;
        /**
         * Creates the instance on the first call and returns that same one on every later call.
         */
        public static MediaHelper inst(){
            if (_inst == null)
                _inst = new MediaHelper();
            return _inst;
        }
    }
