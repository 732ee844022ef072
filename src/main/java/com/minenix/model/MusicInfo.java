/*
 * Holds a parsed list of music entries and answers lookups over objs in list order. getNames
 * copies the names into an array. getUrl, getUrlByID and getID return the first match, or a fixed
 * URL or the id 12 when objs is null or nothing matches.
 */
package com.minenix.model;

import java.util.ArrayList;

public class MusicInfo {
	private static final int DEFAULTMUSICID = 12;
	public int total = 0;//总数
	public ArrayList<ItemInfo> objs;

	/**
	 * A non-static inner class, so each instance needs an enclosing MusicInfo.
	 */
	public class ItemInfo extends DownloadItem {
		public String createTime;
		public int downloadTimes;
		public String tag;
		public int useTimes;
		public int type;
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
			// The index is incremented and then wraps to 0 after the last slot. With 3 items it
			// goes 0,1,2,0, and the loop ends before the wrapped value is used. An empty list
			// never enters the loop, so there is no modulo by zero.
			i = ++i % length;
		}
		return names;
	}
	public String getUrl(String name){
		if (objs==null) {
			return "http://app.example/data/music/6dd6dd05-d451-408b-bf27-7f71045b0770.mp3";
		}else{
			for(ItemInfo i : objs){
				// This is a substring test, so "Rain" also matches "Summer Rain".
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
		int id = DEFAULTMUSICID;
		if (objs!=null) {
			for(ItemInfo i : objs){
				if(i.name.contains(name)){
					id = i.id;
					break;
				}
			}

		}
		return id;
	}
}
