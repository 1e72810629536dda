// Stand-in for the Tencent GDT ad SDK (com.qq.e): only the members this app calls.
package com.qq.e.ads.cfg;

public class VideoOption {
    public static class Builder {
        public VideoOption build() { return new VideoOption(); }
    }
}
