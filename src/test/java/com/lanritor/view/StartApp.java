/*
 * Boots the app the way a launcher would and saves what appears. The package manager supplies the
 * launch intent, and Robolectric builds that activity. Its window, any dialog still showing and
 * the one activity it started next are each rendered to a PNG through show. Native graphics mode
 * lets show draw real pixels into the bitmap.
 */
package com.lanritor.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would (README: mvn -q test -Dtest=StartApp): opens the manifest's launcher
 * activity, prints the screens it shows and saves each as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives create, start and resume, so the screen and anything it opens while
        // resuming already exist when drawn. The cast fails if the launch component is not an
        // Activity subclass.
        Activity first = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        show(first.getWindow().getDecorView(), first.getClass().getSimpleName());
        // Only the latest dialog is checked, so if the first screen opened several, only the
        // newest is saved.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show(dialog.getWindow().getDecorView(), first.getClass().getSimpleName() + "-dialog");
        }
        // getNextStartedActivity returns null when nothing was started, which skips the second
        // screen. Only the first queued intent is followed.
        Intent next = shadowOf(first).getNextStartedActivity();
        if (next != null) {
            Activity second = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            show(second.getWindow().getDecorView(), second.getClass().getSimpleName());
        }
    }

    private static void show(View view, String name) throws Exception {
        // A view that was never laid out reports 0 width or height, and createBitmap rejects 0.
        // Clamping each side to at least 1 gives a 1x1 image instead of an exception.
        int width = Math.max(1, view.getWidth()), height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Needed on a first run. Its result is ignored because the directory may already exist.
        dir.mkdirs();
        // A screen with the same simple name overwrites the PNG from an earlier run.
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen shown: " + name + " (" + png.getPath() + ")");
    }
}
