/*
 * Plain holder for a tap's down and up coordinates on an ad.
 */
package com.welvodor.breader.commonlib.advertisement.model;

/**
 * 点击广告时的按下/抬起坐标，作为广告容器的tag传给广告SDK
 */
public class ADClickEvent {
    public float startX;
    public float startY;
    public float endX;
    public float endY;
}
