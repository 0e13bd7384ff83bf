/*
 * Exercises the ticket list screens against the server's ticket records. It covers paging forward
 * and back with a small page size, Refresh on the unassigned list, an empty page and the way back
 * from it, and a ticket's entries down to downloading and opening an attachment. Expected subjects
 * are taken from the server's records filtered by OwnerID, so the paging checks follow the
 * server's order. Each click that fetches data is followed by awaitWork before the screen is read.
 * setUp logs in and sets 50 rows per fetch, and single tests lower that number.
 */
package teltario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltario.android.AppTestSupport.awaitWork;
import static teltario.android.AppTestSupport.choose;
import static teltario.android.AppTestSupport.confirm;
import static teltario.android.AppTestSupport.dialogMessage;
import static teltario.android.AppTestSupport.follow;
import static teltario.android.AppTestSupport.lastRequest;
import static teltario.android.AppTestSupport.launch;
import static teltario.android.AppTestSupport.logIn;
import static teltario.android.AppTestSupport.openTicket;
import static teltario.android.AppTestSupport.record;
import static teltario.android.AppTestSupport.rowText;
import static teltario.android.AppTestSupport.rows;
import static teltario.android.AppTestSupport.server;
import static teltario.android.AppTestSupport.succeeded;
import static teltario.android.AppTestSupport.tapRow;
import static teltario.android.AppTestSupport.ticketList;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.views.HomeMenu;

/** Jobs: my and unassigned ticket lists with paging and Refresh; a ticket's entries and an attachment. */
@RunWith(RobolectricTestRunner.class)
public class TicketListTest {

    @Before
    public void setUp() {
        logIn();
        // Rows fetched per page; 50 is reset before each test because this static value outlives a
        // test that lowers it.
        TeltaRioSystem.PreferencesFetchReturnCount = 50;
    }

    /** Subjects of the stand-in's tickets with that owner, in its order (the order it pages in). */
    private static List<String> subjects(String owner) {
        // OwnerID is compared as a string, so owners are passed as "7" or "0".
        return server().records("ticket").stream().filter(t -> t.get("OwnerID").equals(owner))
                .map(t -> t.get("Subject")).toList();
    }

    @Test
    public void ticketListsPageForwardAndBackAndRefresh() {
        TeltaRioSystem.PreferencesFetchReturnCount = 2;
        // Owner "7" is the one whose tickets My Tickets lists; with 2 per page, page 1 must hold
        // mine[0] and mine[1], and page 2 must start at mine[2].
        List<String> mine = subjects("7");
        HomeMenu home = launch(HomeMenu.class, new Intent());
        ListView menu = home.findViewById(R.id.MainMenuListView);

        // tapRow taps the menu row that shows this text, and follow then returns the screen it
        // started.
        tapRow(menu, "My Tickets");
        Activity tickets = follow(home);
        awaitWork();
        assertEquals("My Tickets", tickets.getTitle().toString());
        assertTrue("ticket page download reported success", succeeded(tickets));
        ListView list = tickets.findViewById(R.id.MainMenuListView);
        TextView page = tickets.findViewById(R.id.PageNumber);
        String shown = rowText(list);
        assertEquals(2, list.getAdapter().getCount());
        // The shown text is passed as the assert message, so a failure prints the whole list.
        assertTrue(shown, shown.contains(mine.get(0)) && shown.contains(mine.get(1)));

        tickets.findViewById(R.id.forwardButton).performClick();
        awaitWork();
        shown = rowText(list);
        assertEquals("Page 2", page.getText().toString());
        assertTrue(shown, shown.contains(mine.get(2)) && !shown.contains(mine.get(0)));
        // The page number goes to the server as the string "2" under Page.
        assertEquals("2", lastRequest().get("Page"));

        // Paging back must fetch page 1 again and show its first ticket.
        tickets.findViewById(R.id.backButton).performClick();
        awaitWork();
        assertEquals("Page 1", page.getText().toString());
        assertTrue(rowText(list).contains(mine.get(0)));

        // Owner "0" marks the tickets that the Unassigned Tickets screen lists.
        List<String> unowned = subjects("0");
        tapRow(menu, "Unassigned Tickets");
        Activity unassigned = follow(home);
        awaitWork();
        assertEquals("Unassigned Tickets", unassigned.getTitle().toString());
        // The request count is taken before Refresh, so the check below proves that Refresh sent
        // exactly one request.
        int before = server().requests.size();
        choose(unassigned, "Refresh");
        awaitWork();
        assertEquals(before + 1, server().requests.size());
        assertEquals("GetUnAssignedTickets", lastRequest().get("action"));
        shown = rowText(unassigned.findViewById(R.id.MainMenuListView));
        assertTrue(shown, shown.contains(unowned.get(0)) && shown.contains(unowned.get(1)));
        // Unassigned rows also carry a status line.
        assertTrue(shown, shown.contains("Status: New"));
    }

