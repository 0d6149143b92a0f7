/*
 * Seeds a Haircut service and two appointments for today, then resolves the launcher activity from
 * the package manager instead of naming it and runs it through setup and visible. The decor view
 * is measured and laid out at a fixed 480 by 800, walked into a text dump printed to standard out,
 * and finally passed to the picture hook, which StartWithPicture overrides with save.
 */
package zalnono.android.appointmentmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import localserver.LocalServer;

import zalnono.android.appointmentmanager.models.Utilities;

/**
 * The README's start command: starts the local server replacement, launches the app's launcher
 * activity under Robolectric with the real AppController (after saving two appointments for today)
 * and prints what the screen shows.
 * StartWithPicture also saves a PNG of it (Robolectric's native graphics: x86_64 only).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        LocalServer.start();
        long today = Utilities.getNormalizedDate().getTimeInMillis();
        int service = TestData.service("Haircut", 30);
        // The two appointments sit ten and fourteen hours after today's start: Ann's first, Bob's
        // second.
        TestData.appointment(today, today + 10 * 3600_000L, service, TestData.client("Ann", "Lee", "5550001"));
        TestData.appointment(today, today + 14 * 3600_000L, service, TestData.client("Bob", "Ray", "5550002"));

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first activity matching MAIN and LAUNCHER in this package; with no
        // match it throws IndexOutOfBoundsException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(launcherClass, main).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        // The exact 480 by 800 specs give every view real bounds before the walk, and save later
        // sizes its bitmap from the root's width and height set here.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder screen = new StringBuilder("=== " + launcherClass.getSimpleName() + ": " + activity.getTitle() + " ===\n");
        print(root, screen, "");
        System.out.println(screen);
        picture(root);
    }

    /** Saves the screen as target/start-screen.png; a no-op without native graphics. */
    protected void picture(View root) throws Exception {
    }

    /**
     * Draws the laid-out root into an ARGB_8888 bitmap and writes it as PNG; the quality of 100 is
     * ignored for lossless PNG. The target directory must already exist, or the FileOutputStream
     * constructor throws FileNotFoundException.
     */
    static void save(View root) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth first, skipping an invisible view together with its whole subtree. A
     * RecyclerView or AbsListView is not descended as a tree: each child becomes one numbered line
     * from texts, so a row holding texts a and b prints as "row 1: | a | b". Other non-empty
     * TextViews print their text. The indent is passed on unchanged, so every line shares the
     * starting indent.
     */
    private static void print(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView || view instanceof AbsListView) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getChildAt(i), row);
                out.append(indent).append("row ").append(i + 1).append(":").append(row).append('\n');
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out, indent);
            }
        }
    }

    /**
     * Collects every visible non-empty TextView under a row in tree order, each preceded by " | ".
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
