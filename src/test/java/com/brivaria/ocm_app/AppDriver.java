/*
 * Static helpers for the screen tests. start and follow launch activities through Robolectric and
 * then run the main looper until it has no work left. waitUntil polls a condition against a
 * wall-clock limit, and texts and describe read back what a screen shows. Every helper runs on the
 * test thread and drives the single main looper, so the helpers' effects are ordered with the work
 * the app posts.
 */
package com.brivaria.ocm_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as its host would under Robolectric: starts an activity, runs the main looper while
 * the shop server answers, and starts each activity the app asks for.
 */
public final class AppDriver {
    /**
     * Not instantiable; every member is static.
     */
    private AppDriver() {
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, and idle() then runs any
        // work those callbacks posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the next activity the app asked for, or returns null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity follow() {
        // getNextStartedActivity removes the intent it returns from the queue, so each call
        // follows a different start.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An intent without a component, such as an implicit one, counts as no start.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(type, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting time pass, until the condition holds (network answers arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // The limit is 15 s of real time. Each round advances the paused looper's clock by 50 ms
        // and then sleeps 20 ms so other threads can deliver. A condition that becomes true after
        // 3 rounds therefore costs 150 ms of looper time and about 60 ms of wall time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the condition holds or the
                // limit passes.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A pull on a list, as SwipeRefreshLayout reports it to the listener the screen set. */
    public static void pull(SwipeRefreshLayout swipe) {
        try {
            // The listener is read from SwipeRefreshLayout's private field and called directly,
            // with no drag gesture. setRefreshing(true) first puts the spinner up as a real pull
            // would.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts shown on the activity's screen, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped and kept texts are trimmed, so "  Shop " is added as "Shop".
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        // Depth-first with the parent before its children, so the order follows the view tree.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static String describe(Activity activity) {
        // Produces one line of the form ClassName "title" [text, text, ...].
        return activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\" " + texts(activity);
    }

    /** Scrolls the list to its top, then to its last row, as a user reaching the end does. */
    public static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(0);
        idle();
        // idle after each scroll lets layout and scroll callbacks run. With 10 items the last
        // position is 9.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
    }
}
