package teltario.android.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver
{
	   
   /**
    * Only writes a log line; the context and intent are not used.
    */
   @Override
   public void onReceive(Context cont, Intent intent)
   {
		Log.i("AlarmReceiver","Starting DatabaseUpdateAgent");
   }
}
