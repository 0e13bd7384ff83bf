/*
 * One activity shows one of several list menus, picked by the MenuViewTypeKey extra of the
 * launching intent: database sync, computer or mobile device actions, script pickers for a
 * computer, client or group, and the active timers. onCreate reads the extras, SetupMenu resolves
 * the target object from the shared TeltaRioSystem collections and fills _menuItems, and
 * EfficientAdapter draws rows straight from that list. A tap goes to OnItemClick, which either
 * starts another activity with ids in its extras or starts a download or command handled by
 * SuperActivity. When that work ends, OnBackgroundOperationCompleted rebuilds the list or the
 * status label. Computer views also run a one-second Handler task that redraws the status banner,
 * and script favorites are routed back to OnItemClick by script id.
 */
package teltario.android.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import teltario.android.R;
import teltario.android.labtechobjects.DataHolder;
import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioComputer;
import teltario.android.labtechobjects.TeltaRioGroup;
import teltario.android.labtechobjects.TeltaRioMobileDevice;
import teltario.android.labtechobjects.TeltaRioScript;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.labtechobjects.TeltaRioTimer;
import teltario.android.utility.SuperActivity;

/**
 * Each instance shows one menu kind, fixed in onCreate by menuViewType. Every later callback
 * switches on that value, so the id and assigned-object fields only hold values for the kinds that
 * read them.
 */
public class StandardMenuView extends SuperActivity {
	
	/**
	 * Package id used only to build the store link in showDownloadDialog; the check for an
	 * installed viewer matches the app label instead.
	 */
	private static final String VNC_PACKAGE = "android.androidVNC";
	
	/**
	 * Values of the MenuViewTypeKey extra. When the key is absent, onCreate falls back to
	 * MENU_DATABASE_OPTIONS.
	 */
	public final static int MENU_DATABASE_OPTIONS			= 1;
	public final static int MENU_COMPUTER_OPTIONS			= 2;
	public final static int MENU_RUN_SCRIPT_ON_COMPUTER		= 3;
	public final static int MENU_ALL_ACTIVE_TIMERS			= 4;
	public final static int MENU_RUN_SCRIPT_AGAINST_CLIENT	= 5;
	public final static int MENU_SEARCHED_COMPUTER_OPTIONS	= 6;
	public final static int MENU_RUN_SCRIPT_ON_GROUP		= 7;
	public final static int MENU_MOBILE_DEVICE_OPTIONS		= 8;
	
	/**
	 * Options-menu item ids, passed to Menu.add and matched in onOptionsItemSelected. They reuse
	 * the numbers of the view types but form a separate range.
	 */
	public final static int MENU_ITEM_REFRESH				= 1;
	
	public final static int MENU_ITEM_FAVORITES				= 2;
	public final static int MENU_ITEM_FAST_TALK_ON			= 3;
	public final static int MENU_ITEM_FAST_TALK_OFF			= 4;
	
	public final static int WINDOW_ALL_TIMERS				= 1;
	
	/**
	 * EfficientAdapter holds this same list and OnItemClick indexes it by list position, so any
	 * sort must happen before the list is shown and clicked.
	 */
	protected LinkedList<StandardMenuItem> _menuItems 		= new LinkedList<StandardMenuItem>();
	private     int                        currentSelectedPosition 	= -1;
	
	/**
	 * Stays -1 until onCreate reads the extra.
	 */
	private int				menuViewType = -1;
	// Optional Assignments
	private int				ClientId = -1;
    private int 			ComputerId = -1;
    private int				LocationId = -1;
    private int				CreateCounter = 0;
    private int				GroupId = 0;
    private int				MobileDeviceId = -1;
    
    protected boolean		isComputerOnline = false;
    private Handler			timerHandler;
    
    /**
     * Resolved from the ids in SetupMenu and left null when a lookup fails; several click handlers
     * test for null before they use them.
     */
    TeltaRioComputer 		assignedComputer = null;
    TeltaRioClient			assignedClient = null;
    TeltaRioGroup			assignedGroup = null;
    TeltaRioMobileDevice		assignedMobileDevice = null;
    
    /**
     * Labels that AddCustomization inserts at the top of MainLayout; they stay null in views that
     * show no status.
     */
    TextView				_textViewComputerStatus = null;
    TextView				_textViewMobileDeviceStatus = null;
	
