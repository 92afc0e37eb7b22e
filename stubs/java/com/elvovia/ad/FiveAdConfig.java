// Stand-in for the com.elvovia.ad ad SDK.
package com.elvovia.ad;

import java.util.EnumSet;

public class FiveAdConfig {
    public final String appId;
    public EnumSet<FiveAdFormat> formats;
    public boolean isTest;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }
}
