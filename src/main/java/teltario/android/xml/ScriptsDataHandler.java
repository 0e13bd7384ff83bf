/*
 * Reads script rows from SAX events into the shared TeltaRioSystem.Scripts. Each Table inside
 * NewDataSet creates a TeltaRioScript and appends it straight away. Each child element of the row
 * passes its name and text to that script. Flags mark data set, row and field depth, and each
 * field's text is gathered in a fresh StringBuilder.
 */
package teltario.android.xml;

import teltario.android.labtechobjects.TeltaRioScript;
import teltario.android.labtechobjects.TeltaRioSystem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Appends one TeltaRioScript per Table row under NewDataSet to the shared TeltaRioSystem.Scripts.
 * That list is never cleared here.
 */
public class ScriptsDataHandler extends DefaultHandler {

	private final String NewDataSetNode;
	private final String TableNode;

	Boolean currentElement = false;
	Boolean inNewDataSet = false;
	Boolean inScriptNode = false;

	StringBuilder currentStringBuilder = null;

	private TeltaRioScript current_script = null;

	/**
	 * True between a Table's start and end; any element opened then is a field.
	 */
	public Boolean InElementNode() {
		return inScriptNode;
	}

	public ScriptsDataHandler() {
		NewDataSetNode = "NewDataSet"; //$NON-NLS-1$
		TableNode = "Table"; //$NON-NLS-1$
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (InElementNode()) {
			this.currentElement = true;
			currentStringBuilder = new StringBuilder();
		} else {
			if (inNewDataSet) {
				if (localName.equals(TableNode)) {
					current_script = new TeltaRioScript();

					// Added to the static list at row start, before its fields, so an empty row
					// still adds a script.
					TeltaRioSystem.Scripts.add(current_script);

					inScriptNode = true;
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
		// A field end: passes the tag name and text, such as ("A", "x") for <A>x</A>, then drops
		// the builder.
		if (this.currentElement) {
			if (current_script != null) {
				current_script.ProcessNodeValue(localName, currentStringBuilder.toString());
				currentStringBuilder = null;
			}
			this.currentElement = false;
		} else {
			if (inNewDataSet) {
				// Closing Table clears the script, so the next row starts a new one.
				if (localName.equals(TableNode)) {
					current_script = null;
					inScriptNode = false;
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
		// The null check matches endElement dropping the builder after each field.
		if (this.currentElement && currentStringBuilder != null) {
			currentStringBuilder.append(new String(ch, start, length));
		}
	}
}
