// Stand-in for the com.elvovia.ad ad SDK: an ad's events.
package com.elvovia.ad;

public interface FiveAdListener {
    enum ErrorCode {
        /** The ad was asked for with no width to fill. */
        INVALID_SIZE
    }

    void onFiveAdLoad(FiveAdInterface ad);

    void onFiveAdImpressionImage(FiveAdInterface ad);

    void onFiveAdError(FiveAdInterface ad, ErrorCode errorCode);

    void onFiveAdStall(FiveAdInterface ad);

    void onFiveAdPause(FiveAdInterface ad);

    void onFiveAdResume(FiveAdInterface ad);

    void onFiveAdStart(FiveAdInterface ad);

    void onFiveAdReplay(FiveAdInterface ad);

    void onFiveAdViewThrough(FiveAdInterface ad);

    void onFiveAdClick(FiveAdInterface ad);

    void onFiveAdRecover(FiveAdInterface ad);

    void onFiveAdClose(FiveAdInterface ad);
}
