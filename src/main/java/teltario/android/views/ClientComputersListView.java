/*
 * Lists computers and opens a computer's option menu on tap. onCreate picks the source from the
 * intent extras: search mode copies TeltaRioSystem.SearchedComputers, otherwise the client named
 * by ClientId supplies its ComputerList, filtered by LocationId in FillComputerList. When
 * GetClientMachines returns true the list is left for OnBackgroundOperationCompleted to refill,
 * which also rebuilds the adapter and shows a no-data screen if nothing matched.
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
import teltario.android.labtechobjects.TeltaRioComputer;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.SuperActivity;

public class ClientComputersListView extends SuperActivity
{
	/**
	 * -1 means no client or location chosen; for LocationId, -1 turns the location filter off.
	 */
	int ClientId=-1;
	int LocationId=-1;
	boolean _fromSearch = false;
	
	private LinkedList<TeltaRioComputer> ComputerList = new LinkedList<TeltaRioComputer>();
	
	public void FillComputerList()
	{
		// Cleared first so repeated calls rebuild the list rather than append to it.
		ComputerList.clear();
		final TeltaRioClient client = TeltaRioSystem.FindClientById(ClientId);
		if(client != null)
		{
			for(int iter=0;iter<client.ComputerList.size();iter++)
			{
				// Example: LocationId -1 keeps every computer of the client; LocationId 4 keeps
				// only those whose LocationId is 4.
				if(LocationId == -1 || client.ComputerList.get(iter).LocationId == LocationId)
				{
					ComputerList.add(client.ComputerList.get(iter));
				}
			}
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);

	    final Intent i = getIntent();
      // The starting intent must carry extras, since b is read without a null check.
      final Bundle b = i.getExtras();
      ClientId = b.getInt("ClientId", -1);
      LocationId = b.getInt("LocationId", -1);
      _fromSearch = b.getBoolean("IsFromSearch", false);
      
      tracker.trackPageView("/ClientComputersListView");
      
      if(_fromSearch)
      {
      	setTitle("Machine Search Results");
      	ComputerList.clear();
      	// Copies references into this screen's own list, so later changes to SearchedComputers do
      	// not alter what is shown.
      	for(int iter=0;iter<TeltaRioSystem.SearchedComputers.size();iter++)
      	{
      		ComputerList.add(TeltaRioSystem.SearchedComputers.get(iter));
      	}
      }
      else
      {
		    final TeltaRioClient c = TeltaRioSystem.FindClientById(ClientId);
		    if(c == null)
		    {
		      	setTitle("ERROR - INVALID CLIENT ID:"+ClientId);
		    	// Returns before setContentView, leaving only the error title on screen.
		    	return;
		    }
		    setTitle(c.Name+" Computers");
	    	// When GetClientMachines returns false, the client's already loaded computers are
	    	// shown at once.
	    	if(!GetClientMachines(c, false))
	    	{
	    		FillComputerList();
	    	}
      }

	    setContentView(R.layout.basiclistview);
	    final ListView li = (ListView)findViewById(R.id.MainMenuListView);
	    li.setAdapter(new EfficientAdapter(this, ComputerList));
		final ColorDrawable divColor = new ColorDrawable(Color.DKGRAY);
		li.setDivider(divColor);
		li.setDividerHeight(2);
		li.setOnItemClickListener(_listviewClickListener);
    }
    private AdapterView.OnItemClickListener _listviewClickListener = new AdapterView.OnItemClickListener()
    {
    	@Override
    	public void onItemClick(AdapterView<?> parent,View v,int posistion,long id)
    	{
	        OnItemClick(posistion);
	    }
    };
	private void OnItemClick(int position)
	{
		if(position >= 0 && position < ComputerList.size())
		{
		  	final Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
		  	myIntent.setClassName(ClientComputersListView.this, StandardMenuView.class.getName());
		  	// Search results pass the search flag and no ClientId or LocationId; client lists pass
		  	// both ids instead.
		  	if(_fromSearch)
		  	{
		  		myIntent.putExtra("IsFromSearch", _fromSearch);
		  		myIntent.putExtra("MenuViewTypeKey", StandardMenuView.MENU_SEARCHED_COMPUTER_OPTIONS);
		  	}
		  	else
		  	{
		  		myIntent.putExtra("MenuViewTypeKey", StandardMenuView.MENU_COMPUTER_OPTIONS);
		  	  	myIntent.putExtra("ClientId", ClientId);
		  	  	myIntent.putExtra("LocationId",LocationId);
		  	}
	        	          
		  	myIntent.putExtra("ComputerIdKey", ComputerList.get(position).Id);
		  	startActivity(myIntent);
		}
	}

	@Override
	public void OnBackgroundOperationCompleted(int what)
	{
		// Rebuilds the filtered list from the client data and gives the ListView a new adapter
		// over it.
		FillComputerList();
		final ListView li = (ListView)findViewById(R.id.MainMenuListView);
	    li.setAdapter(new EfficientAdapter(this, ComputerList));
	    // An empty result replaces the whole layout with no_data_view, so the list is no longer on
	    // screen.
	    if(ComputerList.size() == 0)
		{
			setContentView(R.layout.no_data_view);
			final TextView t = (TextView)findViewById(R.id.no_data_txt);
			t.setText("No Computers Found");
		}
	}
	
	  /**
	   * Keeps a reference to the caller's list, not a copy; getItem and getItemId both return the
	   * row position.
	   */
	  public static class EfficientAdapter extends BaseAdapter
	  {
	    private LayoutInflater mInflator;

	    private LinkedList<TeltaRioComputer> _computerList;
	    
	    public EfficientAdapter(Context context,LinkedList<TeltaRioComputer> actualList)
	    {
	      mInflator = LayoutInflater.from(context);
	      _computerList = actualList;
	    }
	    
	    @Override
	    public int getCount()
	    {
	    	return _computerList.size();
	    }

	    @Override
	    public Object getItem(int position)
	    {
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
	      // Only newly inflated rows look up their child views; recycled rows reuse the ViewHolder
	      // stored in their tag.
	      if(convertView == null)
	      {
	        convertView = mInflator.inflate(R.layout.homemenulistitemview, null);

	        holder = new ViewHolder();
	        holder.OptionTitle = (TextView)convertView.findViewById(R.id.OptionTitle);
	        holder.OptionSubTitle = (TextView)convertView.findViewById(R.id.OptionSubTitle);

	        holder.ImageHolder = (ImageView)convertView.findViewById(R.id.MenuImage);
	        holder.ImageMenuSelectionIndicator = (ImageView)convertView.findViewById(R.id.SelectIndicator);
	        
	        convertView.setTag(holder);
	      }
	      else
	      {
	        holder = (ViewHolder)convertView.getTag();
	      }
	      
	      holder.UniqueId = _computerList.get(position).Id;

	      holder.OptionTitle.setText(_computerList.get(position).Name);
	      holder.OptionSubTitle.setText(_computerList.get(position).Users);
	      holder.ImageMenuSelectionIndicator.setImageResource(R.drawable.icon_cat);
	      
	      holder.ImageHolder.setImageResource(R.drawable.computers);

	      // Alternates row colours by the low bit of position: row 0 is light gray, row 1 white,
	      // row 2 light gray.
	      convertView.setBackgroundColor(((position&1) == 1) ? Color.WHITE : Color.LTGRAY);
	      return convertView;
	    }
	  }
}
