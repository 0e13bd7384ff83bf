package teltario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltario.android.AppTestSupport.follow;
import static teltario.android.AppTestSupport.launch;
import static teltario.android.AppTestSupport.logIn;
import static teltario.android.AppTestSupport.server;
import static teltario.android.AppTestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.Communicator;
import teltario.android.views.ClientMenu;
import teltario.android.views.ClientMobileDeviceListView;
import teltario.android.views.MobileDeviceDataUsage;
import teltario.android.views.MobileDeviceLocationHistory;
import teltario.android.views.MobileDeviceReportView;
import teltario.android.views.MobileDeviceView;
import teltario.android.views.MobileSendCommand;

/** Issue 6: a client's mobile devices, their information, commands, location history and data usage. */
@RunWith(RobolectricTestRunner.class)
public class MobileDevicesTest {

    private int pageSize;

    @Before
    public void setUp() {
        server();
        logIn();
        pageSize = TeltaRioSystem.PreferencesFetchReturnCount;
        TeltaRioSystem.PreferencesFetchReturnCount = 1;
        Communicator.GetClients();
        assertTrue(TeltaRioSystem.FindClientById(1) != null);
    }

    @After
    public void tearDown() {
        TeltaRioSystem.PreferencesFetchReturnCount = pageSize;
    }

