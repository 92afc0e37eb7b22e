// Stand-in for the com.elvovia.ad ad SDK.
package com.elvovia.ad;

public enum FiveAdFormat {
    CUSTOM_LAYOUT
}
