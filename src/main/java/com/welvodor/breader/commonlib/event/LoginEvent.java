package com.welvodor.breader.commonlib.event;

/**
 * 登录成功（账号切换）后发出；书架据此把本地书架同步到新账号
 */
public class LoginEvent {
}
