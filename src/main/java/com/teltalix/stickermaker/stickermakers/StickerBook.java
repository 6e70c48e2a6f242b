package com.teltalix.stickermaker.stickermakers;

import android.content.Context;

import java.util.ArrayList;

/**
 * One list for the whole app, loaded from and saved to sticker_book.json.
 */
public class StickerBook
{
    // One list for the whole app: the list screen's adapter holds it, so packs added elsewhere show
    private static final ArrayList<CreateStickerPack> allStickerPacks = new ArrayList<>();

    /**
     * Refills the existing list rather than replacing it, so anyone holding the list sees the
     * reload.
     */
    public static void init(Context context)
    {
        allStickerPacks.clear();
        allStickerPacks.addAll(DataArchiver.readStickerBookJSON(context));
    }

    public static ArrayList<CreateStickerPack> getAllStickerPacks()
    {
        return allStickerPacks;
    }

    public static CreateStickerPack getStickerPackById(String identifier)
    {
        for (CreateStickerPack pack : allStickerPacks)
        {
            if (pack.identifier.equals(identifier))
            {
                return pack;
            }
        }
        // Returns null when no pack has this identifier; callers have to handle that.
        return null;
    }
}
