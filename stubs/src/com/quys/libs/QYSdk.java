// Stand-in for the Quys ad SDK (com.quys.libs): only the members this app calls.
package com.quys.libs;

import android.app.Application;

public class QYSdk {
    public static void init(Application application, String appId, Object config) {}
}
