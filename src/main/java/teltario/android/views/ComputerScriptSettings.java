/*
 * Lets the user confirm and schedule a script run on a client, a computer or a group. onCreate
 * reads the ids from the intent extras, resolves the matching objects from TeltaRioSystem, and
 * fills in the prompt and script fields. The Now and At radio buttons, together with a time
 * picker, choose when the script runs. Pressing Run checks the input, builds a confirmation
 * question and the run date string, and on Yes sends the command from a background thread through
 * Communicator.RunScript. OnBackgroundOperationCompleted then reports the outcome and closes the
 * screen, and the options menu adds the script to or removes it from the script favorites.
 */
package teltario.android.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioComputer;
import teltario.android.labtechobjects.TeltaRioGroup;
import teltario.android.labtechobjects.TeltaRioScript;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.Communicator;
import teltario.android.utility.SuperActivity;
import teltario.android.utility.Utilities;

/**
	Computer script confirm...
*/

public class ComputerScriptSettings extends SuperActivity implements View.OnClickListener
{
	public static final int MENU_ITEM_ADD_TO_FAVORITES = 1;
	public static final int MENU_ITEM_REMOVE_FROM_FAVORITES = 2;
	
	private final String NORMAL_PRIORITY_TEXT = "Normal";
	private final String HIGH_PRIORITY_TEXT = "High";
	
	/**
	 * These ids come from intent extras, where Bundle.getInt gives 0 for a missing key; only ids
	 * above zero are looked up.
	 */
	private int _clientId = 0;
	private int _scriptId = 0;
	private int _computerId = 0;
	private int _groupId = 0;
	
	private TeltaRioClient _client = null;
	private TeltaRioComputer _computer = null;
	private TeltaRioScript _script = null;
	private TeltaRioGroup _group = null;

