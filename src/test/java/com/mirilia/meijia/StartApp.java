/*
 * Launches the app, prints every shown text of the start screen to standard error, and draws the
 * whole window into a bitmap written as target/start-screen.png. Native graphics mode makes the
 * drawing produce real pixels.
 */
package com.mirilia.meijia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The app's start here (mvn -q test -Dtest=StartApp): the launcher screen, its texts printed and its picture saved. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppDriver {

    @Test
    public void start() throws Exception {
        View screen = launch().getWindow().getDecorView();
        System.err.println("== " + getClass().getSimpleName() + ": the start screen ==");
        printTexts(screen);
        // The bitmap is sized to the decor view, so it covers the whole window.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and a missing target folder makes the
        // stream fail.
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so Android ignores the quality of 100.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.err.println("picture: target/start-screen.png");
    }

    /**
     * Walks the tree depth first and prints a TextView, buttons included, only when it and all its
     * ancestors are visible and it is attached.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.err.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
