/*
 * Describes one labelled line of a display report: a label, its text, an optional image name and a
 * type code saying what kind of value the text holds. The constructors cover combinations of
 * these, and any field not passed keeps its empty string or the NONE type.
 */
package teltario.android.labtechobjects;

public class StandardReportItem {
	public String ReportItemLabel = "";
	public String ReportItemData = "";
	/**
	 * Holds one of the REPORT_ITEM_TYPE constants below and starts at NONE.
	 */
	public int ReportItemType = REPORT_ITEM_TYPE_NONE;
	public String ReportItemImageName = "";
	
	//the item type field tells whether the data is an address, phone, email, or none of these
	public static final int REPORT_ITEM_TYPE_NONE = 0;
	public static final int REPORT_ITEM_TYPE_ADDRESS = 1;
	public static final int REPORT_ITEM_TYPE_PHONE = 2;
	public static final int REPORT_ITEM_TYPE_EMAIL = 3;
	
	/**
	 * Leaves every field at its default so that callers can assign the fields directly, as the
	 * ticket report does.
	 */
	public StandardReportItem() {};
	public StandardReportItem(String label, String data) {
		ReportItemLabel = label;
		ReportItemData = data;
	}
	public StandardReportItem(String label, String data, int type) {
		ReportItemLabel = label;
		ReportItemData = data;
		ReportItemType = type;
	}
	public StandardReportItem(String label, String data, String image_name) {
		ReportItemLabel = label;
		ReportItemData = data;
		ReportItemImageName = image_name;
	}
	public StandardReportItem(String label, String data, String image_name, int type) {
		ReportItemLabel = label;
		ReportItemData = data;
		ReportItemImageName = image_name;
		ReportItemType = type;
	} 
}
