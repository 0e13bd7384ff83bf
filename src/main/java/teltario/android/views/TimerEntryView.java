/*
 * Collects notes and a set-location choice for one ticket, creates a timer on a background thread
 * and reports the outcome in a dialog. welcomeButtonHandler validates the input and copies it into
 * fields before starting the thread. run sends the request and records success in
 * BackgroundOperationResult, which OnBackgroundOperationCompleted reads to pick the message.
 */
package teltario.android.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Date;

import teltario.android.R;
import teltario.android.utility.Communicator;
import teltario.android.utility.SuperActivity;

public class TimerEntryView extends SuperActivity 
{
	private int _ticketId;
	private String _notes;
	private boolean _setLocation;
	
	private EditText textboxNotes;
	private CheckBox checkboxSetLocation;
	
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.timerentryview);
        tracker.trackPageView("/TimerEntryView");
        
        Intent i = getIntent();
        // A missing TicketIdKey extra leaves -1, which is sent as is.
        _ticketId = i.getExtras().getInt("TicketIdKey", -1);
        
        textboxNotes = (EditText) findViewById(R.id.EditTextNotes);
        checkboxSetLocation = (CheckBox) findViewById(R.id.CheckBoxSetLocation);
    }
	
	public void welcomeButtonHandler(View view) 
    {
        switch (view.getId()) 
        {
        	case R.id.ButtonSubmit:
        	{
        		// The fields are filled before thread.start(), which guarantees that run sees
        		// these values.
        		_notes = textboxNotes.getText().toString();
        		
        		if (_notes.length() == 0)
        		{
        			ShowErrorDialog("Timer Entry Error", "Notes field cannot be blank");
        					
        			break;
        		}
        		
        		_setLocation = checkboxSetLocation.isChecked();
        		
    			pd = ProgressDialog.show(this, "Working..", "Attempting to submit ticket...", true, false);
    			// new Thread(this) runs run() below off the UI thread. run() reports back through
    			// handler, not through views.
    			Thread thread = new Thread(this);
    			thread.start();	
        	}
        	break;
        }
	}
	
    public void run()
    {
    	int timerId = -1;
    	
    	Date ticketTime = new Date();
    	
    	// The start and end times are the same instant.
    	timerId = Communicator.CreateTimer(ticketTime, ticketTime, 1, _ticketId, _notes, _setLocation);
    	
		// Any timer id above zero counts as success; handler gets 1 for success and 0 otherwise.
		BackgroundOperationResult = (timerId > 0);
		
		handler.sendEmptyMessage((timerId <= 0 ) ? 0 : 1);
    }
    
    public void OnBackgroundOperationCompleted(int what)
    {
    	_standardDialogTitle = "Send Timer";
    	
    	if (BackgroundOperationResult)
    	{
    		_standardDialogMessage = "Timer created";
    		SuperShowDialog(STANDARD_DIALOG_STATUS_MESSAGE);
    	}
    	else
    	{
    		_standardDialogMessage = "Unable to create timer";
    		SuperShowDialog(STANDARD_DIALOG_ERROR_MESSAGE);
    	}
    	
    	// The screen closes after either outcome, so a failed submit cannot be retried from here.
    	finish();
    }
    
}
