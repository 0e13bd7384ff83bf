/*
 * Covers a client's mobile devices: the device list reached from the client menu, the device hub,
 * and its information, command, location history and data usage screens. setUp logs in, loads
 * clients and sets PreferencesFetchReturnCount to 1, so every paged fetch asks for one record at a
 * time; tearDown restores the saved value because the field is static. Most tests clear the
 * recorded requests, open a screen by launch or by a button click followed with follow, and call
 * settle before reading results. They then check the requests sent and the rows shown.
 */
package teltario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltario.android.AppTestSupport.clickRow;
import static teltario.android.AppTestSupport.clientMenu;
import static teltario.android.AppTestSupport.follow;
import static teltario.android.AppTestSupport.launch;
import static teltario.android.AppTestSupport.logIn;
import static teltario.android.AppTestSupport.row;
import static teltario.android.AppTestSupport.rowText;
import static teltario.android.AppTestSupport.sent;
import static teltario.android.AppTestSupport.server;
import static teltario.android.AppTestSupport.settle;
import static teltario.android.AppTestSupport.waitFor;

import android.content.Intent;
import android.view.View;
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

    /**
     * Holds the page size in force before setUp, so tearDown can put it back.
     */
    private int pageSize;

    @Before
    public void setUp() {
        server();
        logIn();
        pageSize = TeltaRioSystem.PreferencesFetchReturnCount;
        // With one record a page, two devices take three requests: one for each device and an
        // empty page that ends the fetch.
        TeltaRioSystem.PreferencesFetchReturnCount = 1;
        Communicator.GetClients();
        assertTrue(TeltaRioSystem.FindClientById(1) != null);
    }

    @After
    public void tearDown() {
        TeltaRioSystem.PreferencesFetchReturnCount = pageSize;
    }

    /**
     * Screens below read the device to show from this extra.
     */
    private static Intent device(int id) {
        return new Intent().putExtra("MobileDeviceIdKey", id);
    }

    /**
     * Builds the row view straight from the adapter and reads back the drawable resource its icon
     * was made from.
     */
    private static int icon(ClientMobileDeviceListView a, int position) {
        ListView list = a.findViewById(R.id.MainMenuListView);
        View v = list.getAdapter().getView(position, null, list);
        return shadowOf(((ImageView) v.findViewById(R.id.MenuImage)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void clientMenuLeadsToDeviceListHubAndInformation() {
        // Cleared so request counts start from zero for this test.
        server().requests.clear();
        ClientMenu menu = clientMenu(1);
        menu.findViewById(R.id.mobile_devices_button).performClick();
        ClientMobileDeviceListView list = (ClientMobileDeviceListView) follow(menu);
        settle();
        // one device a page: two pages with a device, then an empty one ends the loop
        assertEquals(3, sent("GetClientMobileDevices").size());
        // The first device request names client 1.
        assertEquals("1", sent("GetClientMobileDevices").get(0).get("ClientID"));
        ListView devices = list.findViewById(R.id.MainMenuListView);
        assertTrue(row(devices, 0), row(devices, 0).contains("Terry's Android"));
        assertTrue(row(devices, 1).contains("Front Desk iPad"));
        // Each row's icon follows its device's platform.
        assertEquals(R.drawable.android_logo_waving_for_twitter_normal, icon(list, 0));
        assertEquals(R.drawable.iphone_64, icon(list, 1));

        clickRow(devices, 1);
        MobileDeviceView hub = (MobileDeviceView) follow(list);
        hub.findViewById(R.id.device_info).performClick();
        MobileDeviceReportView info = (MobileDeviceReportView) follow(hub);
        settle();
        // The second row opens device 502, the id the information request names.
        assertEquals("502", sent("GetMobileDeviceInfo").get(0).get("MobileID"));
        String shown = rowText(info.findViewById(R.id.ReportListView));
        assertTrue(shown, shown.contains("DeviceName\nFront Desk iPad"));
        assertTrue(shown.contains("ClientName\nBluebell Dental"));
        assertTrue(shown.contains("LastLat\n39.7818"));
    }

    @Test
    public void deviceInformationShowsTheDeviceFieldsWhenTheServerCannotBeReached() {
        // Port 1 on the local address cannot be reached, yet the screen still lists the device's
        // field names.
        TeltaRioSystem.PreferencesLoginFQDN = "127.0.0.1:1";
        MobileDeviceReportView info = launch(MobileDeviceReportView.class, device(502));
        settle();
        String shown = rowText(info.findViewById(R.id.ReportListView));
        assertTrue(shown, shown.startsWith("Device Name\n"));
        assertTrue(shown, shown.contains("Last Contact\n"));
    }

    @Test
    public void sendsCommandsWithAndWithoutParameters() {
        server().requests.clear();
        MobileDeviceView hub = launch(MobileDeviceView.class, device(501));
        hub.findViewById(R.id.mobile_send_command).performClick();
        MobileSendCommand screen = (MobileSendCommand) follow(hub);
        Spinner commands = screen.findViewById(R.id.command_spinner);

        commands.setSelection(4); // Echo: three parameters
        // Choosing Echo shows the third parameter field once the selection is handled, so the test
        // waits for it.
        waitFor(() -> screen.findViewById(R.id.parameter_three).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.parameter_one)).setText("hello");
        ((EditText) screen.findViewById(R.id.parameter_two)).setText("there");
        ((EditText) screen.findViewById(R.id.parameter_three)).setText("3");
        screen.findViewById(R.id.send_command_button).performClick();
        settle();
        assertEquals("Command Sent", ShadowToast.getTextOfLatestToast());
        // After sending, the screen returns to the device hub.
        assertEquals(MobileDeviceView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        commands.setSelection(2); // Lock Device: no parameters
        // Lock Device hides the parameter fields.
        waitFor(() -> screen.findViewById(R.id.parameter_one).getVisibility() != View.VISIBLE);
        screen.findViewById(R.id.send_command_button).performClick();
        settle();

        List<Map<String, String>> sent = sent("SendMobileCommand");
        assertEquals(2, sent.size());
        // The whole request is compared: the three parameters are joined with "|", and the
        // credentials come from the login.
        assertEquals(Map.of("action", "SendMobileCommand", "UserName", "tech", "Password", "tech-pass",
                "MobileID", "501", "CommandID", "305", "Params", "hello|there|3"), sent.get(0));
        assertEquals("303", sent.get(1).get("CommandID"));
        // A command without parameters still sends Params, as an empty string.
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
        // The requested range runs from a date in the 1900s to the current year.
        assertTrue(asked.get("StartDate"), asked.get("StartDate").startsWith("19"));
        assertTrue(asked.get("EndDate").startsWith(Integer.toString(java.time.Year.now().getValue())));
        // Four points are reported in the header and listed in the same order as the history
        // returns them.
        assertEquals("4 location points", ((TextView) screen.findViewById(R.id.ReportInformation)).getText().toString());
        ListView list = screen.findViewById(R.id.ReportListView);
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(row(list, 0), row(list, 0).contains("Latitude 39.7817, Longitude -89.6501, Accuracy 12.5 m"));
        assertTrue(row(list, 3).contains("Latitude 39.7821"));

        // Tapping a point opens a geo: URI that starts with that point's latitude and longitude.
        clickRow(list, 2);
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
        ListView list = screen.findViewById(R.id.ReportListView);
        // Byte counts are shown as raw numbers, network first, then Wifi.
        assertTrue(row(list, 0), row(list, 0).contains("Network in 0, out 0; Wifi in 10485760, out 2621440"));
        assertTrue(row(list, 1).contains("Wifi in 15728640, out 3145728"));
    }
}
