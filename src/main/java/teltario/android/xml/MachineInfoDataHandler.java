/*
 * Reads computer info from Table rows under NewDataSet in one of two modes. After
 * SetDestinationList, each row creates a TeltaRioComputer and appends it to that list. Otherwise
 * every row writes into the single computer given by SetComputer. Each field's name and text go to
 * ProcessMachineInfoNodeValue on the current computer. Flags track data set, row and field depth.
 */
package teltario.android.xml;

import java.util.LinkedList;

import teltario.android.labtechobjects.TeltaRioComputer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads computer info from Table rows under NewDataSet. With a destination list, each row creates
 * a new TeltaRioComputer. Without one, every row's fields go into the computer given by
 * SetComputer.
 */
public class MachineInfoDataHandler extends DefaultHandler {

	private final String NewDataSetNode;
	private final String TableNode;

	Boolean currentElement = false;
	Boolean inNewDataSet = false;
	Boolean inComputerNode = false;

	/**
	 * Starts as an empty builder so characters never meets null; it is replaced at each field
	 * start.
	 */
	StringBuilder _sb = new StringBuilder();
	TeltaRioComputer _computer = null;
	private LinkedList<TeltaRioComputer> _computerList = null;

	public Boolean InElementNode() {
		return inComputerNode;
	}

	public MachineInfoDataHandler() {
		NewDataSetNode = "NewDataSet"; //$NON-NLS-1$
		TableNode = "Table"; //$NON-NLS-1$
	}

	/**
	 * Switches to list mode. It clears the list, and each Table then creates its own computer,
	 * which replaces any computer passed to SetComputer.
	 */
	public void SetDestinationList(LinkedList<TeltaRioComputer> computerList) {
		_computerList = computerList;
		_computerList.clear();
	}

	/**
	 * Single-computer mode. Without a destination list, the fields of every row go to this
	 * computer. If neither setter is called, fields are read and dropped.
	 */
	public void SetComputer(TeltaRioComputer computer) {
		_computer = computer;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (InElementNode()) {
			this.currentElement = true;
			_sb = new StringBuilder();
		} else {
			if (inNewDataSet) {
				if (localName.equals(TableNode)) {
					inComputerNode = true;
					// The list check picks the mode: with a list, a new computer per row; without
					// one, _computer stays as it was.
					if (_computerList != null) {
						_computer = new TeltaRioComputer();
						_computerList.add(_computer);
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
			// A null computer means no setter was called, and the field is skipped.
			if (_computer != null) {
				_computer.ProcessMachineInfoNodeValue(localName, _sb.toString());
			}
			this.currentElement = false;
		} else {
			if (inNewDataSet) {
				// _computer is kept after the row closes, so in single-computer mode the next row
				// writes into the same object.
				if (localName.equals(TableNode)) {
					inComputerNode = false;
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
