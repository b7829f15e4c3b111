// Stand-in for the maker's livebase library: LPDeviceUuidFactory, a device id that stays the same
// across runs (made once and kept in the app's preferences).
package com.baijiayun.livebase.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class LPDeviceUuidFactory {
    private static final LPDeviceUuidFactory INSTANCE = new LPDeviceUuidFactory();
    private volatile UUID uuid;

    public static LPDeviceUuidFactory getInstance() { return INSTANCE; }

    public synchronized UUID getDeviceUuid(Context context) {
        if (uuid != null) return uuid;
        SharedPreferences prefs = context.getSharedPreferences("lp_device_id", Context.MODE_PRIVATE);
        String stored = prefs.getString("device_id", null);
        if (stored != null) return uuid = UUID.fromString(stored);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        uuid = androidId == null || androidId.isEmpty() ? UUID.randomUUID()
                : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
        prefs.edit().putString("device_id", uuid.toString()).apply();
        return uuid;
    }
}
