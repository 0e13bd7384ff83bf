/*
 * Reads device rows for one client from SAX events. Each Table element inside NewDataSet creates a
 * TeltaRioMobileDevice, stamps it with the client's Id and appends it to the client's
 * MobileDeviceList. Each child element of the row then passes its name and text to that device.
 * The client comes in through the constructor, so one handler serves one client. Flags record
 * whether the parser is inside the data set, a row or a field.
 */
package teltario.android.xml;

import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioMobileDevice;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Adds one TeltaRioMobileDevice per Table row under NewDataSet to the given client's
 * MobileDeviceList. That list is appended to and never cleared here.
 */
public class ClientMobileDevicesDataHandler extends DefaultHandler {

	private final String NewDataSetNode;
	private final String TableNode;

	Boolean currentElement = false;
	Boolean inNewDataSet = false;
	Boolean inDeviceNode = false;

	StringBuilder currentStringBuilder = null;

	private TeltaRioMobileDevice _currentDevice = null;
	private TeltaRioClient _client;

	/**
	 * True between a Table's start and end; any element opened then is treated as a field.
	 */
	public Boolean InElementNode() {
		return inDeviceNode;
	}

	public ClientMobileDevicesDataHandler(TeltaRioClient argClient) {
		NewDataSetNode = "NewDataSet"; //$NON-NLS-1$
		TableNode = "Table"; //$NON-NLS-1$

		_client = argClient;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (InElementNode()) {
			this.currentElement = true;
			currentStringBuilder = new StringBuilder();
		} else {
			if (inNewDataSet) {
				if (localName.equals(TableNode)) {
					_currentDevice = new TeltaRioMobileDevice();
					// ClientId is copied from the client at row start, before any field of the row
					// is read.
					_currentDevice.ClientId = _client.Id;

					_client.MobileDeviceList.add(_currentDevice);

					inDeviceNode = true;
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
		// currentElement holds only from a field's start to its end, so this branch handles field
		// ends. The builder is dropped afterwards, and characters skips text while it is null.
		if (this.currentElement) {
			if (_currentDevice != null) {
				_currentDevice.ProcessNodeValue(localName, currentStringBuilder.toString());
				currentStringBuilder = null;
			}
			this.currentElement = false;
		} else {
			if (inNewDataSet) {
				// Closing Table clears the device, so the next row gets a new one.
				if (localName.equals(TableNode)) {
					_currentDevice = null;
					inDeviceNode = false;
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
		// Text outside a field is skipped, so whitespace between fields never reaches a device.
		if (this.currentElement && currentStringBuilder != null) {
			currentStringBuilder.append(new String(ch, start, length));
		}
	}
}
