/*
 * Models a location record that is filled one named value per call through ProcessNodeValue.
 * Numeric fields default to -1 and text fields to empty strings. Once the record is filled,
 * getCityLocation gives a short place label and CreateClientInformationList builds the labelled
 * items shown for the location, adding optional items only when their text is present.
 */
package teltario.android.labtechobjects;

import java.util.LinkedList;

public class TeltaRioLocation {
	public int LocationId = -1;
	public int ClientId = -1;
	public String Name = "";
	public String Address = "";
	public String City = "";
	public String State = "";		
	public String Zip = "";
	public String Phone = "";
	public String Fax = "";
	public int ContactId = -1;
	public String Comments = "";
	public int Schedule = -1;
	public int Router = -1;
	public int RouterPort = -1;
	public String LastDate = "";
	public String LastUser = "";
	public int Data1 = -1;
	public int Data2 = -1;
	public String Country = "";
	public int PasswordId = -1;
	public int GroupId = -1;
	public int ProbeId = -1;
	public String AlertMessage = "";
	public int AlertAction = -1;
	public int TemplateId = -1;
	public String SCDrive = "";
	public String SCUsername = "";
	public String SCPassword = "";
	public String SCRouterAddress = "";
	public int SCExtra1 = -1;
	public int SCExtra2 = -1;
	
	public TeltaRioLocation(){
		
	}
	
	/**
	 * Names must match exactly, including the underscores in Last_Date and Last_User, and unknown
	 * names are ignored. A failed number parse prints its trace and leaves that field at its
	 * previous value.
	 */
	public void ProcessNodeValue(String localName, String currentValue){
		try{
			if (localName.equals("LocationID"))				this.LocationId = Integer.parseInt(currentValue);
			else if (localName.equals("ClientID"))			this.ClientId = Integer.parseInt(currentValue);
			else if (localName.equals("Name"))				this.Name = currentValue;
			else if (localName.equals("Address"))			this.Address = currentValue;
			else if (localName.equals("City"))				this.City = currentValue;
			else if (localName.equals("State"))				this.State = currentValue;
			else if (localName.equals("Zip"))				this.Zip = currentValue;
			else if (localName.equals("Phone"))				this.Phone = currentValue;
			else if (localName.equals("Fax"))				this.Fax = currentValue;
			else if (localName.equals("ContactID"))			this.ContactId = Integer.parseInt(currentValue);
			else if (localName.equals("Comments"))			this.Comments = currentValue;
			else if (localName.equals("Schedule"))			this.Schedule = Integer.parseInt(currentValue);
			else if (localName.equals("Router"))			this.Router = Integer.parseInt(currentValue);
			else if (localName.equals("RouterPort"))		this.RouterPort = Integer.parseInt(currentValue);
			else if (localName.equals("Last_Date"))			this.LastDate = currentValue;
			else if (localName.equals("Last_User"))			this.LastUser = currentValue;
			else if (localName.equals("Data1")) 			this.Data1 = Integer.parseInt(currentValue);
			else if (localName.equals("Data2")) 			this.Data2 = Integer.parseInt(currentValue);
			else if (localName.equals("Country"))			this.Country = currentValue;
			else if (localName.equals("PasswordID"))		this.PasswordId = Integer.parseInt(currentValue);
			else if (localName.equals("GroupID"))			this.GroupId = Integer.parseInt(currentValue);
			else if (localName.equals("ProbeID"))			this.ProbeId = Integer.parseInt(currentValue);
			else if (localName.equals("AlertMessage"))		this.AlertMessage = currentValue;
			else if (localName.equals("AlertAction"))		this.AlertAction = Integer.parseInt(currentValue);
			else if (localName.equals("TemplateID"))		this.TemplateId = Integer.parseInt(currentValue);
			
			else if (localName.equals("SCDrive"))			this.SCDrive = currentValue;
			else if (localName.equals("SCUsername"))		this.SCUsername = currentValue;
			else if (localName.equals("SCPassword"))		this.SCPassword = currentValue;
			else if (localName.equals("SCRouterAddress"))	this.SCRouterAddress = currentValue;
			
			else if (localName.equals("SCExtra1")) 			this.SCExtra1 = Integer.parseInt(currentValue);
			else if (localName.equals("SCExtra2")) 			this.SCExtra2 = Integer.parseInt(currentValue);			
		}catch(Exception ex){ ex.printStackTrace(); }
	}
	
	/**
	 * Prefers "City, State", then whichever of the two is non-empty, then the street Address.
	 * Example: City "Springfield" with State empty gives "Springfield"; both empty give Address,
	 * which may itself be empty.
	 */
	public String getCityLocation(){
		String result = "";
		
		if (City.length() >  0 && State.length() > 0)
			result = City + ", " + State;
		else if (City.length() > 0)
			result = City;
		else if (State.length() > 0)
			result = State;
		else
			result = Address;
		
		return result;
	}
	
	public LinkedList<StandardReportItem> CreateClientInformationList()
	{
		LinkedList<StandardReportItem> cil = new LinkedList<StandardReportItem>();
		
		cil.add(new StandardReportItem("Name", this.Name));
		// The address item is always added, even when every part is empty, and empty parts keep
		// their separators: Address "1 Main", City empty, State "TX", Zip "75001" gives "1 Main",
		// a line break, then " TX 75001".
		cil.add(new StandardReportItem("Address", this.Address + "\n" + this.City + " " + this.State + " " + Zip, StandardReportItem.REPORT_ITEM_TYPE_ADDRESS));
		
		// Phone, Comments and Alert Message are each added only when non-empty, and the phone item
		// is tagged with REPORT_ITEM_TYPE_PHONE.
		if (this.Phone.length() > 0)										cil.add(new StandardReportItem("Phone", this.Phone, StandardReportItem.REPORT_ITEM_TYPE_PHONE));
		if (this.Comments.length() > 0) 								cil.add(new StandardReportItem("Comments", this.Comments));
		if (this.AlertMessage.length() > 0) 							cil.add(new StandardReportItem("Alert Message", this.AlertMessage));
		// The four storage items depend on SCUsername alone. They appear together, even with an
		// empty drive, password or address, whenever a username is set, and none appear without
		// one.
		if (this.SCUsername.length() > 0) {
			
			cil.add(new StandardReportItem("Storage Drive", this.SCDrive));
			cil.add(new StandardReportItem("Storage Username", this.SCUsername));
			cil.add(new StandardReportItem("Storage Password", this.SCPassword));
			cil.add(new StandardReportItem("Storage Router Address", this.SCRouterAddress));
		}
		
		return cil;
	}

}
