/*
 * Handler on the main looper that reaches its owner only through a weak reference; reference.get()
 * may return null.
 */
package com.welvodor.breader.commonlib.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * 主线程Handler，只弱引用其所有者
 */
public class WeakRefHandler<T> extends Handler {
    protected WeakReference<T> reference;

    public WeakRefHandler(T owner) {
        super(Looper.getMainLooper());
        reference = new WeakReference<>(owner);
    }
}
