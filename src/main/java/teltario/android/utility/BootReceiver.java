package teltario.android.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver
{
   /**
    * Only writes two log lines on each broadcast; the context and intent are not used.
    */
   @Override
   public void onReceive(Context cont, Intent intent)
   {
		Log.i("BootReceiver","Starting scheduled update task...");
		Log.i("BootReceiver","Alarm set");
   }
}
