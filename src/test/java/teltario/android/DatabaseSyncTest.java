/*
 * Checks that lists fetched from the test server end up stored and reloadable in TeltaRioSystem's
 * static collections. The @Before method logs in, empties every list and sets each last-update
 * date to the epoch, so both tests start as if nothing had ever been synced. One test answers the
 * home screen's first-run prompt, changes the data delimiter in settings, then reloads the stored
 * lists and compares them with the server's records. The other taps each Database Options row in
 * turn and checks the shown count and date and the request sent.
 */
package teltario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static teltario.android.AppTestSupport.app;
import static teltario.android.AppTestSupport.clickRow;
import static teltario.android.AppTestSupport.dialogMessage;
import static teltario.android.AppTestSupport.job;
import static teltario.android.AppTestSupport.lastRequest;
import static teltario.android.AppTestSupport.launch;
import static teltario.android.AppTestSupport.loadStoredLists;
import static teltario.android.AppTestSupport.logIn;
import static teltario.android.AppTestSupport.row;
import static teltario.android.AppTestSupport.server;
import static teltario.android.AppTestSupport.succeeded;

import android.content.Intent;
import android.preference.ListPreference;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.views.AppPreferences;
import teltario.android.views.HomeMenu;
import teltario.android.views.StandardMenuView;

/** Downloading the server's lists into the app: the first-run sync and the database options. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseSyncTest {

    @Before
    public void neverSynced() {
        // Login runs before the lists are cleared, so nothing logIn loads counts toward the totals
        // asserted later.
        logIn();
        TeltaRioSystem.Clients.clear();
        TeltaRioSystem.Scripts.clear();
        TeltaRioSystem.Users.clear();
        TeltaRioSystem.Reports.clear();
        TeltaRioSystem.TimerCategories.clear();
        TeltaRioSystem.AllGroups.clear();
        // A date of zero is what the options screen shows as "Never", as the options test's first
        // row assertion expects.
        TeltaRioSystem.LastClientListUpdate = new Date(0);
        TeltaRioSystem.LastScriptListUpdate = new Date(0);
        TeltaRioSystem.LastUserListUpdate = new Date(0);
        TeltaRioSystem.LastReportListUpdate = new Date(0);
        TeltaRioSystem.LastCustomConfigDownload = new Date(0);
        TeltaRioSystem.LastGroupListUpdate = new Date(0);
    }

    @Test
    public void firstRunSyncSavesAllLists() throws Exception {
        // the app asks once per process
        Field asked = HomeMenu.class.getDeclaredField("syncQuestionAsked");
        asked.setAccessible(true);
        // The flag is static (setBoolean with a null receiver), so an earlier test in the same JVM
        // could leave it true and keep the question from appearing.
        asked.setBoolean(null, false);

        HomeMenu home = launch(HomeMenu.class, new Intent());
        // The message is compared word for word, spelling included.
        assertEquals("This appears to be the first time the App has run. Synchonize database?", dialogMessage());
        job(AppTestSupport::confirm);
        // The home activity is asked afterwards whether the confirmed sync finished successfully.
        assertTrue("sync reported success", succeeded(home));

        // the stored lists still load after the user picks another data delimiter
        String delimiter = TeltaRioSystem.PreferencesDelimiter;
        // setup() brings the settings screen to resumed, and the assertion after pause and stop
        // shows the new delimiter has reached TeltaRioSystem by then.
        ActivityController<AppPreferences> settings = Robolectric.buildActivity(AppPreferences.class).setup();
        ((ListPreference) settings.get().findPreference("DataDelimiter")).setValue("~");
        settings.pause().stop();
        assertEquals("~", TeltaRioSystem.PreferencesDelimiter);
        // The saved delimiter is put back in finally, so a failing load cannot leave "~" in the
        // shared static field for later tests.
        try {
            loadStoredLists();
        } finally {
            TeltaRioSystem.PreferencesDelimiter = delimiter;
        }
        // Client names are checked against a fixed list; the other lists are compared with
        // whatever the server holds, in the server's order.
        assertEquals("[Bluebell Dental, Harbor Books, Pine Street Law]",
                TeltaRioSystem.Clients.stream().map(c -> c.Name).toList().toString());
        assertEquals(names("script", "Name"), TeltaRioSystem.Scripts.stream().map(s -> s.Name).toList());
        assertEquals(names("user", "Name"), TeltaRioSystem.Users.stream().map(u -> u.Name).toList());
        assertEquals(names("report", "ReportName"), TeltaRioSystem.Reports.stream().map(r -> r.ReportName).toList());
        assertEquals(names("category", "CategoryName"),
                TeltaRioSystem.TimerCategories.stream().map(c -> c.CategoryName).toList());
        assertEquals(names("group", "FullName"), TeltaRioSystem.AllGroups.stream().map(g -> g.FullName).toList());
    }

    /**
     * Pulls one field from each of the server's records of a kind and keeps their order, so each
     * stored list must load in the same order the server returned it.
     */
    private static List<String> names(String kind, String field) {
        return server().records(kind).stream().map((Map<String, String> r) -> r.get(field)).collect(Collectors.toList());
    }

    @Test
    public void databaseOptionsDownloadEachList() {
        // MenuViewTypeKey 1 opens the menu view as Database Options, which the title assertion
        // confirms.
        StandardMenuView options = launch(StandardMenuView.class, new Intent().putExtra("MenuViewTypeKey", 1));
        assertEquals("Database Options", options.getTitle());
        ListView list = options.findViewById(R.id.MenuListView);
        assertTrue(row(list, 0).endsWith("Current Count: 0\nLast Download: Never\n"));

        // The arrays line up by row: row i's title, the action its request names, and the number
        // of records the server holds for that list, for example row 1 gives Synchronize Scripts,
        // GetScripts and 4.
        String[] titles = {"Synchronize Clients", "Synchronize Scripts", "Synchronize Users", "Synchronize Reports"};
        String[] actions = {"GetClients", "GetScripts", "GetUserNames", "GetReports"};
        int[] counts = {3, 4, 3, 3};
        for (int i = 0; i < titles.length; i++) {
            // The loop index is copied into an effectively final local so the lambda can use it.
            int position = i;
            // Counting requests before the click leaves only this row's requests in the slice
            // below; a set smaller than the list means some page was fetched twice.
            int sentBefore = server().requests.size();
            job(() -> clickRow(list, position));
            assertTrue(titles[i], succeeded(options));
            List<String> pages = server().requests.subList(sentBefore, server().requests.size()).stream()
                    .map(r -> String.valueOf(r.get("Page"))).toList();
            assertEquals("no page asked twice: " + pages, pages.size(), new HashSet<>(pages).size());
            String shown = row(list, i);
            assertTrue(shown, shown.startsWith(titles[i] + "\n"));
            assertTrue(shown, shown.contains("Current Count: " + counts[i] + "\n"));
            assertFalse(shown, shown.contains("Never"));
            assertEquals(actions[i], lastRequest().get("action"));
        }
        // Reloading users from storage shows the download was saved, not only held in memory.
        TeltaRioSystem.LoadUserData(app());
        assertEquals(3, TeltaRioSystem.Users.size());
    }
}
