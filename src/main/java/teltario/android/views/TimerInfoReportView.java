/*
 * Shows a report for one timer found in TeltaRioSystem by id, and offers start or stop, finish and
 * delete from the options menu. Start, stop and delete each ask for confirmation, then call the
 * inherited AttemptTo methods. OnBackgroundOperationCompleted turns the outcome into either a
 * closed screen or an error dialog. Finish opens TimerFinishView and closes this screen when that
 * one returns RESULT_OK. Each success sets RESULT_OK before finishing, so the opener receives that
 * result.
 */
package teltario.android.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.labtechobjects.TeltaRioTimer;

public class TimerInfoReportView extends StandardReportView 
{
	public static final int MENU_ITEM_STOP_TIMER = Menu.FIRST;
	public static final int MENU_ITEM_DELETE_TIMER = Menu.FIRST + 1;
	public static final int MENU_ITEM_FINISH_TIMER = Menu.FIRST + 2;
	public static final int MENU_ITEM_START_TIMER = Menu.FIRST + 3;
	
	/**
	 * Request code for TimerFinishView; onActivityResult reacts only to this code.
	 */
	static final int STOP_TIMER_WINDOW = 1;
	
	/**
	 * Stays -1 until onCreate reads the extra.
	 */
	int _timerId = -1;
	
	TeltaRioTimer _timer = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        Intent i = getIntent();
        // Without a default, a missing TimerIdKey reads as 0.
        _timerId = i.getExtras().getInt("TimerIdKey");
        
        // Looked up before super.onCreate, so _timerId and _timer are already set when it runs.
        _timer = TeltaRioSystem.FindTimerById(_timerId);

		super.onCreate(savedInstanceState);
        tracker.trackPageView("/TimerInfoReportView");
        
        // With no matching timer, no layout is set and the menu adds no timer items.
        if (_timer != null)
        {
        	setContentView(R.layout.standardreportview);
	        // _reportItems is inherited and feeds the row adapter below.
	        _reportItems = _timer.CreateTimerInformationReport();
	        
	        setTitle("Timer Information (" + "#" + _timerId + ")");
	        	        
			TextView ri = (TextView) findViewById(R.id.ReportInformation);
			
			if (ri != null)
				ri.setText("Timer Summary");
	        
			ListView li = (ListView) findViewById(R.id.ReportListView);
			
			if (li != null)
				li.setAdapter(new EfficientAdapter(this, _reportItems));
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {
		super.onCreateOptionsMenu(menu);
		
		if (_timer != null)
		{
			// Only one of Stop or Start is offered, chosen from the timer's running state when the
			// menu is built.
			if (_timer.isRunning())
				menu.add(0, MENU_ITEM_STOP_TIMER, 0, "Stop Timer");
			else
				menu.add(0, MENU_ITEM_START_TIMER, 0, "Start Timer");
			
			menu.add(0, MENU_ITEM_FINISH_TIMER, 0, "Finish Timer");
			menu.add(0, MENU_ITEM_DELETE_TIMER, 0, "Delete Timer");
		}				
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
    {
		switch (item.getItemId()) 
        {
        	case MENU_ITEM_START_TIMER:
        		if (_timer != null)
        		{
	        		AlertDialog.Builder builder=new AlertDialog.Builder(this);
	        		
	        		builder.setMessage("Start Timer?");
	
					// Not cancelable, so the dialog closes only through Yes or No.
					builder.setCancelable(false);
	
					builder.setPositiveButton("Yes",
							new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int id) {
										
									// _timer is read when Yes is pressed, and its TimerId is the
									// one that gets started.
									AttemptToStartTimer(_timer.TimerId);
								}
							}
					);
					
					builder.setNegativeButton("No", 
							new DialogInterface.OnClickListener() 
					  {
					    public void onClick(DialogInterface dialog, int id) 
					    {
					    }
					  });
					
					AlertDialog alert=builder.create();
					alert.setTitle("Confirm Start");	
					alert.setIcon(R.drawable.icon);	
					alert.show();
        		}
        		
        		break;
        	case MENU_ITEM_DELETE_TIMER:
        		if (_timer != null)
        		{
	        		AlertDialog.Builder builder=new AlertDialog.Builder(this);
	        		
	        		builder.setMessage("Delete Timer?");
	
					builder.setCancelable(false);
	
					builder.setPositiveButton("Yes",
							new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int id) {
										
									AttemptToDeleteTimer(_timer.TimerId);
								}
							}
					);
					
					builder.setNegativeButton("No", 
							new DialogInterface.OnClickListener() 
					  {
					    public void onClick(DialogInterface dialog, int id) 
					    {
					    }
					  });
					
					AlertDialog alert=builder.create();
					alert.setTitle("Confirm Delete");	
					alert.setIcon(R.drawable.icon);	
					alert.show();
        		}
        		
