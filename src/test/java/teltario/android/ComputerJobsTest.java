/*
 * Tests the options screen a client's computer list opens for one computer, against computers 101,
 * 102, 103 and 999 of client 1 at location 11. Each test opens the options with options(), which
 * waits for the status job to finish. The tests then read the status line, or tap a menu row (0
 * information, 1 scripts, 2 wake on LAN, 3 VNC) and check the screen, dialog or request sent to
 * the server.
 */
package teltario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltario.android.AppTestSupport.PASSWORD;
import static teltario.android.AppTestSupport.app;
import static teltario.android.AppTestSupport.clickRow;
import static teltario.android.AppTestSupport.dialogMessage;
import static teltario.android.AppTestSupport.follow;
import static teltario.android.AppTestSupport.job;
import static teltario.android.AppTestSupport.lastRequest;
import static teltario.android.AppTestSupport.launch;
import static teltario.android.AppTestSupport.logIn;
import static teltario.android.AppTestSupport.rowText;
import static teltario.android.AppTestSupport.screenText;
import static teltario.android.AppTestSupport.started;
import static teltario.android.AppTestSupport.waitFor;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.Communicator;
import teltario.android.views.ComputerScriptSettings;
import teltario.android.views.StandardMenuView;
import teltario.android.views.VncConnectionView;

/** The computer options of a client's computer: status, information, scripts, wake on LAN, VNC. */
@RunWith(RobolectricTestRunner.class)
public class ComputerJobsTest {

    /**
     * Every test needs a login, the client list and client 1's machines, because the options
     * screen looks its computer up by id in that stored data.
     */
    @Before
    public void clientComputersKnown() {
        logIn();
        Communicator.GetClients();
        Communicator.GetClientMachines(TeltaRioSystem.FindClientById(1));
    }

    /** The computer options screen as the client's computer list opens it, once its status came. */
    private static StandardMenuView options(int computerId) {
        // These extras are what the computer list passes: type 2 selects computer options, plus
        // the client, location and computer ids.
        Intent intent = new Intent().putExtra("MenuViewTypeKey", 2).putExtra("ClientId", 1)
                .putExtra("LocationId", 11).putExtra("ComputerIdKey", computerId);
        // job runs the launch, then waits until the progress dialog of the status request has
        // closed.
        return job(() -> launch(StandardMenuView.class, intent));
    }

    private static ListView menu(Activity screen) {
        return screen.findViewById(R.id.MenuListView);
    }

    private static String status(StandardMenuView options) {
        // The status text is the first child of the screen's main layout.
        return ((TextView) ((LinearLayout) options.findViewById(R.id.MainLayout)).getChildAt(0)).getText().toString();
    }

    @Test
    public void statusOnlineOrOfflineAndMachineInformation() {
        StandardMenuView online = options(101);
        assertEquals("Computer: BLUEBELL-FRONT", online.getTitle());
        assertTrue(status(online), status(online).startsWith("Computer is ONLINE!\nFasTalk is "));

        clickRow(menu(online), 0);
        // follow is used because the information screen is reached only through the intent the row
        // tap started.
        Activity info = follow(online);
        assertEquals("Computer BLUEBELL-FRONT Information", info.getTitle());
        String report = rowText((ListView) info.findViewById(R.id.ReportListView));
        assertTrue(report, report.startsWith("Computer Name\nBLUEBELL-FRONT\nClient Name\nBluebell Dental\n"
                + "Location Name\nMain Office\nDomain\nBLUEBELL\n"));
        assertTrue(report, report.contains("OS\nMicrosoft Windows 7 Professional\n"));

        // Computer 102 is the offline one, and its status is the single line with nothing after
        // it.
        assertEquals("Computer is Offline", status(options(102)));

        // no contact for 400 seconds: still online, but past the expected 310 (15 in FasTalk)
        StandardMenuView late = options(103);
        // The last contact is pushed 400 seconds into the past after the screen has opened, so
        // only a later refresh of the status can show it.
        TeltaRioSystem.FindClientById(1).FindComputerById(103).LastContactDate = new Date(System.currentTimeMillis() - 400000);
        // Advancing the main looper's clock by one second lets the screen's timed status update
        // run with the changed date.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 400 s minus the expected 310 s gives 90 s, shown as 1 min. 30 sec.; against the 15 s of
        // FasTalk it is 385 s, shown as 6 min. 25 sec. The [16] accepts either, and \d+ tolerates
        // the idled second.
        assertTrue(status(late), status(late).matches("(?s).*\nEstimated Next Contact: overdue by [16] min\\. \\d+ sec\\."));
    }

    @Test
    public void optionsOfComputerMissingFromClientListFinishTheirStatusJob() {
        // Computer 999 is absent from client 1's list, yet job returning shows that its status
        // dialog still closed.
        StandardMenuView missing = options(999);
        // With no computer found, the status keeps its placeholder text.
        assertEquals("Getting computer status....", status(missing));
    }

