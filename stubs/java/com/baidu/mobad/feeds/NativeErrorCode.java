// Stand-in for the Baidu ad SDK: the reason a native ad request failed.
package com.baidu.mobad.feeds;

public final class NativeErrorCode {

    private final String message;

    NativeErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
