/*
 * Drives SearchForm and ReportEntryView with search intents, spinner selections and clicks, then
 * checks the rows shown, the screens opened from them and the request that a report submission
 * sends. Launches and clicks that start server work are wrapped in AppTestSupport.job. follow
 * returns the activity that the given screen started, so each click must come before its follow.
 * The search test also covers a singleTop SearchForm receiving a second query while its filter
 * stays set.
 */
package teltario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltario.android.AppTestSupport.clickRow;
import static teltario.android.AppTestSupport.dialogMessage;
import static teltario.android.AppTestSupport.follow;
import static teltario.android.AppTestSupport.job;
import static teltario.android.AppTestSupport.lastRequest;
import static teltario.android.AppTestSupport.launch;
import static teltario.android.AppTestSupport.logIn;
import static teltario.android.AppTestSupport.rowText;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import teltario.android.utility.Communicator;
import teltario.android.views.ClientMenu;
import teltario.android.views.ReportEntryView;
import teltario.android.views.SearchForm;
import teltario.android.views.StandardMenuView;

/** Searching clients, contacts and computers, and sending a client report. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndReportTest {

    /**
     * Runs before each test, so ClientId 1 and the client names shown in results are known.
     */
    @Before
    public void clientsKnown() {
        logIn();
        Communicator.GetClients();
    }

    /**
     * Builds the ACTION_SEARCH intent that a searchable activity receives, with the phrase under
     * SearchManager.QUERY.
     */
    private static Intent query(String phrase) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, phrase);
    }

    private static SearchForm search(String phrase) {
        return job(() -> launch(SearchForm.class, query(phrase)));
    }

    /** Shows only the results of one kind (the filter's position) and gives their texts. */
    private static String filter(SearchForm form, int kind) {
        ((Spinner) form.findViewById(R.id.spinner_search_type)).setSelection(kind);
        // The spinner's selection callback is posted to the main looper; idling runs it so the
        // list is filtered before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return rowText(results(form));
    }

    private static ListView results(SearchForm form) {
        return form.findViewById(R.id.search_result_list);
    }

    @Test
    public void searchesEachKindAndOpensResults() {
        ActivityController<SearchForm> searching = Robolectric.buildActivity(SearchForm.class, query("harbor"));
        SearchForm form = job(() -> searching.setup().get());
        // With no filter chosen, the "harbor" search lists the client row (name plus an empty
        // line) and then the computer row with its client and location.
        assertEquals("Harbor Books\n\nHARBOR-TILL\nClient: Harbor Books Location: Shop\n", rowText(results(form)));

        // Filter position 1 keeps client rows, 2 contact rows and 3 computer rows, as the later
        // calls show.
        assertEquals("Harbor Books\n\n", filter(form, 1));
        clickRow(results(form), 0);
        // The row tap started the client screen; follow returns it.
        Activity client = job(() -> follow(form));
        assertTrue(client instanceof ClientMenu);
        assertEquals("Client Harbor Books", client.getTitle());

        assertEquals("HARBOR-TILL\nClient: Harbor Books Location: Shop\n", filter(form, 3));
        clickRow(results(form), 0);
        // A computer result opens a StandardMenuView whose first menu row is View Information.
        StandardMenuView computer = job(() -> (StandardMenuView) follow(form));
        assertEquals("Machine Search Results", computer.getTitle());
        assertTrue(rowText((ListView) computer.findViewById(R.id.MenuListView)).startsWith("View Information\n"));

        // a new search (singleTop) shows its results through the chosen filter, and a tap opens the one shown
        job(() -> searching.newIntent(query("pine")));
        // After the new "pine" query the list holds only the computer row, because filter position
        // 3 chosen earlier still applies.
        assertEquals("PINE-FILES\nClient: Pine Street Law Location: Office\n", rowText(results(form)));
        clickRow(results(form), 0);
        // The tap is checked through the started intent alone: it carries ComputerIdKey 105, the
        // id of PINE-FILES, not of HARBOR-TILL.
        assertEquals(105, shadowOf(form).getNextStartedActivity().getIntExtra("ComputerIdKey", -1));
        // the earlier computer's screen, opened again once the new search no longer holds it
        StandardMenuView stale = launch(StandardMenuView.class, computer.getIntent());
        // The older computer screen's intent still builds a screen with the same title after the
        // search results have changed.
        assertEquals("Machine Search Results", stale.getTitle());

        // opening a contact result is left to its own issue
        SearchForm contacts = search("ortiz");
        // Contact rows show the name and then the city.
        assertEquals("Tom Ortiz\nMadison\n", filter(contacts, 2));
        // The "ortiz" search matches no client, so the client filter shows nothing.
        assertEquals("", filter(contacts, 1));
    }

    @Test
    public void sendsClientReport() {
        // The report list is fetched before the screen opens, because the spinner is checked
        // against it below.
        Communicator.GetAllReports();
        ClientMenu menu = job(() -> launch(ClientMenu.class, new Intent().putExtra("ClientId", 1)));
        menu.findViewById(R.id.reports_button).performClick();
        ReportEntryView entry = (ReportEntryView) follow(menu);
        // ClientId 1 resolves to Bluebell Dental, which the title names.
        assertEquals("Bluebell Dental Report Selection", entry.getTitle());
        Spinner reports = entry.findViewById(R.id.SpinnerReports);
        assertEquals(4, reports.getCount());
        assertEquals("Patch Compliance", reports.getItemAtPosition(3));

        reports.setSelection(3);
        ((EditText) entry.findViewById(R.id.EditTextEmail)).setText("ann.lee@example.com");
        job(() -> entry.findViewById(R.id.ButtonSubmit).performClick());
        // dialogMessage reads the message of the latest dialog shown.
        assertEquals("Report Sent", dialogMessage());
        Map<String, String> sent = lastRequest();
        assertEquals("SendReport", sent.get("action"));
        // ClientID, ReportName and Email are joined with slashes into one comparison, so a failure
        // shows all three values at once.
        assertEquals("1/Patch Compliance/ann.lee@example.com",
                sent.get("ClientID") + "/" + sent.get("ReportName") + "/" + sent.get("Email"));

        // opened for a client that is not known, the screen lists no report to add to favorites
        ReportEntryView unknown = launch(ReportEntryView.class, new Intent().putExtra("ClientId", 999));
        // ClientId 999 matches no client, so no report is selected when the favorites menu item is
        // chosen.
        shadowOf(unknown).clickMenuItem(ReportEntryView.MENU_ITEM_ADD_TO_FAVORITES);
        assertEquals("Only selected reports can be added to favorites", dialogMessage());
    }
}
