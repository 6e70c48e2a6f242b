/*
 * Reads a string preference from the file named by CreateStickerActivity.mypreference, returning
 * an empty string when the key is missing.
 */
package com.teltalix.stickermaker.utils;

import android.app.Application;
import android.content.Context;

import com.teltalix.stickermaker.activities.CreateStickerActivity;

public class MyApplication extends Application
{
    public static String getStringPrefrnce(Context context, String key)
    {
        return context.getSharedPreferences(CreateStickerActivity.mypreference, Context.MODE_PRIVATE).getString(key, "");
    }
}
