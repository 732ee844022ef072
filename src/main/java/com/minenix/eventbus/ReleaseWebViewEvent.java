package com.minenix.eventbus;

/**
 *  说明：退出WebView
 */

public class ReleaseWebViewEvent{}
