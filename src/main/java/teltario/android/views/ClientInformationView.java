/*
 * Shows a client's information as report items, looked up by the ClientId extra, and dials the row
 * at list position 2 when it is tapped.
 */
package teltario.android.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.labtechobjects.StandardReportItem;

public class ClientInformationView extends StandardReportView
{
	int ClientId = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Intent i = this.getIntent();
		// Bundle.getInt without a default gives 0 for a missing extra, and an unknown id leaves
		// _reportItems unset here.
		ClientId = i.getExtras().getInt("ClientId");
		TeltaRioClient c = TeltaRioSystem.FindClientById(ClientId);
		if (c != null)
			_reportItems = c.CreateClientInformationList();
		super.onCreate(savedInstanceState);
		tracker.trackPageView("/ClientInformationView");
	}
	
	private void callContact(StandardReportItem argItm)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + argItm.ReportItemData));
			startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this, "Error dialing contact", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void OnItemClick(int position)
	{
		// The row is picked by its position, not by its item type, so the dial action depends on
		// the order CreateClientInformationList produces.
		switch (position)
		{
		case 2:
			callContact(_reportItems.get(position));
			break;
		}
		super.OnItemClick(position);
	}
	
	
}
