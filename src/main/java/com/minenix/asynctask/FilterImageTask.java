/*
 * Applies an image filter to either one photo or a whole list of photos of a ProductData in the
 * background. Each result is written as a new time-stamped JPEG, and the photo's lurl is pointed
 * at it. The single-photo constructor leads to one SetPhotoCallBackEvent carrying the changed
 * photo as JSON. The list constructor leads to the whole ProductData being posted on EventBus. The
 * filter index passed to execute is kept in a field that filterOneImage reads for every photo.
 */
package com.minenix.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.minenix.eventbus.SetPhotoCallBackEvent;
import com.minenix.helper.DiyHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.FilterHelper;
import com.minenix.model.ProductData;
import com.minenix.utils.common.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class FilterImageTask extends AsyncTask<Integer,Void,String> {
    private ProductData.PhotoItem photoItem;
    private ProductData productData;
    private String saveBasePath,savePath;
    private List<ProductData.PhotoItem> photos;
    private int filterIndex = 0;

    public FilterImageTask(ProductData.PhotoItem photoItem, ProductData productData){
        this.photoItem = photoItem;
        this.productData = productData;
        saveBasePath = FilePathHelper.getPath4PdataFilter();
    }
    public FilterImageTask(List<ProductData.PhotoItem> photos,ProductData productData){
        this.photos = photos;
        this.productData = productData;
        saveBasePath = FilePathHelper.getPath4PdataFilter();
        // Only the batch constructor empties the filter folder, so filtering a single photo keeps
        // earlier filtered files on disk.
        FileUtils.delete(new File(saveBasePath));
    }
    @Override
    protected String doInBackground(Integer... params) {
        String result = null;
        // Indexes outside 0 to 6 skip all work and leave the result null, so no event is posted
        // and no lurl changes.
        if(params[0] >= 0 && params[0] <= 6) {

            final int index = params[0];
            filterIndex = index;
            if (photoItem != null) {
                for (int i = 0; i < productData.getPhotos().size(); i++) {
                    // Photos are matched by photoid, and only the first match is filtered and
                    // reported.
                    if (productData.getPhotos().get(i).getPhotoid() == photoItem.getPhotoid()) {
                        productData.getPhotos().get(i).setLurl(filterOneImage(photoItem));
                        Gson gson = new Gson();
                        String item = gson.toJson(productData.getPhotos().get(i));
                        SetPhotoCallBackEvent event = new SetPhotoCallBackEvent();
                        event.setItem(item);
                        event.setFilterPosition(index);
                        EventBus.getDefault().post(event);
                        break;
                    }
                }
            } else {
                Log.i("FilterImageTask", "photos  :  " + photos);
                for (int i = 0; i < photos.size(); i++) {
                    ProductData.PhotoItem photo = photos.get(i);
                    // The batch path writes into productData's list at the same position i. So
                    // photos must line up one to one with productData.getPhotos() and be no longer
                    // than it.
                    productData.getPhotos().get(i).setLurl(filterOneImage(photo));
                }
                EventBus.getDefault().post(productData);
            }
            result = "success";
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    private String filterOneImage(ProductData.PhotoItem photoItem){
        String path = DiyHelper.getAbslutePath(photoItem.getLurl());

        long time = System.currentTimeMillis();
        // savePath is overwritten for each image, and the file name is the current time in
        // milliseconds.
        savePath = saveBasePath + time  + ".jpg";
        FilterHelper.inst().dofilter(path,savePath,filterIndex);
        // Returns a relative path with the same time-stamped name, not savePath itself.
        return "../../../pdata/filterPhotos/" + time + ".jpg";
    }
}
