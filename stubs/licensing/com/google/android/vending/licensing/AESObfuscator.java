// Stand-in for the licence library (LVL), which no registry serves: the obfuscator of the policy's
// stored answers. The stand-in policy stores none.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
