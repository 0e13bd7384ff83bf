/*
 * Reads and writes named values in one private SharedPreferences file, LTDroidAgentPrefs; the only
 * public pair stores the last server as a string under LASTSERVER.
 */
package teltario.android.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs
{
	private static String PREFS_NAME = "LTDroidAgentPrefs";
	
	//Active LT Account
	public static String getLastServer(Context cont)
	{
		// Returns an empty string when nothing has been saved yet.
		return GetString(cont, "LASTSERVER");
	}
	public static void setLastServer(Context cont, String server)
	{
		SetString(cont,"LASTSERVER",server);
	}
	
	private static boolean GetBoolean(Context ctx, String keyName)
	{
	   SharedPreferences set;
	   set = ctx.getSharedPreferences(PREFS_NAME, ctx.MODE_PRIVATE);
	   return set.getBoolean(keyName, false);
	}

	private static void SetBoolean(Context ctx, String keyName, boolean val)
	{
	   SharedPreferences set;
	   SharedPreferences.Editor e;
	   set = ctx.getSharedPreferences(PREFS_NAME, ctx.MODE_PRIVATE);
	   e = set.edit();
		 e.putBoolean(keyName, val);
	   // commit writes to storage before returning; its success flag is not checked.
	   e.commit();
	}

	private static void SetInteger(Context ctx, String keyName, int val)
	{
	   SharedPreferences set;
	   SharedPreferences.Editor e;
	   set = ctx.getSharedPreferences(PREFS_NAME, ctx.MODE_PRIVATE);
	   e = set.edit();
		 // Integers are stored as decimal strings, so GetInteger must parse them back.
		 e.putString(keyName, Integer.toString(val));
	   e.commit();
	}

	private static void SetString(Context ctx, String keyName, String val)
	{
	   SharedPreferences set;
	   SharedPreferences.Editor e;
	   set = ctx.getSharedPreferences(PREFS_NAME, ctx.MODE_PRIVATE);
	   e = set.edit();
		 e.putString(keyName, val);
	   e.commit();
	}

	private static String GetString(Context ctx, String keyName)
	{
	   SharedPreferences set;
	   set = ctx.getSharedPreferences(PREFS_NAME, ctx.MODE_PRIVATE);
	   return set.getString(keyName,"");
	}

	private static int GetInteger(Context ctx, String keyName)
	{
	   SharedPreferences set;
	   set = ctx.getSharedPreferences(PREFS_NAME, ctx.MODE_PRIVATE);
		 // A missing key reads as "0" and yields 0; a stored non-numeric string makes
		 // Integer.parseInt throw NumberFormatException.
		 String str = set.getString(keyName,"0");
	   return Integer.parseInt(str);
	}
}
