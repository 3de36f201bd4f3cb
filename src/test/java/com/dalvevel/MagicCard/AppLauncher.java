package com.dalvevel.MagicCard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevel.MagicCard.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

import lender.LenderServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher would (Robolectric is the host): the server stand-in on
 * 127.0.0.1 with the app's base URL pointed at it, then WelcomeActivity; then prints the screen's view tree and, with -Dapp.screenshot=FILE, writes a picture of it.
 * Not part of the suite: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // LenderServer.get() runs before the activity is built, so the server is ready before
        // WelcomeActivity's first request.
        System.out.println("=== server stand-in: " + LenderServer.get().baseUrl());
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The app.seconds property, default 2, gives 2000 ms.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("app.seconds", 2);
        while (System.currentTimeMillis() < end) {
            // idle() runs the tasks due on the main looper; the sleep gives real time to work on
            // other threads, such as network replies.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getName() + " view tree ===");
        print(root, "");
        String shot = System.getProperty("app.screenshot");
        if (shot != null) {
            // The qualifiers give a 720 x 1280 px screen (360 x 640 dp at density 2).
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== screenshot: " + shot);
        }
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only named resource ids are printed.
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(" (hidden)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level is indented two more spaces.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
