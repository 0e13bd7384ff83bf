/*
 * Walks a client's records against the local test server. The test logs in, loads the client list,
 * and opens the first client's menu. From there it opens each tile's screen and compares its title
 * and list rows, then drills from the first location into its computers. Each screen is reached
 * through the intent its predecessor started, as a user's tap would.
 */
package teltario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static teltario.android.AppTestSupport.clickRow;
import static teltario.android.AppTestSupport.follow;
import static teltario.android.AppTestSupport.job;
import static teltario.android.AppTestSupport.launch;
import static teltario.android.AppTestSupport.logIn;
import static teltario.android.AppTestSupport.rowText;
import static teltario.android.AppTestSupport.succeeded;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import teltario.android.utility.Communicator;
import teltario.android.views.ClientComputersListView;
import teltario.android.views.ClientMenu;
import teltario.android.views.ClientView;

/** A client's records, from the client list through the client menu. */
@RunWith(RobolectricTestRunner.class)
public class ClientJobsTest {

    private static ListView list(Activity activity) {
        // Each of these client screens shows its records in a list with this id.
        return activity.findViewById(R.id.MainMenuListView);
    }

    /** Opens the screen behind a client menu tile, checks its title and gives the texts of its list. */
    private static Activity open(ClientMenu menu, int tile, String title, String shown) {
        // The tile's click only starts an activity, and follow then launches that intent so the
        // new screen can be inspected.
        menu.findViewById(tile).performClick();
        Activity screen = follow(menu);
        assertEquals(title, screen.getTitle());
        // rowText joins every row's texts, one per line, so the expected string also fixes the row
        // order and the number of rows.
        assertEquals(shown, rowText(list(screen)));
        return screen;
    }

    @Test
    public void clientMenuShowsContactsKeysPasswordsAndLocationComputers() {
        logIn();
        Communicator.GetClients();
        ClientView clients = launch(ClientView.class, new Intent());
        String names = rowText(list(clients));
        // Only the start of the list is checked; the first client also shows its identifier line,
        // which the following client does not.
        assertTrue(names, names.startsWith("Bluebell Dental\n(Identifier:1)\nHarbor Books\n"));

        clickRow(list(clients), 0);
        // Opening the menu starts a background job with a progress dialog, and job waits for that
        // dialog to close before the title is read.
        ClientMenu menu = job(() -> (ClientMenu) follow(clients));
        assertEquals("Client Bluebell Dental", menu.getTitle());

        open(menu, R.id.contacts_button, "Bluebell Dental Contacts",
                "Ann Lee\nSpringfield, IL\nRaj Patel\nSpringfield, IL\n");
        open(menu, R.id.productkey_button, "Bluebell Dental Product Keys",
                "Office Suite 2010\nAB12C-DE34F-GH56J-KL78M-NP90Q\nImaging Viewer\nIMG-4471-2290\n");
        open(menu, R.id.passwords_button, "Bluebell Dental Passwords", "Edge router\nUser:admin\nWi-Fi\nUser:guest\n");
        // The locations screen is returned so its first row can lead on to that location's
        // computers.
        Activity locationList = open(menu, R.id.locations_button, "Bluebell Dental Locations",
                "Main Office\nSpringfield, IL\nEast Clinic\nSpringfield, IL\n");
        clickRow(list(locationList), 0);
        ClientComputersListView computers = job(() -> (ClientComputersListView) follow(locationList));
        // succeeded reads the screen's private background-result flag by reflection, so a failed
        // download is reported even if the list happened to match.
        assertTrue("machines download reported success", succeeded(computers));
        assertEquals("Bluebell Dental Computers", computers.getTitle());
        assertEquals("BLUEBELL-FRONT\nann\nBLUEBELL-SRV\nadministrator\n", rowText(list(computers)));
    }
}
