/*
 * Binds each pack of a shared list to a RecyclerView row: its title, up to
 * maxNumberOfStickersInARow sticker previews, and an add button whose label and enabled state
 * follow the pack's whitelist flag. The list is kept by reference rather than copied, so a caller
 * changes it and then notifies the adapter. Add-button taps go to the listener given at
 * construction. Row taps go to the ItemClickListener set later with setClickListener.
 */
package com.teltalix.stickermaker.stickermakers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teltalix.stickermaker.R;

import java.util.List;

public class CreateStickerPackListAdapter extends RecyclerView.Adapter<CreateStickerPackListAdapter.ViewHolder>
{
    private final List<CreateStickerPack> stickerPacks;
    private final OnAddButtonClickedListener onAddButtonClickedListener;
    private ItemClickListener clickListener;
    /**
     * This starts at 0, so rows show no previews until setMaxNumberOfStickersInARow is called with
     * a positive count.
     */
    private int maxNumberOfStickersInARow;

    public CreateStickerPackListAdapter(List<CreateStickerPack> stickerPacks, OnAddButtonClickedListener onAddButtonClickedListener)
    {
        this.stickerPacks = stickerPacks;
        this.onAddButtonClickedListener = onAddButtonClickedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_pack_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        final CreateStickerPack pack = stickerPacks.get(position);
        holder.titleView.setText(pack.name);
        // Rows are recycled, so the previews left by an earlier pack must be removed before this
        // pack's previews are added.
        holder.imageRowView.removeAllViews();
        int size = holder.imageRowView.getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        // The row shows min(limit, sticker count) previews. With a limit of 4, a 2-sticker pack
        // shows 2 and a 9-sticker pack shows 4.
        for (int i = 0; i < Math.min(maxNumberOfStickersInARow, pack.getStickers().size()); i++)
        {
            SimpleDraweeView preview = new SimpleDraweeView(holder.imageRowView.getContext());
            preview.setImageURI(pack.getStickers().get(i));
            holder.imageRowView.addView(preview, size, size);
        }
        // A pack that is already added is labelled as such and its button is disabled, so it
        // cannot be sent again.
        holder.addButton.setText(pack.isWhitelisted ? "Added to WhatsApp" : "Add to WhatsApp");
        holder.addButton.setEnabled(!pack.isWhitelisted);
        holder.addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onAddButtonClickedListener.onAddButtonClicked(pack);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position is read when the tap happens, not taken from the bound position, so
                // it stays correct after items shift. clickListener must be set before any row is
                // tapped.
                clickListener.onClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return stickerPacks.size();
    }

    public void setMaxNumberOfStickersInARow(int maxNumberOfStickersInARow)
    {
        // Rebinding every row is needed only when the limit actually changes, so an equal value
        // does nothing.
        if (this.maxNumberOfStickersInARow != maxNumberOfStickersInARow)
        {
            this.maxNumberOfStickersInARow = maxNumberOfStickersInARow;
            notifyDataSetChanged();
        }
    }

    public void setClickListener(ItemClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public interface OnAddButtonClickedListener
    {
        void onAddButtonClicked(CreateStickerPack pack);
    }

    /**
     * Holds the row's title, preview row and add button, so binding does not search the view tree
     * each time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public final LinearLayout imageRowView;
        final TextView titleView;
        final Button addButton;

        ViewHolder(View itemView)
        {
            super(itemView);
            titleView = itemView.findViewById(R.id.sticker_pack_title);
            imageRowView = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
            addButton = itemView.findViewById(R.id.add_button_on_list);
        }
    }
}
