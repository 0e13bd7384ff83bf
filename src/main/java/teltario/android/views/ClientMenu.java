package teltario.android.views;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.SuperActivity;

/**
 * Icon menu for one client. Each tile carries an integer tag, and a tap opens the screen chosen by
 * that tag.
 */
public class ClientMenu extends SuperActivity
{
	public static final int MENU_ITEM_ADD_TO_FAVORITES = 1;
	public static final int MENU_ITEM_REMOVE_FROM_FAVORITES = 2;
	public static final int MENU_ITEM_CLIENT_INFORMATION = 3;
	public static final int MENU_ITEM_RUN_SCRIPTS = 4;
	private LinearLayout contactsButton, 
	LocationButton,
	productKeyButton,
	passwordButton,
	MobileDevicesButton,
	computersButton,
	ReportsButton;
	private int ClientId = -1;

	
	/**
	 * Parallel arrays. buildClientMenu reads both with the same index, so they must keep the same
	 * length and matching order.
	 */
	private int clientMenuIcons[] = {R.drawable.contact,R.drawable.location,R.drawable.software_keys, R.drawable.passwords,R.drawable.computers,R.drawable.reports};
    private String clientMenuLabels[] = {"Contacts","Locations","Software Keys","Passwords","Computers","Reports"};
    /**
     * Screen size in pixels. Both stay 0 until onCreate reads the display, and buildClientMenu
     * does nothing while either is 0.
     */
    private int width = 0;
    private int height = 0;
    
