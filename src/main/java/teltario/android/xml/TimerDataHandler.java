/*
 * Reads timer rows from SAX events into the shared TeltaRioSystem.Timers. Each Table inside
 * NewDataSet creates a TeltaRioTimer and appends it. Each child of the row passes its name and
 * text to ProcessTimerInfoNodeValue. Flags mark data set, row and field depth, and each field's
 * text is gathered in a new StringBuilder.
 */
package teltario.android.xml;

import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.labtechobjects.TeltaRioTimer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Appends one TeltaRioTimer per Table row under NewDataSet to the shared TeltaRioSystem.Timers. That
 * list is not cleared here.
 */
public class TimerDataHandler extends DefaultHandler {

	private final String NewDataSetNode;
	private final String TableNode;

	Boolean currentElement = false;
	Boolean inNewDataSet = false;
	Boolean inTimerNode = false;

	StringBuilder sb;
	TeltaRioTimer _timer = null;

	/**
	 * True inside a Table; any element opened then is a field.
	 */
	public Boolean InElementNode() {
		return inTimerNode;
	}

	public TimerDataHandler() {
		NewDataSetNode = "NewDataSet"; //$NON-NLS-1$
		TableNode = "Table"; //$NON-NLS-1$
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (InElementNode()) {
			this.currentElement = true;

			sb = new StringBuilder();
		} else {
			if (inNewDataSet) {
				if (localName.equals(TableNode)) {
					inTimerNode = true;

					// The timer is listed at row start, so a row with no fields still adds a
					// TeltaRioTimer.
					_timer = new TeltaRioTimer();
					TeltaRioSystem.Timers.add(_timer);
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
			// The field is skipped if no timer or builder is open.
			if (_timer != null && sb != null) {
				_timer.ProcessTimerInfoNodeValue(localName, sb.toString());
			}
			this.currentElement = false;
		} else {
			// Row end is tested while inTimerNode is set. Once the row closes, later closing tags
			// fall through to the NewDataSet check, which clears inNewDataSet.
			if (inTimerNode) {
				if (localName.equals(TableNode)) {
					_timer = null;
					inTimerNode = false;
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
		// Chunks are appended, since one value may arrive in several calls.
		if (this.currentElement && sb != null) {
			sb.append(new String(ch, start, length));
		}
	}
}
