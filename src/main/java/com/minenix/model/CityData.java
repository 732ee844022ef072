/*
 * Looks up region entries in a flat cityList in which each CityItem points to its parent through
 * pId, and pId 0 marks the top level that getProvinceNameById searches. Every lookup is a linear
 * scan, and cityList must be set before any call.
 */
package com.minenix.model;

import java.util.ArrayList;
import java.util.List;

public class CityData {
	public List<CityItem> cityList;

	/**
	 * Works in two passes: it collects the children of parent, then copies their names in list
	 * order, so an unknown parent gives an empty array.
	 */
	public String[] names(int parent) {
		ArrayList<CityItem> list = new ArrayList<CityData.CityItem>();
		for (CityItem item : cityList) {
			if (item.pId == parent) {
				list.add(item);
			}
		}
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).name;
		}
		return names;
	}

	/**
	 * Returns the id of the first match, or 0 when no child of pid has that name.
	 */
	public int getCityIdByName(String name, int pid) {
		for (CityItem item : cityList) {
			if (item.pId == pid && item.name.equals(name)) {
				return item.id;
			}
		}
		return 0;
	}

	/**
	 * Returns "" rather than null when no id matches, as getProvinceNameById also does.
	 */
	public String getCityNameById(int id) {
		for (CityItem item : cityList) {
			if (item.id == id) {
				return item.name;
			}
		}
		return "";
	}

	public String getProvinceNameById(int id) {
		for (CityItem item : cityList) {
			if (item.pId == 0 && item.id == id) {
				return item.name;
			}
		}
		return "";
	}

	public static class CityItem {
		public int id;
		public String name;
		public int pId;

		@Override
		public String toString() {
			return "CityItem [id=" + id + ", name=" + name + ", pid=" + pId
					+ "]";
		}
	}
}
