/*
 * Lazily creates one shared instance and a static HashMap from long download ids to strings. Both
 * are built in getInstance, so the map exists whenever an instance is obtained.
 */
package com.minenix.widget.downloadtheme;

import java.util.HashMap;
import java.util.Map;

/**
 * description: 记录下载 id 的单例
 */
public class DownloadTempletInstance {
	private static DownloadTempletInstance mInstance = null;
	
	private static Map<Long, String> downloads = null;
	
	public static DownloadTempletInstance getInstance(){
		if(null == mInstance){
			mInstance = new DownloadTempletInstance();
		}
		
		if(null == downloads){
			downloads = new HashMap<Long, String>();
		}
		return mInstance;
	}
	
	/**
	 * Returns the live map itself, so every caller sees the same additions and removals.
	 */
	public Map<Long, String> getDownloadIds(){
		return downloads;
	}
}
