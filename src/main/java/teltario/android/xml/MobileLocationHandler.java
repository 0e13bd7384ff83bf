package teltario.android.xml;

import java.util.LinkedList;

import teltario.android.labtechobjects.MobileLocationPoint;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one MobileLocationPoint per Table row under NewDataSet, each field handed to
 * MobileLocationPoint.ParseLocationHistoryNode. A field that fails to parse keeps its default.
 */
public class MobileLocationHandler extends DefaultHandler {

	private final String NewDataSetNode;
	private final String TableNode;

	Boolean currentElement = false;
	Boolean inNewDataSet = false;
	Boolean inPointNode = false;

	StringBuilder sb;
	MobileLocationPoint _point = null;
	LinkedList<MobileLocationPoint> locationList = new LinkedList<MobileLocationPoint>();

	public MobileLocationHandler() {
		NewDataSetNode = "NewDataSet"; //$NON-NLS-1$
		TableNode = "Table"; //$NON-NLS-1$
	}

	public LinkedList<MobileLocationPoint> getLocationList() {
		return locationList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (inPointNode) {
			this.currentElement = true;
			sb = new StringBuilder();
		} else if (inNewDataSet) {
			if (localName.equals(TableNode)) {
				inPointNode = true;
				_point = new MobileLocationPoint();
				locationList.add(_point);
			}
		} else if (localName.equals(NewDataSetNode)) {
			inNewDataSet = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (this.currentElement) {
			try {
				_point.ParseLocationHistoryNode(localName, sb.toString());
			} catch (Exception e) {
				// the field keeps its default
			}
			this.currentElement = false;
		} else if (inNewDataSet) {
			if (localName.equals(TableNode)) {
				_point = null;
				inPointNode = false;
			} else if (localName.equals(NewDataSetNode)) {
				inNewDataSet = false;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (this.currentElement && sb != null) {
			sb.append(ch, start, length);
		}
	}
}
