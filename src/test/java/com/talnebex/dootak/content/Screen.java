/*
 * Drives Robolectric activities as a user would: advancing time, reading the texts in view,
 * finding and scrolling to a text, tapping it, and launching through the launcher or a tapped push
 * notification. settle is the clock every other helper uses. It pauses the Choreographer and
 * advances the main looper in 100 ms steps, with short real sleeps so background threads can post
 * their results. Text lookups walk the view tree depth-first and skip branches that are not
 * VISIBLE, and onScreen decides whether a laid-out view overlaps its window. scrollTo and tap
 * build on these lookups, while start and tapPush go through IntentProcessingActivity and return
 * what it started.
 */
package com.talnebex.dootak.content;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.module.content.ContentActivity;
import com.talnebex.manmamanam.content.android.module.login.IntentProcessingActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.talnebex.manmamanam.content.android.notification.MyFirebaseMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user sees and does on a screen under Robolectric: time passing, the visible texts, a tap.
 */
public final class Screen
{
    /**
     * Static helpers only; never instantiated.
     */
    private Screen()
    {
    }

    /**
     * Lets the main looper's clock run on while the app's background threads work. Frames come
     * at the frame interval of that clock (a paused Choreographer), as on a device, so a running
     * animation cannot hold the clock still.
     */
    public static void settle(long millis) throws InterruptedException
    {
        ShadowChoreographer.setPaused(true);
        // Runs whole 100 ms steps, rounding up: settle(250) runs three steps, so 300 ms of looper
        // time, and zero or a negative value runs none.
        for (long t = 0; t < millis; t += 100)
        {
            // Advances the main looper clock by 100 ms and runs everything that falls due,
            // including delayed posts and frame callbacks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Real time, not looper time: work on other threads, such as calls to the backend,
            // needs wall-clock time to finish and post back. Without it the looper clock could run
            // far ahead of that work, so settle(1000) costs at least 200 ms of real time.
            Thread.sleep(20);
        }
    }

    /** As above, drawing the activity's window each step as a device does; a sliding drawer moves on draws. */
    public static void settle(Activity activity, long millis) throws InterruptedException
    {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = null;
        // Same rounding as settle(long): each pass is one full settle(100) followed by at most one
        // draw.
        for (long t = 0; t < millis; t += 100)
        {
            settle(100);
            // The bitmap is created once, at the first pass after layout, because it needs a
            // non-zero size; passes before layout draw nothing, and later draws reuse the first
            // size.
            if (canvas == null && window.getWidth() > 0)
                canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
            if (canvas != null)
                window.draw(canvas);
        }
    }

    /**
     * A tap on the shown text: the nearest view that takes clicks gets it; with none, the touch
     * goes to the window at the text, where a list's item touch listeners take it.
     */
    public static void tap(View root, String text) throws InterruptedException
    {
        tap(scrollTo(root, text));
    }

