// Stand-in for the com.elvovia.ad ad SDK (no ad server here): the SDK's process-wide setup.
package com.elvovia.ad;

import android.content.Context;

public final class FiveAd {
    private static FiveAdConfig config;

    private FiveAd() {
    }

    public static boolean isInitialized() {
        return config != null;
    }

    public static void initialize(Context context, FiveAdConfig fiveAdConfig) {
        config = fiveAdConfig;
    }
}
