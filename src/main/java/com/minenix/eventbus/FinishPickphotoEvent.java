package com.minenix.eventbus;

/**
 *  说明：完成选择图片
 */
public class FinishPickphotoEvent {
}
