/*
 * Shows a grid of every file in the directory named by R.string.directory under external storage,
 * and opens one full size when tapped. onResume rebuilds the static imagePaths list from that
 * directory, reverses it, and binds a new ImageAdapter that loads each path into a cell with
 * Glide. System back and the title-bar back button both relaunch MainActivity in a cleared task.
 * The back button first shows an interstitial if one has loaded, and that ad's close callback then
 * does the same relaunch.
 */
package com.privodor.imagesavelib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.privodor.pipcamera.MainActivity;
import com.privodor.pipcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyPhotos extends AppCompatActivity {

    /**
     * Filled by onResume and read by ImageAdapter. Being static, it is shared by every instance of
     * this screen and outlives it.
     */
    public static ArrayList<String> imagePaths = new ArrayList<String>();

    TextView titleView;
    ImageView backButton;
    private GridView gridView;
    private ImageAdapter adapter;
    private InterstitialAd interstitialAd;
    private AdView adView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myphotos);
        backButton = (ImageView) findViewById(R.id.img_back);
        titleView = (TextView) findViewById(R.id.txt_title);
        // If the interstitial requested in onResume is ready, it is shown and its onAdClosed
        // listener then calls onBackPressed; otherwise onBackPressed runs at once. interstitialAd
        // is set in onResume, which runs before the user can click.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    onBackPressed();
                }
            }
        });
        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        gridView = (GridView) findViewById(R.id.gridView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new interstitial is built on every resume. Its listener's onAdClosed() calls
        // onBackPressed, so that callback also leaves this screen.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstital_ad_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                onBackPressed();
            }
        });
        // Cleared first so each resume rebuilds the list instead of appending duplicates.
        imagePaths.clear();
        File dir = new File(Environment.getExternalStorageDirectory().toString(),
                getResources().getString(R.string.directory) + "/");
        // listFiles returns null when the directory is missing or not a directory. The loop then
        // throws NullPointerException, which the catch absorbs, leaving the grid empty.
        File[] listFile = dir.listFiles();

        try {
            for (File aListFile : listFile) {
                String imagePath = aListFile.getAbsolutePath();

                imagePaths.add(imagePath);
            }

            // Reverses whatever order listFiles returned, e.g. [a, b, c] becomes [c, b, a].
            Collections.reverse(imagePaths);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new adapter on every resume makes the grid show the freshly rebuilt list.
        adapter = new ImageAdapter(this);
        gridView.setAdapter(adapter);
    }


    @Override
    public void onBackPressed() {
        // Rather than popping this activity, it relaunches MainActivity in a new, cleared task and
        // marks the launch with FromPage=Myphoto.
        startActivity(new Intent(MyPhotos.this, MainActivity.class)
                .putExtra("FromPage", "Myphoto")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            // Uses the superclass back handling, which skips the MainActivity relaunch done in
            // this class's onBackPressed.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Each cell shows the imagePaths entry at its position. Tapping it opens LargeImageActivity
     * with that path under the extra "iimage".
     */
    public class ImageAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ImageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            // Cells are identified only by position: getItem yields null and getItemId yields the
            // position itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ImageView imageView;
            // A fresh cell is inflated on each call; the recycled view passed in is not reused.
            view = inflater.inflate(R.layout.grid_item2, parent, false);
            imageView = (ImageView) view.findViewById(R.id.img_id);

            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(MyPhotos.this, LargeImageActivity.class);
                    // The path is read when the cell is tapped, from the static list as it stands
                    // then.
                    intent.putExtra("iimage", imagePaths.get(position));
                    startActivity(intent);
                }
            });

            Glide.with(MyPhotos.this).load(imagePaths.get(position)).into(imageView);
            return view;
        }
    }

}
