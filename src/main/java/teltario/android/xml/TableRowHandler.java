/*
 * A SAX handler that turns a NewDataSet document of Table rows into a list of row objects, where
 * subclasses supply newRow to create each row and readField to set one field from its element name
 * and text. Three flags track how deep the parser is: inside NewDataSet, inside a Table row, and
 * inside a field element. Each row joins rows when its Table opens, so rows keep document order.
 */
package teltario.android.xml;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one row object per Table row under NewDataSet, each field handed to readField. A field
 * that fails to parse keeps its default.
 */
public abstract class TableRowHandler<T> extends DefaultHandler {

	private final String NewDataSetNode = "NewDataSet"; //$NON-NLS-1$
	private final String TableNode = "Table"; //$NON-NLS-1$

	Boolean currentElement = false;
	Boolean inNewDataSet = false;
	Boolean inRowNode = false;

	StringBuilder sb;
	T _row = null;
	protected final LinkedList<T> rows = new LinkedList<T>();

	protected abstract T newRow();

	protected abstract void readField(T row, String localName, String value) throws Exception;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Any element that opens inside a row counts as a field, whatever its name, and gets a
		// fresh buffer so text from the previous field does not carry over.
		if (inRowNode) {
			this.currentElement = true;
			sb = new StringBuilder();
		} else if (inNewDataSet) {
			if (localName.equals(TableNode)) {
				inRowNode = true;
				// The row is added before any of its fields are read, so a Table whose fields all
				// fail still appears in the list with default values.
				_row = newRow();
				rows.add(_row);
			}
		} else if (localName.equals(NewDataSetNode)) {
			inNewDataSet = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// A field end is handled before the Table and NewDataSet checks, so a field named Table
		// does not close the row.
		if (this.currentElement) {
			try {
				readField(_row, localName, sb.toString());
			} catch (Exception e) {
				// the field keeps its default
			}
			this.currentElement = false;
		} else if (inNewDataSet) {
			if (localName.equals(TableNode)) {
				_row = null;
				inRowNode = false;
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
