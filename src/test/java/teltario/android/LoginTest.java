/*
 * Drives the Welcome screen's login form against the test server over HTTP and HTTPS. Each test
 * starts from a freshly launched Welcome, with LAST_ACTION_TIME set to the current time before
 * launch. answer clicks a dialog button and idles the main looper so the click's handlers run
 * before the next step, and waitForToast blocks until the latest toast has the given text. The
 * secure test flips the Secure checkbox and answers its certificate question to switch between
 * trusted-only and accept-unsigned modes, so a login against the self-signed HTTPS port fails,
 * succeeds, then fails again.
 */
package teltario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltario.android.AppTestSupport.PASSWORD;
import static teltario.android.AppTestSupport.USER;
import static teltario.android.AppTestSupport.follow;
import static teltario.android.AppTestSupport.launch;
import static teltario.android.AppTestSupport.rowText;
import static teltario.android.AppTestSupport.server;
import static teltario.android.AppTestSupport.started;
import static teltario.android.AppTestSupport.submitLogin;
import static teltario.android.AppTestSupport.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.views.HomeMenu;
import teltario.android.views.Welcome;

/** Logging in through the Welcome screen against the stand-in, plain and secure. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Welcome welcome;

    @Before
    public void openWelcome() {
        TeltaRioSystem.LAST_ACTION_TIME = System.currentTimeMillis();
        welcome = launch(Welcome.class, new Intent());
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Without idling, the dialog's button handler may not have run when the next login is
        // submitted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logsInAndReachesHomeMenu() {
        submitLogin(welcome, USER, PASSWORD, server().httpPort());
        // Login finishes asynchronously, so the test waits until an activity start has been
        // recorded before following it.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);

        Activity home = follow(welcome);
        assertTrue(home instanceof HomeMenu);
        // User id 7 and server version 50 come from the test server's login reply.
        assertEquals(7, TeltaRioSystem.LoginUserId);
        assertEquals(50, TeltaRioSystem.ServerVersion);
        String menu = rowText((ListView) home.findViewById(R.id.MainMenuListView));
        assertTrue(menu, menu.contains("Clients\nClient Info Lookup"));
    }

    @Test
    public void refusesWrongPasswordAndEmptyField() {
        // A wrong password reaches the server and fails there, so the toast is awaited and no
        // activity may have been started.
        submitLogin(welcome, USER, "not-the-password", server().httpPort());
        waitForToast("Unable to login...");
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // An empty password is refused on the device: the toast is read at once without waiting,
        // and the unchanged request count shows nothing was sent.
        int sent = server().requests.size();
        submitLogin(welcome, USER, "", server().httpPort());
        assertEquals("Please enter a valid password", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server().requests.size());
    }

    @Test
    public void secureLoginWithUnsignedCertificateOnlyWhenAccepted() {
        // Turning Secure on brings up the trust question; the positive answer keeps only trusted
        // certificates.
        welcome.findViewById(R.id.CheckBoxSecure).performClick();
        // "Yes": only trusted certificates, so the stand-in's self-signed one is refused
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        submitLogin(welcome, USER, PASSWORD, server().httpsPort());
        waitForToast("Unable to login...");

        // Two clicks turn Secure off and on again, which shows the trust question anew.
        welcome.findViewById(R.id.CheckBoxSecure).performClick();
        welcome.findViewById(R.id.CheckBoxSecure).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("Only accept Trusted Certificates"));
        // The negative answer accepts unsigned certificates, so this login succeeds and both
        // preference flags end up true.
        answer(ask, DialogInterface.BUTTON_NEGATIVE);
        submitLogin(welcome, USER, PASSWORD, server().httpsPort());
        assertEquals(HomeMenu.class.getName(), started(welcome).getComponent().getClassName());
        assertTrue(TeltaRioSystem.PreferencesLoginUseSecure);
        assertTrue(TeltaRioSystem.PreferencesLoginAcceptUnsignedCerts);

        // back to trusted certificates only: the self-signed one is refused again
        welcome.findViewById(R.id.CheckBoxSecure).performClick();
        // Off and on once more, this time answering positive, returns to trusted-only mode.
        welcome.findViewById(R.id.CheckBoxSecure).performClick();
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        submitLogin(welcome, USER, PASSWORD, server().httpsPort());
        waitForToast("Unable to login...");
    }
}
