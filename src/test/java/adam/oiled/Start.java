/*
 * Launches the app under Robolectric the way the launcher would, against two local replacement
 * servers. The servers' URLs are written into the default shared preferences before
 * Utilities.populateAppSettings runs, so the app reads them from its settings. MainActivity is
 * built with a launcher intent. If it starts another activity right away, that activity is built
 * as well and becomes the screen that is inspected. After the main looper has run for about two
 * seconds, the visible texts are printed by walking the view tree, and the decor view is drawn
 * into a PNG.
 */
package adam.oiled;

import static org.robolectric.Shadows.shadowOf;

import adam.oiled.uiLayer.activity.MainActivity;
import adam.oiled.utils.Utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import servers.BusinessSearchServer;
import servers.VehicleDataServer;

/**
 * Starts the app on its host here, Robolectric, as the launcher would: the replacement servers on
 * 127.0.0.1, the app's URL settings pointed at them, then MainActivity. Prints the texts of the
 * screen that shows and writes it to target/start-screen.png. Run it with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so both URLs are stored before populateAppSettings reads
        // them on the next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("vehicleDataUrl", new VehicleDataServer().start())
                .putString("businessSearchUrl", new BusinessSearchServer().start())
                .commit();
        Utilities.populateAppSettings(app);
        // Declaring the advertising-id action unbindable makes any bind the app attempts to it
        // fail in the test.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        Activity screen = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Only the first activity started from MainActivity is followed; a screen it starts in
        // turn is not built.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        // Twenty rounds of a 100 ms sleep followed by an idle give background work about two
        // seconds to post its results to the main thread before the screen is read.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View decor = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(decor);
        // The class's native graphics mode lets draw render real pixels. The bitmap takes the
        // decor view's laid-out size, and createBitmap throws if either dimension is 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Only text views that are shown and not empty are printed, depth-first in child order, so
        // hidden or blank labels stay out of the output.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
