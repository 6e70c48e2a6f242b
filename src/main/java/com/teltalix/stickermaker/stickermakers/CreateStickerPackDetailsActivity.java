/*
 * Shows one sticker pack's name, publisher and all of its stickers. The pack is looked up in
 * StickerBook's shared list by the identifier passed in the intent's "sticker_pack" extra. Each
 * sticker URI becomes one Fresco image in the grid, and the Up button just closes the screen.
 */
package com.teltalix.stickermaker.stickermakers;

import android.net.Uri;
import android.os.Bundle;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teltalix.stickermaker.R;

public class CreateStickerPackDetailsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_details);
        // The Up arrow appears only when the caller sets "show_up_button"; by default it stays
        // hidden.
        getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("show_up_button", false));
        CreateStickerPack pack = StickerBook.getStickerPackById(getIntent().getStringExtra("sticker_pack"));
        ((TextView) findViewById(R.id.pack_name)).setText(pack.name);
        ((TextView) findViewById(R.id.pack_publisher)).setText(pack.publisher);
        GridLayout grid = findViewById(R.id.sticker_grid);
        int size = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        // Cells are square and use the same preview size as the list rows, so a three-sticker pack
        // adds three size-by-size views.
        for (Uri sticker : pack.getStickers())
        {
            SimpleDraweeView image = new SimpleDraweeView(this);
            image.setImageURI(sticker);
            grid.addView(image, size, size);
        }
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return true;
    }
}
