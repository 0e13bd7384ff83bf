/*
 * Login screen: onCreate loads stored preferences into TeltaRioSystem's static fields and fills
 * the form from them, and the login button handler checks the form, copies it back into those
 * fields and calls AttemptToLogin. Results arrive in OnBackgroundOperationCompleted, keyed by
 * BackgroundActivityCode. A successful login triggers GetServerVersion, and the version step then
 * loads client, script, user, report, timer and group data once if the server is unchanged, before
 * opening the home menu. The Use Secure checkbox also asks whether only trusted certificates are
 * accepted and stores the answer in a static preference.
 */
package teltario.android.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.Prefs;
import teltario.android.utility.SuperActivity;

public class Welcome extends SuperActivity 
{
	private EditText textboxName;
	private EditText textboxPassword;
	private EditText textboxFqd;
	private CheckBox checkboxUseSecure;
	
	/**
	 * Per-instance flag, so the heavy data is fetched at most once for this screen instance; a new
	 * Welcome instance loads it again.
	 */
	private Boolean dataLoaded = false;
	/**
	 * Set only by a successful login result; the version step checks it before loading data or
	 * opening the home screen.
	 */
	private boolean loginSuccess = false;

	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		
		setContentView(R.layout.main);
       // update page views
    	tracker.trackPageView("/Welcome");

    	// Both loads run before the fields below are filled, since the form reads the preference
    	// values they set.
    	TeltaRioSystem.LoadPreferences(this);
    	
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    	TeltaRioSystem.LoadSharedPreferences(settings);
    	
    	textboxName = (EditText)findViewById(R.id.EditTextName);
    	textboxPassword = (EditText)findViewById(R.id.EditTextPassword);
		textboxFqd = (EditText)findViewById(R.id.EditTextFqd);
		checkboxUseSecure = (CheckBox)findViewById(R.id.CheckBoxSecure);
		
		textboxName.setText(TeltaRioSystem.PreferencesLoginName);
		textboxFqd.setText(TeltaRioSystem.PreferencesLoginFQDN);
    	checkboxUseSecure.setChecked(TeltaRioSystem.PreferencesLoginUseSecure);
		
    	// add version number to the app name
    	String version="TeltaRio Android App";
    	// If the package lookup throws, the title keeps the plain app name without a version.
    	try {
    	PackageInfo pinfo =this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
    	version= "TeltaRio Android App " + pinfo.versionName;
    	} catch (Exception ex) {}
    	
    	setTitle(version);
    	
    	// "Wiki must be clicked
		TextView tv = (TextView)findViewById(R.id.TextViewWiki);
		tv.setFocusable(true);
		tv.setOnClickListener(onWikiClickListener);
		
		// "Quick Login Requirements must be clicked
		TextView tvHelp = (TextView)findViewById(R.id.TextViewQuickHelp);
		tvHelp.setFocusable(true);
		tvHelp.setOnClickListener(onQuickHelpClickListener);

