/*
 * Models one managed computer and fills it from two inputs: a pipe-delimited summary line through
 * ParseIncomingClientData, or one named value per call through ProcessMachineInfoNodeValue, which
 * can be called repeatedly on the same instance. Any field that neither method reaches keeps its
 * initial default of -1, an empty string or the epoch date. The filled fields are read back in
 * three ways: as a labelled list for display, as an online flag with a countdown to the next
 * expected contact, and through the Searchable getters.
 */
package teltario.android.labtechobjects;

import java.util.Date;
import java.util.LinkedList;
import java.util.StringTokenizer;

import teltario.android.utility.Logging;
import teltario.android.utility.Utilities;

public class TeltaRioComputer implements Searchable{
	public int Id 						= -1;
	public String Name 					= "";
	public String Users 				= "";
	public int LocationId 				= -1;
	public int ClientId 				= -1;
	public String ClientName 			= "";
	public String LocationName			= "";
	public String Domain 				= "";
	public String UserName 			= "";
	public String LastUserName 		= "";
	public String OS 					= "";
	public String WinDir 				= "";
	public String Version				= "";
	public String BiosName 				= "";
	public String BiosVer 				= "";
	public String BiosMFG 				= "";
	public String BiosFlash 			= "";
	public String ServiceVersion 		= "";
	public String LastContact			= "";
	/**
	 * Stays at the epoch until a LastContact value is processed; the report, the online check and
	 * the countdown all read this Date, not the LastContact string.
	 */
	public Date LastContactDate			= new Date(0);
	public long TotalMemory 				= -1;
	public String LocalAddress 		= "";
	public String RouterAddress 		= "";
	public long UpTime						= -1;
	public String MAC 					= "";
	public String DateAdded 			= "";
	public String AssetTag 			= "";
	public String Comment 				= "";
	
	public Boolean isInFastTalk			= false; //Whether or not to reset the client to show up as talking every 5 seconds
	
