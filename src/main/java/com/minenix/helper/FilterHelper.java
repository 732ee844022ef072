/*
 * Applies one of six fixed colour presets to an image file and saves the result as a JPEG. inst
 * creates the singleton once and init fills the preset list. dofilter takes a preset by index and
 * sets hue, colour balance, saturation, brightness and contrast filters from it. It chains those
 * filters in ImageFilters and decodes the source with decodeBmp. It then writes the result with
 * saveBitmapCompress and hands both bitmaps to CloseUtils.close.
 */
package com.minenix.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.minenix.imagefilter.BrightnessmtFilter;
import com.minenix.imagefilter.ColorBalanceMtFilter;
import com.minenix.imagefilter.ContrastmtFilter;
import com.minenix.imagefilter.HuemtFilter;
import com.minenix.imagefilter.ImageFilters;
import com.minenix.imagefilter.SaturationMtFilter;
import com.minenix.model.FilterData;
import com.minenix.utils.common.CloseUtils;
import com.minenix.utils.common.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FilterHelper {
    /**
     * Looked up by index in dofilter; the list order comes from the add calls in init.
     */
    private List<FilterData> filterConfigs = new ArrayList<FilterData>();
    private static FilterHelper _inst = null;

    /**
     * The first call constructs the instance and runs init exactly once; later calls return the
     * same instance.
     */
    public static FilterHelper inst() {
        if (_inst == null) {
            _inst = new FilterHelper();
            _inst.init();
        }
        return _inst;
    }

    private void init() {

        // Arguments follow the FilterData constructor's order, and dofilter reads them back
        // through its getters.
        FilterData filterData1 = new FilterData((float)1,(float)1,(float)1,(float)1,(float)1,(float)1,1);
        FilterData filterData = new FilterData((float) 1.3, (float) 34.200012, (float) 1.24, (float) 1.07, (float) 0.66, (float) 0.74, -14);
        FilterData filterData2 = new FilterData((float) 0, (float) 16.200012, (float) 1.07, (float) 1.16, (float) 0.89, (float) 0.64, -18);
        FilterData filterData3 = new FilterData((float) 0.84, (float) 3.5999908, (float) 1.36, (float) 1.64, (float) 0.66, (float) 0.54, -18);
        FilterData filterData4 = new FilterData((float) 0.54, (float) -14.399994, (float) 1.38, (float) 1.55, (float) 0.71, (float) 0.75, -18);
        FilterData filterData5 = new FilterData((float) 0.48, (float) 14.400009, (float) 1.04, (float) 1.71, (float) 0.78, (float) 0.54, -18);

        // The add order fixes the indexes: filterData1 is 0, filterData is 1, and filterData2 to
        // filterData5 are 2 to 5.
        filterConfigs.add(filterData1);
        filterConfigs.add(filterData);
        filterConfigs.add(filterData2);
        filterConfigs.add(filterData3);
        filterConfigs.add(filterData4);
        filterConfigs.add(filterData5);
    }

    public void dofilter(String src, String dest, int index) {

        ImageFilters mAllFilter = new ImageFilters();
        mAllFilter.reset();

        // An index outside 0 to 5 throws IndexOutOfBoundsException here, outside the try block, so
        // it reaches the caller.
        FilterData filterData = filterConfigs.get(index);
        BrightnessmtFilter mBrightnessmtFilter = new BrightnessmtFilter();
        SaturationMtFilter mSaturationMtFilter = new SaturationMtFilter();
        ContrastmtFilter mContrastmtFilter = new ContrastmtFilter();
        HuemtFilter mHuemtFilter = new HuemtFilter();
        ColorBalanceMtFilter mColorBalanceMtFilter = new ColorBalanceMtFilter();

        mColorBalanceMtFilter.SetFilter(filterData.getR(), filterData.getG(), filterData.getB());
        mSaturationMtFilter.SetFilter(filterData.getmSaturationValue());
        mContrastmtFilter.SetFilter(filterData.getmContrastmtFilterValue());
        mHuemtFilter.SetFilter(filterData.getmHuemtFilter());
        mBrightnessmtFilter.SetFilter(filterData.getmBrightnessValue());

        // Filters are added in this order, hue first and contrast last, which differs from the
        // order they were configured above.
        mAllFilter.addFilter(mHuemtFilter);
        mAllFilter.addFilter(mColorBalanceMtFilter);
        mAllFilter.addFilter(mSaturationMtFilter);
        mAllFilter.addFilter(mBrightnessmtFilter);
        mAllFilter.addFilter(mContrastmtFilter);
        Bitmap srcbmp = null;
        Bitmap descbmp = null;
        try {
            srcbmp = decodeBmp(src);

            // A missing or undecodable source ends the call with no output file written.
            if (srcbmp == null) return;
            descbmp = mAllFilter.handleImage(srcbmp);
            // Quality 100 is the top JPEG setting; the catch below discards any exception from
            // filtering or saving.
            saveBitmapCompress(descbmp, dest, 100);
        } catch (Exception e) {
        } finally {
            // Runs on every path, including the early return, so whichever bitmaps were created
            // are handed to CloseUtils.
            CloseUtils.close(srcbmp);
            CloseUtils.close(descbmp);
        }
    }

    /**
     * Decodes at full size (inSampleSize 1) in RGB_565, two bytes per pixel with no alpha. Returns
     * null when the file is missing or the data cannot be decoded.
     */
    public static Bitmap decodeBmp(String filename) {

        Bitmap bmp = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(filename));
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            bmp = BitmapFactory.decodeStream(fis, null, opts);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(fis);
        }
        return bmp;
    }

    // 将Bitmap压缩至文件
    public static boolean saveBitmapCompress(Bitmap bitmap, String filename, int quality) {
        // A null bitmap or filename returns false before any file is touched.
        if (bitmap == null) return false;
        if (filename == null) return false;
        File file = new File(filename);
        boolean result = false;
        FileOutputStream fos = null;
        try {
            FileUtils.createNewFile(file);
            fos = new FileOutputStream(file);
            // Always writes JPEG whatever the file extension. The result is true only when
            // compress succeeds and flush does not throw.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                fos.flush();
                result = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(fos);
        }
        return result;
    }
}
