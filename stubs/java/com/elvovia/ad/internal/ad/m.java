// Stand-in for the com.elvovia.ad ad SDK: an image of an ad, the key of the bitmap cache.
package com.elvovia.ad.internal.ad;

public class m {
}
