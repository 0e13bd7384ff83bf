/*
 * Exercises timers from ticket to finish: adding one to a ticket, starting, stopping and deleting
 * from the active timers list, and finishing one with a category, notes and a drawn signature.
 * activeTimers opens the list as a StandardMenuView with menu type 4, and act runs the steps each
 * list action needs: open the timer, choose from its menu, confirm and return a result. The
 * signature test calls the capture panel's surface callbacks and touch events by hand, then
 * compares what the server received with the strokes drawn.
 */
package teltario.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltario.android.AppTestSupport.awaitWork;
import static teltario.android.AppTestSupport.choose;
import static teltario.android.AppTestSupport.confirm;
import static teltario.android.AppTestSupport.dialogMessage;
import static teltario.android.AppTestSupport.follow;
import static teltario.android.AppTestSupport.launch;
import static teltario.android.AppTestSupport.logIn;
import static teltario.android.AppTestSupport.openTicket;
import static teltario.android.AppTestSupport.record;
import static teltario.android.AppTestSupport.rowText;
import static teltario.android.AppTestSupport.rows;
import static teltario.android.AppTestSupport.screenText;
import static teltario.android.AppTestSupport.server;
import static teltario.android.AppTestSupport.succeeded;
import static teltario.android.AppTestSupport.tapRow;
import static teltario.android.AppTestSupport.ticketList;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.Communicator;
import teltario.android.views.HomeMenu;
import teltario.android.views.StandardMenuView;

