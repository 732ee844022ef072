package com.minenix.model;

/**
 * 主题条目：与 ThemeInfo.ItemInfo 是同一个实体
 */
public class ThemeItem extends ThemeInfo.ItemInfo {

}
