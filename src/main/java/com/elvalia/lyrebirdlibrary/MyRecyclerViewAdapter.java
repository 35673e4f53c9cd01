/*
 * Shows one tile per icon id, labelled "Fx" and its 1-based number. selectedIndex records the
 * marked tile, and binding paints that tile's background. A tap moves the mark, asks the
 * RecyclerView to rebind the old and new tiles, and then calls the required listener and, if set,
 * the optional one.
 */
package com.elvalia.lyrebirdlibrary;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodor.pipcamera.R;

/**
 * A strip of filter tiles, each its icon over its word. A tap marks the tile and tells both
 * listeners. With startSelected the first tile starts marked.
 */
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    public interface RecyclerAdapterIndexChangedListener {
        void recyclerAdapterIndexChangedListener(int index);
    }

    public interface SelectedIndexChangedListener {
        void selectedIndexChanged(int index);
    }

    private final int[] icons;
    private final RecyclerAdapterIndexChangedListener indexChangedListener;
    public SelectedIndexChangedListener selectedIndexChangedListener;
    /**
     * -1 means no tile is marked.
     */
    int selectedIndex;

    public MyRecyclerViewAdapter(int[] icons, RecyclerAdapterIndexChangedListener listener, boolean startSelected) {
        this.icons = icons;
        this.indexChangedListener = listener;
        this.selectedIndex = startSelected ? 0 : -1;
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tile;

        ViewHolder(TextView tile) {
            super(tile);
            this.tile = tile;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tile = new TextView(parent.getContext());
        tile.setGravity(Gravity.CENTER);
        tile.setTextColor(0xFFFFFFFF);
        int pad = (int) (4 * parent.getResources().getDisplayMetrics().density);
        tile.setPadding(pad, pad, pad, pad);
        return new ViewHolder(tile);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The icon sits above the label as the top compound drawable.
        holder.tile.setCompoundDrawablesWithIntrinsicBounds(0, icons[position], 0, 0);
        holder.tile.setText("Fx " + (position + 1));
        holder.tile.setBackgroundResource(position == selectedIndex
                ? R.color.pip_selection_code : android.R.color.transparent);
        holder.tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position at tap time rather than the bound one, since
                // tiles can be rebound to other positions.
                int index = holder.getAdapterPosition();
                int old = selectedIndex;
                selectedIndex = index;
                // Rebinding both tiles repaints their backgrounds; the old one is skipped while
                // nothing was marked.
                if (old >= 0) {
                    notifyItemChanged(old);
                }
                notifyItemChanged(index);
                // Called without a null check, so the constructor's listener must not be null.
                indexChangedListener.recyclerAdapterIndexChangedListener(index);
                if (selectedIndexChangedListener != null) {
                    selectedIndexChangedListener.selectedIndexChanged(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return icons.length;
    }
}
