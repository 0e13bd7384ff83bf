/*
 * Downloads a mobile device's data usage history in the background and lists it with the shared
 * report layout and adapter. onCreate requests everything from the epoch to now.
 * OnBackgroundOperationCompleted turns the inherited mobileDataHistory into one report row per
 * point and sets a summary line.
 */
package teltario.android.views;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.LinkedList;

import teltario.android.R;
import teltario.android.labtechobjects.MobileDataHistoryPoint;
import teltario.android.labtechobjects.StandardReportItem;
import teltario.android.labtechobjects.TeltaRioMobileDevice;
import teltario.android.utility.SuperActivity;

/**
 * Opened from MobileDeviceView with the MobileDeviceIdKey extra; lists the device's whole data
 * usage history, one row per point (bytes in and out over the network and over wifi).
 */
public class MobileDeviceDataUsage extends SuperActivity 
{
	protected LinkedList<StandardReportItem> _reportItems = new LinkedList<StandardReportItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.standardreportview);
		tracker.trackPageView("/MobileDeviceDataUsage");
		setTitle("Data Usage");

		// Only the id is filled in, and the history request uses it to identify the device.
		TeltaRioMobileDevice device = new TeltaRioMobileDevice();
		device.MobileDeviceId = getIntent().getExtras().getInt("MobileDeviceIdKey");
		GetMobileDataHistory(device, new Date(0), new Date());
	}

	@Override
	public void OnBackgroundOperationCompleted(int what) 
	{
		// The list is cleared first so that a second completion replaces the rows instead of
		// adding to them. The summary shows the point count on success and a failure message
		// otherwise.
		_reportItems.clear();
		for (MobileDataHistoryPoint point : mobileDataHistory)
			_reportItems.add(new StandardReportItem(point.TimeEntered.toLocaleString(),
					"Network in " + point.NetworkDataIn + ", out " + point.NetworkDataOut + "; Wifi in " + point.WifiDataIn + ", out " + point.WifiDataOut));
		((TextView) findViewById(R.id.ReportInformation)).setText(BackgroundOperationResult
				? mobileDataHistory.size() + " data usage points"
				: "Could not download the data usage history");
		ListView li = (ListView) findViewById(R.id.ReportListView);
		li.setAdapter(new StandardReportView.EfficientAdapter(this, _reportItems));
	}
}
