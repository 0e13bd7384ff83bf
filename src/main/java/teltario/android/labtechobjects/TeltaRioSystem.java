/*
 * Keeps the app's shared state in static fields: login settings, favorite id lists, cached lists
 * of clients, scripts, users, tickets, reports, groups, timers and timer categories, and the dates
 * of their last updates. LoadPreferences has to run first, because it stores the Context that
 * SavePreferences needs. Until it runs, SavePreferences, AddFavorite and RemoveFavorite change
 * memory only and write nothing to storage. Each of the six cached lists with a Save/Load pair is
 * kept in its own app-private file: clients and scripts as XML, users, reports, groups and timer
 * categories as lines of "|"-separated fields. Each Load method clears its list before reading.
 * Each Save and Load method catches its own exceptions and only logs them.
 */
package teltario.android.labtechobjects;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import teltario.android.utility.Utilities;
import teltario.android.xml.ClientListDataHandler;
import teltario.android.xml.ScriptsDataHandler;
import teltario.android.xml.XmlWriter;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * All members are static, so every caller shares one copy of this state. Changes made by one
 * screen are seen by all others in the same process.
 */
public class TeltaRioSystem {
	public static final String SHARED_PREF_PRIVATE_FILE_NAME = "TeltaRioSharedPreferences";
	/**
	 * Keys read by LoadSharedPreferences from the SharedPreferences object it is given. The colour
	 * model, delimiter and fetch count are stored as strings, and the usage-data flag as a
	 * boolean.
	 */
	public static final String SHARED_PREF_SETTINGS_PAGESIZE = "PrefPageSize";
	public static final String SHARED_PREF_SETTINGS_VNC_COLOR_MODEL = "VncColorModel";
	public static final String SHARED_PREF_SETTINGS_DATA_FETCH_COUNT = "DataFetchCount";
	public static final String SHARED_PREF_SETTINGS_DATA_DELIMITER = "DataDelimiter";
	public static final String SHARED_PREF_SETTINGS_USAGE_DATA = "CollectUsageData";
	
	/**
	 * Keys inside PREFERENCES_FILE. LoadPreferences reads them and SavePreferences writes them, so
	 * a key renamed in one place must be renamed in the other, or the saved value is lost.
	 */
	private static final String PREF_CLIENT_FAVORITES = "PrefClientFavorites";
	private static final String PREF_REPORT_FAVORITES = "PrefReportFavorites";
	private static final String PREF_SCRIPT_FAVORITES = "PrefScriptFavorites";
	private static final String PREF_LAST_CLIENT_UPDATE = "PrefLastClientUpdate";
	private static final String PREF_LAST_SCRIPT_UPDATE = "PrefLastScriptUpdate";
	private static final String PREF_LAST_USER_UPDATE = "PrefLastUserUpdate";
	private static final String PREF_LAST_REPORT_UPDATE = "PrefLastReportUpdate";
	private static final String PREF_LAST_CONFIG_UPDATE = "PrefLastConfigUpdate";
	private static final String PREF_LOGIN_NAME = "PrefLoginName";
	private static final String PREF_LOGIN_PASSWORD = "PrefLoginPassword";
	private static final String PREF_LOGIN_FQDN = "PrefLoginFqdn";
	private static final String PREF_LOGIN_USE_SECURE = "PrefUseSecure";
	private static final String PREF_LOGIN_ACCEPT_UNSIGNED_CERT = "PrefUnsignedCert";	
	private static final String PREF_STORE_LOGIN_INFO = "PrefRemainLoggedIn";
	private static final String PREF_LOGIN_SAVE_PASSWORD = "PrefSavePassword";
	private static final String PREF_REFRESH_DATABASE_INTERVAL = "PrefRefreshDataBaseInterval";
	private static final String PREFERENCES_FILE = "TeltaRioPreferences";
	
	/**
	 * File names passed to openFileOutput and openFileInput. Each Save method and its matching
	 * Load method must use the same name.
	 */
	private static final String FILE_NAME_CLIENT_DATA = "ClientList";
	private static final String FILE_NAME_SCRIPT_DATA = "ScriptList";
	private static final String FILE_NAME_USER_DATA = "UserList";
	private static final String FILE_NAME_REPORT_DATA = "ReportsList";
	private static final String FILE_NAME_GROUP_DATA = "GroupsList";
	private static final String FILE_NAME_TIMER_CATEGORIES = "TimerCategoryList";

	public static final int LT_COMPUTER_CONTACT_THRESHOLD = 7*60; //7 minutes in seconds
	public static final int LT_UNOWNED_TICKET_ID = 0;

