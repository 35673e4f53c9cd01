/*
 * Hosts an EffectFragment child that edits a picture, shows each edited bitmap it delivers in an
 * ImageView, and turns a save request into a JPEG on external storage, with or without a
 * watermark. A save first writes the current bitmap to a hidden folder on a background AsyncTask.
 * It then re-reads that file on the main thread to build two bitmaps: the plain picture, and a
 * copy with a watermark drawn over a blurred corner patch. A dialog offers either saving the
 * watermarked copy at once or watching a rewarded video; when the video closes, saveImage writes
 * the plain copy if the reward callback fired and the watermarked one otherwise. Both save paths
 * write under a timestamp name, wait five seconds behind a progress bar, delete the hidden copy
 * and open LargeImageActivity. Fields such as savedFileName, hiddenFilePath, the two bitmaps,
 * saveDialog and progressBar carry state between these steps, so the hidden-file step must finish
 * before either final save can run.
 */
package com.elvalia.lyrebirdlibrary;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.privodor.imagesavelib.LargeImageActivity;
import com.privodor.pipcamera.MainActivity;
import com.privodor.pipcamera.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FullEffectFragmentCamera extends Fragment {

    private static final String LOG_TAG = FullEffectFragmentCamera.class.getName();

    /**
     * Tag under which the EffectFragment child is added to and looked up in the child fragment
     * manager, so onCreateView can find an existing instance after recreation instead of adding a
     * second one.
     */
    public static final String MY_FRAGMENT = "MY_FRAGMENT";

    /**
     * Shows currentBitmap at first and then each bitmap EffectFragment delivers; null until
     * onCreateView runs, which updateEffectBitmap checks for.
     */
    ImageView imageView;

    /**
     * The editing child; onCreateView sets it, and myClickHandler and updateEffectBitmap forward
     * to it.
     */
    EffectFragment effectFragment;

    /**
     * Latest edited bitmap delivered through EffectFragment.BitmapReady; it stays null until the
     * first delivery, and a save is started only while it is non-null.
     */
    Bitmap bitmap;

    /**
     * Holds the save prompt built on a cancel click; each click replaces it with a new dialog.
     */
    AlertDialog alertDialog;

    /**
     * Input picture last passed to updateEffectBitmap; onActivityCreated puts it into the
     * ImageView, which clears the view if it is still null.
     */
    Bitmap currentBitmap;

    /**
     * Found in onCreateView and looked up again in myClickHandler if it is still null.
     */
    View applyFilterHeader;

    public int saveCount = 0;

    /**
     * Set in onAttach to the attached activity; SaveImageTask uses it for RenderScript and the
     * window manager.
     */
    Context context;

    /**
     * Watermark-free bitmap decoded from the hidden file in onPostExecute; saveImage(true) writes
     * this one.
     */
    Bitmap originalBitmap;

    /**
     * The same picture with the blurred patch and watermark drawn in; the dialog's save button and
     * saveImage(false) write this one.
     */
    Bitmap watermarkedBitmap;

    /**
     * External storage root, set on the background thread in saveBitmap and read later in
     * onPostExecute to build the hidden folder path.
     */
    String storageDirectory;

    /**
     * Holds the bare hidden file name after saveBitmap, then the full path of the final JPEG once
     * a save writes it, or null when that write failed; the delayed runnables read it to choose
     * between the error toast and opening the viewer.
     */
    String savedFileName = "";

    /**
     * Save dialog built in onPostExecute; the delayed runnables dismiss it, so it must exist
     * before saveImage runs.
     */
    Dialog saveDialog;

    /**
     * Full path of the hidden copy, built in onPostExecute and deleted five seconds after a final
     * save starts.
     */
    String hiddenFilePath = "";

    /**
     * Rewarded video instance loaded in onCreateView and shown from the dialog's logo button once
     * isLoaded() reports true.
     */
    RewardedVideoAd rewardedVideoAd;

    /**
     * Second instance, created only when RETRY is tapped; it stays null until then, which the
     * lifecycle methods check for.
     */
    RewardedVideoAd retryRewardedVideoAd;

    /**
     * Progress bar inside the save dialog, assigned in onPostExecute; saveImage dereferences it
     * without a null check.
     */
    ProgressBar progressBar;

    /**
     * Native ad for the save dialog; onPostExecute creates a new one each time it runs.
     */
    NativeAd nativeAd;

    LinearLayout nativeAdContainer;

    LinearLayout nativeAdView;

    /**
     * Once onRewarded sets this flag to true, no code in this class sets it back to false, so it
     * carries over to later saves made by the same fragment.
     */
    boolean rewardEarned = false;

    /**
     * The RETRY snackbar; the retry click dismisses it through this field because that click
     * handler declares a local of the same name.
     */
    Snackbar snackbar;

    /**
     * Same object as context, used as the parent of the save prompt.
     */
    Activity activity;

    public FullBitmapReady fullBitmapReady;

    public interface FullBitmapReady {
    }

    /**
     * Implemented in onCreateView and handed to effectFragment; its onPanelClosed makes the
     * apply-filter header visible again.
     */
    public interface HideHeaderListener {
        void onPanelClosed();
    }

    /**
     * The apply button saves only once effectFragment has delivered a bitmap, and otherwise only
     * calls closeSubPanel(). Any other id goes to effectFragment. The listed ids show the
     * apply-filter header, and every other id hides it.
     */
    public void myClickHandler(View view) {
        if (view.getId() == R.id.button_apply_filter) {
            if (bitmap != null) {
                new Parameter(effectFragment.parameter);

                // The sub-panel is closed before the task starts, and the task copies the bitmap
                // reference in its constructor, so later deliveries don't change what this save
                // writes.
                effectFragment.closeSubPanel();
                FullEffectFragmentCamera.SaveImageTask saveImageTask = new SaveImageTask(bitmap);
                saveImageTask.execute();
            } else {
                effectFragment.closeSubPanel();
            }
        } else if (view.getId() == R.id.button_cancel_filter) {
            effectFragment.closeSubPanel();
            // The prompt is built on the activity stored in onAttach: Yes saves, Cancel only
            // dismisses, and No finishes the host activity without saving.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Would you like to save image ?")
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int id) {
                            // Like apply, it saves only once effectFragment has delivered a bitmap.
                            if (bitmap != null) {
                                SaveImageTask saveImageTask = new SaveImageTask(bitmap);
                                saveImageTask.execute();
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setNeutralButton("No", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int id) {
                            getActivity().finish();
                        }
                    });
            alertDialog = builder.create();
            alertDialog.show();
        } else {

            // The header field can still be null here, in which case it is looked up through getView().
            if (applyFilterHeader == null) {
                applyFilterHeader = getView().findViewById(R.id.full_fragment_apply_filter_header);
            }

            int resId = view.getId();
            if (resId == R.id.button_lib_cancel
                    || resId == R.id.button_lib_ok
                    || resId == R.id.tilt_ok
                    || resId == R.id.tilt_cancel
                    || resId == R.id.button_auto_set_parameters
                    || resId == R.id.button_filter_reset) {

                applyFilterHeader.setVisibility(View.VISIBLE);
            } else {
                applyFilterHeader.setVisibility(View.INVISIBLE);
            }

            // The header is updated before the id is forwarded, and every id reaching this branch
            // is forwarded, so EffectFragment decides what an unlisted id does.
            effectFragment.myClickHandler(resId);
        }
    }

    /**
     * Called only from the rewarded-video close callbacks, which can only fire after onPostExecute
     * has set progressBar, saveDialog, originalBitmap and watermarkedBitmap; rewarded picks which
     * of the two bitmaps is written.
     */
    final void saveImage(boolean rewarded) {
        progressBar.setVisibility(View.VISIBLE);

        // The bar is driven by time alone: it fills from 0 to 100 over 5000 ms, the same delay as
        // the runnable below, so it is full just as the dialog closes, and it does not track the
        // write.
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        progressAnimator.setDuration(5000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();

        // The clock value in milliseconds names the file, e.g. 123456 gives 123456.jpg. The path
        // is built by plain concatenation, so the directory string resource has to supply the
        // separators on both sides.
        long longImageName = System.currentTimeMillis();
        String imagePath = Environment.getExternalStorageDirectory().toString() + getActivity().getString(R.string.directory)
                + longImageName + ".jpg";
        savedFileName = imagePath;
        // mkdirs creates the folder if it is missing; its result isn't checked, so a folder that
        // can't be created shows up as the FileNotFoundException below.
        new File(imagePath).getParentFile().mkdirs();

        // After a rewarded video the image is saved without the watermark
        Bitmap bitmapToSave = rewarded ? originalBitmap : watermarkedBitmap;
        // A failed write clears savedFileName, so five seconds later the dialog is dismissed with
        // an error and no viewer is opened.
        try (FileOutputStream fileOutputStream = new FileOutputStream(imagePath)) {
            if (!bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)) {
                throw new IOException("JPEG not written");
            }
            fileOutputStream.flush();
            // The gallery scan starts only after compress has succeeded and the stream is flushed.
            new MediaScanNotifier(getActivity().getApplicationContext(), new File(imagePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            savedFileName = null;
        } catch (IOException e) {
            e.printStackTrace();
            savedFileName = null;
        }

        // The hidden copy from SaveImageTask is deleted only after the final file is written. The
        // saved path then goes to LargeImageActivity under "iimage", and finish() is called,
        // unless the write failed.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                saveDialog.dismiss();
                new File(hiddenFilePath).delete();
                if (savedFileName == null) {
                    Toast.makeText(getActivity(), "Could not save the image", Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(getActivity(), "Image has been saved to the /SD" + getActivity().getString(R.string.directory) + " folder.", Toast.LENGTH_LONG).show();
                startActivity(new Intent(getActivity(), LargeImageActivity.class).putExtra("iimage", savedFileName).putExtra("flag", "Saved"));
                // Unlike the dialog's direct save button, this path also finishes the host
                // activity after opening the viewer.
                getActivity().finish();
            }
        }, 5000);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so imageView is set here; this shows a bitmap that reached
        // updateEffectBitmap before the view existed.
        imageView.setImageBitmap(currentBitmap);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // After super.onAttach, getActivity() returns the attached activity, so both fields get
        // the same object.
        context = getActivity();
        this.activity = getActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_fragment_effect_camera, container, false);

        imageView = (ImageView) view.findViewById(R.id.imageView1);
        applyFilterHeader = view.findViewById(R.id.full_fragment_apply_filter_header);

        Log.e(LOG_TAG, "imageView is null " + (imageView == null) );

        // The child is set up only while the field is empty, so a second onCreateView on the same
        // instance keeps the existing child and its callbacks.
        if (effectFragment == null) {
            // Looking up by tag first reuses a child that the child manager restored, instead of
            // adding a duplicate.
            effectFragment = ((EffectFragment) getChildFragmentManager().findFragmentByTag(MY_FRAGMENT));

            if (effectFragment == null) {
                effectFragment = new EffectFragment();
                Log.e(LOG_TAG, "EffectFragment == null");

                // The child gets this fragment's own arguments as they are.
                effectFragment.setArguments(getArguments());
                getChildFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, effectFragment, MY_FRAGMENT)
                        .commit();
            }

            // The show transaction runs for a found child and a new one alike; like the add,
            // commit() applies it asynchronously.
            getChildFragmentManager().beginTransaction()
                    .show(effectFragment)
                    .commit();

            // Each delivered bitmap is shown and also kept in bitmap, which the apply and save
            // buttons read.
            effectFragment.bitmapReady = new EffectFragment.BitmapReady() {
                public final void onBitmapReady(Bitmap bitmap1) {
                    imageView.setImageBitmap(bitmap1);
                    bitmap = bitmap1;
                }
            };

            effectFragment.hideHeaderListener = new FullEffectFragmentCamera.HideHeaderListener() {
                public void onPanelClosed() {
                    applyFilterHeader.setVisibility(View.VISIBLE);
                }
            };

        }

        // A new ad load starts on every onCreateView, and the field is reassigned each time.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        // Both branches of onRewardedVideoAdClosed() save. rewardEarned only decides whether the
        // watermark is left out. onRewarded(RewardItem) sets it, and the retry listener shares the
        // same flag.
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                rewardEarned = true;
            }

            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (rewardEarned) {
                    saveImage(true);
                } else {
                    saveImage(false);
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }
        });
        // Whether this load succeeded is checked only later, through isLoaded() on the logo
        // button; the failure callback does nothing.
        rewardedVideoAd.loadAd(getString(R.string.video_ad_id),
                new AdRequest.Builder().build());

        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) { }

    /**
     * imageView and effectFragment may be null before the view exists. A parameter whose imageId
     * matches that of effectFragment.parameter sends the bitmap to setSource(), while a null or
     * different one sends it to setNewImage().
     * The parameter is passed on only when it is non-null.
     */
    public final void updateEffectBitmap(Bitmap bitmap1, Parameter parameter) {
        // Stored even while there is no view, so onActivityCreated can show it later.
        currentBitmap = bitmap1;

        if (imageView != null) {
            imageView.setImageBitmap(currentBitmap);
        }

        if (effectFragment != null) {
            if (parameter != null && effectFragment.parameter != null && parameter.imageId == effectFragment.parameter.imageId) {
                effectFragment.setSource(currentBitmap);
            } else {
                effectFragment.setNewImage(currentBitmap);
            }

            // setParameter runs after setSource or setNewImage, so the child already has the new
            // bitmap when it receives the parameter.
            if (parameter != null) {
                effectFragment.setParameter(parameter);
            }
        }
    }

    @Override
    public final void onResume() {
        // Both ad instances follow the fragment's resume and pause; the retry one is null until
        // RETRY is tapped.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(getActivity());
        }
        if (retryRewardedVideoAd != null) {
            retryRewardedVideoAd.resume(getActivity());
        }
        super.onResume();
    }

    @Override
    public final void onPause () {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(getActivity());
        }
        if (retryRewardedVideoAd != null) {
            retryRewardedVideoAd.pause(getActivity());
        }
        super.onPause();
    }

    @Override
    public final void onDestroy () {
        super.onDestroy();
        // super.onDestroy runs first here, and each ad instance is destroyed only if it was
        // created.
        if (rewardedVideoAd != null)
            rewardedVideoAd.destroy(getActivity());
        if (retryRewardedVideoAd != null)
            retryRewardedVideoAd.destroy(getActivity());
    }

    /**
     * Relies on Fragment declaring a field named "mChildFragmentManager". If that field is absent or inaccessible, the
     * wrapped RuntimeException ends the app.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        // Clear the Fragment field "mChildFragmentManager" through reflection
        try {
            // getDeclaredField looks only at Fragment itself, not at its superclasses.
            Field declaredField = Fragment.class.getDeclaredField("mChildFragmentManager");
            declaredField.setAccessible(true);
            declaredField.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the bitmap to the hidden folder off the main thread, then, back on the main thread,
     * builds the two save bitmaps and the save dialog. Each apply or Yes click creates and
     * executes a new task.
     */
    public class SaveImageTask extends AsyncTask {

        /**
         * The edited bitmap as it was when the task was created.
         */
        Bitmap bitmap;

        public SaveImageTask(Bitmap bitmap){
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The result is the bare file name or null; onPostExecute only tests it for null and
            // reads the name from savedFileName.
            return saveBitmap();
        }

        @Override
        protected void onPostExecute(Object object) {
            // doInBackground returns null when the hidden file could not be written.
            super.onPostExecute(object);
            if (object == null) {
                Toast.makeText(getActivity(), "Could not save the image", Toast.LENGTH_LONG).show();
                return;
            }

            // Scan the hidden folder
            new MediaScanNotifier(getActivity(),
                    new File(storageDirectory + getActivity().getString(R.string.directoryHidden)));

            // savedFileName still holds the bare name from saveBitmap at this point, and both
            // final saves later overwrite it with a full path, so hiddenFilePath has to be built
            // now: storage root, then the hidden directory string, then e.g. Image-42.jpg.
            hiddenFilePath = storageDirectory + getActivity().getString(R.string.directoryHidden) + savedFileName;

            // Neither a touch outside nor the back key closes this dialog; only the back view and
            // the delayed save runnables dismiss it.
            saveDialog = new Dialog(getActivity());
            saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            saveDialog.setContentView(R.layout.dialog_save);
            saveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            saveDialog.setCanceledOnTouchOutside(false);
            saveDialog.setCancelable(false);

            final RelativeLayout dialogLayout = (RelativeLayout) saveDialog.findViewById(R.id.dialog);
            final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);

            final LinearLayout hintLayout = (LinearLayout) saveDialog.findViewById(R.id.layout_hint);
            // MainActivity.adsEnabled is static, so once the hint has been tapped it stays hidden
            // in every later dialog while the process lives.
            if (MainActivity.adsEnabled) {
                hintLayout.setVisibility(View.GONE);
            }

            final ImageView imgSaveView = (ImageView) saveDialog.findViewById(R.id.img_save);
            final ImageView logoView = (ImageView) saveDialog.findViewById(R.id.img_logo);
            final ImageView backView = (ImageView) saveDialog.findViewById(R.id.img_back);
            final ImageView saveImgView = (ImageView) saveDialog.findViewById(R.id.save_img);

            logoView.startAnimation(animation);

            final Bitmap watermark = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_watermark)).getBitmap();
            // The overlay is built from the JPEG just written, not from the task's in-memory
            // bitmap, so both saved variants carry that first compression pass; this step needs
            // the hidden file to decode.
            final Bitmap bitmap = BitmapFactory.decodeFile(
                    hiddenFilePath,
                    new BitmapFactory.Options());

            // Blank bitmap with the same size and config; the canvas below draws the decoded
            // picture into it at the origin.
            Bitmap bmOverlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

            // Denser screens get a larger divisor. The width divided by the bucket's number, using
            // integer division, is the value passed to MainActivity.dpToPx for both sides of the
            // square watermark. Buckets: 4 and above use 34, 3 to 4 use 25, 2 to 3 use 17, 1.5 to
            // 2 use 12, 1 to 1.5 use 10, and below 1 uses 6. For example, a 1080-pixel-wide image
            // gives 1080 / 25 = 43 at density 3.0 and 1080 / 10 = 108 at density 1.0.
            double density = getResources().getDisplayMetrics().density;
            Bitmap scaledWatermark = null;
            if (density >= 4.0) {
                scaledWatermark = Bitmap.createScaledBitmap(watermark,
                        (int) MainActivity.dpToPx(getActivity(), bitmap.getWidth() / 34),
                        (int) MainActivity.dpToPx(getActivity(), bitmap.getWidth() / 34),
                        false);
            } else if (density >= 3.0 && density < 4.0) {
                scaledWatermark = Bitmap.createScaledBitmap(watermark,
                        (int) MainActivity.dpToPx(getActivity(), bitmap.getWidth() / 25),
                        (int) MainActivity.dpToPx(getActivity(), bitmap.getWidth() / 25),
                        false);
            } else if (density >= 2.0) {
                scaledWatermark = Bitmap.createScaledBitmap(watermark,
                        (int) MainActivity.dpToPx(getActivity(), bitmap.getWidth() / 17),
                        (int) MainActivity.dpToPx(getActivity(), bitmap.getWidth() / 17),
                        false);
            } else if (density >= 1.5 && density < 2.0) {
                scaledWatermark = Bitmap.createScaledBitmap(watermark,
                        (int) MainActivity.dpToPx(getActivity(), bitmap.getWidth() / 12),
                        (int) MainActivity.dpToPx(getActivity(), bitmap.getWidth() / 12),
                        false);
            } else if (density >= 1.0 && density < 1.5) {
                scaledWatermark = Bitmap.createScaledBitmap(watermark,
                        (int) MainActivity.dpToPx(getActivity(), bitmap.getWidth() / 10),
                        (int) MainActivity.dpToPx(getActivity(), bitmap.getWidth() / 10),
                        false);
            } else {
                scaledWatermark = Bitmap.createScaledBitmap(watermark,
                        (int) MainActivity.dpToPx(getActivity(), bitmap.getWidth() / 6),
                        (int) MainActivity.dpToPx(getActivity(), bitmap.getWidth() / 6),
                        false);
            }

            // The watermark's top-left corner sits at (width - (w + 50), height - (h + 50)),
            // leaving a 50-pixel margin at the right and bottom; a 1080 x 1440 image with a
            // 129-pixel watermark puts it at (901, 1261).
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // The same rectangle is copied out of the decoded picture and blurred with radius 25,
            // the largest ScriptIntrinsicBlur accepts. Only the copy is blurred, so bitmap, and
            // with it originalBitmap, stays unchanged.
            Bitmap bitmap1 = Bitmap.createBitmap(bitmap,
                            canvas.getWidth() - (scaledWatermark.getWidth() + 50),
                            canvas.getHeight() - (scaledWatermark.getHeight() + 50),
                            scaledWatermark.getWidth(), scaledWatermark.getHeight());
            // A new RenderScript context is created for every save and destroyed right after the
            // result is copied back.
            RenderScript rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, bitmap1);
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, input.getElement());
            script.setInput(input);
            script.setRadius(25f);
            script.forEach(input);
            input.copyTo(bitmap1);
            rs.destroy();
            // Drawing order matters: the blurred patch goes down first and the watermark is drawn
            // on top of it.
            canvas.drawBitmap(bitmap1, canvas.getWidth() - (scaledWatermark.getWidth() + 50),
                    canvas.getHeight() - (scaledWatermark.getHeight() + 50),
                    null);
            canvas.drawBitmap(scaledWatermark, canvas.getWidth() - (scaledWatermark.getWidth() + 50),
                    canvas.getHeight() - (scaledWatermark.getHeight() + 50),
                    null);
            // saveImage and the save button write these two fields; the preview shows the
            // watermark-free version.
            originalBitmap = bitmap;
            watermarkedBitmap = bmOverlay;
            imgSaveView.setImageBitmap(originalBitmap);

            final Dialog dialog = saveDialog;
            // The ad's views are filled in only if it loads; a load error is only logged.
            nativeAd = new NativeAd(getActivity(), getString(R.string.facebook_native_inside));

            String testDeviceID = "YOUR_TEST_DEVICE_HASH";
            AdSettings.addTestDevice(testDeviceID);

            nativeAdContainer = (LinearLayout) dialog.findViewById(R.id.native_ad_container);

            // Set a listener to get notified when the ad was loaded.
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(AdError adError) {
                    Log.e("onError", "onError");
                }

                @Override
                public void onAdLoaded() {
                    // Check if nativeAd has actually been assigned.
                    Log.e("onAdLoaded", "onAdLoaded");
                    if (nativeAd != null) {
                        // The ad is unregistered before its views are registered again below.
                        nativeAd.unregisterView();
                    }
                    // Add the Ad view into the Ad container.
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // Each load callback inflates a new ad layout and appends it to the container.
                    nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_save, nativeAdContainer, false);
                    nativeAdContainer.addView(nativeAdView);

                    ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    nativeAdBody.setText(nativeAd.getAdBody());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                    // Show the ad icon.
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                    // Show the ad media.
                    nativeAdMedia.setNativeAd(nativeAd);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) dialog.findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd);
                    adChoicesContainer.addView(adChoicesView);

                    // Register the icon, media and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdIcon);
                    clickableViews.add(nativeAdMedia);
                    clickableViews.add(nativeAdCallToAction);
                    // The whole container is registered, with icon, media and call-to-action as
                    // the clickable views.
                    nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
                }

                @Override
                public void onAdClicked() {
                    Log.e("onAdClicked", "onAdClicked");
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression() {
                    Log.e("onLoggingImpression", "onLoggingImpression");
                    // Ad impression logged callback
                }
            });

            nativeAd.loadAd();

            // From here on, progressBar belongs to this dialog, which saveImage relies on.
            progressBar = (ProgressBar) saveDialog.findViewById(R.id.my_progressBar);

            hintLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hintLayout.setVisibility(View.GONE);
                    MainActivity.adsEnabled = true;
                }
            });

            // Back only dismisses; the hidden file stays on disk, because deletion happens only in
            // the delayed save runnables.
            backView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    saveDialog.dismiss();
                }
            });

            // Saves the watermarked bitmap at once, with no ad, on the main thread.
            saveImgView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // All three buttons are disabled, so no second tap can start another save or
                    // the video during the five-second wait.
                    backView.setClickable(false);
                    saveImgView.setClickable(false);
                    logoView.setClickable(false);

                    saveImgView.setVisibility(View.INVISIBLE);

                    long longImageName = System.currentTimeMillis();

                    // This local shadows the field, so every write to the shared state goes
                    // through FullEffectFragmentCamera.this.savedFileName.
                    final String savedFileName = Environment.getExternalStorageDirectory().toString() + getActivity().getString(R.string.directory)
                            + longImageName + ".jpg";
                    FullEffectFragmentCamera.this.savedFileName = savedFileName;
                    File imgFile = new File(savedFileName);
                    imgFile.getParentFile().mkdirs();

                    try (FileOutputStream fileOutputStream = new FileOutputStream(imgFile)) {
                        if (!watermarkedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)) {
                            throw new IOException("JPEG not written");
                        }
                        fileOutputStream.flush();
                        // Add image to gallery so that it appears in gallery when we browse
                        new MediaScanNotifier(getActivity().getApplicationContext(), imgFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // A failed write sets the shared name to null, and the runnable below
                        // turns that into the error toast.
                        FullEffectFragmentCamera.this.savedFileName = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        FullEffectFragmentCamera.this.savedFileName = null;
                    }

                    progressBar.setVisibility(View.VISIBLE);

                    ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
                    progressAnimator.setDuration(5000);
                    progressAnimator.setInterpolator(new LinearInterpolator());
                    progressAnimator.start();

                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            saveDialog.dismiss();

                            File deleteAfterSave = new File(hiddenFilePath);
                            deleteAfterSave.delete();
                            if (FullEffectFragmentCamera.this.savedFileName == null) {
                                Toast.makeText(getActivity(), "Could not save the image", Toast.LENGTH_LONG).show();
                                return;
                            }
                            Toast.makeText(getActivity(), "Image has been saved to the /SD" + getActivity().getString(R.string.directory) + " folder.", Toast.LENGTH_LONG).show();
                            // Unlike saveImage, this runnable doesn't finish the host activity
                            // after opening the viewer.
                            startActivity(new Intent(getActivity(), LargeImageActivity.class).putExtra("iimage", FullEffectFragmentCamera.this.savedFileName).putExtra("flag", "Saved"));
                        }
                    }, 5000);

                }
            });

            logoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // With a loaded video, the buttons are disabled and the video is shown; the
                    // save then happens in the listener's onRewardedVideoAdClosed.
                    if (rewardedVideoAd.isLoaded()) {
                        backView.setClickable(false);
                        saveImgView.setClickable(false);
                        logoView.setClickable(false);

                        rewardedVideoAd.show();

                    } else {
                        // Without a loaded video, the RETRY snackbar appears only when
                        // MainActivity.isNetworkAvailable returns true; otherwise the tap does
                        // nothing.
                        if (MainActivity.isNetworkAvailable(getActivity())) {
                            snackbar = Snackbar
                                    .make(dialogLayout, "Something wrong with internet connection...", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("RETRY", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // This local wait message shadows the snackbar field;
                                            // the retry listener dismisses it when the ad loads or
                                            // fails.
                                            final Snackbar snackbar = Snackbar.make(dialogLayout, "Please wait...", Snackbar.LENGTH_INDEFINITE);
                                            snackbar.show();

                                            // A second ad instance is loaded for the retry, routed
                                            // to the same saveImage. Its
                                            // onRewardedVideoAdFailedToLoad(int) callback re-enables
                                            // the three buttons that are disabled below while it
                                            // loads.
                                            retryRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
                                            retryRewardedVideoAd.loadAd(getString(R.string.video_ad_id),
                                                    new AdRequest.Builder().build());
                                            retryRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                                @Override
                                                public void onRewarded(RewardItem rewardItem) {
                                                    rewardEarned = true;
                                                }

                                                @Override
                                                public void onRewardedVideoAdLoaded() {
                                                    snackbar.dismiss();
                                                    // The retry ad is shown as soon as it loads, without
                                                    // a further tap.
                                                    retryRewardedVideoAd.show();
                                                }

                                                @Override
                                                public void onRewardedVideoAdOpened() {
                                                }

                                                @Override
                                                public void onRewardedVideoStarted() {
                                                }

                                                @Override
                                                public void onRewardedVideoAdClosed() {
                                                    if (rewardEarned) {
                                                        saveImage(true);
                                                    } else {
                                                        saveImage(false);
                                                    }
                                                }

                                                @Override
                                                public void onRewardedVideoAdFailedToLoad(int i) {
                                                    snackbar.dismiss();
                                                    backView.setClickable(true);
                                                    saveImgView.setClickable(true);
                                                    logoView.setClickable(true);
                                                    Toast.makeText(getActivity(), "Something wrong with internet connection... Please try again...", Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onRewardedVideoAdLeftApplication() {
                                                }
                                            });
                                            backView.setClickable(false);
                                            saveImgView.setClickable(false);
                                            logoView.setClickable(false);
                                            // The outer RETRY snackbar is reached through the
                                            // field, because the local of the same name here is
                                            // the wait message.
                                            FullEffectFragmentCamera.this.snackbar.dismiss();
                                        }
                                    });
                            snackbar.show();
                        }
                    }
                }

            });

            final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            display.getMetrics(displaymetrics);

            // The dialog window is stretched to fill the screen in both directions.
            saveDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            saveDialog.show();
        }


        /**
         * Runs on the background thread. Writes the picture as "Image-<0..9999>.jpg" after
         * deleting any file of that name, so a repeated number replaces the earlier file. Returns
         * the file's name, or null when it could not be written.
         */
        private String saveBitmap() {
            FullEffectFragmentCamera.this.saveCount = 0;
            // storageDirectory is written here on the background thread and read in onPostExecute,
            // which runs after this method returns.
            storageDirectory = Environment.getExternalStorageDirectory().toString();
            // Create Hidden Folder
            File file = new File(storageDirectory + getActivity().getString(R.string.directoryHidden));
            file.mkdirs();

            Random random = new Random();
            int x = random.nextInt(10000);
            // savedFileName is a bare name at this point, not a path; onPostExecute joins it to
            // the hidden folder.
            savedFileName = "Image-" + x + ".jpg";

            File imgFile = new File(file, savedFileName);

            if (imgFile.exists()) {
                imgFile.delete();
            }
            try (FileOutputStream fileOutputStream = new FileOutputStream(imgFile)) {
                // A false result from compress falls through to return null, as does any
                // exception.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)) {
                    fileOutputStream.flush();
                    return savedFileName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

    }

    /**
     * Each instance opens its own scanner connection for one path and closes it when that scan
     * completes; callers keep no reference to it.
     */
    final class MediaScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection connection;

        private String filePath;
        /**
         * Never assigned, so scanFile always receives a null MIME type.
         */
        private String mimeType;

        public MediaScanNotifier(Context context, File image) {
            filePath = image.getAbsolutePath();
            // Once connected, onMediaScannerConnected() starts the scan of the file
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        public final void onMediaScannerConnected() {
            connection.scanFile(filePath, mimeType);
        }

        public final void onScanCompleted(String path, Uri uri) {
            // Ends the connection opened in the constructor, once the single scan has finished.
            connection.disconnect();
        }
    }

}
