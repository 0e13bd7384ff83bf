/*
 * Shows one client contact as a list of report items and turns taps on address, phone and email
 * rows into map, dial and send intents. onCreate picks the contact either by client id and list
 * index from that client's ContactList, or by index into TeltaRioSystem.SearchedContacts when no
 * positive client id is given and the search flag is set. The chosen contact is kept in _contact,
 * which also decides whether the options menu offers adding it to the device contacts.
 */
package teltario.android.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioClientContact;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.labtechobjects.StandardReportItem;
import teltario.android.utility.Logging;

public class ClientContactReportView extends StandardReportView
{
	public static final int MENU_ITEM_INSERT = 1;
	
	int ClientId = -1;
	int ContactIndex = 0;
	boolean isFromSearch = false;
	
	/**
	 * Stays null when the client, index or search list yields no contact, and the Add to Contacts
	 * menu item is then left out.
	 */
	TeltaRioClientContact _contact = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Intent i = getIntent();
		Bundle b = i.getExtras();
		ClientId = b.getInt("ClientId", -1);
		ContactIndex = b.getInt("ListIndex", 0);
		isFromSearch = b.getBoolean("IsFromSearch", false);
		// Only a positive client id takes the client path; 0 or the default -1 falls through to
		// the search path, which also needs IsFromSearch set.
		if (ClientId > 0)
		{
			TeltaRioClient c = TeltaRioSystem.FindClientById(ClientId);
		
			if (c != null && c.ContactList.size() > ContactIndex)
			{
				_contact = c.ContactList.get(ContactIndex);
				if (_contact != null)
					_reportItems = _contact.CreateClientInformationList();
			}
		}
		else
		{
			if (isFromSearch && TeltaRioSystem.SearchedContacts.size() > ContactIndex)
			{
				_contact = TeltaRioSystem.SearchedContacts.get(ContactIndex);
				if (_contact != null)
					_reportItems = _contact.CreateClientInformationList();
			}
		}
		// The report items are assigned before the base onCreate runs, so they are already in
		// place when it does.
		super.onCreate(savedInstanceState);
		tracker.trackPageView("/ClientContactReport");
	}
	
	private void callContact(StandardReportItem argItm)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_CALL);
			// The stored text goes after tel: unchanged, e.g. 555 0100 becomes tel:555 0100; an
			// exception from starting the call is caught and shown as a toast.
			intent.setData(Uri.parse("tel:" + argItm.ReportItemData));
			startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this, "Error dialing contact", Toast.LENGTH_LONG).show();
		}
	}
	
private void showAddressOnMap(StandardReportItem argItm)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A geo URI with 0,0 and a q parameter asks the map app to search for the address
			// text, encoded so that a sign such as # stays part of it. Failures here are only
			// logged, with no toast.
			intent.setData(Uri.parse("geo:0,0?q="+Uri.encode(argItm.ReportItemData)));
			startActivity(intent);
		}
		catch (Exception e)
		{
			Logging.LogDebugError("ClientContactReport", e);
		}
	}
	
	private void emailContact(StandardReportItem argItm)
	{
		try
		{
			// Only the recipients are filled in; no subject or body is set.
			Intent intent = new Intent(Intent.ACTION_SEND);
			String[] recipients = {argItm.ReportItemData,""};
			intent.putExtra(Intent.EXTRA_EMAIL, recipients);
			intent.setType("text/plain");
			startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this, "Error emailing contact", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void OnItemClick(int position)
	{
		// The row's type picks the action: 1 opens a map, 2 dials and 3 emails. Empty phone or
		// email rows are left out, so positions alone would not say. The base handler runs for
		// every position.
		switch (_reportItems.get(position).ReportItemType)
		{
		case StandardReportItem.REPORT_ITEM_TYPE_ADDRESS:
			showAddressOnMap(_reportItems.get(position));
			break;
		case StandardReportItem.REPORT_ITEM_TYPE_PHONE:
			callContact(_reportItems.get(position));
			break;
		case StandardReportItem.REPORT_ITEM_TYPE_EMAIL:
			emailContact(_reportItems.get(position));
			break;
		}
		super.OnItemClick(position);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
        super.onCreateOptionsMenu(menu);
        if (_contact != null)
        	menu.add(Menu.NONE, ClientContactReportView.MENU_ITEM_INSERT, Menu.NONE, "Add to Contacts").setIcon(R.drawable.icon_check);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case ClientContactReportView.MENU_ITEM_INSERT:
        	// Passes the contact chosen in onCreate, which is non-null whenever this item exists;
        	// the base handler still runs afterwards and supplies the return value.
        	AddClientToDeviceContacts(_contact);
        	break;
        }
    	return super.onOptionsItemSelected(item);
    }
}
