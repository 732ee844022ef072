/*
 * Combines the font folder on disk with DownLoadFontService's progress map to give each font a
 * status. getDownloadedFont treats every folder entry whose name parses as a long as a downloaded
 * font id. getProgressFontList sets progress on each given font in place. It uses the download
 * progress from the map, -1 when the font is not in the map, or 101 when the font is on disk.
 */
package com.minenix.helper;

import com.minenix.model.Font;
import com.minenix.service.DownLoadFontService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontHelper {
	public static List<Font> getDownloadedFont(){
		List<Font> list=new ArrayList<Font>();
		File dir=new File(FilePathHelper.getPath4Font());
		// mkdir creates only the last level; in that branch the method returns an empty list.
		if(!dir.exists()){
			dir.mkdir();
		}else {
			if(dir.exists()&&dir.isDirectory()){
				if(dir.listFiles().length>0){
					File[] fs=dir.listFiles();
					if(fs!=null){
						for(int i=0;i<fs.length;i++){
							Font font=new Font();
							try{
							// Entries whose names are not plain longs, such as "12.ttf", are
							// skipped by the continue.
							long id=Long.parseLong(fs[i].getName());
							font.setId(id);
							}catch (Exception e){
								continue;
							}
							list.add(font);
						}
					}
				}
			}
		}
		return list;
	}
	public static List<Font> getProgressFontList(List<Font> list){
		List<Font> fontList=new ArrayList<Font>();
		List<Font> downloadedList=getDownloadedFont();
		for(int i=0;i<list.size();i++){
			Font font = list.get(i);
			if(DownLoadFontService.map != null && DownLoadFontService.map.containsKey(font.getId())){
				font.setProgress(DownLoadFontService.map.get(font.getId()).getProgress());
			}else{
				font.setProgress(-1);
			}
			// This check runs after the progress lookup, so 101 replaces any in-progress value.
			for(int j=0;j<downloadedList.size();j++){
				if(downloadedList.get(j).getId()==font.getId()){
					font.setProgress(101);
				}
			}
			fontList.add(font);
		}
		return fontList;
	}
}