    /** A tap on a view, as on its text above; a row of a list view is a tap on that row. */
    public static void tap(View view)
    {
        // Climbs from the view through its parents and stops at the first row of an AdapterView or
        // the first clickable view. Above the root, getParent() is not a View, which ends the
        // climb.
        for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null)
        {
            // Checked before clickability, so a row of a ListView or GridView reaches the list's
            // item-click listener through performItemClick even when the row itself is not
            // clickable.
            if (target.getParent() instanceof AdapterView)
            {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            if (target.isClickable())
            {
                target.performClick();
                return;
            }
        }
        // Fallback when nothing up the chain takes clicks: a DOWN and UP pair at the view's
        // centre, dispatched from the root view. For a view at (40, 300) that is 200 by 60, the
        // touch lands at (140, 330).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The UP comes 50 ms after the DOWN, far below the long-press timeout, so it reads as a
        // tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Starts the app from its launcher intent, as Android does, past the splash. */
    public static GhadamBeGhadamActivity start() throws InterruptedException
    {
        IntentProcessingActivity launcher = Robolectric.buildActivity(IntentProcessingActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        GhadamBeGhadamActivity activity = Robolectric.buildActivity(GhadamBeGhadamActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // 2.5 s, the time the start-up tests also give the splash to hand over to what follows.
        settle(2500);
        return activity;
    }

    /** A push message from the server, shown as a notification and tapped: the activities it opens. */
    public static List<Intent> tapPush(String typeName, String alert, String actionData) throws InterruptedException
    {
        // The data map of a RemoteMessage, built here as the server sends it; the title is fixed
        // and the other three fields come from the arguments.
        Map<String, String> data = new HashMap<>();
        data.put("typeName", typeName);
        data.put("title", "قدم به قدم");
        data.put("alert", alert);
        data.put("actionData", actionData);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Snapshot taken before the message arrives, so the new notification can be told apart
        // afterwards by removeAll.
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The service is created by Robolectric and its handler is called directly, without a
        // messaging connection.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("server", data));

        // the one that was not shown before
        List<Notification> notifications = new ArrayList<>(shadowOf(manager).getAllNotifications());
        notifications.removeAll(shown);
        // If the service posted nothing, the list is empty and get(0) throws, ending the test
        // here.
        Notification notification = notifications.get(0);
        assertEquals(alert, shadowOf(notification).getContentText().toString());

        // The shadow of the notification's PendingIntent returns the intent a tap would send,
        // which is then given to the launcher as the system would give it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        IntentProcessingActivity launcher = Robolectric.buildActivity(IntentProcessingActivity.class, tap).setup().get();
        settle(1000);
        List<Intent> opened = new ArrayList<>();
        // Drains the launcher's started intents in order until getNextStartedActivity returns
        // null.
        for (Intent next; (next = shadowOf(launcher).getNextStartedActivity()) != null; )
            opened.add(next);
        return opened;
    }

    public static Intent opened(List<Intent> intents, Class<?> activity)
    {
        // Every intent must be explicit, since its component's class name is compared with the
        // requested activity's name.
        for (Intent intent : intents)
            if (activity.getName().equals(intent.getComponent().getClassName()))
                return intent;
        // The message lists every opened intent, so a failure shows where the push actually led.
        throw new AssertionError("Not opened: " + activity.getSimpleName() + " in " + intents);
    }

    /** Home's drawer, opened from its button. */
    public static View drawer(GhadamBeGhadamActivity home) throws InterruptedException
    {
        home.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.openDrawerBtn).performClick();
        // The activity-drawing settle is used because the drawer only slides as the window is
        // drawn.
        settle(home, 1000);
        // Returned once the time has passed, without checking that the drawer is fully open.
        return home.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.navigationLayout);
    }

    /** The content library's main screen from its launcher entry, on the given tab. */
    public static ContentActivity mainScreen(String tab) throws InterruptedException
    {
        ContentActivity main = Robolectric.buildActivity(ContentActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        settle(main, 2000);
        // The tab is found by its text anywhere in the window and tapped with tap(View).
        tap(main.getWindow().getDecorView(), tab);
        settle(main, 1500);
        return main;
    }

    /** The shown view with the text once it shows, as a user waits for it; null after the given time. */
    public static TextView await(Activity activity, String text, long millis) throws InterruptedException
    {
        TextView shown = null;
        // Checks before each 500 ms wait, so an already shown text returns at once. With millis
        // 1200 it checks at 0, 500, 1000 and 1500 ms, then gives up and returns null.
        for (long waited = 0; (shown = withText(activity.getWindow().getDecorView(), text)) == null && waited < millis; waited += 500)
            settle(activity, 500);
        return shown;
    }

    /** The shown texts of a view tree, top to bottom. */
    public static List<String> texts(View root)
    {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out)
    {
        // INVISIBLE and GONE views drop their whole subtree; alpha and overlap by other views are
        // not considered.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Empty texts are skipped. The order is depth-first in child order, which matches top to
        // bottom only where children are stacked vertically.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && onScreen(view))
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** Whether some of the view lies in its window, or the view is not laid out yet. */
    private static boolean onScreen(View view)
    {
        // A zero width means layout has not happened yet; counting the view as shown keeps texts
        // that would otherwise look off screen.
        if (view.getWidth() == 0)
            return true;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        // Tests for overlap between the view's rectangle and the window's (0, 0, width, height).
        // In a 480-wide window, a view at x 500 is off screen, while one at x -100 and 150 wide
        // reaches x 50 and counts as shown.
        return at[0] < window.getWidth() && at[0] + view.getWidth() > 0 && at[1] < window.getHeight() && at[1] + view.getHeight() > 0;
    }

    /** The view with the text, scrolled into the window as a user scrolls to it; null if there is none. */
    public static TextView scrollTo(View root, String text) throws InterruptedException
    {
        // A match already on screen wins; find below ignores position and also matches rows laid
        // out outside the window.
        TextView shown = withText(root, text);
        if (shown != null)
            return shown;
        TextView view = find(root, text);
        // The lists are collected once, before any scrolling, so a RecyclerView created during the
        // scrolling is not searched.
        for (RecyclerView list : lists(root, new ArrayList<RecyclerView>()))
        {
            // further down a list, whose rows exist only once they are shown
            for (int i = 0; view == null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++)
            {
                // Each list is scrolled one position at a time from the top until the text
                // appears. A 30-item list can take 30 scrolls, each with 100 ms of looper time for
                // the new rows to bind.
                list.scrollToPosition(i);
                settle(100);
                view = find(root, text);
            }
        }
        if (view != null && !onScreen(view))
        {
            // With immediate set to true, the scrolling parents are asked to scroll the view's
            // whole rectangle into view without animation. The view is returned even if it is
            // still off screen.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            settle(200);
        }
        return view;
    }

    /**
     * Fills and returns the list it is given, with every visible RecyclerView in depth-first
     * order, nested ones included.
     */
    private static List<RecyclerView> lists(View view, List<RecyclerView> out)
    {
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (view instanceof RecyclerView)
            out.add((RecyclerView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                lists(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** The first shown view of a kind in a view tree, or null. */
    public static <T extends View> T first(View view, Class<T> kind)
    {
        // isShown also checks every ancestor, unlike the VISIBLE checks in the other walks. A
        // matching parent is returned before its children.
        if (!view.isShown())
            return null;
        if (kind.isInstance(view))
            return kind.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                T found = first(((ViewGroup) view).getChildAt(i), kind);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The shown view whose text is the given one, or null. */
    public static TextView withText(View view, String text)
    {
        return find(view, text, true);
    }

    private static TextView find(View view, String text)
    {
        return find(view, text, false);
    }

    private static TextView find(View view, String text, boolean shownOnly)
    {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        // contentEquals compares the characters of the whole text, so spanned text matches but a
        // text that only contains the argument does not.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && (!shownOnly || onScreen(view)))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                TextView found = find(((ViewGroup) view).getChildAt(i), text, shownOnly);
                if (found != null)
                    return found;
            }
        return null;
    }
}
