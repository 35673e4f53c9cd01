/*
 * Abstract base for screens that pick a photo, pass the result on to the next screen and may put
 * an interstitial ad in between. onActivityResult matches the request code, records the flow in
 * selectImageMode, and either continues at once or shows the Google or Facebook interstitial
 * chosen by MainActivity.adMode. Each ad's close listener then finishes the deferred step from
 * selectImageMode, pendingIntent or collageIntent. Images loaded through ImageLoader end in the
 * subclass's onImageReady, and the crop, collage and camera flows share one cache file, pic.jpg.
 * initImageLoader runs in onCreate and initInterstitialAd on each onResume.
 */
package com.privodor.photoactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.privodor.collagelib.CollageActivity;
import com.privodor.collagelib.Utility;
import com.privodor.gallerylib.GalleryFragment;
import com.privodor.imagesavelib.ImageLoader;
import com.privodor.imagesavelib.MyPhotos;
import com.privodor.pipcamera.CameraActivity;
import com.privodor.pipcamera.MainActivity;
import com.privodor.pipcamera.R;
import com.privodor.pipcamera.VApp;

import java.io.File;
import java.util.EnumSet;

@SuppressLint("NewApi")
public abstract class PhotoActivity extends AppCompatActivity {
    protected static final String TAG = "PhotoActivity";
    /**
     * Request codes matched in onActivityResult. Each must stay distinct, because a result can
     * then satisfy only one branch.
     */
    public final int requestSelectPhoto = 47;
    public final int requestSelectPhotoAd = 48;
    public final int requestGallery = 41;
    public final int requestCollage = 42;
    public final int requestCrop = 43;
    public final int requestCamera = 44;

    /**
     * Both hold this activity.
     */
    public Activity hostActivity = this;
    public Context context = this;
    public static TextView titleText;


    /**
     * True from a result delivered to onActivityResult until the next onStart resets it.
     */
    boolean resultReceived = false;

    /**
     * Records which flow is in progress, so an interstitial's close listener knows what to resume.
     * It starts as requestGallery.
     */
    public int selectImageMode = requestGallery;
    public ImageLoader imageLoader;
    /**
     * Holds a requestSelectPhotoAd result while an interstitial covers it. It is cleared at the
     * top of every onActivityResult.
     */
    Intent pendingIntent = null;
    boolean backPressed = false;
    public GalleryFragment galleryFragment;
    /**
     * Built by createGalleryListener and filled by onImagesSelected. It is started either directly
     * or from an ad close listener when the mode is requestGallery.
     */
    Intent collageIntent = null;
    public InterstitialAd interstitialAd;
    public com.facebook.ads.InterstitialAd facebookInterstitialAd;

    public AdView bannerAdView;

