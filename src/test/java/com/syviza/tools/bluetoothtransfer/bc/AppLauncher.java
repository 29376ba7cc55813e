/*
 * Starts the app's launcher activity under Robolectric on a 360x640 dp xhdpi screen with native
 * graphics, so views are measured and drawn for real. Device sets up a phone whose storage is
 * sized from the disk this runs on. printTexts then walks the visible view tree, and the decor
 * view is drawn into a bitmap saved as PNG.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app's launcher activity under Robolectric with this machine's disk
 * figures, prints the texts it shows and writes a picture of its screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Device.phone();
        File disk = new File(".").getAbsoluteFile();
        // Device.storage takes 4096-byte block counts, so byte totals are divided first; for
        // example, 128 GiB gives 33,554,432 blocks.
        Device.storage((int) (disk.getTotalSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
        Activity activity = Device.start(Device.launcher());

        System.out.println("Started " + activity.getClass().getName() + ", title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // The bitmap takes the decor view's laid-out size; at xhdpi, 360x640 dp is 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown checks every ancestor, so a hidden view and its whole subtree are skipped.
        if (!view.isShown()) {
            return;
        }
        // Text views with empty text print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
