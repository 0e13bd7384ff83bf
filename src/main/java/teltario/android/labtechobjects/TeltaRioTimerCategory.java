/*
 * Fills a timer category from one delimited string whose tokens are, in order, the name, the id,
 * an extra string and an extra number.
 */
package teltario.android.labtechobjects;

import java.util.StringTokenizer;

public class TeltaRioTimerCategory {
	public int CategoryId = -1;
	public String CategoryName = "";
	public String ExtraString = "";
	public int ExtraValue = -1;

	public void ParseInputString(String data) {
		// Splits on the delimiter shared by the whole system.
		ParseInputString(data, TeltaRioSystem.PreferencesDelimiter);
	}

	/**
	 * The same, split on the given delimiter.
	 */
	public void ParseInputString(String data, String delimiter) {
		int token_counter = 0;
		StringTokenizer st = new StringTokenizer(data,delimiter);
		while (st.hasMoreTokens()){
			String temp = st.nextToken();
			// Tokens after the fourth are ignored, and missing ones leave the defaults.
			// StringTokenizer skips empty fields, so an empty field moves later tokens into
			// earlier slots. A non-numeric id or value throws NumberFormatException to the caller.
			switch (token_counter) {
				case 0: CategoryName = temp; break;
				case 1: CategoryId = Integer.parseInt(temp); break;
				case 2: ExtraString = temp; break;
				case 3: ExtraValue = Integer.parseInt(temp); break;
			}
			token_counter += 1;
		}
	}
		
}
