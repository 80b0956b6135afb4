package com.welvodor.breader.commonlib.advertisement.event;

/**
 * 互动广告列表更新（已展示的一条被消费）后发出
 */
public class InteractAdEvent {
}
