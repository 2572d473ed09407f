// Stand-in for Kakao AdFit's AdListener, the callbacks of a BannerAdView.
package com.kakao.adfit.ads;

public interface AdListener {

    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
