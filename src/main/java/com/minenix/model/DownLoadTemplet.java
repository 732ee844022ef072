/*
 * Carries one templet string, which the constructor sets.
 */
package com.minenix.model;

public class DownLoadTemplet {
	public String templet;
	public DownLoadTemplet(String temp){
		this.templet = temp;
	}
}
