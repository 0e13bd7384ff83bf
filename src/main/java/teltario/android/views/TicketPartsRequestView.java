/*
 * Form that sends a parts request note for one ticket. onCreate takes the ticket id from the
 * extras. Submit rejects empty notes, shows a progress dialog and starts run on a new thread. run
 * submits the notes with the current time through Communicator and posts the outcome to the
 * handler. OnBackgroundOperationCompleted shows a toast and closes the form whether the request
 * succeeded or failed.
 */
package teltario.android.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Date;

import teltario.android.R;
import teltario.android.utility.Communicator;
import teltario.android.utility.SuperActivity;

//***************************************************************************************************************************
public class TicketPartsRequestView extends SuperActivity 
{
	//***************************************************************************************************************************
	private EditText 	textboxNotes 	= null;

	/**
	 * -1 when the extra is missing; it is passed on to SubmitPartsRequest unchanged.
	 */
	private int 		_ticketId 	= -1;
	/**
	 * Written on the UI thread before the worker thread starts, then read by run.
	 */
	private String		_notes		= "";
	//***************************************************************************************************************************
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticketpartsrequestview);
		tracker.trackPageView("/TicketPartsRequestView");
		
		Intent i = getIntent();
		 
		// Receiving the Data
		Bundle b = i.getExtras();
		_ticketId = b.getInt("TicketIdKey", -1);
		 
		textboxNotes 	= (EditText) 	findViewById(R.id.EditTextNotes); 
		 						
		setTitle("Add Parts Request");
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
	        		ShowErrorDialog("Parts Request Entry Error", "Notes field cannot be blank");
	        		break;
	        	}
	        	pd = ProgressDialog.show(this, "Working..", "Attempting to submit parts request...", true, false);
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
		int ticketEntryId = Communicator.SubmitPartsRequest(ticketTime, _ticketId, _notes);
		BackgroundOperationResult = (ticketEntryId > 0);
		// The result flag is set before the message is posted, so the completion handler reads the
		// final value. A what of 1 means success and 0 means failure.
		handler.sendEmptyMessage((ticketEntryId <= 0) ? 0 : 1);
	}
    //***************************************************************************************************************************
    @Override
    public void OnBackgroundOperationCompleted(int what)
    {
		// A toast, unlike a dialog, stays in sight after this view closes.
		if( BackgroundOperationResult )
		{
            Toast.makeText(this, "Request Sent", Toast.LENGTH_LONG).show();
		}
		else
		{
            Toast.makeText(this, "Unable to send request", Toast.LENGTH_LONG).show();
		}
		
		// Closes on both outcomes; TicketInfoReportView started this view for a result and closes
		// in turn when it returns.
		finish();
    }
}
