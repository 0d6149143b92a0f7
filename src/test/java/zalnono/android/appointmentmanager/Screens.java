package zalnono.android.appointmentmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Moves between the real screens as a user would, under Robolectric. */
final class Screens {

    /** The screen that the given one started last, created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (worker threads post their results there). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the screen's queued loads (its one worker thread, "executors") finish before their
     * posted results run, then does so again for loads those results started.
     */
    static void settle(Activity screen) {
        try {
            java.lang.reflect.Field worker = screen.getClass().getDeclaredField("executors");
            worker.setAccessible(true);
            for (int i = 0; i < 2; i++) {
                ((java.util.concurrent.ExecutorService) worker.get(screen)).submit(() -> { }).get();
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lays a list out so that its rows exist as child views. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /** All texts shown in a view tree, joined by newlines. */
    static String textOf(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                    text.append(textOf(group.getChildAt(i)));
                }
            }
        }
        return text.toString();
    }
}
