/*
 * Lists the device's photo albums and lets the user pick photos from any of them. loadAlbums reads
 * MediaStore once when the view is created and groups the rows by bucket into albums. A single
 * grid adapter shows either the album list or the photos of openAlbum, depending on whether that
 * field is null. Taps move into an album or toggle a photo in selected, which remembers each
 * pick's orientation. Done turns the selection into parallel arrays for galleryListener, which
 * must be set before back or Done is used, because it is called without a null check.
 */
package com.privodor.gallerylib;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.privodor.pipcamera.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's photo albums from MediaStore, each with its cover, name and count; an album shows
 * its photos, several of which may be selected. Done hands the selection to galleryListener; back
 * goes from the photos to the albums, and from the albums closes the gallery. isScrapBook marks
 * a scrapbook.
 */
public class GalleryFragment extends Fragment {

    public interface GalleryListener {
        void onGalleryClosed();

        /**
         * ids and orientations are parallel arrays of equal length, in the order the photos were
         * first picked.
         */
        void onImagesSelected(long[] ids, int[] orientations, boolean isScrapBook);
    }

    /**
     * ids and orientations are parallel lists whose entries at one index belong to the same photo,
     * newest first because of the query's sort order.
     */
    static final class Album {
        final String name;
        final ArrayList<Long> ids = new ArrayList<Long>();
        final ArrayList<Integer> orientations = new ArrayList<Integer>();

        Album(String name) {
            this.name = name;
        }
    }

    public GalleryListener galleryListener;
    public boolean isScrapBook;
    private final ArrayList<Album> albums = new ArrayList<Album>();
    /**
     * Maps a photo id to its orientation; insertion order keeps the pick order, and an id can
     * appear only once.
     */
    private final LinkedHashMap<Long, Integer> selected = new LinkedHashMap<Long, Integer>();
    /**
     * Null while the album list is shown; otherwise the album whose photos fill the grid.
     */
    private Album openAlbum;
    private GridView grid;

    /** Clears the selection and shows the albums. */
    public void showAlbums() {
        // Unlike back, this also drops the selection; back keeps it, so photos from several albums
        // can be picked together.
        selected.clear();
        openAlbum = null;
        refresh();
    }

    public void onBackPressed() {
        if (openAlbum != null) {
            openAlbum = null;
            refresh();
        } else {
            galleryListener.onGalleryClosed();
        }
    }

    private void loadAlbums() {
        albums.clear();
        // Albums are keyed by bucket id, so two folders with the same display name stay apart.
        // Insertion order puts the album of the newest photo first.
        LinkedHashMap<String, Album> byBucket = new LinkedHashMap<String, Album>();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION},
                null, null, MediaStore.Images.Media._ID + " DESC");
        // With no cursor, albums stays empty after the clear above and the grid shows nothing.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: 0 id, 1 bucket id, 2 bucket name, 3
                // orientation.
                String bucket = cursor.getString(1);
                Album album = byBucket.get(bucket);
                if (album == null) {
                    // The album takes its name from the first row seen for its bucket.
                    album = new Album(cursor.getString(2));
                    byBucket.put(bucket, album);
                }
                album.ids.add(cursor.getLong(0));
                album.orientations.add(cursor.getInt(3));
            }
        } finally {
            cursor.close();
        }
        albums.addAll(byBucket.values());
    }

    private Bitmap thumbnail(long id) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of each side, a sixteenth of the pixels, which is enough for a
            // grid tile.
            options.inSampleSize = 4;
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            // A photo that cannot be read yields null and its tile shows text only.
            return null;
        }
    }

    private void refresh() {
        // Before onCreateView there is no grid; the adapter reads the fields directly, so the
        // state is still shown once the grid exists.
        if (grid != null) {
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        loadAlbums();
        grid = view.findViewById(R.id.gallery_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The same adapter serves both screens, switching on openAlbum.
                return openAlbum != null ? openAlbum.ids.size() : albums.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tile = new TextView(parent.getContext());
                tile.setGravity(Gravity.CENTER);
                tile.setTextColor(0xFFFFFFFF);
                long id;
                if (openAlbum == null) {
                    Album album = albums.get(position);
                    // The newest photo is the cover; every album has at least one id, because it
                    // is only created while a row is added.
                    id = album.ids.get(0);
                    tile.setText(album.name + " (" + album.ids.size() + ")");
                } else {
                    id = openAlbum.ids.get(position);
                    // Selected photos get the highlight colour; 0 removes any background.
                    tile.setBackgroundResource(selected.containsKey(id) ? R.color.pip_selection_code : 0);
                }
                Bitmap thumb = thumbnail(id);
                if (thumb != null) {
                    tile.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), thumb), null, null);
                }
                return tile;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View tile, int position, long itemId) {
                if (openAlbum == null) {
                    openAlbum = albums.get(position);
                } else {
                    long id = openAlbum.ids.get(position);
                    // Toggles the photo: remove returns null only when the id was not selected,
                    // and then it is added with its orientation.
                    if (selected.remove(id) == null) {
                        selected.put(id, openAlbum.orientations.get(position));
                    }
                }
                refresh();
            }
        });
        view.findViewById(R.id.gallery_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done does nothing until at least one photo is selected.
                if (selected.isEmpty()) {
                    return;
                }
                long[] ids = new long[selected.size()];
                int[] orientations = new int[ids.length];
                int i = 0;
                // Entries come out in pick order, filling both arrays at the same index.
                for (Map.Entry<Long, Integer> e : selected.entrySet()) {
                    ids[i] = e.getKey();
                    orientations[i++] = e.getValue();
                }
                // The selection is not cleared here; showAlbums clears it.
                galleryListener.onImagesSelected(ids, orientations, isScrapBook);
            }
        });
        return view;
    }
}
