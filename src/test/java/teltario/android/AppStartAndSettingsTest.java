/*
 * Robolectric tests of app start-up and settings. The first follows the launcher intent to the
 * splash screen and then to the Welcome login screen. The second changes four preferences on the
 * settings screen and checks that closing the screen copies them into TeltaRioSystem's static
 * fields.
 */
package teltario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.views.AppPreferences;
import teltario.android.views.SplashScreen;
import teltario.android.views.Welcome;

@RunWith(RobolectricTestRunner.class)
public class AppStartAndSettingsTest {

    @Test
    public void launcherShowsSplashThenLoginScreen() throws Exception {
        Intent launch = AppTestSupport.app().getPackageManager()
                .getLaunchIntentForPackage(AppTestSupport.app().getPackageName());
        // The launcher entry must be the splash screen itself, not Welcome.
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        Activity splash = AppTestSupport.launch(SplashScreen.class, launch);
        Intent next = null;
        // The splash moves on only after real time passes, so each pass sleeps 50 ms and then runs
        // the main looper, up to 100 passes (about 5 seconds), until a started activity appears.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).peekNextStartedActivity();
        }
        assertNotNull(next);
        // follow consumes the started intent and launches it, so the screen under test is the one
        // the splash actually asked for.
        Activity welcome = AppTestSupport.follow(splash);
        assertTrue(welcome instanceof Welcome);
        assertNotNull(welcome.findViewById(R.id.EditTextName));
        assertNotNull(welcome.findViewById(R.id.EditTextPassword));
        assertTrue(AppTestSupport.screenText(welcome).contains("Login"));
        // the splash is done once Welcome shows, so Back on Welcome does not come back to it
        AppTestSupport.waitFor(splash::isFinishing);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsReachTheSystemWhenTheScreenCloses() {
        ActivityController<AppPreferences> controller = Robolectric.buildActivity(AppPreferences.class).setup();
        AppPreferences settings = controller.get();
        ((ListPreference) settings.findPreference("DataDelimiter")).setValue(";");
        ((ListPreference) settings.findPreference("DataFetchCount")).setValue("10");
        ((ListPreference) settings.findPreference("PrefRefreshDataBaseInterval")).setValue("1");
        ((CheckBoxPreference) settings.findPreference("CollectUsageData")).setChecked(false);
        // Pausing and stopping the controller is what makes the screen write the preferences into
        // TeltaRioSystem; before this the asserted fields are not expected to hold the new values.
        controller.pause().stop();
        assertEquals(";", TeltaRioSystem.PreferencesDelimiter);
        assertEquals(10, TeltaRioSystem.PreferencesFetchReturnCount);
        // The interval list stores "1", and the code reading it must map that value to the
        // UPDATE_12_HOURS constant.
        assertEquals(TeltaRioSystem.UPDATE_12_HOURS, TeltaRioSystem.PreferencesUpdateDatabaseInterval);
        // The checkbox was cleared, so the usage-data flag must end up false.
        assertFalse(TeltaRioSystem.PreferencesCollectUsageData);
    }
}
