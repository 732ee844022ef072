package com.minenix.eventbus;

/**
 * 说明：快速隐藏模板
 */

public class QuickHideTemplateEvent {
}
