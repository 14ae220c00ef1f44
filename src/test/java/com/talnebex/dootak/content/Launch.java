/*
 * Starts the app under Robolectric the way the launcher does, walks past the intro, then prints
 * the texts on screen and saves a PNG of the final window. start() either builds a named activity
 * directly or goes through IntentProcessingActivity and builds the home activity from the intent
 * it started. Between steps, Screen.settle advances time. The two print overloads choose which
 * view tree to read, and Screen.texts lists its shown texts.
 */
package com.talnebex.dootak.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.talnebex.manmamanam.content.android.module.login.IntentProcessingActivity;
import com.talnebex.manmamanam.content.service.BackendTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -q test -Dtest=Launch): the replacement backend on loopback ports, then
 * the app from its launcher intent as Android starts it. Prints what the screen shows after the
 * start-up (the intro on a first run), passes the intro as a user does, prints the home screen
 * and writes it to target/launch.png. -Dlaunch.activity=&lt;class&gt; starts another launcher
 * activity (the content library's ContentActivity). Not a test: it asserts nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends BackendTest
{
    @Test
    public void start() throws Exception
    {
        // An absent or empty property selects the launcher path below.
        String name = System.getProperty("launch.activity");
        Activity activity;
        if (name != null && !name.isEmpty())
        {
            // A bare simple name is resolved in the content module package, so "ContentActivity"
            // becomes com.talnebex.manmamanam.content.android.module.content.ContentActivity,
            // while a dotted name is used as given. Class.forName throws for an unknown class and
            // asSubclass throws ClassCastException for one that is not an Activity.
            Class<? extends Activity> type = Class.forName(name.contains(".") ? name : "com.talnebex.manmamanam.content.android.module.content." + name).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible before get()
            // returns it.
            activity = Robolectric.buildActivity(type, new Intent(Intent.ACTION_MAIN)).setup().get();
        }
        else
        {
            // The launcher activity only routes: it starts another activity, which its shadow
            // records instead of opening.
            IntentProcessingActivity launcher = Robolectric.buildActivity(IntentProcessingActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            // Robolectric does not start that activity itself, so it is built from the recorded
            // intent, keeping any extras the launcher put on it.
            activity = Robolectric.buildActivity(GhadamBeGhadamActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        }
        // Three seconds of looper time, more than the 2.5 s the start-up tests allow for the
        // splash to hand over.
        Screen.settle(activity, 3000);
        print("Screen after start-up", activity);

        // The button exists only while the intro is in the hierarchy; for a returning user or
        // another launched activity it is null and the intro walk is skipped.
        View next = activity.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.nextBtn);
        if (next != null)
        {
            // At most four taps, and fewer if the button stops being shown, for example when the
            // last page closes the intro.
            for (int page = 0; page < 4 && next.isShown(); page++)
            {
                next.performClick();
                Screen.settle(activity, 1000);
            }
            // Extra time for the intro to close and for the dialog that follows it to appear.
            Screen.settle(activity, 2500);
            // The latest dialog may be an older one, so it is used only while it is still showing.
            Dialog login = ShadowDialog.getLatestDialog();
            if (login != null && login.isShowing())
            {
                // A dialog has its own window, so its texts come from its own decor view rather
                // than the activity's.
                print("After the intro", login.getWindow().getDecorView());
                // Cancelling it leaves the home uncovered for the next print and for the image.
                login.cancel();
                Screen.settle(activity, 500);
            }
            print("Home", activity);
        }
        // Reached whether or not an intro was walked, so the image is the final state of whichever
        // activity was launched.
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/launch.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screen written to target/launch.png)");
    }

    /** The window, or what covers it: the splash or intro container when it holds a screen. */
    private static void print(String title, Activity activity)
    {
        // Activities without this id get null, which fails the instanceof test and falls back to
        // the decor view.
        View cover = activity.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.root_container);
        boolean covered = cover instanceof ViewGroup && ((ViewGroup) cover).getChildCount() > 0;
        print(title, covered ? cover : activity.getWindow().getDecorView());
    }

    private static void print(String title, View root)
    {
        System.out.println("== " + title + " ==");
        for (String text : Screen.texts(root))
            System.out.println("  " + text);
    }
}
