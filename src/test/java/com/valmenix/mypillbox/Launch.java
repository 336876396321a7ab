/*
 * A Robolectric test that starts the app from a clean state, prints the visible text of the home
 * screen's view tree and renders the home window into a 480 by 800 PNG. Jobs.fresh must run before
 * Jobs.launchHome so statics left by an earlier test do not change the launch.
 */
package com.valmenix.mypillbox;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the launcher intent under Robolectric, prints what the home
 * screen shows and saves a screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Jobs.fresh();
        Activity home = Jobs.launchHome();

        System.out.println("Screen: " + home.getClass().getSimpleName());
        print(home.getWindow().getDecorView(), "  ");

        View decor = home.getWindow().getDecorView();
        // Measuring and laying out at exactly the bitmap's size makes the drawn tree fill the 480
        // by 800 image.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, so the file lands under the test's working directory; the folder must
        // already exist for the stream to open.
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void print(View v, String indent) {
        // A hidden or gone view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            // Children print at the same indent, so the output is a flat list in tree order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