	public static final String UA_ACCOUNT = "UA-00000000-0";
	public static final String CLIENT_ID_KEY = "ClientId";
	public static final String COMPUTER_ID_KEY = "ComputerIdKey";
	public static final String MOBILE_DEVICE_ID_KEY = "MobileDeviceIdKey";
	public static final String SCRIPT_ID_KEY = "ScriptIdKey";
	public static final String TICKET_ID_KEY = "TicketIdKey";
	public static final String TICKET_NAME = "TicketName";
	public static final String LIST_INDEX_KEY = "ListIndex";
	public static final String MENU_VIEW_TYPE_KEY = "MenuViewTypeKey";
	public static final String GROUP_ID_KEY = "GroupIdKey";
	public static final String TIMER_ID_KEY = "TimerIdKey";
	public static final String FROM_SEARCH_KEY = "IsFromSearch";
	public static final String REPORT_INFORMATION_KEY = "ReportInformation";
	public static final String REPORT_ITEMS_LIST_KEY = "ReportItemList";
	public static final String REPORT_TITLE_KEY = "ReportTitle";
	public static final String TICKET_DATA_ID_KEY = "TicketDataIdKey";
	public static final String SELECTED_OPTION_KEY = "SelectedOption";
	public static final String LOCATION_ID_KEY = "LocationId";
	
	
	/**
	 * Values for PreferencesUpdateDatabaseInterval. SavePreferences writes this interval as an
	 * int, while LoadSharedPreferences reads a key of the same name from its own SharedPreferences
	 * as a string and parses it.
	 */
	public static final int UPDATE_6_HOURS = 0;
	public static final int UPDATE_12_HOURS = 1;
	public static final int UPDATE_24_HOURS = 2;
	/**
	 * 15*60 gives 900 seconds, the same unit that GetDeltaSeconds returns.
	 */
	public static final int SECONDS_BEFORE_AUTO_REFRESH = 15*60; //15 minutes;
	
	public static long LAST_ACTION_TIME = 0;
	
	/**
	 * LoadPreferences fills these login fields and SavePreferences writes them back. The password
	 * is only written when PreferencesLoginSavePassword is true; otherwise an empty string is
	 * stored in its place.
	 */
	public static String PreferencesLoginFQDN = "";
	public static String PreferencesLoginName = "";
	public static String PreferencesLoginPassword = "";
	public static Boolean PreferencesLoginUseSecure = false;
	public static Boolean PreferencesLoginSavePassword = false;
	public static Boolean PreferencesLoginAcceptUnsignedCerts = false;
	public static Boolean PreferencesSaveCredentials = false;
	/**
	 * These defaults match the defaults in LoadSharedPreferences, except the fetch count. When the
	 * key is missing, LoadSharedPreferences replaces the initial 5 with 50.
	 */
	public static String PreferencesVncColorOption = "C4";
	public static int PreferencesFetchReturnCount = 5;
	/**
	 * Favorite ids are kept as CSV strings in PREFERENCES_FILE. RemoveFavorite leaves a 0 where an
	 * id used to be, so these lists can contain zeros.
	 */
	public static ArrayList<Integer>PreferencesReportFavorites = new ArrayList<Integer>();
	public static ArrayList<Integer>PreferencesScriptFavorites = new ArrayList<Integer>();
	public static ArrayList<Integer>PreferencesClientFavorites = new ArrayList<Integer>();
	
	public static int PreferencesUpdateDatabaseInterval = UPDATE_24_HOURS;
	public static boolean PreferencesCollectUsageData = true;
	
	public static int PreferenceStandardReportItemBgColor = Color.WHITE;
	public static int PreferenceStandardReportItemSelectColor = Color.YELLOW;
	public static String PreferencesDelimiter = "|";
	
	/**
	 * Search results are kept apart from the main cached lists. FindSearchedComputerById and
	 * FindSearchedMobileDeviceById look only at these lists.
	 */
	public static LinkedList<TeltaRioClient> SearchedClients = new LinkedList<TeltaRioClient>();
	public static LinkedList<TeltaRioClientContact> SearchedContacts = new LinkedList<TeltaRioClientContact>();
	public static LinkedList<TeltaRioComputer> SearchedComputers = new LinkedList<TeltaRioComputer>();
	public static LinkedList<TeltaRioMobileDevice> SearchedMobileDevices = new LinkedList<TeltaRioMobileDevice>();
	public static LinkedList<Searchable> searchResults = new LinkedList<Searchable>();
	/**
	 * Search options numbered 1 to 6.
	 */
	public static final int SEARCH_OPTION_CLIENT = 1;
	public static final int SEARCH_OPTION_CONTACT = 2;
	public static final int SEARCH_OPTION_MACHINE = 3;
	public static final int SEARCH_OPTION_PASSWORD = 4;
	public static final int SEARCH_OPTION_PRODUCTKEY = 5;
	public static final int SEARCH_OPTION_TICKET = 6;
	 
	public static int LoginUserId = -1;
	public static int ServerVersion = -1;
	/**
	 * Set by LoadPreferences. SavePreferences does nothing while this is null.
	 */
	public static Context welcomeActivity = null;
	
	/**
	 * The comparator orders clients by Name, ignoring case. For example, "acme" against "Beta"
	 * gives a negative number, and "acme" against "ACME" gives 0. A null Name throws a
	 * NullPointerException.
	 */
	public static LinkedList<TeltaRioClient> Clients = new LinkedList<TeltaRioClient>();
	/**
	 * Date(0) is the epoch and stands for "never updated". SavePreferences stores this date as
	 * milliseconds and LoadPreferences restores it.
	 */
	public static Date LastClientListUpdate = new Date(0);
	public static Comparator<TeltaRioClient> ClientComparator = 
		new Comparator<TeltaRioClient> () {
			public int compare(TeltaRioClient item1, TeltaRioClient item2) {
				return item1.Name.compareToIgnoreCase(item2.Name);
			}
	};	
	
	
	public static LinkedList<TeltaRioScript> Scripts = new LinkedList<TeltaRioScript>();
	public static Date LastScriptListUpdate = new Date(0);
	public static Comparator<TeltaRioScript> ScriptComparator = 
		new Comparator<TeltaRioScript> () {
			public int compare(TeltaRioScript item1, TeltaRioScript item2) {
				return item1.Name.compareToIgnoreCase(item2.Name);
			}
	};	
		
