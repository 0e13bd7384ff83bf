/*
 * Home screen for one mobile device, where four tappable layouts lead to sending a command, the
 * device report, data usage and location history. onCreate reads the device id and wires every
 * layout to one shared click listener. The listener tells the layouts apart by their tag and
 * passes the id on under MobileDeviceIdKey.
 */
package teltario.android.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import teltario.android.R;

public class MobileDeviceView extends Activity  
{
	
	private LinearLayout deviceInfo;
	private LinearLayout locationHistory;
	private LinearLayout dataUsage;
	private LinearLayout sendCommand;
	
	/**
	 * -9999 marks a missing device id; when it is set, a toast warns the user and every tap is
	 * ignored.
	 */
	private int deviceId = -9999;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mobile_device_home);
		
		deviceInfo = (LinearLayout) findViewById(R.id.device_info);
		locationHistory = (LinearLayout) findViewById(R.id.location_history);
		dataUsage = (LinearLayout) findViewById(R.id.data_usage);
		sendCommand = (LinearLayout) findViewById(R.id.mobile_send_command);
		
		deviceId = getIntent().getExtras().getInt("MobileDeviceIdKey", -9999);
    if (deviceId == -9999)
    {
      Toast.makeText(this, "No Device ID", Toast.LENGTH_LONG).show();
    }
		
		deviceInfo.setOnClickListener(buttonClick);
		locationHistory.setOnClickListener(buttonClick);
		dataUsage.setOnClickListener(buttonClick);
		sendCommand.setOnClickListener(buttonClick);
	}
	
	private View.OnClickListener buttonClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Each layout's tag must be a numeric string: 1 opens send command, 2 the device
			// report, 3 data usage and 4 location history. Any other number does nothing.
			int button = Integer.parseInt((String) v.getTag());
      Intent intent;
      if (deviceId != -9999)
      {
  			switch (button) 
  			{
  			case 1:
  			  intent = new Intent(MobileDeviceView.this, MobileSendCommand.class);
  			  intent.putExtra("MobileDeviceIdKey", deviceId);
  				startActivity(intent);
  				break;
  			case 2:
  				intent = new Intent(MobileDeviceView.this, MobileDeviceReportView.class);
          intent.putExtra("MobileDeviceIdKey", deviceId);
  				startActivity(intent);
  				break;
  			case 3:
          intent = new Intent(MobileDeviceView.this, MobileDeviceDataUsage.class);
          intent.putExtra("MobileDeviceIdKey", deviceId);
  				startActivity(intent);
  				break;
  			case 4:
          intent = new Intent(MobileDeviceView.this, MobileDeviceLocationHistory.class);
          intent.putExtra("MobileDeviceIdKey", deviceId);
  				startActivity(intent);
  				break;
  			default:
  				break;
  			}
    }
		}	
	};
	
}
