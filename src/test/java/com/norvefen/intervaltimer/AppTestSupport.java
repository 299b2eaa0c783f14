package com.norvefen.intervaltimer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.intervaltimer.options.AppPreferences;

/**
 * Shared steps of the job tests: the stored preferences, the app's start and a picture of a
 * screen.
 */
final class AppTestSupport {
    private AppTestSupport() {}

    static AppPreferences prefs() {
        // Each call makes a new instance over the test application; the activities read whatever
        // was stored through it before they start.
        return new AppPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * A returning user: consent given, no speech source chosen (default sounds), not the first
     * boot, so no dialog covers the main screen.
     */
    static ActivityController<ActivityMain> startMain() {
        // The preferences are written before the activity is built, since it reads them when it is
        // created.
        AppPreferences prefs = prefs();
        prefs.setConsent(true);
        prefs.setLangSource(0);
        prefs.setFirstBootUp(false);
        // setup() runs create, start, resume and visible; the idle then runs what those steps
        // posted to the main looper.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Draws the activity's window into target/screens/<name>.png (needs GraphicsMode NATIVE). */
    static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder is made first, as FileOutputStream does not create missing parent folders.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
