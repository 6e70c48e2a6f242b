package com.teltalix.stickermaker.utils;

/**
 * Keys read through SharePreferenceUtil.getString.
 */
public class Constants
{
    // Keys of the ad unit ids stored in the "myprefadmob" preferences
    public static final String FULLSCREEN = "fullscreen";
    public static final String BANNER = "banner";
}
