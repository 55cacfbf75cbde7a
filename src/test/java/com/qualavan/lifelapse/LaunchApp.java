/*
 * Launches the app under Robolectric from a plain main: main runs the Start test, prints failure
 * traces and exits 0 on success or 1 otherwise. Start reads the app.starts and app.link system
 * properties, launches the app that many times through a Driver, prints the activity each launch
 * settles on with its visible texts, and saves a PNG of the last one. Driver keeps its activity
 * controllers in launch order: launch sends the earlier ones to the background, settle pumps the
 * main looper and follows every activity the app starts, and shown picks the newest one still
 * alive.
 */
package com.qualavan.lifelapse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The start: launches the app from its manifest under Robolectric, prints the screen it shows and writes target/app-screen.png. */
public class LaunchApp {
    /**
     * The class launched first, loaded by name through Class.forName.
     */
    static final String LAUNCHER = "com.qualavan.lifelapse.view.activities.SplashActivity";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {
        @Test
        public void start() throws Exception {
            System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
            // A blank app.starts means one start; a non-numeric value throws in parseInt and fails
            // the test.
            String startsProperty = System.getProperty("app.starts", "").trim();
            String link = System.getProperty("app.link", "").trim();
            int starts = startsProperty.isEmpty() ? 1 : Integer.parseInt(startsProperty);
            Driver driver = new Driver();
            Activity shown = null;
            for (int i = 1; i <= starts; i++) {
                // The link is used only for the first start, so app.starts=3 with a link gives
                // open, start, start.
                shown = i == 1 && !link.isEmpty() ? driver.open(link) : driver.start();
                System.out.println("Start " + i + ": " + (shown == null ? "no screen" : shown.getClass().getName()));
                if (shown != null) System.out.println("  texts: " + texts(shown.getWindow().getDecorView()));
            }
            // Only the screen of the final start is saved.
            if (shown != null) screenshot(shown, new File("target/app-screen.png"));
        }
    }

    /** Launches the app's activities as the system would, following each activity the app starts. */
    public static class Driver {
        /**
         * Controllers in launch order; shown searches it from the end.
         */
        private final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

        /** Closes what runs, launches the launcher activity and returns the screen the app settles on. */
        public Activity start() throws Exception {
            return start(LAUNCHER, null);
        }

        /** As start, from a link tapped outside the app: the system opens the activity whose intent filter takes the link. */
        public Activity open(String link) throws Exception {
            Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            // If no activity takes the link, resolveActivity returns null and this line throws,
            // failing the test.
            ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0).activityInfo;
            // Setting the class name makes the tap intent explicit for the resolved activity.
            return start(target.name, tap.setClassName(target.packageName, target.name));
        }

        private Activity start(String activity, Intent intent) throws Exception {
            // close is true, so each start destroys everything left from the previous one and
            // begins with an empty list.
            for (ActivityController<? extends Activity> controller : launched) leave(controller, true);
            launched.clear();
            launch(Class.forName(activity).asSubclass(Activity.class), intent);
            return settle();
        }

        public void launch(Class<? extends Activity> type, Intent intent) {
            // Earlier activities are paused and stopped, and destroyed only if they are finishing;
            // setup runs the new one through create, start and resume.
            for (ActivityController<? extends Activity> controller : launched) leave(controller, false);
            launched.add(Robolectric.buildActivity(type, intent).setup());
        }

        /** Takes an activity out of the foreground as the system would; destroys it when it finished or when closing. */
        private static void leave(ActivityController<? extends Activity> controller, boolean close) {
            Activity activity = controller.get();
            if (activity.isDestroyed()) return;
            Lifecycle.State state = ((LifecycleOwner) activity).getLifecycle().getCurrentState();
            // The state is read once, so a resumed activity is both paused and stopped.
            if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop();
            if (close || activity.isFinishing()) controller.destroy();
        }

        /** Runs the main looper in steps of 100 ms, starting each activity the app starts, until nothing changes for a second. */
        public Activity settle() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            int quiet = 0;
            // At most 300 steps, which is 30 s of looper time, ending early after 10 quiet steps
            // in a row.
            for (int step = 0; step < 300 && quiet < 10; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Lets work on other threads run for 20 ms of real time between looper steps.
                Thread.sleep(20);
                Intent next = shadowOf(app).getNextStartedActivity();
                // An intent without a component counts as quiet and is not launched.
                if (next == null || next.getComponent() == null) {
                    quiet++;
                    continue;
                }
                quiet = 0;
                launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            }
            return shown();
        }

        /**
         * Returns the newest activity that is neither finishing nor destroyed, or null when none
         * is left.
         */
        public Activity shown() {
            for (int i = launched.size() - 1; i >= 0; i--) {
                Activity activity = launched.get(i).get();
                if (!activity.isFinishing() && !activity.isDestroyed()) return activity;
            }
            return null;
        }
    }

    /** FileProvider keeps each authority's roots in a static map: a test that shares drops them after, the next test has another data folder. */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Collects non-empty texts depth-first in child order; a view that is not shown is skipped
     * with its whole subtree.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A window that was never laid out is measured and laid out at the screen size, so the
        // bitmap is not zero-sized.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the target folder when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
