// Stand-in for the licence library (LVL), which no registry serves: the policy that would keep the
// server's answers. The stand-in server never allows, so there is nothing to keep.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
