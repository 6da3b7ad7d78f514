// Stand-in for the licence library (LVL), which no registry serves: the policy type and the reason code
// that the stand-in licence server gives.
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 0x0231;
}
