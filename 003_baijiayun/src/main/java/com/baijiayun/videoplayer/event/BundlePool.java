/*
 * Supplies Bundles for event payloads, reusing one of three preallocated Bundles when it is empty
 * and otherwise creating a fresh one. Each typed overload first gets a Bundle through the
 * synchronized obtain() and then stores its value under a fixed key, such as int_data.
 */
package com.baijiayun.videoplayer.event;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BundlePool {
    private static final int POOL_SIZE = 3;

    private static List<Bundle> mPool = new ArrayList<>();

    static {
        for (int i = 0; i < POOL_SIZE; i++) {
            mPool.add(new Bundle());
        }
    }

    /**
     * Returns the first pooled Bundle that is empty. Nothing in this class ever clears a pooled
     * Bundle, so a filled one can be reused only after it has been emptied elsewhere. If all three
     * hold data, a new Bundle outside the pool is returned.
     */
    public static synchronized Bundle obtain() {
        for (int i = 0; i < POOL_SIZE; i++) {
            if (mPool.get(i).isEmpty()) return mPool.get(i);
        }
        return new Bundle();
    }

    public static Bundle obtain(boolean data) {
        Bundle bundle = obtain();
        bundle.putBoolean("bool_data", data);
        return bundle;
    }

    /**
     * Puts type under int_data and the event name under private_event in the same Bundle.
     */
    public static Bundle obtainPrivate(String privateEvent, int type) {
        Bundle bundle = obtain(type);
        bundle.putString("private_event", privateEvent);
        return bundle;
    }

    public static Bundle obtain(int data) {
        Bundle bundle = obtain();
        bundle.putInt("int_data", data);
        return bundle;
    }

    public static Bundle obtain(long data) {
        Bundle bundle = obtain();
        bundle.putLong("long_data", data);
        return bundle;
    }

    public static Bundle obtain(String data) {
        Bundle bundle = obtain();
        bundle.putString("string_data", data);
        return bundle;
    }

    public static Bundle obtain(float data) {
        Bundle bundle = obtain();
        bundle.putFloat("float_data", data);
        return bundle;
    }

    public static Bundle obtain(Serializable data) {
        Bundle bundle = obtain();
        bundle.putSerializable("serializable_data", data);
        return bundle;
    }

    /**
     * Unlike the other overloads, this one lets the caller choose the key.
     */
    public static Bundle obtain(String key, Serializable data) {
        Bundle bundle = obtain();
        bundle.putSerializable(key, data);
        return bundle;
    }
}
