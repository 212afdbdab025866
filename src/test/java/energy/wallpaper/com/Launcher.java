/*
 * Starts the activity that the manifest marks as launcher, through the package's launch intent,
 * and waits for its tasks. It then prints the activity's title and the text of each visible text
 * view, with buttons shown in brackets.
 */
package energy.wallpaper.com;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: Robolectric as the Android host starts the manifest's launcher activity and
 * prints what its screen shows. Not one of the tests (its name is outside Surefire's patterns).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the launch intent and is loaded by reflection, so no activity
        // is named in the code.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        AppTestBase.awaitTasks();
        System.out.println("== " + activity.getTitle() + " (" + main.getSimpleName() + ") shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Only views with a visible rectangle on screen are printed, so pager pages that are off
        // screen are skipped.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            System.out.println((view instanceof Button ? "  [" + ((TextView) view).getText() + "]" : "  " + ((TextView) view).getText()));
        }
        // Walks the view tree depth first, with children in their layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
