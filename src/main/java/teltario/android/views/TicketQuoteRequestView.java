/*
 * Form that sends a quote request note for one ticket. onCreate takes the ticket id from the
 * extras. Submit rejects empty notes, shows a progress dialog and starts run on a new thread. run
 * submits the notes with the current time through Communicator and posts the outcome to the
 * handler. OnBackgroundOperationCompleted shows a status or error dialog and closes the form only
 * on success.
 */
package teltario.android.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.Date;

import teltario.android.R;
import teltario.android.utility.Communicator;
import teltario.android.utility.SuperActivity;

//***************************************************************************************************************************
public class TicketQuoteRequestView extends SuperActivity 
{
	//***************************************************************************************************************************
	private EditText 	textboxNotes 	= null;

	/**
	 * -1 when the extra is missing; it is passed on to SubmitQuoteRequest unchanged.
	 */
	private int 		_ticketId 	= -1;
	/**
	 * Written on the UI thread before the worker thread starts, then read by run.
	 */
	private String		_notes		= "";
	private boolean		_setLocation = false;
	//***************************************************************************************************************************
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticketquoterequestview);
		tracker.trackPageView("/TicketQuoteRequestView");
		
		Intent i = getIntent();
		 
		// Receiving the Data
		Bundle b = i.getExtras();
		_ticketId = b.getInt("TicketIdKey", -1);
		 
		textboxNotes 	= (EditText) 	findViewById(R.id.EditTextNotes); 
		 						
		setTitle("Add Quote Request");
	}
	//***************************************************************************************************************************
	public void welcomeButtonHandler(View view)
	{
	    switch(view.getId()) 
	    {
	        case R.id.ButtonSubmit:
	        	_notes = textboxNotes.getText().toString();
	        	
	        	// Empty notes stop the submit before any dialog or thread is started.
	        	if( _notes.length() == 0 )
	        	{
	        		ShowErrorDialog("Quotes Request Error", "Notes field cannot be blank");
	        		break;
	        	}
	        	pd = ProgressDialog.show(this, "Working..", "Attempting to submit qoute request...", true, false);
	    		Thread thread = new Thread(this);
	            thread.start();
	    		break;
	        default:
	            break;
	    }
	}
	//***************************************************************************************************************************
	public void run()
	{    		
		Date ticketTime = new Date();
		// A positive entry id counts as success; zero or a negative id counts as failure.
		int ticketEntryId = Communicator.SubmitQuoteRequest(ticketTime, _ticketId, _notes);
		BackgroundOperationResult = (ticketEntryId > 0);
		// The result flag is set before the message is posted, so the completion handler reads the
		// final value. A what of 1 means success and 0 means failure.
		handler.sendEmptyMessage((ticketEntryId <= 0) ? 0 : 1);
	}
    //***************************************************************************************************************************
    @Override
    public void OnBackgroundOperationCompleted(int what)
    {
        _standardDialogTitle = "Send Quote Request";
        
		if( BackgroundOperationResult )
		{
            _standardDialogMessage = "Quote Sent";
            SuperShowDialog(STANDARD_DIALOG_STATUS_MESSAGE);
    		// Closes only on success. On failure the form stays open with its notes so the user
    		// can send again.
    		finish();
		}
		else
		{
			_standardDialogMessage = "Unable to send quote";
            SuperShowDialog(STANDARD_DIALOG_ERROR_MESSAGE);
		}

    }
}
