/*
 * Finds the launcher activity through the package manager, so whichever activity the manifest
 * marks is started; it then waits, draws the whole decor view into a bitmap of the same size and
 * writes it out as a PNG.
 */
package galdafen.jalvelor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: brings up the stand-in servers, launches the manifest's launcher
 * activity in Robolectric on a wide screen (the main menu beside the home) and saves a picture of it
 * to target/app-start.png. Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w900dp-h600dp-land")
public class AppStart {
    @Test
    public void start() throws Exception {
        server.StandInServer.start();
        // getLaunchIntentForPackage returns null when the manifest has no launcher entry, and the
        // next line would then fail.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // The launch intent is passed on so the activity starts with the same action and
        // categories as a real launch.
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        // Settling runs before drawing so the picture shows the screen after start-up work rather
        // than part way through it.
        TestSupport.settle(3000);
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the w900dp-h600dp-land qualifier
        // sets; ARGB_8888 keeps full colour and alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory.
        File file = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
