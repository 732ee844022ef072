package com.minenix.model;

/**
 * 作品卡片：与 Product 是同一个作品实体，字段全部来自 Product
 */
public class CardProductInfo extends Product {

}
