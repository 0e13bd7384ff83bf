/*
 * Holds one time-tracking timer record filled from parsed element name/value pairs and describes
 * it for display. Running is a status code: 0 is shown as stopped, 1 as active, and any other
 * value as a raw code. isRunning treats every value except 0 as running, including the unset -1.
 */
package teltario.android.labtechobjects;

import java.util.Date;
import java.util.LinkedList;

import teltario.android.utility.Utilities;

public class TeltaRioTimer {
	public int TimerId = -1;
	public int UserId = -1;
	public Date StartTime = new Date(0);
	public int Minutes = -1;
	public int Running = -1;
	public Date TimerStart = new Date(0);
	public int TicketId = -1;
	public String Notes = "";
	public String ClientName = "";

	/**
	 * Names must match exactly. A parse failure is printed and leaves the field at its previous
	 * value.
	 */
	public void ProcessTimerInfoNodeValue(String localName, String currentValue) {
		try {
			if (localName.equals("TimerID")) {
				TimerId = Integer.parseInt(currentValue);
			} else if (localName.equals("UserID")) {
				UserId = Integer.parseInt(currentValue);
			} else if (localName.equals("StartTime")) {
				StartTime = Utilities.ParseWebServerDateFormattedString(currentValue);
			} else if (localName.equals("Minutes")) {
				Minutes = Integer.parseInt(currentValue);
			} else if (localName.equals("Running")) {
				Running = Integer.parseInt(currentValue);
			} else if (localName.equals("TimerStart")) {
				TimerStart = Utilities.ParseWebServerDateFormattedString(currentValue);
			} else if (localName.equals("TicketID")) {
				TicketId = Integer.parseInt(currentValue);
			} else if (localName.equals("Notes")) {
				Notes = currentValue;
			} else if (localName.equals("ClientName")) {
				ClientName = currentValue;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String DescribeStatus() {
		String s;
		switch (Running) {
		case 0: s = "Stopped Timer"; break;
		case 1: s = "Active Timer"; break;
		// Any other code, including the unset -1, is shown as is after the label.
		default: s = "Runninng Code:"+Running; break;
		}
		
		return s;
	}
	
	public String DescribeTimer() {
		// The start time is appended in Date.toString form.
		String s = DescribeStatus() + "\n" + StartTime;
		//if there are notes, add them too
		if (Notes.length() > 0) {
			// Notes longer than 50 characters are cut to their first 49 characters plus "...", so
			// a 60-character note shows 49 characters and the ellipsis.
			if (Notes.length() > 50) {
				s += "\n"+Notes.substring(0, 49)+"...";
			} else {
				s += "\n"+Notes;
			}
		}
		
		return s;
	}
	
	public LinkedList<StandardReportItem> CreateTimerInformationReport() {
		LinkedList<StandardReportItem> cil = new LinkedList<StandardReportItem>();
		cil.add(new StandardReportItem("Client Name", ClientName));
		cil.add(new StandardReportItem("Start Time", StartTime.toString()));
		cil.add(new StandardReportItem("Status", DescribeStatus()));
		cil.add(new StandardReportItem("Notes", Notes));
		// Minutes stays -1 if no Minutes element arrived, and that value is passed on unchanged.
		cil.add(new StandardReportItem("Time Total", Utilities.DescribeMinutes(Minutes)));
		
		return cil;
	}
	
	public boolean isRunning() {
		if (Running == 0) {
			return false;
		} else {
			return true;
		}
	}
	
}
