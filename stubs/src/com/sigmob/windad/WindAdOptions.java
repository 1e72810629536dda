// Stand-in for the Sigmob ad SDK (com.sigmob.windad): only the members this app calls.
package com.sigmob.windad;

public class WindAdOptions {
    public WindAdOptions(String appId, String appKey, boolean usePersonalizedAdvertising) {}
}
