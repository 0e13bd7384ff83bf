/*
 * Holds one product key record filled one named value per call, and lists it as labelled items for
 * display.
 */
package teltario.android.labtechobjects;

import java.util.LinkedList;

public class TeltaRioProductKey {
	public String ProductName = "";
	public String License = "";
	public String Notes = "";
	public String SerialNumber = "";
	public int Id = -1;
	
	public TeltaRioProductKey(){		
	}
	
	public void ProcessNodeValue(String localName, String currentValue){
		try{
			if (localName.equals("ProductName"))			this.ProductName = currentValue;
			else if (localName.equals("License"))			this.License = currentValue;
			else if (localName.equals("Notes"))				this.Notes = currentValue;
			else if (localName.equals("Serial"))			this.SerialNumber = currentValue;
			else if (localName.equals("ID"))				this.Id = Integer.parseInt(currentValue);
		}catch(Exception ex){ ex.printStackTrace(); }
	}

	public LinkedList<StandardReportItem> CreateClientInformationList()
	{
		LinkedList<StandardReportItem> cil = new LinkedList<StandardReportItem>();
		
		cil.add(new StandardReportItem("Product Name", this.ProductName));
		cil.add(new StandardReportItem("License", this.License));
		cil.add(new StandardReportItem("Notes", this.Notes));
		// Notes is listed even when empty, but Serial Number only when non-empty.
		if (this.SerialNumber.length() > 0) cil.add(new StandardReportItem("Serial Number", this.SerialNumber));
		
		return cil;
	}

}