    @Test
    public void emptyPageKeepsPagingBackToTheTickets() {
        List<String> mine = subjects("7");
        // For example, with 5 tickets owned by "7" the page size is 5, so page 1 holds all 5 and
        // page 2 holds none.
        TeltaRioSystem.PreferencesFetchReturnCount = mine.size(); // page 1 is full, page 2 empty
        Activity tickets = ticketList(true);
        tickets.findViewById(R.id.forwardButton).performClick();
        awaitWork();
        TextView none = tickets.findViewById(R.id.no_data_txt);
        assertEquals("No Tickets Found", none.getText().toString());
        // An empty page shows the "No Tickets Found" text instead of rows.
        assertEquals(View.VISIBLE, none.getVisibility());

        tickets.findViewById(R.id.backButton).performClick();
        awaitWork();
        assertEquals("Page 1", ((TextView) tickets.findViewById(R.id.PageNumber)).getText().toString());
        // After paging back, the full page returns and the empty-page text is hidden again, so the
        // empty state does not persist.
        assertEquals(mine.size(), ((ListView) tickets.findViewById(R.id.MainMenuListView)).getAdapter().getCount());
        assertTrue(rowText(tickets.findViewById(R.id.MainMenuListView)).contains(mine.get(0)));
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void ticketEntryAttachmentDownloadsAndOpens() throws Exception {
        // openTicket opens the ticket with this subject from the list.
        Activity info = openTicket(ticketList(true), "Printer jammed at reception");
        assertTrue("ticket information download reported success", succeeded(info));
        ListView entries = info.findViewById(R.id.ReportListView);
        List<String> shown = rows(entries);
        // The ticket has three entries: the first starts with Initial and the second with
        // Response.
        assertEquals(3, shown.size());
        assertTrue(shown.toString(), shown.get(0).startsWith("Initial") && shown.get(1).startsWith("Response"));
        // A 1970 date would be the epoch, the value that a timestamp of zero shows.
        assertFalse("entry dates parsed", shown.toString().contains("1970"));

        tapRow(entries, "Response");
        Activity entry = follow(info);
        // The _content of entry 9002 is the attachment text; the row must show its length as the
        // byte count.
        String content = record("entry", "TicketDataID", "9002").get("_content");
        String items = rowText(entry.findViewById(R.id.ReportListView));
        assertTrue(items, items.contains("Printer log attached."));
        assertTrue(items, items.contains("printer.log - " + content.length() + " bytes"));

        tapRow(entry.findViewById(R.id.ReportListView), "printer.log");
        // Tapping the attachment asks before downloading, and confirm accepts the dialog.
        assertEquals("Would you like to download printer.log", dialogMessage());
        confirm();
        awaitWork();
        // The file is saved under Download on external storage, using the attachment's name.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/printer.log");
        assertEquals(content, Files.readString(file.toPath()));
        // After saving, the entry screen starts an ACTION_VIEW intent on the saved file's URI.
        Intent view = shadowOf(entry).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
    }
}
