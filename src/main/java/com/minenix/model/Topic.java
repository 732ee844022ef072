package com.minenix.model;

/**
 * 消息列表中的专题消息（类型7），与 TopicMessage 是同一个实体
 */
public class Topic extends TopicMessage {

}
