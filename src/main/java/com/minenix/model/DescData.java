/*
 * Wraps one ProjectData record whose public string fields describe a project.
 */
package com.minenix.model;

public class DescData {

	public ProjectData project;

	public static class ProjectData {
		public String nickname;
		public String logo;
		public String desc;
		public String download_url;
		public String title;
	}
}
