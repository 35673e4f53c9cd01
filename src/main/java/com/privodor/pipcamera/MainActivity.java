/*
 * Home screen that can first show a splash with an animated title and then reveals the main layout
 * through initHomeScreen, which requests permissions, runs a repeating shine animation on the gift
 * button and loads one of two ad sets. When no "FromPage" extra is present, the reveal waits up to
 * 3 s for a splash interstitial; with a non-empty "FromPage", initHomeScreen runs straight away.
 * The ad set depends on adMode, read from getState; each load then stores the other value with
 * saveState, and onResume repeats the load once per set of VApp.interstitialClosed. myClickHandler
 * routes clicks by view id to the photo picker, the camera, a gallery fragment, other store
 * listings or the rating page. onImageReady sends the loaded image path to PipActivity.
 */
package com.privodor.pipcamera;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.privodor.collagelib.Utility;
import com.privodor.gallerylib.GalleryFragment;
import com.privodor.imagesavelib.MyPhotos;
import com.privodor.photoactivity.PhotoActivity;
import com.privodor.pipcameralib.PipActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends PhotoActivity {

    /**
     * These two are swapped between VISIBLE and GONE: splashLayout shows while the splash
     * interstitial is pending, and mainLayout replaces it on reveal.
     */
    RelativeLayout mainLayout,splashLayout;
    /**
     * Chosen from getState on each ad load; in the bt_more branch, 0 uses facebookInterstitialAd
     * and any other value uses interstitialAd.
     */
    public static int adMode;
    private LinearLayout homeAdContainer, giftAdContainer,homeAdView, giftAdView;
    private NativeAd  homeNativeAd, giftNativeAd;
    private boolean nativeAdLoading = false;
    public static boolean adsEnabled;
    /**
     * Holds the AdMob install ad; loadHomeNativeAd empties it so the Facebook native ad does not
     * sit beside it.
     */
    private FrameLayout adPlaceholder;

    private com.google.android.gms.ads.InterstitialAd splashInterstitial;
    private com.google.android.gms.ads.AdRequest splashAdRequest;

    Handler handler = new Handler();

    /**
     * Stays "" when the launch intent has no usable "FromPage" extra, which selects the splash
     * path in onCreate.
     */
    private String fromPage="";
    /**
     * Each call builds a new NativeAd. The spinner stops and reloadView becomes clickable again in
     * both onError and onAdLoaded, which is how the reload button gets re-enabled after disabling
     * itself.
     */
    final void loadGiftAd(final Dialog dialog, final ImageView reloadView) {
        // Pivots at the view's centre (0.5f of its own width and height), one full turn per 900
        // ms, repeating until clearAnimation.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(900);
        rotate.setRepeatCount(Animation.INFINITE);
        reloadView.startAnimation(rotate);

        giftNativeAd = new NativeAd(this, getString(R.string.facebook_native_inside));
        giftAdContainer = (LinearLayout) dialog.findViewById(R.id.native_ad_container);

        giftNativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(AdError adError) {

                Log.e("onError", "onError");
                reloadView.clearAnimation();
                reloadView.setClickable(true);
            }

            @Override
            public void onAdLoaded() {

                Log.e("onAdLoaded", "onAdLoaded");
                // Releases views registered by an earlier load of this ad before the new layout is
                // registered below.
                if (giftNativeAd != null) {
                    giftNativeAd.unregisterView();
                }

                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                giftAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_gift, giftAdContainer, false);

                // Clearing first means repeated reloads replace the previous ad view instead of
                // stacking them.
                giftAdContainer.removeAllViews();
                giftAdContainer.addView(giftAdView);

                ImageView nativeAdIcon = (ImageView) giftAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) giftAdView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) giftAdView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) giftAdView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) giftAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) giftAdView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(giftNativeAd.getAdTitle());
                nativeAdSocialContext.setText(giftNativeAd.getAdSocialContext());
                nativeAdBody.setText(giftNativeAd.getAdBody());
                nativeAdCallToAction.setText(giftNativeAd.getAdCallToAction());

                // Download and display the ad icon.
                NativeAd.downloadAndDisplayImage(giftNativeAd.getAdIcon(), nativeAdIcon);

                nativeAdMedia.setNativeAd(giftNativeAd);

                LinearLayout adChoicesContainer = dialog.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(MainActivity.this, giftNativeAd);
                adChoicesContainer.addView(adChoicesView);

                // Only the icon, media and call-to-action take clicks; the title, social context
                // and body are display-only.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdIcon);
                clickableViews.add(nativeAdMedia);
                clickableViews.add(nativeAdCallToAction);

                // Register the icon, media and call-to-action views to listen for clicks.
                giftNativeAd.registerViewForInteraction(giftAdContainer, clickableViews);

                reloadView.clearAnimation();
                reloadView.setClickable(true);
            }

            @Override
            public void onAdClicked() {
                Log.e("onAdClicked", "onAdClicked");
            }

            @Override
            public void onLoggingImpression() {
                Log.e("onLoggingImpression", "onLoggingImpression");
            }
        });

        giftNativeAd.loadAd();
    }

    @Override
    public void myClickHandler(View v) {
        int id = v.getId();
        if (id == R.id.pip_collage_pip){
            // Lets any app that supplies image content pick a photo; the result comes back under
            // requestSelectPhotoAd.
            Intent selectPhotoIntent = new Intent();
            selectPhotoIntent.setType("image/*");
            selectPhotoIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(selectPhotoIntent, requestSelectPhotoAd);
        }
        if (id == R.id.pip_collage_camera){
            try {
                Intent myFileIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera app writes the full image to this URI. Any
                // exception, such as no app handling the capture intent, is shown as a long toast
                // instead of crashing.
                Uri tempFileUri = getTempUri();
                Log.e(TAG, "takePhoto: "+tempFileUri.toString() );
                myFileIntent.putExtra( MediaStore.EXTRA_OUTPUT, tempFileUri );
                startActivityForResult(myFileIntent, requestCamera);
            }
            catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        if (id == R.id.bt_more) {
            selectImageMode = 0;
            // If the matching interstitial is ready it is shown instead, and MyPhotos is not
            // started from this branch.
            if (adMode == 0) {
                if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
                    facebookInterstitialAd.show();
                }else {
                    Intent intent = new Intent(this, MyPhotos.class);
                    startActivity(intent);
                }

            }else {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }else {
                    Intent intent = new Intent(this, MyPhotos.class);
                    startActivity(intent);
                }
            }



        }
        if (id == R.id.pip_collage_collage) {
            // Opens the other app when it is installed; otherwise opens its store page over https.
            if (isPackageInstalled("com.photoeditor.privodor")) {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage( "com.photoeditor.privodor" );
                startActivity(launchIntent);
            }else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "com.photoeditor.privodor"));
                startActivity(intent);
            }
        }

        if (id==R.id.pip_collage_blur){
            // A new GalleryFragment is added on every tap. commitAllowingStateLoss only schedules
            // the add and does not throw after state is saved, so the fields set below are already
            // on the instance when the transaction runs.
            FragmentManager fm = getSupportFragmentManager();
            GalleryFragment galleryFragment1 = new GalleryFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.pip_collage_gallery_fragment_container, galleryFragment1, "myFragmentTag");
            transaction.commitAllowingStateLoss();
            galleryFragment1.galleryListener = createGalleryListener (this, galleryFragment1);
            findViewById(R.id.pip_collage_gallery_fragment_container).bringToFront();
            galleryFragment = galleryFragment1;
            galleryFragment.showAlbums();
            galleryFragment.isScrapBook = false;
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(R.string.gallery_select_an_album) ;
        }


        if (id == R.id.pip_collage_scrapbook){
            if (isPackageInstalled("com.privodor.picmix")) {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage( "com.privodor.picmix" );
                startActivity(launchIntent);
                Log.e("", "Application is already installed.");
            }else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "com.privodor.picmix"));
                startActivity(intent);
            }
        }

        if(id==R.id.pip_collage_rate){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Lowercasing with Locale.ENGLISH keeps device locales such as Turkish from changing
            // the letter i in the package name.
            if (Utility.isFromAmazonStore(context)) {
                intent.setData(Uri.parse("amzn://apps/android?p="+getPackageName().toLowerCase(Locale.ENGLISH)));
            }else{
                intent.setData(Uri.parse("market://details?id="+getPackageName().toLowerCase(Locale.ENGLISH)));
            }
            startActivity(intent);
        }
    }
    /**
     * Only the lookup's outcome matters: NameNotFoundException means the package is absent.
     * GET_ACTIVITIES affects only the returned info, which is discarded.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 1 matches the request made in initHomeScreen. Only the first result,
        // WRITE_EXTERNAL_STORAGE, is checked, so denying camera or wallpaper shows no toast.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,"Permission denied to read your External storage",Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Missing extras or a missing "FromPage" key throws a NullPointerException, which the
            // catch turns into "". For example, a launcher start with no extras takes the splash
            // path.
            if (!getIntent().getExtras().getString("FromPage").equals("")){
                fromPage = getIntent().getExtras().getString("FromPage");
            }
        }catch (Exception e){
            fromPage ="";
            e.printStackTrace();
        }

        final TitanicTextView tv = (TitanicTextView) findViewById(R.id.my_text_view);

        // set fancy typeface
        tv.setTypeface(Typeface.createFromAsset(hostActivity.getAssets(), "fonts/Pacifico.ttf"));

        // initialize your animation
        final Titanic titanic = new Titanic();
        // Restarts the title animation on tv. If tv is not laid out yet, the start waits for its
        // setup callback.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                tv.clearAnimation();
                titanic.start(tv);
            }
        };

        // Run the animation once the text view is set up
        if (!tv.isSetUp) {
            tv.setAnimationSetupCallback(new AnimationSetupCallback() {
                @Override
                public void onSetupAnimation(final TitanicTextView v) {
                    runnable.run();
                }
            });
        } else {
            runnable.run();
        }
        mainLayout = findViewById(R.id.layout_main);
        splashLayout = findViewById(R.id.layout_splash);

        // Splash path: hide the main layout, request the interstitial, then decide after 3000 ms.
        // The listener's onAdClosed() and the no-ad branch do the same reveal, so both routes end
        // in initHomeScreen.
        if (fromPage.equals("")) {
            // Created only on the splash path, so it stays null when the activity is opened with a
            // non-empty "FromPage".
            splashInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
            splashInterstitial.setAdUnitId(getResources().getString(R.string.interstital_ad_id_splash));
            splashAdRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            splashInterstitial.loadAd(splashAdRequest);
            splashInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    mainLayout.setVisibility(View.VISIBLE);
                    splashLayout.setVisibility(View.GONE);
                    new Titanic().cancel();
                    initHomeScreen();
                }
            });
            mainLayout.setVisibility(View.GONE);
            splashLayout.setVisibility(View.VISIBLE);
            handler= new Handler();
            // Checks once, after 3000 ms. A loaded ad is shown and the reveal waits for
            // onAdClosed; otherwise the reveal happens now. An ad that loads after this check is
            // never shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (splashInterstitial.isLoaded()) {
                        splashInterstitial.show();
                    }else {
                        mainLayout.setVisibility(View.VISIBLE);
                        splashLayout.setVisibility(View.GONE);
                        new Titanic().cancel();
                        initHomeScreen();
                    }
                }
            },3000);
        }else {
            // Opened from another page, so the home screen starts immediately with no splash ad.
            initHomeScreen();
        }



    }

    final void initHomeScreen(){

        // Binds the inherited titleText to the bt_ads view; the pip_collage_blur branch later sets
        // its text and visibility.
        titleText = findViewById(R.id.bt_ads);
        // Request code 1 routes the answer to onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,

                new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.SET_WALLPAPER,
                        android.Manifest.permission.CAMERA,

                }, 1
        );
        final ShineButton shineButton = (ShineButton) findViewById(R.id.po_image2);
        shineButton.init(MainActivity.this);
        shineButton.setBtnColor(Color.RED);
        shineButton.setBtnFillColor(Color.RED);

        shineButton.setAllowRandomColor(true);
        shineButton.enableFlashing(true);
        // The runnable reposts itself, so after the first run at 1 s it repeats every 2 s, until
        // onDestroy removes it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shineButton.showAnim();
                handler.postDelayed(this, 2000);
            }
        }, 1000);




        // Each tap builds a new full-screen gift dialog and starts its ad load at once. Back
        // dismisses the dialog, but touches outside it do not.
        shineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(MainActivity.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_gift);
                dialog.getWindow().setBackgroundDrawableResource(R.color.dialogbg);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                ImageView close = dialog.findViewById(R.id.close);
                final ImageView reload = dialog.findViewById(R.id.reload);

                loadGiftAd(dialog, reload);

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });

                reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled until loadGiftAd's onError or onAdLoaded re-enables it, so a
                        // tap during a load cannot start a second one.
                        reload.setClickable(false);
                        loadGiftAd(dialog, reload);
                    }
                });

                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                winManager.getDefaultDisplay().getMetrics(metrics);

                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;

                dialog.getWindow().setLayout(width, height);
                dialog.show();
            }
        });


        // Must be bound before the ad loads below, because loadHomeNativeAd and the install-ad
        // callback both use it.
        adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);

        // Cleared here so onResume does not repeat the ad setup straight after creation. onResume
        // reruns it only while VApp.interstitialClosed is true.
        VApp.interstitialClosed = false;
        // Mode 0 pairs initFacebookAd with the AdMob install ad; any other value pairs the
        // Facebook native ad with initInterstitialAd. The opposite value is then stored.
        adMode = getState();
        if (adMode == 0) {
            initFacebookAd();
            /** Below ad is the AdMob native app install ad */
            loadAppInstallAd();
            saveState(1);
        } else {
            /** Below ad is used for FaceBook Native Ad */
            loadHomeNativeAd();
            initInterstitialAd();
            saveState(0);
        }

    }
    @Override
    public void onResume() {
        super.onResume();

        // The flag is reset before use, so one set of VApp.interstitialClosed triggers one reload, which also flips
        // the saved mode.
        if (VApp.interstitialClosed) {
            VApp.interstitialClosed = false;
            adMode = getState();
            if (adMode == 0) {
                initFacebookAd();
                /** Below ad is the AdMob native app install ad */
                loadAppInstallAd();
                saveState(1);
            } else {
                /** Below ad is used for FaceBook Native Ad */
                loadHomeNativeAd();
                initInterstitialAd();
                saveState(0);
            }

        }
    }

    public static float dpToPx(final Context context, final float dp) {
        // Scales by display density; for example, 10 dp at density 2.0 gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and reports both available and
        // connected. Every false result also shows a toast from here.
        if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isAvailable() && connMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            Toast  toast =  Toast .makeText(context, "Internet connection not found...", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message, ending the self-reposting shine
        // loop and any pending splash check.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);

    }

    @Override
    public final void onImageReady() {
        // Computed with Utility.maxSizeForDimension(1, 600.0f) and passed to PipActivity under
        // "MAX_SIZE".
        int MAX_SIZE = Utility.maxSizeForDimension(1,600.0f);
        Intent intent = null;

        // PipActivity starts only when selectImageMode equals the photo-picker or camera request
        // code; any other mode leaves intent null, and nothing happens.
        if (selectImageMode==requestSelectPhotoAd || selectImageMode==requestCamera){
            intent = new Intent(getApplicationContext(), PipActivity.class);
        }
        if (intent != null) {
            intent.putExtra("selectedImagePath", imageLoader.selectedImagePath);

            intent.putExtra("isSession",false);

            intent.putExtra("MAX_SIZE", MAX_SIZE);

            // Called right before PipActivity starts, after the extras that carry the new image
            // are set.
            Utility.onBitmapsReplaced();
            startActivity(intent);
        }
    }

    /*NATIVE ADS ADMOB*/

    private void loadAppInstallAd() {
        // Empties the Facebook native ad so only the AdMob ad shows. homeAdContainer is still null
        // if loadHomeNativeAd has never run. The loaded ad goes into adPlaceholder.
        if (homeAdContainer != null) {
            homeAdContainer.removeAllViews();
        }
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.nativeAdv_ad_id))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        // Inflated without a parent because it is attached to adPlaceholder only
                        // after every asset is filled in.
                        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install, null);
                        VideoController vc = ad.getVideoController();

                        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                        });
                        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
                        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
                        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
                        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
                        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
                        adView.setStoreView(adView.findViewById(R.id.appinstall_store));


                        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
                        ((TextView) adView.getBodyView()).setText(ad.getBody());
                        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
                        ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());


                        com.google.android.gms.ads.formats.MediaView mediaView = (com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.appinstall_media);
                        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

                        // Video ads use the MediaView and hide the still image. Otherwise the
                        // first image is shown, which needs a non-empty image list.
                        if (vc.hasVideoContent()) {
                            adView.setMediaView(mediaView);
                            mainImageView.setVisibility(View.GONE);
                        } else {
                            adView.setImageView(mainImageView);
                            mediaView.setVisibility(View.GONE);
                            mainImageView.setImageDrawable(ad.getImages().get(0).getDrawable());
                        }


                        // Price and store go INVISIBLE and keep their space, while a missing star
                        // rating goes GONE and collapses.
                        if (ad.getPrice() == null) {
                            adView.getPriceView().setVisibility(View.INVISIBLE);
                        } else {
                            adView.getPriceView().setVisibility(View.VISIBLE);
                            ((TextView) adView.getPriceView()).setText(ad.getPrice());
                        }

                        if (ad.getStore() == null) {
                            adView.getStoreView().setVisibility(View.INVISIBLE);
                        } else {
                            adView.getStoreView().setVisibility(View.VISIBLE);
                            ((TextView) adView.getStoreView()).setText(ad.getStore());
                        }

                        if (ad.getStarRating() == null) {
                            adView.getStarRatingView().setVisibility(View.GONE);
                        } else {
                            ((RatingBar) adView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
                            adView.getStarRatingView().setVisibility(View.VISIBLE);
                        }

                        // Called after every asset view is set, so the ad is bound to completed
                        // views; then the placeholder's old ad is replaced.
                        adView.setNativeAd(ad);
                        adPlaceholder.removeAllViews();
                        adPlaceholder.addView(adView);
                    }
                });

        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        // Video ads start muted.
        videoOptionsBuilder.setStartMuted(true);
        adOptionsBuilder.setVideoOptions(videoOptionsBuilder.build());
        NativeAdOptions adOptions = adOptionsBuilder.build();

        builder.withNativeAdOptions(adOptions);

        // The failure callback only calls super, so a failed load leaves adPlaceholder as it was.
        com.google.android.gms.ads.AdLoader adLoader = builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                super.onAdFailedToLoad(errorCode);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
        nativeAdLoading = false;

    }
    /*NATIVE ADS ADMOB*/

    /*NATIVE ADS FACEBOOK*/
    private void loadHomeNativeAd() {
        // Each call builds a new NativeAd and empties both the AdMob placeholder and the Facebook
        // container before loading, so only the new ad appears.
        homeNativeAd = new NativeAd(this, getString(R.string.facebook_native_home));
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        homeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);

        if (adPlaceholder != null) {
            adPlaceholder.removeAllViews();
        }
        homeAdContainer.removeAllViews();

        homeNativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(AdError adError) {

                Log.e("onError", "onError" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded() {

                Log.e("onAdLoaded", "onAdLoaded");
                // Releases any previous registration of this ad before the freshly inflated views
                // are registered.
                if (homeNativeAd != null) {
                    homeNativeAd.unregisterView();
                }

                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                homeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_home, homeAdContainer, false);

                // No removeAllViews here because the container was already emptied before loadAd.
                homeAdContainer.addView(homeAdView);

                ImageView nativeAdIcon = (ImageView) homeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) homeAdView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) homeAdView.findViewById(R.id.native_ad_media);
                Button nativeAdCallToAction = (Button) homeAdView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(homeNativeAd.getAdTitle());
                nativeAdCallToAction.setText(homeNativeAd.getAdCallToAction());

                // Download and display the ad icon.
                NativeAd.downloadAndDisplayImage(homeNativeAd.getAdIcon(), nativeAdIcon);

                nativeAdMedia.setNativeAd(homeNativeAd);

                // Uses the activity-level ad_choices_container, not one inside the inflated ad
                // layout.
                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(MainActivity.this, homeNativeAd);
                adChoicesContainer.addView(adChoicesView);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdIcon);
                clickableViews.add(nativeAdMedia);
                clickableViews.add(nativeAdCallToAction);

                // Register the icon, media and call-to-action views to listen for clicks.
                homeNativeAd.registerViewForInteraction(homeAdContainer, clickableViews);
            }

            @Override
            public void onAdClicked() {
                Log.e("onAdClicked", "onAdClicked");
            }

            @Override
            public void onLoggingImpression() {
                Log.e("onLoggingImpression", "onLoggingImpression");
            }
        });

        homeNativeAd.loadAd();
    }
}
