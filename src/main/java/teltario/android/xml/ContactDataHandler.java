/*
 * Builds a contact list from SAX events. A NewDataSet element opens the data, each Table inside it
 * appends a new TeltaRioClientContact to the destination list, and each child of the row passes
 * its name and text to that contact. Flags track data set, row and field depth, and each field's
 * text goes into a new StringBuilder. SetDestinationList must be called first.
 */
package teltario.android.xml;

import java.util.LinkedList;

import teltario.android.labtechobjects.TeltaRioClientContact;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one TeltaRioClientContact per Table row under NewDataSet into the destination list.
 * Child elements of a row are its fields.
 */
public class ContactDataHandler extends DefaultHandler {

	Boolean currentElement = false;
	Boolean inContactSubNode = false;
	Boolean inContactNode = false;
	Boolean inContactDataNode = false;

	StringBuilder _currentSb = null;
	TeltaRioClientContact _currentContact = null;
	private LinkedList<TeltaRioClientContact> _destinationList;
	private final String ContactDataNode;
	private final String ContactNode;

	public ContactDataHandler() {
		ContactDataNode = "NewDataSet"; //$NON-NLS-1$
		ContactNode = "Table"; //$NON-NLS-1$
	}

	/**
	 * Must be called before parsing: it empties the list, and a null list fails when the first
	 * Table is added.
	 */
	public void SetDestinationList(LinkedList<TeltaRioClientContact> contactList) {
		_destinationList = contactList;
		_destinationList.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Any element inside a row is a field, whatever its name.
		if (inContactNode) {
			inContactSubNode = true;
			this.currentElement = true;
			_currentSb = new StringBuilder();
		}
		else if (inContactDataNode) {
			// The contact is listed at row start, so an empty Table still yields an empty contact.
			if (localName.equals(ContactNode)) {
				_currentContact = new TeltaRioClientContact();
				_destinationList.add(_currentContact);
				inContactNode = true;
			}
		} else {
			if (localName.equals(ContactDataNode)) {
				inContactDataNode = true;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// For <A>x</A> inside a row, this passes ("A", "x").
		if (inContactSubNode) {
			_currentContact.ProcessNodeValue(localName, _currentSb.toString());
			this.currentElement = false;
			inContactSubNode = false;
		}
		else if (inContactNode) {
			if (localName.equals(ContactNode)) {
				_currentContact = null;
				inContactNode = false;
			}
		} else {
			if (localName.equals(ContactDataNode)) {
				inContactDataNode = false;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Chunks are appended because one value may arrive in several calls.
		if (this.currentElement) {
			_currentSb.append(new String(ch, start, length));
		}
	}
}
