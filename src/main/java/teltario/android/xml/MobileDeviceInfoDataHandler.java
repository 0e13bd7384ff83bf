/*
 * Reads mobile device info from Table rows under NewDataSet in one of two modes. After
 * SetDestinationList, each row creates a TeltaRioMobileDevice and appends it to that list.
 * Otherwise every row writes into the one device given by SetMobileDevice. Each field's name and
 * text go to ProcessDeviceInfoNodeValue on the current device. Flags track data set, row and field
 * depth, and a new StringBuilder holds each field's text.
 */
package teltario.android.xml;

import java.util.LinkedList;

import teltario.android.labtechobjects.TeltaRioMobileDevice;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads device info from Table rows under NewDataSet. With a destination list, each row creates a
 * new TeltaRioMobileDevice. Without one, every row's fields go into the device given by
 * SetMobileDevice.
 */
public class MobileDeviceInfoDataHandler extends DefaultHandler {

	private final String NewDataSetNode;
	private final String TableNode;

	Boolean currentElement = false;
	Boolean inNewDataSet = false;
	Boolean inMobileDeviceNode = false;

	/**
	 * Starts non-null, so characters can append before the first field resets it.
	 */
	StringBuilder _sb = new StringBuilder();
	TeltaRioMobileDevice _mobileDevice = null;
	private LinkedList<TeltaRioMobileDevice> _mobileDeviceList = null;

	public Boolean InElementNode() {
		return inMobileDeviceNode;
	}

	public MobileDeviceInfoDataHandler() {
		NewDataSetNode = "NewDataSet"; //$NON-NLS-1$
		TableNode = "Table"; //$NON-NLS-1$
	}

	/**
	 * List mode: clears the list, and from then on each Table creates its own device, replacing
	 * any device set by SetMobileDevice.
	 */
	public void SetDestinationList(LinkedList<TeltaRioMobileDevice> argMobileDeviceList) {
		_mobileDeviceList = argMobileDeviceList;
		_mobileDeviceList.clear();
	}

	/**
	 * Single-device mode. With no destination list, every row's fields go to this device. With
	 * neither setter called, fields are dropped.
	 */
	public void SetMobileDevice(TeltaRioMobileDevice argDevice) {
		_mobileDevice = argDevice;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (InElementNode()) {
			this.currentElement = true;
			_sb = new StringBuilder();
		} else {
			if (inNewDataSet) {
				if (localName.equals(TableNode)) {
					inMobileDeviceNode = true;
					// The list check picks the mode. With no list, _mobileDevice is left as set.
					if (_mobileDeviceList != null) {
						_mobileDevice = new TeltaRioMobileDevice();
						_mobileDeviceList.add(_mobileDevice);
					}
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
			// A null device means no setter was called; the field's text is discarded.
			if (_mobileDevice != null) {
				_mobileDevice.ProcessDeviceInfoNodeValue(localName, _sb.toString());
			}
			this.currentElement = false;
		} else {
			if (inNewDataSet) {
				// The device reference is kept after the row ends, so without a list later rows
				// keep writing into the same device.
				if (localName.equals(TableNode)) {
					inMobileDeviceNode = false;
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
			_sb.append(new String(ch, start, length));
		}
	}
}
