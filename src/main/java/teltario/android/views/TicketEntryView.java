/*
 * Form for creating a new ticket. The user picks a client and an optional owner from spinners,
 * enters a subject and a requester email, and sets the start-timer and set-location checkboxes.
 * Each spinner is filled from a sorted copy of TeltaRioSystem.Clients or Users with a placeholder
 * at row 0, so spinner position minus one indexes the sorted list. Submit checks subject, email,
 * client and owner in that order, stores the values in the Background fields, shows a progress
 * dialog and runs this activity on a new thread. OnBackgroundOperationCompleted closes the dialog
 * and acts on BackgroundActivityCode. The favorite-client and email pickers map a choice back onto
 * the client spinner or the email box.
 */
package teltario.android.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Collections;
import java.util.LinkedList;

import teltario.android.R;
import teltario.android.labtechobjects.DataHolder;
import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.labtechobjects.TeltaRioUser;
import teltario.android.utility.SuperActivity;
import teltario.android.utility.Utilities;

//***************************************************************************************************************************
public class TicketEntryView extends SuperActivity 
{
	//***************************************************************************************************************************
	private Spinner					spinnerClient 		= null;
    private EditText 				textboxSubject 		= null;
    private EditText 				textboxEmail 		= null;
	private CheckBox				checkboxStartTimer	= null;
	private CheckBox				checkboxSetLocation	= null;
	private Spinner					spinnerOwner 		= null;
	
	/**
	 * Row 0 is the "Select Client..." placeholder; the rows after it follow _sortedClients.
	 */
	private ArrayAdapter<CharSequence> _adapterClient = null;
	private ArrayAdapter<CharSequence> _adapterOwner = null;
	/**
	 * The client at index i here is shown at spinner row i + 1; both are rebuilt together in
	 * UpdateClientOptions.
	 */
	private LinkedList<TeltaRioClient>  _sortedClients = new LinkedList<TeltaRioClient>();
	/**
	 * The user at index i here is owner spinner row i + 1, because row 0 is "<No Owner>".
	 */
	private LinkedList<TeltaRioUser>  _sortedUsers = new LinkedList<TeltaRioUser>();

