/*
 * A single read-only description text, exposed through one getter.
 */
package com.minenix.model;

/**
 * 作品描述文字
 */
public class TextDescription {

	private String content;// 描述内容

	public String getContent() {
		return content;
	}

}
