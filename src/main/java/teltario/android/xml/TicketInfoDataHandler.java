/*
 * Fills the ticket set by SetTicket from SAX events. Each Table inside NewDataSet creates a
 * TeltaRioTicketData and appends it to the ticket's TicketData list. Each child of the row passes
 * its name and text to ProcessTicketInfoNodeValue on that entry. Flags mark data set, row and
 * field depth, and each field's text goes into a new StringBuilder.
 */
package teltario.android.xml;

import teltario.android.labtechobjects.TeltaRioTicket;
import teltario.android.labtechobjects.TeltaRioTicketData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Adds one TeltaRioTicketData per Table row under NewDataSet to the ticket given by SetTicket.
 * Existing entries are kept.
 */
public class TicketInfoDataHandler extends DefaultHandler {

	private final String NewDataSetNode;
	private final String TableNode;

	Boolean currentElement = false;
	Boolean inNewDataSet = false;
	Boolean inTicketNode = false;

	/**
	 * Null until the first field starts; endElement and characters both check it.
	 */
	StringBuilder sb;

	TeltaRioTicket _ticket = null;
	TeltaRioTicketData _ticketData = null;

	/**
	 * True inside a Table; any element opened then is a field.
	 */
	public Boolean InElementNode() {
		return inTicketNode;
	}

	public TicketInfoDataHandler() {
		NewDataSetNode = "NewDataSet"; //$NON-NLS-1$
		TableNode = "Table"; //$NON-NLS-1$
	}

	/**
	 * Must be called before parsing, since each row is added to this ticket's list and a null
	 * ticket fails at the first Table.
	 */
	public void SetTicket(TeltaRioTicket ticket) {
		_ticket = ticket;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (InElementNode()) {
			this.currentElement = true;
			sb = new StringBuilder();
		} else {
			if (inNewDataSet) {
				if (localName.equals(TableNode)) {
					inTicketNode = true;

					_ticketData = new TeltaRioTicketData();
					// The entry is listed at row start, so a row with no fields still adds an
					// empty TeltaRioTicketData.
					_ticket.TicketData.add(_ticketData);
				}
			} else {
				if (localName.equals(NewDataSetNode)) {
					inNewDataSet = true;
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (this.currentElement) {
			// Both checks guard against a field end arriving with no open entry or no builder.
			if (_ticketData != null && sb != null) {
				_ticketData.ProcessTicketInfoNodeValue(localName, sb.toString());
			}
			this.currentElement = false;
		} else {
			if (inNewDataSet) {
				// Closing Table clears the entry, so the next row creates a fresh one.
				if (localName.equals(TableNode)) {
					_ticketData = null;
					inTicketNode = false;
				}
			} else {
				if (localName.equals(NewDataSetNode)) {
					inNewDataSet = false;
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (this.currentElement && sb != null) {
			sb.append(new String(ch, start, length));
		}
	}
}
