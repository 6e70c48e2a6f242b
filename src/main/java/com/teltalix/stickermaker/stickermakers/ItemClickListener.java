/*
 * Callback for a tapped list row: its view and adapter position.
 */
package com.teltalix.stickermaker.stickermakers;

import android.view.View;

public interface ItemClickListener
{
    void onClick(View view, int position);
}