	//***************************************************************************************************************************
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticketentryview);
		tracker.trackPageView("/TicketEntryView");
		
		// The views can only be found after setContentView has loaded the layout.
		spinnerClient 		= (Spinner) 	findViewById(R.id.SpinnerClients);
		textboxSubject 		= (EditText) 	findViewById(R.id.EditTextSubject); 
		textboxEmail 		= (EditText) 	findViewById(R.id.EditTextEmail);
		checkboxStartTimer 	= (CheckBox) 	findViewById(R.id.CheckBoxStartTimer);
		checkboxSetLocation = (CheckBox) 	findViewById(R.id.CheckBoxSetLocation);
		spinnerOwner 		= (Spinner) 	findViewById(R.id.SpinnerOwners);
						
		setTitle("Create New Ticket");
	    // Must run after the spinners are found, because both methods set adapters on them.
	    UpdateClientOptions();
	    UpdateOwnerOptions();
	}
	//***************************************************************************************************************************
	// Called to request a client's email
	public void onEmailButton(View view) 
	{
		// The placeholder row gives -1. With nothing selected, getSelectedItemPosition returns -1
		// and this gives -2. Both fail the range check and send -1.
		int test_index = spinnerClient.getSelectedItemPosition() - 1;
		if( ((test_index >= 0) && (test_index < _sortedClients.size()))  )
		{
			BackgroundClientId  = _sortedClients.get(test_index).Id;
		}
		else
		{
			BackgroundClientId = -1;
		}
		
		onEmailSelectionRequested(BackgroundClientId);
	}
	//***************************************************************************************************************************
	// Called to pick one of the favorite clients
	public void onClientButton(View view) 
	{
	    // Cleared so entries from an earlier selection dialog do not remain.
	    _dataHolderList.clear();
        
		for( int i = 0; i < TeltaRioSystem.PreferencesClientFavorites.size(); i++ )
		{
			// Favorites hold client ids; an id with no matching client is skipped.
			TeltaRioClient client = TeltaRioSystem.FindClientById(TeltaRioSystem.PreferencesClientFavorites.get(i));
			if( client != null )
			{
		        DataHolder dh = new DataHolder();
		        dh.Text = client.Name;
		        dh.Id = client.Id;
		        _dataHolderList.add(dh);	
			}
		}
		
		// Covers both an empty favorites list and favorites whose clients were all missing.
		if( _dataHolderList.size() == 0 )
		{
			ShowErrorDialog("Client Favorites", "No favorites found");
		}
		else
		{
	        // The list is sorted by text only. onDataSelected maps the choice back by Id, so this
	        // order need not match _sortedClients.
	        Collections.sort(_dataHolderList, DataHolder.DataTextComparator);
	        _standardDialogTitle = "Client Favorites";
	        SuperShowDialog(CUSTOM_DIALOG_DATA_SELECTION);
		}
	}
	//***************************************************************************************************************************
	protected void onDataSelected(int index)
	{
		Log.i("Ticket Entry", "Data slected index:" + index);
		
		// An out-of-range index is ignored.
		if( ((index < 0) || (index >= _dataHolderList.size())) )
		{
			return;
		}
		
		int id = _dataHolderList.get(index).Id;
		Log.i("Ticket Entry", "Data id:" + id);
		
		for( int j = 0; j < _sortedClients.size(); j++ )
		{
			if( _sortedClients.get(j).Id == id )
			{
				Log.i("Ticket Entry", "Setting selection to " + j);
				// The +1 skips the placeholder row. For example, the client at _sortedClients index 0
				// is spinner row 1. If no id matches, nothing changes.
				spinnerClient.setSelection(j + 1);
				return;
			}
		}
	}
	//***************************************************************************************************************************
	protected void onEmailSelected(String email)
	{
		// The chosen address replaces whatever was typed.
		textboxEmail.setText(email);
	}
	//***************************************************************************************************************************
	private void UpdateClientOptions()
	{
	    // A fresh adapter is created on each call, so rows from earlier calls are dropped.
	    _adapterClient = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
	    _adapterClient.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinnerClient.setAdapter(_adapterClient);

	    _adapterClient.add("Select Client...");
	    
	    int i = 0;
	    // Cleared so repeated calls do not duplicate clients in the copy.
	    _sortedClients.clear();
	    for(i = 0; i < TeltaRioSystem.Clients.size(); i++)
	    {
	    	_sortedClients.add(TeltaRioSystem.Clients.get(i));
	    }

	    // Only the copy is sorted, not TeltaRioSystem.Clients. The adapter is filled from this
	    // sorted copy so row order and list order agree.
	    Collections.sort(_sortedClients, TeltaRioSystem.ClientComparator);
	    
	    for(i = 0; i < _sortedClients.size(); i++)
	    {
	    	// Added in sorted order after the placeholder, so the name at _sortedClients index i
	    	// is row i + 1.
	    	_adapterClient.add(_sortedClients.get(i).Name);
	    }
	    
	}
	//***************************************************************************************************************************
	private void UpdateOwnerOptions()
	{
	    // One slot longer than the user list for "<No Owner>" at index 0; for example, 3 users
	    // give a length of 4.
	    String[] spinner_content = new String[TeltaRioSystem.Users.size() + 1];
	    spinner_content[0] = "<No Owner>";
	    int i = 0;
	    _sortedUsers.clear();
	    for(i = 0; i < TeltaRioSystem.Users.size(); i++)
	    {
	    	_sortedUsers.add(TeltaRioSystem.Users.get(i));
	    }
	    Collections.sort(_sortedUsers, TeltaRioSystem.UserComparator);
	    
	    for(i = 0; i < _sortedUsers.size(); i++)
	    {
	        // Shifted by one past the placeholder, matching the index arithmetic in
	        // welcomeButtonHandler.
	        spinner_content[i + 1] = _sortedUsers.get(i).Name;
	    }
	    
	    _adapterOwner = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
	    _adapterOwner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinnerOwner.setAdapter(_adapterOwner);

	    for(i = 0; i < spinner_content.length; i++)
	    {
	    	_adapterOwner.add(spinner_content[i]);
	    }
	    
	}
	//***************************************************************************************************************************
	public void welcomeButtonHandler(View view)
	{
	    switch(view.getId()) 
	    {
	        case R.id.ButtonSubmit:
	        	// Each check below shows its own error and breaks out of the switch, so the first
	        	// failure stops the submit before any work starts.
	        	BackgroundSubject = textboxSubject.getText().toString();
	        	
	        	if( BackgroundSubject.length() == 0 )
	        	{
	        		ShowErrorDialog("Ticket Entry Error", "Subject field cannot be blank");
	        		break;
	        	}
	        	
	        	BackgroundRequestorEmail = textboxEmail.getText().toString();
	        	// Which addresses pass, including an empty one, is decided by
	        	// Utilities.IsValidEmail.
	        	if( ! Utilities.IsValidEmail(BackgroundRequestorEmail) )
	        	{
	        		ShowErrorDialog("Ticket Entry Error", "Email does not appear to be valid");
	        		break;
	        	}
	        	
	    		// Row 0 gives -1 and fails here, so a real client must be chosen.
	    		int		test_index = spinnerClient.getSelectedItemPosition() - 1;
	    		if( ((test_index >= 0) && (test_index < _sortedClients.size()))  )
	    		{
	    			BackgroundClientId  = _sortedClients.get(test_index).Id;
	    		}
	    		else
	    		{
	    			ShowErrorDialog("Ticket Entry Error", "Please select a client");
	    			break;
	    		}
	        	
	    		// -1 means "<No Owner>"
	    		test_index = spinnerOwner.getSelectedItemPosition() - 1;
	    		// Unlike the client check, -1 is accepted here. Only -2, from
	    		// getSelectedItemPosition returning -1 when nothing is selected, or an index past
	    		// the list, is rejected.
	    		if( ((test_index >= -1) && (test_index < _sortedUsers.size()))  )
	    		{
	    			// ok
	    		}
	    		else
	    		{
	    			ShowErrorDialog("Ticket Entry Error", "Please select an Owner");
	    			break;
	    		}
	    		
	    		// Shown before the thread starts; OnBackgroundOperationCompleted closes it through
	    		// CloseProgressDialog.
	    		pd = ProgressDialog.show(this, "Working..", "Creating Ticket...", true, false);
	    		
	    		if( test_index == -1 )
	    		{
	    			// An owner id of 0 is what is sent for "<No Owner>".
	    			BackgroundOwnerId 		= 0;
	    		}
	    		else
	    		{
	    			BackgroundOwnerId = _sortedUsers.get(test_index).Id;
	    		}
	    		
	    	    BackgroundStartTimer 	= checkboxStartTimer.isChecked();
	    	    BackgroundSetLocation 	= checkboxSetLocation.isChecked();
	    		// Set before the thread starts; OnBackgroundOperationCompleted reads it to choose
	    		// its branch.
	    		BackgroundActivityCode = BACKGROUND_ACTIVITY_CREATE_TICKET;
	    		// Thread(this) runs this activity's run method off the UI thread.
	    		Thread thread = new Thread(this);
	            thread.start();
	    		break;
	    		
	        default:
	            // Do nothing
	            break;
	    }
	}
	//***************************************************************************************************************************
    @Override
	public void OnBackgroundOperationCompleted(int what)
	{
		// Closed first, whichever operation finished.
		CloseProgressDialog();
		
		switch( BackgroundActivityCode )
		{
			case BACKGROUND_ACTIVITY_GET_CLIENT_DATA:
				showClientEmailOptions(false);
				break;
			case BACKGROUND_ACTIVITY_CREATE_TICKET:
				_standardDialogTitle = "Create Ticket";
                
        		if( BackgroundOperationResult )
        		{
                    _standardDialogMessage = "Ticket created ...";
                    SuperShowDialog(STANDARD_DIALOG_STATUS_MESSAGE);
            		// The form closes right after the status dialog is requested. On failure it
            		// stays open so the user can retry.
            		finish();
        		}
        		else
        		{
        			_standardDialogMessage = "Unable to create ticket";
                    SuperShowDialog(STANDARD_DIALOG_ERROR_MESSAGE);
        		}
        		break;
		}
	}
	//***************************************************************************************************************************

}
