package com.minenix.eventbus;

/**
 * 说明：点击更多模板事件
 */

public class DiyMorTemplateEvent {
}
