package teltario.android.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioSystem;

public class AppPreferences extends PreferenceActivity
{
	protected GoogleAnalyticsTracker tracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.appmainpreferences);

        // The tracker session is started here, and queued page views are sent in onStop. The
        // tracker is shared and outlives this screen, so it gets the application's context.
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession("UA-00000000-0", getApplicationContext());
        tracker.trackPageView("/AppPreferences");
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
       // Back copies the edited preferences into TeltaRioSystem before finishing. onStop repeats
       // the copy for exits that do not go through Back.
       if (keyCode == KeyEvent.KEYCODE_BACK)
       {
           final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppPreferences.this);
    		TeltaRioSystem.LoadSharedPreferences(prefs);
    		finish();
           return true;
       }
       return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onStop()
    {
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppPreferences.this);
		TeltaRioSystem.LoadSharedPreferences(prefs);
		tracker.dispatch();
    	super.onStop();
    }
}
