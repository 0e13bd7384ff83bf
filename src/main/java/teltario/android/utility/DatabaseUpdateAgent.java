/*
 * Runs one background refresh per start: onStartCommand loads preferences and spawns a thread, run
 * calls the Communicator fetches in a fixed order and then posts an empty message, and the handler
 * performs every TeltaRioSystem save and stops the service. onBind returns null, so clients cannot
 * bind.
 */
package teltario.android.utility;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import teltario.android.labtechobjects.TeltaRioSystem;

public class DatabaseUpdateAgent extends Service implements Runnable
{
	int mStartMode;
	IBinder mBinder;
	boolean mAllowRebind;
    
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
		Log.i("DatabaseUpdateAgent","Agent started");

		TeltaRioSystem.LoadPreferences(this);

		Thread thread = new Thread(this);
        thread.start();
        // mStartMode is not assigned anywhere in this class, so the value returned is its default
        // 0.
        return mStartMode;
    }
    
    @Override
	public void run()
    {
		Communicator.GetClients();
		Communicator.GetAllScripts();
		Communicator.GetUserNames();
		Communicator.GetAllReports();
		Communicator.GetTimerCategories();
		Communicator.GetGroups();
		handler.sendEmptyMessage(0);
	}
    
	/**
	 * Handler() binds to the Looper of the thread that constructs the service, which is why the
	 * saves run there and not on the download thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A save that throws is logged here, and the service still stops for that run.
			try
			{
				DatabaseUpdateAgent.this.OnBackgroundOperationCompleted();
			}
			catch(Exception e)
			{
				Log.e("DatabaseUpdateAgent", "Saving the downloaded data failed", e);
				stopSelf();
			}
		}
	};
	
	private void OnBackgroundOperationCompleted()
	{
		TeltaRioSystem.SaveClientData(this);
		TeltaRioSystem.SaveScriptData(this);
		TeltaRioSystem.SaveUserData(this);
		TeltaRioSystem.SaveReportData(this);
		TeltaRioSystem.SaveTimerCategories(this);
		TeltaRioSystem.SaveGroupData(this);
		TeltaRioSystem.SavePreferences();
		
		Log.i("DatabaseUpdateAgent","Agent finished");
		stopSelf();
	}
	
}
