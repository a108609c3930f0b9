// Stands in for the GDT ad SDK com.qq.e.ads.cfg (not served): whether an app download asks first.
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    NOConfirm
}
