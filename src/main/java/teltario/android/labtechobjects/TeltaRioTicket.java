/*
 * Represents a ticket with its header fields and the list of its data entries. The report builder
 * turns each entry into a label/date item, and findTicketData finds an entry by its id with a
 * linear scan.
 */
package teltario.android.labtechobjects;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public class TeltaRioTicket {
	public String TicketName = "";
	public int TicketId = -1;
	public String ClientName = "";
	public String TicketStatus = "";
	public String TicketEmail = "";
	public LinkedList<TeltaRioTicketData> TicketData = new LinkedList<TeltaRioTicketData>();
	/**
	 * Starts at the epoch (time zero).
	 */
	public Date LastTicketDataRetrieval = new Date(0);
	
	/**
	 * Produces one item per data entry, in list order. Each item is labelled with the entry's
	 * DataType and shows its date in the device locale. An empty entry list gives an empty report.
	 */
	public LinkedList<StandardReportItem> CreateTicketInformationReport() {
		LinkedList<StandardReportItem> cil = new LinkedList<StandardReportItem>();

		StandardReportItem ri;
		TeltaRioTicketData td;
		
		for (Iterator<TeltaRioTicketData> i = TicketData.iterator(); i.hasNext();) {
			td = i.next();
			ri = new StandardReportItem();
			
			ri.ReportItemLabel = td.DataType;
			ri.ReportItemData = td.TicketDataDate.toLocaleString();
			
			cil.add(ri);
		}
		
		return cil;
	}

	public boolean isTicketOpen() {
		// Only these three exact, case-sensitive statuses count as open. Any other status,
		// including an empty one, counts as closed.
		return TicketStatus.equals("Open") || TicketStatus.equals("New") || TicketStatus.equals("Stalled"); 
	}

	//finds the ticket data entry with the given id, or null if there is none
	public TeltaRioTicketData findTicketData(int id) {
		for (Iterator<TeltaRioTicketData> iterator = TicketData.iterator(); iterator.hasNext();) {
			TeltaRioTicketData data = iterator.next();
			if (data.TicketDataId == id) {
				return data;
			}
		}
		return null;
	}
	
}