	private TextView ConfirmQuestion;
	private EditText ScriptName;
	private EditText ScriptNotes;
	private ArrayAdapter<CharSequence> _adapterPriority;
	private RadioButton buttonNow;
	private RadioButton buttonLater;
	private Button buttonRunScript;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Set the title...
		setContentView( R.layout.computerscriptsettings );
        tracker.trackPageView("/ComputerScriptSettings");
		setTitle( "Confirm Script Run" );
		// Initialize ui elements...
		ConfirmQuestion = (TextView) findViewById( R.id.title );
		ScriptName = (EditText) findViewById( R.id.ScriptNameText );
		ScriptNotes = (EditText) findViewById( R.id.ScriptNotesText );
		buttonNow = (RadioButton) findViewById( R.id.RadioButtonNow );
		buttonNow.setOnClickListener( this );
		buttonLater = (RadioButton) findViewById( R.id.RadioButtonAt );
		buttonLater.setOnClickListener( this );
		buttonRunScript = (Button) findViewById( R.id.ButtonRunScript );
		buttonRunScript.setOnClickListener( this );
		// See how we are called...
		Intent callIntent = getIntent();
		Bundle callBundle = callIntent.getExtras();
		_clientId = callBundle.getInt( "ClientId" );
		_scriptId = callBundle.getInt( "ScriptIdKey" );
		_computerId = callBundle.getInt( "ComputerIdKey" );
		_groupId = callBundle.getInt( "GroupIdKey" );
		// Get client and computer information...
		if ( _clientId > 0 )
		{
			// We are called from client...
			_client = TeltaRioSystem.FindClientById( _clientId );
			// A computer is looked up only inside a found client, and only when a computer id was
			// passed.
			if ( _client != null )
			{
				// If computer id given then find design computer...
				if ( _computerId > 0 )
				{
					_computer = _client.FindComputerById( _computerId );
				}
			}
		}
		else
		{
			// Without a client id, a positive group id selects the group; otherwise _computerId is
			// looked up among the searched computers.
			if ( _groupId > 0 )
			{
				// We need the group...
				_group = TeltaRioSystem.FindGroupById( _groupId );
			}
			else
			{
				// We are called from search...
				_computer = TeltaRioSystem.FindSearchedComputerById( _computerId );
			}
		}
		// Get the current script info...
		_script = TeltaRioSystem.FindScriptById( _scriptId );
		// Set question properly...
		if ( _client != null && _computer != null )
		{
			// The checks run in order: client with computer, then computer, client and group, so
			// the first one that matches sets the prompt.
			ConfirmQuestion.setText( "Settings for script to be run for client " + _client.Name + " on computer " + _computer.Name );
		}
		else if ( _computer != null )
		{
			ConfirmQuestion.setText( "Settings for script to be run on computer " + _computer.Name );
		}
		else if ( _client != null )
		{
			ConfirmQuestion.setText( "Settings for script to be run for client " + _client.Name );
		}
		else if ( _group != null )
		{
			ConfirmQuestion.setText( "Settings for script to be run on group " + _group.GroupName + " (" + _group.FullName + ")" );
		}
		else
		{
			// Reached when no client, computer or group was resolved.
			ConfirmQuestion.setText( "INVALID SETTINGS!!!!!!" );
		}
		// Fill out script info...
		if ( _script != null )
		{
			ScriptName.setText( _script.Name );
			ScriptNotes.setText( _script.Notes );
		}
	}
	
	/**
	 * -1 means no time has been picked yet; onTimeSet sets both fields together.
	 */
	private int runAtHour = -1;
	private int runAtMinute = -1;
	private DialogInterface.OnDismissListener mDismissListender = new DialogInterface.OnDismissListener()
	{
	    @Override
		public void onDismiss( DialogInterface dialog )
	    {
	        // Closing the picker before any time was ever set switches back to Now, so At is not
	        // left checked without a time.
	        if ( runAtHour == -1 )
	        {
	        	// We have to use now...
	        	buttonNow.setChecked( true );
	        }
	    }
	};
    
	public void onClick(View v)
	{
		if ( v == buttonLater )
		{
			// The picker opens at the last chosen time, or 0:00 if none, in 12-hour mode because
			// the last argument is false.
			TimePickerDialog dlg = new TimePickerDialog( ComputerScriptSettings.this , mTimeSetListener ,
					runAtHour > -1 ? runAtHour : 0 , runAtMinute > -1 ? runAtMinute : 0 , false );
			dlg.setOnDismissListener( mDismissListender );
			dlg.show();
		}
		else if ( v == buttonNow )
		{
			
		}
		else if ( v == buttonRunScript )
		{
			// Check which way we need to do this...
			boolean isNow = buttonNow.isChecked();
			// Check of time is okayed...
			if ( isNow == false && ( runAtHour == -1 || runAtMinute == -1 ) )
			{
				// A scheduled run needs a picked time; this is checked before the script and the
				// destination.
				ShowErrorDialog( "Script Settings" , "Time to run script is not set..." );
				return;
			}
			
			String priority = NORMAL_PRIORITY_TEXT;
			
			// Check if script is valid...
			if ( _script == null )
			{
				ShowErrorDialog( "Script Settings" , "Invalid script..." );
				return;
			}
			// Check if client, computer or group is okayed...
			if ( _clientId <= 0 && _computerId <= 0 && _groupId <= 0 )
			{
				// Passes when any of the three ids is positive, even if the matching object was
				// not found.
				ShowErrorDialog( "Script Settings" , "Invalid destination..." );
				return;
			}
			// Kept in a field so that run() on the background thread can pass it to RunScript.
			isHighPriorty = priority.equals( HIGH_PRIORITY_TEXT );
			// Get current time...
			Calendar calendar = Calendar.getInstance();
			String question;
			// Check which way we do this now...
			if ( isNow == true )
			{
				// Ask for verification...
				if ( _computer != null )
				{
					question = "Immediately execute script " + _script.Name + " on " + _computer.Name + " at a " + priority + " priority?";
				}
				else
				{
					question = "Immediately execute script " + _script.Name + " at a " + priority + " priority?";
				}
				// Calculate time for scripted run...
				runAtDateString = Utilities.FormatDateForWebService( calendar.getTime() );				
			}
			else
			{
				// Ask for verification...
				if ( _computer != null )
				{
					question = "Execute script " + _script.Name + " on " + _computer.Name;
				}
				else
				{
					question = "Execute script " + _script.Name;
				}
				// Check what day to run...
				int current_hour = calendar.get( Calendar.HOUR_OF_DAY );
				int current_minute = calendar.get( Calendar.MINUTE );
				// Check if done today or tomorrow...
				int minute_mark = current_hour * 60 + current_minute;
				// Compares minutes since midnight. Now 14:30 is 870 and a picked 09:15 is 555, so
				// the run goes to tomorrow; an equal time also counts as tomorrow.
				int selected_minute_mark = runAtHour * 60 + runAtMinute;
				if ( minute_mark < selected_minute_mark )
				{
					// Done today...
					question += " today at ";
				}
				else
				{
					// Done tomorrow...
					question += " tomorrow at ";
					// Add a day...
					calendar.add( Calendar.DATE , 1 );
				}
				// FormatTime is applied to the hour and minute separately. The run date sent after
				// it is the picked time on that day.
				question += Utilities.FormatTime( runAtHour ) + ":" + Utilities.FormatTime( runAtMinute ) + "?";
				// Calculate time for scripted run...
				calendar.set( Calendar.HOUR_OF_DAY , runAtHour );
				// Only hour and minute are replaced on the calendar, which may already be moved to
				// the next day; seconds and smaller fields keep the current time's values.
				calendar.set( Calendar.MINUTE , runAtMinute );
				runAtDateString = Utilities.FormatDateForWebService( calendar.getTime() );
			}
			// Ask user for run confirmation...
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setMessage( question );
			// Not cancelable, so the user must press Yes or No; only Yes sends the command.
			builder.setCancelable( false );
			builder.setPositiveButton( "Yes" , new DialogInterface.OnClickListener()
			{
				public void onClick( DialogInterface dialog, int id )
				{
					OnRunScript();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener()
			{
				public void onClick( DialogInterface dialog, int id )
				{
				}
			});
			AlertDialog alert = builder.create();
			alert.setTitle( "Confirm Script" );
			alert.setIcon( R.drawable.icon );
			alert.show();
		}
	}
	
	/**
	 * Written in onClick before the confirmation dialog and read by run(), so they hold the values
	 * from the latest Run press.
	 */
	private String runAtDateString;
	private boolean isHighPriorty;
	
	private void OnRunScript()
	{
		// Show progress...
    	pd = ProgressDialog.show( this , "Working.." , "Sending script command to server..." , true , false );
    	// Send command on background thread...
    	Thread thread =  new Thread( this );
    	// The thread runs this activity's run(), keeping the network call off the UI thread while
    	// the progress dialog shows.
    	thread.start();
	}
	
	@Override
	public void run()
	{
		// The third argument is always 0; ids missing from the intent are passed as 0.
		BackgroundOperationResult = Communicator.RunScript( _scriptId , _clientId , 0 , _computerId , _groupId , isHighPriorty , runAtDateString );
		// Sends message what 1 on success and 0 on failure; the result is also stored in
		// BackgroundOperationResult.
		handler.sendEmptyMessage( BackgroundOperationResult ? 1 : 0 );
	}
	
	@Override
	public void OnBackgroundOperationCompleted( int what )
	{
		// The outcome is read from BackgroundOperationResult, not from what; the activity finishes
		// in both cases.
		_standardDialogTitle = "Send Script";
    	// Sent ok?
    	if ( BackgroundOperationResult == true )
    	{
    		_standardDialogMessage = "Script sent to server";
    		SuperShowDialog( STANDARD_DIALOG_STATUS_MESSAGE );
    	}
    	else
    	{
    		_standardDialogMessage = "Unable to send Script to server";
    		SuperShowDialog( STANDARD_DIALOG_ERROR_MESSAGE );        		
    	}
    	finish();
	}
	
	// Main menu creation function for android...
	public boolean onCreateOptionsMenu( Menu menu )
	{
		super.onCreateOptionsMenu( menu );
		menu.add( 0 , MENU_ITEM_ADD_TO_FAVORITES , 0 , "Add to Favorites" );
		menu.add( 0 , MENU_ITEM_REMOVE_FROM_FAVORITES , 0 , "Remove from Favorites" );
		return true;
	}
	
	// An options menu item was selected, respond to it...
	public boolean onOptionsItemSelected( MenuItem item )
	{
	    // Handle the item...
	    switch ( item.getItemId() )
	    {
	    case MENU_ITEM_ADD_TO_FAVORITES:
    		// A false result from AddFavorite is reported as the script already being a favorite.
    		if ( !TeltaRioSystem.AddFavorite( TeltaRioSystem.PreferencesScriptFavorites , _scriptId ) )
    			ShowErrorDialog( "Script Favorites Error" , "Selected script is already part of favorites" );
	    	return true;
	    case MENU_ITEM_REMOVE_FROM_FAVORITES:
    		// A false result from RemoveFavorite is reported as the script not being a favorite.
    		if ( TeltaRioSystem.RemoveFavorite( TeltaRioSystem.PreferencesScriptFavorites , _scriptId ) )
    			ShowStatusDialog( "Script Favorites" , "Script removed from favorites" );
    		else
    			ShowErrorDialog( "Script Favorites" , "Selected script is not part of favorites" );
	    	return true;
	    default:
	        return super.onOptionsItemSelected( item );
	    }
	}
	
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener()
    {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            // Stores the picked time for onClick's checks and shows it on the At button, padding
            // the hour and the minute separately with FormatTime.
            runAtHour = hourOfDay;
            runAtMinute = minute;
            // Change button text...
            buttonLater.setText( "Run at " + Utilities.FormatTime( runAtHour ) + ":" + Utilities.FormatTime( runAtMinute ) );
        }
    };
}
