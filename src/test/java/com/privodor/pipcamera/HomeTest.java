/*
 * Drives MainActivity as the launcher or another page starts it, with the scheduler's clock
 * advanced by hand. The splash test pauses frame callbacks and steps time in 16 ms frames,
 * screenshotting the title to check that its wave fills, moves and stops once the main layout
 * appears. Further tests cover the ad state that alternates with closed interstitials, the
 * permission request, the pulsing shine button and its dialog, buttons that open other apps or
 * store pages, and the two-press exit.
 */
package com.privodor.pipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.privodor.photoactivity.PhotoActivity;
import com.sackcentury.shinebuttonlib.ShineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen, opened as the launcher opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
    }

    @Test
    public void splashFillsWithAWaveThenGivesWayToHome() {
        // A static keeps its value across tests in one class loader, so it is cleared first.
        PhotoActivity.titleText = null;
        // Only created, so the splash is checked before any time passes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launchIntent()).create();
        MainActivity activity = controller.get();
        TitanicTextView title = activity.findViewById(R.id.my_text_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_splash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_main).getVisibility());
        assertNull(PhotoActivity.titleText);

        // With the choreographer paused, frame callbacks run only as idle advances the clock,
        // which makes each screenshot fall at a known time.
        ShadowChoreographer.setPaused(true);
        controller.start().resume().visible();
        // Steps t = 0, 16, ..., 992: 63 frames, about 1008 ms.
        frames(1000);
        Bitmap early = screenshot(title);
        frames(1000);
        Bitmap late = screenshot(title);
        assertTrue(title.isSetUp);
        assertTrue("the wave fills the letters", fullColourPixels(early) > 0 && fullColourPixels(late) > 0);
        // Two screenshots about a second apart must differ, so the wave is moving.
        assertFalse("and moves", early.sameAs(late));
        // By the third second the splash has given way to the main layout.
        frames(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_splash).getVisibility());
        // The title field is set to the ads button only once the splash ends.
        assertSame(activity.findViewById(R.id.bt_ads), PhotoActivity.titleText);
        Bitmap atEnd = screenshot(title);
        frames(500);
        // Half a second after the splash the title draws the same, so the wave has stopped.
        assertTrue("the wave stops with the splash", atEnd.sameAs(screenshot(title)));
    }

    /** Lets the clock run a frame at a time, as a screen draws. */
    static void frames(long millis) {
        // One step of 16 ms is about one frame at 60 per second; the last step can overshoot by up
        // to 15 ms.
        for (long t = 0; t < millis; t += 16) {
            idle(16);
        }
    }

    /** Pixels in the title's own colour, not the pale one above the wave. */
    static int fullColourPixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // An alpha above 200 of 255 counts as full colour, and anything fainter as the
                // pale part.
                count += Color.alpha(bitmap.getPixel(x, y)) > 200 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void fromAnotherPageThereIsNoSplash() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("FromPage", "Myphoto");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).create().get();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_splash).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main).getVisibility());
        // The permission request with code 1 is still made when the splash is skipped.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void analyticsStartAndAdSetUpsTakeTurns() {
        // Two calls give the same tracker, so it is made once and kept.
        assertSame(AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP),
                AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        MainActivity activity = controller.get();
        // Read after setup, when the activity's state is expected to be the opposite of this mode.
        int first = MainActivity.adMode;
        assertEquals(1 - first, activity.getState());

        controller.pause().resume();
        // A resume alone leaves the state as it is.
        assertEquals("no interstitial closed: no new set-up", 1 - first, activity.getState());

        // A closed interstitial makes the next resume clear the flag and swap both values: with
        // first 0, adMode becomes 1 and the state 0.
        VApp.interstitialClosed = true;
        controller.pause().resume();
        assertFalse(VApp.interstitialClosed);
        assertEquals(1 - first, MainActivity.adMode);
        assertEquals(first, activity.getState());
    }

    @Test
    public void asksForPermissionsAndToastsADenial() {
        MainActivity activity = home();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[2]);
        // Denying the first of the three permissions, with the other two granted, is enough to
        // show the storage toast.
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shineButtonPulsesAndOpensTheGiftDialogUntilHomeIsGone() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        MainActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(0, shines(content));
        idle(1000);
        // No shine is shown at start, and one pulse has been added to the content view after one
        // second.
        assertEquals("the first pulse comes at 1 s", 1, shines(content));

        activity.findViewById(R.id.po_image2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View reload = dialog.findViewById(R.id.reload);
        // While reloading, the button cannot be clicked and spins.
        reload.performClick();
        assertFalse(reload.isClickable());
        assertTrue(reload.getAnimation() != null);
        idle(100);
        // With no ad to fill it, the spin is cleared within 100 ms and the button works again.
        assertTrue("no fill stops the spin", reload.getAnimation() == null);
        assertTrue(reload.isClickable());

        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());

        controller.pause().stop().destroy();
        int shown = shines(content);
        // Four seconds after destroy, the count of shine views must not grow.
        idle(4000);
        assertEquals("no pulses once home is gone", shown, shines(content));
    }

    /**
     * Counts only direct children of the content view.
     */
    private static int shines(ViewGroup content) {
        int count = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            count += content.getChildAt(i) instanceof ShineView ? 1 : 0;
        }
        return count;
    }

    @Test
    public void appButtonsOpenTheAppOrItsStorePage() {
        Context context = RuntimeEnvironment.getApplication();
        // The package gets an activity with a launcher filter, so it counts as installed and
        // launchable.
        ComponentName picmix = new ComponentName("com.privodor.picmix", "com.privodor.picmix.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(picmix);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(picmix, launcher);
        MainActivity activity = home();

        activity.findViewById(R.id.pip_collage_collage).performClick();
        // With its app not installed, the button opens the store's web page for it.
        assertEquals("https://play.google.com/store/apps/details?id=com.photoeditor.privodor",
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.pip_collage_scrapbook).performClick();
        // An installed app is launched directly.
        assertEquals("com.privodor.picmix", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        activity.findViewById(R.id.pip_collage_rate).performClick();
        assertEquals("market://details?id=com.privodor.pipcamera", shadowOf(activity).getNextStartedActivity().getDataString());
        // A different installer name makes the rate button use that store's own link instead of
        // the market one.
        context.getPackageManager().setInstallerPackageName("com.privodor.pipcamera", "com.amazon.venezia");
        activity.findViewById(R.id.pip_collage_rate).performClick();
        assertEquals("amzn://apps/android?p=com.privodor.pipcamera", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity activity = home();
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Waiting 2100 ms passes the two-second window, so the next press counts as a first one
        // again.
        idle(2100);
        activity.onBackPressed();
        assertFalse("the first press was forgotten", activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
