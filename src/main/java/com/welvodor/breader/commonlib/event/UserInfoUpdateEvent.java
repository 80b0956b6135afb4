package com.welvodor.breader.commonlib.event;

/**
 * 本地保存的用户信息（如第三方绑定状态）变化后发出
 */
public class UserInfoUpdateEvent {
}