/** Jobs: add a timer to a ticket; active timers started, stopped and deleted; a timer finished with a signature. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    @Before
    public void setUp() {
        logIn();
        TeltaRioSystem.PreferencesFetchReturnCount = 50;
    }

    private static Activity activeTimers() {
        // MenuViewTypeKey 4 selects the timers list; awaitWork lets its download finish before the
        // rows are read.
        Activity timers = launch(StandardMenuView.class, new Intent().putExtra("MenuViewTypeKey", 4));
        awaitWork();
        return timers;
    }

    private static String shown(Activity timers) {
        return rowText(timers.findViewById(R.id.MenuListView));
    }

    /** The row of the timers list that shows the text. */
    private static String row(Activity timers, String text) {
        // findFirst().get() throws when no row contains the text, which fails the test.
        return rows(timers.findViewById(R.id.MenuListView)).stream().filter(r -> r.contains(text)).findFirst().get();
    }

    /** Opens a timer's information from the list, acts on it through its menu and confirms. */
    private static void act(Activity timers, String notes, String action) {
        tapRow(timers.findViewById(R.id.MenuListView), notes);
        Activity info = follow(timers);
        // The information screen must show the timer's notes before the action is chosen.
        assertTrue(screenText(info).contains(notes));
        choose(info, action);
        confirm();
        awaitWork();
        assertTrue(info.isFinishing());
        // The result is passed back by hand, so the list reloads and shows the change.
        shadowOf(timers).receiveResult(info.getIntent(), Activity.RESULT_OK, null);
        awaitWork();
    }

    @Test
    public void timerAddedToTicket() {
        Activity info = openTicket(ticketList(true), "Printer jammed at reception");
        choose(info, "Add Timer");
        Activity entry = follow(info);
        ((EditText) entry.findViewById(R.id.EditTextNotes)).setText("Fitting the feed roller");
        entry.findViewById(R.id.ButtonSubmit).performClick();
        awaitWork();
        assertEquals("Timer created", dialogMessage());
        assertTrue(entry.isFinishing());
        Map<String, String> created = record("timer", "Notes", "Fitting the feed roller");
        // The new timer belongs to ticket 1001, "Printer jammed at reception", and is running.
        assertEquals("1001", created.get("TicketID"));
        assertEquals("1", created.get("Running"));
        String row = row(activeTimers(), "Fitting the feed roller");
        // A timer row starts with its client line and then its state.
        assertTrue(row, row.startsWith("Client Bluebell Dental\nActive Timer"));
    }

    @Test
    public void activeTimerStartedStoppedAndDeleted() {
        HomeMenu home = launch(HomeMenu.class, new Intent());
        tapRow(home.findViewById(R.id.MainMenuListView), "Timers");
        Activity timers = follow(home);
        awaitWork();
        assertEquals("All Active Timers", timers.getTitle().toString());
        assertTrue("timers download reported success", succeeded(timers));

        // Timer 3002 starts out stopped, so Start Timer is a real change.
        assertTrue(row(timers, "Checked the till driver").contains("Stopped Timer"));
        act(timers, "Checked the till driver", "Start Timer");
        assertEquals("1", record("timer", "TimerID", "3002").get("Running"));
        assertTrue(row(timers, "Checked the till driver").contains("Active Timer"));

        act(timers, "Checked the till driver", "Stop Timer");
        assertEquals("0", record("timer", "TimerID", "3002").get("Running"));
        assertTrue(row(timers, "Checked the till driver").contains("Stopped Timer"));

        act(timers, "Read the backup logs", "Delete Timer");
        // After deletion the record is gone, and the other timer is still listed.
        assertEquals(null, record("timer", "TimerID", "3003"));
        assertFalse(shown(timers).contains("Read the backup logs"));
        assertTrue(shown(timers).contains("Checked the till driver"));
    }

    @Test
    public void timerFinishedWithCategoryNotesAndSignature() {
        Communicator.GetTimerCategories();
        Activity timers = activeTimers();
        tapRow(timers.findViewById(R.id.MenuListView), "On site at reception");
        Activity info = follow(timers);
        choose(info, "Finish Timer");
        Activity finish = follow(info);
        Spinner categories = finish.findViewById(R.id.SpinnerCategory);
        categories.setSelection(2);
        // Spinner position 2 is Remote; the finished record keeps the category as "2", the same
        // number as the position chosen.
        assertEquals("Remote", categories.getSelectedItem());
        ((EditText) finish.findViewById(R.id.EditTextNotes)).setText("Cleared the jam, roller on order");

        finish.findViewById(R.id.SignatureHolder).performClick();
        Activity capture = follow(finish);
        // The panel is the first child of sig_panel; it is both a SurfaceView and its own
        // SurfaceHolder.Callback.
        View panel = ((ViewGroup) capture.findViewById(R.id.sig_panel)).getChildAt(0);
        // the device makes the panel's surface, drops it when the user leaves and makes it again on return
        SurfaceHolder.Callback surface = (SurfaceHolder.Callback) panel;
        SurfaceHolder holder = ((SurfaceView) panel).getHolder();
        // Two create and destroy cycles check that the panel can be drawn after its surface has
        // been dropped and made again.
        surface.surfaceCreated(holder);
        surface.surfaceDestroyed(holder);
        surface.surfaceCreated(holder);
        surface.surfaceDestroyed(holder);
        // the panel's render thread would draw this first frame on the device's surface
        panel.draw(new Canvas(Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888)));
        // Two strokes are meant to be kept: one of 3 points and one of 2 points.
        int[][][] strokes = {{{20, 30}, {60, 45}, {100, 40}}, {{30, 80}, {90, 85}}};
        // a press on the area's edge (x 0) starts no stroke, so what it then draws inside is dropped
        int[][][] pressed = {strokes[0], strokes[1], {{0, 60}, {50, 70}, {70, 75}}};
        for (int[][] stroke : pressed)
            for (int i = 0; i < stroke.length; i++) {
                // The first point of a stroke is DOWN, the last is UP and the rest are MOVE, so a
                // 2-point stroke has no MOVE.
                int action = i == 0 ? MotionEvent.ACTION_DOWN
                        : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                long now = SystemClock.uptimeMillis();
                // Down time and event time are both now, and the meta state is 0.
                panel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, stroke[i][0], stroke[i][1], 0));
            }
        capture.findViewById(R.id.accept_buton).performClick();
        assertTrue(capture.isFinishing());
        // The capture result is passed back to the finish screen by hand.
        shadowOf(finish).receiveResult(capture.getIntent(), Activity.RESULT_OK, null);

        finish.findViewById(R.id.ButtonSubmit).performClick();
        awaitWork();
        assertEquals("Timer stopped", dialogMessage());
        assertTrue(finish.isFinishing());
        StandInServer.Signature signature = server().lastSignature;
        // The signature carries the panel's size.
        assertEquals(panel.getWidth(), signature.width());
        assertEquals(panel.getHeight(), signature.height());
        // Only the two intended strokes arrive, and each one with exactly its points in order.
        assertEquals(strokes.length, signature.segments().size());
        for (int s = 0; s < strokes.length; s++)
            assertArrayEquals(strokes[s], signature.segments().get(s).toArray(new int[0][]));
        Map<String, String> finished = record("timer", "TimerID", "3001");
        assertEquals("2", finished.get("_category"));
        assertEquals("Cleared the jam, roller on order", finished.get("Notes"));
        // A finished timer no longer appears among the active timers.
        assertFalse(shown(activeTimers()).contains("On site at reception"));
    }
}
