// Stand-in for the Umeng share and login service (a sign-in service, not rebuilt): only what this
// project calls.
package com.umeng.socialize;

public final class Config {
    public static boolean isJumptoAppStore;

    private Config() {
    }
}
