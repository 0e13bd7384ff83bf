/*
 * Walks screens beyond the main login and sync paths: automatic login from the splash screen,
 * client favourites, the client information rows, script runs for a client and for a group, the
 * configuration and group rows of the database menu, FasTalk commands and the colour picker. setUp
 * starts the server, loads stored preferences and sets the last action time before each test. Most
 * tests log in, pull lists through Communicator, open a screen with launch or follow and drive it
 * by row clicks or by option, which selects an entry from the menu the screen itself builds. They
 * then check the dialogs shown and the fields of the latest request of an action, as sent returns
 * them in order.
 */
package teltario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltario.android.AppTestSupport.alert;
import static teltario.android.AppTestSupport.app;
import static teltario.android.AppTestSupport.clickRow;
import static teltario.android.AppTestSupport.clientMenu;
import static teltario.android.AppTestSupport.confirm;
import static teltario.android.AppTestSupport.follow;
import static teltario.android.AppTestSupport.launch;
import static teltario.android.AppTestSupport.logIn;
import static teltario.android.AppTestSupport.row;
import static teltario.android.AppTestSupport.screenText;
import static teltario.android.AppTestSupport.sent;
import static teltario.android.AppTestSupport.server;
import static teltario.android.AppTestSupport.settle;
import static teltario.android.AppTestSupport.started;
import static teltario.android.AppTestSupport.submitLogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.Communicator;
import teltario.android.views.AppPreferences;
import teltario.android.views.ClientInformationView;
import teltario.android.views.ClientMenu;
import teltario.android.views.ClientView;
import teltario.android.views.ColorPickerView;
import teltario.android.views.ComputerScriptSettings;
import teltario.android.views.GroupsListTreeView;
import teltario.android.views.HomeMenu;
import teltario.android.views.SplashScreen;
import teltario.android.views.StandardMenuView;
import teltario.android.views.Welcome;

/** Parts that nothing reached before: remembered login, client menu options, database rows 4 and
 *  5, FasTalk, the groups tree, the colour picker and the report rows' menu. */
@RunWith(RobolectricTestRunner.class)
public class MenusReachedTest {

    @Before
    public void setUp() {
        // Called for its effect of starting the server before preferences are loaded.
        server();
        // Stored preferences are read back before each test, so values saved by the app count from
        // the start.
        TeltaRioSystem.LoadPreferences(app());
        TeltaRioSystem.LAST_ACTION_TIME = System.currentTimeMillis();
    }

    /** Answers Yes on the shown alert that asks the question. */
    private static void yes(String question) {
        // The question is checked first so the Yes never lands on some other dialog.
        alert(question);
        confirm();
    }

    /** Picks an entry of the screen's options menu, as the menu the screen makes offers it. */
    private static void option(Activity a, int id) {
        // Building a fresh menu through onCreateOptionsMenu means the entry must exist in the menu
        // the screen really offers; the assertNotNull names the missing id instead of letting a
        // null item reach onOptionsItemSelected.
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        assertNotNull("no menu entry " + id, item);
        a.onOptionsItemSelected(item);
    }

    @Test
    public void secondStartLogsInByItselfUntilLogOut() {
        // Cleared in memory both here and again below; the splash screen still logs in by itself,
        // which shows the choice came back from the stored preferences and not from this field.
        TeltaRioSystem.PreferencesSaveCredentials = false;
        Welcome welcome = launch(Welcome.class, new Intent());
        submitLogin(welcome, AppTestSupport.USER, AppTestSupport.PASSWORD, server().httpPort());
        assertEquals(HomeMenu.class.getName(), started(welcome).getComponent().getClassName());

        // The number of LogIn requests so far is the baseline for the next two checks.
        int logins = sent("LogIn").size();
        TeltaRioSystem.PreferencesSaveCredentials = false; // a new process reads it back from the preferences
        SplashScreen splash = launch(SplashScreen.class, new Intent());
        assertEquals(HomeMenu.class.getName(), started(splash).getComponent().getClassName());
        // The splash screen sends exactly one more LogIn, carrying the saved user name.
        assertEquals(logins + 1, sent("LogIn").size());
        assertEquals(AppTestSupport.USER, sent("LogIn").get(logins).get("UserName"));

        HomeMenu home = launch(HomeMenu.class, new Intent());
        // Back on the home screen asks whether to log out, and Yes finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        yes("Log out of TeltaRio?");
        assertTrue(home.isFinishing());

        // After logging out, the splash screen opens Welcome and sends no LogIn, so the count
        // stays one above the baseline.
        SplashScreen again = launch(SplashScreen.class, new Intent());
        assertEquals(Welcome.class.getName(), started(again).getComponent().getClassName());
        assertEquals(logins + 1, sent("LogIn").size());
    }