	/**
	 * Clears the list first, so the same call can refresh counts and dates after a download. Each
	 * subtitle shows the stored count and the last download time, or "Never" when that time is
	 * epoch zero; 12 stored clients never downloaded give "Current Count: 12" and "Last Download:
	 * Never".
	 */
	private void CreateDatabaseOptionsMenu() {
		_menuItems.clear();
		String s = "Download and Store All Clients\nCurrent Count: " + Integer.toString(TeltaRioSystem.Clients.size()) +
        "\nLast Download: " + (TeltaRioSystem.LastClientListUpdate.getTime() == 0 ? "Never" : TeltaRioSystem.LastClientListUpdate);
		// OnItemClick maps positions 0 to 5 in this order to client, script, user, report,
		// configuration and group downloads. Type 2 shows the down-arrow indicator.
		_menuItems.add(new StandardMenuItem("Synchronize Clients", s, R.drawable.clients, StandardMenuItem.MENU_ITEM_TYPE_DOWNLOAD));
		
		s = "Download and Store All Scripts\nCurrent Count: " + Integer.toString(TeltaRioSystem.Scripts.size()) +
        "\nLast Download: " + (TeltaRioSystem.LastScriptListUpdate.getTime() == 0 ? "Never" : TeltaRioSystem.LastScriptListUpdate);
		_menuItems.add(new StandardMenuItem("Synchronize Scripts", s, R.drawable.scripts, StandardMenuItem.MENU_ITEM_TYPE_DOWNLOAD));
		
		s = "Download and Store All Users\nCurrent Count: " + Integer.toString(TeltaRioSystem.Users.size()) +
        "\nLast Download: " + (TeltaRioSystem.LastUserListUpdate.getTime() == 0 ? "Never" : TeltaRioSystem.LastUserListUpdate);
		_menuItems.add(new StandardMenuItem("Synchronize Users", s, R.drawable.contact, StandardMenuItem.MENU_ITEM_TYPE_DOWNLOAD));
		
		s = "Download and Store All Reports\nCurrent Count: " + Integer.toString(TeltaRioSystem.Reports.size()) +
        "\nLast Download: " + (TeltaRioSystem.LastReportListUpdate.getTime() == 0 ? "Never" : TeltaRioSystem.LastReportListUpdate);
		_menuItems.add(new StandardMenuItem("Synchronize Reports", s, R.drawable.reports_2, StandardMenuItem.MENU_ITEM_TYPE_DOWNLOAD));
		
		s = "Download and Store Custom Configuration\nCurrent Count: " + Integer.toString(TeltaRioSystem.TimerCategories.size()) +
        "\nLast Download: " + (TeltaRioSystem.LastCustomConfigDownload.getTime() == 0 ? "Never" : TeltaRioSystem.LastCustomConfigDownload);
		_menuItems.add(new StandardMenuItem("Synchronize Configuration", s, R.drawable.settings, StandardMenuItem.MENU_ITEM_TYPE_DOWNLOAD));
		
		s = "Download and Store All Groups\nCurrent Count: " + Integer.toString(TeltaRioSystem.AllGroups.size()) +
        "\nLast Download: " + (TeltaRioSystem.LastGroupListUpdate.getTime() == 0 ? "Never" : TeltaRioSystem.LastGroupListUpdate);
		_menuItems.add(new StandardMenuItem("Synchronize Groups", s, R.drawable.groups, StandardMenuItem.MENU_ITEM_TYPE_DOWNLOAD));
	}
	
	/**
	 * Builds one row per timer, in the order of TeltaRioSystem.Timers, with a play or stop icon
	 * chosen by isRunning. The tag keeps TimerId, which OnItemClick passes to the report screen.
	 * An empty collection leaves the list empty and shows an error dialog.
	 */
	private void CreateAllActiveTimersMenu() {
        Iterator<TeltaRioTimer> i     = TeltaRioSystem.Timers.iterator();
        TeltaRioTimer t 		         = null;
        StandardMenuItem smi	     = null;
        _menuItems.clear();
        
        while (i.hasNext()) {
            t = i.next();
            smi = new StandardMenuItem("Client " + t.ClientName, t.DescribeTimer(), (t.isRunning() ? R.drawable.play : R.drawable.stop), StandardMenuItem.MENU_ITEM_TYPE_STANDARD);
            smi.setTag(t.TimerId);
            
            _menuItems.add(smi);
        }
        if (_menuItems.size() == 0)
    		ShowErrorDialog("Active Timers", "No active timers found");
	}
	
	/**
	 * Appends without clearing; it is called only from SetupMenu, on a fresh list. OnItemClick
	 * treats positions 0 to 3 as info, run script, Wake-On-LAN and VNC. Image id 0 makes the
	 * adapter skip the icon for the Wake-On-LAN row.
	 */
	private void CreateComputerOptionsMenu() {
		_menuItems.add(new StandardMenuItem("View Information"         , "Users, Last Use, Status...", R.drawable.info, StandardMenuItem.MENU_ITEM_TYPE_STANDARD));
		_menuItems.add(new StandardMenuItem("Run Script"               , "Execute a script...", R.drawable.scripts, StandardMenuItem.MENU_ITEM_TYPE_STANDARD));
		_menuItems.add(new StandardMenuItem("Wake On Lan"              , "Send Wakeup Command...", 0, StandardMenuItem.MENU_ITEM_TYPE_STANDARD));
		_menuItems.add(new StandardMenuItem("Lab VNC"                  , "Remotely access computer...", R.drawable.vncvga, StandardMenuItem.MENU_ITEM_TYPE_STANDARD));
	}
	
	/**
	 * Row order matters: OnItemClick treats position 0 as the information report and position 1 as
	 * the map view.
	 */
	private void CreateMobileDeviceOptionsMenu() {
		_menuItems.add(new StandardMenuItem("View Information"         , "Device information...", R.drawable.info, StandardMenuItem.MENU_ITEM_TYPE_STANDARD));
		_menuItems.add(new StandardMenuItem("View Last Location"       , "View last reported coordinates on map...", 0, StandardMenuItem.MENU_ITEM_TYPE_STANDARD));
		_menuItems.add(new StandardMenuItem("Lock Device"              , "Send lock command to device", 0, StandardMenuItem.MENU_ITEM_TYPE_STANDARD));
	}
	
