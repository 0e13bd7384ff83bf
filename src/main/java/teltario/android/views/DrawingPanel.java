/*
 * A custom View that adds nothing beyond passing its Context to View.
 */
package teltario.android.views;

import android.content.Context;
import android.view.View;

public class DrawingPanel extends View
{
	public DrawingPanel( Context context )
	{
		super( context );
	}
}
