/*
 * Launches the app inside a Robolectric test against a local ReplacementServer and dumps what the
 * main screen shows. The server's origin goes into the telnorex.server property before the
 * activity is built, so ApiManager sends every request made during startup to it. The screen text
 * is then printed and the decor view is drawn to a PNG. The finally block stops the server however
 * the run ends.
 */
package com.Telnorex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Telnorex.server.ReplacementServer;
import com.Telnorex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric is the app's host here. Starts the replacement server, points the app at
 * it, launches MainActivity, prints the texts of the screen, saves a screenshot to target/ and prints the drawer's menu.
 * Run with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.start(0);
        // ApiManager reads this property on each request, so it must be set before buildActivity
        // for startup calls to reach the local server.
        System.setProperty("telnorex.server", server.getOrigin());
        try {
            // setup() drives the activity through create, start, postCreate, resume and visible,
            // so the views are attached and laid out.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs the tasks posted to the main looper during setup, so their view changes are
            // made before the tree is read or drawn.
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getTitle());
            print(root);
            // The bitmap takes the decor view's laid-out size; a width or height of zero makes
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/start-screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + file.getAbsolutePath());
            // The drawer stays closed here (nothing draws its slide), but its list is laid out.
            System.out.println("== menu");
            ViewGroup menu = activity.findViewById(R.id.drawerList);
            for (int i = 0; i < menu.getChildCount(); i++) {
                print(menu.getChildAt(i));
            }
        } finally {
            // Runs even when launching, drawing or writing the file throws, so the server is
            // always stopped.
            server.stop();
        }
    }

    /**
     * Walks the tree depth-first and prints each non-empty TextView, buttons included since they
     * extend TextView; an invisible or gone view is skipped together with all of its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