	public static LinkedList<TeltaRioUser> Users = new LinkedList<TeltaRioUser>();
	public static Date LastUserListUpdate = new Date(0);
	public static Comparator<TeltaRioUser> UserComparator = 
		new Comparator<TeltaRioUser> () {
			public int compare(TeltaRioUser item1, TeltaRioUser item2) {
				return item1.Name.compareToIgnoreCase(item2.Name);
			}
	};
	
	/**
	 * FindTicketById searches both lists. LastTicketListUpdate and LastUnassignedTicketListUpdate
	 * are not persisted by SavePreferences, so they start at Date(0) in every new process.
	 */
	public static LinkedList<TeltaRioTicket> Tickets = new LinkedList<TeltaRioTicket>();
	public static LinkedList<TeltaRioTicket> UnassignedTickets = new LinkedList<TeltaRioTicket>();
	public static Date LastTicketListUpdate = new Date(0);
	public static Date LastUnassignedTicketListUpdate = new Date(0);
	public static Comparator<TeltaRioTicket> TicketComparator = 
		new Comparator<TeltaRioTicket> () {
			public int compare(TeltaRioTicket item1, TeltaRioTicket item2) {
				return item1.TicketName.compareToIgnoreCase(item2.TicketName);
			}
	};

	public static LinkedList<TeltaRioReport> Reports = new LinkedList<TeltaRioReport>();
	public static Date LastReportListUpdate = new Date(0);
	public static Comparator<TeltaRioReport> ReportComparator = 
		new Comparator<TeltaRioReport> () {
			public int compare(TeltaRioReport item1, TeltaRioReport item2) {
				return item1.ReportName.compareToIgnoreCase(item2.ReportName);
			}
	};
	
	/**
	 * LastGroupListUpdate is not persisted by SavePreferences, although the groups themselves are
	 * saved by SaveGroupData.
	 */
	public static LinkedList<TeltaRioGroup> AllGroups = new LinkedList<TeltaRioGroup>();
	public static Date LastGroupListUpdate = new Date(0);
	public static Comparator<TeltaRioGroup> GroupComparator = 
		new Comparator<TeltaRioGroup> () {
			public int compare(TeltaRioGroup item1, TeltaRioGroup item2) {
				return item1.GroupName.compareToIgnoreCase(item2.GroupName);
			}
	};

	/**
	 * LastTimerListUpdate is not persisted. LastCustomConfigDownload is persisted under
	 * PREF_LAST_CONFIG_UPDATE.
	 */
	public static LinkedList<TeltaRioTimer> Timers = new LinkedList<TeltaRioTimer>();
	public static Date LastTimerListUpdate = new Date(0);
	public static Date LastCustomConfigDownload = new Date(0);
	
	/**
	 * TimerCategoryComparator orders categories by CategoryName, ignoring case, the same way the
	 * other comparators order by their name fields.
	 */
	public static LinkedList<TeltaRioTimerCategory> TimerCategories = new LinkedList<TeltaRioTimerCategory>();
	public static Comparator<TeltaRioTimerCategory> TimerCategoryComparator =
		new Comparator<TeltaRioTimerCategory> () {
			public int compare(TeltaRioTimerCategory item1, TeltaRioTimerCategory item2) {
				return item1.CategoryName.compareToIgnoreCase(item2.CategoryName);
			}
	};
	
	/**
	 * Keeps the Context for SavePreferences, then replaces each login setting, update date and
	 * favorites list with its stored value or default. A missing date key gives Date(0).
	 */
	public static void LoadPreferences(Context mainActivity) {
		welcomeActivity = mainActivity;
		SharedPreferences settings = welcomeActivity.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		TeltaRioSystem.PreferencesLoginName = settings.getString(TeltaRioSystem.PREF_LOGIN_NAME, "");
		TeltaRioSystem.PreferencesLoginPassword = settings.getString(TeltaRioSystem.PREF_LOGIN_PASSWORD, "");
		TeltaRioSystem.PreferencesLoginFQDN = settings.getString(TeltaRioSystem.PREF_LOGIN_FQDN, "");
		TeltaRioSystem.PreferencesLoginUseSecure = settings.getBoolean(TeltaRioSystem.PREF_LOGIN_USE_SECURE, false);
		// When the key was never written, the default here is true, unlike the field's initial
		// false. So a first run saves passwords unless the user turns it off.
		TeltaRioSystem.PreferencesLoginSavePassword = settings.getBoolean(TeltaRioSystem.PREF_LOGIN_SAVE_PASSWORD, true);
		TeltaRioSystem.PreferencesLoginAcceptUnsignedCerts = settings.getBoolean(TeltaRioSystem.PREF_LOGIN_ACCEPT_UNSIGNED_CERT,false);
		TeltaRioSystem.PreferencesSaveCredentials = settings.getBoolean(TeltaRioSystem.PREF_STORE_LOGIN_INFO,false);
		// This is -1 when the key was never written, which matches none of the UPDATE_* values and
		// replaces the field's initial UPDATE_24_HOURS.
		TeltaRioSystem.PreferencesUpdateDatabaseInterval = settings.getInt(TeltaRioSystem.PREF_REFRESH_DATABASE_INTERVAL, -1);
		TeltaRioSystem.LastClientListUpdate = new Date(settings.getLong(TeltaRioSystem.PREF_LAST_CLIENT_UPDATE,0));
		TeltaRioSystem.LastScriptListUpdate = new Date(settings.getLong(TeltaRioSystem.PREF_LAST_SCRIPT_UPDATE,0));
		TeltaRioSystem.LastUserListUpdate = new Date(settings.getLong(TeltaRioSystem.PREF_LAST_USER_UPDATE,0));
		TeltaRioSystem.LastReportListUpdate = new Date(settings.getLong(TeltaRioSystem.PREF_LAST_REPORT_UPDATE,0));
		TeltaRioSystem.LastCustomConfigDownload = new Date(settings.getLong(TeltaRioSystem.PREF_LAST_CONFIG_UPDATE, 0));
		// A missing favorites key gives "", which is passed on as the CSV text for that list.
		String temp = settings.getString(PREF_REPORT_FAVORITES, "");
		Utilities.ParseCsvStringIntoArray(temp, TeltaRioSystem.PreferencesReportFavorites);
		temp = settings.getString(PREF_SCRIPT_FAVORITES, "");
		Utilities.ParseCsvStringIntoArray(temp, TeltaRioSystem.PreferencesScriptFavorites);
		temp = settings.getString(PREF_CLIENT_FAVORITES, "");
		Utilities.ParseCsvStringIntoArray(temp, TeltaRioSystem.PreferencesClientFavorites);
		
	}
		
