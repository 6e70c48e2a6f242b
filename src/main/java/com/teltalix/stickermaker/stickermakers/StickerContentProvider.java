package com.teltalix.stickermaker.stickermakers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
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
    private static final int METADATA = 1;
    private static final int METADATA_SINGLE_PACK = 2;
    private static final int STICKERS = 3;
    private static final int STICKERS_ASSET = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static
    {
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKERS_ASSET);
    }

    @Override
    public boolean onCreate()
    {
        StickerBook.init(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        int match = MATCHER.match(uri);
        if (match == STICKERS)
        {
            MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
            CreateStickerPack pack = StickerBook.getStickerPackById(uri.getLastPathSegment());
            for (int i = 0; pack != null && i < pack.getStickers().size(); i++)
            {
                cursor.addRow(new Object[]{pack.getStickers().get(i).getLastPathSegment(), ""});
            }
            return cursor;
        }
        if (match != METADATA && match != METADATA_SINGLE_PACK)
        {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name",
                "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
                "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
                "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers"});
        for (CreateStickerPack pack : StickerBook.getAllStickerPacks())
        {
            if (match == METADATA || pack.identifier.equals(uri.getLastPathSegment()))
            {
                String icon = pack.getStickers().isEmpty() ? null : pack.getStickers().get(0).getLastPathSegment();
                cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, icon, "", "", "", "", "", "", "1", 0});
            }
        }
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException
    {
        List<String> segments = uri.getPathSegments();
        CreateStickerPack pack = MATCHER.match(uri) == STICKERS_ASSET ? StickerBook.getStickerPackById(segments.get(1)) : null;
        for (int i = 0; pack != null && i < pack.getStickers().size(); i++)
        {
            Uri sticker = pack.getStickers().get(i);
            if (sticker.getLastPathSegment().equals(segments.get(2)))
            {
                ParcelFileDescriptor file = ParcelFileDescriptor.open(new File(sticker.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
                return new AssetFileDescriptor(file, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri)
    {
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