        		break;
        	case MENU_ITEM_STOP_TIMER:
        		if (_timer != null)
        		{
	        		AlertDialog.Builder builder=new AlertDialog.Builder(this);
	        		
	        		builder.setMessage("Stop Timer?");
	
					builder.setCancelable(false);
	
					builder.setPositiveButton("Yes",
							new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int id) {
										
									AttemptToStopTimer(_timer.TimerId);
								}
							}
					);
					
					builder.setNegativeButton("No", 
							new DialogInterface.OnClickListener() 
					  {
					    public void onClick(DialogInterface dialog, int id) 
					    {
					    }
					  });
					
					AlertDialog alert=builder.create();
					alert.setTitle("Confirm Stop");	
					alert.setIcon(R.drawable.icon);	
					alert.show();
        		}
        		
        		break;
        	case MENU_ITEM_FINISH_TIMER:
        		// Not guarded by _timer, but this item is only added to the menu when _timer is
        		// non-null.
        		Intent myIntent = new Intent(Intent.ACTION_VIEW);
        		myIntent.setClassName(this, TimerFinishView.class.getName());
        		myIntent.putExtra("TimerIdKey", _timerId);
        		
        		startActivityForResult(myIntent, STOP_TIMER_WINDOW);
        		
        		break;
        	default:
        		// Unhandled ids go to super; handled ones return true.
        		return super.onOptionsItemSelected(item);
        }
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Any other request code, or a finish that did not return RESULT_OK, leaves this screen
		// open.
		if ((requestCode == STOP_TIMER_WINDOW) && (resultCode == RESULT_OK))
		{
			//Finish this report view, too
			setResult(RESULT_OK);
			finish();
		}
	}
	
	public void OnBackgroundOperationCompleted(int what)
	{
		// BackgroundActivityCode picks which operation finished; a value matching none of the
		// three cases does nothing.
		switch (BackgroundActivityCode)
		{
			case BACKGROUND_ACTIVITY_DELETE_TIMER:
				// A what of 1 means the operation succeeded; any other value shows the error
				// dialog and keeps the screen open.
				if (what == 1)
				{
					//Delete worked, so finish this screen
					setResult(RESULT_OK);
					finish();
				} else
				{
					ShowErrorDialog("TeltaRio", "Unable to delete timer");
				} 
				
				break;
			case BACKGROUND_ACTIVITY_START_TIMER:
				if (what == 1)
				{
					//Start worked, so finish this screen
					setResult(RESULT_OK);
					finish();
				} else
				{
					ShowErrorDialog("TeltaRio", "Unable to start timer");
				} 
				
				break;
			case BACKGROUND_ACTIVITY_STOP_TIMER:	
				if (what == 1)
				{
					//Stop worked, so finish this screen
					setResult(RESULT_OK);
					finish();
				} else
				{
					ShowErrorDialog("TeltaRio", "Unable to stop timer");
				} 
				
				break;
		}
	}
  
}
