/*
 * Gathers the resources of one work: audio, text, photo, font, dynamic element and custom audio
 * entries, each in its own list, plus two relative script paths. The lists start empty, so getters
 * return non-null values until a setter replaces one. Getters hand back the live lists, so callers
 * can add entries in place. Most item types pair an id with an lurl and an rurl, while TextItem
 * holds only text.
 */
package com.minenix.model;

import java.util.ArrayList;
import java.util.List;

public class ProductData {

	/**
	 * Each list is created empty here, and setAudios and the other setters swap in the caller's
	 * list object as given, null included.
	 */
	private List<AudioItem> audios = new ArrayList<AudioItem>();
	private List<TextItem> texts = new ArrayList<TextItem>();
	private List<PhotoItem> photos = new ArrayList<PhotoItem>();
	private List<FontItem> fonts = new ArrayList<FontItem>();// 字体ID
	private List<ChartletItem> dynamic_elements = new ArrayList<ChartletItem>();// 图片ID
	private List<CustomAudioItem> custom_audios = new ArrayList<CustomAudioItem>();
	// preview_tpl/preview.js
	private String preview_path = "../preview_tpl/preview.js";
	/**
	 * This default sits two levels up, unlike preview_path, and can be replaced the same way.
	 */
	private String resmap_path = "../../preview/resmap.js";

	/**
	 * Audio entry keyed by an int audioid, with two strings in lurl and rurl.
	 */
	public static class AudioItem {
		private int audioid;
		private String lurl; // 左声道
		private String rurl; // 右声道

		public int getAudioid() {
			return audioid;
		}

		public void setAudioid(int audioid) {
			this.audioid = audioid;
		}

		public String getLurl() {
			return lurl;
		}

		public void setLurl(String lurl) {
			this.lurl = lurl;
		}

		public String getRurl() {
			return rurl;
		}

		public void setRurl(String rurl) {
			this.rurl = rurl;
		}

		@Override
		public String toString() {
			return "AudioItem [audioid=" + audioid + ", lurl=" + lurl + ", rurl=" + rurl + "]";
		}

	}

	/**
	 * Its id is a String photoid, while the font, dynamic element and custom audio items use long
	 * ids and AudioItem uses an int.
	 */
	public static class PhotoItem {
		private String photoid;
		private String lurl;
		private String rurl;

		public String getPhotoid() {
			return photoid;
		}

		public void setPhotoid(String photoid) {
			this.photoid = photoid;
		}

		public String getLurl() {
			return lurl;
		}

		public void setLurl(String lurl) {
			this.lurl = lurl;
		}

		public String getRurl() {
			return rurl;
		}

		public void setRurl(String rurl) {
			this.rurl = rurl;
		}

		@Override
		public String toString() {
			return "PhotoItem [photoid=" + photoid + ", lurl=" + lurl + ", rurl=" + rurl + "]";
		}

	}

	public static class FontItem {
		private long id;
		private String lurl;
		private String rurl;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getLurl() {
			return lurl;
		}

		public void setLurl(String lurl) {
			this.lurl = lurl;
		}

		public String getRurl() {
			return rurl;
		}

		public void setRurl(String rurl) {
			this.rurl = rurl;
		}

		@Override
		public String toString() {
			return "FontItem [id=" + id + ", lurl=" + lurl + ", rurl=" + rurl + "]";
		}

	}

	/**
	 * Element type for dynamic_elements, with the same id, lurl and rurl shape as FontItem. It has
	 * no toString override, so it prints in Object's default form.
	 */
	public static class ChartletItem {
		private long id;
		private String lurl;
		private String rurl;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getLurl() {
			return lurl;
		}

		public void setLurl(String lurl) {
			this.lurl = lurl;
		}

		public String getRurl() {
			return rurl;
		}

		public void setRurl(String rurl) {
			this.rurl = rurl;
		}

	}
	
	
	
	/**
	 * Has the same lurl and rurl pair as AudioItem, but a long id instead of an int audioid.
	 */
	public static class CustomAudioItem {
		private long id;
		private String lurl; // 左声道
		private String rurl; // 右声道

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getLurl() {
			return lurl;
		}

		public void setLurl(String lurl) {
			this.lurl = lurl;
		}

		public String getRurl() {
			return rurl;
		}

		public void setRurl(String rurl) {
			this.rurl = rurl;
		}

		@Override
		public String toString() {
			return "CustomAudioItem [id=" + id + ", lurl=" + lurl + ", rurl="
					+ rurl + "]";
		}
		
		

	}

	/**
	 * The only entry type without an id; it holds just the text string.
	 */
	public static class TextItem {
		private String text;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return "TextItem [text=" + text + "]";
		}

	}
	
	/**
	 * Returns the stored list itself, not a copy, so changes made through it show up in this
	 * object.
	 */
	public List<AudioItem> getAudios() {
		return audios;
	}

	public void setAudios(List<AudioItem> audios) {
		this.audios = audios;
	}

	public List<TextItem> getTexts() {
		return texts;
	}

	public void setTexts(List<TextItem> texts) {
		this.texts = texts;
	}

	public List<PhotoItem> getPhotos() {
		return photos;
	}

	public void setPhotos(List<PhotoItem> photos) {
		this.photos = photos;
	}

	public List<FontItem> getFonts() {
		return fonts;
	}

	public void setFonts(List<FontItem> fonts) {
		this.fonts = fonts;
	}

	public List<ChartletItem> getDynamic_elements() {
		return dynamic_elements;
	}

	public void setDynamic_elements(List<ChartletItem> dynamic_elements) {
		this.dynamic_elements = dynamic_elements;
	}

	public List<CustomAudioItem> getCustom_audios() {
		return custom_audios;
	}

	public void setCustom_audios(List<CustomAudioItem> custom_audios) {
		this.custom_audios = custom_audios;
	}

	public String getPreview_path() {
		return preview_path;
	}

	public void setPreview_path(String preview_path) {
		this.preview_path = preview_path;
	}

	public String getResmap_path() {
		return resmap_path;
	}

	public void setResmap_path(String resmap_path) {
		this.resmap_path = resmap_path;
	}

	@Override
	public String toString() {
		return "ProductData [audios=" + audios + ", texts=" + texts + ", photos=" + photos + ", fonts=" + fonts + ", preview_path=" + preview_path + ", resmap_path=" + resmap_path + "]";
	}

}
