package com.minenix.eventbus;

/**
 * 作用：切换到广场
 */
public class CahngeToSquareEvent {
}
