// Stands in for the Baidu ad SDK com.baidu.mobads.sdk.api (not served): template style options handed
// to the mediation slot as an extra; the stand-in SDK reads none of them.
package com.baidu.mobads.sdk.api;

public final class StyleParams {
    private StyleParams() {
    }

    public static final class Builder {
        public StyleParams build() {
            return new StyleParams();
        }
    }
}