	/**
	 * A fetch count that is not a number is logged and keeps its previous value; the settings after
	 * it are still read. Any other failure is logged and leaves the settings not yet read as they
	 * were. A null prefs changes nothing.
	 */
	public static void LoadSharedPreferences(SharedPreferences prefs) {
		if(prefs != null) {
			try {
				TeltaRioSystem.PreferencesVncColorOption = prefs.getString(SHARED_PREF_SETTINGS_VNC_COLOR_MODEL, "C4");
				TeltaRioSystem.PreferencesDelimiter = prefs.getString(SHARED_PREF_SETTINGS_DATA_DELIMITER, "|");
				// With no stored value, the text "50" is parsed and becomes the fetch count.
				String testString = prefs.getString(SHARED_PREF_SETTINGS_DATA_FETCH_COUNT, "50");
				try {
					TeltaRioSystem.PreferencesFetchReturnCount = Integer.parseInt(testString);
				}catch(NumberFormatException e) {
					Log.i("LoadSharedPreferences", "Fetch count is not a number:" + testString);
				}
				// The default "-1" parses to -1, a value that matches none of the UPDATE_*
				// constants. Text that is not a number throws here and skips the usage-data flag
				// below.
				TeltaRioSystem.PreferencesUpdateDatabaseInterval = Integer.parseInt(prefs.getString(TeltaRioSystem.PREF_REFRESH_DATABASE_INTERVAL, "-1"));
				TeltaRioSystem.PreferencesCollectUsageData = prefs.getBoolean(TeltaRioSystem.SHARED_PREF_SETTINGS_USAGE_DATA, true);
			}catch(Exception e) {
				Log.i("LoadSharedPreferences", "Exception loading settings:" + e.getMessage());
			}
			
		}
		
	}
	/**
	 * Adds the id to the favorites list and saves the preferences, unless it is there already.
	 * @return false when the id already was a favorite
	 */
	public static boolean AddFavorite(ArrayList<Integer> favorites, int id) {
		// contains boxes id into an Integer, so the list is searched by value. The list and the
		// preferences stay unchanged when the id is already present.
		if (favorites.contains(id))
			return false;
		favorites.add(id);
		// Writes every preference, not just this list. If welcomeActivity is still null, the id is
		// added in memory only, and true is still returned.
		SavePreferences();
		return true;
	}
	/**
	 * Overwrites the id's first entry in the favorites list with 0, so the list keeps its length,
	 * and saves the preferences.
	 * @return false when the id was not a favorite
	 */
	public static boolean RemoveFavorite(ArrayList<Integer> favorites, int id) {
		// indexOf boxes id, so this searches by value, not by position. Only the first match is
		// replaced.
		int i = favorites.indexOf(id);
		if (i < 0)
			return false;
		favorites.set(i, 0);
		SavePreferences();
		return true;
	}
	/**
	 * Writes every login field, update date and favorites list to PREFERENCES_FILE in a single
	 * commit, so fields changed elsewhere are saved too.
	 */
	public static void SavePreferences() {
		if(TeltaRioSystem.welcomeActivity !=null) {
			SharedPreferences settings = TeltaRioSystem.welcomeActivity.getSharedPreferences(TeltaRioSystem.PREFERENCES_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(TeltaRioSystem.PREF_LOGIN_NAME, TeltaRioSystem.PreferencesLoginName);
			editor.putString(TeltaRioSystem.PREF_LOGIN_PASSWORD, 
				TeltaRioSystem.PreferencesLoginSavePassword ?TeltaRioSystem.PreferencesLoginPassword:"");
			editor.putString(TeltaRioSystem.PREF_LOGIN_FQDN,TeltaRioSystem.PreferencesLoginFQDN);
			editor.putBoolean(TeltaRioSystem.PREF_LOGIN_USE_SECURE,TeltaRioSystem.PreferencesLoginUseSecure);
			editor.putBoolean(TeltaRioSystem.PREF_LOGIN_SAVE_PASSWORD, TeltaRioSystem.PreferencesLoginSavePassword);
			editor.putBoolean(TeltaRioSystem.PREF_LOGIN_ACCEPT_UNSIGNED_CERT,TeltaRioSystem.PreferencesLoginAcceptUnsignedCerts);
			editor.putBoolean(TeltaRioSystem.PREF_STORE_LOGIN_INFO,TeltaRioSystem.PreferencesSaveCredentials);
			// Stored as an int. LoadPreferences reads it back with getInt.
			editor.putInt(TeltaRioSystem.PREF_REFRESH_DATABASE_INTERVAL, TeltaRioSystem.PreferencesUpdateDatabaseInterval);
			editor.putLong(TeltaRioSystem.PREF_LAST_CLIENT_UPDATE, TeltaRioSystem.LastClientListUpdate.getTime());
			editor.putLong(TeltaRioSystem.PREF_LAST_SCRIPT_UPDATE, TeltaRioSystem.LastScriptListUpdate.getTime());
			editor.putLong(TeltaRioSystem.PREF_LAST_USER_UPDATE, TeltaRioSystem.LastUserListUpdate.getTime());
			editor.putLong(TeltaRioSystem.PREF_LAST_REPORT_UPDATE,TeltaRioSystem.LastReportListUpdate.getTime());
			editor.putLong(TeltaRioSystem.PREF_LAST_CONFIG_UPDATE,TeltaRioSystem.LastCustomConfigDownload.getTime());
			// Each favorites list is turned into CSV text, which LoadPreferences parses back with
			// ParseCsvStringIntoArray.
			editor.putString(PREF_REPORT_FAVORITES, Utilities.ConvertToCsvString(TeltaRioSystem.PreferencesReportFavorites));
			editor.putString(PREF_SCRIPT_FAVORITES, Utilities.ConvertToCsvString(TeltaRioSystem.PreferencesScriptFavorites));
			editor.putString(PREF_CLIENT_FAVORITES, Utilities.ConvertToCsvString(TeltaRioSystem.PreferencesClientFavorites));
			// commit writes synchronously and returns whether it succeeded. That result is not
			// checked here.
			editor.commit();
		}
	}
	
	/**
	 * Scans Clients from the start and returns the first client whose Id matches, or null. A
	 * duplicate id later in the list is never returned.
	 */
	public static TeltaRioClient FindClientById(int id) {
		for(TeltaRioClient test:Clients) {
			if(test.Id == id) return test;
		}
		return null;
	}

	/**
	 * Writes the whole Clients list as XML, replacing the old file. A client with Id 12 and Name
	 * "Acme" becomes a Table element holding a ClientID of 12 and a Name of Acme, inside one
	 * NewDataSet root.
	 */
	public static void SaveClientData(Context context) {
		try {
			FileOutputStream outputStream = context.openFileOutput(FILE_NAME_CLIENT_DATA, Context.MODE_PRIVATE);
			XmlWriter writer = new XmlWriter(outputStream);
			writer.writeEntity("NewDataSet");
			for (TeltaRioClient client:TeltaRioSystem.Clients) {
				writer.writeEntity("Table");
				writer.writeEntity("ClientID");
				writer.writeText(Integer.toString(client.Id));
				// Each writeEntity is paired with an endEntity. The two calls at the end of the
				// loop close Name and then Table, and the call after the loop closes NewDataSet.
				writer.endEntity();
				writer.writeEntity("Name");
				writer.writeText(client.Name);
				writer.endEntity();
				writer.endEntity();
			}
			writer.endEntity();
			writer.close();
			outputStream.close();
		} catch(Exception e) {
			Log.i("SaveClientData", "Exception saving client data:"+ e.getMessage());
		}

	}

	/**
	 * Clears Clients before opening the file. A missing or unreadable file therefore leaves the
	 * list empty, and the error is only logged.
	 */
	public static void LoadClientData(Context context) {
		try {
			TeltaRioSystem.Clients.clear();
			FileInputStream fileInputStream;
			fileInputStream = context.openFileInput(FILE_NAME_CLIENT_DATA);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			ClientListDataHandler handler = new ClientListDataHandler();
			xr.setContentHandler(handler);
			// The handler adds each parsed Table to the list given here, so Clients fills up while
			// the parse runs.
			handler.SetDestinationList(TeltaRioSystem.Clients);
			
			InputSource source = new InputSource(fileInputStream);
			xr.parse(source);
			fileInputStream.close();
		} catch (Exception e) {
			Log.i("SaveClientData", "Exception loading client data:"+ e.getMessage());
		}
		
	}
	
	
	/**
	 * Returns the first script whose ScriptId matches, or null.
	 */
	public static TeltaRioScript FindScriptById(int id) {
		for(TeltaRioScript test:Scripts) {
			if(test.ScriptId == id) return test;
		}
		return null;
	}
	
	/**
	 * Writes each script's ScriptId, FolderId, Name, Notes and IsComputerScript flag in a Table
	 * element. The flag is written with Boolean.toString, as "true" or "false".
	 */
	public static void SaveScriptData(Context context) {
		try {
			FileOutputStream outputStream = context.openFileOutput(FILE_NAME_SCRIPT_DATA, Context.MODE_PRIVATE);
			XmlWriter writer = new XmlWriter(outputStream);
			writer.writeEntity("NewDataSet");
			for (TeltaRioScript script:TeltaRioSystem.Scripts) {
				writer.writeEntity("Table");
				writer.writeEntity("ScriptID");
				writer.writeText(Integer.toString(script.ScriptId));
				writer.endEntity();
				writer.writeEntity("FolderID");
				writer.writeText(Integer.toString(script.FolderId));
				writer.endEntity();
				writer.writeEntity("Name");
				writer.writeText(script.Name);
				writer.endEntity();
				writer.writeEntity("Notes");
				writer.writeText(script.Notes);
				writer.endEntity();				
				writer.writeEntity("ComputerScript");
				writer.writeText(Boolean.toString(script.IsComputerScript));
				writer.endEntity();
				writer.endEntity();
			}
			writer.endEntity();
			writer.close();
			outputStream.close();					
		} catch (Exception e) {
			Log.i("SaveScriptData", "Exception saving script data:"+ e.getMessage());
		}
	}
	
	/**
	 * Clears Scripts before opening the file, so a missing file leaves the list empty.
	 */
	public static void LoadScriptData(Context context) {
		try {
			TeltaRioSystem.Scripts.clear();
			FileInputStream fileInputStream;
			fileInputStream = context.openFileInput(FILE_NAME_SCRIPT_DATA);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			ScriptsDataHandler handler = new ScriptsDataHandler();
			xr.setContentHandler(handler);
			
			InputSource source = new InputSource(fileInputStream);
			xr.parse(source);
			fileInputStream.close();			
		} catch (Exception e) {
			Log.i("SaveClientData", "Exception loading client data:"+ e.getMessage());
		}
		
	}
	
	/**
	 * Returns true as soon as one script has IsComputerScript set, and false for an empty list.
	 * The list itself is not changed.
	 */
	public static boolean EnsureAtLeastOneComputerScript() {
		for(TeltaRioScript script:Scripts) {
			if(script.IsComputerScript) return true;
		}
		return false;
	}

	/**
	 * The opposite check: returns true when any script is not a computer script, and false for an
	 * empty list.
	 */
	public static boolean EnsureAtLeastOneGeneralScript() {
		for(TeltaRioScript script:Scripts) {
			if(script.IsComputerScript == false) return true;
		}	
		return false;
	}
	
	/**
	 * Returns the first user whose Id matches, or null.
	 */
	public static TeltaRioUser FindUserById(int id) {
		for(TeltaRioUser test:Users) {
			if(test.Id == id) return test;
		}
		return null;		
	}

	/**
	 * Writes one line per user in the form "Name|Id". For example, a user named admin with Id 42
	 * gives "admin|42" followed by a newline. A name containing "|" or a newline would split when
	 * read back.
	 */
	public static void SaveUserData(Context context) {
		try {
			FileOutputStream outputStream = context.openFileOutput(FILE_NAME_USER_DATA, Context.MODE_PRIVATE);
			for (TeltaRioUser user:TeltaRioSystem.Users) {
				outputStream.write(user.Name.getBytes());  //Name is first
				outputStream.write("|".getBytes());  //Separator
				outputStream.write(Integer.toString(user.Id).getBytes());  //User Id is next and Done
				outputStream.write("\n".getBytes());
				Log.i("Save User Data","Writing user to file:" + user.Name);
			}
			outputStream.close();	
		}catch(Exception e) {
			Log.i("SaveUserData", "Exception saving user data:" + e.getMessage());
		}
	}
	
	/**
	 * Reads the whole file written by SaveUserData and builds one TeltaRioUser per line. For
	 * example, "admin|42" gives Name "admin" and Id 42. Tokens after the second one are ignored.
	 */
	public static void LoadUserData(Context context) {
		try {
			Users.clear();
			FileInputStream fileInputStream = context.openFileInput(FILE_NAME_USER_DATA);
			BufferedInputStream inputStream = new BufferedInputStream(fileInputStream);
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			int nBytesRead;
			byte[] contents = new byte[1024];
			// The whole file is read into memory, and decoded at once, before any line is parsed.
			while( (nBytesRead = inputStream.read(contents)) != -1) {
				sb.write(contents,0,nBytesRead);
			}
			String userdata = sb.toString();
			Log.i("LoadUserData" , "In Client String:" + userdata);
			inputStream.close();
			fileInputStream.close();
			// StringTokenizer skips empty tokens, so blank lines create no user.
			StringTokenizer st = new StringTokenizer(userdata, "\n");
			while(st.hasMoreTokens()) {
				String line = st.nextToken();
				TeltaRioUser user = new TeltaRioUser();
				// The user is added before its fields are parsed. If an id is not a number, that
				// user stays in the list without an Id, and the lines after it are not read.
				Users.add(user);
				int tokenCounter = 0;
				StringTokenizer st1 = new StringTokenizer(line,"|");
				while(st1.hasMoreTokens()) {
					String temp = st1.nextToken();
					switch(tokenCounter) {
					case 0:
						user.Name = temp;
						break;
					case 1:
						user.Id = Integer.parseInt(temp);
						break;
					}
					tokenCounter++;
				}
			}
		} catch(Exception e) {
			Log.i("LoadUserData", "Exception loading client data:"+ e.getMessage());
		}
		
	}
	
	/**
	 * Searches Tickets first and then UnassignedTickets, returning the first match, or null.
	 */
	public static TeltaRioTicket FindTicketById(int id) {
		for(TeltaRioTicket test:Tickets) {
			if(test.TicketId == id) return test;
		}
		for(TeltaRioTicket test:UnassignedTickets) {
			if(test.TicketId == id) return test;
		}		
		return null;		
	}
	
	/**
	 * Searches only UnassignedTickets, and logs at debug level when the id is not found.
	 */
	public static TeltaRioTicket FindUnassignedTicketById(int id) {
		for(TeltaRioTicket test:UnassignedTickets) {
			if(test.TicketId == id) return test;
		}
		Log.d("FindUnassignedTicket", "Unable to find Ticket");
		return null;
	}
	
	/**
	 * Returns the first report whose ReportId matches, or null.
	 */
	public static TeltaRioReport FindReportById(int id) {
		for(TeltaRioReport test:Reports) {
			if(test.ReportId == id) return test;
		}
		return null;		
	}
	
	public static void SaveReportData(Context context) {
		try {
			FileOutputStream outputStream = context.openFileOutput(FILE_NAME_REPORT_DATA, Context.MODE_PRIVATE);
			for (TeltaRioReport report:TeltaRioSystem.Reports) {
				// Each line is "Id|Name", for example "7|Patch Summary" followed by a newline. The
				// separator is always "|", whatever the delimiter setting, so a later change of
				// that setting does not stop the file from loading.
				outputStream.write(Integer.toString(report.ReportId).getBytes());
				outputStream.write("|".getBytes());
				outputStream.write(report.ReportName.getBytes());
				outputStream.write("\n".getBytes());
			}
			outputStream.close();	
		}catch(Exception e) {
			Log.i("SaveReportdata", "Exception saving user data:" + e.getMessage());
		}		
	}

	/**
	 * Rebuilds Reports from the file written by SaveReportData. For example, the line "7|Patch
	 * Summary" gives ReportId 7 and ReportName "Patch Summary".
	 */
	public static void LoadReportData(Context context) {
		try {
			Reports.clear();
			FileInputStream fileInputStream = context.openFileInput(FILE_NAME_REPORT_DATA);
			BufferedInputStream inputStream = new BufferedInputStream(fileInputStream);
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			int nBytesRead;
			byte[] contents = new byte[1024];
			while( (nBytesRead = inputStream.read(contents)) != -1) {
				sb.write(contents,0,nBytesRead);
			}
			String reportData = sb.toString();
			Log.i("LoadReportData" , "In Client String:" + reportData);
			inputStream.close();
			fileInputStream.close();
			StringTokenizer st = new StringTokenizer(reportData, "\n");
			while(st.hasMoreTokens()) {
				String line = st.nextToken();
				TeltaRioReport report = new TeltaRioReport();
				// The report is added before parsing. If the first field is not a number, the load
				// stops, and that report stays in the list with no parsed fields.
				Reports.add(report);
				int tokenCounter = 0;
				// The file is split on the literal "|" that SaveReportData writes.
				StringTokenizer st1 = new StringTokenizer(line,"|");
				while(st1.hasMoreTokens()) {
					String temp = st1.nextToken();
					switch(tokenCounter) {
					case 0:
						report.ReportId = Integer.parseInt(temp);
						break;
					case 1:
						report.ReportName = temp;
						break;
					}
					tokenCounter++;
				}
			}
			
		} catch(Exception e) {
			Log.i("LoadReportData", "Exception loading client data:"+ e.getMessage());			
		}
	}
	/**
	 * Returns the first group whose GroupId matches, or null.
	 */
	public static TeltaRioGroup FindGroupById(int id) {
		for(TeltaRioGroup test:AllGroups) {
			if(test.GroupId == id) return test;
		}
		return null;		
	}
	
	/**
	 * A null GroupName or FullName throws inside the loop. The exception is logged, and the lines
	 * already written stay in the file.
	 */
	public static void SaveGroupData(Context context) {
		try {
			FileOutputStream outputStream = context.openFileOutput(FILE_NAME_GROUP_DATA, Context.MODE_PRIVATE);
			for (TeltaRioGroup group:TeltaRioSystem.AllGroups) {
				// Each line is "GroupId|GroupName|FullName", always with "|", whatever the
				// delimiter setting.
				outputStream.write(Integer.toString(group.GroupId).getBytes());
				outputStream.write("|".getBytes());
				outputStream.write(group.GroupName.getBytes());
				outputStream.write("|".getBytes());
				outputStream.write(group.FullName.getBytes());
				outputStream.write("\n".getBytes());
			}
			outputStream.close();	
		}catch(Exception e) {
			Log.i("SaveReportdata", "Exception saving user data:" + e.getMessage());
		}		
		
	}
	
	/**
	 * Rebuilds AllGroups from the file written by SaveGroupData. For example, "3|Servers|All
	 * Servers" gives GroupId 3, GroupName "Servers" and FullName "All Servers".
	 */
	public static void LoadGroupData(Context context)  {
		try {
			AllGroups.clear();
			FileInputStream fileInputStream = context.openFileInput(FILE_NAME_GROUP_DATA);
			BufferedInputStream inputStream = new BufferedInputStream(fileInputStream);
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			int nBytesRead;
			byte[] contents = new byte[1024];
			while( (nBytesRead = inputStream.read(contents)) != -1) {
				sb.write(contents,0,nBytesRead);
			}
			String groupData = sb.toString();
			Log.i("LoadGroupData" , "In Group String:" + groupData);
			inputStream.close();
			fileInputStream.close();
			StringTokenizer st = new StringTokenizer(groupData, "\n");
			while(st.hasMoreTokens()) {
				String line = st.nextToken();
				TeltaRioGroup group = new TeltaRioGroup();
				AllGroups.add(group);
				int tokenCounter = 0;
				// StringTokenizer skips empty tokens, so fields are matched by position among
				// non-empty pieces only. An empty GroupName shifts FullName into the GroupName
				// slot. Names must not contain "|" or a newline.
				StringTokenizer st1 = new StringTokenizer(line,"|");
				while(st1.hasMoreTokens()) {
					String temp = st1.nextToken();
					switch(tokenCounter) {
					case 0:
						group.GroupId = Integer.parseInt(temp);
						break;
					case 1:
						group.GroupName = temp;
						break;
					case 2:
						group.FullName = temp;
						break;
					}
					tokenCounter++;
				}
			}
		} catch(Exception e) {
			Log.i("LoadGroupData", "Exception loading client data:"+ e.getMessage());			
		}
	}
	
	/**
	 * Returns the first timer whose TimerId matches, or null.
	 */
	public static TeltaRioTimer FindTimerById(int id) {
		for(TeltaRioTimer test:Timers) {
			if(test.TimerId == id) return test;
		}
		return null;		
	}	

	public static void SaveTimerCategories(Context context) {
		try {
			// Each line is "CategoryName|CategoryId|ExtraString|ExtraValue", always with "|",
			// whatever the delimiter setting.
			FileOutputStream outputStream = context.openFileOutput(FILE_NAME_TIMER_CATEGORIES, Context.MODE_PRIVATE);
			for (TeltaRioTimerCategory category:TeltaRioSystem.TimerCategories) {
				outputStream.write(category.CategoryName.getBytes());
				outputStream.write("|".getBytes());
				outputStream.write(Integer.toString(category.CategoryId).getBytes());
				outputStream.write("|".getBytes());
				outputStream.write(category.ExtraString.getBytes());
				outputStream.write("|".getBytes());
				outputStream.write(Integer.toString(category.ExtraValue).getBytes());
				outputStream.write("\n".getBytes());
			}
			outputStream.close();	
		}catch(Exception e) {
			Log.i("SaveTimerCategories", "Exception saving user data:" + e.getMessage());
		}		
		
	}
	
	/**
	 * Rebuilds TimerCategories line by line from the file written by SaveTimerCategories. The list
	 * is cleared first, so a missing file leaves it empty.
	 */
	public static void LoadTimerCategories(Context context)  {
		try {
			TimerCategories.clear();
			FileInputStream fileInputStream = context.openFileInput(FILE_NAME_TIMER_CATEGORIES);
			BufferedInputStream inputStream = new BufferedInputStream(fileInputStream);
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			int nBytesRead;
			byte[] contents = new byte[1024];
			while( (nBytesRead = inputStream.read(contents)) != -1) {
				sb.write(contents,0,nBytesRead);
			}
			String categoryData = sb.toString();
			Log.i("LoadReportData" , "In Client String:" + categoryData);
			inputStream.close();
			fileInputStream.close();
			StringTokenizer st = new StringTokenizer(categoryData, "\n");
			while(st.hasMoreTokens()) {
				String line = st.nextToken();
				TeltaRioTimerCategory category = new TeltaRioTimerCategory();
				TimerCategories.add(category);
				// Each whole line is handed to the category to parse, split on the "|" it was saved
				// with. The category is already in the list, so it stays there even if parsing throws.
				category.ParseInputString(line, "|");
			}
			
		} catch(Exception e) {
			Log.i("LoadReportData", "Exception loading client data:"+ e.getMessage());			
		}
	}
	
	/**
	 * Looks only in SearchedComputers, not in any other list, and returns the first match, or
	 * null.
	 */
	public static TeltaRioComputer FindSearchedComputerById(int id) {
		for(TeltaRioComputer test:SearchedComputers) {
			if(test.Id == id) return test;
		}
		return null;
	}
	
	/**
	 * Looks only in SearchedMobileDevices and matches on MobileDeviceId, returning the first
	 * match, or null.
	 */
	public static TeltaRioMobileDevice FindSearchedMobileDeviceById(int id) {
		for(TeltaRioMobileDevice test:SearchedMobileDevices) {
			if(test.MobileDeviceId== id) return test;
		}
		return null;
	}
	
	
	//Utilities
	public static int GetDeltaSeconds(Date test_time) {
		Date now_time = new Date();
		// Subtracts the two times in milliseconds, and integer division by 1000 drops the
		// fraction. For example, a gap of 90500 ms gives 90. A date in the future gives a negative
		// count, and a gap of more than about 68 years does not fit in the int.
		long deltaTime = now_time.getTime() - test_time.getTime();
		return (int)(deltaTime/1000);  //Time is stored in milliseconds
	}
	
	/**
	 * Clears only the stored-login flag, both in memory and in PREFERENCES_FILE. The saved name,
	 * password and other settings are left as they are. Because it uses the Context it is given,
	 * it works even before LoadPreferences has run.
	 */
	public static void LogoutUser(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		TeltaRioSystem.PreferencesSaveCredentials = false;
		editor.putBoolean(TeltaRioSystem.PREF_STORE_LOGIN_INFO, TeltaRioSystem.PreferencesSaveCredentials);
		editor.commit();
	}


}