    @Test
    public void favouriteClientIsPickedFromClientsListThenRemoved() {
        logIn();
        Communicator.GetClients();
        ClientMenu harbor = clientMenu(2);
        // Client 2's menu adds it to favourites before the clients list is opened.
        option(harbor, ClientMenu.MENU_ITEM_ADD_TO_FAVORITES);

        ClientView clients = launch(ClientView.class, new Intent());
        option(clients, ClientView.MENU_ITEM_FAVORITES);
        AlertDialog favourites = alert("Client Favorites");
        // The favourites dialog lists only the one client just added.
        assertEquals("Harbor Books", String.join(",", shadowOf(favourites).getItems()));
        shadowOf(favourites).clickOnItem(0);
        Intent opened = started(clients);
        assertEquals(ClientMenu.class.getName(), opened.getComponent().getClassName());
        // Picking it opens that client's menu with its id 2 passed as ClientId.
        assertEquals(2, opened.getIntExtra("ClientId", -1));

        // the favourite is kept with the preferences
        TeltaRioSystem.LoadPreferences(app());
        assertEquals(List.of(2), TeltaRioSystem.PreferencesClientFavorites);

        // Removing it from client 2's menu leaves the favourites dialog with nothing to show.
        option(harbor, ClientMenu.MENU_ITEM_REMOVE_FROM_FAVORITES);
        alert("Client removed from favorites");
        option(clients, ClientView.MENU_ITEM_FAVORITES);
        alert("No favorites found");
    }

    /** Bluebell Dental's information, opened from its client menu. */
    private static ClientInformationView clientInformation() {
        // The client list is fetched before client 1's menu is opened, and the information screen
        // is reached through that menu's option.
        logIn();
        Communicator.GetClients();
        ClientMenu bluebell = clientMenu(1);
        option(bluebell, ClientMenu.MENU_ITEM_CLIENT_INFORMATION);
        return (ClientInformationView) follow(bluebell);
    }

    @Test
    public void clientInformationDialsThePhoneRow() {
        ClientInformationView info = clientInformation();
        assertTrue(screenText(info), screenText(info).contains("555-0100"));
        // Row 2 holds the phone number; either a call or a dial intent is accepted, as long as it
        // carries that number as a tel: URI.
        clickRow(info.findViewById(R.id.ReportListView), 2);
        Intent call = started(info);
        assertTrue(Intent.ACTION_CALL.equals(call.getAction()) || Intent.ACTION_DIAL.equals(call.getAction()));
        assertEquals(Uri.parse("tel:555-0100"), call.getData());
    }

