/*
 * Shows the details of one ticket as a report list and offers ticket actions through the options
 * menu. onCreate reads the ticket id and a flag that says whether to search the user's tickets or
 * the unassigned tickets. It then calls GetTicketInformation; if that returns false the report is
 * built at once, otherwise on a later completion. Menu choices start the timer, parts, quote or
 * finish views, or fill the selection list with users. A chosen user goes to AssignTicket, and an
 * assign result with what of 1 closes this view with RESULT_OK. Views started for a result close
 * this one when they return; tapping a report row opens the matching ticket data entry.
 */
package teltario.android.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;

import teltario.android.R;
import teltario.android.labtechobjects.DataHolder;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.labtechobjects.TeltaRioTicket;

//***************************************************************************************************************************
public class TicketInfoReportView extends StandardReportView
{
    //***************************************************************************************************************************
    public static final int MENU_ITEM_ADD_TIMER           = 1;
	/**
	 * Menu item ids; each is matched again in onOptionsItemSelected.
	 */
	public static final int MENU_ITEM_ASSIGN_USER         = 2;
	public static final int MENU_ITEM_REASSIGN            = 3;
	public static final int MENU_ITEM_ADD_PARTS_REQUEST   = 4;
	public static final int MENU_ITEM_ADD_QUOTES_REQUEST  = 5;
	public static final int MENU_ITEM_FINISH_TICKET	      = 6;
    /**
     * Used both as the request code for child views and as the what value passed when the report
     * is built directly.
     */
    private static final int VIEW_TICKET = 0;
    
    //***************************************************************************************************************************

	TeltaRioTicket _ticket = null;
	int 		  _ticketId = -1;
	/**
	 * Chooses both the ticket lookup in onCreate and which menu items are offered.
	 */
	private boolean _isUserTicket = false;
	//***************************************************************************************************************************
	public void onCreate(Bundle savedInstanceState) 
	{
		 Intent i = getIntent();
		 
		 // Receiving the Data
		 Bundle b = i.getExtras();
		 // There is no default here, so a missing extra reads as 0.
		 _ticketId = b.getInt("TicketIdKey");
		 // A missing flag reads as false, which selects the unassigned-ticket lookup.
		 _isUserTicket = b.getBoolean("SelectedOption");
		 if(_isUserTicket)
		 {
			_ticket = TeltaRioSystem.FindTicketById(_ticketId);
		 }
		 else
		 {
			 _ticket = TeltaRioSystem.FindUnassignedTicketById(_ticketId);
		 }
		 // If the lookup fails, no report is built and the menu adds no ticket items.
		 if( _ticket != null )
		 {
			
			 if( GetTicketInformation(_ticket, false) == false )
			 {
				 // The ticket information request returned false, so build the view directly.
				 OnBackgroundOperationCompleted(VIEW_TICKET);
			 }
		 }
		 
		 super.onCreate(savedInstanceState);
		 tracker.trackPageView("/TicketInfoReportView");
	}
	
    @Override
	public void OnBackgroundOperationCompleted(int what)
	{
	    // The base handler runs first, before this view reacts to the result.
	    super.OnBackgroundOperationCompleted(what);
        
        // An assignment result (BACKGROUND_ACTIVITY_ASSIGN_TICKET). Every other code, including the first load, rebuilds
        // the report.
        switch(BackgroundActivityCode) 
        {
        	case BACKGROUND_ACTIVITY_ASSIGN_TICKET:
        		// A what of 1 is treated as a successful assignment.
        		if( what == 1 )
        		{
        			// A toast, unlike a dialog, stays in sight after this view closes.
        			Toast.makeText(this, "Ticket has been assigned - refreshing...", Toast.LENGTH_LONG).show();
        			// RESULT_OK tells the caller that the ticket was assigned.
        			setResult(RESULT_OK);
        			finish();
        		}
        		else
        		{
        			ShowErrorDialog("Error Assigning Ticket", "Unable to assign ticket");
        		}
            break;
            default:
                if( _ticket != null )
                {
                    // The layout is set again on every rebuild, so the list and the info text
                    // start fresh.
                    setContentView(R.layout.standardreportview);
                    TextView info = (TextView) findViewById(R.id.ReportInformation);
                    info.setText("");
                    _reportItems = _ticket.CreateTicketInformationReport();
                    
                    ListView li = (ListView) findViewById(R.id.ReportListView);
                    // Row taps reach OnItemClick through this listener.
                    li.setOnItemClickListener(_listviewClickListener);
                    li.setAdapter(new EfficientAdapter(this, _reportItems));
                    

                }  
                break;
        }
	}
	//***************************************************************************************************************************
	// Create application menu
    @Override    
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	super.onCreateOptionsMenu(menu);
    	
