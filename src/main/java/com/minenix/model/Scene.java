package com.minenix.model;

/**
 * 场景实体类
 */
public class Scene {
}
