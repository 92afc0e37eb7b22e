// Stand-in for the com.elvovia.ad ad SDK: a view that follows a movie's playback.
package com.elvovia.ad.internal;

public interface h0 {
    void a(int currentTimeMS, int durationMS);
}