    @Test
    public void runsComputerScriptNowAndAtSetTime() {
        // The script list comes from the stored scripts, so they are loaded first.
        Communicator.GetAllScripts();
        StandardMenuView online = options(101);
        clickRow(menu(online), 1);
        Activity scripts = follow(online);
        assertEquals("Run Script on BLUEBELL-FRONT", scripts.getTitle());
        assertEquals("Disk Cleanup\nRemoves temporary files\n"
                + "Reboot Computer\nRestarts the computer after a one minute warning\n", rowText(menu(scripts)));
        clickRow(menu(scripts), 1);
        // The settings intent is taken once and reused, so both the run-now and run-at-time cases
        // start from the same script and computer.
        Intent settings = shadowOf(scripts).getNextStartedActivity();

        ComputerScriptSettings now = launch(ComputerScriptSettings.class, settings);
        assertTrue(screenText(now).startsWith(
                "Settings for script to be run for client Bluebell Dental on computer BLUEBELL-FRONT\nReboot Computer\n"));
        now.findViewById(R.id.ButtonRunScript).performClick();
        assertEquals("Immediately execute script Reboot Computer on BLUEBELL-FRONT at a Normal priority?", dialogMessage());
        // confirm taps Yes, and job waits for the send job's progress dialog to close before the
        // result alert is read.
        job(AppTestSupport::confirm);
        assertEquals("Script sent to server", dialogMessage());
        assertTrue(now.isFinishing());
        Map<String, String> sent = lastRequest();
        assertEquals("RunScript", sent.get("action"));
        // One string checks four request fields at once; HighPriority false matches the Normal
        // priority the dialog named.
        assertEquals("201/1/101/false", sent.get("ScriptID") + "/" + sent.get("ClientID") + "/" + sent.get("ComputerID")
                + "/" + sent.get("HighPriority"));

        ComputerScriptSettings later = launch(ComputerScriptSettings.class, settings);
        later.findViewById(R.id.RadioButtonAt).performClick();
        // Choosing "Run at" opens a time picker as the latest dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(15, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker's click reaches its listener through the looper, so the label only reads
        // 15:30 after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Run at 15:30", ((TextView) later.findViewById(R.id.RadioButtonAt)).getText().toString());
        later.findViewById(R.id.ButtonRunScript).performClick();
        assertTrue(dialogMessage(),
                dialogMessage().matches("Execute script Reboot Computer on BLUEBELL-FRONT (today|tomorrow) at 15:30\\?"));
        job(AppTestSupport::confirm);
        assertEquals("Script sent to server", dialogMessage());
        // the picked time is the time sent (this zone keeps no daylight saving)
        assertTrue(lastRequest().get("TimeToRun"), lastRequest().get("TimeToRun").contains("T15:30:00"));
    }

    @Test
    public void sendsWakeOnLan() {
        StandardMenuView offline = options(102);
        // Row 2 asks for confirmation before any wake-on-LAN request is sent.
        clickRow(menu(offline), 2);
        assertEquals("Send Wake-On-Lan message to computer BLUEBELL-SRV", dialogMessage());
        job(AppTestSupport::confirm);
        assertEquals("WakeOnLan", lastRequest().get("action"));
        assertEquals("102", lastRequest().get("ComputerID"));
    }

    @Test
    public void vncConnectionReachesTheVncLink() {
        StandardMenuView online = options(101);
        clickRow(menu(online), 3);
        // With no VNC viewer package present, the VNC row offers to install one instead of
        // connecting.
        assertEquals("You do not have androidVNC installed. Install it now?", dialogMessage());

        // the host has the VNC viewer installed
        PackageInfo viewer = new PackageInfo();
        viewer.packageName = "android.androidVNC";
        viewer.versionName = "1.0";
        viewer.applicationInfo = new ApplicationInfo();
        viewer.applicationInfo.packageName = viewer.packageName;
        viewer.applicationInfo.nonLocalizedLabel = "androidVNC";
        // Registering the package with the shadow package manager makes the next tap find the
        // viewer.
        shadowOf(app().getPackageManager()).installPackage(viewer);

        clickRow(menu(online), 3);
        VncConnectionView vnc = (VncConnectionView) follow(online);
        // The viewer link carries host and port, the color preference and the login password.
        assertEquals("vnc://127.0.0.1:5900/" + TeltaRioSystem.PreferencesVncColorOption + "/" + PASSWORD,
                started(vnc).getDataString());
        // The VNC screen finishes itself after starting the viewer, but its text is still readable
        // afterwards.
        waitFor(vnc::isFinishing);
        assertTrue(screenText(vnc).contains("VNC Connection is to 127.0.0.1:5900"));
    }
}
