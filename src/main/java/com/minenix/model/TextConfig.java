package com.minenix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传作品时的字体配置，以 Gson 转成 {"config":[{"url":…,"content":…}]} 存为 config 文件
 */
public class TextConfig {

	/**
	 * Starts empty, so callers add to it right away.
	 */
	private List<TextItem> config = new ArrayList<TextItem>();

	/**
	 * One font: url is the font file's name without extension, content every text that uses it.
	 */
	public static class TextItem {
		private String url;
		private String content;

		public void setUrl(String url) {
			this.url = url;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}

	public List<TextItem> getConfig() {
		return config;
	}

}
