/*
 * Shows the product key report for the key at ListIndex in a client's ProductKeyList, filling the
 * report items before calling super.onCreate.
 */
package teltario.android.views;

import android.content.Intent;
import android.os.Bundle;

import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioSystem;

public class ProductKeysReportView extends StandardReportView 
{
  int ClientId = -1;
  int ProductKeyIndex = 0;
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{    
	  Intent i = this.getIntent();
	  Bundle b = i.getExtras();
	  ClientId = b.getInt("ClientId");
	  ProductKeyIndex = b.getInt("ListIndex");
		TeltaRioClient c = TeltaRioSystem.FindClientById(ClientId);
		// An unknown client or an index past the end of the list leaves the report items
		// untouched.
		if (c != null && c.ProductKeyList.size() > ProductKeyIndex)
		   _reportItems = c.ProductKeyList.get(ProductKeyIndex).CreateClientInformationList();
		super.onCreate(savedInstanceState);
	   tracker.trackPageView("/ProductKeysReportView");
 	}
}
