/*
 * Fills one TeltaRioClient, set by SetClient, from a NewDataSet holding several kinds of section.
 * Table, ProdKeys, Locs and Passwords each open an item that is appended to the matching client
 * list. Client carries the client's own data, which goes to ParseIncomingClientData when that
 * element closes. While any section is open, every element is read as a field: its text is
 * gathered into currentValue and handed to the open item at the field's end. Section flags and
 * item references are set at section start and cleared at section end.
 */
package teltario.android.xml;

import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioClientContact;
import teltario.android.labtechobjects.TeltaRioLocation;
import teltario.android.labtechobjects.TeltaRioPassword;
import teltario.android.labtechobjects.TeltaRioProductKey;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills one TeltaRioClient from a NewDataSet with several sections. Each Table row becomes a
 * contact, and each ProdKeys, Locs or Passwords element adds one item to its list. Client carries
 * the client's own data.
 */
@SuppressWarnings("nls")
public class GetClientDataHandler extends DefaultHandler {

	/**
	 * True from a field's start to its end; only then does characters add text.
	 */
	Boolean currentElement = false;
	Boolean inNewDataSet = false;
	Boolean inContactNode = false;
	Boolean inClientNode = false;
	Boolean inProductKeysNode = false;
	Boolean inLocationsNode = false;
	Boolean inPasswordsNode = false;

	/**
	 * Holds the text of the field being read. It is reset to an empty string at each field start.
	 */
	String currentValue = null;

	TeltaRioClient _client = null;

	private final String NewDataSetNode;
	private final String ContactNode;
	private final String ClientNode;
	private final String ProductKeysNode;
	private final String LocationsNode;
	private final String PasswordsNode;

	/**
	 * True inside any of the five sections. While it holds, every element opened is a field and no
	 * new section can start.
	 */
	public Boolean InElementNode() {
		return inContactNode | inClientNode | inProductKeysNode | inLocationsNode | inPasswordsNode;
	}

	public GetClientDataHandler() {
		NewDataSetNode = "NewDataSet"; //$NON-NLS-1$
		ContactNode = "Table"; //$NON-NLS-1$
		ClientNode = "Client"; //$NON-NLS-1$
		ProductKeysNode = "ProdKeys"; //$NON-NLS-1$
		LocationsNode = "Locs"; //$NON-NLS-1$
		PasswordsNode = "Passwords"; //$NON-NLS-1$
	}

	private TeltaRioClientContact current_contact = null;

	/**
	 * Must be called before parsing. The client's ContactList, ProductKeyList, LocationList and
	 * PasswordList are appended to and never cleared here.
	 */
	public void SetClient(TeltaRioClient client) {
		_client = client;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (InElementNode()) {
			currentElement = true;
			currentValue = "";
		} else {
			if (inNewDataSet) {
				// Sections are matched only as direct children of NewDataSet. Each list section
				// adds its item at start, so an element with no fields still adds an empty item;
				// Client adds nothing to a list.
				if (localName.equals(ContactNode)) {
					current_contact = new TeltaRioClientContact();
					_client.ContactList.add(current_contact);
					inContactNode = true;
				} else {
					if (localName.equals(ClientNode)) {
						inClientNode = true;
					} else {
						if (localName.equals(ProductKeysNode)) {
							currentProductKey = new TeltaRioProductKey();
							_client.ProductKeyList.add(currentProductKey);
							inProductKeysNode = true;
						} else {
							if (localName.equals(LocationsNode)) {
								currentLocation = new TeltaRioLocation();
								_client.LocationList.add(currentLocation);
								inLocationsNode = true;
							} else {
								if (localName.equals(PasswordsNode)) {
									currentPassword = new TeltaRioPassword();
									_client.PasswordList.add(currentPassword);
									inPasswordsNode = true;
								}
							}
						}
					}
				}
			} else {
				if (localName.equals(NewDataSetNode)) {
					inNewDataSet = true;
				}
			}
		}
	}

	/**
	 * Each is set when its section starts and nulled when it ends.
	 */
	private TeltaRioProductKey currentProductKey = null;
	private TeltaRioPassword currentPassword = null;
	private TeltaRioLocation currentLocation = null;

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// At a field's end the value goes to the first open item, in the order contact, product
		// key, password, location. Fields inside Client match none of them, because all four are
		// null then.
		if (this.currentElement) {
			if (current_contact != null) {
				current_contact.ProcessNodeValue(localName, currentValue);
			} else {
				if (currentProductKey != null) {
					currentProductKey.ProcessNodeValue(localName, currentValue);
				} else {
					if (currentPassword != null) {
						currentPassword.ProcessNodeValue(localName, currentValue);
					} else {
						if (currentLocation != null) {
							currentLocation.ProcessNodeValue(localName, currentValue);
						}
					}
				}
			}

			this.currentElement = false;
		} else {
			if (inNewDataSet) {
				if (localName.equals(ContactNode)) {
					current_contact = null;
					inContactNode = false;
				} else {
					if (localName.equals(ClientNode)) {
						// currentValue is gathered only between a child's start and end, so here
						// it holds the text of the most recent field read.
						_client.ParseIncomingClientData(currentValue);
						inClientNode = false;
					} else {
						if (localName.equals(ProductKeysNode)) {
							currentProductKey = null;
							inProductKeysNode = false;
						} else {
							if (localName.equals(LocationsNode)) {
								currentLocation = null;
								inLocationsNode = false;
							} else {
								if (localName.equals(PasswordsNode)) {
									currentPassword = null;
									inPasswordsNode = false;
								}
							}
						}
					}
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
		if (this.currentElement) {
			// the parser may deliver one text value in several chunks
			currentValue = currentValue + new String(ch, start, length);
		}
	}
}
