/*
 * Lists a client's passwords, optionally only those at one location, and opens the password report
 * for a tapped row. ClientId and LocationId come from the intent, and a LocationId of -1 means
 * every location. The adapter counts and draws only the matching entries. Both getView and the
 * click handler use FullIndex to turn a row position into an index in the full PasswordList, and
 * PasswordsReportView receives that full index as ListIndex.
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

public class PasswordsListView extends SuperActivity
{
  int ClientId = -1;
  /**
   * A value of -1 turns the location filter off; any other value keeps only the entries whose
   * LocationId equals it.
   */
  int LocationId  = -1;  
  
  @Override
	public void onCreate(Bundle savedInstanceState) 
	{
     super.onCreate(savedInstanceState);
	   tracker.trackPageView("/PasswordsListView");
	    
      Intent i = this.getIntent();
      Bundle b = i.getExtras();
      ClientId = b.getInt("ClientId", -1);
      LocationId = b.getInt("LocationId", -1);
           
      // An unknown client leaves only an error title and no content view.
      TeltaRioClient c = TeltaRioSystem.FindClientById(ClientId);
	    if (c == null)
	    {
	      setTitle("ERROR - INVALID CLIENT ID:" + ClientId);
	    }
	    else
	    {
	      setTitle(c.Name + " Passwords");
	      EfficientAdapter adapter = new EfficientAdapter(this, c, LocationId);
	      // When no entries match, the no-data layout is shown instead of the list.
	      if (adapter.getCount() == 0)
	      {
	          setContentView(R.layout.no_data_view);
	          TextView txt = (TextView) findViewById(R.id.no_data_txt);
	          txt.setText("No Clients Found");
	      }
	      else
	      {
  	      setContentView(R.layout.basiclistview);
  	      ListView li = (ListView) this.findViewById(R.id.MainMenuListView);
  	      li.setAdapter(adapter);
  	      // Rows are separated by a 2-pixel dark gray divider.
  	      ColorDrawable divColor = new ColorDrawable(Color.DKGRAY);
          li.setDivider(divColor);
          li.setDividerHeight(2);
  	      li.setOnItemClickListener(_listviewClickListener);
	      }
	    }
 	}
  private AdapterView.OnItemClickListener _listviewClickListener = new AdapterView.OnItemClickListener() 
 	{

     @Override
     public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
     {
       OnItemClick(position);
     }        
 	};
   
 	/**
 	 * Opens PasswordsReportView for the tapped row when the row maps to an existing entry;
 	 * otherwise the tap does nothing.
 	 */
 	private void OnItemClick(int position)
    {
 	  // The client is fetched again on each click. The row position becomes its index in the full
 	  // PasswordList, which is checked before being passed as ListIndex.
 	  TeltaRioClient c = TeltaRioSystem.FindClientById(ClientId);
 	  if (c != null)
 	    position = EfficientAdapter.FullIndex(c, LocationId, position);
      if (c != null && position >= 0 && position < c.PasswordList.size()) 
      {
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setClassName(this, PasswordsReportView.class.getName());
        myIntent.putExtra("ReportTitle", "Password Information");
        myIntent.putExtra("ReportInformation", "Client " + c.Name + ": Password information for " + c.PasswordList.get(position).Title);
        myIntent.putExtra("ClientId", ClientId);
        // ListIndex is the full-list index, not the row number, so the report reads the same entry
        // that this row shows.
        myIntent.putExtra("ListIndex", position);
        startActivity(myIntent);
      } 
    }
    
    /**
     * This adapter works over one client's PasswordList filtered by location. It keeps the client
     * object itself, so each row reads the list as it is when the row is drawn.
     */
    private static class EfficientAdapter extends BaseAdapter 
    {
  		private LayoutInflater mInflator;
      private TeltaRioClient _client;
      private int _locationId = -1; 

  		public EfficientAdapter(Context context, TeltaRioClient client, int locationId) 
  		{
  			mInflator = LayoutInflater.from(context);
  			_client = client;
  			_locationId = locationId;
  		}

  		@Override
  		public int getCount()
  		{
  		  // Counts the rows: none without a client, the whole list when the filter is -1, and
  		  // otherwise only the entries at the chosen location. For example, entries at locations
  		  // 3, 5 and 3 with filter 3 give a count of 2.
  		  int count = 0;
  		  if (_client == null)
  		  {
  		    count = 0;
  		  }
  		  else if (_locationId == -1)
  		  {
  		    count = _client.PasswordList.size();
  		  }
  		  else
  		  {
  		    for (int i = 0; i < _client.PasswordList.size(); i++)
  		      if (_client.PasswordList.get(i).LocationId == _locationId)
  		        count++;
  		  }
  		  return count;
  		}
  		
  		/**
  		 * Index in the client's PasswordList of the given row, counting only the entries at
  		 * locationId (-1 counts every entry). Example: entries at locations 3, 5, 3 with filter 3
  		 * give row 1 index 2. A row past the last gives the list's size.
  		 */
  		static int FullIndex(TeltaRioClient client, int locationId, int position)
  		{
  		  // Each matching entry uses up one row; because the test compares before decrementing,
  		  // row 0 returns the first match.
  		  for (int i = 0; i < client.PasswordList.size(); i++)
  		    if (locationId == -1 || client.PasswordList.get(i).LocationId == locationId)
  		      if (position-- == 0)
  		        return i;
  		  return client.PasswordList.size();
  		}
  		
  		@Override
  		public Object getItem(int position) 
  		{
  			// Returns the row position itself, not the password entry.
  			return position;
  		}

  		@Override
  		public long getItemId(int position) 
  		{
  			return position;
  		}

  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) 
  		{

  			ViewHolder holder;
  			// A recycled row keeps its ViewHolder in its tag, so its child views are looked up
  			// only once, when the row is first inflated.
  			if (convertView == null) 
  			{
  				convertView = mInflator.inflate(R.layout.homemenulistitemview,	null);
  				holder = new ViewHolder();
  				holder.OptionTitle = (TextView) convertView.findViewById(R.id.OptionTitle);
  				holder.OptionSubTitle = (TextView) convertView.findViewById(R.id.OptionSubTitle);
  				holder.ImageMenuSelectionIndicator = (ImageView)convertView.findViewById(R.id.SelectIndicator);
  				convertView.setTag(holder);
  			} 
  			else 
  			{
  				holder = (ViewHolder) convertView.getTag();
  			}
      
         // Rows count only the entries at the chosen location, so the row is mapped to its entry.
         int index = FullIndex(_client, _locationId, position);
         holder.UniqueId = _client.PasswordList.get(index).PasswordId;       
         holder.OptionTitle.setText(_client.PasswordList.get(index).Title);
         holder.OptionSubTitle.setText("User:" + _client.PasswordList.get(index).UserName);
  			 holder.ImageMenuSelectionIndicator.setImageResource(R.drawable.icon_cat);    

  			 // Even rows are light gray and odd rows are white.
  			 int colorPos = position % 2;
         convertView.setBackgroundColor(colorPos == 1 ? Color.WHITE : Color.LTGRAY);
  			return convertView;
  		}

  	}



}
