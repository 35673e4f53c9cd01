/*
 * Shows one square icon per PipEntity in a RecyclerView and keeps a single selected position,
 * starting at 0. Binding paints the selected icon's background. A click moves the selection,
 * rebinds the old and new items, then passes the new index to indexChangedListener when one is
 * set.
 */
package com.privodor.pipcameralib;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodor.pipcamera.R;

/**
 * The strip of PIP frame icons. A tap marks the icon and tells indexChangedListener.
 */
public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {

    public interface PipRecyclerIndexChanged {
        void onIndexChanged(int index);
    }

    private final PipEntity[] entities;
    public PipRecyclerIndexChanged indexChangedListener;
    int selectedPosition = 0;

    public RecycleAdapter(PipEntity[] entities) {
        this.entities = entities;
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // Icons are 64 dp square; at density 2 that is 128 px, with 16 px of padding on each side.
        int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        int pad = size / 8;
        imageView.setPadding(pad, pad, pad, pad);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.imageView.setImageResource(entities[position].iconResId);
        holder.imageView.setBackgroundResource(position == selectedPosition
                ? R.color.pip_selection_code : android.R.color.transparent);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, not the one seen at bind time, since the
                // holder can be rebound to another item.
                int index = holder.getAdapterPosition();
                int old = selectedPosition;
                selectedPosition = index;
                // Rebinding both items moves the highlight: the old one turns transparent and the
                // new one takes the selection colour.
                notifyItemChanged(old);
                notifyItemChanged(index);
                if (indexChangedListener != null) {
                    indexChangedListener.onIndexChanged(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return entities.length;
    }
}
