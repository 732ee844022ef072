package com.minenix.eventbus;

/**
 *  说明：预览界面返回
 */
public class PreviewBackEvent {
}