    	// "Use Secure" has been clicked
    	checkboxUseSecure.setOnClickListener(onSecureCheckboxClickListener);

	}   
	
	View.OnClickListener onWikiClickListener = new View.OnClickListener() 
	{
			public void onClick(View v)
			{
				int id = v.getId();
				
				Log.d("On Click", "view id: " + id);
				
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.vendor.example/component/k2/itemlist/category/303-26a-android.html"))); 
			}
	};

	View.OnClickListener onSecureCheckboxClickListener = new View.OnClickListener() 
	{
			public void onClick(View v)
			{
				int id = v.getId();
				
				Log.d("On Click", "view id: " + id);
				Log.d("Checkbox state", "view id: " + checkboxUseSecure.isChecked());

				// Reads the state after the click, so the dialog appears only when the box becomes
				// checked; unchecking leaves the certificate preference as it was.
				if (checkboxUseSecure.isChecked())
				{
					
		    		final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		    		builder.setMessage("Only accept Trusted Certificates (Highly recommended)?");
		    		// Not cancelable, so the dialog closes only through Yes or No, and one of the
		    		// two values is always written.
		    		builder.setCancelable(false);
		    		
		    		builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() 
		    		{
		    			public void onClick(DialogInterface dialog, int id) 
		    			{
		    				// only trusted certificates are accepted
		    				TeltaRioSystem.PreferencesLoginAcceptUnsignedCerts = false;	    				
		    		   }
		    		});
		    		
		    		builder.setNegativeButton("No", new DialogInterface.OnClickListener() 
		    		{
		    			public void onClick(DialogInterface dialog, int id)
		    			{
		    				// user declined trusted-only, so accept unsigned certificates as well
		    				TeltaRioSystem.PreferencesLoginAcceptUnsignedCerts = true;	    				
		    			}
		    		});

		    		final AlertDialog alert = builder.create();	
		    		alert.setTitle("Certificate Validation");
		    		alert.setIcon(R.drawable.icon);

		    		alert.show();
				}			}
	};

	View.OnClickListener onQuickHelpClickListener = new View.OnClickListener() 
	{
			public void onClick(View v)
			{
				int id = v.getId();
				
				Log.d("On Click", "view id: " + id);
				
				ShowQuickHelp();
			}
	};

   public void ShowQuickHelp()
   {
		final Intent myIntent = new Intent( Intent.ACTION_VIEW );  
		// Targets the help activity by its explicit class name within this app.
		myIntent.setClassName(Welcome.this, LoginHelpView.class.getName());
		startActivity(myIntent);  
   }
	  

	private void startHomeScreen() 
	{
		// Records the server that is now entering the home screen; the version step compares later
		// logins against this value to decide whether to load data.
		Prefs.setLastServer(this, textboxFqd.getText().toString());
		
		final Intent myIntent = new Intent( Intent.ACTION_VIEW );  
		myIntent.setClassName(Welcome.this, HomeMenu.class.getName());  
		startActivity(myIntent);  
		
	}

	public void welcomeButtonHandler(View v) 
	{		
		switch (v.getId())
		{
			case R.id.ButtonLogin:
	        {
				if (textboxName.getText().length() == 0)
				{
					Toast.makeText(this, "Please enter a user name", Toast.LENGTH_LONG).show();
				}
				else if (textboxPassword.getText().length() == 0)
				{
					Toast.makeText(this, "Please enter a valid password", Toast.LENGTH_LONG).show();
				}
				else if (textboxFqd.getText().length() == 0)
				{
					Toast.makeText(this, "Please enter a valid domain name", Toast.LENGTH_LONG).show();
				}
				else if (textboxFqd.getText().toString().startsWith("http:") || textboxFqd.getText().toString().startsWith("https:"))
				{
					Toast.makeText(this, "FQDN does not require http or https protocol identifier", Toast.LENGTH_LONG).show();
				}
				else
				{					
					// Form values are copied into the static preference fields before the login
					// call and saved right after it.
					TeltaRioSystem.PreferencesLoginName = textboxName.getText().toString();
					TeltaRioSystem.PreferencesLoginPassword = textboxPassword.getText().toString();
					TeltaRioSystem.PreferencesLoginFQDN = textboxFqd.getText().toString();
					TeltaRioSystem.PreferencesLoginUseSecure = checkboxUseSecure.isChecked();

					AttemptToLogin();				
					TeltaRioSystem.SavePreferences();
				}	        	
	        }  
	        break;

			default:
			{
				Log.i("Welcome.java", "Click on " + v.getId());
			}
			break;
		}
	}

	public void OnBackgroundOperationCompleted(int what)
	{
		// BackgroundActivityCode tells which background step just finished: login comes first,
		// then server version, since the login branch starts GetServerVersion.
		if (BackgroundActivityCode == BACKGROUND_ACTIVITY_LOGIN) 
		{
			// A value of 1 means the login succeeded; any other value is treated as failure.
			if (what == 1) 
			{
				Toast.makeText(this, "Login Successful!!!!!!!!!", Toast.LENGTH_LONG).show();
				loginSuccess = true;
				// Credentials are marked for saving and saved only after a confirmed login.
				TeltaRioSystem.PreferencesSaveCredentials = true;
				TeltaRioSystem.SavePreferences();

				GetServerVersion();
			}
			else
			{
				Toast.makeText(this, "Unable to login...", Toast.LENGTH_LONG).show();
			}
		} 
		else if (BackgroundActivityCode == BACKGROUND_ACTIVITY_GET_SERVER_VERSION) 
		{
			// Without a successful login earlier on this instance, the version result is ignored
			// and the screen stays.
			if (loginSuccess)
			{
				Toast.makeText(this, "Login Successful!!!!!!!!!", Toast.LENGTH_LONG).show();			
			
				
				String lastServer = Prefs.getLastServer(this);
				
	    		// Loads only if nothing is loaded yet and the domain in the form equals the last
	    		// server that reached the home screen; a changed server skips the load.
	    		if(dataLoaded==false && (lastServer.equals(textboxFqd.getText().toString())))
	    		{
	    			// did not change servers so try to load in all the heavy data
					// load the Client Data
					TeltaRioSystem.LoadClientData(this);
		
					// load the Script Data
					TeltaRioSystem.LoadScriptData(this);
		
					// load the User Data
					TeltaRioSystem.LoadUserData(this);

					// load the report data definitions
					TeltaRioSystem.LoadReportData(this);
		
					// load the timers categories data
					TeltaRioSystem.LoadTimerCategories(this);

					// load the group of computer data
					TeltaRioSystem.LoadGroupData(this);
					
					// once this data is loaded, we will not re-fetch it later (helps in refresh)
		    		dataLoaded=true;	    		
	    		}
					
				// Reached on every successful version step, whether or not data was loaded.
				startHomeScreen();
			}
		}
	}

};
