package com.minenix.eventbus;

/**
 * 作用：通知用户个人信息页面更换了产品和标签后刷新产品列表
 */

public class NotifyMyProfileProductListChangeEvent {
}
