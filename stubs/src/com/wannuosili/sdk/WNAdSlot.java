// Stand-in for the Wannuosili ad SDK (com.wannuosili.sdk): only the members this app calls.
package com.wannuosili.sdk;

public class WNAdSlot {
    public static class Builder {
        public Builder setSlotId(String slotId) { return this; }

        public Builder setOrientation(int orientation) { return this; }

        public WNAdSlot build() { return new WNAdSlot(); }
    }
}
