package teltario.android.views;

import android.os.Bundle;

import teltario.android.utility.SuperActivity;

/**
 * Opened from MobileDeviceView with MobileDeviceIdKey; only runs SuperActivity's onCreate.
 */
public class MobileDeviceLocationHistory extends SuperActivity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
			
	}

}
