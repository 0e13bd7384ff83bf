/*
 * Holds the text, subtext, icon, type and tag of one menu row, and offers a shared comparator for
 * sorting rows by their text.
 */
package teltario.android.views;

import java.util.Comparator;

import teltario.android.R;

public class StandardMenuItem
{
	public String MenuItemText = "";
	public String MenuItemSubtext = "";
    public int ImageResourceId = R.drawable.icon_cat;
    /**
     * One of the three MENU_ITEM_TYPE values below; rows built without a type are standard.
     */
    public int MenuItemType = MENU_ITEM_TYPE_STANDARD;
	/**
	 * Stays -1 until setTag gives the row a tag.
	 */
	public int MenuItemTag = -1;

	static final int MENU_ITEM_TYPE_STANDARD = 0;
	static final int MENU_ITEM_TYPE_ACTION = 1;
	static final int MENU_ITEM_TYPE_DOWNLOAD = 2;

	/**
	 * Orders rows by MenuItemText ignoring case, so "apple" sorts before "Banana"; a null text on
	 * either side throws NullPointerException.
	 */
	public static Comparator<StandardMenuItem> MenuItemComparator = new Comparator<StandardMenuItem>()
   	{
   	    public int compare(StandardMenuItem lhs, StandardMenuItem rhs) 
   	    {
   	        String lhsVal = lhs.MenuItemText;
			String rhsVal = rhs.MenuItemText;
				
   	        return lhsVal.compareToIgnoreCase(rhsVal);
   	    }
   	};

	public StandardMenuItem()
	{
		// empty constructor
	}

	
	public StandardMenuItem(String text, String subtext)
	{
		this.MenuItemText = text;
		this.MenuItemSubtext = subtext;
	}

	public StandardMenuItem(String text, String subtext, int type)
	{
		this.MenuItemText = text;
		this.MenuItemSubtext = subtext;
		this.MenuItemType = type;
	}

	public StandardMenuItem(String text, String subtext, int image_id, int type)
	{
		this.MenuItemText = text;
		this.MenuItemSubtext = subtext;
        this.ImageResourceId = image_id;
		this.MenuItemType = type;
	}


    public void setTag(int tag)
    {
    	MenuItemTag = tag;
    }

}
