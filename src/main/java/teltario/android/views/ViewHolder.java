/*
 * Caches a list row's child views and ticket id, stored as the row's tag.
 */
package teltario.android.views;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder 
{
	int UniqueId;
	
	ImageView ImageHolder;
	TextView OptionTitle;
	TextView OptionSubTitle;
	ImageView ImageMenuSelectionIndicator;
}
