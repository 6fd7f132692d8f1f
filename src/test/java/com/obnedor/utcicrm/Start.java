/*
 * Renders the app's first screen to an image and asserts nothing. It builds the activity the
 * package declares for MAIN and LAUNCHER, lays it out at the configured screen size, draws its
 * decor view and writes the result as a PNG. The server from StandInServer stays up for the whole
 * run, so the activity can reach it.
 */
package com.obnedor.utcicrm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the stand-in server on its data file, and the app's launcher activity (found the way
 * the launcher finds it) drawn to target/start.png. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        try (StandInServer server = new StandInServer()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(StandInServer.context().getPackageName());
            // The first match is used; with no launcher activity in the manifest, get(0) throws.
            ResolveInfo launcher = StandInServer.context().getPackageManager().queryIntentActivities(main, 0).get(0);
            main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
            View decor = activity.getWindow().getDecorView();
            // At xhdpi (2x) the qualifiers give a 720 by 1280 pixel screen; createBitmap throws if
            // setup left either size at zero.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The target folder must already exist, because FileOutputStream creates no parent
            // folders.
            File png = new File("target/start.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(launcher.activityInfo.name + " on " + server.url + " -> " + png);
        }
    }
}
