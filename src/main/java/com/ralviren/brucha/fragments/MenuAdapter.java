/*
 * Binds the menu's row titles to menu_item views. Each row shows its text, the Chat and Market
 * rows get fixed icons, and every other row is drawn by setMenuItemAppearance. Clicks go back to
 * the MenuFragment's onItemClick with the row's position.
 */
package com.ralviren.brucha.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviren.R;
import com.ralviren.brucha.registration.Resources;

/**
 * The rows of the menu. Chat and Market get their icons here; the other rows go through
 * setMenuItemAppearance, which the apps override.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    private final MenuFragment fragment;
    private final String[] rows;
    private final Context context;

    public MenuAdapter(MenuFragment fragment, String[] rows, Context context) {
        this.fragment = fragment;
        this.rows = rows;
        this.context = context;
    }

    /**
     * Looks up the row's four views once, so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView name;
        private final TextView count;
        private final TextView author;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            count = (TextView) itemView.findViewById(R.id.count);
            author = (TextView) itemView.findViewById(R.id.author);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String row = rows[position];
        holder.name.setText(row);
        // Rows are matched by their text, so any row equal to Resources.chat or Resources.market
        // gets the built-in icon.
        if (row.equals(Resources.chat)) {
            holder.image.setImageResource(R.drawable.ic_chat);
        } else if (row.equals(Resources.market)) {
            holder.image.setImageResource(R.drawable.ic_market);
        } else {
            // The count and author views are handed on only for these rows.
            setMenuItemAppearance(row, holder.image, holder.count, holder.author);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens rather than captured at binding, so
                // it follows the holder if it is rebound.
                fragment.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.length;
    }

    /**
     * Draws an app's own row: its icon, and a count and an author where the app has them.
     */
    protected void setMenuItemAppearance(String name, ImageView image, TextView count, TextView author) {
    }
}
