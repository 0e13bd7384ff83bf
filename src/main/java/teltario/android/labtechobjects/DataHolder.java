/*
 * Pairs an integer id with a text value, and supplies a comparator that orders holders by text,
 * ignoring case.
 */
package teltario.android.labtechobjects;

import java.util.Comparator;

public class DataHolder
{
	public int Id;
	public String Text;
	
	
	public static Comparator<DataHolder> DataTextComparator = new Comparator<DataHolder>() 
			{
				public int compare(DataHolder a, DataHolder b) {
					String aval = a.Text;
					String bval = b.Text;
					return aval.compareToIgnoreCase(bval);
				}
			};
}
