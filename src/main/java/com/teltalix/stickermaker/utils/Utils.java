/*
 * Adds a banner ad view to the given layout and requests an ad. The ad unit id is read from
 * preferences under the banner key.
 */
package com.teltalix.stickermaker.utils;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.teltalix.stickermaker.SharePreferenceUtil;

public class Utils
{
    public static void loadBannerAds(LinearLayout ll_banner, Activity activity)
    {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(SharePreferenceUtil.getString(Constants.BANNER));
        ll_banner.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
