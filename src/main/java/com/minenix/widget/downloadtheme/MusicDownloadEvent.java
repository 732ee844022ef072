/*
 * Mutable message carrying a music download's state, normally one of the four string constants,
 * together with a list position, progress value or file name. Each constructor fills the message
 * plus at most one other field.
 */
package com.minenix.widget.downloadtheme;

/**
 * description: 音乐下载状态与位置消息的封装
 */
public class MusicDownloadEvent {
	public static final String START = "start";
	public static final String DOWNLOADING = "downloading";
	public static final String SUCCESS = "success";
	public static final String FAILED = "failed";
	

	//位置
	public int position;
	
	//下载进度
	public int progress;
	
	//状态信息
	public String msg;
	
	//下载的文件名
	public String fileName;
	
	public MusicDownloadEvent(String msg){
		this.msg = msg;
	}
	
	/**
	 * No constructor takes the position, so it stays 0 until this is called.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public MusicDownloadEvent(String msg, int progress){
		this.msg = msg;
		this.progress = progress;
	}
	
	public MusicDownloadEvent(String msg, String fileName) {
		this.msg = msg;
		this.fileName = fileName;
	}

	@Override
	public String toString() {
		return "MusicDownloadEvent [position=" + position + ", progress="
				+ progress + ", msg=" + msg + ", fileName=" + fileName + "]";
	}
	
	
}
