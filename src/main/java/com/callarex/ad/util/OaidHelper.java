package com.callarex.ad.util;

import android.content.Context;

/**
 * The OAID comes from the phone maker's identifier service, which is not here. This is a plain
 * stand-in: it answers at once with the all-zero OAID, the value that service gives when the user
 * has limited ad tracking.
 */
public class OaidHelper {
    public interface OaidCallback {
        void onOaid(String oaid);
    }

    public static void requestOaid(Context ctx, OaidCallback cb) {
        cb.onOaid("00000000-0000-0000-0000-000000000000");
    }
}
