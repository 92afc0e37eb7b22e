// Stand-in for the com.elvovia.ad ad SDK: what every ad of the SDK is.
package com.elvovia.ad;

public interface FiveAdInterface {
}
