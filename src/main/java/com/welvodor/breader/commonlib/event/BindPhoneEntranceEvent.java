package com.welvodor.breader.commonlib.event;

/**
 * 绑定手机送书券弹窗关闭后发出：书架、书城底部弹出绑定手机入口
 */
public class BindPhoneEntranceEvent {
}
