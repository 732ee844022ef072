/*
 * Carries one music string, which the constructor sets.
 */
package com.minenix.model;

public class DownLoadMusic {
	public String music;
	public DownLoadMusic(String mus){
		this.music = mus;
	}
}
