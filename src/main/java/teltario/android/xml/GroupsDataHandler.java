/*
 * Reads group rows from SAX events into the shared TeltaRioSystem.AllGroups. Each Table inside
 * NewDataSet creates a TeltaRioGroup and appends it at once. Each child of the row then passes its
 * name and text to that group. Flags mark data set, row and field depth, and a fresh StringBuilder
 * holds each field's text.
 */
package teltario.android.xml;

import teltario.android.labtechobjects.TeltaRioGroup;
import teltario.android.labtechobjects.TeltaRioSystem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Appends one TeltaRioGroup per Table row under NewDataSet to the shared TeltaRioSystem.AllGroups.
 * Nothing here clears that list, so parsing twice adds the rows twice.
 */
public class GroupsDataHandler extends DefaultHandler {

	private final String NewDataSetNode;
	private final String TableNode;

	Boolean currentElement = false;
	Boolean inNewDataSet = false;
	Boolean inGroupNode = false;

	StringBuilder currentStringBuilder = null;

	private TeltaRioGroup currentGroup = null;

	/**
	 * True between a Table's start and end; every element opened then is a field.
	 */
	public Boolean InElementNode() {
		return inGroupNode;
	}

	public GroupsDataHandler() {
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
					currentGroup = new TeltaRioGroup();

					// The group goes into the static list at row start, so it is there before its
					// fields are filled, and an empty row still adds one.
					TeltaRioSystem.AllGroups.add(currentGroup);

					inGroupNode = true;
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
		// A field end: passes the tag name and gathered text, then drops the builder.
		if (this.currentElement) {
			if (currentGroup != null) {
				currentGroup.ProcessNodeValue(localName, currentStringBuilder.toString());
				currentStringBuilder = null;
			}
			this.currentElement = false;
		} else {
			if (inNewDataSet) {
				// Closing Table clears the group, so a stray field after the row has nowhere to
				// go.
				if (localName.equals(TableNode)) {
					currentGroup = null;
					inGroupNode = false;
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
		// Text is only taken between a field's start and end, so whitespace between fields is
		// dropped.
		if (this.currentElement && currentStringBuilder != null) {
			currentStringBuilder.append(new String(ch, start, length));
		}
	}
}
