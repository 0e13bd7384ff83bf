/*
 * Downloads a mobile device's location history and lists one row per point with time, coordinates
 * and accuracy. onCreate requests the range from the epoch to now. OnBackgroundOperationCompleted
 * builds the rows from the inherited mobileLocations and attaches the click listener, which opens
 * the tapped point in a map app through a geo URI.
 */
package teltario.android.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.LinkedList;

import teltario.android.R;
import teltario.android.labtechobjects.MobileLocationPoint;
import teltario.android.labtechobjects.StandardReportItem;
import teltario.android.labtechobjects.TeltaRioMobileDevice;
import teltario.android.utility.SuperActivity;

/**
 * Opened from MobileDeviceView with MobileDeviceIdKey; lists the device's whole location history,
 * one row per point, and a tap shows that point on a map.
 */
public class MobileDeviceLocationHistory extends SuperActivity 
{
	protected LinkedList<StandardReportItem> _reportItems = new LinkedList<StandardReportItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.standardreportview);
		tracker.trackPageView("/MobileDeviceLocationHistory");
		setTitle("Location History");

		TeltaRioMobileDevice device = new TeltaRioMobileDevice();
		device.MobileDeviceId = getIntent().getExtras().getInt("MobileDeviceIdKey");
		GetDeviceLocationHistory(device, new Date(0), new Date());
	}

	private AdapterView.OnItemClickListener _listviewClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// Row positions index mobileLocations directly because the rows are built in the same
			// order, one per point.
			MobileLocationPoint point = mobileLocations.get(position);
			try {
				// For latitude 51.5 and longitude -0.12 this opens geo:51.5,-0.12?z=14, which is
				// zoom level 14. If no app can handle it, startActivity throws and the stack trace
				// is only printed.
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("geo:" + Double.toString(point.Latitude) + "," + 
							Double.toString(point.Longitude) + "?z=14")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void OnBackgroundOperationCompleted(int what) 
	{
		_reportItems.clear();
		for (MobileLocationPoint point : mobileLocations)
			_reportItems.add(new StandardReportItem(point.ReportTime.toLocaleString(),
					"Latitude " + point.Latitude + ", Longitude " + point.Longitude + ", Accuracy " + point.HorizontalAccuracy + " m"));
		((TextView) findViewById(R.id.ReportInformation)).setText(BackgroundOperationResult
				? mobileLocations.size() + " location points"
				: "Could not download the location history");
		ListView li = (ListView) findViewById(R.id.ReportListView);
		li.setAdapter(new StandardReportView.EfficientAdapter(this, _reportItems));
		// The listener is set only here, so taps do nothing until the download has finished.
		li.setOnItemClickListener(_listviewClickListener);
	}
}
