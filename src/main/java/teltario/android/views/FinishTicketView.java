/*
 * Collects the closing details for one ticket (a note, a time in whole minutes and an email flag)
 * and passes them to the inherited FinishTicket call when the button is pressed. The ticket id and
 * name arrive as intent extras, and OnBackgroundOperationCompleted reports the outcome from the
 * inherited BackgroundOperationResult flag.
 */
package teltario.android.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import teltario.android.R;
import teltario.android.utility.SuperActivity;

public class FinishTicketView extends SuperActivity
{
	private TextView ticketName; 
	private EditText detailsTextBox;
	private EditText timeTextBox; 
	private CheckBox sendEmail; 
	private Button finishTicket; 
	
	/**
	 * Minus one marks that no ticket id was passed; while it stays so, pressing the button does
	 * nothing.
	 */
	private int ticketId = -1; 
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finish_ticket_view);
        tracker.trackPageView("/FinishTicketView");
        
        detailsTextBox = (EditText) findViewById(R.id.ticket_details); 
        timeTextBox = (EditText) findViewById(R.id.time_textbox); 
        ticketName = (TextView) findViewById(R.id.ticket_name);
        sendEmail = (CheckBox) findViewById(R.id.send_email_checkbox);
        finishTicket = (Button) findViewById(R.id.finish_ticket); 
        
     	// getInt falls back to -1 when TicketIdKey is absent, so the name label is filled only for
     	// a real id.
     	ticketId  = getIntent().getExtras().getInt("TicketIdKey", -1);
     	if(ticketId  != -1)
    	{
     		ticketName.setText(getIntent().getExtras().getString("TicketName"));
    	}
     	
     	finishTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TryFinishTicket();
			}});
    }
    
    private void TryFinishTicket()
    {
    	try
    	{
	    	if(ticketId != -1)
	    	{
	    		// The time field must hold a whole number. Otherwise parseInt throws, the catch
	    		// below logs it and tells the user, and no request is made.
	    		FinishTicket(ticketId, Integer.parseInt(timeTextBox.getText().toString()), sendEmail.isChecked(), detailsTextBox.getText().toString());
	    	}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		Toast.makeText(this, "Please enter the time in whole minutes", Toast.LENGTH_LONG).show();
    	}
    }
    
	public void OnBackgroundOperationCompleted(int what)
	{
		// On success, shows a toast and opens HomeMenu as a new activity; on failure, shows a
		// toast and stays on this screen.
		if(BackgroundOperationResult == true)
		{
			Toast.makeText(this, "Ticket complete", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(this, HomeMenu.class.getName());
			startActivity(intent);
		}
		else
		{
			Toast.makeText(this, "Unable to complete ticket", Toast.LENGTH_LONG).show();
		}
	}
    
    
}
