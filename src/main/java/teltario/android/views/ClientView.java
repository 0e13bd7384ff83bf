/*
 * Shows a list of clients and opens ClientMenu for the tapped one. The list comes from
 * TeltaRioSystem: the search results when the "IsFromSearch" extra is true, otherwise the full
 * client list. EfficientAdapter draws rows from that same list. The favorites menu filters the
 * list against the stored favorite ids and shows a selection dialog, and onDataSelected maps the
 * chosen entry back to a list index, so both paths end in OnItemClick. onCreate must run first,
 * because it sets the _clientList that every later handler reads.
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
import teltario.android.labtechobjects.DataHolder;
import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.SuperActivity;

public class ClientView extends SuperActivity
{
	/**
	 * Refers to the same list object as TeltaRioSystem.SearchedClients or TeltaRioSystem.Clients;
	 * nothing here copies it.
	 */
	private LinkedList<TeltaRioClient> _clientList = null;
	/**
	 * True only when the launching intent carried IsFromSearch set to true; it picks which shared
	 * list is shown and the screen title.
	 */
	boolean _isFromSearch = false;

    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
        tracker.trackPageView("/ClientView");
		// Figure out who call us...
		Intent myCallingIntent = getIntent();
		// getExtras returns null when the intent has no extras, so the flag then keeps its false
		// default and the full client list is used.
		Bundle myCallerBundle = myCallingIntent.getExtras();
		if ( myCallerBundle != null )
		{
			// See if call was from search...
			_isFromSearch = myCallerBundle.getBoolean( "IsFromSearch" , false );
		}
		// See where to get our data list...
		if ( _isFromSearch == true )
		{
			// We are called from search...
			_clientList = TeltaRioSystem.SearchedClients;
			setTitle( "Search Results" );
		}
		else
		{
			_clientList = TeltaRioSystem.Clients;
		}
		// Make sure we have data to show...
		if ( _clientList.size() == 0 )
		{
			// No info found...
			setContentView( R.layout.no_data_view );
			// Set correct title...
			TextView idd = (TextView) findViewById( R.id.no_data_txt );
			idd.setText( "No Clients Found" );
			// An empty list swaps in the no-data layout and returns early, so no adapter or click
			// listener is set up for this screen.
			return;
		}
        setContentView( R.layout.basiclistview );
		// Initialize client list view...
		ListView li = (ListView) findViewById( R.id.MainMenuListView );
		li.setAdapter( new EfficientAdapter( this , _clientList  ) );
		li.setDivider( new ColorDrawable( Color.DKGRAY ) );
		li.setDividerHeight( 2 );
		li.setOnItemClickListener( _listviewClickListener );
		UpdateClientData();
    }
	
	/**
	 * Row positions match indexes in _clientList because the adapter draws row n from element n.
	 */
	private AdapterView.OnItemClickListener _listviewClickListener = new AdapterView.OnItemClickListener()
	{
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            OnItemClick( position );
        }
    };

	/** A simple Adapter for the list */
    public static class EfficientAdapter extends BaseAdapter
    {
        private LayoutInflater mInflator;
        private LinkedList<TeltaRioClient> _clientList = null;
   
            
        /**
         * Keeps the given list reference as is; a null list makes getCount report zero rows.
         */
        public EfficientAdapter( Context context , LinkedList<TeltaRioClient> clientList )
        {
            mInflator = LayoutInflater.from( context );
            _clientList = clientList;
        }

        public int getCount()
        {
            return _clientList == null ? 0 : _clientList.size();
        }
        
        /**
         * Both getItem and getItemId return the position itself, not the client or its Id.
         */
        public Object getItem( int position )
        {
            return position;
        }
        
        public long getItemId( int position )
        {
            return position;
        }
        
        /**
         * A row is inflated only when no view is passed in for reuse. Its child views are cached
         * in a ViewHolder stored as the view tag, so reused rows skip the findViewById lookups.
         */
        public View getView( int position, View convertView, ViewGroup parent )
        {
            ViewHolder holder;
            if ( convertView == null )
            {
                convertView = mInflator.inflate( R.layout.homemenulistitemview, null);
                holder = new ViewHolder();
                holder.ImageHolder = (ImageView) convertView.findViewById( R.id.MenuImage );
                holder.OptionTitle = (TextView) convertView.findViewById( R.id.OptionTitle );
                holder.OptionSubTitle = (TextView) convertView.findViewById( R.id.OptionSubTitle );
                holder.ImageMenuSelectionIndicator = (ImageView) convertView.findViewById( R.id.SelectIndicator );
                convertView.setTag( holder );
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Set information...
            if ( _clientList != null && position >= 0 && position < _clientList.size() )
            {
                // A client with Id 42 shows "(Identifier:42)" as the subtitle under its Name.
                holder.UniqueId = _clientList.get( position ).Id;
                holder.ImageHolder.setImageResource( R.drawable.clients );
                holder.OptionTitle.setText( _clientList.get( position ).Name );
                holder.OptionSubTitle.setText( "(Identifier:" + _clientList.get( position ).Id + ")" );
                holder.ImageMenuSelectionIndicator.setImageResource( R.drawable.icon_cat );
            }
            // Set background color...
            convertView.setBackgroundColor( ( ( ( position & 1 ) == 1 ) ? Color.WHITE : Color.LTGRAY ) ); 
            // The background above is set for every row, new or reused, so odd positions such as 1
            // and 3 are white and even ones such as 0 and 2 are light gray.
            return convertView;
        }
    }
	
	public static final int MENU_ITEM_REFRESH = Menu.FIRST;
	public static final int MENU_ITEM_FAVORITES = Menu.FIRST + 1;
	private void UpdateClientData()
	{
	}
	
	/**
	 * Passes the client's Id under "ClientId"; position must be a valid index into _clientList.
	 */
	private void OnItemClick( int position )
	{
		if ( _clientList != null )
		{
			// Intialize intent...
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			// Indicate on what view we want to see...
			myIntent.setClassName( this , ClientMenu.class.getName() );
			// Set the client id...
			myIntent.putExtra( "ClientId" , _clientList.get( position ).Id );
			// Start new activity...
			startActivity( myIntent );
		}
	}
	
	// Create the Android options menu...
	public boolean onCreateOptionsMenu( Menu menu )
	{
		// Add Favorites item...
		menu.add( 0 , MENU_ITEM_FAVORITES , 0 , "Favorites" );
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	// Handle a menu item selection...
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch ( item.getItemId() )
		{
    	// Collects favorite ids that match a client in the current list, so favorites outside this
    	// list, such as clients not in the search results, are left out.
    	case MENU_ITEM_FAVORITES:
    		// See what client favorites we have...
    		_dataHolderList.clear();
    		for ( int i = 0 ; i < TeltaRioSystem.PreferencesClientFavorites.size() ; i++ )
    		{
    			for ( int j = 0 ; j < _clientList.size() ; j++ )
    			{
    				if ( TeltaRioSystem.PreferencesClientFavorites.get( i ) == _clientList.get( j ).Id )
    				{
    					DataHolder dh = new DataHolder();
    					dh.Text = _clientList.get( j ).Name;
    					dh.Id = _clientList.get( j ).Id;
    					_dataHolderList.add( dh );
    					// Pushing j past the end stops the inner scan at the first match, so each
    					// favorite id adds at most one entry.
    					j = _clientList.size() + 1; // Done here...
    				}
    			}
    		}
    		// Check if we have any favorites...
    		if ( _dataHolderList.size() == 0 )
    		{
    			// Nothing found...
    			ShowErrorDialog( "Client Favorites" , "No favorites found" );
    			return true;
    		}
    		else
    		{
    			// Sort list...
    			Collections.sort( _dataHolderList , DataHolder.DataTextComparator );
    			// The list is sorted before the dialog opens, so dialog positions refer to the
    			// sorted order that onDataSelected indexes.
    			_standardDialogTitle = "Client Favorites";
    			SuperShowDialog( CUSTOM_DIALOG_DATA_SELECTION );
    		}
    		break;
		}
		// After the dialog is shown, the case breaks here and returns the superclass result; the
		// empty case has already returned true.
		return super.onOptionsItemSelected( item );
	}
	@Override
	protected void onDataSelected( int position )
	{
		if ( position < 0 || position >= _dataHolderList.size() )
		{
			return;
		}
		// Get id of selected item...
		int id = _dataHolderList.get( position ).Id;
		// Search for selected item...
		for ( int j = 0 ; j < _clientList.size() ; j++ )
		{
			// The Id is searched again because the dialog list is filtered and sorted, so its
			// positions differ from _clientList indexes; if no client has that Id, nothing opens.
			if ( _clientList.get( j ).Id == id )
			{
				// Selected item found, open it...
				OnItemClick( j );
				return;
			}
		}
	}
}
