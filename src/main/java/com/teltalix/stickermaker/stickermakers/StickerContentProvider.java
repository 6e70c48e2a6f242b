/*
 * Answers WhatsApp's queries about this app's packs from StickerBook's shared list. query returns
 * one metadata row per pack (or only the named pack) and one row per sticker file name.
 * openAssetFile opens a sticker's file read-only, found by pack identifier and file name. File
 * names are the last path segment of each sticker URI, so the names that query gives out are the
 * ones openAssetFile matches. Insert, delete and update all throw.
 */
package com.teltalix.stickermaker.stickermakers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Serves the sticker packs to WhatsApp, as its sticker contract asks.
 */
public class StickerContentProvider extends ContentProvider
{
    public static final String AUTHORITY = "com.teltalix.stickermaker.stickermakers.stickercontentprovider";

    @Override
    public boolean onCreate()
    {
        // Clears the shared list and reloads it from sticker_book.json, replacing any packs
        // already held in memory.
        StickerBook.init(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // metadata, metadata/<identifier> or stickers/<identifier>
        List<String> path = uri.getPathSegments();
        // stickers/<id> gives one row per sticker with an empty emoji. An unknown id gives an
        // empty cursor rather than an error.
        if (path.size() == 2 && path.get(0).equals("stickers"))
        {
            MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
            CreateStickerPack pack = StickerBook.getStickerPackById(path.get(1));
            for (int i = 0; pack != null && i < pack.getStickers().size(); i++)
            {
                cursor.addRow(new Object[]{pack.getStickers().get(i).getLastPathSegment(), ""});
            }
            return cursor;
        }
        // Any path other than metadata followed by at most one more segment is rejected.
        if (path.size() > 2 || !path.get(0).equals("metadata"))
        {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name",
                "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
                "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
                "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers"});
        for (CreateStickerPack pack : StickerBook.getAllStickerPacks())
        {
            // Without an identifier every pack is listed. With one, only the matching pack is
            // listed, so metadata/id-Cats yields at most one row.
            if (path.size() == 1 || pack.identifier.equals(path.get(1)))
            {
                // The first sticker's file name serves as the tray icon. A pack with no stickers
                // gets a null icon.
                String icon = pack.getStickers().isEmpty() ? null : pack.getStickers().get(0).getLastPathSegment();
                // Link and contact columns are empty strings, image_data_version is fixed at "1",
                // and whatsapp_will_not_cache_stickers is 0.
                cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, icon, "", "", "", "", "", "", "1", 0});
            }
        }
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException
    {
        // stickers_asset/<identifier>/<file name>
        List<String> path = uri.getPathSegments();
        CreateStickerPack pack = path.size() == 3 && path.get(0).equals("stickers_asset") ? StickerBook.getStickerPackById(path.get(1)) : null;
        for (int i = 0; pack != null && i < pack.getStickers().size(); i++)
        {
            Uri sticker = pack.getStickers().get(i);
            // The first sticker whose file name matches is opened; for example, Cats2.webp in pack
            // id-Cats opens that file.
            if (sticker.getLastPathSegment().equals(path.get(2)))
            {
                ParcelFileDescriptor file = ParcelFileDescriptor.open(new File(sticker.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
                // A start of 0 with UNKNOWN_LENGTH exposes the whole file.
                return new AssetFileDescriptor(file, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri)
    {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }
}
