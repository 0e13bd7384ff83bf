/*
 * Holds one entry of a ticket's history, filled from parsed element name/value pairs and turned
 * into labelled report items for display. The Data element is split into message text and
 * attachment details, and TicketDataDate is parsed from a timestamp string. Every parse failure is
 * logged and leaves that field unchanged.
 */
package teltario.android.labtechobjects;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import teltario.android.utility.Logging;

public class TeltaRioTicketData {
	public int TicketDataId = -1;
	public int TicketId = -1;
	public String DataType = "";
	public String DataText = "";
	public String Address = "";
	public int UserId = -1;
	public String UserName = "";
	public Date TicketDataDate = new Date(0);
	public String AttachmentName = "";
	public String attachmentSize = "";
	
	public void ProcessTicketInfoNodeValue(String localName, String currentValue) {
		try {
			if (localName.equals("TicketDataID")) {
				TicketDataId = Integer.parseInt(currentValue);
			} else if (localName.equals("TicketID")) {
				TicketId = Integer.parseInt(currentValue);
			} else if (localName.equals("DataType")) {
				DataType = currentValue;
			} else if (localName.equals("Data")) {
				// The text after the attachment marker holds the attachment name on its first line
				// and the size on the second. For example, "Hi<-Attachment->\n a.txt\n12 KB" gives
				// the name "a.txt" and the size "12 KB".
				String data[] = currentValue.split("<-Attachment->");
				if (data.length > 1) {
					String attachmentLines[] = data[1].trim().split("\n");
					AttachmentName = attachmentLines[0];
					if (attachmentLines.length > 1) {
						attachmentSize = attachmentLines[1];
					}
				}
				DataText = data[0];
				// Removes the message-header marker from the text kept for display.
				DataText = DataText.replace("<-Message Headers->", "");
				DataText = DataText.replace("<-Attachment->", "");
				
			} else if (localName.equals("Address")) {
				Address = currentValue;
			} else if (localName.equals("UserID")) {
				UserId = Integer.parseInt(currentValue);
			} else if (localName.equals("UserName")) {
				UserName = currentValue;
			} else if (localName.equals("TicketDataDate")) {
				// Replaces each T with a space and drops the last six characters, such as a
				// trailing +hh:mm offset. The rest is then parsed in the device's default time
				// zone, so the offset is ignored. A value shorter than six characters makes
				// substring throw, and the error is logged.
				String s = currentValue.replace("T", " ");
				String s1 = s.substring(0, s.length()-6);
				
				DateFormat formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				TicketDataDate = formatter.parse(s1);
			}
		} catch (Exception e) {
			Logging.LogDebugError("TeltaRioTicketData", e);
		}
	}
	
	//creates a list of labelled values for display in lists
	public LinkedList<StandardReportItem> generateTicketReportItems() {
		LinkedList<StandardReportItem> cil = new LinkedList<StandardReportItem>();
		cil.add(new StandardReportItem("TicketId", ""+TicketId));
		cil.add(new StandardReportItem("TicketDataId", ""+TicketDataId));
		cil.add(new StandardReportItem("DataText", DataText));
		// Appends the size after a dash only when a size was parsed; an empty size leaves just the
		// name.
		cil.add(new StandardReportItem("Attachment", AttachmentName+(attachmentSize.matches("") ? "" : (" - "+attachmentSize))));
		cil.add(new StandardReportItem("Address", Address));
		// Looks the user up twice and shows NA when no user has that id, including the unset -1.
		cil.add(new StandardReportItem("User", TeltaRioSystem.FindUserById(UserId) == null ? "NA" : TeltaRioSystem.FindUserById(UserId).Name));
		cil.add(new StandardReportItem("Date", TicketDataDate.toLocaleString()));
		
		return cil;
	}
	
}