    /** Waits until the screen's background work has reported back (its progress dialog closed). */
    private static void settle() {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        });
    }

    private static Intent device(int id) {
        return new Intent().putExtra("MobileDeviceIdKey", id);
    }

    /** The text of each row of the screen's list, as its adapter binds it. */
    private static String row(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        return text(list.getAdapter().getView(position, null, list));
    }

    private static String text(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText() + " ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static int icon(ClientMobileDeviceListView a, int position) {
        ListView list = a.findViewById(R.id.MainMenuListView);
        View v = list.getAdapter().getView(position, null, list);
        return shadowOf(((ImageView) v.findViewById(R.id.MenuImage)).getDrawable()).getCreatedFromResId();
    }

    private static List<Map<String, String>> sent(String action) {
        synchronized (server().requests) {
            return server().requests.stream().filter(r -> r.get("action").equals(action)).toList();
        }
    }

    @Test
    public void clientMenuLeadsToDeviceListHubAndInformation() {
        server().requests.clear();
        ClientMenu menu = launch(ClientMenu.class, new Intent().putExtra("ClientId", 1));
        settle();
        menu.findViewById(R.id.mobile_devices_button).performClick();
        ClientMobileDeviceListView list = (ClientMobileDeviceListView) follow(menu);
        settle();
        // one device a page: two pages with a device, then an empty one ends the loop
        assertEquals(3, sent("GetClientMobileDevices").size());
        assertEquals("1", sent("GetClientMobileDevices").get(0).get("ClientID"));
        assertTrue(row(list, R.id.MainMenuListView, 0), row(list, R.id.MainMenuListView, 0).contains("Terry's Android"));
        assertTrue(row(list, R.id.MainMenuListView, 1).contains("Front Desk iPad"));
        assertEquals(R.drawable.android_logo_waving_for_twitter_normal, icon(list, 0));
        assertEquals(R.drawable.iphone_64, icon(list, 1));

        ListView rows = list.findViewById(R.id.MainMenuListView);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        MobileDeviceView hub = (MobileDeviceView) follow(list);
        hub.findViewById(R.id.device_info).performClick();
        MobileDeviceReportView info = (MobileDeviceReportView) follow(hub);
        settle();
        assertEquals("502", sent("GetMobileDeviceInfo").get(0).get("MobileID"));
        StringBuilder shown = new StringBuilder();
        ListView report = info.findViewById(R.id.ReportListView);
        for (int i = 0; i < report.getAdapter().getCount(); i++)
            shown.append(row(info, R.id.ReportListView, i)).append('\n');
        assertTrue(shown.toString(), shown.toString().contains("DeviceName Front Desk iPad"));
        assertTrue(shown.toString().contains("ClientName Bluebell Dental"));
        assertTrue(shown.toString().contains("LastLat 39.7818"));
    }

    @Test
    public void sendsCommandsWithAndWithoutParameters() {
        server().requests.clear();
        MobileDeviceView hub = launch(MobileDeviceView.class, device(501));
        hub.findViewById(R.id.mobile_send_command).performClick();
        MobileSendCommand screen = (MobileSendCommand) follow(hub);
        Spinner commands = screen.findViewById(R.id.command_spinner);

        commands.setSelection(4); // Echo: three parameters
        waitFor(() -> screen.findViewById(R.id.parameter_three).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.parameter_one)).setText("hello");
        ((EditText) screen.findViewById(R.id.parameter_two)).setText("there");
        ((EditText) screen.findViewById(R.id.parameter_three)).setText("3");
        screen.findViewById(R.id.send_command_button).performClick();
        settle();
        assertEquals("Command Sent", ShadowToast.getTextOfLatestToast());
        assertEquals(MobileDeviceView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        commands.setSelection(2); // Lock Device: no parameters
        waitFor(() -> screen.findViewById(R.id.parameter_one).getVisibility() != View.VISIBLE);
        screen.findViewById(R.id.send_command_button).performClick();
        settle();

        List<Map<String, String>> sent = sent("SendMobileCommand");
        assertEquals(2, sent.size());
        assertEquals(Map.of("action", "SendMobileCommand", "UserName", "tech", "Password", "tech-pass",
                "MobileID", "501", "CommandID", "305", "Params", "hello|there|3"), sent.get(0));
        assertEquals("303", sent.get(1).get("CommandID"));
        assertEquals("", sent.get(1).get("Params"));
        assertEquals("Command Sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationHistoryListsPointsAndOpensAMap() {
        server().requests.clear();
        MobileDeviceView hub = launch(MobileDeviceView.class, device(501));
        hub.findViewById(R.id.location_history).performClick();
        MobileDeviceLocationHistory screen = (MobileDeviceLocationHistory) follow(hub);
        settle();

        Map<String, String> asked = sent("GetMobileLocationHistory").get(0);
        assertEquals("501", asked.get("MobileID"));
        assertTrue(asked.get("StartDate"), asked.get("StartDate").startsWith("19"));
        assertTrue(asked.get("EndDate").startsWith(Integer.toString(java.time.Year.now().getValue())));
        assertEquals("4 location points", ((TextView) screen.findViewById(R.id.ReportInformation)).getText().toString());
        ListView list = screen.findViewById(R.id.ReportListView);
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(row(screen, R.id.ReportListView, 0),
                row(screen, R.id.ReportListView, 0).contains("Latitude 39.7817, Longitude -89.6501, Accuracy 12.5 m"));
        assertTrue(row(screen, R.id.ReportListView, 3).contains("Latitude 39.7821"));

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:39.8012,-89.6431"));
    }

    @Test
    public void dataUsageListsPoints() {
        server().requests.clear();
        MobileDeviceView hub = launch(MobileDeviceView.class, device(502));
        hub.findViewById(R.id.data_usage).performClick();
        MobileDeviceDataUsage screen = (MobileDeviceDataUsage) follow(hub);
        settle();

        assertEquals("502", sent("GetMobileDataHistory").get(0).get("MobileID"));
        assertEquals("2 data usage points", ((TextView) screen.findViewById(R.id.ReportInformation)).getText().toString());
        assertTrue(row(screen, R.id.ReportListView, 0),
                row(screen, R.id.ReportListView, 0).contains("Network in 0, out 0; Wifi in 10485760, out 2621440"));
        assertTrue(row(screen, R.id.ReportListView, 1).contains("Wifi in 15728640, out 3145728"));
    }
}
