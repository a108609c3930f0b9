// Stands in for the GDT ad SDK com.qq.e.ads.cfg (not served): video options handed to the mediation
// slot as an extra; the stand-in SDK reads none of them.
package com.qq.e.ads.cfg;

public final class VideoOption {
    private VideoOption() {
    }

    /**
     * No setters, unlike the SDK's Builder.
     */
    public static final class Builder {
        public VideoOption build() {
            return new VideoOption();
        }
    }
}
