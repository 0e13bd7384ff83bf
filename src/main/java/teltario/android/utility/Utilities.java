package teltario.android.utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class Utilities
{
	/**
	 * kk is hour-of-day 1-24. The pattern has no zone, so parsing uses the device's default zone.
	 */
	static SimpleDateFormat web_format = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss");
	/**
	* Convert a text value ("1"/"0" or "true"/"false") into a boolean
	* @param text	the text to convert
	* @return the boolean value; false for unrecognized text
	**/
	public static boolean ConvertTextToBoolean(String text)
	{
		// Null text throws NullPointerException.
		if(text.equals("1")) {return true;}
		else if(text.equals("0")) {return false;}
		else if(text.equalsIgnoreCase("true")){return true;}
		else if(text.equalsIgnoreCase("false")){return false;}
		else {return false;}
	}

	/**
	* Format a given date in a format accepted by the asmx
	* 
	* @param year	The year component
	* @param month 	The month component (January = 1)
	* @param day 	The day component
	* @param hour 	The hour component
	* @param minute The minute component
	* @param second The second component
	* @return string containing the stringified date string
	**/
	public static String FormatDateForWebService(int year,int month,int day,int hour,int minute,int second)
	{
		TimeZone tz = TimeZone.getDefault();
		// getRawOffset excludes daylight saving. Example: a UTC-5 zone gives -300 minutes, which
		// is written as "-05:00".
		int tz_offset = tz.getRawOffset()/1000/60; //Raw offset in minutes
		int abs_offset = Math.abs(tz_offset);
		
		// Example: (2011, 3, 7, 9, 5, 0) gives "2011-03-07T09:05:00" before the zone suffix.
		final String time_string =
			Integer.toString(year) + "-" +
			FormatTime(month) + "-" +
			FormatTime(day) + "T" +
			FormatTime(hour) + ":" +
			FormatTime(minute) + ":" +
			FormatTime(second);
		// A zero offset takes the "-" branch and produces "-00:00".
		return (time_string + ((tz_offset > 0) ? "+" : "-") + FormatTime(abs_offset/60) + ":" + FormatTime(abs_offset%60));
	}

	public static String FormatDateForWebService(Date d)
	{
		// The time is read at the zone's raw offset, the one the suffix states, so daylight saving
		// does not move the sent instant. Seconds are always sent as 0.
		Calendar c = Calendar.getInstance(new SimpleTimeZone(TimeZone.getDefault().getRawOffset(), "raw"));
		c.setTime(d);
		return FormatDateForWebService(
				c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), 0);
	}

	/**
	* Parse a date string received from the web service into a date object
	* 
	* @param d	The datestring returned from the web service call (format: YYYY-MM-DDTHH:MM:SS)
	* @return The date object
	**/
	public static Date ParseWebServerDateFormattedString(String d)
	{
		Date result;
		try
		{
			result = web_format.parse(d);
		}
		catch (Exception e){result = new Date(85,0,1);}
		return result;
	}

	/**
	* Format a given boolean value in "true" or "false" for use in a web service call
	* @param value	the boolean value to convert
	* @return string containing the stringified value
	**/
	public static String FormatBooleanForWebService(Boolean value)
	{
		// A null value throws NullPointerException when it is unboxed.
		return value ? "true" : "false";
	}
	
	/**
	* Format a number between 0-9 in "01".."09" for appending in date strings
	* @param value	the int value to format
	* @return string containing the stringified value
	**/
	public static String FormatTime(int value)
	{
		// Values of 10 or more are returned as is, e.g. 123 gives "123".
		return (value < 10) ? "0"+value : Integer.toString(value);
	}
	
	/**
	* Validates if an email string is in a valid format (very basic)
	* @param email	a string containing the email to validate
	* @return boolean indicating if the string was valid
	**/
	public static boolean IsValidEmail(String email)
	{
		// Null email throws NullPointerException.
		if(email.length() < 5)
		{
			return false;
		}
		final int at_index = email.indexOf('@');
		final int dot_index = email.lastIndexOf('.');
		if(at_index == -1 || dot_index == -1 || at_index==0 || at_index > dot_index-1 || dot_index > email.length()-3)
		{
			return false;
		}
		return true;
	}
	
	/**
	* Converts a number of minutes into a string describing the length of time in terms of minutes/hours/days
	*  (example: 63 minutes would be: "1 hours, 3 minutes")
	* @param minutes	the number of minutes to convert
	* @return a string describing the length of time
	**/
	public static String DescribeMinutes(int minutes)
	{
		String theTimeString;
		if(minutes < 60)
		{
			theTimeString = minutes + " minutes";
		}
		else if(minutes < 1440) //1440 minutes in a day
		{
			final int hours = minutes / 60;
			final int minutesLeft = minutes % 60;
			theTimeString = hours + " hours, " + minutesLeft + " minutes";
		}
		else
		{
			// Leftover minutes are dropped at this scale. Example: 1500 gives "1 days, 1 hours".
			final int days = minutes / 1440;
			final int hoursLeft = (minutes % 1440) / 60;
			theTimeString = days + " days, " + hoursLeft + " hours";
		}
		return theTimeString;
	}
	
	/**
	* Converts a comma-separated string of integers into a list of integers
	* @param inString	a string in CSV format with IDs
	* @param array		an array-list for storing the integer values
	* //TO-DO: Fix this method so that it accepts a "generic-type" array, ie, using a java generic
	**/
	public static void ParseCsvStringIntoArray(String inString, ArrayList<Integer> array)
	{
		try
		{
			// The list is cleared even when the input is null. Tokens that are zero, negative or
			// not numeric are skipped. Example: "3,x,0,7" gives [3, 7].
			array.clear();
			if(inString.length() >= 1)
			{
				final StringTokenizer st = new StringTokenizer(inString,",");
				while(st.hasMoreTokens())
				{
					try
					{
						final int test = Integer.parseInt(st.nextToken());
						if(test > 0)
						{
							array.add(test);
						}
					}
					catch (Exception e){}
				}
			}
		}
		catch (Exception e){}
	}

	/**
	* Converts an array of integers into comma-separated string
	* @param array an array of integer values
	* @return a string in CSV format with IDs
	* //TO-DO: Fix this method so that it accepts a "generic-type" array, ie, using a java generic
	**/
	public static String ConvertToCsvString(ArrayList<Integer> array)
	{
		final StringBuilder sb = new StringBuilder();
		boolean haveOne = false;
		for(int i = 0; i < array.size(); i++)
		{
			// Non-positive entries are skipped, as in ParseCsvStringIntoArray. An empty list gives
			// "".
			if(array.get(i) > 0)
			{
				if(haveOne){sb.append(",");}
				sb.append(Integer.toString(array.get(i)));
				haveOne = true;
			}
		}
		return sb.toString();
	}
	
	/**
	* Convert a string into a LONG (this is a helper method, similar to: Long.parseLong("num") 
	**/
	public static long parseLong(String lng) throws Exception
	{
		long num = 0;
		// Only the empty string maps to 0. Blank or other non-numeric text throws
		// NumberFormatException.
		if(!lng.matches(""))
		{
			num = Long.parseLong(lng);
		}
		return num;
	}

	/**
	* Convert a string into an INT (this is a helper method, similar to: Integer.parseInt("num") 
	**/
	public static int parseInt(String num) throws Exception
	{
		int val = 0;
		// Empty input returns 0. Other non-numeric text throws NumberFormatException.
		if(!num.matches(""))
		{
			val = Integer.parseInt(num);
		}
		return val;
	}
	
	/**
	* Convert a string into a DOUBLE (this is a helper method, similar to: Double.parseDouble("num") 
	**/
	public static double parseDouble(String doub) throws Exception
	{
		double num = 0;
		// Empty input returns 0. Other non-numeric text throws NumberFormatException.
		if(!doub.matches(""))
		{
			num = Double.parseDouble(doub);
		}
		return num;
	}

}
