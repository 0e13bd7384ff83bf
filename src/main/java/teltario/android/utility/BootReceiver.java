/*
 * Schedules the periodic database refresh: on a broadcast it loads the saved preferences, turns
 * the chosen update interval into milliseconds and registers a repeating wakeup alarm whose
 * PendingIntent targets AlarmReceiver.
 */
package teltario.android.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import teltario.android.labtechobjects.TeltaRioSystem;

public class BootReceiver extends BroadcastReceiver
{
   /**
    * Sets a repeating alarm that fires AlarmReceiver at the chosen database refresh interval.
    */
   @Override
   public void onReceive(Context cont, Intent intent)
   {
		Log.i("BootReceiver","Starting scheduled update task...");
		TeltaRioSystem.LoadPreferences(cont);
		TeltaRioSystem.LoadSharedPreferences(PreferenceManager.getDefaultSharedPreferences(cont));
		// Any setting other than the 6- and 12-hour values falls back to one day; for example
		// UPDATE_6_HOURS gives 6 × 3,600,000 = 21,600,000 ms.
		long interval = AlarmManager.INTERVAL_DAY;
		if (TeltaRioSystem.PreferencesUpdateDatabaseInterval == TeltaRioSystem.UPDATE_6_HOURS)
			interval = AlarmManager.INTERVAL_HOUR * 6;
		else if (TeltaRioSystem.PreferencesUpdateDatabaseInterval == TeltaRioSystem.UPDATE_12_HOURS)
			interval = AlarmManager.INTERVAL_HALF_DAY;
		// Built with the same request code and intent each time, so running onReceive again
		// replaces the earlier alarm instead of adding a second one.
		PendingIntent pending = PendingIntent.getBroadcast(cont, 0, new Intent(cont, AlarmReceiver.class), 0);
		AlarmManager alarms = (AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device, and the first refresh comes one interval from now, not
		// immediately.
		alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pending);
		Log.i("BootReceiver","Alarm set");
   }
}
