// Stand-in for the licence library (LVL), which no registry serves. It stands for the licence check
// against the licence server, which this machine can't reach: that server always refuses, so every
// check ends in dontAllow.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
