package com.teltalix.stickermaker.stickermakers;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A pack as written to sticker_book.json and served by StickerContentProvider. isWhitelisted is
 * never saved, only set while the app runs.
 */
public class CreateStickerPack
{
    public String identifier;
    String name;
    String publisher;
    boolean isWhitelisted;
    // Each sticker is a file in the app's files, the first one is also the tray image
    private final List<Uri> stickers = new ArrayList<>();

    public CreateStickerPack(String identifier, String name, String publisher)
    {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns the live list, not a copy, so callers add stickers to it directly.
     */
    public List<Uri> getStickers()
    {
        return stickers;
    }

    public void setIsWhitelisted(boolean isWhitelisted)
    {
        this.isWhitelisted = isWhitelisted;
    }
}
