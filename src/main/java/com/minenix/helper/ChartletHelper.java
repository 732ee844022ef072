/*
 * Works out which stickers are downloaded from the numeric folder names under the sticker path,
 * and tags sticker lists with download progress. It also filters out unnamed entries and removes
 * duplicate sticker items by id. Progress combines the download service's live map with the folder
 * scan, and a finished download wins over any in-flight value.
 */
package com.minenix.helper;

import android.util.SparseArray;

import com.minenix.model.Chartlet;
import com.minenix.model.ProductData;
import com.minenix.service.DownLoadChartletService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartletHelper {


    /**
     * 文件夹中的贴纸id获取
     */
    public static List<Long> getDownloadedChartlet() {
        List<Long> list = new ArrayList<>();
        File file = new File(FilePathHelper.getPath4Chartlet());
        // A missing folder is created and an empty list returned.
        if (!file.exists()) {
            file.mkdir();
        } else if (file.exists() && file.isDirectory()
                && file.listFiles().length > 0) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    try {
                        // Folder entries whose names are not numbers are skipped.
                        list.add(Long.parseLong(files[i].getName()));
                    } catch (Exception e) {

                    }
                }
            }
        }
        return list;
    }

    /**
     * 判断集合中的每一个贴纸是否正在下载或已经下载
     */
    public static List<Chartlet> getProgressChartletList(
            Map<String, List<Chartlet>> map) {
        List<Chartlet> contentList = new ArrayList<>();
        List<Long> downloadedList = getDownloadedChartlet();

        // Flattens every group into one list, in the map's key order.
        for (String key : map.keySet()) {
            List<Chartlet> list = map.get(key);
            for (int i = 0; i < list.size(); i++) {
                Chartlet chartlet = list.get(i);
                if (DownLoadChartletService.map != null
                        && (DownLoadChartletService.map.containsKey(chartlet
                        .getId()))) {
                    // Progress is the service's value while downloading and -1 when not
                    // downloading; it becomes 101 once the sticker's folder exists, which
                    // overrides both.
                    chartlet.setProgress(DownLoadChartletService.map.get(
                            chartlet.getId()).getProgress());
                } else {
                    chartlet.setProgress(-1);
                }

                if (downloadedList.contains(chartlet.getId())) {
                    chartlet.setProgress(101);
                }
                contentList.add(chartlet);
            }
        }

        return contentList;
    }

    /**
     * 贴纸集合中去掉名称为空的项
     */
    public static List<Chartlet> getProgressChartletList(List<Chartlet> list) {
        List<Chartlet> contentList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName() != null) {
                contentList.add(list.get(i));
            }
        }
        return contentList;
    }

    /**
     * 贴纸集合中去掉名称为空的项，并修正位置
     */
    public static SparseArray<List<Chartlet>> getProgressChartletList(List<Chartlet> list, int position) {
        List<Chartlet> contentList = new ArrayList<>();
        // Converts position from an index in the full list to one in the filtered list: each
        // unnamed item at or before it moves it down by one. Example: names a, null, b, null with
        // position 2 give position 1 and list [a, b].
        int startPosition = position;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName() != null) {
                contentList.add(list.get(i));
            }
            if ((startPosition >= i) && (list.get(i).getName() == null)) {
                position--;
            }
        }
        // The array holds one entry, keyed by the adjusted position.
        SparseArray<List<Chartlet>> map = new SparseArray<>();
        map.put(position, contentList);
        return map;
    }

    /**
     * 贴纸集合去重
     */
    public static ProductData simpleChartletItems(ProductData productData) {
        List<ProductData.ChartletItem> chartlets = productData
                .getDynamic_elements();
        // The first item per id is kept; a later duplicate with a non-null rurl overwrites the
        // kept item's rurl.
        Map<Long, ProductData.ChartletItem> chartletMap = new HashMap<>();
        for (int i = 0; i < chartlets.size(); i++) {
            ProductData.ChartletItem chartlet = chartlets.get(i);
            if (chartletMap.containsKey(chartlet.getId())) {
                if (chartlet.getRurl() != null) {
                    chartletMap.get(chartlet.getId()).setRurl(chartlet.getRurl());
                }
            } else {
                chartletMap.put(chartlet.getId(), chartlet);
            }
        }
        // The list is cleared and refilled, so its new order follows the HashMap's iteration
        // order, not the input order; the same productData object is returned.
        chartlets.clear();
        for (ProductData.ChartletItem chartletItem : chartletMap.values()) {
            chartlets.add(chartletItem);
        }
        return productData;
    }
}
