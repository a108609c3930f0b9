// Stands in for the Baidu ad SDK com.baidu.mobads.sdk.api (not served): request options handed to the
// mediation slot as an extra; the stand-in SDK reads none of them.
package com.baidu.mobads.sdk.api;

public final class RequestParameters {
    private RequestParameters() {
    }

    public static final class Builder {
        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
