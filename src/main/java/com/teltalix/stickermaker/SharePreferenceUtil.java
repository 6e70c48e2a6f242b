/*
 * Reads a string from the app's private preferences, using the context held statically by
 * CreateStickerActivity.
 */
package com.teltalix.stickermaker;

import com.teltalix.stickermaker.activities.CreateStickerActivity;
import com.teltalix.stickermaker.utils.MyApplication;

public class SharePreferenceUtil
{
    public static String getString(String key)
    {
        return MyApplication.getStringPrefrnce(CreateStickerActivity.context, key);
    }
}
