/*
 * Shows the app's main menu as a nine-row list built from three parallel static arrays, and sends
 * each row tap to another screen by its position. Until the question has been asked once, onCreate
 * finds the latest of six sync timestamps in TeltaRioSystem and offers the inherited central sync
 * when it is more than 21 days old. The back action becomes a log-out prompt. onCreate also builds
 * a gesture detector whose listener logs events and claims mostly horizontal scrolls and flings;
 * the interface methods the class itself implements all return false or do nothing.
 */
package teltario.android.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.SuperActivity;

public class HomeMenu extends SuperActivity implements View.OnTouchListener, GestureDetector.OnGestureListener
{
	protected GestureDetector gestures;
	
	/**
	 * Built in onCreate around a LearnGestureListener; _listviewOnTouchListener forwards touch
	 * events to it.
	 */
	private GestureDetector mGestureDetector;
	
	/**
	 * Static, so it outlives this activity instance: once the sync prompt has been shown, later
	 * HomeMenu instances skip the check. It stays false when the latest sync is recent, so the
	 * next onCreate checks again.
	 */
	private static boolean syncQuestionAsked = false;
	
	private View.OnTouchListener _listviewOnTouchListener = new View.OnTouchListener() 
	{
		// Delegate gestures to the mDetector
		@Override
	    public boolean onTouch(View v, MotionEvent event) 
		{
	    	// The detector's result becomes this listener's consumed flag.
	    	return mGestureDetector.onTouchEvent(event);      	
	    }
    };
    
	
	/**
	 * MenuOptions, MenuSubOptions and MenuImage are parallel, so index n holds the title, subtitle
	 * and icon of row n, and OnItemClick maps the same index to a screen. getCount uses
	 * MenuOptions.length, so the other two arrays need at least as many entries; adding or
	 * reordering a row means editing all three arrays and the switch together.
	 */
	private static final String[] MenuOptions = new String[]{"Timers","My Tickets","Unassigned Tickets","Clients",
															"Create Ticket", "Search", "Database", "Settings", "Groups"};
	
	private static final String[] MenuSubOptions = new String[]{"Your Active Timers","Your Assigned Tickets",
																"Tickets not Assigned to any Owner", "Client Info Lookup",
																"Create New Ticket",
																"Search Clients, Contacts, etc...",
																"Synchronize Server and App Databases...",
																"Preferences for Optimal Performance...",
																"Run Scripts on Groups of Computers..."};
	
	/**
	 * Entries are drawable resource ids; getView sets an icon only for a positive id.
	 */
	private static final int[] MenuImage = new int[]{R.drawable.timers, R.drawable.tickets_my, R.drawable.tickets_unassigned, 
											R.drawable.clients, R.drawable.tickets_new, 
											R.drawable.search, R.drawable.database, R.drawable.settings, R.drawable.groups};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		tracker.trackPageView("/HomeMenu");
		
		setContentView(R.layout.homemenu);

		// The adapter reads only the static arrays, so the list is filled before the sync question
		// below is considered.
		ListView li = (ListView)findViewById(R.id.MainMenuListView);
		li.setAdapter(new EfficientAdapter(this));
		ColorDrawable divColor = new ColorDrawable(Color.DKGRAY); 
		li.setDivider(divColor);
		li.setDividerHeight(2);
		li.setOnItemClickListener(_listviewClickListener);
		
		// Create the gesture manager for the listview gesture recognition
		mGestureDetector = new GestureDetector(this, new LearnGestureListener());
		
