/*
 * Shows either the user's tickets or the unassigned tickets as a sorted, paged list, and opens a
 * ticket's report when a row is tapped. The SelectedOption extra picks the mode, which stays fixed
 * for the activity's life. Loading goes through the inherited GetAllTickets or
 * GetUnsupportedTickets. FillTicketList then copies the matching shared TeltaRioSystem list into
 * _ticketList, which EfficientAdapter reads directly. Paging, the Refresh menu item and a return
 * from the ticket report all repeat the same load-then-fill step, and
 * OnBackgroundOperationCompleted refills the list and rebinds it.
 */
package teltario.android.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.LinkedList;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.labtechobjects.TeltaRioTicket;
import teltario.android.utility.Logging;
import teltario.android.utility.SuperActivity;

public class TicketsListView extends SuperActivity
{
	/**
	 * Refresh is the only menu item id this class adds.
	 */
	public static final int MENU_ITEM_REFRESH = Menu.FIRST;
	
	/**
	 * Owned by the activity and handed to EfficientAdapter by reference; FillTicketList clears and
	 * refills this same object rather than replacing it.
	 */
	private LinkedList<TeltaRioTicket> _ticketList = new LinkedList<TeltaRioTicket>();
	/**
	 * True for the user's tickets, false for unassigned ones; set once in onCreate and passed on
	 * to the ticket report.
	 */
	private boolean isUserTickets = false;
	
	private TextView pageTitle;
	private ImageView previousPage;
	private ImageView nextPage;
	
	
	/**
	 * Copies the shared TeltaRioSystem list for the current mode into _ticketList, then sorts the
	 * copy, so the shared list keeps its order.
	 */
	public void FillTicketList()
	{
		int i;
		
		// Clearing first keeps repeated fills from stacking duplicates of the same tickets.
		_ticketList.clear();
		
		if (isUserTickets == true)
		{
			for(i=0; i<TeltaRioSystem.Tickets.size(); i++)
				_ticketList.add(TeltaRioSystem.Tickets.get(i));
		} else 
		{
			for(i=0; i<TeltaRioSystem.UnassignedTickets.size(); i++)
				_ticketList.add(TeltaRioSystem.UnassignedTickets.get(i));
		}
		
		Collections.sort(_ticketList, TeltaRioSystem.TicketComparator);
	}

    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        tracker.trackPageView("/TicketsListView");
        Logging.LogDebugString("TicketsListView", "In TicketListView onCreate");
        
        Intent i = getIntent();
        // getExtras() must be non-null, so the starting intent has to carry extras; a missing
        // SelectedOption reads as false and selects unassigned tickets.
        isUserTickets = i.getExtras().getBoolean("SelectedOption");
        
        if (isUserTickets == true)
		{
        	setTitle("My Tickets");
			// The load runs before setContentView, which works because FillTicketList touches no
			// views; only a false return fills the list here, while OnBackgroundOperationCompleted
			// also refills it.
			if (GetAllTickets(false) == false)
				FillTicketList();
		} else
		{
			setTitle("Unassigned Tickets");
			if (GetUnsupportedTickets(false) == false)
				FillTicketList();
		}
        
        setContentView(R.layout.ticketlistview);
        previousPage = (ImageView) findViewById(R.id.backButton);
		nextPage = (ImageView) findViewById(R.id.forwardButton);
		pageTitle =  (TextView) findViewById(R.id.PageNumber);
		previousPage.setOnClickListener(navButtonListener);
		nextPage.setOnClickListener(navButtonListener);
        
