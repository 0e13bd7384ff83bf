/*
 * Covers the changes a technician makes to tickets: assigning and reassigning one, requesting
 * parts and a quote, finishing one with minutes and notes, and creating one. Each test drives
 * screens through menu choices, list dialogs and submit buttons, waits with awaitWork for server
 * calls, and then checks the server's records rather than only the screen. pick, select and submit
 * are shared steps: pick chooses from the latest list dialog, select sets a spinner by its text,
 * and submit clicks the submit button and waits.
 */
package teltario.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltario.android.AppTestSupport.awaitWork;
import static teltario.android.AppTestSupport.choose;
import static teltario.android.AppTestSupport.dialogMessage;
import static teltario.android.AppTestSupport.follow;
import static teltario.android.AppTestSupport.launch;
import static teltario.android.AppTestSupport.logIn;
import static teltario.android.AppTestSupport.openTicket;
import static teltario.android.AppTestSupport.record;
import static teltario.android.AppTestSupport.rowText;
import static teltario.android.AppTestSupport.screenText;
import static teltario.android.AppTestSupport.server;
import static teltario.android.AppTestSupport.ticketList;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.Communicator;
import teltario.android.views.HomeMenu;
import teltario.android.views.TicketEntryView;

/** Jobs: assign and reassign a ticket; parts and quote requests; finish a ticket; create a ticket. */
@RunWith(RobolectricTestRunner.class)
public class TicketWorkTest {

    @Before
    public void setUp() {
        logIn();
        TeltaRioSystem.PreferencesFetchReturnCount = 50;
        // the lists a sync stores, which these screens offer
        Communicator.GetClients();
        Communicator.GetUserNames();
    }

