/*
 * Models one mobile device. ProcessNodeValue fills only the name, id, location and OS type.
 * ProcessDeviceInfoNodeValue and ProcessDeviceInfoFullDump also copy every name and value into the
 * fullDeviceInfo table. That table decides the report: CreateMobileDeviceInformationReport lists
 * its raw entries when it holds anything, and falls back to the typed fields only when the table
 * is empty. Integer codes for device status, OS type and commands are exposed as constants.
 */
package teltario.android.labtechobjects;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import teltario.android.utility.Logging;
import teltario.android.utility.Utilities;

public class TeltaRioMobileDevice {
	public static final int NOT_IN_USE = 0;
	public static final int IN_USE = 1;
	public static final int LOST = 2;
	public static final int STOLEN = 3;
	
	/**
	 * OS type codes that CreateMobileDeviceInformationReport compares with OperatingSystem to
	 * choose a display name.
	 */
	public static final int ANDROID = 1;
	public static final int IOS = 2;
	public static final int WINDOWSPHONE7 = 3;
	

	public static final int UPDATE_CONFIGURATION = 301;
	public static final int REQUIRE_NEW_PASSWORD = 302;
	public static final int LOCK_DEVICE = 303;
	public static final int WIPE_DEVICE = 304;
	public static final int ECHO = 305;
	public static final int SET_NEW_PASSWORD = 306;
	public static final int SEND_INVENTORY = 307;
	public static final int CLEAR_PASSWORD = 315;
	
	public int MobileDeviceId = -1;
	public String MobileDeviceName = "";
	public int LocationId = -1;
	public int ClientId = -1;
	public String ClientName = "";
	public String LocationName = "";
	public String NetworkOperator = "";
	public String LastContact = "";
	/**
	 * Stays at the epoch until a LastContact element is processed.
	 */
	public Date LastContactDate = new Date(0);
	public int CallState = 0;
	public String CellLocation = "";
	public String CellCid = "";
	public int CellScrambleCode = 0;
	public int NetworkType = 0;
	/**
	 * Has no initializer, so it is 0 until an OsType value arrives, and 0 matches none of the OS
	 * constants.
	 */
	public int OperatingSystem;
	
	public int TimeZone = 0;
	
	public double LastLongitude = 0;
	public double LastLatitude = 0;
	public int LastAltitude = 0;
	public double LastHorizontalAccuracy = 0;
	public double LastVerticalAccuracy = 0;
	public double LastSpeed = 0;
	public int LastCourse = 0;
	public String LastLocationTime = "";
	
	/**
	 * Keyed by value name; a repeated name replaces the earlier entry, and as a Hashtable it
	 * rejects a null name or value with a NullPointerException.
	 */
	public Hashtable<String, String> fullDeviceInfo = new Hashtable<String, String>();
	
	public TeltaRioMobileDevice(){
		
	}
	
	/**
	 * Handles four names and ignores the rest without logging. It never touches fullDeviceInfo, so
	 * values read only through this method leave the report on its fallback path.
	 */
	public void ProcessNodeValue(String localName, String currentValue){
		try{
			if (localName.equals("DeviceName")) 			this.MobileDeviceName = currentValue;
			else if (localName.equals("MobileID"))			this.MobileDeviceId = Integer.parseInt(currentValue);			
			else if (localName.equals("LocationID"))		this.LocationId = Integer.parseInt(currentValue);
			else if (localName.equals("OsType"))			this.OperatingSystem = Integer.parseInt(currentValue);
		}catch(Exception ex){ Logging.LogDebugError("ProcessNodeValue",ex); }
	}
	
	/**
	 * Stores the pair with no parsing and no try block, so a null name or value throws to the
	 * caller.
	 */
	public void ProcessDeviceInfoFullDump(String nodeName, String nodeData){
		this.fullDeviceInfo.put(nodeName, nodeData);
	}
	