    /**
     * Stores the value under key State in the private preferences file SATE, written
     * asynchronously by apply. getState reads it back and yields 0 when nothing was saved.
     */
    public final void saveState(int state) {
        SharedPreferences pref = PhotoActivity.this.getSharedPreferences("SATE", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("State", state);

        editor.apply();
    }

    public final int getState() {
        SharedPreferences sharedPreferences = PhotoActivity.this.getSharedPreferences("SATE", MODE_PRIVATE);
        return (null != sharedPreferences ? sharedPreferences.getInt("State", 0) : 0);
    }

    /**
     * Content Uri from FileProvider for pic.jpg in the cache folder. The authority built from the
     * package name must match a declared provider, or getUriForFile throws
     * IllegalArgumentException. The crop, collage and camera branches read the same file back by
     * path.
     */
    protected final Uri getTempUri() {

        return FileProvider.getUriForFile(context,
                context.getApplicationContext()
                        .getPackageName() + ".my.package.name.provider", new File(getCacheFolder(context), "pic.jpg"));
    }

    @NonNull
    public static File getCacheFolder(Context context) {
        if (context.getExternalCacheDir() == null) {
            return context.getCacheDir();
        } else {
            return context.getExternalCacheDir();
        }
    }

    /**
     * The callback fires once the loader has an image. It decodes the selected file through
     * BitmapResizer, then calls onImageReady whatever the decode returned.
     */
    private void initImageLoader() {
        imageLoader = new ImageLoader(this);

        imageLoader.imageLoadedListener = new ImageLoader.ImageLoaded() {
            @Override
            public void onImageLoaded() {
                Point dim = BitmapResizer.decodeFile(
                        new File(imageLoader.selectedImagePath),
                        Utility.maxSizeForDimension(1, 1500));
                if (dim != null) {
                    int width = dim.x;
                }
                onImageReady();
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultReceived = true;
        pendingIntent = null;
        // Created on demand so every branch below can use imageLoader.
        if (imageLoader == null) {
            initImageLoader();
        }


        if (requestCode == requestGallery && resultCode == RESULT_OK) {
            selectImageMode = requestGallery;
            imageLoader.loadImage(data);
        }

        if (requestCode == requestSelectPhoto && resultCode == RESULT_OK) {
            selectImageMode = requestSelectPhoto;
            imageLoader.loadImage(data);
        }
        // adMode 0 picks the Facebook ad and any other value the Google one. When that ad is
        // ready, the result is parked in pendingIntent and the ad is shown; its close listener
        // then loads the result because the mode is requestSelectPhotoAd. A null or unloaded ad
        // falls through to loading at once.
        if (requestCode == requestSelectPhotoAd && resultCode == RESULT_OK) {
            pendingIntent = data;
            selectImageMode = requestSelectPhotoAd;
            if (MainActivity.adMode == 0) {
                if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
                    facebookInterstitialAd.show();
                } else {
                    imageLoader.loadImage(data);
                }
            } else {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    imageLoader.loadImage(data);
                }
            }
        }
        if (requestCode == requestCrop && resultCode == RESULT_OK) {
            // The file that getTempUri names, by its path; the Uri's path is not one.
            imageLoader.selectedImagePath = getCacheFolder(context).toString() + "/pic.jpg";

            if (imageLoader.selectedImagePath != null) {

                Point dim = BitmapResizer.decodeFile(
                        new File(imageLoader.selectedImagePath),
                        Utility.maxSizeForDimension(1, 1500));
                // onImageReady runs only when decodeFile returns a point whose x is -1. Any other
                // point, or null, ends the crop result without a callback.
                boolean shouldResize = false;
                if (dim != null) {
                    shouldResize = (dim.x == -1);
                    if (shouldResize) {
                        onImageReady();
                    }
                }
            }
        }
        // Passes the cached pic.jpg path to CollageActivity under selected_image_path, with no ad.
        if (requestCode == requestCollage && resultCode == RESULT_OK) {
            String uri = getCacheFolder(context).toString() + "/pic.jpg";
            if (uri != null) {
                Intent collageIntent = new Intent(PhotoActivity.this, CollageActivity.class);
                collageIntent.putExtra("selected_image_path", uri);
                PhotoActivity.this.startActivity(collageIntent);
            }
        }
        // Uses the same ad choice as above. When an ad is shown, this local intent is dropped and
        // the close listener builds an equal one, because the mode is requestCamera.
        if (requestCode == requestCamera && resultCode == RESULT_OK) {
            String uri = getCacheFolder(context).toString() + "/pic.jpg";
            if (uri != null) {

                selectImageMode = requestCamera;
                Intent collageIntent = new Intent(PhotoActivity.this, CameraActivity.class);
                collageIntent.putExtra("selected_image_path", uri);
                if (MainActivity.adMode == 0) {
                    if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
                        facebookInterstitialAd.show();
                    } else {
                        PhotoActivity.this.startActivity(collageIntent);
                    }
                } else {
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        PhotoActivity.this.startActivity(collageIntent);
                    }
                }
            }
        }
    }

    public abstract void onImageReady();

    /**
     * Called on every onResume, so a fresh Google interstitial is requested each time the activity
     * comes to the front.
     */
    public final void initInterstitialAd() {
        interstitialAd = new InterstitialAd(PhotoActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstital_ad_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("xxxxxxxxxxxxxxxx", "selectImageMode ---->>> " + selectImageMode);
                VApp.interstitialClosed = true;
                // Resumes the step that show() deferred: it loads the parked result, starts the
                // gallery collage intent or the camera screen, or opens MyPhotos for any other
                // mode, such as requestSelectPhoto or requestCrop. VApp.interstitialClosed is set
                // to true before this dispatch.
                if (selectImageMode == requestSelectPhotoAd) {
                    imageLoader.loadImage(pendingIntent);

                } else if (selectImageMode == requestGallery) {
                    PhotoActivity.this.startActivity(collageIntent);
                } else if (selectImageMode == requestCamera) {
                    Intent collageIntent = new Intent(PhotoActivity.this, CameraActivity.class);
                    collageIntent.putExtra("selected_image_path", getCacheFolder(context).toString() + "/pic.jpg");
                    PhotoActivity.this.startActivity(collageIntent);
                } else {
                    PhotoActivity.this.startActivity(new Intent(PhotoActivity.this, MyPhotos.class));
                }

            }
        });


    }

    /**
     * Builds the Facebook interstitial with the same close dispatch as initInterstitialAd. Until
     * it runs, facebookInterstitialAd is null and every adMode 0 branch takes the direct path.
     */
    public final void initFacebookAd() {
        facebookInterstitialAd = new com.facebook.ads.InterstitialAd(PhotoActivity.this, getString(R.string.facebook_interestitial));
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed() {
                Log.e("xxxxxxxxxxxxxxxx", "selectImageMode ---->>> " + selectImageMode);

                VApp.interstitialClosed = true;
                if (selectImageMode == requestSelectPhotoAd) {
                    imageLoader.loadImage(pendingIntent);

                } else if (selectImageMode == requestGallery) {
                    PhotoActivity.this.startActivity(collageIntent);
                } else if (selectImageMode == requestCamera) {
                    Intent collageIntent = new Intent(PhotoActivity.this, CameraActivity.class);
                    collageIntent.putExtra("selected_image_path", getCacheFolder(context).toString() + "/pic.jpg");
                    PhotoActivity.this.startActivity(collageIntent);
                } else {
                    PhotoActivity.this.startActivity(new Intent(PhotoActivity.this, MyPhotos.class));
                }

            }

            @Override
            public void onError(AdError error) {
                // Load errors are only logged.
                Log.e("onError", "onError");
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onLoggingImpression() {

            }
        });

        // Load the interstitial without caching any creatives
        facebookInterstitialAd.loadAd(EnumSet.of(CacheFlag.NONE));
    }

    @Override
    public void onBackPressed() {
        GalleryFragment fragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag("myFragmentTag");
        // Back goes first to the gallery fragment under "myFragmentTag" when it is attached and
        // its isVisible() is true.
        if (fragment != null && fragment.isVisible()) {
            fragment.onBackPressed();
        } else if (backPressed) {
            super.onBackPressed();
            return;
        } else {
            // A second back press within 2000 ms of the first exits through the superclass. The
            // first press only shows a toast and arms the flag, which the delayed runnable clears.
            backPressed = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, otherwise
        // AndroidRuntimeException is thrown, so this precedes setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pip_collage_select_image);
        // The loader must exist before any result arrives.
        initImageLoader();
        // After recreation the fragment manager restores the GalleryFragment but not its listener
        // field. The fragment is therefore hidden and given a new listener, which also rebuilds
        // collageIntent.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            galleryFragment = (GalleryFragment) fragmentManager.findFragmentByTag("myFragmentTag");
            if (galleryFragment != null) {
                fragmentManager.beginTransaction().hide(galleryFragment).commitAllowingStateLoss();
                galleryFragment.galleryListener = createGalleryListener(this, galleryFragment);
            }
        }


    }

    @Override
    public void onDestroy() {

        // Releases the banner and the loader's cursor before the superclass teardown.
        if (bannerAdView != null) {
            bannerAdView.removeAllViews();
            bannerAdView.destroy();
        }

        if (imageLoader != null) {
            if (imageLoader.cursor != null) {
                imageLoader.cursor.close();
            }

        }
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        initInterstitialAd();
    }


    public abstract void myClickHandler(View view);

    @Override
    public void onStart() {
        super.onStart();
        resultReceived = false;

    }

    public final GalleryFragment.GalleryListener createGalleryListener(
            final FragmentActivity activity,
            final GalleryFragment fragment) {
        // A fresh collageIntent is set here as a side effect, and the callbacks below and both ad
        // close listeners share it.
        collageIntent = new Intent(activity, CollageActivity.class);
        return new GalleryFragment.GalleryListener() {
            @Override
            public void onGalleryClosed() {
                // Closing the gallery discards the pending intent and only hides the fragment,
                // leaving it attached.
                collageIntent = null;
                activity.getSupportFragmentManager()
                        .beginTransaction().hide(fragment)
                        .commitAllowingStateLoss();
            }

            @Override
            public void onImagesSelected(long[] id_array, int[] orientations, boolean isScrapBook) {
                // Photo ids and orientations go in as parallel arrays, e.g. ids [7, 9] with
                // orientations [0, 90]. The collage then opens now, or after the chosen
                // interstitial closes.
                selectImageMode = requestGallery;
                collageIntent.putExtra("photo_id_list", id_array);
                collageIntent.putExtra("photo_orientation_list", orientations);
                collageIntent.putExtra("is_scrap_book", isScrapBook);
                if (MainActivity.adMode == 0) {
                    if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
                        facebookInterstitialAd.show();
                    } else {
                        startActivity(collageIntent);
                    }
                } else {
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        startActivity(collageIntent);
                    }
                }
            }
        };
    }
}
