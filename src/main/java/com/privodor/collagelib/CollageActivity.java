/*
 * Builds one square collage from the photos named in the launching Intent and lets the user save
 * it. onCreate decodes the photos through loadPhotos, sizes them with Utility, and draws them with
 * compose at the side from Utility.maxSizeForSave. The result is kept in collage for the preview
 * and for save. save writes it as a JPEG, hands the path to LargeImageActivity and closes this
 * screen.
 */
package com.privodor.collagelib;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.privodor.imagesavelib.ImageUtility;
import com.privodor.imagesavelib.LargeImageActivity;
import com.privodor.pipcamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Makes the picked photos ("photo_id_list" with "photo_orientation_list" from the gallery, or the
 * one at "selected_image_path") into one square collage over a blurred copy of the first, and
 * saves it as a JPEG in the photo folder.
 */
public class CollageActivity extends Activity {

    /**
     * Set once in onCreate before the save button gets its listener, so save always finds it
     * non-null.
     */
    Bitmap collage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        ArrayList<Bitmap> photos = loadPhotos(getIntent());
        // compose reads photos.get(0), so an empty list must end the activity here; this covers a
        // missing extra as well as photos that all failed to decode.
        if (photos.isEmpty()) {
            Toast.makeText(this, "Could not load the photos", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        collage = compose(photos, Utility.maxSizeForSave());
        ((ImageView) findViewById(R.id.collage_image)).setImageBitmap(collage);
        findViewById(R.id.collage_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private ArrayList<Bitmap> loadPhotos(Intent intent) {
        ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
        // When this path extra is present the id list is ignored, even if both were sent.
        String path = intent.getStringExtra("selected_image_path");
        long[] ids = intent.getLongArrayExtra("photo_id_list");
        int[] orientations = intent.getIntArrayExtra("photo_orientation_list");
        if (path != null) {
            // A count of 1 gives this single photo the whole memory share that maxSizeForDimension
            // allows.
            Bitmap bitmap = ImageUtility.decodeBitmap(path, Utility.maxSizeForDimension(1, 600f));
            if (bitmap != null) {
                photos.add(bitmap);
            }
            return photos;
        }
        // The limit is split by the number of requested ids, not by how many decode, so it still
        // holds if some fail.
        int max = ids == null ? 0 : Utility.maxSizeForDimension(ids.length, 600f);
        for (int i = 0; ids != null && i < ids.length; i++) {
            try (InputStream in = getContentResolver().openInputStream(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids[i]))) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    continue;
                }
                // Capped at 1 so small photos are never enlarged; a 4000x3000 photo with max 600
                // gets 0.15 and becomes 600x450.
                float scale = Math.min(1f, (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                Matrix m = new Matrix();
                m.postScale(scale, scale);
                // The rotation follows the scaling in the same matrix; a missing or short
                // orientation array means no rotation for that photo.
                m.postRotate(orientations != null && i < orientations.length ? orientations[i] : 0);
                photos.add(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return photos;
    }

    /** The photos in a grid of equal cells, each fitted in its cell, over the first one blurred. */
    static Bitmap compose(ArrayList<Bitmap> photos, int size) {
        // The caller must pass a non-empty list, since the first photo is read without a check.
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Bitmap first = photos.get(0);
        // The largest centred square of the first photo: for 4000x3000, side is 3000 and the
        // source rect is (500, 0, 3500, 3000).
        int side = Math.min(first.getWidth(), first.getHeight());
        // The background is drawn and blurred at a quarter of the side, then stretched four times
        // over the whole collage below.
        Bitmap background = Bitmap.createBitmap(size / 4, size / 4, Bitmap.Config.ARGB_8888);
        new Canvas(background).drawBitmap(first, new Rect((first.getWidth() - side) / 2, (first.getHeight() - side) / 2,
                (first.getWidth() + side) / 2, (first.getHeight() + side) / 2), new RectF(0, 0, size / 4f, size / 4f), paint);
        EffectFragment.functionToBlur(background, 6);
        canvas.drawBitmap(background, null, new RectF(0, 0, size, size), paint);
        // Nearly square grid: 5 photos give 3 columns and (5 + 2) / 3 = 2 rows, so the last cell
        // stays empty.
        int columns = (int) Math.ceil(Math.sqrt(photos.size()));
        int rows = (photos.size() + columns - 1) / columns;
        // The margin is taken from every side of each cell; at a side of 2048 it is 51.2 px, so
        // neighbouring photos are about 102 px apart.
        float cellW = size / (float) columns, cellH = size / (float) rows, margin = size / 40f;
        for (int i = 0; i < photos.size(); i++) {
            Bitmap photo = photos.get(i);
            // Cells fill in row-major order: column i % columns, row i / columns.
            RectF cell = new RectF((i % columns) * cellW + margin, (i / columns) * cellH + margin,
                    (i % columns + 1) * cellW - margin, (i / columns + 1) * cellH - margin);
            // The smaller ratio fits the whole photo inside its cell, so the blurred background
            // shows in the leftover bands.
            float scale = Math.min(cell.width() / photo.getWidth(), cell.height() / photo.getHeight());
            float w = photo.getWidth() * scale, h = photo.getHeight() * scale;
            canvas.drawBitmap(photo, null, new RectF(cell.centerX() - w / 2, cell.centerY() - h / 2,
                    cell.centerX() + w / 2, cell.centerY() + h / 2), paint);
        }
        return result;
    }

    void save() {
        // The millisecond timestamp gives each save its own file name.
        String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory)
                + System.currentTimeMillis() + ".jpg";
        // The folder is created if missing; if that fails, opening the stream below throws and the
        // error toast is shown.
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            collage.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // The activity stays open on failure, so the user can try saving again.
            Toast.makeText(this, "Could not save the collage", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, "Image has been saved to the /SD" + getString(R.string.directory) + " folder.",
                Toast.LENGTH_LONG).show();
        // The viewer receives the file path under "iimage", and this activity finishes after the
        // hand-off.
        startActivity(new Intent(this, LargeImageActivity.class).putExtra("iimage", path).putExtra("flag", "Saved"));
        finish();
    }
}
