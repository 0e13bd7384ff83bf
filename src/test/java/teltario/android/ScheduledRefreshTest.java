/*
 * Checks the scheduled list refresh end to end: a boot broadcast must schedule a repeating alarm,
 * firing that alarm must start DatabaseUpdateAgent, and running the agent must write the list
 * files that AppTestSupport.loadStoredLists reads back into TeltaRioSystem. Each stage polls with
 * waitFor for the previous stage's visible effect before it goes on.
 */
package teltario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.DatabaseUpdateAgent;

@RunWith(RobolectricTestRunner.class)
public class ScheduledRefreshTest {

    @Test
    public void bootSetsTheAlarmWhichStartsTheAgentThatStoresTheLists() throws Exception {
        Context app = AppTestSupport.app();
        // With "0" stored under this key, the alarm checked below must repeat every 6 hours, so
        // this stored value selects the six-hour interval.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("PrefRefreshDataBaseInterval", "0").commit();
        TeltaRioSystem.LoadPreferences(app);
        AppTestSupport.logIn();
        // Saving after logIn rather than before makes the stored preferences include what logIn
        // set.
        TeltaRioSystem.SavePreferences();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm stays null until something is scheduled, so this waits until the
        // boot path has set the alarm.
        AppTestSupport.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 6 * INTERVAL_HOUR is 6 * 3,600,000 = 21,600,000 ms.
        assertEquals(6 * AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());

        // Sending the alarm's PendingIntent does what the alarm would do when it fires.
        alarm.operation.send();
        AppTestSupport.waitFor(() -> shadowOf(AppTestSupport.app()).peekNextStartedService() != null);
        Intent started = shadowOf(AppTestSupport.app()).getNextStartedService();
        assertEquals(DatabaseUpdateAgent.class.getName(), started.getComponent().getClassName());

        // Robolectric only records started services, so the agent is built from the captured
        // intent and onStartCommand is called with flags 0 and start id 1.
        Robolectric.buildService(DatabaseUpdateAgent.class, started).create().startCommand(0, 1);
        // Only the GroupsList file is waited for before the stored lists are read back.
        AppTestSupport.waitFor(() -> app.getFileStreamPath("GroupsList").exists());
        AppTestSupport.loadStoredLists();
        assertTrue(TeltaRioSystem.Clients.stream().anyMatch(c -> c.Name.equals("Bluebell Dental")));
        assertEquals(4, TeltaRioSystem.Scripts.size());
        // Users is checked with a lower bound, while the other lists must have exact sizes.
        assertTrue(TeltaRioSystem.Users.size() >= 3);
        assertEquals(3, TeltaRioSystem.Reports.size());
        assertEquals(3, TeltaRioSystem.TimerCategories.size());
        assertEquals(6, TeltaRioSystem.AllGroups.size());
    }
}
