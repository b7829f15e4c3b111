/*
 * Hands out Bundles for event payloads, preferring one of three preallocated bundles and falling
 * back to a fresh one. A pooled bundle is returned only while it is empty, so once a caller fills
 * it, later obtain calls pass over it. Each typed obtain overload fetches a bundle this way and
 * then stores its value under a fixed key.
 */
package com.baijiayun.videoplayer.event;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BundlePool {

    private final static int POOL_SIZE = 3;
    private static List<Bundle> mPool = new ArrayList<>();

    static {
        for (int i = 0; i < POOL_SIZE; i++) {
            mPool.add(new Bundle());
        }
    }

    /**
     * Scans the pool in order and returns the first empty bundle; if all three hold data, it
     * returns a new Bundle that is not in the pool.
     */
    public static synchronized Bundle obtain() {
        for (int i = 0; i < POOL_SIZE; i++) {
            if (mPool.get(i).isEmpty()) {
                return mPool.get(i);
            }
        }
        return new Bundle();
    }

    public static synchronized void recycle(Bundle bundle) {
        if (mPool.size() >= POOL_SIZE) {
            return;
        }
        if (mPool.contains(bundle)) {
            bundle.clear();
        }
    }

    public static Bundle obtain(boolean value) {
        Bundle bundle = obtain();
        bundle.putBoolean("bool_data", value);
        return bundle;
    }

    public static Bundle obtainPrivate(String event, int value) {
        Bundle bundle = obtain(value);
        bundle.putString("private_event",event);
        return bundle;
    }

    public static Bundle obtain(int value) {
        Bundle bundle = obtain();
        bundle.putInt("int_data", value);
        return bundle;
    }

    public static Bundle obtain(long value) {
        Bundle bundle = obtain();
        bundle.putLong("long_data", value);
        return bundle;
    }

    /**
     * A String argument binds to this overload rather than obtain(Serializable), because String is
     * the more specific type.
     */
    public static Bundle obtain(String value) {
        Bundle bundle = obtain();
        bundle.putString("string_data", value);
        return bundle;
    }

    public static Bundle obtain(String value, String value1) {
        Bundle bundle = obtain();
        bundle.putString("string_data", value);
        bundle.putString("string_data1",value1);
        return bundle;
    }

    public static Bundle obtain(float value) {
        Bundle bundle = obtain();
        bundle.putFloat("float_data", value);
        return bundle;
    }

    public static Bundle obtain(Serializable value) {
        Bundle bundle = obtain();
        bundle.putSerializable("serializable_data", value);
        return bundle;
    }

    /**
     * Two String arguments bind to obtain(String, String), so a String value reaches a custom key
     * here only through a cast to Serializable.
     */
    public static Bundle obtain(String key, Serializable value) {
        Bundle bundle = obtain();
        bundle.putSerializable(key, value);
        return bundle;
    }

}
