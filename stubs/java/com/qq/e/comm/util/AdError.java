// Stand-in for the GDT (Tencent) ad SDK: why an ad request failed.
package com.qq.e.comm.util;

public final class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
