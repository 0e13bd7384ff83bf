/*
 * Shows a mobile device's information report in the standard report layout. onCreate builds a
 * device object from the id extra and asks GetMobileDeviceInfo for its details. UpdateReport turns
 * the device into report items and sets a fresh adapter, either at once or when the background
 * operation completes.
 */
package teltario.android.views;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.LinkedList;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioMobileDevice;
import teltario.android.labtechobjects.StandardReportItem;
import teltario.android.utility.Logging;
import teltario.android.utility.SuperActivity;

public class MobileDeviceReportView extends SuperActivity 
{
  int ClientId = -1;
  int MobileDeviceId = 0;

  TeltaRioClient _client = null;
  TeltaRioMobileDevice _mobileDevice = null;
  protected LinkedList<StandardReportItem> _reportItems = new LinkedList<StandardReportItem>();
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{   
	  super.onCreate(savedInstanceState);
		this.setContentView(R.layout.standardreportview);
	  tracker.trackPageView("/MobileDeviceReportView");
		
      
	  Intent i = this.getIntent();
	  Bundle b = i.getExtras();
	  // MobileDeviceView passes no ClientId extra, so when opened from there ClientId reads 0.
	  ClientId = b.getInt("ClientId");

	  MobileDeviceId = b.getInt("MobileDeviceIdKey");
    _mobileDevice = new TeltaRioMobileDevice();
    _mobileDevice.MobileDeviceId = MobileDeviceId;
    // A false return builds the report at once from the device as it stands; otherwise the report
    // waits for OnBackgroundOperationCompleted.
    if (!GetMobileDeviceInfo(_mobileDevice, ClientId))
    {
      Logging.LogDebugString("MobileDeviceReportView", "Updating Report");
      UpdateReport();
    }
	  
 	}
  
  public void UpdateReport()
  {
    if (_mobileDevice != null)
    {
      _reportItems = _mobileDevice.CreateMobileDeviceInformationReport();
			// A new adapter is set on every call because _reportItems is replaced rather than
			// updated.
			ListView li = (ListView) this.findViewById(R.id.ReportListView);
		  li.setAdapter(new StandardReportView.EfficientAdapter(this, _reportItems));
			
    }
  }
// ********************************************************************************
// OnBackgroundOperationCompleted
// ********************************************************************************
  @Override
  public void OnBackgroundOperationCompleted(int what) 
  {
    UpdateReport();
  }
}
