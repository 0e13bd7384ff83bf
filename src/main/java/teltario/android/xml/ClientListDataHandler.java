/*
 * Builds a list of clients from SAX events. A NewDataSet element opens the data, each Table inside
 * it adds a new TeltaRioClient to the destination list, and each child of that Table is passed to
 * the client as a name and text pair. Three flags track how deep the parser is: data set, row and
 * field. The text of the current field is gathered in a fresh StringBuilder. SetDestinationList
 * must be called before parsing, since rows are added to that list.
 */
package teltario.android.xml;

import java.util.LinkedList;

import teltario.android.labtechobjects.TeltaRioClient;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns each Table row under NewDataSet into a TeltaRioClient. Each child element
 * of a row is one field, passed by name and text to ProcessNodeValue.
 */
public class ClientListDataHandler extends DefaultHandler {

	/**
	 * Set from a field's start to its end; characters appends text only while it holds.
	 */
	Boolean currentElement = false;
	Boolean inClientSubNode = false;
	Boolean inClientNode = false;
	Boolean inClientDataNode = false;

	StringBuilder _currentSb = null;
	TeltaRioClient _currentClient = null;
	private LinkedList<TeltaRioClient> _destinationList;
	private final String ClientDataNode;
	private final String ClientNode;

	public ClientListDataHandler() {
		ClientDataNode = "NewDataSet"; //$NON-NLS-1$
		ClientNode = "Table"; //$NON-NLS-1$
	}

	/**
	 * Must run before parsing: the list is cleared here and rows are added to it at each Table
	 * start, so a null list fails at the first row.
	 */
	public void SetDestinationList(LinkedList<TeltaRioClient> clientList) {
		_destinationList = clientList;
		_destinationList.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Any element opened inside a row counts as a field and gets a new buffer, whatever its
		// name.
		if (inClientNode) {
			inClientSubNode = true;
			this.currentElement = true;
			_currentSb = new StringBuilder();
		}
		else if (inClientDataNode) {
			// Only Table starts a row; other direct children of NewDataSet are ignored. The client
			// is listed before its fields arrive, so a Table with no children still yields an
			// empty client.
			if (localName.equals(ClientNode)) {
				_currentClient = new TeltaRioClient();
				_destinationList.add(_currentClient);
				inClientNode = true;
			}
		} else {
			if (localName.equals(ClientDataNode)) {
				inClientDataNode = true;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The field name comes from the closing tag, so <Table><A>7</A></Table> passes ("A", "7")
		// to the client.
		if (inClientSubNode) {
			_currentClient.ProcessNodeValue(localName, _currentSb.toString());
			this.currentElement = false;
			inClientSubNode = false;
		}
		else if (inClientDataNode) {
			// Closing the row drops the reference, so the next Table starts a new client.
			if (localName.equals(ClientNode)) {
				_currentClient = null;
				inClientNode = false;
			}
		} else {
			if (localName.equals(ClientDataNode)) {
				inClientDataNode = false;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The parser may split one text value over several calls, so chunks are appended rather
		// than replaced.
		if (this.currentElement) {
			_currentSb.append(new String(ch, start, length));
		}
	}
}