	/**
	 * Fills _menuItems and the title for the current view type, using ids from the intent extras.
	 * When a lookup fails, the list stays empty and most kinds leave the title unset; the
	 * searched-computer kind always sets its title.
	 */
	private void SetupMenu(Bundle b) {
		switch (menuViewType) {
			case MENU_DATABASE_OPTIONS:
				setTitle("Database Options");
				CreateDatabaseOptionsMenu();
				break;
				
			case MENU_MOBILE_DEVICE_OPTIONS:
				// ClientId and LocationId default to -1, while MobileDeviceIdKey uses getInt's
				// default of 0 when absent.
				ClientId = b.getInt("ClientId", -1);
				LocationId = b.getInt("LocationId", -1);
				MobileDeviceId = b.getInt("MobileDeviceIdKey");
				
				assignedClient = TeltaRioSystem.FindClientById(ClientId);
				if (assignedClient != null) {
					assignedMobileDevice = assignedClient.FindMobileDeviceById(MobileDeviceId);
					if (assignedMobileDevice != null) {
						setTitle("Mobile Device: " + assignedMobileDevice.MobileDeviceName);
						CreateMobileDeviceOptionsMenu();
					}
				}
				
				break;
				
			case MENU_RUN_SCRIPT_AGAINST_CLIENT:
				// The client's scripts come from the global script list. Only the client lookup
				// decides whether the menu is filled.
				ClientId = b.getInt("ClientId");
				
				assignedClient = TeltaRioSystem.FindClientById(ClientId);
				if (assignedClient != null) {
				// Get all the non-computer scripts and add them to the menu...
					setTitle("Run Script for client " + assignedClient.Name);
					Iterator<TeltaRioScript> i = TeltaRioSystem.Scripts.iterator();
					TeltaRioScript c = null;
					StandardMenuItem mi = null;
					
					while (i.hasNext()) {
						c = i.next();
						// A whole client is offered only scripts not flagged as computer scripts;
						// the group and computer kinds below take the flagged set instead.
						if (c.IsComputerScript == false) {
							mi = new StandardMenuItem();
				    		mi.MenuItemText = c.Name;
				    		
				    		// Long notes are cut for the subtitle: an 80-character note becomes
				    		// its first 49 characters plus "...", which is 52 characters. A note
				    		// of exactly 50 characters is kept whole.
				    		if (c.Notes.length() > 50)
				    			mi.MenuItemSubtext = c.Notes.substring(0, 49) + "...";
				    		else
				    			mi.MenuItemSubtext = c.Notes;
				    		
				    		// The ScriptId tag is what OnItemClick forwards and what favorites are
				    		// matched against.
				    		mi.MenuItemTag 	    = c.ScriptId;
							_menuItems.add(mi);
				    	}
					}
					// Clicks are resolved by position, so they refer to this sorted order and not
					// to the order of TeltaRioSystem.Scripts.
					Collections.sort(_menuItems, StandardMenuItem.MenuItemComparator);
				}
				
				break;
			case MENU_COMPUTER_OPTIONS:
				ClientId = b.getInt("ClientId");
				LocationId = b.getInt("LocationId", -1);
				ComputerId = b.getInt("ComputerIdKey");
				
				assignedClient = TeltaRioSystem.FindClientById(ClientId);
				if (assignedClient != null) {
					assignedComputer = assignedClient.FindComputerById(ComputerId);
					if (assignedComputer != null) {
						setTitle("Computer: " + assignedComputer.Name);
						CreateComputerOptionsMenu();
					}
				}
				
				break;
			// A computer from the last machine search is found by id alone, with no client. The
			// online flag is a snapshot taken when the menu is built.
			case MENU_SEARCHED_COMPUTER_OPTIONS:
				ComputerId = b.getInt("ComputerIdKey");
				assignedComputer = TeltaRioSystem.FindSearchedComputerById(ComputerId);
				if (assignedComputer != null) {
					isComputerOnline = assignedComputer.isComputerOnline();
					CreateComputerOptionsMenu();
				}
				setTitle("Machine Search Results");
				break;
			case MENU_RUN_SCRIPT_ON_GROUP:
				// Group scripts use the computer-script set, sorted by the same comparator as the
				// other script pickers.
				GroupId = b.getInt("GroupIdKey", -1);
				assignedGroup = TeltaRioSystem.FindGroupById(GroupId);
				if (assignedGroup != null) {
					setTitle("Run Script on " + assignedGroup.GroupName);
					Iterator<TeltaRioScript> i = TeltaRioSystem.Scripts.iterator();
					TeltaRioScript c = null;
					StandardMenuItem mi = null;
					
					while (i.hasNext()) {
						c = i.next();
						if (c.IsComputerScript == true) {
							mi = new StandardMenuItem();
				    		mi.MenuItemText = c.Name;
				    		
				    		if (c.Notes.length() > 50)
				    			mi.MenuItemSubtext = c.Notes.substring(0, 49) + "...";
				    		else
				    			mi.MenuItemSubtext = c.Notes;
				    		
				    		mi.MenuItemTag 	    = c.ScriptId;
							_menuItems.add(mi);
				    	}
					}
					Collections.sort(_menuItems, StandardMenuItem.MenuItemComparator);
				}
				break;
			case MENU_RUN_SCRIPT_ON_COMPUTER:
				ClientId = b.getInt("ClientId");
				LocationId = b.getInt("LocationId", -1);
				ComputerId = b.getInt("ComputerIdKey");
				
				// A positive ClientId looks the computer up under that client; otherwise the
				// search results are used. A relaunch from the searched-computer view passes
				// ClientId -1, so that instance takes the search path.
				if (ClientId > 0) {
					assignedClient = TeltaRioSystem.FindClientById(ClientId);
					if (assignedClient != null) {
						assignedComputer = assignedClient.FindComputerById(ComputerId);
					}
				}
				else
					assignedComputer = TeltaRioSystem.FindSearchedComputerById(ComputerId);
				
				if (assignedComputer != null) {
					setTitle("Run Script on " + assignedComputer.Name);
				// Get all the computer scripts and add them to the menu...
					Iterator<TeltaRioScript> i = TeltaRioSystem.Scripts.iterator();
					TeltaRioScript c = null;
					StandardMenuItem mi = null;
					
					while (i.hasNext()) {
						c = i.next();
						if (c.IsComputerScript == true) {
							mi = new StandardMenuItem();
				    		mi.MenuItemText = c.Name;
				    		
				    		if (c.Notes.length() > 50)
				    			mi.MenuItemSubtext = c.Notes.substring(0, 49) + "...";
				    		else
				    			mi.MenuItemSubtext = c.Notes;
				    		
				    		mi.MenuItemTag 	    = c.ScriptId;
							_menuItems.add(mi);
				    	}
					}
					
					Collections.sort(_menuItems, StandardMenuItem.MenuItemComparator);
				}
				
				
				
				break;
			case MENU_ALL_ACTIVE_TIMERS:
				setTitle("All Active Timers");
				// When GetAllTimers returns false, the list is built at once from
				// TeltaRioSystem.Timers. Otherwise it is built in OnBackgroundOperationCompleted
				// for this view type.
				if (GetAllTimers(false) == false) {
					CreateAllActiveTimersMenu();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Must run after setContentView, because it looks up MainLayout. For device and computer views
	 * it inserts a status label at index 0, asks for fresh info in the background and posts
	 * mUpdateTimeTask one second ahead. In the mobile view that task keeps re-posting itself but
	 * updates nothing, since it acts only on computer views.
	 */
	public void AddCustomization() {
		LinearLayout formLayout = (LinearLayout)this.findViewById(R.id.MainLayout);
		
		if (formLayout != null) {
			switch (menuViewType) {
				case MENU_MOBILE_DEVICE_OPTIONS:
					_textViewMobileDeviceStatus = new TextView(this);
					_textViewMobileDeviceStatus.setText("Getting mobile device status....");
					_textViewMobileDeviceStatus.setGravity(Gravity.CENTER_HORIZONTAL);
					formLayout.addView(_textViewMobileDeviceStatus, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					// The reply arrives in OnBackgroundOperationCompleted, which writes "Last
					// Contact" or a failure text into this label.
					GetMobileDeviceInfo(assignedMobileDevice, ClientId);
					timerHandler = new Handler();
			        timerHandler.postDelayed(mUpdateTimeTask, 1000);
					break;
				case MENU_COMPUTER_OPTIONS:
				case MENU_SEARCHED_COMPUTER_OPTIONS:
					_textViewComputerStatus = new TextView(this);
					_textViewComputerStatus.setText("Getting computer status....");
					_textViewComputerStatus.setGravity(Gravity.CENTER_HORIZONTAL);
					formLayout.addView(_textViewComputerStatus, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					GetMachineInfo(assignedComputer, ClientId);
					timerHandler = new Handler();
			        timerHandler.postDelayed(mUpdateTimeTask, 1000);
				// The computer cases fall into default, which only breaks.
				default:
					break;
			}
		}
	}

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the menu is built before the layout is set, the adapter then wraps
        // the already filled list, and AddCustomization comes last because it needs the inflated
        // layout.
        super.onCreate(savedInstanceState);
        
        Intent i = getIntent();
        Bundle b = i.getExtras();
        // Expects the launching intent to carry an extras bundle; every view kind reads its ids
        // from it.
        menuViewType = b.getInt("MenuViewTypeKey", MENU_DATABASE_OPTIONS);
        SetupMenu(b);
        
        CreateCounter++;
        setContentView(R.layout.standardmenuview);
        
        ListView li = (ListView)findViewById(R.id.MenuListView);
        // The adapter keeps a reference to _menuItems, not a copy, so later rebuilds of the list
        // feed the same adapter.
        li.setAdapter(new EfficientAdapter(this, _menuItems));
        
        ColorDrawable divColor = new ColorDrawable(Color.DKGRAY);
        li.setDivider(divColor);
        li.setDividerHeight(2);
        li.setOnItemClickListener(_listviewClickListener);
        li.setLongClickable(true);
        
        AddCustomization();
    }
    
    /**
     * Redraws the banner from the state already held in assignedComputer and fetches nothing
     * itself. Online gives green with black text, for example "Computer is ONLINE!", then "FasTalk
     * is On" and the next contact estimate; offline gives a red background.
     */
    public void ComputerMenuRefreshTimer() {
    	if (_textViewComputerStatus != null && assignedComputer != null) {
	    	if (assignedComputer.isComputerOnline()) {
	            String text = "Computer is ONLINE!\nFasTalk is " + (assignedComputer.isInFastTalk ? "On" : "off");
	            text += "\nEstimated Next Contact: " + assignedComputer.GetNextContactString();
	            _textViewComputerStatus.setText(text);
	            _textViewComputerStatus.setBackgroundColor(Color.GREEN);
	            _textViewComputerStatus.setTextColor(Color.BLACK);
	        }
	        else {
	            _textViewComputerStatus.setText("Computer is Offline");
	            // The offline branch leaves the text color as it was last set.
	            _textViewComputerStatus.setBackgroundColor(Color.RED);
	        }
    	}
    }
    
    /**
     * Runs after a background request ends. The parameter what is 1 on success in the branches
     * shown. Timer and database views rebuild their lists; device and computer views update the
     * label or report a command result, with BackgroundActivityCode telling which request
     * finished.
     */
    @Override
    public void OnBackgroundOperationCompleted(int what) {
		try {
			super.OnBackgroundOperationCompleted(what);
	        
	        switch (menuViewType) {
				case MENU_ALL_ACTIVE_TIMERS:
					// A new adapter is set over the rebuilt list so the list view redraws with the
					// new rows.
					CreateAllActiveTimersMenu();
			        ListView li = (ListView)findViewById(R.id.MenuListView);
			        li.setAdapter(new EfficientAdapter(this, _menuItems));
					break;
				case MENU_DATABASE_OPTIONS:
					// After a sync, the rebuilt entries show the new counts and download times.
					CreateDatabaseOptionsMenu();
			        li = (ListView)findViewById(R.id.MenuListView);
			        li.setAdapter(new EfficientAdapter(this, _menuItems));
					break;
				case MENU_MOBILE_DEVICE_OPTIONS:
					// The device information request has finished; the label shows its result.
					if (BackgroundActivityCode == BACKGROUND_ACTIVITY_GET_MOBILE_DEVICE_INFO)
						_textViewMobileDeviceStatus.setText(what == 1 ? "Last Contact: " + assignedMobileDevice.LastContact : "Unable to get mobile device status");
					break;
				case MENU_COMPUTER_OPTIONS:
				case MENU_SEARCHED_COMPUTER_OPTIONS:
					// The same completion hook serves both the periodic machine-info refresh and
					// the FasTalk commands, so the request code picks the branch.
					switch (BackgroundActivityCode) {
					case BACKGROUND_ACTIVITY_GET_MACHINE_INFO:
						// Single computer refresh
						ComputerMenuRefreshTimer();
						
						break;
					case BACKGROUND_ACTIVITY_SEND_COMMAND:
						// Computer command sent
						if (what == 1)
							ShowStatusDialog("Command Success", "Command sent to server. Refresh to monitor changes.");
						else
							ShowErrorDialog("Command Error", "Error sending command to server");
					default:
						break;
					}
					break;
			}
		} catch (Exception ex) {
			// An exception while rebuilding the list or the status is reported, and the activity
			// stays open.
			ShowErrorDialog("Error", "Unable to update the screen: " + ex);
		}
	}
    
    /**
     * Turns a list position into an action for the current view type, mostly by starting another
     * activity with ids in its extras. Positions refer to _menuItems as built, after any sort.
     * onDataSelected reuses this method so that a favorite behaves like a tap.
     */
    private void OnItemClick(int position) {
    	currentSelectedPosition = position;
    	
    	switch (menuViewType) {
    		case MENU_ALL_ACTIVE_TIMERS:
    			if (position >= 0 && position <= _menuItems.size()) {
    			// Get selection and launch a report to view the timer details
    				Intent myIntent = new Intent(Intent.ACTION_VIEW);
    				myIntent.setClassName(this, TimerInfoReportView.class.getName());
    				myIntent.putExtra("TimerIdKey", _menuItems.get(position).MenuItemTag);
    				// Request code 1. onActivityResult reloads the timers when the report screen
    				// returns RESULT_OK.
    				startActivityForResult(myIntent, 1);
    			}
    			else
    				ShowErrorDialog("All Timers", "Invalid selection");
    			break;
    		case MENU_MOBILE_DEVICE_OPTIONS:
    			if (assignedMobileDevice == null) {
    				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
					alertDialog.setTitle("Mobile Device Options");
					alertDialog.setMessage("Invalid Mobile Device/Client assignments");
					alertDialog.show();
    			}
    			else {
					switch (position) {
						case 0:
							Intent myIntent = new Intent(Intent.ACTION_VIEW);
							myIntent.setClassName(this, MobileDeviceReportView.class.getName());
							myIntent.putExtra("ClientId", ClientId);
							myIntent.putExtra("MobileDeviceIdKey", assignedMobileDevice.MobileDeviceId);
			   				myIntent.putExtra("ReportTitle", "Mobile Device " + assignedMobileDevice.MobileDeviceName + " Information");
			   				
			   				if (assignedClient == null) {
			   					myIntent.putExtra("ReportInformation", "Machine information for " + assignedMobileDevice.MobileDeviceName);
			   				}
			   				else {
				   				myIntent.putExtra("ReportInformation", "Machine information for " + assignedMobileDevice.MobileDeviceName + " for client " + assignedClient.Name);
			   				}
			   				
			   				startActivity(myIntent);
							break;
						case 1:
							try {
								// Builds a geo URI at zoom 14; a latitude of 45.5 and a longitude
								// of -73.6 give "geo:45.5,-73.6?z=14". A failure, such as no app
								// to handle it, is only printed.
								startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
										Uri.parse("geo:" + Double.toString(assignedMobileDevice.LastLatitude) + "," + 
											Double.toString(assignedMobileDevice.LastLongitude) + "?z=14")));
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						default:
							break;
					}
    			}
				break;
    		case MENU_DATABASE_OPTIONS:
    			// Positions follow the row order of CreateDatabaseOptionsMenu. Each call starts a
    			// download, and when it finishes this view rebuilds its list through
    			// OnBackgroundOperationCompleted.
    			switch (position) {
    				case 0:
    					// Download and store all clients
    					GetAllClients(true);
    					break;
    				case 1:
    					// Download and store all scripts
    					GetAllScripts();
    					break;
    				case 2:
    					// Download and store all users
    					GetAllUsers();
    					break;
    				case 3:
    					// Download and store all reports
    					GetAllReports();
    					break;
    				case 4:
    					// Download and Store Custom Configuration
    					GetCustomConfiguration();
    					break;
    				case 5:
    					GetAllGroups();
    					break;
    			}
    			break;
    		case MENU_RUN_SCRIPT_AGAINST_CLIENT:
    			{
					// A client-wide script is handed on as the computer kind with ComputerIdKey 0,
					// together with the client id and the chosen ScriptId.
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					
					myIntent.setClassName(this, ComputerScriptSettings.class.getName());
					myIntent.putExtra("MenuViewTypeKey", MENU_RUN_SCRIPT_ON_COMPUTER);
					myIntent.putExtra("ClientId", assignedClient.Id);
					myIntent.putExtra("ComputerIdKey", 0);
					myIntent.putExtra("ScriptIdKey", _menuItems.get(position).MenuItemTag);
					
					startActivity(myIntent);
    			}
    			break;
    		case MENU_COMPUTER_OPTIONS:
    		case MENU_SEARCHED_COMPUTER_OPTIONS:
    			if (assignedComputer == null) {
    				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
					alertDialog.setTitle("Computer Options");
					alertDialog.setMessage("Invalid Computer/Client assignments");
					alertDialog.show();
    			}
    			else {
					switch (position) {
						case 0:
   					// View machine information
   					// Launch computer report screen...
   					    	Intent myIntent = new Intent(Intent.ACTION_VIEW);
   			   				
   			   				myIntent.setClassName(this, MachineInfoReportView.class.getName());
   			   				
   			   				myIntent.putExtra("ClientId", ClientId);
   			   				myIntent.putExtra("ComputerIdKey", assignedComputer.Id);
   			   				myIntent.putExtra("ReportTitle", "Computer " + assignedComputer.Name + " Information");
   			   				
   			   				if (assignedClient == null) {
   			   					myIntent.putExtra("ReportInformation", "Machine information for " + assignedComputer.Name);
   			   				}
   			   				else {
   				   				myIntent.putExtra("ReportInformation", "Machine information for " + assignedComputer.Name + " for client " + assignedClient.Name);
   			   				}
   			   				
   			   				startActivity(myIntent);
    						break;
    					case 1:
    					// Run script - launch computer script screen...
    						if (TeltaRioSystem.EnsureAtLeastOneComputerScript() == false) {
    							AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    							alertDialog.setTitle("Run Scripts");
    							alertDialog.setMessage("No computer-related scripts available. Have you synchronized your database?");
    							alertDialog.show();
    						}
    						else {
								// Reopens this same activity as the computer script picker and
								// passes the current ClientId, which is -1 when the computer came
								// from a search.
								myIntent = new Intent(Intent.ACTION_VIEW);
								myIntent.setClassName(this, StandardMenuView.class.getName());
								myIntent.putExtra("MenuViewTypeKey", MENU_RUN_SCRIPT_ON_COMPUTER);
								myIntent.putExtra("ClientId",        ClientId);
								myIntent.putExtra("ComputerIdKey",   assignedComputer.Id);
								startActivity(myIntent);
    						}
							break;
    					case 2:
    					// Send Wake On Lan command after confirmation
    						final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    						builder.setMessage("Send Wake-On-Lan message to computer " + assignedComputer.Name);
    						builder.setCancelable(false);
    						builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int id) {
    								OnWakeOnLanConfirm();
    							}
    						});
    						builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int id) {
    								
    							}
    						});
    						final AlertDialog alert = builder.create();
    						alert.setTitle("Confirm Wake-On-Lan");
    						alert.setIcon(R.drawable.icon);
    						alert.show();
    						break;
    					case 3:
    					// Lab VNC
    						if (TeltaRioSystem.ServerVersion < 40)
    							Toast.makeText(getApplicationContext(), 
    									"Your version of Teltario Server does not support this operation. Please update your teltario installation.", Toast.LENGTH_LONG).show();
    						else {
    							// Looks through the installed packages, skipping those without a
    							// versionName, for an app whose label is exactly "androidVNC". The
    							// scan stops at the first match.
    							List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
    			        		boolean haveAndroidVnc = false;
    			        		for (int i = 0; i < packs.size(); i++) {
	    			                PackageInfo p = packs.get(i);
	    			                if ((p.versionName == null) == false) {
	    			                	if (p.applicationInfo.loadLabel(getPackageManager()).toString().equals("androidVNC")) {
	    			                		haveAndroidVnc = true;
	    			                		break;
	    			                	}
	    			                }
	    			            }
    			        		
    			        		if (haveAndroidVnc == false) {
    			        			// If no such app is found, the user is offered a store install
    			        			// of VNC_PACKAGE instead of the VNC screen.
    			        			showDownloadDialog();
    			        		}
    			        		else {
			        				// Online status is checked at tap time; an offline computer
			        				// gets an error dialog instead of the VNC screen.
			        				if (assignedComputer.isComputerOnline() == true) {
				        				myIntent = new Intent(Intent.ACTION_VIEW);
					                    myIntent.setClassName(this, VncConnectionView.class.getName());
					                    myIntent.putExtra("ClientId",      ClientId);
					                    myIntent.putExtra("ComputerIdKey", assignedComputer.Id);
					                    startActivity(myIntent);
			        				}
			        				else
			        					ShowErrorDialog("Computer Control", "Computer is not Online. Wait until computer is online before trying VNC.");
    			        		}
    							
    						}
							break;
    					default:
    						break;
					}
    			}
    			break;
    		case MENU_RUN_SCRIPT_ON_GROUP:
    			{
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					
					myIntent.setClassName(this, ComputerScriptSettings.class.getName());
					myIntent.putExtra("MenuViewTypeKey", MENU_RUN_SCRIPT_ON_GROUP);
					myIntent.putExtra("GroupIdKey", GroupId);
					myIntent.putExtra("ScriptIdKey", _menuItems.get(position).MenuItemTag);
					
					startActivity(myIntent);
    			}
				break;
    		// The picked script's tag and the resolved computer id go to the settings screen;
    		// ClientId is passed as read, even if it is -1.
    		case MENU_RUN_SCRIPT_ON_COMPUTER:
    			if (assignedComputer == null) {
    				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
					alertDialog.setTitle("Run Script");
					alertDialog.setMessage("Invalid Computer/Client assignments");
					alertDialog.show();
    			}
    			else {
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					
					myIntent.setClassName(this, ComputerScriptSettings.class.getName());
					myIntent.putExtra("MenuViewTypeKey", MENU_RUN_SCRIPT_ON_COMPUTER);
					myIntent.putExtra("ClientId", ClientId);
					myIntent.putExtra("ComputerIdKey", assignedComputer.Id);
					myIntent.putExtra("ScriptIdKey", _menuItems.get(position).MenuItemTag);
					
					startActivity(myIntent);
    			}
    			break;
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only the timers view reacts, and any RESULT_OK reloads the timer list from the server.
    	switch (menuViewType) {
    		case MENU_ALL_ACTIVE_TIMERS:
    			if (resultCode == RESULT_OK) {
    			// Refresh the timer list.
    				GetAllTimers(true);
    			}
    			break;
    		default:break;
		}
    }
    
    /**
     * The progress dialog, the request code and the computer id are set before the thread starts;
     * that thread runs this activity as its Runnable.
     */
    private void OnWakeOnLanConfirm() {
    	pd = ProgressDialog.show(this, "Working..", "Sendind Wake-On-Lan command to server...", true, false);
    	BackgroundActivityCode = BACKGROUND_ACTIVITY_SEND_WAKE_ON_LAN;
    	BackgroundComputerId   = assignedComputer.Id;
    	Thread thread = new Thread(this);
        thread.start();
    }
    
    /**
     * Adds items by view type before calling the parent, so the parent's items follow these.
     * Returning true makes the menu show.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        switch (menuViewType) {
	        case MENU_SEARCHED_COMPUTER_OPTIONS:
	        case MENU_COMPUTER_OPTIONS:
		        menu.add(0, MENU_ITEM_REFRESH, 0, "Refresh").setIcon(R.drawable.lt_refresh);
		        menu.add(0, MENU_ITEM_FAST_TALK_ON, 0, "FasTalk On");
		        menu.add(0, MENU_ITEM_FAST_TALK_OFF, 0, "FasTalk Off");
		        break;
	        case MENU_RUN_SCRIPT_ON_COMPUTER:
	        case MENU_RUN_SCRIPT_AGAINST_CLIENT:
	        case MENU_RUN_SCRIPT_ON_GROUP:
	        	menu.add(0, MENU_ITEM_FAVORITES, 0, "Favorites");
	        	break;
	        case MENU_DATABASE_OPTIONS:
		        menu.add(0, MENU_ITEM_REFRESH, 0, "Sync All").setIcon(R.drawable.lt_refresh);
		        break;
	        case MENU_ALL_ACTIVE_TIMERS:
	        	menu.add(0, MENU_ITEM_REFRESH, 0, "Refresh").setIcon(R.drawable.lt_refresh);
	        	break;
        }
        super.onCreateOptionsMenu(menu);
        return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (menuViewType) {
	    	case MENU_SEARCHED_COMPUTER_OPTIONS:
	    	case MENU_COMPUTER_OPTIONS:
		        // Handle item selection
		        switch (item.getItemId()) {
			        case MENU_ITEM_REFRESH:
			        	GetMachineInfo(assignedComputer, ClientId);
			        	return super.onOptionsItemSelected(item);
			        case MENU_ITEM_FAST_TALK_ON:
			        // Command computer to fasttalk
			        	AttempToSendCommand(35, "1", "FasTalk", "Commanding FastTalk to On State...", ComputerId);
			        	return super.onOptionsItemSelected(item);
			        case MENU_ITEM_FAST_TALK_OFF:
			        // Command computer to stop fasttalking
			        	AttempToSendCommand(35, "0", "FasTalk", "Commanding FastTalk to Off State...", ComputerId);
			        	return super.onOptionsItemSelected(item);
		        }
		        break;
		    case MENU_RUN_SCRIPT_ON_COMPUTER:
		    case MENU_RUN_SCRIPT_AGAINST_CLIENT:
		    case MENU_RUN_SCRIPT_ON_GROUP:
		        // Handle item selection
		    	// Build list of favorite scripts
		    	// Populate data holder list...
		    	_dataHolderList.clear();
		    	for (int i = 0; i < TeltaRioSystem.PreferencesScriptFavorites.size(); i++) {
		    		for (int j = 0; j < _menuItems.size(); j++) {
		    			if (TeltaRioSystem.PreferencesScriptFavorites.get(i) == _menuItems.get(j).MenuItemTag) {
		    				DataHolder dh = new DataHolder();
		        			dh.Text = _menuItems.get(j).MenuItemText;
		        			dh.Id   = _menuItems.get(j).MenuItemTag;
		        			_dataHolderList.add(dh);
		        			
		        			// Pushing j past the end ends the inner loop after the first matching
		        			// row.
		        			j = _menuItems.size() + 1;
		    			}
		    		}
		    	}
		    	if (_dataHolderList.size() == 0) {
		    		ShowErrorDialog("Script Favorites", "No favorites found");
		    		return true;
		    	}
		    	else {
		    		Collections.sort(_dataHolderList, DataHolder.DataTextComparator);
		    		_standardDialogTitle = "Script Favorites";
		    		// The user's choice comes back through onDataSelected with an index into
		    		// _dataHolderList.
		    		SuperShowDialog(CUSTOM_DIALOG_DATA_SELECTION);
		    	}
		    	break;
		    case MENU_DATABASE_OPTIONS: {
		        // Handle item selection
		    	SyncAllCentralInformation();
		    	break;
		    }
		    case MENU_ALL_ACTIVE_TIMERS:
		    	// Reloads timers; GetAllTimers(true) is the same call used after the report screen
		    	// returns.
		    	GetAllTimers(true);
		    	break;
	    }
	    return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Maps the chosen dialog index to a script id, finds the first menu row with that tag, and
	 * then acts exactly as a tap on that row. An index out of range, or an id with no matching
	 * row, does nothing.
	 */
	@Override
	protected void onDataSelected(int index)
	{
		switch (menuViewType) {
		case MENU_RUN_SCRIPT_ON_COMPUTER:
		case MENU_RUN_SCRIPT_AGAINST_CLIENT:
		case MENU_RUN_SCRIPT_ON_GROUP:
			if (index >= 0 && index < _dataHolderList.size()) {
				int id = _dataHolderList.get(index).Id;
				for (int i = 0; i < _menuItems.size(); i++) {
					if (_menuItems.get(i).MenuItemTag == id) {
						OnItemClick(i);
						break;
					}
				}
			}
			break;
		}
		
	}
    
    /**
     * Offers a store install of VNC_PACKAGE. If no app can open the market URI, the failure is
     * only logged and the user sees nothing more.
     */
    private AlertDialog showDownloadDialog() {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
        downloadDialog.setTitle("Download VNC");
        downloadDialog.setMessage("You do not have androidVNC installed. Install it now?");
        downloadDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri uri = Uri.parse("market://details?id=" + VNC_PACKAGE);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w("StandardMenuView", "Android Market is not installed; cannot install androidVNC Viewer");
                }
            }
        });
        downloadDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        return downloadDialog.show();
    }
    
    /**
     * Re-posts itself after every run, so it fires about once a second for the life of the
     * handler. The banner is redrawn only in computer views and only while no background operation
     * is active.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
           public void run() {
               switch (menuViewType) {
					case MENU_COMPUTER_OPTIONS:
					case MENU_SEARCHED_COMPUTER_OPTIONS:
						if (BackgroundOperationActive == false)
							ComputerMenuRefreshTimer();
						break;
					default:
						break;
				}
               timerHandler.postDelayed(this, 1000);
           }
    };
        
    /**
     * Forwards the tapped position to OnItemClick; the row id is ignored.
     */
    private AdapterView.OnItemClickListener _listviewClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			OnItemClick(position);
		}
	};
    
    // ************************************************
    // *               Adapting Code                  *
    // ************************************************
    public static class EfficientAdapter extends BaseAdapter {
    	/**
    	 * The list shared with the activity; its size and order decide the rows.
    	 */
    	private LinkedList<StandardMenuItem> _viewMenuItems = null;
        private LayoutInflater mInflator;
        
        /**
         * Keeps the given list by reference, so changes the activity makes appear once the view
         * redraws.
         */
        public EfficientAdapter(Context context, LinkedList<StandardMenuItem> viewMenuItems) {
            _viewMenuItems = viewMenuItems;
            mInflator = LayoutInflater.from(context);
        }

        public int getCount() {
        	if (_viewMenuItems == null)
        		return 0;
        	else
        		return _viewMenuItems.size();
        }
        
        /**
         * Returns the position itself, not the menu item, which callers look up in their own list.
         */
        public Object getItem(int position) {
            return position;
        }
        
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Inflates a row only when no recycled view is passed, and caches its child views in a
         * ViewHolder stored as the tag so later calls skip findViewById.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflator.inflate(R.layout.standardmenuviewlistitem, null);
                holder = new ViewHolder();
                holder.OptionTitle         = (TextView)convertView.findViewById(R.id.OptionTitle);
                holder.OptionSubTitle      = (TextView)convertView.findViewById(R.id.OptionSubTitle);
                holder.ImageHolder         = (ImageView)convertView.findViewById(R.id.ImageHolder);
                holder.ImageMenuSelectionIndicator = (ImageView)convertView.findViewById(R.id.SelectIndicator);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            if (_viewMenuItems != null) {
	            holder.OptionTitle.setText(_viewMenuItems.get(position).MenuItemText);
	            holder.OptionSubTitle.setText(_viewMenuItems.get(position).MenuItemSubtext);
            }
            // Only a positive resource id sets an icon; rows built with 0 leave the image view
            // unchanged.
            if (_viewMenuItems.get(position).ImageResourceId > 0)
	            holder.ImageHolder.setImageResource(_viewMenuItems.get(position).ImageResourceId);
            // A standard row gets the category arrow and a download row gets the down button; any
            // other type sets no indicator.
            switch (_viewMenuItems.get(position).MenuItemType) {
				case StandardMenuItem.MENU_ITEM_TYPE_STANDARD:
					holder.ImageMenuSelectionIndicator.setImageResource(R.drawable.icon_cat);
					break;
				case StandardMenuItem.MENU_ITEM_TYPE_DOWNLOAD:
					holder.ImageMenuSelectionIndicator.setImageResource(R.drawable.button_down);
					break;
				default:break;
            }
            

            // Rows alternate by position parity: position 3 (3 & 1 = 1) is white and position 4 is
            // light gray.
            convertView.setBackgroundColor((position & 1) == 1 ? Color.WHITE : Color.LTGRAY);

            return convertView;
        }

    }
}