        ListView li = (ListView) findViewById(R.id.MainMenuListView);
    	li.setAdapter(new EfficientAdapter(this, _ticketList));
        ColorDrawable divColor = new ColorDrawable(Color.DKGRAY);
        li.setDivider(divColor);
        li.setDividerHeight(2);
        li.setOnItemClickListener(_listviewClickListener);
        // While the adapter reports zero rows, the ListView shows no_data_txt instead.
        li.setEmptyView(findViewById(R.id.no_data_txt));
    }
    
    private AdapterView.OnItemClickListener _listviewClickListener = new AdapterView.OnItemClickListener() 
	{
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
      {
          OnItemClick(position);
      }
    };
    
    private void OnItemClick(int position)
    {
		 
		// Ignores positions outside _ticketList, so an index past the end never reaches get().
		if (position < 0 || position >= _ticketList.size())
			return;
		
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		myIntent.setClassName(this, TicketInfoReportView.class.getName());
		myIntent.putExtra("TicketIdKey", _ticketList.get(position).TicketId);
		
		if (isUserTickets == true)
		{
			myIntent.putExtra("ReportTitle", "My Ticket Information");
		} else
		{
			myIntent.putExtra("ReportTitle", "Unassigned Ticket Information");
		}
		
		// A ticket named "Backup" gives "Backup Entries".
		myIntent.putExtra("ReportInformation", _ticketList.get(position).TicketName + " Entries");
		myIntent.putExtra("SelectedOption", isUserTickets);
		
		// Request code 0 is the value onActivityResult checks to reload the list when the report
		// closes.
		if (isUserTickets == true)
			startActivityForResult(myIntent, 0);
		else
			startActivityForResult(myIntent, 0);
	}
    
    public void OnBackgroundOperationCompleted(int what)
    {
    	FillTicketList();
    	
    	if (_ticketList.size() == 0)
    	{
			// With no tickets, the list's empty view shows this text; the paging buttons stay.
			((TextView) findViewById(R.id.no_data_txt)).setText("No Tickets Found");
    	}
    	ListView li = (ListView) findViewById(R.id.MainMenuListView);
    	// A fresh adapter over the refilled list makes the ListView redraw with the new contents.
    	li.setAdapter(new EfficientAdapter(this, _ticketList));
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {
		menu.add(0, MENU_ITEM_REFRESH, 0, "Refresh").setIcon(R.drawable.lt_refresh);
		
		super.onCreateOptionsMenu(menu);
		
		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
    {
    	if (isUserTickets == true)
		{
    		switch (item.getItemId()) 
	        {
	        	case MENU_ITEM_REFRESH:
	        		GetAllTickets(true);
	        		break;
	        }
		} else 
		{
			switch (item.getItemId()) 
	        {
	        	case MENU_ITEM_REFRESH:
	        		GetUnsupportedTickets(true);
	        		break;
	        }
		}
		
		// Every item is passed to super after handling, so super also sees Refresh.
		return super.onOptionsItemSelected(item);
	}
    
    private View.OnClickListener navButtonListener = new View.OnClickListener() 
    {
 	   public void onClick(View v) 
 	   {
 		   // Each button must carry a tag, since toString() is called on it; matches() needs the
 		   // whole tag to equal "back", and any other tag takes the forward path.
 		   if (v.getTag().toString().matches("back")) 
 		   {
 			   // Page 1 is the floor, so back on the first page does nothing.
 			   if (currentTicketPage != 1)
 			   {
 				   currentTicketPage--;
 				   pageTitle.setText("Page " + currentTicketPage);
 				   
 				   if (isUserTickets == true)
 				   {
 					  if (GetAllTickets(true) == false)
 						  FillTicketList();
 				   } else
 				   {
 					  if (GetUnsupportedTickets(true)==false)
 						  FillTicketList();
 				   }
 			   }
			} else 
			{
				// A full page suggests more tickets exist: with PreferencesFetchReturnCount of 20,
				// a 20-ticket list allows the next page, but 13 tickets means this is the last
				// page and forward does nothing.
				if (_ticketList.size() == TeltaRioSystem.PreferencesFetchReturnCount)
				{
					// The page number changes before the reload call, so that call runs with the
					// new page already set.
					currentTicketPage++;
	 			    pageTitle.setText("Page " + currentTicketPage);
	 			    
	 			    if (isUserTickets == true)
	 				{
	 					  if (GetAllTickets(true)==false)
							  FillTicketList();
	 				} else
	 				{
	 					 if (GetUnsupportedTickets(true)==false)
							  FillTicketList();
	 				}
				}
			}
 	   }
 	};
 	
 	/**
 	 * Static, so it holds no hidden reference to the activity; it reads whatever list it was given
 	 * at construction.
 	 */
 	private static class EfficientAdapter extends BaseAdapter 
	{
        private LayoutInflater mInflator;
        private LinkedList<TeltaRioTicket> _ticketList = null;		
        
        public EfficientAdapter(Context context, LinkedList<TeltaRioTicket> actualList) 
        {
            mInflator = LayoutInflater.from(context);
            _ticketList = actualList;
        }
        
        public int getCount() 
        {
            return _ticketList.size();
        }

        public Object getItem(int position) 
        {
            // getItem and getItemId both return the position itself; clicks resolve tickets by
            // indexing _ticketList with it.
            return position;
        }

        public long getItemId(int position) 
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) 
        {
            
        	ViewHolder holder;
            
            // A null convertView means no recycled row is available, so one is inflated and its
            // children are cached in a ViewHolder tag; recycled rows reuse that holder.
            if (convertView == null) 
            {
                convertView = mInflator.inflate(R.layout.homemenulistitemview, null);

                holder = new ViewHolder();
                
                holder.ImageHolder = (ImageView) convertView.findViewById(R.id.MenuImage);
                holder.OptionTitle = (TextView) convertView.findViewById(R.id.OptionTitle);
                holder.OptionSubTitle = (TextView) convertView.findViewById(R.id.OptionSubTitle);
                holder.ImageMenuSelectionIndicator = (ImageView) convertView.findViewById(R.id.SelectIndicator);
                
                convertView.setTag(holder);
            } else 
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.UniqueId = _ticketList.get(position).TicketId;
    	    holder.OptionTitle.setText(_ticketList.get(position).TicketName);
    	    holder.OptionSubTitle.setText("Client: " + _ticketList.get(position).ClientName + "\nStatus: " + _ticketList.get(position).TicketStatus);
    	    holder.ImageMenuSelectionIndicator.setImageResource(R.drawable.icon_cat);
    	    holder.ImageHolder.setImageResource(R.drawable.doc);

    	    // Row shading alternates by parity: position 0 is light gray, 1 is white, 2 is light
    	    // gray again.
    	    convertView.setBackgroundColor( ((position &1) == 1) ? Color.WHITE : Color.LTGRAY );
    	    
            return convertView;
        }
    }
 	
 	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		 // Reloads after the ticket report opened from OnItemClick returns, whatever its result
		 // code.
		 if(requestCode == 0)
		 {
			if (isUserTickets == true)
			{
				if (GetAllTickets(true)==false)
					FillTicketList();
			} else if (GetUnsupportedTickets(true)==false)
				  FillTicketList();
		 }
	}
    
}
