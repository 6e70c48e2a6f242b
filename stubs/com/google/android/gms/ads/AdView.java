// Stand-in for Google Mobile Ads (not served by the registry): a banner that never fills, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    public AdView(Context context)
    {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {}

    /**
     * Loads nothing, unlike the real SDK.
     */
    public void loadAd(AdRequest adRequest) {}
}