    	if( _ticket != null )
    	{
        	// A user ticket gets actions only while it is open. A closed one gets no ticket items,
        	// and an unassigned ticket gets only Assign User.
        	if(_isUserTicket)
        	{
	        	if(_ticket.isTicketOpen())
	        	{
	        		menu.add(0, 	MENU_ITEM_ADD_TIMER, 	0, "Add Timer");
	        		menu.add(0, 	MENU_ITEM_REASSIGN, 		0, "Reassign");
	        		menu.add(0, 	MENU_ITEM_ADD_PARTS_REQUEST, 0, "Request Part");
	        		menu.add(0, 	MENU_ITEM_ADD_QUOTES_REQUEST, 0, "Request Quote");
	        		menu.add(0, 	MENU_ITEM_FINISH_TICKET, 	0, "Finish Ticket");
	        	}
        	}
        	else
        	{
        		menu.add(0, MENU_ITEM_ASSIGN_USER, 0, "Assign User");	
        	}
    	}

    	// Returns true so the menu is shown even when no items were added.
    	return true;
    }
    
    //***************************************************************************************************************************
	// Called when Report is selected for a ticket
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// Stays false when there is no ticket, so the selection is reported as not handled.
    	boolean handledItemSelection = false;
    	
    	if( _ticket != null )
    	{
	    	Intent myIntent = null;
	    	switch (item.getItemId()) 
	        {
	    		case MENU_ITEM_ADD_TIMER:
	                myIntent = new Intent(Intent.ACTION_VIEW);
	                myIntent.setClassName(this, TimerEntryView.class.getName());
	                myIntent.putExtra("TicketIdKey", _ticket.TicketId);
	                startActivity(myIntent);
	                // Started without a result, so this view stays open after the timer view
	                // closes.
	                return true;
	    			
	    		case MENU_ITEM_ASSIGN_USER:
	    			// Every user is offered for an unassigned ticket.
	    			_dataHolderList.clear();
	    			for(int i = 0; i < TeltaRioSystem.Users.size(); i++)
	    			{
	    				DataHolder dh = new DataHolder();
	    				dh.Text = TeltaRioSystem.Users.get(i).Name;
	    				dh.Id = TeltaRioSystem.Users.get(i).Id;
	    				_dataHolderList.add(dh);
	    			}
	    			
	    			if( _dataHolderList.size() == 0 )
	    			{
	    				ShowErrorDialog("User Assignment", "No Users found");
	    				return true;
	    			}
	    			else
	    			{
	    				Collections.sort(_dataHolderList, DataHolder.DataTextComparator);
	    				_standardDialogTitle = "Assign Ticket To:";
	    				SuperShowDialog(CUSTOM_DIALOG_DATA_SELECTION);
	    			}
	    			 
	    			break;
	    			
	    		case MENU_ITEM_REASSIGN:
	    			_dataHolderList.clear();
	    			for(int i = 0; i < TeltaRioSystem.Users.size(); i++)
	    			{
	    				// Reassigning leaves out the logged-in user, who already has the ticket.
	    				if(TeltaRioSystem.Users.get(i).Id != TeltaRioSystem.LoginUserId)
	    				{
	    					DataHolder dh = new DataHolder();
		    				dh.Text = TeltaRioSystem.Users.get(i).Name;
		    				dh.Id = TeltaRioSystem.Users.get(i).Id;
		    				_dataHolderList.add(dh);
	    				}
	    				
	    			}
	    			
	    			if( _dataHolderList.size() == 0 )
	    			{
	    				ShowErrorDialog("User Assignment", "No Users found");
	    				return true;
	    			}
	    			else
	    			{
	    				Collections.sort(_dataHolderList, DataHolder.DataTextComparator);
	    				_standardDialogTitle = "Reassign Ticket To:";
	    				SuperShowDialog(CUSTOM_DIALOG_DATA_SELECTION);
	    			}
	    			
	    			break;
	    		case MENU_ITEM_ADD_PARTS_REQUEST:	 
	                myIntent = new Intent(Intent.ACTION_VIEW);
	                myIntent.setClassName(this, TicketPartsRequestView.class.getName());
	                myIntent.putExtra("TicketIdKey", _ticket.TicketId);
	                // Started for a result with VIEW_TICKET, so onActivityResult closes this view
	                // when the request view returns.
	                this.startActivityForResult(myIntent, TicketInfoReportView.VIEW_TICKET);
	                return true;
	    		
	    		case MENU_ITEM_ADD_QUOTES_REQUEST:	
	                myIntent = new Intent(Intent.ACTION_VIEW);
	                myIntent.setClassName(this, TicketQuoteRequestView.class.getName());
	                myIntent.putExtra("TicketIdKey", _ticket.TicketId);
	                this.startActivityForResult(myIntent, TicketInfoReportView.VIEW_TICKET);
	                return true;
	    		
	    		case MENU_ITEM_FINISH_TICKET:	
	    			// Servers below version 50 are refused here with a toast instead of opening
	    			// the finish view.
	    			if(TeltaRioSystem.ServerVersion < 50)
	    			{
	    				Toast.makeText(getApplicationContext(), "Your version of Teltario Server does not support this operation.", Toast.LENGTH_LONG).show(); 
	    				return true;
	    			}
	    			else
	    			{
		                myIntent = new Intent(Intent.ACTION_VIEW);
		                myIntent.setClassName(this, FinishTicketView.class.getName());
		                myIntent.putExtra("TicketIdKey", _ticket.TicketId);
		                myIntent.putExtra("TicketName", _ticket.TicketName);
		                this.startActivityForResult(myIntent, TicketInfoReportView.VIEW_TICKET);
	    			}
	                break;
	                
	    		default:
	    			break;
	        	}
	    	
	    	// Reached only by the cases that break; the cases that return true skip the base
	    	// handler.
	    	handledItemSelection = super.onOptionsItemSelected(item);
    	}
    	
    	return handledItemSelection;
    }
    
    @Override
    protected void onDataSelected(int index)
    {
    	if( _ticket != null )
    	{
	    	// Both branches make the same call; only the user list built in onOptionsItemSelected
	    	// differs.
	    	if(!_isUserTicket)
	    	{
				 if( ((index >= 0) && (index < _dataHolderList.size())) )
				 {
					 int userId = _dataHolderList.get(index).Id;
					 AssignTicket(userId, _ticket.TicketId);
				 }
            }
	    	//if a user is trying to reassign a ticket
	    	else
	    	{
				 if( ((index >= 0) && (index < _dataHolderList.size())) )
				 {
					 int userId = _dataHolderList.get(index).Id;
					 AssignTicket(userId, _ticket.TicketId);
				 }
            }
			 
		 }
    }
	//*****************************************************************************************************	
	protected void OnItemClick(int position)
	{	
		Log.i( "TicketInfoReportView", "Click: " + position );  
		if( _ticket != null )
		{
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setClass(this, TicketDataReportView.class);
	        // The row position is used directly as an index into TicketData, so row n opens entry
	        // n.
	        intent.putExtra("TicketDataIdKey", _ticket.TicketData.get(position).TicketDataId);
	        intent.putExtra("TicketIdKey", _ticket.TicketId);
	        startActivity(intent);		
		}
        
        super.OnItemClick(position);
	}
	//*****************************************************************************************************
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{
        // Any result code for VIEW_TICKET closes this view, whether the child view succeeded or
        // was cancelled.
        if( requestCode == VIEW_TICKET )
        {
	        finish();
        }
    }
	//*****************************************************************************************************	
}
