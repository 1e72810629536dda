// Stand-in for the Oneway ad SDK (mobi.oneway.export): only the members this app calls.
package mobi.oneway.export.Ad;

import android.content.Context;

public class OnewaySdk {
    public static void configure(Context context, String publishId) {}

    public static void setDebugMode(boolean debug) {}
}
