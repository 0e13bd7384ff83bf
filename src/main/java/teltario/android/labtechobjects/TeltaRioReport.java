/*
 * Holds a report's id and name, defaulting to -1 and empty.
 */
package teltario.android.labtechobjects;

public class TeltaRioReport {
	
	public int ReportId = -1;
	public String ReportName = "";

	public TeltaRioReport(){
		
	}

}
