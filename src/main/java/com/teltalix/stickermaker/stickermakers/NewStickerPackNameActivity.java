/*
 * Collects a name and a publisher for a new, empty pack. When create is tapped with a non-blank
 * name, the pack is added to StickerBook's shared list with a random UUID identifier. The whole
 * book is then saved and the screen closes.
 */
package com.teltalix.stickermaker.stickermakers;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teltalix.stickermaker.R;

import java.util.UUID;

public class NewStickerPackNameActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sticker_pack_name);
        final EditText name = findViewById(R.id.pack_name);
        final EditText publisher = findViewById(R.id.pack_publisher);
        findViewById(R.id.create_pack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A name made only of spaces is refused with a toast and the screen stays open.
                // The publisher may be blank.
                if (name.getText().toString().trim().isEmpty())
                {
                    Toast.makeText(NewStickerPackNameActivity.this, "Please enter a name for the sticker pack", Toast.LENGTH_SHORT).show();
                    return;
                }
                StickerBook.getAllStickerPacks().add(new CreateStickerPack(UUID.randomUUID().toString(),
                        name.getText().toString().trim(), publisher.getText().toString().trim()));
                // Saving right after the add keeps sticker_book.json in step with the in-memory
                // list.
                DataArchiver.writeStickerBookJSON(StickerBook.getAllStickerPacks(), NewStickerPackNameActivity.this);
                finish();
            }
        });
    }
}
