/*
 * Launches the main activity from the launcher intent and waits out the splash. It then checks
 * that the home layout is visible, the splash is gone, the PIP button reads "PIP" and the gift
 * label sits wholly above that button. Last, it writes the resulting screen out as a PNG and
 * prints its path.
 */
package com.privodor.pipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the launcher opens MainActivity, the splash passes and the home screen shows; its
 * picture is saved as target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void launcherShowsHomeAfterSplash() throws Exception {
        // Fails early if no launcher intent is found, so the activity is never built from a null
        // intent.
        assertNotNull(launchIntent());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
        // The visibility checks below assume the splash has handed over within this 3000 ms idle.
        idle(3000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_splash).getVisibility());
        assertEquals("PIP", ((Button) activity.findViewById(R.id.pip_collage_pip)).getText().toString());
        View gift = activity.findViewById(R.id.gift_label);
        int[] giftAt = new int[2], pipAt = new int[2];
        gift.getLocationInWindow(giftAt);
        activity.findViewById(R.id.pip_collage_pip).getLocationInWindow(pipAt);
        // Window y grows downwards, so the gift's bottom (top plus height) must not pass the PIP
        // button's top: a gift at y 100 with height 40 needs the button at 140 or lower.
        assertTrue("the Gift word shows whole above the buttons", giftAt[1] + gift.getHeight() <= pipAt[1]);

        // Made absolute so the printed path is complete whatever the working directory is.
        File png = new File("target/home-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen: " + png);
    }
}
