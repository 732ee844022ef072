package com.minenix.utils.media;

/**
 * 滤镜工具类
 */
public class FilterUtils {

}
