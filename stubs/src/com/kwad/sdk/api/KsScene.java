// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): only the members this app calls.
package com.kwad.sdk.api;

public class KsScene {
    public static class Builder {
        public Builder(long posId) {}

        public Builder needShowMiniWindow(boolean show) { return this; }

        public Builder height(int height) { return this; }

        public Builder width(int width) { return this; }

        public KsScene build() { return new KsScene(); }
    }
}
