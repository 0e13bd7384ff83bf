/*
 * Checks three contact paths against the local test server after logging in and loading clients.
 * They are: choosing a report's email from the client's contacts, opening a contact found by
 * search, and acting on the rows of a contact that has no phone. Each test drives the screens
 * through intents and dialogs, then reads requests, intents or screen text.
 */
package teltario.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltario.android.AppTestSupport.alert;
import static teltario.android.AppTestSupport.clickRow;
import static teltario.android.AppTestSupport.clientMenu;
import static teltario.android.AppTestSupport.follow;
import static teltario.android.AppTestSupport.launch;
import static teltario.android.AppTestSupport.logIn;
import static teltario.android.AppTestSupport.row;
import static teltario.android.AppTestSupport.screenText;
import static teltario.android.AppTestSupport.sent;
import static teltario.android.AppTestSupport.server;
import static teltario.android.AppTestSupport.settle;
import static teltario.android.AppTestSupport.started;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.Communicator;
import teltario.android.views.ClientContactListView;
import teltario.android.views.ClientContactReportView;
import teltario.android.views.ClientMenu;
import teltario.android.views.ReportEntryView;
import teltario.android.views.SearchForm;

/** Slips on the contact paths: the report's requestor email, a searched contact, a contact without a phone. */
@RunWith(RobolectricTestRunner.class)
public class ContactSlipsTest {

    @Before
    public void setUp() {
        // The server is started before logging in, since logIn points the app at its port.
        server();
        logIn();
        Communicator.GetClients();
    }

    @Test
    public void reportRequestorEmailIsPickedFromClientContacts() {
        Communicator.GetAllReports();
        // The count of SendReport requests is taken before the report screen opens, so the later
        // check can show that no report was sent.
        int reports = sent("SendReport").size();
        ReportEntryView report = launch(ReportEntryView.class, new Intent().putExtra("ClientId", 1));
        report.findViewById(R.id.ButtonEmail).performClick();
        shadowOf(alert("Select Email Source")).clickOnItem(0); // Client Contacts
        // The email choices appear only after the client's data has been fetched.
        AlertDialog emails = alert("Choose Email");
        // The last client-data request must be for client 1, the client the report screen was
        // opened with.
        assertEquals("1", sent("GetClientData").get(sent("GetClientData").size() - 1).get("clientID"));
        // Each choice shows the address, then the contact's name in parentheses on a second line.
        assertArrayEquals(new CharSequence[] {"ann.lee@example.com\n(Ann Lee)", "raj.patel@example.com\n(Raj Patel)"},
                shadowOf(emails).getItems());
        shadowOf(emails).clickOnItem(1);
        assertEquals("raj.patel@example.com", ((EditText) report.findViewById(R.id.EditTextEmail)).getText().toString());
        // Picking an address only fills the field; the report is still unsent.
        assertEquals(reports, sent("SendReport").size());
    }

    @Test
    public void searchedContactOpensAsItself() {
        Communicator.GetClientData(TeltaRioSystem.FindClientById(1)); // client 1's own list: Ann Lee, Raj Patel
        // The search screen takes its query from a search intent, as the system search would
        // deliver it.
        SearchForm search = launch(SearchForm.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Patel"));
        // settle waits for the search work and any dialog it shows to close before the results are
        // read.
        settle();
        assertTrue(row(search.findViewById(R.id.search_result_list), 0).startsWith("Raj Patel"));
        clickRow(search.findViewById(R.id.search_result_list), 0);
        ClientContactReportView contact = (ClientContactReportView) follow(search);
        assertTrue(screenText(contact), screenText(contact).contains("Raj Patel"));
        // The opened contact must show only the matched contact, not the other contact of the same
        // client.
        assertFalse(screenText(contact).contains("Ann Lee"));
    }

    @Test
    public void contactWithoutPhoneEmailsFromItsEmailRow() {
        ClientMenu bluebell = clientMenu(1);
        bluebell.findViewById(R.id.contacts_button).performClick();
        ClientContactListView contacts = (ClientContactListView) follow(bluebell);
        // Row 1 is the second contact, the one without a phone.
        clickRow(contacts.findViewById(R.id.MainMenuListView), 1);
        ClientContactReportView raj = (ClientContactReportView) follow(contacts);
        // Without a phone row, the email sits in row 2 of the contact's report.
        assertTrue(row(raj.findViewById(R.id.ReportListView), 2).contains("raj.patel@example.com"));
        clickRow(raj.findViewById(R.id.ReportListView), 2);
        // started waits for the tap to start an activity and then takes its intent.
        Intent mail = started(raj);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("raj.patel@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // the address row shows the whole address, suite number and all, on a map
        clickRow(raj.findViewById(R.id.ReportListView), 1);
        // The comparison is on the decoded scheme-specific part, so "#4" gets there only if it was
        // encoded and not taken as a fragment.
        assertEquals("0,0?q=90 Oak Avenue #4\nSpringfield IL 62702", started(raj).getData().getSchemeSpecificPart());
    }
}
