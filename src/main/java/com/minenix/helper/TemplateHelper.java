/*
 * Converts between the Theme model and DownLoadThemeItem by copying the same twelve fields each
 * way, with tag mapped to tipName and newType to type. Going to an item it also sets a progress
 * value, taken from the downloaded template ids or from DownLoadTemplateService's shared static
 * map; the reverse conversion drops progress.
 */
package com.minenix.helper;

import com.minenix.model.DownLoadThemeItem;
import com.minenix.model.Theme;
import com.minenix.service.DownLoadTemplateService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TemplateHelper {

    /**
     * A null list yields an empty list rather than null; each element goes through the
     * single-theme overload, which fetches the downloaded ids again for every element.
     */
    public static List<DownLoadThemeItem> themeToItem(List<Theme> list){
        List<DownLoadThemeItem> result = null;
        if(list == null) {
            result = new ArrayList<DownLoadThemeItem>();
        } else {
            result = new ArrayList<DownLoadThemeItem>();
            for(int i=0;i<list.size();i++){
                result.add(themeToItem(list.get(i)));
            }
        }
        return result;
    }
    public static DownLoadThemeItem themeToItem(Theme theme) {
        List<Integer> templetIdList = DiyHelper.getDownloadedTemplateIds();

        DownLoadThemeItem item = new DownLoadThemeItem();
        item.setTemplateId(theme.getId());
        item.setMusicId(theme.getMusicId());
        item.setTemplateUrl(theme.getUrl());
        item.setMusicUrl(theme.getMusicUrl());
        item.setName(theme.getName());
        item.setTipName(theme.getTag());
        item.setVer(theme.getVer());
        item.setIsRecommend(theme.getIsRecommend());
        item.setSettings(theme.getSettings());
        item.setIsHot(theme.getIsHot());
        item.setIsNew(theme.getIsNew());
        item.setType(theme.getNewType());

        // Progress has three cases: an id in the downloaded list gets 101; otherwise a matching
        // entry in DownLoadTemplateService.map supplies its current progress; with no map or no
        // entry it gets -1.
        if(templetIdList.contains(theme.getId())){
            item.setProgress(101);
        } else {
            ConcurrentHashMap<Integer, DownLoadThemeItem> map = DownLoadTemplateService.map;
            if(map == null) {
                item.setProgress(-1);
            } else {
                DownLoadThemeItem tempItem = map.get(theme.getId());
                if(tempItem == null) {
                    item.setProgress(-1);
                } else if(tempItem != null) {
                    item.setProgress(tempItem.getProgress());
                }
            }
        }
        return item;
    }
    /**
     * Progress is not copied back, so a round trip through themeToItem and itemtoTheme keeps only
     * the twelve shared fields.
     */
    public static Theme itemtoTheme(DownLoadThemeItem item) {
        Theme theme = new Theme();
        theme.setId(item.getTemplateId());
        theme.setMusicId(item.getMusicId());
        theme.setUrl(item.getTemplateUrl());
        theme.setMusicUrl(item.getMusicUrl());
        theme.setName(item.getName());
        theme.setTag(item.getTipName());
        theme.setVer(item.getVer());
        theme.setIsRecommend(item.getIsRecommend());
        theme.setSettings(item.getSettings());
        theme.setIsHot(item.getIsHot());
        theme.setIsNew(item.getIsNew());
        theme.setNewType(item.getType());
        return theme;
    }
}