    private View.OnClickListener viewClick = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			try
			{
				// The tag must hold a decimal integer. A missing or non-numeric tag, or a failure
				// to open the screen, throws, and the catch turns that into a toast naming it.
				launchActivityFromClient(Integer.parseInt(v.getTag().toString()));
			}catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Error opening screen: " + e, Toast.LENGTH_LONG).show();
			}
		}
		
	};
	
	/**
	 * Does nothing when ClientId is still -1, when the client is unknown, or when the position is
	 * outside 0 to 8.
	 */
	private void launchActivityFromClient(int position)
	{
		if(ClientId != -1)
		{
			TeltaRioClient c = TeltaRioSystem.FindClientById(ClientId);
			if (c != null)
			{
				Intent myIntent;
				switch(position)
				{
					case 0:
						myIntent = new Intent(android.content.Intent.ACTION_VIEW);
						myIntent.setClassName(this, ClientInformationView.class.getName());
						myIntent.putExtra("ClientId", ClientId);
						myIntent.putExtra("ReportTitle", "Client "+c.Name);
						myIntent.putExtra("ReportInformation", "Contact information for "+c.Name);
						startActivity(myIntent);
						break;
					case 1:
						//Send an intent to bring up the contact list for the client
						myIntent = new Intent(android.content.Intent.ACTION_VIEW);
						myIntent.setClassName(this, ClientContactListView.class.getName());
						myIntent.putExtra("ClientId", ClientId);
						startActivity(myIntent);
						break;
					case 2:
						//Send an intent to bring up the list of product keys for the client
						myIntent = new Intent(android.content.Intent.ACTION_VIEW);
						myIntent.setClassName(this, ProductKeysListView.class.getName());
						myIntent.putExtra("ClientId", ClientId);
						startActivity(myIntent);
						break;
					case 3:
						//Send an intent to bring up the location list for the client
						myIntent = new Intent(android.content.Intent.ACTION_VIEW);
						myIntent.setClassName(this, ClientLocationListView.class.getName());
						myIntent.putExtra("ClientId", ClientId);
						startActivity(myIntent);
						break;
					case 4:
						//Send an intent to bring up the password list for the client
						myIntent = new Intent(android.content.Intent.ACTION_VIEW);
						myIntent.setClassName(this, PasswordsListView.class.getName());
						myIntent.putExtra("ClientId", ClientId);
						startActivity(myIntent);
						break;
					case 5:
						//Send an intent to bring up the computer list for the client
						myIntent = new Intent(android.content.Intent.ACTION_VIEW);
						myIntent.setClassName(this, ClientComputersListView.class.getName());
						myIntent.putExtra("ClientId", ClientId);
						startActivity(myIntent);
						break;						
					// Reports open only when at least one report is loaded. Otherwise the user is
					// pointed at synchronizing the database.
					case 6:
						if(TeltaRioSystem.Reports.size() == 0)
						{
							//Throw an error dialog
							ShowErrorDialog("Report Error","No known reports - have you synchronized your database?");
						} else
						{
							//Bring up the report entry view for the client
							myIntent = new Intent(android.content.Intent.ACTION_VIEW);
							myIntent.setClassName(this, ReportEntryView.class.getName());
							myIntent.putExtra("ClientId", ClientId);
							
							startActivity(myIntent);
						}
						break;
					// The script menu opens only when EnsureAtLeastOneGeneralScript succeeds.
					// Otherwise a plain alert explains why.
					case 7:
						if(!TeltaRioSystem.EnsureAtLeastOneGeneralScript())
						{
							AlertDialog alertDialog = new AlertDialog.Builder(this).create();
							alertDialog.setTitle("Run Scripts");
							alertDialog.setMessage("No computer-related scripts available. Have you synchronized your database?");
							alertDialog.show();
						}
						else
						{
							//Bring up the script menu for the client
							myIntent = new Intent(android.content.Intent.ACTION_VIEW);
							myIntent.setClassName(this, StandardMenuView.class.getName());
							myIntent.putExtra("MenuViewTypeKey", StandardMenuView.MENU_RUN_SCRIPT_AGAINST_CLIENT);
							myIntent.putExtra("ClientId", ClientId);
							
							startActivity(myIntent);
						}
						break;
					case 8:
						//Send an intent to bring up the mobile device list for the client
						myIntent = new Intent(android.content.Intent.ACTION_VIEW);
						myIntent.setClassName(this, ClientMobileDeviceListView.class.getName());
						myIntent.putExtra("ClientId", ClientId);
						startActivity(myIntent);
						break;
				}
			}
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_icon_menu);
        
        /* get screen measurements so UI layout can be automatically set for different device screens.*/
        Display display = getWindowManager().getDefaultDisplay(); 
        // Both readings are in pixels for the default display.
        width = display.getWidth();  // deprecated
       	height = display.getHeight();  // deprecated
       	
        
        tracker.trackPageView("/ClientMenu");

        contactsButton        = (LinearLayout) findViewById(R.id.contacts_button);
        LocationButton                   = (LinearLayout) findViewById(R.id.locations_button);
        productKeyButton                 = (LinearLayout) findViewById(R.id.productkey_button);
        passwordButton                       = (LinearLayout) findViewById(R.id.passwords_button);
        computersButton               = (LinearLayout) findViewById(R.id.computers_button);
        ReportsButton              = (LinearLayout) findViewById(R.id.reports_button);
        MobileDevicesButton             = (LinearLayout) findViewById(R.id.mobile_devices_button);
        
        contactsButton.setOnClickListener(viewClick);
        LocationButton.setOnClickListener(viewClick);
        productKeyButton.setOnClickListener(viewClick);
        passwordButton.setOnClickListener(viewClick);
        computersButton.setOnClickListener(viewClick);
        ReportsButton.setOnClickListener(viewClick);
        MobileDevicesButton.setOnClickListener(viewClick);
        
        Intent i = this.getIntent();
		
		// -1 when the extra is absent. That leaves the title showing the error and keeps
		// launchActivityFromClient from opening anything.
		ClientId = i.getExtras().getInt("ClientId", -1);
		
		TeltaRioClient c = TeltaRioSystem.FindClientById(ClientId);
		
		if (c == null)
			setTitle("ERROR - INVALID CLIENT ID:"+ClientId);
		else
		{
			setTitle("Client "+c.Name);
			GetClientData(c,false);
		}
				
        
        
    }
    
    /**
     * Builds tiles from the parallel icon and label arrays, three to a row, sized from the screen
     * dimensions.
     */
    private void buildClientMenu()
    {
    	/* sets the menu icons in the UI based on the dimensions of the screen */
    	
    	/* skip when the screen size is not known yet */
        if(width != 0 && height != 0)
        {
    	
	    	LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout tempLayout = null,layout;
			ImageView img;
			TextView text;
			int row_cnt =0,col_cnt=0;
			
			for(int i = 0; i < clientMenuIcons.length; i++)	{
				// A new row layout is inflated at indexes 0 and 3, so the six entries give two
				// rows.
				if(i%3 == 0){
					// inflate the linear layout containing image view and text view;
					tempLayout = (LinearLayout) inflater.inflate(R.layout.client_menu_item, null);
				}
				// Each tile's tag is its array index, which viewClick passes to
				// launchActivityFromClient.
				layout = (LinearLayout) tempLayout.findViewById(R.id.client_icon_parent);
				// get imageview
				img = (ImageView) layout.findViewById(R.id.icon_imageview);
				// get textview
				text = (TextView) layout.findViewById(R.id.label_textview);
				// set image 
				img.setImageResource(clientMenuIcons[i]);
				// set text
				text.setText(clientMenuLabels[i]);
				// set tag
				layout.setTag(i);
				// set click listener 
				layout.setOnClickListener(viewClick);

				/* set layouts params for icon linear layout */
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
				// Sizes are fractions of the screen. On a 480 by 800 pixel screen a tile is 96
				// wide and 160 tall, with a 48 left margin and an 80 top margin.
				params.height = (int) (height*.2);
				params.width = (int) (width*.2);
				params.topMargin = (int) (height*.1);
				params.leftMargin = (int) (width*.1);
				
		        // col_cnt counts the tiles placed so far in the current row.
		        if(col_cnt == 2){
		        	tempLayout.removeAllViews();
		        	row_cnt ++;
		        }
		        else
		        	col_cnt++;
		    }
        }
	}
	
	// Main menu creation function for android...
	public boolean onCreateOptionsMenu( Menu menu )
	{
		super.onCreateOptionsMenu( menu );
		menu.add( 0 , MENU_ITEM_ADD_TO_FAVORITES , 0 , "Add to Favorites" );
		menu.add( 0 , MENU_ITEM_REMOVE_FROM_FAVORITES , 0 , "Remove from Favorites" );
		menu.add( 0 , MENU_ITEM_CLIENT_INFORMATION , 0 , "Client Information" );
		menu.add( 0 , MENU_ITEM_RUN_SCRIPTS , 0 , "Run Scripts" );
		return true;
	}
	
	// An options menu item was selected, respond to it...
	public boolean onOptionsItemSelected( MenuItem item )
	{
	    switch ( item.getItemId() )
	    {
	    case MENU_ITEM_ADD_TO_FAVORITES:
    		if ( !TeltaRioSystem.AddFavorite( TeltaRioSystem.PreferencesClientFavorites , ClientId ) )
    			ShowErrorDialog( "Client Favorites Error" , "Selected client is already part of favorites" );
	    	return true;
	    case MENU_ITEM_REMOVE_FROM_FAVORITES:
    		if ( TeltaRioSystem.RemoveFavorite( TeltaRioSystem.PreferencesClientFavorites , ClientId ) )
    			ShowStatusDialog( "Client Favorites" , "Client removed from favorites" );
    		else
    			ShowErrorDialog( "Client Favorites" , "Selected client is not part of favorites" );
	    	return true;
	    case MENU_ITEM_CLIENT_INFORMATION:
	    	launchActivityFromClient( 0 );
	    	return true;
	    case MENU_ITEM_RUN_SCRIPTS:
	    	launchActivityFromClient( 7 );
	    	return true;
	    default:
	        return super.onOptionsItemSelected( item );
	    }
	}
}