    /** Long-presses a shown row and gives its menu's title and entries. */
    private static String longPress(ListView list, int position) {
        // The position counts shown children, not adapter items, and the result is the latest
        // alert's title followed by its adapter entries in order.
        list.getChildAt(position).performLongClick();
        Adapter entries = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.getCount(); i++)
            titles.add(entries.getItem(i).toString());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + ": " + String.join(",", titles);
    }

    @Test
    public void clientInformationRowsLongPressedShowTheirOwnMenu() {
        ClientInformationView info = clientInformation();
        ListView list = info.findViewById(R.id.ReportListView);
        // Idling lets the list lay out its rows, so getChildAt finds them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Address: Copy Text,Find Address", longPress(list, 1)); // no row tapped before

        clickRow(list, 2); // Phone
        // After the phone row has been tapped, the long-press menu of row 3 offers only Copy Text.
        assertEquals("Company: Copy Text", longPress(list, 3));
        // Its first entry copies the row's value to the clipboard.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Bluebell Dental Group", clipboard.getText().toString());
    }

    @Test
    public void generalScriptRunsForClient() {
        logIn();
        Communicator.GetClients();
        Communicator.GetAllScripts();
        ClientMenu bluebell = clientMenu(1);
        option(bluebell, ClientMenu.MENU_ITEM_RUN_SCRIPTS);
        StandardMenuView scripts = (StandardMenuView) follow(bluebell);
        assertEquals("Run Script for client Bluebell Dental", scripts.getTitle().toString());
        ListView list = scripts.findViewById(R.id.MenuListView);
        // Only the general scripts are listed, though all scripts were fetched before.
        assertEquals(2, list.getAdapter().getCount()); // the general scripts only
        clickRow(list, 0);
        ComputerScriptSettings settings = (ComputerScriptSettings) follow(scripts);
        assertTrue(screenText(settings).contains("Nightly Backup Check"));

        settings.findViewById(R.id.ButtonRunScript).performClick();
        yes("Immediately execute script Nightly Backup Check");
        alert("Script sent to server");
        Map<String, String> run = sent("RunScript").get(sent("RunScript").size() - 1);
        // The run names script 203 for client 1, with ComputerID 0 since it was not started for
        // one computer.
        assertEquals("203", run.get("ScriptID"));
        assertEquals("1", run.get("ClientID"));
        assertEquals("0", run.get("ComputerID"));
    }

    @Test
    public void databaseOptionsDownloadConfigurationAndGroups() {
        logIn();
        // Both lists are emptied so the counts checked below come only from these downloads.
        TeltaRioSystem.TimerCategories.clear();
        TeltaRioSystem.AllGroups.clear();
        HomeMenu home = launch(HomeMenu.class, new Intent());
        // Row 6 of the main menu opens the database menu, whose rows 4 and 5 download the
        // configuration and the groups.
        clickRow(home.findViewById(R.id.MainMenuListView), 6);
        StandardMenuView database = (StandardMenuView) follow(home);
        ListView list = database.findViewById(R.id.MenuListView);
        assertEquals(6, list.getAdapter().getCount());

        clickRow(list, 4);
        settle();
        // Three timer categories are stored after the configuration row's download settles, and
        // the row shows that count.
        assertEquals(3, TeltaRioSystem.TimerCategories.size());
        assertTrue(row(list, 4), row(list, 4)
                .startsWith("Synchronize Configuration\nDownload and Store Custom Configuration\nCurrent Count: 3"));

        clickRow(list, 5);
        settle();
        // The groups row sends at least one GetGroups request and then shows a count of 6.
        assertFalse(sent("GetGroups").isEmpty());
        assertTrue(row(list, 5), row(list, 5)
                .startsWith("Synchronize Groups\nDownload and Store All Groups\nCurrent Count: 6"));
        // stored for the next start
        TeltaRioSystem.AllGroups.clear();
        // Reloading from storage after clearing the list shows the six groups were saved.
        TeltaRioSystem.LoadGroupData(app());
        assertEquals(6, TeltaRioSystem.AllGroups.size());
    }

    @Test
    public void fasTalkTurnsOnForComputer() {
        logIn();
        Communicator.GetClients();
        // The client's machines are loaded before the computer screen asks for computer 103.
        Communicator.GetClientMachines(TeltaRioSystem.FindClientById(1));
        // MenuViewTypeKey 2 with a client and a computer id opens that computer's menu.
        StandardMenuView computer = launch(StandardMenuView.class, new Intent().putExtra("MenuViewTypeKey", 2)
                .putExtra("ClientId", 1).putExtra("ComputerIdKey", 103));
        settle();
        assertTrue(screenText(computer), screenText(computer).contains("FasTalk is off"));

        option(computer, StandardMenuView.MENU_ITEM_FAST_TALK_ON);
        // The confirmation is dismissed so the next alert looked up is a new one.
        alert("Command sent to server").dismiss();
        Map<String, String> command = sent("SendCommand").get(sent("SendCommand").size() - 1);
        assertEquals("103", command.get("ComputerID"));
        // Turning FasTalk on sends command 35 to computer 103 with parameter 1; turning it off
        // sends the same command with 0.
        assertEquals("35", command.get("CommandID"));
        assertEquals("1", command.get("Params"));

        // Refreshing reads the state back from the server, which now reports FasTalk on.
        option(computer, StandardMenuView.MENU_ITEM_REFRESH);
        settle();
        assertTrue(screenText(computer), screenText(computer).contains("FasTalk is On"));
        option(computer, StandardMenuView.MENU_ITEM_FAST_TALK_OFF);
        alert("Command sent to server");
        assertEquals("0", sent("SendCommand").get(sent("SendCommand").size() - 1).get("Params"));
    }

    @Test
    public void groupsTreeRunsScriptOnGroup() {
        logIn();
        Communicator.GetAllScripts();
        Communicator.GetGroups();
        HomeMenu home = launch(HomeMenu.class, new Intent());
        // Row 8 of the main menu opens the groups tree.
        clickRow(home.findViewById(R.id.MainMenuListView), 8);
        GroupsListTreeView groups = (GroupsListTreeView) follow(home);
        assertTrue(screenText(groups).contains("Workstations"));
        clickRow(groups.findViewById(R.id.MainMenuListView), 3); // Groups, Clients, Bluebell, Servers
        // The item carries only a title, and that is enough for the tree to open the script list,
        // as the follow below shows.
        RoboMenuItem runScript = new RoboMenuItem();
        runScript.setTitle("Run Script");
        groups.onContextItemSelected(runScript);

        StandardMenuView scripts = (StandardMenuView) follow(groups);
        assertEquals("Run Script on Servers", scripts.getTitle().toString());
        clickRow(scripts.findViewById(R.id.MenuListView), 0);
        ComputerScriptSettings settings = (ComputerScriptSettings) follow(scripts);
        // The settings show the group's name together with its full dotted path.
        assertTrue(screenText(settings), screenText(settings).contains("on group Servers (Clients.Bluebell.Servers)"));
        settings.findViewById(R.id.ButtonRunScript).performClick();
        yes("Immediately execute script Disk Cleanup");
        alert("Script sent to server");
        Map<String, String> run = sent("RunScript").get(sent("RunScript").size() - 1);
        assertEquals("202", run.get("ScriptID"));
        // The run is sent for script 202 on group 3.
        assertEquals("3", run.get("GroupID"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws real pixels
    public void colourPickerOpensFromSettings() {
        logIn();
        HomeMenu home = launch(HomeMenu.class, new Intent());
        // Row 7 of the main menu opens the settings screen.
        clickRow(home.findViewById(R.id.MainMenuListView), 7);
        AppPreferences settings = (AppPreferences) follow(home);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = settings.getListView();
        // Scans the settings rows for the preference titled "Colour picker"; -1 remains if none
        // matches, and a later match would replace an earlier one.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Preference
                    && "Colour picker".equals(String.valueOf(((Preference) list.getAdapter().getItem(i)).getTitle())))
                position = i;
        assertTrue(position >= 0);
        clickRow(list, position);
        ColorPickerView picker = (ColorPickerView) follow(settings);
        // The picker row holds a single view, the wheel drawn below.
        assertEquals(1, ((TableRow) picker.findViewById(R.id.ColorPickerRow)).getChildCount());
        // the wheel's centre disc shows its starting colour before any is picked
        View wheel = ((TableRow) picker.findViewById(R.id.ColorPickerRow)).getChildAt(0);
        Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888); // the wheel's own size
        wheel.draw(new Canvas(drawn));
        // Pixel (100, 100) is the centre of the 200 by 200 bitmap, and a fully opaque pixel there
        // shows the centre disc was drawn.
        assertEquals(0xFF, Color.alpha(drawn.getPixel(100, 100)));
    }
}
