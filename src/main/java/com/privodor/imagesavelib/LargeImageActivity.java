/*
 * Shows photos full screen in a swipeable pager and lets the user delete the current photo or send
 * it to other apps, while showing native and interstitial ads. The pager reads the static list
 * MyPhotos.imagePaths by reference, so the adapter, the page counter, the delete handler and the
 * share handlers all index the same list with viewPager.getCurrentItem(). A "flag" extra picks
 * between gallery mode, which opens on the tapped path, and single-image mode, which replaces the
 * shared list with one path and returns to a new MyPhotos screen on back. Each onResume builds a
 * fresh interstitial whose close listener finishes the back or home navigation a click deferred,
 * and alternates between a Google native ad and a Facebook native ad through a saved preference
 * value.
 */
package com.privodor.imagesavelib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.privodor.pipcamera.MainActivity;
import com.privodor.pipcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LargeImageActivity extends AppCompatActivity {

    /**
     * Recreated and reloaded in every onResume; the back and home click handlers only show it when
     * it has already loaded, and its close listener then performs the navigation they skipped.
     */
    private InterstitialAd interstitialAd;
    PhotoPagerAdapter pagerAdapter;
    ViewPager viewPager;
    private String imagePath;
    /**
     * Stays empty in gallery mode; a non-empty value from the "flag" extra selects single-image
     * mode, which onCreate and onBackPressed both test.
     */
    private String launchFlag = "";
    TextView currentItemText;
    /**
     * Holds the Google native ad view; the Facebook branch of onResume empties it so only one
     * provider's ad is visible.
     */
    FrameLayout adPlaceholder;
    /**
     * adContainer is assigned only in the Facebook branch of onResume, so it stays null until the
     * first Facebook ad request.
     */
    LinearLayout nativeAdView, adContainer;
    ImageView backButton, whatsappButton, instagramButton, facebookButton, shareButton, deleteButton;
    TextView homeText;
    /**
     * Set to BACK or HOME by the two navigation clicks just before a possible interstitial show,
     * so onAdClosed knows where to go; any value other than BACK is routed home.
     */
    String lastClickedAction = "";
    private boolean adPending = false;
    NativeAd facebookNativeAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_image);
        adPlaceholder = findViewById(R.id.fl_adplaceholder);
        backButton = findViewById(R.id.img_back);
        shareButton = findViewById(R.id.img_share);
        deleteButton = findViewById(R.id.img_delete);
        facebookButton = findViewById(R.id.img_facebook);
        whatsappButton = findViewById(R.id.img_whatsapp);
        instagramButton = findViewById(R.id.img_insta);
        homeText = findViewById(R.id.txt_home);

        // Back is deferred to the interstitial when one has loaded; otherwise it runs at once
        // through the overridden onBackPressed.
        backButton.setOnClickListener(v -> {
            lastClickedAction = "BACK";

            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                onBackPressed();
            }
        });
        // Home starts MainActivity with the FromPage extra, either here or from onAdClosed after
        // the interstitial closes.
        homeText.setOnClickListener(v -> {
            lastClickedAction = "HOME";

            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                Intent i = new Intent(LargeImageActivity.this, MainActivity.class);
                i.putExtra("FromPage", "Myphoto");
                // These flags start MainActivity as the root of a fresh task, so this screen and
                // everything beneath it are removed.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });


        currentItemText = (TextView) findViewById(R.id.txt_current_item);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // Bundle.getString returns null for a missing key, so a missing flag extra, or missing
        // extras altogether, throws inside this try and leaves launchFlag empty; imagePath keeps
        // whatever was read before the failure.
        try {
            imagePath = getIntent().getExtras().getString("iimage");
            if (!getIntent().getExtras().getString("flag").equals("")) {
                launchFlag = getIntent().getExtras().getString("flag");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (launchFlag.equals("")) {
            pagerAdapter = new PhotoPagerAdapter(LargeImageActivity.this, MyPhotos.imagePaths);
            viewPager.setAdapter(pagerAdapter);

            // Finds the tapped path and opens the pager there; with paths a, b, c and imagePath b,
            // i is 1 and the counter reads "2 of 3". If no path matches, the pager stays on the
            // first page and the counter keeps its layout text.
            if (!imagePath.equals("")) {
                for (int i = 0; i < MyPhotos.imagePaths.size(); i++) {
                    if (imagePath.equals(MyPhotos.imagePaths.get(i))) {
                        viewPager.setCurrentItem(i);
                        // Set by hand because the page listener is attached only at the end of
                        // onCreate, after this jump.
                        currentItemText.setText((i + 1) + " " + "of" + " " + MyPhotos.imagePaths.size());
                        break;
                    }
                }
            }
        } else {
            // Single-image mode overwrites the shared MyPhotos list in place, so any screen
            // holding that list afterwards sees only this one path.
            MyPhotos.imagePaths.clear();
            MyPhotos.imagePaths.add(imagePath);
            pagerAdapter = new PhotoPagerAdapter(LargeImageActivity.this, MyPhotos.imagePaths);
            viewPager.setAdapter(pagerAdapter);
        }


        deleteButton.setOnClickListener(view -> {

            // The path comes from the shared list at the visible page index; if deletion fails,
            // only the toast appears and the list and page stay as they were.
            File file = new File(MyPhotos.imagePaths.get(viewPager.getCurrentItem()));
            if (!file.delete()) {
                Toast.makeText(LargeImageActivity.this, "File could not be deleted", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(LargeImageActivity.this, "File deleted successfully", Toast.LENGTH_SHORT).show();

            // Removes the first list entry equal to the deleted path, then leaves the screen; in
            // single-image mode the back override opens a new MyPhotos.
            MyPhotos.imagePaths.remove(MyPhotos.imagePaths.get(viewPager.getCurrentItem()));
            pagerAdapter.notifyDataSetChanged();
            onBackPressed();

        });

        // Offers the current photo to any app through a chooser; any failure here, including a
        // file outside the provider's configured paths, is only printed.
        shareButton.setOnClickListener(view -> {
            try {
                File file = new File(MyPhotos.imagePaths.get(viewPager.getCurrentItem()));

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // The authority is the package name plus a fixed suffix, which must match the
                // FileProvider authority declared in the manifest or getUriForFile throws.
                Uri imageUri = FileProvider.getUriForFile(
                        LargeImageActivity.this,
                        getApplicationContext()
                                .getPackageName() + ".my.package.name.provider", file);
                share.putExtra(Intent.EXTRA_STREAM, imageUri);

                startActivity(Intent.createChooser(share, "Share to"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Sends the image straight to one app by package name; when that app is absent
        // startActivity throws, and like any other exception here it shows the not-installed
        // toast.
        instagramButton.setOnClickListener(view -> {

            try {
                File file = new File(MyPhotos.imagePaths.get(viewPager.getCurrentItem()));

                Uri imageUri = FileProvider.getUriForFile(
                        LargeImageActivity.this,
                        getApplicationContext()
                                .getPackageName() + ".my.package.name.provider", file);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setPackage("com.instagram.android");
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(share);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LargeImageActivity.this, "Instagram have not been installed.", Toast.LENGTH_SHORT).show();
            }
        });
        // The same direct send with an added text extra; only ActivityNotFoundException is caught
        // and reported by toast.
        whatsappButton.setOnClickListener(view -> {

            try {
                File file = new File(MyPhotos.imagePaths.get(viewPager.getCurrentItem()));
                Uri imageUri = FileProvider.getUriForFile(
                        LargeImageActivity.this,
                        getApplicationContext()
                                .getPackageName() + ".my.package.name.provider", file);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.setPackage("com.whatsapp");
                sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.app");
                startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(LargeImageActivity.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            }

        });
        // Direct send to another app package with subject and text extras; only
        // ActivityNotFoundException is caught.
        facebookButton.setOnClickListener(view -> {

            try {

                File file = new File(MyPhotos.imagePaths.get(viewPager.getCurrentItem()));
                Uri imageUri = FileProvider.getUriForFile(
                        LargeImageActivity.this,
                        getApplicationContext()
                                .getPackageName() + ".my.package.name.provider", file);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setPackage("com.facebook.katana");
                sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Test Mail");

                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.app");
                sendIntent.setType("image/*");

                startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(LargeImageActivity.this, "facebook have not been installed.", Toast.LENGTH_SHORT).show();
            }

        });

        // Attached after the initial jump above, so it updates the counter only for later page
        // changes.
        PageChangeListener pageChangeListener = new PageChangeListener();//setting the page change listener
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Writes the value onResume reads to pick the native ad: 0 selects the Google ad on the next
     * resume, any other value the Facebook one.
     */
    private void saveState(int state) {
        SharedPreferences pref = getSharedPreferences("SATE", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();  //creating the editor variable
        editor.putInt("State", state);
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new interstitial per resume means the listener below and the loaded ad belong to the
        // current visible session.
        interstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        interstitialAd.setAdUnitId(getString(R.string.interstital_ad_id));

        AdRequest adRequest = new AdRequest.Builder()

                .build();

        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {
                super.onAdClosed();
                // A BACK close re-reads the flag extra rather than launchFlag: non-empty restarts
                // MyPhotos as a fresh task, empty finishes, and a missing extra throws and also
                // finishes.
                if (lastClickedAction.equals("BACK")) {
                    try {
                        if (!getIntent().getExtras().getString("flag").equals("")) {
                            Intent i = new Intent(LargeImageActivity.this, MyPhotos.class);
                            i.putExtra("FromPage", "Myphoto");
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        } else {
                            finish();
                        }
                    } catch (Exception e) {
                        finish();
                    }

                } else {
                    // Any other action, which the click handlers only set to HOME, restarts
                    // MainActivity as a fresh task.
                    Intent i = new Intent(LargeImageActivity.this, MainActivity.class);
                    i.putExtra("FromPage", "Myphoto");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }


            }
        });

        // A missing preference reads as 0, so the first resume loads the Google ad. Each branch
        // saves the other value: resume one sees 0, loads Google, saves 1; resume two sees 1,
        // loads Facebook, saves 0.
        int checkState = 0; // check if preference exists
        SharedPreferences pref = getSharedPreferences("SATE", MODE_PRIVATE);
        if (pref != null) {
            checkState = pref.getInt("State", 0);
        }

        if (checkState == 0) {
            //load admob ad
            if (adContainer != null) {
                // Clears a Facebook ad left by an earlier resume; adContainer is still null if no
                // Facebook request has run yet.
                adContainer.removeAllViews();
            }
            AdLoader.Builder builder = new AdLoader.Builder(LargeImageActivity.this, getString(R.string.nativeAdv_ad_id));
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public final void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    // Inflated without a parent because it is placed in adPlaceholder only after
                    // all assets are bound.
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.ad_app_install, null);

                    VideoController vc = appInstallAd.getVideoController();

                    // The empty callbacks object takes no action on video events.
                    vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    });

                    // Registering each asset view with the ad view lets the SDK attribute clicks
                    // on them to the ad.
                    adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
                    adView.setBodyView(adView.findViewById(R.id.appinstall_body));
                    adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
                    adView.setPriceView(adView.findViewById(R.id.appinstall_price));
                    adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
                    adView.setStoreView(adView.findViewById(R.id.appinstall_store));

                    ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
                    ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
                    ((TextView) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            appInstallAd.getIcon().getDrawable());


                    MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
                    ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

                    // Show the media view for video ads, otherwise the first image.
                    if (vc.hasVideoContent()) {
                        // Video ads use the MediaView and hide the still image; otherwise the
                        // first image is shown, which expects getImages to hold at least one
                        // entry.
                        adView.setMediaView(mediaView);
                        mainImageView.setVisibility(View.GONE);
                    } else {
                        adView.setImageView(mainImageView);
                        mediaView.setVisibility(View.GONE);

                        List<com.google.android.gms.ads.formats.NativeAd.Image> images = appInstallAd.getImages();
                        mainImageView.setImageDrawable(images.get(0).getDrawable());
                    }

                    // Price and store become INVISIBLE when absent, keeping their space, while a
                    // missing rating uses GONE and collapses.
                    if (appInstallAd.getPrice() == null) {
                        adView.getPriceView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getPriceView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getPriceView()).setText(appInstallAd.getPrice());
                    }

                    if (appInstallAd.getStore() == null) {
                        adView.getStoreView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getStoreView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getStoreView()).setText(appInstallAd.getStore());
                    }

                    if (appInstallAd.getStarRating() == null) {
                        adView.getStarRatingView().setVisibility(View.GONE);
                    } else {
                        ((RatingBar) adView.getStarRatingView())
                                .setRating(appInstallAd.getStarRating().floatValue());
                        adView.getStarRatingView().setVisibility(View.VISIBLE);
                    }
                    // Binding the ad last, then swapping it into an emptied placeholder, replaces
                    // any earlier Google ad shown there.
                    adView.setNativeAd(appInstallAd);
                    adPlaceholder.removeAllViews();
                    adPlaceholder.addView(adView);
                }
            });

            // A failed load does nothing beyond the base call, so the placeholder keeps whatever
            // it held.
            builder.withAdListener(new AdListener() {
                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });
            NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
            VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
            videoOptionsBuilder.setStartMuted(true);
            optionsBuilder.setVideoOptions(videoOptionsBuilder.build());

            builder.withNativeAdOptions(optionsBuilder.build()).build()
                    .loadAd(new AdRequest.Builder().build());
            adPending = false;
            saveState(1);
        } else {//load the facebook ad
            // The Facebook native ad object is created fresh on each resume that takes this
            // branch.
            facebookNativeAd = new NativeAd(this, getString(R.string.facebook_native_inside));

            AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");
            // The container is looked up here, the first point it becomes non-null; the Google
            // placeholder is emptied so the two ads do not show together.
            adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
            if (adPlaceholder != null) {
                adPlaceholder.removeAllViews();
            }
            adContainer.removeAllViews();//remove all existing views

            facebookNativeAd.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(AdError adError) {
                    // Ad error callback
                    Log.e("onError", "onError");
                }

                @Override
                public void onAdLoaded() {

                    Log.e("onAdLoaded", "onAdLoaded");
                    // Ad loaded callback
                    if (facebookNativeAd != null) {
                        // Detaches views registered by an earlier load of this ad object before
                        // inflateAd registers the new container.
                        facebookNativeAd.unregisterView();
                    }
                    // Inflate Native Ad into Container
                    inflateAd(facebookNativeAd);
                }

                @Override
                public void onAdClicked() {

                    // Ad clicked callback
                    Log.e("onAdClicked", "onAdClicked");
                }

                @Override
                public void onLoggingImpression() {
                    // Ad impression logged callback
                    Log.e("onLoggingImpression", "onLoggingImpression");
                }
            });

            // Request an ad
            facebookNativeAd.loadAd();
            saveState(0);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Single-image mode returns to a new MyPhotos activity in place of this one.
        if (!launchFlag.equals("")) {
            // The shared list was cut to one path in this mode, so a new MyPhotos is started
            // rather than returning to the old one.
            startActivity(new Intent(LargeImageActivity.this, MyPhotos.class));
            finish();
        } else {
            // Gallery mode pops this activity back to whatever started it.
            super.onBackPressed();
        }
    }

    //toolbar home button goes back
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Calls the superclass back handling directly, skipping the single-image override above,
        // then finishes.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps a reference to the list it is given, not a copy, so removals from MyPhotos.imagePaths
     * change getCount once notifyDataSetChanged runs.
     */
    final class PhotoPagerAdapter extends PagerAdapter {

        Context context;
        ArrayList<String> imagepath;
        LayoutInflater inflater;

        public PhotoPagerAdapter(Context context, ArrayList<String> imagepath) {
            this.context = context;
            this.imagepath = imagepath;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//initialising the inflator
        }

        @Override
        public int getCount() {
            return imagepath.size();  //get the count of images
        }

        @Override
        public boolean isViewFromObject(View view, Object objects) {
            // Casts the page object to LinearLayout, so the row layout's root must be a
            // LinearLayout, as destroyItem also assumes.
            return view == ((LinearLayout) objects);  //checking the view is from the object or not
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, then added to the container by hand, as PagerAdapter
            // expects of instantiateItem; Glide loads the file path into the view asynchronously.
            View itemView = inflater.inflate(R.layout.row_galllery, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.img_large);

            container.addView(itemView);
            Glide.with(context).load(imagepath.get(position)).into(imageView);
            return itemView;
        }

        // removes the page view from the pager
        @Override
        public void destroyItem(ViewGroup container, int position, Object objects) {
            container.removeView((LinearLayout) objects);
        }


    }

    final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        // updates the position text when a page is shown
        @Override
        public void onPageSelected(int position) {
            // Uses the list's current size, so after a removal the total drops; position 0 of four
            // paths reads "1 of 4".
            currentItemText.setText((position + 1) + " " + "of" + " " + MyPhotos.imagePaths.size());

        }
    }

    /**
     * Builds the Facebook ad into adContainer from the facebookNativeAd field rather than the
     * parameter; both are the same object when called from onAdLoaded.
     */
    private void inflateAd(NativeAd nativeAd) {

        LayoutInflater inflater = LayoutInflater.from(LargeImageActivity.this);
        // Inflated against adContainer for its layout params but added by hand, so adContainer
        // must already be set by onResume.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_home, adContainer, false);
        adContainer.addView(nativeAdView);

        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
        com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView) nativeAdView.findViewById(R.id.native_ad_media);
        Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
        nativeAdTitle.setText(facebookNativeAd.getAdTitle());

        // Download and display the ad icon.
        NativeAd.Image adIcon = facebookNativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        //set the media view
        nativeAdMedia.setNativeAd(facebookNativeAd);

        // Add adChoices icon
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        // The AdChoices container is looked up in the activity layout, not in the inflated ad
        // view, and an icon is appended to it on each load.
        AdChoicesView adChoicesView = new AdChoicesView(this, facebookNativeAd);
        adChoicesContainer.addView(adChoicesView);
        // Register the icon, media and call-to-action views for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIcon);

        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);
        // Registers the whole container for the ad, with only the icon, media and call-to-action
        // views as click targets; unregisterView in onAdLoaded undoes the previous registration.
        facebookNativeAd.registerViewForInteraction(adContainer, clickableViews);
    }


}
