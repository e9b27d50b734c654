/*
 * Launches the launcher screen with a launcher intent and lets its main looper run through three
 * seconds of simulated time so delayed work settles. It then prints the visible texts, lists any
 * screens it started and saves a drawing of the whole window as a PNG. Native graphics mode makes
 * the drawing real pixels.
 */
package net.ixletro.android.zoom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays the device, launches the launcher activity Zoom as a user's tap
 * would, prints what the screen shows and saves it as target/start.png.
 * Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Activity zoom = Robolectric.buildActivity(Zoom.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(zoom.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View root = zoom.getWindow().getDecorView();
        System.out.println("Screen of " + zoom.getClass().getSimpleName() + " (title: " + zoom.getTitle() + "):");
        print(root, "  ");
        // Each call removes one started intent, so the loop ends when none are left.
        for (Intent i; (i = shadowOf(zoom).getNextStartedActivity()) != null; )
            System.out.println("Started: " + i);
        // The bitmap takes the decor view's laid-out size, which setup has already measured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * A hidden view ends the walk for its whole subtree; non-empty texts all print at the same
     * indent, so the output is flat.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent);
    }
}
