/*
 * Holds one page of theme entries, with pn, ps and total stored as given, and answers lookups over
 * objs. getNames copies names in list order. getUrl and getID take the first item whose name
 * contains the argument, and getUrlByID needs an exact id. A null list or no match yields a fixed
 * URL or the id 12.
 */
package com.minenix.model;

import java.util.ArrayList;

/**
 * 相册主题
 */
public class ThemeInfo {
	private static final int DEFAULTTHEMEID = 12;
	public  int pn;
	public  int ps;
	public  int total;
	public  ArrayList<ItemInfo> objs;

	/**
	 * Static nested, so items can be built without a ThemeInfo instance.
	 */
	public static class ItemInfo extends DownloadItem {
		public String description;
		public int type;
		public String tag;
		public int minPhotoNum;
		public int maxPhotoNum;
		public int musicId;
		public String createTime;
		public int downloadTimes;
		public int useTimes;
		public int ver;


		/**
		 * Prints only the fields declared here, so the inherited id, name and url are left out.
		 */
		@Override
		public String toString() {
		return "ItemInfo [description=" + description + ", type=" + type
				+ ", tag=" + tag + ", musicId=" + musicId + ", minPhotoNum="
				+ minPhotoNum + ", maxPhotoNum=" + maxPhotoNum
				+ ", downloadTimes=" + downloadTimes + ", useTimes=" + useTimes

				+ ", ver=" + ver + ", createTime=" + createTime + "]";
}
	}

	public String[] getNames() {
		String[] names = null;
		if (objs == null)
			return names;
		int length = objs.size();
		names = new String[length];
		int i = 0;
		for (ItemInfo info : objs) {
			names[i] = info.name;
			// Same wrap as in MusicInfo: with 2 items the index goes 0,1,0, and the last value is
			// never used.
			i = ++i % length;
		}
		return names;
	}
	
	public String getUrl(String name){
		if (objs==null) {
			return "http://app.example/data/music/6dd6dd05-d451-408b-bf27-7f71045b0770.mp3";
		}else{
			for(ItemInfo i : objs){
				if(i.name.contains(name)){
					return i.url;
				}
			}
			return "http://app.example/data/music/6dd6dd05-d451-408b-bf27-7f71045b0770.mp3";
		}
		
	}
	
	public String getUrlByID(int id){
		if (objs==null) {
			return "http://app.example/data/music/6dd6dd05-d451-408b-bf27-7f71045b0770.mp3";
		}else{
			for (ItemInfo info : objs) {
				if (info.id==id) {
					return info.url;
				}
			}
			
			return "http://app.example/data/music/6dd6dd05-d451-408b-bf27-7f71045b0770.mp3";
		}
	}
	
	public int getID(String name){
		int id = DEFAULTTHEMEID;
		if (objs!=null) {
			for(ItemInfo i : objs){
				// The match is case-sensitive and by substring, so the query "Sea" selects the
				// first theme whose name holds it anywhere, such as "Blue Sea".
				if(i.name.contains(name)){
					id = i.id;
					break;
				}
			}
			
		}
		return id;
	}
}
