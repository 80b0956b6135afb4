/*
 * Event carrying one needCharge flag, set through its setter.
 */
package com.welvodor.breader.commonlib.event;

/**
 * 从购买面板去充值
 */
public class ChargeEvent {
    private boolean needCharge;

    public void setNeedCharge(boolean needCharge) {
        this.needCharge = needCharge;
    }
}
