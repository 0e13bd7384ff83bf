package teltario.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.Communicator;
import teltario.android.utility.SuperActivity;
import teltario.android.views.ClientMenu;
import teltario.android.views.TicketsListView;
import teltario.android.views.Welcome;

/** Shared by the job tests: the stand-in server, a logged-in session, and reading screens. */
public final class AppTestSupport {

    public static final String USER = "tech";
    public static final String PASSWORD = "tech-pass";

    private static StandInServer server;

    private AppTestSupport() {
    }

    public static synchronized StandInServer server() {
        if (server == null)
            server = StandInServer.start(0, 0);
        return server;
    }

    /** Points the app's server setting at the stand-in and logs in as the app does. */
    public static void logIn() {
        TeltaRioSystem.PreferencesLoginFQDN = "127.0.0.1:" + server().httpPort();
        TeltaRioSystem.PreferencesLoginUseSecure = false;
        TeltaRioSystem.PreferencesLoginName = USER;
        TeltaRioSystem.PreferencesLoginPassword = PASSWORD;
        TeltaRioSystem.LAST_ACTION_TIME = System.currentTimeMillis();
        assertTrue(Communicator.AttemptToLogin());
        assertTrue(Communicator.GetServerVersion());
    }

    /** Types the login into the Welcome screen and presses Login. */
    public static void submitLogin(Welcome welcome, String name, String password, int port) {
        ((EditText) welcome.findViewById(R.id.EditTextName)).setText(name);
        ((EditText) welcome.findViewById(R.id.EditTextPassword)).setText(password);
        ((EditText) welcome.findViewById(R.id.EditTextFqd)).setText("127.0.0.1:" + port);
        welcome.findViewById(R.id.ButtonLogin).performClick();
    }

    /** The requests for that action that reached the stand-in, in order. */
    public static List<Map<String, String>> sent(String action) {
        synchronized (server().requests) {
            return server().requests.stream().filter(r -> r.get("action").equals(action)).toList();
        }
    }

    /** The request that reached the stand-in last. */
    public static Map<String, String> lastRequest() {
        return server().requests.get(server().requests.size() - 1);
    }

    /** The first of the stand-in's current records of that kind whose field has the value, or null. */
    public static Map<String, String> record(String kind, String field, String value) {
        return server().records(kind).stream().filter(r -> value.equals(r.get(field))).findFirst().orElse(null);
    }

    /** Reads back all lists a sync stores. */
    public static void loadStoredLists() {
        TeltaRioSystem.LoadClientData(app());
        TeltaRioSystem.LoadScriptData(app());
        TeltaRioSystem.LoadUserData(app());
        TeltaRioSystem.LoadReportData(app());
        TeltaRioSystem.LoadTimerCategories(app());
        TeltaRioSystem.LoadGroupData(app());
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        return controller.setup().get();
    }

    /** The activity that the given one started last, launched from its intent. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** All texts the activity's views show, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** Waits for the activity to start another and gives that one's intent. */
    public static Intent started(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Does the action, then runs the main looper (where dialog buttons post their clicks and
     * background jobs their results) until the progress dialog of the job it started closes. */
    public static <T> T job(Supplier<T> action) {
        int before = ShadowDialog.getShownDialogs().size();
        T result = action.get();
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = before; i < shown.size(); i++)
                if (shown.get(i) instanceof ProgressDialog)
                    return !shown.get(i).isShowing();
            return false;
        });
        return result;
    }

    public static void job(Runnable action) {
        job(() -> {
            action.run();
            return null;
        });
    }

    /** The texts of a list's row as its adapter makes it, one per line. */
    public static String row(ListView list, int position) {
        StringBuilder text = new StringBuilder();
        collect(list.getAdapter().getView(position, null, list), text);
        return text.toString();
    }

    /** The texts of all rows of a list, joined. */
    public static String rowText(ListView list) {
        return String.join("", rows(list));
    }

    public static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Whether the background job that the screen ran last reported success to it. */
    public static boolean succeeded(Activity screen) {
        try {
            Field result = SuperActivity.class.getDeclaredField("BackgroundOperationResult");
            result.setAccessible(true);
            return result.getBoolean(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the progress dialog shown last, the one a background task opens, has closed. */
    public static void awaitWork() {
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    /** Waits until the dialog shown last, if any, is closed. Unlike awaitWork it looks again each time, so it
     * also waits out an alert the work shows, and passes where no dialog was shown. */
    public static void settle() {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        });
    }

    /** The client's menu once its background work has reported back. */
    public static ClientMenu clientMenu(int clientId) {
        ClientMenu menu = launch(ClientMenu.class, new Intent().putExtra("ClientId", clientId));
        settle();
        return menu;
    }

    /** The ticket list (mine or unassigned) once it has loaded. */
    public static Activity ticketList(boolean mine) {
        Activity list = launch(TicketsListView.class, new Intent().putExtra("SelectedOption", mine));
        awaitWork();
        return list;
    }

    /** Opens the ticket's entries from the ticket list. */
    public static Activity openTicket(Activity list, String subject) {
        tapRow(list.findViewById(R.id.MainMenuListView), subject);
        Activity info = follow(list);
        awaitWork();
        return info;
    }

    /** Builds the activity's options menu as the device would and selects the item with that title. */
    public static void choose(Activity activity, String title) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                activity.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    /** Answers Yes (the positive button) on the alert dialog shown last. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the click reaches its listener through the looper
    }

    /** Waits for a shown alert whose title or message holds the text. */
    public static AlertDialog alert(String text) {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && (String.valueOf(shadowOf(d).getTitle()).contains(text)
                    || String.valueOf(shadowOf(d).getMessage()).contains(text));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the alert dialog shown last. */
    public static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The texts each row of the list shows, one string a row. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(row(list, i));
        return rows;
    }

    /** Taps the first row of the list that shows the text. */
    public static void tapRow(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        throw new AssertionError("no row shows " + text + " in " + rows);
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
