package teltario.android.xml;

import java.util.LinkedList;

import teltario.android.labtechobjects.MobileDataHistoryPoint;

/**
 * Collects one MobileDataHistoryPoint per Table row under NewDataSet, each field handed to
 * MobileDataHistoryPoint.ProcessDataHistoryNode.
 */
public class MobileDataHistoryHandler extends TableRowHandler<MobileDataHistoryPoint> {

	public LinkedList<MobileDataHistoryPoint> getDataList() {
		return rows;
	}

	@Override
	protected MobileDataHistoryPoint newRow() {
		return new MobileDataHistoryPoint();
	}

	@Override
	protected void readField(MobileDataHistoryPoint point, String localName, String value) throws Exception {
		point.ProcessDataHistoryNode(localName, value);
	}
}
