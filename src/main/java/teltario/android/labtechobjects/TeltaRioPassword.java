/*
 * Holds one stored credential record, filled one named value per call, with text defaulting to
 * empty and ids to -1, and turns it into the labelled items shown for it.
 */
package teltario.android.labtechobjects;

import java.util.LinkedList;

public class TeltaRioPassword {
	public int PasswordId = -1;
	public String Title = "";
	public String UserName = "";
	public String URL = "";
	public String Password = "";
	public String Notes = "";
	public String ExpireDate = "";
	public String LastUser = "";
	public String LastDate = "";
	public int LocationId = -1;
	public int ClientId = -1;
	
	public TeltaRioPassword(){		
	}
	
	/**
	 * Names match exactly, with Last_User and Last_Date spelled with underscores; an id that fails
	 * to parse is printed and the id stays unchanged.
	 */
	public void ProcessNodeValue(String localName, String currentValue){
		try{
			if (localName.equals("PasswordID"))			this.PasswordId = Integer.parseInt(currentValue);
			else if (localName.equals("Title"))			this.Title = currentValue;
			else if (localName.equals("UserName"))		this.UserName = currentValue;
			else if (localName.equals("URL"))			this.URL = currentValue;
			else if (localName.equals("Password"))		this.Password = currentValue;
			else if (localName.equals("Notes"))			this.Notes = currentValue;
			else if (localName.equals("ExpireDate"))	this.ExpireDate = currentValue;
			else if (localName.equals("Last_User"))		this.LastUser = currentValue;
			else if (localName.equals("Last_Date"))		this.LastDate = currentValue;
			else if (localName.equals("LocationID"))	this.LocationId = Integer.parseInt(currentValue);
			else if (localName.equals("ClientID"))		this.ClientId = Integer.parseInt(currentValue);
		}catch(Exception ex){ ex.printStackTrace(); }
	}
	
	public LinkedList<StandardReportItem> CreateClientInformationList()
	{
		LinkedList<StandardReportItem> cil = new LinkedList<StandardReportItem>();
		
		cil.add(new StandardReportItem("Title", this.Title));
		cil.add(new StandardReportItem("User Name", this.UserName));
		cil.add(new StandardReportItem("Password", this.Password));
		
		// Title, user name and password are always listed, even when empty, while URL and Notes
		// appear only when non-empty; expiry, last user, last date and the ids are never listed.
		if (this.URL.length() > 0) cil.add(new StandardReportItem("URL", this.URL));
		if (this.Notes.length() > 0) cil.add(new StandardReportItem("Notes", this.Notes));
		
		return cil;
	}
}
