/*
 * A manual tool. It starts StubServer and builds the activity named by the activity system
 * property, HomeJoyMeActivity by default. It then pumps the main looper for a while and draws the
 * window's decor view into a bitmap, which it writes as a PNG under target. NATIVE graphics mode
 * makes Robolectric render real pixels, and the qualifiers fix the screen size, so screenshots are
 * comparable between runs.
 */
package com.jm.joyme.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jm.joyme.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric against the stand-in server and writes a screenshot of what the
 * started activity shows to target/&lt;activity&gt;.png. Not part of the test run: start it with
 * mvn test -Dtest=AppStartRunner [-Dactivity=com.jm.joyme.ui.TestJoyMeActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppStartRunner {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        String name = System.getProperty("activity", HomeJoyMeActivity.class.getName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // 100 rounds with a 20 ms sleep, about 2 s in all, and no condition: an answer slower than
        // that is missing from the screenshot.
        for (int i = 0; i < 100; i++) { // let the first requests answer
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        // The decor size comes from the qualifiers. 411 by 891 dp at xhdpi, a density of 2, gives
        // a bitmap of 822 by 1782 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", type.getSimpleName() + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        server.stop();
    }
}
