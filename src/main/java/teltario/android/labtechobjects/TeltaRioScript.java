/*
 * Holds one script entry (its ids, name, notes and whether it is a computer script) filled from
 * parsed element name/value pairs.
 */
package teltario.android.labtechobjects;

import teltario.android.utility.Utilities;

public class TeltaRioScript {
	public int ScriptId = -1;
	public int FolderId = -1;
	public String Name = "";
	public String Notes = "";
	public boolean IsComputerScript = false;
	
	/**
	 * Element names must match exactly, including case. A bad number is caught and printed, which
	 * leaves that field at its previous value (-1 at first), so a failed parse never reaches the
	 * caller.
	 */
	public void ProcessNodeValue(String localName, String currentValue) {
		try {
			if (localName.equals("ScriptID")) {
				ScriptId = Integer.parseInt(currentValue);
			} else if (localName.equals("FolderID")) {
				FolderId = Integer.parseInt(currentValue);
			} else if (localName.equals("Name")) {
				Name = currentValue;
			} else if (localName.equals("Notes")) {
				Notes = currentValue;
			} else if (localName.equals("ComputerScript")) {
				IsComputerScript = Utilities.ConvertTextToBoolean(currentValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