	public TeltaRioComputer(){
		
	}
	//Name|Id|Users|LocationId
	public void ParseIncomingClientData(String client_data){
		// StringTokenizer skips empty tokens, so an empty field takes no position: "PC1||bob|7"
		// yields PC1, bob, 7, the Id parse of "bob" fails, Users becomes "7" and LocationId keeps
		// -1.
		StringTokenizer st = new StringTokenizer(client_data, "|");
		int token_counter = 0;
		String temp;
		while(st.hasMoreTokens())
		{
			temp = st.nextToken();
			try{
				switch(token_counter)
				{
				case 0:
					this.Name = temp;
					break;
				case 1:
					this.Id = Integer.parseInt(temp);
					break;
				case 2:
					this.Users = temp;
					break;
				case 3:
					this.LocationId = Integer.parseInt(temp);
					break;
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			// The counter advances even when a parse failed, so one bad number does not shift the
			// later fields; tokens past the fourth are read and ignored.
			token_counter++;
		}
	}
	
	/**
	 * Names are matched exactly and case-sensitively, unknown names are ignored, and a repeated
	 * name overwrites the earlier value. ComputerName and CompName both write Name, so whichever
	 * arrives last wins. A number that fails to parse is logged and leaves that field unchanged.
	 */
	public void ProcessMachineInfoNodeValue(String localName, String currentValue){
		try{
			if (localName.equals("ComputerID"))						this.Id= Integer.parseInt(currentValue);
			else if (localName.equals("ComputerName"))				this.Name = currentValue;
			else if (localName.equals("CompName"))					this.Name = currentValue;
			else if (localName.equals("ClientID"))					this.ClientId = Integer.parseInt(currentValue);
			else if (localName.equals("ClientName"))				this.ClientName = currentValue;
			else if (localName.equals("LocationID"))				this.LocationId = Integer.parseInt(currentValue);
			else if (localName.equals("LocationName"))				this.LocationName = currentValue;
			else if (localName.equals("Domain"))					this.Domain = currentValue;
			else if (localName.equals("UserName"))					this.UserName = currentValue;
			else if (localName.equals("LastUserName"))				this.LastUserName = currentValue;
			else if (localName.equals("OS"))						this.OS = currentValue;
			else if (localName.equals("Version"))					this.Version = currentValue;
			else if (localName.equals("WinDir"))					this.WinDir = currentValue;
			else if (localName.equals("BiosName"))					this.BiosName = currentValue;
			else if (localName.equals("BiosVer"))					this.BiosVer = currentValue;
			else if (localName.equals("BiosMFG"))					this.BiosMFG = currentValue;
			else if (localName.equals("BiosFlash"))					this.BiosFlash = currentValue;
			else if (localName.equals("ServiceVersion"))			this.ServiceVersion = currentValue;
			else if (localName.equals("LastContact"))				{
				// The raw string is stored first, so if the date parse throws, LastContact is
				// updated while LastContactDate keeps its previous value.
				this.LastContact = currentValue;
				this.LastContactDate = Utilities.ParseWebServerDateFormattedString(this.LastContact);
			}
			else if (localName.equals("TotalMemory"))				this.TotalMemory = Long.parseLong(currentValue);
			else if (localName.equals("LocalAddress"))				this.LocalAddress = currentValue;
			else if (localName.equals("RouterAddress"))				this.RouterAddress = currentValue;
			else if (localName.equals("UpTime"))					this.UpTime = Long.parseLong(currentValue);
			else if (localName.equals("MAC"))						this.MAC = currentValue;
			else if (localName.equals("DateAdded"))					this.DateAdded = currentValue;
			else if (localName.equals("AssetTag"))					this.AssetTag = currentValue;
			else if (localName.equals("Comment"))					this.Comment = currentValue;
			
		}catch(Exception ex){
			Logging.LogDebugError("TeltaRioComputer",ex);
		}
	}
	
	/**
	 * Always returns 21 items in this fixed order, empty strings included; unset numbers appear as
	 * "-1" and an unset contact as the epoch in local time. Users, LastUserName, WinDir and the
	 * ids are not listed.
	 */
	public LinkedList<StandardReportItem> CreateMachineInformationReport(){
		LinkedList<StandardReportItem> cil = new LinkedList<StandardReportItem>();
		
		cil.add(new StandardReportItem("Computer Name", this.Name));
		cil.add(new StandardReportItem("Client Name", this.ClientName));
		cil.add(new StandardReportItem("Location Name", this.LocationName));
		cil.add(new StandardReportItem("Domain", this.Domain));
		cil.add(new StandardReportItem("User Name", this.UserName));
		cil.add(new StandardReportItem("OS", this.OS));
		cil.add(new StandardReportItem("Version", this.Version));
		cil.add(new StandardReportItem("Bios Name", this.BiosName));
		cil.add(new StandardReportItem("Bios Version", this.BiosVer));
		cil.add(new StandardReportItem("Bios Manufacturer", this.BiosMFG));
		cil.add(new StandardReportItem("Bios Flash", this.BiosFlash));
		cil.add(new StandardReportItem("Service Version", this.ServiceVersion));
		cil.add(new StandardReportItem("Last Contact", this.LastContactDate.toLocaleString()));
		cil.add(new StandardReportItem("Total Memory", Long.toString(this.TotalMemory)));
		cil.add(new StandardReportItem("Local Address", this.LocalAddress));
		cil.add(new StandardReportItem("Router Address", this.RouterAddress));
		cil.add(new StandardReportItem("Up Time", Long.toString(this.UpTime)));
		cil.add(new StandardReportItem("MAC Address", this.MAC));
		cil.add(new StandardReportItem("Date Added", this.DateAdded));
		cil.add(new StandardReportItem("Asset Tag", this.AssetTag));
		cil.add(new StandardReportItem("Comments", this.Comment));
		
		return cil;
	}
	
	/**
	 * Online means strictly fewer seconds since LastContactDate than the threshold; a difference
	 * equal to the threshold counts as offline.
	 */
	public boolean isComputerOnline(){
		if (TeltaRioSystem.GetDeltaSeconds(this.LastContactDate) < TeltaRioSystem.LT_COMPUTER_CONTACT_THRESHOLD){ //contacted within the last 7 minutes
			return true;
		}
		return false;
	}
	
	/**
	 * The expected gap is 300 seconds, or 5 in fast talk, plus 10 seconds of grace. For example,
	 * 310 minus 100 seconds elapsed gives 210, shown as "3 min. 30 sec.". A contact that is late
	 * shows how late, for example "overdue by 1 min. 30 sec.".
	 */
	public String GetNextContactString(){
		int delta = 300;
		if (this.isInFastTalk)
			delta = 5;
		delta += 10;
		int nextPing = delta - TeltaRioSystem.GetDeltaSeconds(this.LastContactDate);

		// The sign is dropped here and restored as the "overdue by" prefix below. Example:
		// nextPing -3725 gives 1 hour, 2 minutes and 5 seconds, which ends as "overdue by 1 hrs. 2
		// min.".
		int hours = Math.abs(nextPing) / 3600;
		int minutes = (Math.abs(nextPing) % 3600) / 60;
		int seconds = Math.abs(nextPing) % 60;
		
		String result = "";
		
		// Once hours are shown the seconds are dropped, and with zero minutes the text keeps a
		// trailing space, as in "2 hrs. ".
		if (hours > 0){
			if (minutes > 0)
				result = hours + " hrs. " + minutes + " min.";
			else
				result = hours + " hrs. ";
		}else{
			if (minutes > 0){
				if (seconds > 0){
					result = minutes + " min. " +  seconds + " sec.";
				}else{
					result = minutes + " min.";
				}
			}else{
				// Reached for anything under a minute, including exactly zero, which gives "0
				// sec." without the overdue prefix.
				result = seconds + " sec.";
			}
		}
		if (nextPing < 0)
			result = "overdue by " + result;
		
	    return result;
	}
	
	/**
	 * The Searchable getters return the name, a "Client: ... Location: ..." line built from the
	 * two names, the machine search type and the computer's id.
	 */
	@Override
	public String getName() { return this.Name; }
	@Override
	public String getInfo(){ return "Client: " + this.ClientName + " Location: " + this.LocationName; }
	@Override
	public int getType() { return TeltaRioSystem.SEARCH_OPTION_MACHINE; }
	@Override
	public int getId() { return this.Id; }

}
