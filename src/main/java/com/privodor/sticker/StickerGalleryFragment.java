/*
 * A grid fragment for choosing stickers. Taps toggle grid positions in a selected list, limited so
 * that picks plus stickers already placed stay under MAX_STICKERS. Accept turns the positions into
 * drawable ids in pick order and hands them to galleryListener; cancel drops them. Both clear the
 * picks and redraw the grid, so the next use starts with nothing selected. placedCount stays 0
 * until onChangeIstances is called, and until then the limit counts only the picks.
 */
package com.privodor.sticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.privodor.pipcamera.R;

import java.util.ArrayList;

/**
 * A grid of sticker art to pick from, several at once, as many as MAX_STICKERS leaves beside the
 * ones already placed. Accept hands the picks to galleryListener, cancel drops them.
 */
public class StickerGalleryFragment extends Fragment {

    public interface StickerGalleryListener {
        void onStickerSelectAccept(int[] resIds);

        void onStickerSelectCancel();
    }

    public static final int MAX_STICKERS = 10;
    static final int[] STICKERS = {R.drawable.sticker_0, R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3};

    public StickerGalleryListener galleryListener;
    private final ArrayList<Integer> selected = new ArrayList<Integer>();
    /**
     * Number of stickers already placed, as last set by onChangeIstances.
     */
    private int placedCount;
    private GridView grid;

    /** count stickers are placed already. */
    public void onChangeIstances(int count) {
        placedCount = count;
    }

    /** Accepts the current picks. */
    public void onStickerAccept() {
        // Picks hold grid positions, and each maps to STICKERS by index, so picking positions 2
        // then 0 gives {STICKERS[2], STICKERS[0]}.
        int[] picks = new int[selected.size()];
        for (int i = 0; i < picks.length; i++) {
            picks[i] = STICKERS[selected.get(i)];
        }
        // Cleared before the listener is called, so the picks don't carry over into the next use
        // of the gallery.
        selected.clear();
        refresh();
        galleryListener.onStickerSelectAccept(picks);
    }

    private void refresh() {
        // grid is null until onCreateView runs, so accepting before then only skips the redraw.
        if (grid != null) {
            ((ArrayAdapter<?>) grid.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_gallery, container, false);
        grid = view.findViewById(R.id.sticker_grid);
        // Adapter items are indices into STICKERS, so this array must keep the same length as
        // STICKERS.
        Integer[] positions = {0, 1, 2, 3};
        // Resource id 0 is never inflated because getView builds each tile itself.
        grid.setAdapter(new ArrayAdapter<Integer>(getActivity(), 0, positions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView tile = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                tile.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (96 * getResources().getDisplayMetrics().density)));
                tile.setImageResource(STICKERS[position]);
                tile.setBackgroundResource(selected.contains(position)
                        ? R.color.pip_selection_code : android.R.color.transparent);
                return tile;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View tile, int position, long id) {
                if (selected.contains(position)) {
                    // Removes by value; remove(int) would treat the position as a list index.
                    selected.remove(Integer.valueOf(position));
                } else if (placedCount + selected.size() < MAX_STICKERS) {
                    selected.add(position);
                } else {
                    Toast.makeText(getActivity(), "At most " + MAX_STICKERS + " stickers", Toast.LENGTH_SHORT).show();
                }
                refresh();
            }
        });
        view.findViewById(R.id.sticker_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStickerAccept();
            }
        });
        view.findViewById(R.id.sticker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected.clear();
                refresh();
                galleryListener.onStickerSelectCancel();
            }
        });
        return view;
    }
}
