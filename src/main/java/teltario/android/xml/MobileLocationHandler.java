package teltario.android.xml;

import java.util.LinkedList;

import teltario.android.labtechobjects.MobileLocationPoint;

/**
 * Collects one MobileLocationPoint per Table row under NewDataSet, each field handed to
 * MobileLocationPoint.ParseLocationHistoryNode.
 */
public class MobileLocationHandler extends TableRowHandler<MobileLocationPoint> {

	public LinkedList<MobileLocationPoint> getLocationList() {
		return rows;
	}

	@Override
	protected MobileLocationPoint newRow() {
		return new MobileLocationPoint();
	}

	@Override
	protected void readField(MobileLocationPoint point, String localName, String value) throws Exception {
		point.ParseLocationHistoryNode(localName, value);
	}
}
