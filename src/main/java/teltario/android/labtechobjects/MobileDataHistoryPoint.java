/*
 * Holds one sample of mobile-network and Wi-Fi traffic counters together with its entry time. It
 * is filled field by field as parsed name/value pairs arrive, and each call to
 * ProcessDataHistoryNode sets at most one field.
 */
package teltario.android.labtechobjects;

import java.util.Date;

import teltario.android.utility.Utilities;

public class MobileDataHistoryPoint {
	public long NetworkDataIn = 0;
	public long NetworkDataOut = 0;
	public long WifiDataIn = 0;
	public long WifiDataOut = 0;
	public Date TimeEntered = null;
	
	/**
	 * Names are tested with String.matches, so they act as regular expressions, but these plain
	 * names only match exact text. Unknown names are ignored, and any exception from the parse
	 * helpers goes to the caller.
	 */
	public void ProcessDataHistoryNode(String localName, String currentValue) throws Exception {
		if (localName.matches("NetworkDataIn")) {
			NetworkDataIn = Utilities.parseLong(currentValue);
		} else if (localName.matches("NetworkDataOut")) { 
			NetworkDataOut = Utilities.parseLong(currentValue);
		} else if (localName.matches("WifiDataIn")) { 
			WifiDataIn = Utilities.parseLong(currentValue);
		} else if (localName.matches("WifiDataOut")) { 
			WifiDataOut = Utilities.parseLong(currentValue);
		} else if (localName.matches("TimeEntered")) { 
			TimeEntered = Utilities.ParseWebServerDateFormattedString(currentValue); 
		}
	}

}
