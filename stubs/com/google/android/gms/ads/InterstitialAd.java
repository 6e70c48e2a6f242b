// Stand-in for Google Mobile Ads (not served by the registry): an interstitial that never fills.
// loadAd reports onAdFailedToLoad (no fill) on the main thread after it returns.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd
{
    private AdListener adListener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    /**
     * Always false here; the SDK returns true once loaded.
     */
    public boolean isLoaded()
    {
        return false;
    }

    public void show() {}

    public void loadAd(AdRequest adRequest)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null)
                {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
