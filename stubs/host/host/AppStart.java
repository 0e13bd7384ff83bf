/* Stand-in for the device that hosts the app: launches the launcher activity that the manifest
 * declares, under Robolectric, runs the main looper through the splash screen and prints the
 * screen that shows (activity, title, texts of its views). Run with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = open(launch);
        // the splash waits on its own thread, then starts the next screen
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        if (next != null)
            activity = open(next);
        StringBuilder screen = new StringBuilder();
        screen.append("Activity: ").append(activity.getClass().getName()).append('\n');
        screen.append("Title: ").append(activity.getTitle()).append('\n');
        texts(activity.getWindow().getDecorView(), screen);
        System.out.print(screen);
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void texts(View view, StringBuilder screen) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            screen.append(view.getClass().getSimpleName()).append(": ")
                  .append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), screen);
    }
}
