/*
 * Lists the locations of the client named by the ClientId extra and opens ClientComputersListView
 * for a tapped location, passing the client id and that location's LocationId. The activity keeps
 * only the id and looks the client up again in TeltaRioSystem on each tap, while the adapter holds
 * its own client reference and reads LocationList each time a row is drawn. An unknown client only
 * sets an error title, and a client with no locations gets the no-data layout, so in neither case
 * is a list or click listener set up.
 */
package teltario.android.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.SuperActivity;

public class ClientLocationListView extends SuperActivity
{
	int ClientId = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tracker.trackPageView("/ClientLocationListView");
		Intent i = this.getIntent();
		ClientId = i.getExtras().getInt("ClientId", -1);
		TeltaRioClient c = TeltaRioSystem.FindClientById(ClientId);
		
		if (c == null)
			setTitle("ERROR - INVALID CLIENT ID:"+ClientId);
		else
		{
			setTitle(c.Name + " Locations");
			if (c.LocationList.size() == 0)
			{
				setContentView(R.layout.no_data_view);
				TextView tv = (TextView)findViewById(R.id.no_data_txt);
				tv.setText("No Locations Found");
			} else
			{
				setContentView(R.layout.basiclistview);
				
				ListView li = (ListView) findViewById(R.id.MainMenuListView);
				
				li.setAdapter(new ClientLocationListView.EfficientAdapter(this,c));
				
				ColorDrawable divColor = new ColorDrawable(Color.DKGRAY);
				li.setDivider(divColor);
				li.setDividerHeight(2);	
				li.setOnItemClickListener(_listviewClickListener);
			}
		}
	}
	
    /**
     * Forwards only the tapped position; the view and row id are not used.
     */
    private AdapterView.OnItemClickListener _listviewClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
           OnItemClick(position);
         }
    };

    private void OnItemClick(int position)
    {
		TeltaRioClient c = TeltaRioSystem.FindClientById(ClientId);
		if (c != null)
		{
			// Positions outside the current LocationList, e.g. 3 when it holds 2 entries, are
			// ignored rather than indexing past its end.
			if(position >= 0 && position < c.LocationList.size())
			{
				//Send an intent to bring up the computer list for the selected location
				Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
				myIntent.setClassName(this, ClientComputersListView.class.getName());
				myIntent.putExtra("ClientId", ClientId);
				myIntent.putExtra("LocationId", c.LocationList.get(position).LocationId);
				startActivity(myIntent);
			}
		}
    }
    
	/**
	 * Maps row positions straight onto the client's LocationList.
	 */
	private static class EfficientAdapter extends BaseAdapter
	{

		private LayoutInflater mInflator;
		private TeltaRioClient _client;
		
	 public EfficientAdapter(Context context, TeltaRioClient client)
	 {
		 	mInflator = LayoutInflater.from(context);
			_client = client;
	 }

	    /**
	     * The number of items in the list is the number of locations
	     * of the client.
	     *
	     * @see android.widget.ListAdapter#getCount()
	     */
	    public int getCount() 
	    {
	    	// A null client gives an empty list instead of reading LocationList from null.
	    	if (_client == null)
	    		return 0;
	    	return _client.LocationList.size();
	    }
	    
	
	    /**
	     * Returns the index; the location itself is looked up from the client.
	     *
	     * @see android.widget.ListAdapter#getItem(int)
	     */
	    public Object getItem(int position) 
	    {
	        // getItem and getItemId both return the position itself, so the location has to be
	        // read from LocationList at that index.
	        return position;
	    }
		
		    /**
	     * Use the list index as a unique id.
	     *
	     * @see android.widget.ListAdapter#getItemId(int)
	     */
	    public long getItemId(int position) 
	    {
	  		return position;
	    }
		
	    /**
	     * Make a view to hold each row.
	     *
	     * @see android.widget.ListAdapter#getView(int, android.view.View,
	     *      android.view.ViewGroup)
	     */
		public View getView(int position, View convertView, ViewGroup parent) 
		{	
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; its child views are stored
			// in a ViewHolder tag so a reused row skips the findViewById calls.
			if (convertView == null)
			{
				convertView = mInflator.inflate(R.layout.homemenulistitemview, null);
				holder = new ViewHolder();
				holder.OptionTitle = (TextView) convertView.findViewById(R.id.OptionTitle);
				holder.OptionSubTitle = (TextView) convertView.findViewById(R.id.OptionSubTitle);
				holder.ImageHolder = (ImageView) convertView.findViewById(R.id.MenuImage);
				holder.ImageMenuSelectionIndicator = (ImageView) convertView.findViewById(R.id.SelectIndicator);
				convertView.setTag(holder);
			}
			else
				{
				holder = (ViewHolder)convertView.getTag();
			}	
			holder.UniqueId = _client.LocationList.get(position).ClientId;
			holder.OptionTitle.setText(_client.LocationList.get(position).Name);
			holder.OptionSubTitle.setText(_client.LocationList.get(position).getCityLocation());

			// Every row gets the same indicator and location image, and only the texts differ;
			// afterwards odd positions are painted white and even ones light gray, e.g. row 0
			// light gray and row 3 white.
			holder.ImageMenuSelectionIndicator.setImageResource(R.drawable.icon_cat);
			
			holder.ImageHolder.setImageResource(R.drawable.location);
			
			//this alternates row colors
			convertView.setBackgroundColor((position&1) == 1 ? Color.WHITE : Color.LTGRAY);
			return convertView;
		}
	}
}
