/*
 * Asks WhatsApp's whitelist-check provider whether it has added this app's pack, identified by
 * provider authority and pack identifier.
 */
package com.teltalix.stickermaker.stickermakers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class CreateWhitelistCheck
{
    // WhatsApp's content provider that tells whether it has added a pack of a given app
    private static final String WHITELIST_CHECK_URI = "content://com.whatsapp.provider.sticker_whitelist_check/is_whitelisted";

    public static boolean isWhitelisted(Context context, String identifier)
    {
        Uri uri = Uri.parse(WHITELIST_CHECK_URI).buildUpon()
                .appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
                .appendQueryParameter("identifier", identifier).build();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        // A null cursor counts as not added.
        if (cursor == null)
        {
            return false;
        }
        // Only a first row whose "result" column is 1 means added. An empty cursor gives false,
        // and a missing column throws.
        boolean whitelisted = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        cursor.close();
        return whitelisted;
    }
}
