package com.welvodor.breader.commonlib.event;

/**
 * 应用配置（含热搜词）更新后发出
 */
public class AppConfigUpdatedEvent {
}