	public void ProcessDeviceInfoNodeValue(String localName, String currentValue){
		try{
			// Recorded before the name is matched, so the table also keeps unknown names and
			// values whose number parse fails below. A null value throws here, is logged, and the
			// typed field is not set.
			this.fullDeviceInfo.put(localName, currentValue); 
			if (localName.equals("MobileID"))				this.MobileDeviceId = Integer.parseInt(currentValue);
			else if (localName.equals("DeviceName"))		this.MobileDeviceName = currentValue;
			else if (localName.equals("ClientID"))			this.ClientId = Integer.parseInt(currentValue);
			else if (localName.equals("ClientName"))		this.ClientName = currentValue;
			else if (localName.equals("LocationID"))		this.LocationId = Integer.parseInt(currentValue);
			else if (localName.equals("LocationName"))		this.LocationName = currentValue;
			else if (localName.equals("NetworkOperator"))	this.NetworkOperator = currentValue;
			else if (localName.equals("LastContact"))		{
				this.LastContact = currentValue;
				LastContactDate = Utilities.ParseWebServerDateFormattedString(this.LastContact);
			}
			else if (localName.equals("OsType"))			this.OperatingSystem = Integer.parseInt(currentValue);
			else if (localName.equals("CellState"))			this.CallState = Integer.parseInt(currentValue);
			else if (localName.equals("CellLocation"))		this.CellLocation = currentValue;
			else if (localName.equals("CellCid"))			this.CellCid = currentValue;
			else if (localName.equals("CellScrambleCode"))	this.CellScrambleCode = Integer.parseInt(currentValue);
			else if (localName.equals("NetworkType"))		this.NetworkType = Integer.parseInt(currentValue);
			else if (localName.equals("TimeZone"))			this.TimeZone = Integer.parseInt(currentValue);
			else if (localName.equals("LastLon"))			this.LastLongitude = Double.parseDouble(currentValue);
			else if (localName.equals("LastLat"))			this.LastLatitude = Double.parseDouble(currentValue);
			else if (localName.equals("LastAltitude"))		this.LastAltitude = Integer.parseInt(currentValue);
			else if (localName.equals("LastHorAcc"))		this.LastHorizontalAccuracy = Double.parseDouble(currentValue);
			else if (localName.equals("LastVerAcc"))		this.LastVerticalAccuracy = Double.parseDouble(currentValue);
			else if (localName.equals("LastSpeed"))			this.LastSpeed = Double.parseDouble(currentValue);
			else if (localName.equals("LastCourse"))		this.LastCourse = Integer.parseInt(currentValue);
			else if (localName.equals("LastLocationTime"))	this.LastLocationTime = currentValue;
			else
				Logging.LogDebugString("TeltaRioMobileDevice","Unprocessed Node: " + localName);
		}catch(Exception ex){
			Logging.LogDebugError("TeltaRioMobileDevice", ex);
		}
	}
	
	public LinkedList<StandardReportItem> CreateMobileDeviceInformationReport(){
		LinkedList<StandardReportItem> cil = new LinkedList<StandardReportItem>();
		
		// The table path lists each stored pair with its raw name as the label, in Hashtable
		// iteration order, which is not the order in which the values arrived.
		if (!this.fullDeviceInfo.isEmpty()){
			Iterator<Map.Entry<String, String>> it = this.fullDeviceInfo.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry<String, String> pairs = it.next();
		        cil.add(new StandardReportItem(pairs.getKey().toString(), pairs.getValue().toString()));
		    }
		}else{
			// Used only when the table is empty: 18 fixed items, with numbers printed as they are
			// and an unset contact shown as the epoch in local time.
			cil.add(new StandardReportItem("Device Name", this.MobileDeviceName));
			cil.add(new StandardReportItem("Client Name", this.ClientName));
			cil.add(new StandardReportItem("Location Name", this.LocationName));
			// 1, 2 and 3 map to Android, Iphone and Windows Phone; any other code, including the
			// default 0, gives an empty string.
			cil.add(new StandardReportItem("Operating System", (this.OperatingSystem == ANDROID ? "Android" : this.OperatingSystem == IOS ? "Iphone"
				: this.OperatingSystem == WINDOWSPHONE7 ? "Windows Phone" : "")));
			cil.add(new StandardReportItem("Call State", Integer.toString(this.CallState)));
			cil.add(new StandardReportItem("Cell CID", this.CellCid));
			cil.add(new StandardReportItem("Call Scramble Code", Integer.toString(this.CellScrambleCode)));
			cil.add(new StandardReportItem("Network Type", Integer.toString(this.NetworkType)));
			cil.add(new StandardReportItem("Last Contact", this.LastContactDate.toLocaleString()));
			cil.add(new StandardReportItem("Time Zone", Integer.toString(this.TimeZone)));
			cil.add(new StandardReportItem("Last Longitude", Double.toString(this.LastLongitude)));
			cil.add(new StandardReportItem("Last Latitude", Double.toString(this.LastLatitude)));
			cil.add(new StandardReportItem("Last Altitude", Integer.toString(this.LastAltitude)));
			cil.add(new StandardReportItem("Last Horizontal Accuracy", Double.toString(this.LastHorizontalAccuracy)));
			cil.add(new StandardReportItem("Last Vertical Accuracy", Double.toString(this.LastVerticalAccuracy)));
			cil.add(new StandardReportItem("Last Speed", Double.toString(this.LastSpeed)));
			cil.add(new StandardReportItem("Last Course", Integer.toString(this.LastCourse)));
			cil.add(new StandardReportItem("Last Location Time", this.LastLocationTime));
		}
		
		return cil;
	}
}
