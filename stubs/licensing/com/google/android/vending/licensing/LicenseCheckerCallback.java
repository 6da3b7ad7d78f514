// Stand-in for the licence library (LVL), which no registry serves: the callback the app implements.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
