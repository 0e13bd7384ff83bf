/*
 * Receives the repeating alarm that BootReceiver schedules and starts DatabaseUpdateAgent; if that
 * service is already running, Android calls its onStartCommand again rather than creating it anew.
 */
package teltario.android.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver
{
	   
   /**
    * Starts DatabaseUpdateAgent, which downloads and stores the server lists.
    */
   @Override
   public void onReceive(Context cont, Intent intent)
   {
		Log.i("AlarmReceiver","Starting DatabaseUpdateAgent");
		cont.startService(new Intent(cont, DatabaseUpdateAgent.class));
   }
}
