// The README's start command runs this (Maven surefire, -Dtest=Launcher): it starts the school
// server stand-in, launches SplashActivity as the home-screen launcher would, lets the app route
// (following each activity it starts), then prints the screen it lands on and that screen's text.
package schoolserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevio.shete.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /** The first screen gets this long to route on; later screens end the run after QUIET_MS without a new start. */
    static final long ROUTE_MS = 10000, QUIET_MS = 3000, POLL_MS = 50;

    @Test
    public void launch() throws Exception {
        SchoolServer.start();
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(SplashActivity.class, main).setup();
            long since = System.currentTimeMillis();
            boolean first = true;
            while (System.currentTimeMillis() - since < (first ? ROUTE_MS : QUIET_MS)) {
                // Runs what the app has posted to the main thread, e.g. replies of finished AsyncTasks.
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(POLL_MS);
                    continue;
                }
                ActivityController<? extends Activity> started = start(screen, next);
                if (started != null) {
                    screen = started;
                    first = false;
                    since = System.currentTimeMillis();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            print(screen.get());
        } finally {
            SchoolServer.stop();
        }
    }

    /** Builds the started activity as the system would (the previous screen is paused, then stopped). */
    static ActivityController<? extends Activity> start(ActivityController<? extends Activity> previous, Intent next) {
        Class<? extends Activity> type;
        try {
            type = next.getComponent() == null ? null : Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            type = null;
        }
        if (type == null) {
            System.out.println("(the app started " + next + ", which is not one of its screens)");
            return null;
        }
        previous.pause();
        ActivityController<? extends Activity> started = Robolectric.buildActivity(type, next).setup();
        previous.stop();
        return started;
    }

    static void print(Activity screen) {
        System.out.println();
        System.out.println("Screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
        printTexts(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println();
    }

    /** Each shown TextView's text (or its hint when empty), in tree order. */
    static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText() != null && t.getText().length() > 0) System.out.println("  " + t.getText());
            else if (t.getHint() != null && t.getHint().length() > 0) System.out.println("  [hint] " + t.getHint());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}