    /** Picks the item that shows the text in the list dialog shown last. */
    private static void pick(String text) {
        // Items come from the most recent alert dialog, and the first one that contains the text
        // wins, so a partial match such as a name is enough.
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        for (int i = 0; i < items.length; i++)
            if (items[i].toString().contains(text)) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
                return;
            }
        // When nothing matches, the error lists every item the dialog offered.
        throw new AssertionError("no item " + text + " in " + Arrays.toString(items));
    }

    private static void select(Spinner spinner, String text) {
        // Every exact match is selected in turn, so with duplicates the last one stays selected.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (spinner.getAdapter().getItem(i).toString().equals(text))
                spinner.setSelection(i);
        // When no item equals the text, the selection stays as it was and this assert fails.
        assertEquals(text, spinner.getSelectedItem().toString());
    }

    private static void submit(Activity activity) {
        activity.findViewById(R.id.ButtonSubmit).performClick();
        // Waiting after the click lets the request finish before the caller asserts on the server
        // or the screen.
        awaitWork();
    }

    @Test
    public void unassignedTicketAssignedThenReassigned() {
        // ticketList(false) opens the unassigned tickets, and ticketList(true) opens My Tickets.
        Activity unassigned = ticketList(false);
        Activity info = openTicket(unassigned, "VPN slow from home");
        choose(info, "Assign User");
        pick("Terry Tech");
        awaitWork();
        assertTrue(info.isFinishing());
        // Picking Terry Tech sets owner 7 on ticket 1005, the ticket with the subject "VPN slow
        // from home".
        assertEquals("7", record("ticket", "TicketID", "1005").get("OwnerID"));
        // Robolectric does not pass results back between activities, so RESULT_OK is handed to the
        // list by hand; the ticket must then be gone from it.
        shadowOf(unassigned).receiveResult(info.getIntent(), Activity.RESULT_OK, null);
        awaitWork();
        assertFalse(rowText(unassigned.findViewById(R.id.MainMenuListView)).contains("VPN slow"));

        info = openTicket(ticketList(true), "VPN slow from home");
        choose(info, "Reassign");
        // The reassign dialog lists exactly these two users, without Terry Tech, the current
        // owner.
        assertArrayEquals(new CharSequence[] {"Alex Admin", "Sam Support"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        pick("Sam Support");
        awaitWork();
        assertTrue(info.isFinishing());
        // Sam Support's id is 9.
        assertEquals("9", record("ticket", "TicketID", "1005").get("OwnerID"));
    }

    @Test
    public void partAndQuoteRequestedShowAsEntries() {
        Activity mine = ticketList(true);
        Activity info = openTicket(mine, "Till will not print receipts");
        choose(info, "Request Part");
        Activity parts = follow(info);
        ((EditText) parts.findViewById(R.id.EditTextNotes)).setText("Thermal print head");
        submit(parts);
        // A part request confirms with a toast, while a quote request confirms with a dialog.
        assertEquals("Request Sent", ShadowToast.getTextOfLatestToast());
        assertTrue(parts.isFinishing());

        info = openTicket(mine, "Till will not print receipts");
        choose(info, "Request Quote");
        Activity quote = follow(info);
        ((EditText) quote.findViewById(R.id.EditTextNotes)).setText("Replacement receipt printer");
        submit(quote);
        assertEquals("Quote Sent", dialogMessage());
        assertTrue(quote.isFinishing());

        // After the ticket is opened again, both requests appear among its entries.
        String entries = rowText(openTicket(mine, "Till will not print receipts")
                .findViewById(R.id.ReportListView));
        assertTrue(entries, entries.contains("Parts Request") && entries.contains("Quote Request"));
    }

    @Test
    public void ticketFinishedWithMinutesAndNotes() {
        Activity info = openTicket(ticketList(true), "Backup job failing");
        choose(info, "Finish Ticket");
        Activity finish = follow(info);
        // The finish screen shows the subject of the ticket being finished.
        assertTrue(screenText(finish).contains("Backup job failing"));
        ((EditText) finish.findViewById(R.id.time_textbox)).setText("45");
        ((EditText) finish.findViewById(R.id.ticket_details)).setText("Replaced the backup drive");
        finish.findViewById(R.id.finish_ticket).performClick();
        awaitWork();
        assertEquals("Ticket complete", ShadowToast.getTextOfLatestToast());
        // After finishing, the screen goes back to HomeMenu.
        assertEquals(HomeMenu.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Resolved", record("ticket", "TicketID", "1003").get("Status"));
        // The resolution entry's Data is the notes followed by the minutes in parentheses, for
        // example "(45 minutes)".
        Map<String, String> resolution = record("entry", "Data", "Replaced the backup drive (45 minutes)");
        assertEquals("1003", resolution.get("TicketID"));
        // the time sent with it is the time it was sent
        long minutesOff = Duration.between(LocalDateTime.parse(resolution.get("TicketDataDate")), LocalDateTime.now()).toMinutes();
        assertTrue(resolution.get("TicketDataDate"), Math.abs(minutesOff) < 2);
        // The list row shows the subject, the client and the new status on separate lines.
        assertTrue(rowText(ticketList(true).findViewById(R.id.MainMenuListView))
                .contains("Backup job failing\nClient: Pine Street Law\nStatus: Resolved"));
    }

    @Test
    public void ticketCreatedWithFavouriteClientAndContactEmail() {
        TeltaRioSystem.PreferencesClientFavorites.clear();
        // Client 1, Bluebell Dental, is the only favourite.
        TeltaRioSystem.PreferencesClientFavorites.add(1);
        TicketEntryView entry = launch(TicketEntryView.class, new Intent());
        int before = server().requests.size();
        entry.findViewById(R.id.ButtonSubmit).performClick();
        assertEquals("Subject field cannot be blank", dialogMessage());
        // A blank subject shows the dialog and sends no request.
        assertEquals(before, server().requests.size());

        // The Client button shows a list dialog, and the picked client becomes the spinner's
        // selection.
        entry.findViewById(R.id.ButtonClient).performClick();
        pick("Bluebell Dental");
        assertEquals("Bluebell Dental", ((Spinner) entry.findViewById(R.id.SpinnerClients)).getSelectedItem());
        entry.findViewById(R.id.ButtonEmail).performClick();
        // The Email button first asks for a source; Client Contacts fetches the contacts and then
        // shows a second dialog with their addresses.
        pick("Client Contacts");
        awaitWork();
        pick("raj.patel@example.com");
        assertEquals("raj.patel@example.com", ((EditText) entry.findViewById(R.id.EditTextEmail)).getText().toString());
        ((EditText) entry.findViewById(R.id.EditTextSubject)).setText("East clinic scanner offline");
        // Terry Tech is owner 7, which the created record must carry.
        select(entry.findViewById(R.id.SpinnerOwners), "Terry Tech");
        ((CheckBox) entry.findViewById(R.id.CheckBoxStartTimer)).setChecked(true);
        submit(entry);
        assertEquals("Ticket created ...", dialogMessage());
        assertTrue(entry.isFinishing());

        Map<String, String> created = record("ticket", "Subject", "East clinic scanner offline");
        assertEquals("1", created.get("ClientID"));
        assertEquals("raj.patel@example.com", created.get("Email"));
        assertEquals("7", created.get("OwnerID"));
        assertTrue(server().records("timer").stream().anyMatch(t -> t.get("TicketID").equals(created.get("TicketID"))
                && t.get("Running").equals("1")));
        assertTrue(rowText(ticketList(true).findViewById(R.id.MainMenuListView))
                .contains("East clinic scanner offline"));
    }
}
