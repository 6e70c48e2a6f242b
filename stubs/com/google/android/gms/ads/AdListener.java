// Stand-in for Google Mobile Ads (not served by the registry): the listener of an ad's events.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded() {}

    public void onAdOpened() {}

    public void onAdClosed() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdLeftApplication() {}

    public void onAdClicked() {}
}
