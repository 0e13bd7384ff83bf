/*
 * Holds one client contact as ids and strings, filled one field at a time from named values passed
 * to ProcessNodeValue. Display helpers build a full name and a city line, each with step-by-step
 * fallbacks. CreateClientInformationList turns the contact into report items and leaves out
 * optional fields that are empty. The Searchable methods give search listings a name, the city,
 * the contact type and the contact id.
 */
package teltario.android.labtechobjects;

import java.util.LinkedList;

public class TeltaRioClientContact implements Searchable {

	public int ContactId;
	public int LocationId;
	public int ClientId;
	public String FirstName;
	public String LastName;
	public String Address1;
	public String Address2;
	public String City;
	public String State;
	public String Zip;
	public String Phone;
	public String Cell;
	public String Fax;
	public String Pager;
	public String Email;
	public String MSN;
	public String AIM;
	public String ICQ;
	public String NetBiosName;
	public String LastDate;
	public String LastUser;
	public String Guid;
	public String password;
	
	/**
	 * Every string starts empty rather than null, so the length checks in the display helpers work
	 * on a fresh contact. Ids start at -1 until a value is parsed.
	 */
	public TeltaRioClientContact(){
		ContactId = -1;
		LocationId = -1;
		ClientId = -1;
		FirstName = "";
		LastName = "";
		Address1 = "";
		Address2 = "";
		City = "";
		State = "";
		Zip = "";
		Phone = "";
		Cell = "";
		Fax = "";
		Pager = "";
		Email = "";
		MSN = "";
		AIM = "";
		ICQ = "";
		NetBiosName = "";
		LastDate = "";
		LastUser ="";
		Guid = "";
		password ="";
	}
	
	/**
	 * Names are matched exactly and case-sensitively, and unknown names are ignored. A non-numeric
	 * id makes parseInt throw; the exception is caught and printed, and the id keeps its previous
	 * value.
	 */
	public void ProcessNodeValue(String localName, String currentValue){
		try {
			if (localName.equals("ContactId")){
				ContactId = Integer.parseInt(currentValue);
			}
			else if (localName.equals("LocationId")){
				LocationId = Integer.parseInt(currentValue);
			}
			else if (localName.equals("ClientId")){
				ClientId = Integer.parseInt(currentValue);
			}
			else if (localName.equals("FirstName")){
				FirstName = currentValue;
			}
			else if (localName.equals("Firstname")){
				FirstName = currentValue;
			}
			else if (localName.equals("LastName")){
				LastName = currentValue;
			}
			else if (localName.equals("Address1")){
				Address1 = currentValue;
			}
			else if (localName.equals("Address2")){
				Address2 = currentValue;
			}
			else if (localName.equals("City")){
				City = currentValue;
			}
			else if (localName.equals("State")){
				State = currentValue;
			}
			else if (localName.equals("Zip")){
				Zip = currentValue;
			}
			else if (localName.equals("Phone")){
				Phone = currentValue;
			}
			else if (localName.equals("Cell")){
				Cell = currentValue;
			}
			else if (localName.equals("Fax")){
				Fax = currentValue;
			}
			else if (localName.equals("Pager")){
				Pager = currentValue;
			}
			else if (localName.equals("Email")){
				Email = currentValue;
			}
			else if (localName.equals("MSN")){
				MSN = currentValue;
			}
			else if (localName.equals("AIM")){
				AIM = currentValue;
			}
			else if (localName.equals("ICQ")){
				ICQ = currentValue;
			}
			else if (localName.equals("NetBiosName")){
				NetBiosName = currentValue;
			}
			else if (localName.equals("Last_Date")){
				LastDate = currentValue;
			}
			else if (localName.equals("Last_User")){
				LastUser= currentValue;
			}
			else if (localName.equals("GUID")){
				Guid = currentValue;
			}
			else if (localName.equals("password")){
				password = currentValue;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getFullName(){
		String result;
		// The name falls back in steps: both names joined by a space, then whichever name is
		// present, then the id. For example, a contact with no names and ContactId 42 gives
		// "Contact ID:42".
		if (FirstName.length() > 0 && LastName.length() > 0){
			result = new StringBuilder(FirstName).append(" ").append(LastName).toString(); 
		}
		else if (FirstName.length() > 0){
		      result = FirstName;
		}
		else if (LastName.length() > 0){
		      result = LastName;
		}
		else{
			result = "Contact ID:" + ContactId; 
		}
	    return result;
	}
	
    public String getCityLocation(){
        String result;
        // This follows the same fallback order as getFullName. A city with an empty state gives
        // just the city; with both empty it returns Address1, which may itself be empty.
        if (City.length() > 0 && State.length() > 0){
                result = new StringBuilder(City).append(", ").append(State).toString(); 
        }
        else if (City.length() > 0){
              result = City;
        }
        else if (State.length() > 0){
              result = State;
        }
        else{
                result = Address1 ;
        }
        return result;
    }
	
	/*
	 * Turn this contact into a list of standard report items.
	 */
	public LinkedList<StandardReportItem>CreateClientInformationList(){
		LinkedList<StandardReportItem> cil = new LinkedList<StandardReportItem>();
		cil.add(new StandardReportItem("Name", getFullName()));
		// Name and Address are added even when empty, and the address puts Address1 on its own
		// line above city, state and zip. The items that follow are added only when their field is
		// non-empty.
		cil.add(new StandardReportItem("Address", new StringBuilder(String.valueOf(Address1)).append("\n").append(City).append(" ").append(State).append(" ").append(Zip).toString(), StandardReportItem.REPORT_ITEM_TYPE_ADDRESS));
		if (Phone.length() > 0){
			cil.add(new StandardReportItem("Phone",Phone, StandardReportItem.REPORT_ITEM_TYPE_PHONE));
		}
		if (Email.length() > 0){
			cil.add(new StandardReportItem("Email",Email, StandardReportItem.REPORT_ITEM_TYPE_EMAIL));
		}
		if (MSN.length() > 0){
			cil.add(new StandardReportItem("MSN",MSN));
		}
		if (AIM.length() > 0){
			cil.add(new StandardReportItem("AIM",AIM));
		}
		if (ICQ.length() > 0){
			cil.add(new StandardReportItem("ICQ",ICQ));
		}
		if (NetBiosName.length() > 0){
			cil.add(new StandardReportItem("Net Bios",NetBiosName));
		}
		return cil;
	}
	

	 /**
     * Implemented method of interface Searchable
     */
    public String getName()
    {
        // Unlike getFullName, this always joins the names with a space and has no fallback, so an
        // unnamed contact gives a single space.
        return FirstName +" " + LastName;
    }
    
    /*
     * Implemented method of interface Searchable
     */
    public String getInfo()
    {
        return City;
    }
    
    /**
    * Implemented method of interface Searchable
    */
    public int getType()
    {
        return TeltaRioSystem.SEARCH_OPTION_CONTACT;
    }
    
    
    /**
     * Implemented method of interface Searchable
     */
	public int getId() {
		return ContactId;
	}
		
}
