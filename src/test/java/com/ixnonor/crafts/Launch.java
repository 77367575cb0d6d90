/*
 * Boots the main screen under Robolectric with native graphics, lets it settle, then draws its
 * decor view into a bitmap and saves it as a PNG. AppHost.start has to run before the activity is
 * built.
 */
package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app as a user would and writes a screenshot of its window: mvn -q test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        AppHost.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is never true, so this just spins the main looper for three real seconds
        // while network answers arrive on other threads.
        AppHost.idleUntil(() -> false, 3);
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
