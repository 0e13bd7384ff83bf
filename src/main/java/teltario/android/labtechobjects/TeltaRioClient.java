package teltario.android.labtechobjects;

import android.util.Log;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

/*
 * This Class is for holding data related to a client.  In addition to displaying the name, city, and company, 
 * it will also hold computers, contacts, product keys, locations, and passwords
 */
public class TeltaRioClient implements Searchable {
	public int Id;
	public String Name;
	public String AddressOne;
	public String City;
	public String State;
	public String ZipCode;
	public String Phone;
	public String Company;
	
	public LinkedList<TeltaRioClientContact> ContactList;
	public LinkedList<TeltaRioProductKey> ProductKeyList;
	public LinkedList<TeltaRioPassword> PasswordList;
	public LinkedList<TeltaRioLocation> LocationList;
	public LinkedList<TeltaRioComputer> ComputerList;
	public LinkedList<TeltaRioMobileDevice> MobileDeviceList;
	
	public Date LastGetClientsRetrieval;
	public Date LastGetClientMachinesRetrieval;
	public Date LastGetClientMobileDevicesRetrieval;
	
	public TeltaRioClient()
	{
		Id = -1;
		Name = "";
		AddressOne = "";
		City = "";
		State = "";
		ZipCode = "";
		Phone = "";
		Company = "";
		ContactList = new LinkedList<TeltaRioClientContact>();
		ProductKeyList = new LinkedList<TeltaRioProductKey>();
		PasswordList = new LinkedList<TeltaRioPassword>();
		LocationList = new LinkedList<TeltaRioLocation>();
		ComputerList = new LinkedList<TeltaRioComputer>();
		MobileDeviceList = new LinkedList<TeltaRioMobileDevice>();
		// Epoch timestamps, so any real retrieval time compares as later.
		LastGetClientsRetrieval = new Date(0);
		LastGetClientMachinesRetrieval = new Date(0);
		LastGetClientMobileDevicesRetrieval = new Date(0);
	}
		
	// Implemented method of interface Searchable
		public String getName()
		{
			return Name;
		}
		
		// Implemented method of interface Searchable
		public String getInfo()
		{
			return Company;
		}
		
		// Implemented method of interface Searchable
		public int getType()
		{
			// Clients report type 1; contacts report 2.
			return TeltaRioSystem.SEARCH_OPTION_CLIENT;
		}
		
		public int getId()
		{
			return Id;
		}
		
		/**
		 * Clears only address details and the contact, key, password and location lists. Id, Name
		 * and the computer and mobile lists survive; those lists have their own reset methods.
		 */
		public void ResetClientData(){
			AddressOne = "";
			City = "";
			State = "";
			ZipCode = "";
			Phone = "";
			Company = "";
			ContactList.clear();
			ProductKeyList.clear();
			PasswordList.clear();
			LocationList.clear();
		}
		
		public void ResetClientMachineData()
		{
			ComputerList.clear();
		}
		
		public void ResetClientMobileDeviceData()
		{
			MobileDeviceList.clear();
		}
		
		/**
		 * Tokens fill fields by position: 0 Name, 1 AddressOne, 2 City, 3 State, 4 ZipCode, 5
		 * Phone, 6 Company. Tokens after the seventh are ignored, and fields with no token keep
		 * their old values. StringTokenizer skips empty fields, so with delimiter "|" the input
		 * "A||B" sets Name to "A" and AddressOne to "B". A null client_data throws.
		 */
		public void ParseIncomingClientData(String client_data)
		{
			// fields arrive in a fixed order, separated by the preferences delimiter
			StringTokenizer st = new StringTokenizer(client_data, TeltaRioSystem.PreferencesDelimiter);
			int token_counter = 0;
			while (st.hasMoreTokens())
			{
				String temp = st.nextToken();
				switch(token_counter)
				{
					case 0:
						Name = temp;
						break;
					case 1:
						AddressOne = temp;
						break;
					case 2:
						City = temp;
						break;
					case 3:
						State = temp;
						break;
					case 4:
						ZipCode = temp;
						break;
					case 5:
						Phone = temp;
						break;
					case 6:
						Company = temp;
						break;
				}
				token_counter ++;
			}
		}
		
		/*
		 * Turn the client details into a list of standard report items.
		 */
		public LinkedList<StandardReportItem>CreateClientInformationList(){
			LinkedList<StandardReportItem> cil = new LinkedList<StandardReportItem>();
			cil.add(new StandardReportItem("Name", Name));
			// Empty parts still leave their separators, e.g. an empty City gives "\n TX 12345".
			cil.add(new StandardReportItem("Address", new StringBuilder(String.valueOf(AddressOne)).append("\n").append(City).append(" ").append(State).append(" ").append(ZipCode).toString(), StandardReportItem.REPORT_ITEM_TYPE_ADDRESS));
			cil.add(new StandardReportItem("Phone",Phone, StandardReportItem.REPORT_ITEM_TYPE_PHONE));
			cil.add(new StandardReportItem("Company",Company));
			return cil;
		}
		
		public void ProcessNodeValue(String localName, String currentValue){
			
			Log.i(getClass().getName(), "Processing node:" + localName + "   Value:" + currentValue);
			// A non-numeric ClientID throws NumberFormatException, which is caught here. Id then
			// keeps its previous value and the error is only printed.
			try {
				if (localName.equals("ClientID")){
					Id = Integer.parseInt(currentValue);
				} 
				else if (localName.equals("Name")){
					Name = currentValue;
				} 
				else if (localName.equals("Address1")){
					AddressOne = currentValue;
				}
				// we don't use address 2 so we will just skip it
				else if (localName.equals("Address2")){
				}
				else if (localName.equals("City")){
					City = currentValue;
				}
				else if (localName.equals("State")){
					State = currentValue;
				}
				else if (localName.equals("Zip")){
					ZipCode = currentValue;
				}
				else if (localName.equals("Phone")){
					Phone = currentValue;
				}
				else if (localName.equals("Fax")){
					// fax is not stored
				}
				else if (localName.equals("Comment")){
					// comment is not stored
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Get the computer that corresponds to the passed in id
		 * @param id - The computer id to find
		 * @return - The computer whose id matches the passed in id parameter. If no computer found, return null
		 */
		public TeltaRioComputer FindComputerById(int id){
			TeltaRioComputer computer = null;
			for(Iterator<TeltaRioComputer> i = ComputerList.iterator(); i.hasNext();){
				computer = i.next();
				if (computer.Id == id){
					break;
				}
				else{
					// Reset on each mismatch so the last element examined is not returned when
					// nothing matched. The first match wins; null means no match.
					computer = null;
				}
			}
			return computer;
		}
		
		public TeltaRioMobileDevice FindMobileDeviceById(int id)
		{
			// Same search as FindComputerById, but matched on MobileDeviceId.
			TeltaRioMobileDevice mobileDevice = null;
			for(Iterator<TeltaRioMobileDevice> i = MobileDeviceList.iterator(); i.hasNext();)
			{
				mobileDevice = i.next();
				if (mobileDevice.MobileDeviceId == id)
				{
					break;
				}
				else
				{
					mobileDevice = null;
				}
			}
			
			return mobileDevice;
		}

}
