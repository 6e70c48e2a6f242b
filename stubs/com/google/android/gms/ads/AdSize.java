// Stand-in for Google Mobile Ads (not served by the registry): a banner's size.
package com.google.android.gms.ads;

public final class AdSize
{
    public static final AdSize BANNER = new AdSize();
}
