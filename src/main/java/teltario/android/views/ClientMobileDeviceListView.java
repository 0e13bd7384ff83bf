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
import teltario.android.labtechobjects.TeltaRioMobileDevice;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.Logging;
import teltario.android.utility.SuperActivity;

/**
 * Lists mobile devices: either one client's devices, optionally limited to one location, or the
 * last search results. Tapping a row opens MobileDeviceView for that device.
 */
public class ClientMobileDeviceListView extends SuperActivity
{
	int ClientId = -1;
	/**
	 * -1 means no location filter.
	 */
	int LocationId = -1;
	boolean _fromSearch = false;
	
	private LinkedList<TeltaRioMobileDevice> MobileDeviceList = new LinkedList<TeltaRioMobileDevice>();
	
	/**
	 * Rebuilds MobileDeviceList from the client's loaded devices. It clears the list first, so
	 * calling it again does not duplicate entries. An unknown client leaves the list empty.
	 */
	public void FillMobileDeviceList()
	{
		MobileDeviceList.clear();
		TeltaRioClient client = TeltaRioSystem.FindClientById(ClientId);
		if (client != null)
		{
			for (int iter = 0; iter < client.MobileDeviceList.size(); iter++)
			{
				if (LocationId == -1 || client.MobileDeviceList.get(iter).LocationId == LocationId)
					MobileDeviceList.add(client.MobileDeviceList.get(iter));
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tracker.trackPageView("/ClientMobileDeviceListView");
		Intent i = this.getIntent();
		Bundle b = i.getExtras();
		ClientId = b.getInt("ClientId", -1);
		LocationId = b.getInt("LocationId", -1);
		_fromSearch = b.getBoolean("IsFromSearch", false);
		
		// Search results are copied from TeltaRioSystem.SearchedMobileDevices, and nothing is
		// loaded for a client.
		if (_fromSearch)
		{
			setTitle("Machine Search Results");
			MobileDeviceList.clear();
			for (int iter = 0; iter < TeltaRioSystem.SearchedMobileDevices.size(); iter++)
			{
				MobileDeviceList.add(TeltaRioSystem.SearchedMobileDevices.get(iter));
			}
			//we skip the retrieving step since we don't need to load anything into the system object
			OnBackgroundOperationCompleted(0);
		}
		else
		{
			TeltaRioClient c = TeltaRioSystem.FindClientById(ClientId);
			
			if (c == null)
				setTitle("ERROR - INVALID CLIENT ID:"+ClientId);
			else
			{
				setTitle(c.Name + " Mobile Devices");
				// On a true return nothing is filled here; OnBackgroundOperationCompleted fills
				// the list and builds the layout.
				if (!GetClientMobileDevices(c, false))
				{
					//fall back to the devices already loaded; this fills the list and builds the layout
					OnBackgroundOperationCompleted(0);
				}
				
			}
		}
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
    	// The bounds check keeps a tap from indexing past the list after it has been rebuilt.
    	if(position >= 0 && position < MobileDeviceList.size())
		{
			//Send an intent to bring up the view of the selected mobile device
			Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
			myIntent.setClass(this, MobileDeviceView.class);
			myIntent.putExtra("MobileDeviceIdKey", MobileDeviceList.get(position).MobileDeviceId);
			startActivity(myIntent);
		}
    }
	
	/**
	 * The what code is not examined. The list is refilled from the client, unless it holds search
	 * results, and the layout depends on whether any device remains.
	 */
	@Override
	public void OnBackgroundOperationCompleted(int what)
	{
		if (!_fromSearch)
			FillMobileDeviceList();
		if (MobileDeviceList.size() == 0)
		{
			setContentView(R.layout.no_data_view);
			TextView tv = (TextView)findViewById(R.id.no_data_txt);
			tv.setText("No Mobile Devices Found");
		} else
		{
			setContentView(R.layout.basiclistview);
			
			ListView li = (ListView) findViewById(R.id.MainMenuListView);
			// The adapter holds this same LinkedList rather than a copy, so taps and rows index
			// the same entries.
			li.setAdapter(new ClientMobileDeviceListView.EfficientAdapter(this,MobileDeviceList));
			
			ColorDrawable divColor = new ColorDrawable(Color.DKGRAY);
			li.setDivider(divColor);
			li.setDividerHeight(2);	
			li.setOnItemClickListener(_listviewClickListener);
		}
	}
	
	public static class EfficientAdapter extends BaseAdapter
	{

		private LayoutInflater mInflator;
		private LinkedList<TeltaRioMobileDevice> _mobileDeviceList;
		
	 public EfficientAdapter(Context context, LinkedList<TeltaRioMobileDevice> actualList)
	 {
		 	mInflator = LayoutInflater.from(context);
			_mobileDeviceList = actualList;
	 }

	    /**
	     * The number of items in the list is the number of mobile devices
	     * in the given list.
	     *
	     * @see android.widget.ListAdapter#getCount()
	     */
	    public int getCount() 
	    {
	    	return _mobileDeviceList.size();
	    }
	

	    /**
	     * Returns the index; the device itself is looked up from the list.
	     *
	     * @see android.widget.ListAdapter#getItem(int)
	     */
	    public Object getItem(int position) 
	    {
	        // Returns the position. The device itself is read from the list by that index.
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
			
			// Rows are recycled, so title, subtitle, indicator and background are set on every
			// bind.
			holder.UniqueId = _mobileDeviceList.get(position).MobileDeviceId;
			holder.OptionTitle.setText(_mobileDeviceList.get(position).MobileDeviceName);
			holder.ImageMenuSelectionIndicator.setImageResource(R.drawable.icon_cat);
			
			holder.OptionSubTitle.setText("Location ID: "+_mobileDeviceList.get(position).LocationId);
			
			Logging.LogDebugString("ClientMobileDeviceList", ""+_mobileDeviceList.get(position).MobileDeviceId);
			
			// OperatingSystem 1 shows the Android logo and 2 the iPhone icon. 3 (Windows Phone 7)
			// and any other value get the generic mobile image.
			switch (_mobileDeviceList.get(position).OperatingSystem)
			{
			case TeltaRioMobileDevice.ANDROID:
				holder.ImageHolder.setImageResource(R.drawable.android_logo_waving_for_twitter_normal);
				break;
			case TeltaRioMobileDevice.IOS:
				holder.ImageHolder.setImageResource(R.drawable.iphone_64);
				break;
			case TeltaRioMobileDevice.WINDOWSPHONE7:
				holder.ImageHolder.setImageResource(R.drawable.mobile);
				break;
			default:
				holder.ImageHolder.setImageResource(R.drawable.mobile);
				break;
			}
			
			//this alternates row colors
			convertView.setBackgroundColor((position&1) == 1 ? Color.WHITE : Color.LTGRAY);
			return convertView;
	    }
	    
		
	}
}
