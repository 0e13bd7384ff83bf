/*
 * Lists a client's product keys and opens the product key report for a tapped row. onCreate looks
 * up the client from the ClientId extra and shows an error title, a no-data layout or the list.
 * The adapter draws from a copy of the key list taken when it is created. A click looks the client
 * up again and indexes its live ProductKeyList, so the row position passed as ListIndex must still
 * be in range there.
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

import java.util.LinkedList;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioProductKey;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.SuperActivity;

public class ProductKeysListView extends SuperActivity
{
  int ClientId = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
      super.onCreate(savedInstanceState);
	    tracker.trackPageView("/ProductKeysListView");
	    
	    Intent i = this.getIntent();
	    Bundle b = i.getExtras();
	    ClientId = b.getInt("ClientId", -1);
	    // An unknown client id, including a missing extra read as -1, leaves only an error title
	    // and no content view.
	    TeltaRioClient c = TeltaRioSystem.FindClientById(ClientId);
	    if (c == null)
	    {
	      setTitle("ERROR - INVALID CLIENT ID:" + ClientId);
	    }
	    else
	    {
  	    setTitle(c.Name + " Product Keys");
  	    
  	    
  	    if (c == null || c.ProductKeyList.size() == 0)
  	    {
  	      setContentView(R.layout.no_data_view);
  	      TextView txt = (TextView) findViewById(R.id.no_data_txt);
  	      txt.setText("No Product Keys Found");
  	    }
  	    else
  	    {
    	    setContentView(R.layout.basiclistview);
    	    ListView li = (ListView) this.findViewById(R.id.MainMenuListView);
    	    li.setAdapter(new EfficientAdapter(this, c));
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
	 * Row positions index ProductKeyList directly because the list is shown unfiltered. An
	 * out-of-range position or an unknown client makes the tap do nothing.
	 */
	private void OnItemClick(int position)
  {
	  TeltaRioClient c = TeltaRioSystem.FindClientById(ClientId);
    if (c != null && position >= 0 && position < c.ProductKeyList.size()) 
    {
      Intent myIntent = new Intent(Intent.ACTION_VIEW);
      myIntent.setClassName(this, ProductKeysReportView.class.getName());
      myIntent.putExtra("ReportTitle", "Product Key Information");
      myIntent.putExtra("ReportInformation", "Client " + c.Name + ": Product information for " + c.ProductKeyList.get(position).ProductName);
      myIntent.putExtra("ClientId", ClientId);
      myIntent.putExtra("ListIndex", position);
      startActivity(myIntent);
    } 
  }
  
  private static class EfficientAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflator;
    private LinkedList<TeltaRioProductKey> _clientKeys = new LinkedList<TeltaRioProductKey>();
    private int _locationId = -1; 

		public EfficientAdapter(Context context, TeltaRioClient client) 
		{
			mInflator = LayoutInflater.from(context);
			if (client != null)
			{
			  // LinkedList.clone makes a shallow copy: later additions to or removals from the
			  // client's list do not change the rows, though the key objects themselves are
			  // shared.
			  _clientKeys = (LinkedList<TeltaRioProductKey>)client.ProductKeyList.clone();
			  
			}
		}

		@Override
		public int getCount()
		{
		  // The row count is fixed when the adapter is built, and an adapter built without a
		  // client shows no rows.
		  return  _clientKeys.size();
		}
		
		@Override
		public Object getItem(int position) 
		{
			// Returns the row position itself, not the key.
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
        holder.ImageHolder = (ImageView) convertView.findViewById(R.id.MenuImage);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
       // Each row shows the product name as its title and the license as its subtitle.
       holder.UniqueId = _clientKeys.get(position).Id;       
       holder.OptionTitle.setText(_clientKeys.get(position).ProductName);
       holder.OptionSubTitle.setText(_clientKeys.get(position).License);
			 holder.ImageMenuSelectionIndicator.setImageResource(R.drawable.icon_cat);  
			 holder.ImageHolder.setImageResource(R.drawable.login);
			 // Even rows are light gray and odd rows are white.
			 int colorPos = position % 2;
       convertView.setBackgroundColor(colorPos == 1 ? Color.WHITE : Color.LTGRAY);
			return convertView;
		}

	}

}
