package teltario.android.xml;

import java.util.LinkedList;

import teltario.android.labtechobjects.MobileDataHistoryPoint;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one MobileDataHistoryPoint per Table row under NewDataSet, each field handed to
 * MobileDataHistoryPoint.ProcessDataHistoryNode. A field that fails to parse keeps its default.
 */
public class MobileDataHistoryHandler extends DefaultHandler {

	private final String NewDataSetNode;
	private final String TableNode;

	Boolean currentElement = false;
	Boolean inNewDataSet = false;
	Boolean inPointNode = false;

	StringBuilder sb;
	MobileDataHistoryPoint _point = null;
	LinkedList<MobileDataHistoryPoint> dataList = new LinkedList<MobileDataHistoryPoint>();

	public MobileDataHistoryHandler() {
		NewDataSetNode = "NewDataSet"; //$NON-NLS-1$
		TableNode = "Table"; //$NON-NLS-1$
	}

	public LinkedList<MobileDataHistoryPoint> getDataList() {
		return dataList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (inPointNode) {
			this.currentElement = true;
			sb = new StringBuilder();
		} else if (inNewDataSet) {
			if (localName.equals(TableNode)) {
				inPointNode = true;
				_point = new MobileDataHistoryPoint();
				dataList.add(_point);
			}
		} else if (localName.equals(NewDataSetNode)) {
			inNewDataSet = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (this.currentElement) {
			try {
				_point.ProcessDataHistoryNode(localName, sb.toString());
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
