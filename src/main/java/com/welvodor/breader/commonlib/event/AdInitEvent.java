package com.welvodor.breader.commonlib.event;

/**
 * 广告配置加载、适配器注册完成后发出
 */
public class AdInitEvent {
}