		if(syncQuestionAsked == false)
		{
			// One-element out-parameter: GetShortestSyncTime writes the year of the latest sync
			// into slot 0 as well as returning the day count.
			int[] lastYear = new int[1];
			int daysSinceLastSync = GetShortestSyncTime(lastYear); 
			// The day count is whole days rounded down, so a sync 21 days and 23 hours ago gives
			// 21 and no prompt, while 22 days prompts.
			if(daysSinceLastSync > 21) // triggers on first load, as well after 3 weeks have elapsed
			{
				// Ask the user if they'd like to update. 
				// Doing this after the list view is populated and presented to the user
				syncQuestionAsked = true; 
				AlertDialog.Builder builder = new AlertDialog.Builder(li.getContext());
				
				// A latest-sync year above 2000 picks the ordinary question; any other year picks
				// the first-run wording.
				if(lastYear[0] > 2000)
				{
					builder.setMessage("Would you like to synchronize with the central database?");
				}
				else
				{
					builder.setMessage("This appears to be the first time the App has run. Synchonize database?");
				}
				
				// Not cancelable, so the dialog closes only through Yes or No.
				builder.setCancelable(false);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) 
					{
						// Yes runs SyncNow; No has an empty handler and only closes the dialog.
						HomeMenu.this.SyncNow();
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				AlertDialog alert = builder.create();
				alert.setTitle("Central Synchronization");
				alert.setIcon(R.drawable.icon);
				alert.show();
			}
		}
	}
	
	private void SyncNow()
    {
		// Thin wrapper so the dialog callback can reach the inherited SyncAllCentralInformation
		// through HomeMenu.this.
		SyncAllCentralInformation();
    }
	
	/**
	 * Keeps a running maximum over six last-update timestamps from TeltaRioSystem, replacing it
	 * only when it is strictly before the next one, then returns the whole days since that
	 * maximum, which is the shortest time since any list was synced. All six dates are expected to
	 * be set, since before is called on or with each of them.
	 */
	private int GetShortestSyncTime(int[] yearArray)
	{
		Date mostRecent = TeltaRioSystem.LastClientListUpdate; 
		
		if(mostRecent.before(TeltaRioSystem.LastScriptListUpdate))
		{
			mostRecent = TeltaRioSystem.LastScriptListUpdate; 
		}
		
		if(mostRecent.before(TeltaRioSystem.LastUserListUpdate))
		{
			mostRecent = TeltaRioSystem.LastUserListUpdate; 
		}
		
		if(mostRecent.before(TeltaRioSystem.LastReportListUpdate))
		{
			mostRecent = TeltaRioSystem.LastReportListUpdate; 
		}
		
		if(mostRecent.before(TeltaRioSystem.LastCustomConfigDownload))
		{
			mostRecent = TeltaRioSystem.LastCustomConfigDownload; 
		}
		
		if(mostRecent.before(TeltaRioSystem.LastGroupListUpdate))
		{
			mostRecent = TeltaRioSystem.LastGroupListUpdate; 
		}
		
		
		// The millisecond difference is divided down to whole days and truncated: 22 days and 3
		// hours is 1,911,600,000 ms, /1000 = 1,911,600 s, /86400 = 22. A timestamp in the future
		// gives zero or a negative count, which never exceeds 21.
		long days = (new Date().getTime() - mostRecent.getTime()) / 1000/*sec*/ / 86400/*secs in a day*/;
		
		// Date.getYear() counts from 1900
		yearArray[0] = mostRecent.getYear() + 1900;
		return (int) days;
	}
	
	/**
	 * Returning false leaves touches that reach the activity unconsumed.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) 
	{
    	return false;
    }
	
	private AdapterView.OnItemClickListener _listviewClickListener = new AdapterView.OnItemClickListener() {
    	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
    		OnItemClick(position);
    	}
    };
    
    /**
     * The position is the row index in the order of the menu arrays; a position outside 0 to 8
     * matches no case and does nothing. Each case opens its target activity by explicit class name
     * with ACTION_VIEW.
     */
    private void OnItemClick(int position)
    {
    	Log.d("OnItemClick", "position:" + position);
    	
    	switch(position)
		{
			case 0:
			{
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setClassName(this, StandardMenuView.class.getName());
				myIntent.putExtra("MenuViewTypeKey", StandardMenuView.MENU_ALL_ACTIVE_TIMERS);
				startActivity(myIntent);
				break;
			}
			case 1:
			{
				// My Tickets requires TeltaRioSystem.ServerVersion of at least 41; older servers
				// get a toast and no navigation.
				if(TeltaRioSystem.ServerVersion >= 41)
				{
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setClassName(this, TicketsListView.class.getName());
					// SelectedOption is true for this row and false for Unassigned Tickets, which
					// opens the same TicketsListView.
					myIntent.putExtra("SelectedOption", true);
					startActivity(myIntent);
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Your version of Teltario Server does not support this operation.", Toast.LENGTH_LONG).show();
				}
				break;
			}
			case 2:
			{
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setClassName(this, TicketsListView.class.getName());
				myIntent.putExtra("SelectedOption", false);
				startActivity(myIntent);
				break;
			}
			case 3:
			{
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setClassName(this, ClientView.class.getName());
				startActivity(myIntent);
				break;
			}
			case 4:
			{
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setClassName(this, TicketEntryView.class.getName());
				startActivity(myIntent);
				break;		
			}
			
			case 5:
			{
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setClassName(this, SearchForm.class.getName());
				startActivity(myIntent);
				break;
			}
				
			case 6: // Sync database
			{
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setClassName(this, StandardMenuView.class.getName());
				myIntent.putExtra("MenuViewTypeKey", StandardMenuView.MENU_DATABASE_OPTIONS);
				startActivity(myIntent);
				break;
			}
			case 7: // Settings
			{
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setClassName(this, AppPreferences.class.getName());
				myIntent.putExtra("MenuViewTypeKey", 1);
				startActivity(myIntent);
				break;
			}
			case 8: // Groups
			{
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setClassName(this, GroupsListTreeView.class.getName());
				startActivity(myIntent);
				break;
			}
		}
    }
    
    /**
     * Overrides the inherited back handler with a confirmation dialog. Only Yes logs out through
     * TeltaRioSystem with the application context and then finishes this activity; No changes
     * nothing.
     */
    @Override
    public void OnBackButton()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Log out of TeltaRio?");
		builder.setCancelable(false);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) 
			{
				TeltaRioSystem.LogoutUser(HomeMenu.this.getApplicationContext());
				
				HomeMenu.this.finish();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle("Log Off");
		alert.setIcon(R.drawable.icon);
		alert.show();
    }
    
	/**
	 * Required by GestureDetector.OnGestureListener and empty, like the other interface methods at
	 * the end of the class.
	 */
	public void onLongPress(MotionEvent e) 
	{
	}

	/**
	 * Listener given to mGestureDetector. Besides logging, it claims every down and single tap,
	 * and it accepts a scroll or fling only when its horizontal part is more than ten times its
	 * vertical part; onShowPress and onLongPress only log.
	 */
	class LearnGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		public boolean onSingleTapUp(MotionEvent ev) 
		{
			Log.d("onSingleTapUp", ev.toString());
			return true;
		}

		public void onShowPress(MotionEvent ev) 
		{
			Log.d("onShowPress", ev.toString());
		}

		public void onLongPress(MotionEvent ev) 
		{
			Log.d("onLongPress", ev.toString());
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
		{
			boolean retVal = false;
			Log.d("onScroll", e1.toString());
			Log.d("onScroll", e2.toString());
			Log.d("onScroll", "dX:" + distanceX + "     dY:" + distanceY);

			// Magnitudes are compared, so direction does not matter. For example, dX -50 and dY 4
			// give x 50 and y 4, and 50/10 = 5 > 4 claims the scroll, while dY 6 would reject it.
			float x = distanceX > 0 ? distanceX : -distanceX; 
			float y = distanceY > 0 ? distanceY : -distanceY; 
			
			Log.d("onScroll", "x:" + x + "     y:" + y);
			
			// Dominant movement is in x direction
			if(x / 10.0 > y)
			{
				Log.d("onScroll", "Recognized scroll in x direction");
				retVal = true;
			}
			
			return retVal;
		}

		public boolean onDown(MotionEvent ev) 
		{
			Log.d("onDown", ev.toString());
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
		{
			boolean retVal = false;
			
			Log.d("onFling", e1.toString());
			Log.d("onFling", e2.toString());
			Log.d("onFling", "vX:" + velocityX + "     vY:" + velocityY);
			
			float x = velocityX > 0 ? velocityX : -velocityX; 
			float y = velocityY > 0 ? velocityY : -velocityY; 
			
			Log.d("onFling", "x:" + x + "     y:" + y);
			// Same ten-to-one rule on velocities: vX 1200 and vY -100 give 120 > 100, so the fling
			// is claimed.
			if(x / 10.0 > y)
			{
				Log.d("onFling", "Recognized fling in x direction");
				retVal = true; 
			}
			
			return retVal;
		}
	};
	
	// This OnTouch, OnGesture implementation is unused
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Adapter over the static menu arrays; items and ids are just positions, so it holds no state
	 * besides the inflater.
	 */
	private static class EfficientAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflator;
	    
	    public EfficientAdapter(Context context) 
	    {
        	// Cache the LayoutInflate to avoid asking for a new one each time.
        	mInflator = LayoutInflater.from(context);
	    }
	    
	    // The number of items in the list is determined by the number of menu options.
	    public int getCount() 
	    {
	    	return MenuOptions.length;
	    }
	    
	    // Since the data comes from an array, just returning the index is sufficient to get at the data. 
	    public Object getItem(int position)
	    {
	    	return position;
	    }
	    
	    // Use the array index as a unique id.
	    public long getItemId(int position) 
	    {
	    	return position;
	    }
	    
	    // Make a view to hold each row.
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	// A ViewHolder keeps references to children views to avoid unneceessary calls to findViewById() on each row.
	        ViewHolder holder;
	
	        // When convertView is not null, we can reuse it directly, there is no need to reinflate it. 
	        // We only inflate a new View when the (null) condition is true.
	        if (convertView == null) 
	        {
	            // Inflated with a null parent, so the ListView supplies no layout parameters at
	            // inflation time.
	            convertView = mInflator.inflate(R.layout.homemenulistitemview, null);
	
	            // Creates a ViewHolder and store references to the children views
	            // we want to bind data to.
	            holder = new ViewHolder();
	    
	            holder.OptionTitle = (TextView)convertView.findViewById(R.id.OptionTitle);
	            holder.OptionSubTitle = (TextView)convertView.findViewById(R.id.OptionSubTitle);
	            holder.ImageHolder = (ImageView)convertView.findViewById(R.id.MenuImage); 
	            holder.ImageMenuSelectionIndicator = (ImageView)convertView.findViewById(R.id.SelectIndicator);
	            
	            convertView.setTag(holder);
	        } 
	        else 
	        {
	            // Get the ViewHolder back to get fast access to the TextViews.
	            holder = (ViewHolder) convertView.getTag();
	        }
	      	// Bind the data efficiently with the holder.
	    	holder.OptionTitle.setText(MenuOptions[position]);
	    	holder.OptionSubTitle.setText(MenuSubOptions[position]);
	    	
	    	if(MenuImage[position] > 0)
	    	{
	    		holder.ImageHolder.setImageResource(MenuImage[position]);
	    	} 
	    	
	    	// Odd positions get light gray and even ones white, so row 3 is gray and row 4 white.
	    	// The colour is set on every bind because a recycled view carries its previous row's
	    	// colour.
	    	convertView.setBackgroundColor((position & 1) == 1 ? Color.LTGRAY : Color.WHITE);
	    	// Every row gets the same indicator image.
	    	holder.ImageMenuSelectionIndicator.setImageResource(R.drawable.icon_cat); 
	        
	    	return convertView;
		}
	}
}
