/*
 * Launches the app under Robolectric against the server that the system properties name, then
 * prints what the resulting screen shows. It does not extend DeskServerCase, so no local server is
 * started, and the settings go through the static configure. LauncherTest.launch picks the next
 * activity, which is then built from the returned intent. The main looper then runs for several
 * seconds so background loads can post their results. printTexts dumps the view tree, and a
 * screenshot is saved to target/screen.png when drawing works.
 */
package com.ralnetix.service.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralnetix.service.android.ui.LauncherTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its host would, against a running desk server (README: "Start the app").
 * Not a test: it asserts nothing and the test command does not run it. Settings come from
 * -Dhost, -Dinstance, -Duser, -Dpassword, -Ddomain and -Dhttps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads -Dhttps as true only when its value equals "true", ignoring
        // case; a missing property means plain HTTP.
        DeskServerCase.configure(System.getProperty("host", "127.0.0.1:8080"), System.getProperty("instance", "Desk"),
                System.getProperty("user", "tech"), System.getProperty("password", "tech123"),
                System.getProperty("domain", "-1"), Boolean.getBoolean("https"));

        Intent next;
        try {
            // LauncherTest.launch throws AssertionError when the launcher does not start another
            // screen, so that case is reported and the method returns without failing.
            next = LauncherTest.launch();
        } catch (AssertionError e) {
            System.out.println("The launcher did not move on.");
            return;
        }
        // The next screen is named only by class name in the intent; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> screenClass =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        // 100 rounds of 50 ms looper time plus 30 ms real sleep give 5 s of looper time and 3 s of
        // wall time for server calls on other threads to finish.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }

        System.out.println("== Screen: " + screenClass.getSimpleName() + " (title: " + screen.getTitle() + ")");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = screen.getWindow().getDecorView();
        printTexts(root, "");

        // Measures and lays out at exactly 1080 by 1920 before drawing so every view has a size.
        // Any Throwable, including a missing target directory, only skips the screenshot.
        try {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== Screenshot: target/screen.png");
        } catch (Throwable e) {
            System.out.println("== No screenshot in this graphics mode: " + e);
        }
    }

    /**
     * Prints each non-empty TextView on its own line, with newlines flattened to spaces and two
     * more spaces of indent per level. A view that is not VISIBLE still prints but gets [hidden]
     * added to its indent. Its children inherit that mark.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            indent += "[hidden] ";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        // An AdapterView that has an adapter but no child views yet is expanded by asking the
        // adapter for each item's view, with no recycled view. One that already has children is
        // walked like any other ViewGroup.
        if (view instanceof AdapterView && ((AdapterView) view).getChildCount() == 0
                && ((AdapterView) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                printTexts(adapter.getView(i, null, (ViewGroup) view), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
