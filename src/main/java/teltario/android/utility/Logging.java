package teltario.android.utility;

import android.util.Log;

public class Logging
{
	/**
	 * Compile-time constant; while false, both methods below log nothing.
	 */
	public static final boolean DEBUG = false;
	/**
	* 
	* @param className The name of the class (usually "this.getClass().toString()")
	* @param msg The message to display
	*/
	public static void LogDebugString(String className,String msg)
	{
	    if(DEBUG)
	    {
	    	Log.d(className,msg);
	    }
	}
	
	public static void LogDebugError(String className,Exception e)
	{
	    if(DEBUG)
	    {
	    	Log.e(className,"Error:"+e.toString());
	    }
	}
}
