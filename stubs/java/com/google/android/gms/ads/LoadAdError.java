// Stand-in for the Google Mobile Ads SDK: the stand-in always fills, so none is ever made.
package com.google.android.gms.ads;

public class LoadAdError {
}
