/*
 * Lists the contacts of one client or of the last search and opens a contact report on tap.
 * onCreate gives ClientId > 0 priority over the IsFromSearch flag and points _contactList at the
 * client's ContactList or TeltaRioSystem.SearchedContacts without copying it; an empty list shows
 * no_data_view instead. OnItemClick builds a label and passes it with the client id, search flag
 * and row index to ClientContactReportView.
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
import teltario.android.labtechobjects.TeltaRioClientContact;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.SuperActivity;

public class ClientContactListView  extends SuperActivity
{
	/**
	 * -1 until the intent supplies a positive id; values of 0 or below mean no client.
	 */
	int ClientId = -1;
	private LinkedList<TeltaRioClientContact> _contactList = null;

	boolean isFromSearch = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    tracker.trackPageView("/ClientContactListView");
	    
	    final Intent i = getIntent();
      final Bundle b = i.getExtras();
      // Extras may be absent; then ClientId stays -1 and isFromSearch false, which leads to the
      // invalid-intent title.
      if(b != null)
      {
      	ClientId = b.getInt("ClientId", -1);
      	isFromSearch = b.getBoolean("IsFromSearch", false);
      }
      // Checked before isFromSearch, so an intent carrying both a client id and the search flag
      // shows the client's contacts.
      if(ClientId > 0)
      {
	    final TeltaRioClient c = TeltaRioSystem.FindClientById(ClientId);
	    if(c == null)
	    {
	      	setTitle("ERROR - INVALID CLIENT ID:"+ClientId);
	    	return;
	    }
	    setTitle(c.Name+" Contacts");
	    // The list is the client's own, not a copy, so ListIndex refers to positions in it.
	    _contactList = c.ContactList;
      }
      else if(isFromSearch)
      {
    	  _contactList = TeltaRioSystem.SearchedContacts;
      }
      else
      {
    	  setTitle("Error - Invalid Intent");
    	  // Returning here leaves _contactList null and no content view set.
    	  return;
      }
      if(_contactList.size() == 0)
      {
    	  	setContentView(R.layout.no_data_view);
			final TextView t = (TextView)findViewById(R.id.no_data_txt);
			t.setText("No Clients Found");
      }
      else
      {
    	  setContentView(R.layout.basiclistview);
    	  final ListView li = (ListView)findViewById(R.id.MainMenuListView);
    	  li.setAdapter(new EfficientAdapter(this, _contactList));
    	  
    	  final ColorDrawable divColor = new ColorDrawable(Color.DKGRAY);
    	  li.setDivider(divColor);
    	  li.setDividerHeight(2);
    	  li.setOnItemClickListener(_listviewClickListener);
      }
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
		if(position >= 0 && position < _contactList.size())
		{
			// For a client the label becomes "Client <name>:Contact information for <full name>";
			// for search results the prefix is left off.
			String reportInformation = "Contact information for "+_contactList.get(position).getFullName();
			if(ClientId > 0)
			{
				final TeltaRioClient c = TeltaRioSystem.FindClientById(ClientId);
				// If the client can no longer be found, the tap does nothing.
				if(c == null){return;}
				reportInformation = "Client "+c.Name+":"+reportInformation;
			}
			
		  	final Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
		  	myIntent.setClassName(ClientContactListView.this, ClientContactReportView.class.getName());
		  	myIntent.putExtra("ReportTitle", "Contact Information");
		  	myIntent.putExtra("ReportInformation", reportInformation);
		  	myIntent.putExtra("ClientId", ClientId);
		  	myIntent.putExtra("IsFromSearch", isFromSearch);
		  	// ListIndex is the row position in whichever list is shown: the client's ContactList
		  	// when ClientId > 0, otherwise SearchedContacts.
		  	myIntent.putExtra("ListIndex", position);
		  	        	          
		  	startActivity(myIntent);
		}
	}
	
    /**
     * Adapter over the list given to it, not a copy; a null list counts as zero rows, and getItem
     * and getItemId both return the position.
     */
    private static class EfficientAdapter extends BaseAdapter
    {
    	private LinkedList<TeltaRioClientContact> _contactList = null;
    	private LayoutInflater mInflator;
    	
        public EfficientAdapter(Context context, LinkedList<TeltaRioClientContact> contactList)
        {
            mInflator = LayoutInflater.from(context);
            _contactList = contactList;
        }
 
        @Override
        public int getCount()
        {
            return _contactList == null ? 0 : _contactList.size();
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
            // New rows are inflated and their child views cached in a ViewHolder tag; recycled
            // rows reuse it.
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
 
		    // UniqueId receives the contact's ClientId, so rows of one client share the same
		    // value.
		    holder.UniqueId = _contactList.get(position).ClientId;
		    
		    holder.OptionTitle.setText(_contactList.get(position).getFullName());
		    holder.OptionSubTitle.setText(_contactList.get(position).getCityLocation());
	
		    holder.ImageMenuSelectionIndicator.setImageResource(R.drawable.icon_cat);
		    holder.ImageHolder.setImageResource(R.drawable.contact);
		    // Odd positions are white and even ones light gray, for example row 0 gray and row 1
		    // white.
		    convertView.setBackgroundColor(((position&1) == 1) ? Color.WHITE : Color.LTGRAY);
            return convertView;
        }

	}
}
