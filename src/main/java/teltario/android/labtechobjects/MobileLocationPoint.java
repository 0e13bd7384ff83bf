/*
 * Holds one reported location fix (coordinates, horizontal accuracy and report time) built from
 * parsed element name/value pairs.
 */
package teltario.android.labtechobjects;

import java.util.Date;

import teltario.android.utility.Utilities;

public class MobileLocationPoint {
	public double Longitude = 0;
	public double Latitude = 0;
	public double HorizontalAccuracy = 0;
	public Date ReportTime = null;
	
	/**
	 * The time comes from the LastLocationReportTime element, whose name differs from the field.
	 * Other unknown names are ignored, and parse exceptions go to the caller.
	 */
	public void ParseLocationHistoryNode(String localName, String currentValue) throws Exception {
		if (localName.matches("Longitude")) {
			Longitude = Utilities.parseDouble(currentValue);
		} else if (localName.matches("Latitude")) { 
			Latitude = Utilities.parseDouble(currentValue);
		} else if (localName.matches("HorizontalAccuracy")) { 
			HorizontalAccuracy = Utilities.parseDouble(currentValue);
		} else if (localName.matches("LastLocationReportTime")) { 
			ReportTime = Utilities.ParseWebServerDateFormattedString(currentValue); 
		}
	}
}
