package teltario.android.views;

import teltario.android.utility.SuperActivity;

/**
 * Opened from MobileDeviceView with the MobileDeviceIdKey extra; adds nothing to SuperActivity.
 */
public class MobileDeviceDataUsage extends SuperActivity 
{

}
