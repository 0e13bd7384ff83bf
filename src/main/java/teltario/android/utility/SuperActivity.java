/*
 * Provides the shared behavior for the app's activities: it runs one server request at a time on a
 * worker thread behind a modal progress dialog, then goes back to the UI thread to save results
 * and call an overridable completion hook. Each starter method stores its inputs in protected
 * fields, sets BackgroundActivityCode and starts a Thread on this Runnable. run switches on that
 * code to call Communicator, turns the outcome into message 1 or 0, and posts it to handler, which
 * closes the dialog and calls OnBackgroundOperationCompleted. Because inputs and results live in
 * shared fields, they must be set before the thread starts and left alone until the completion
 * callback. The class also sends the user back to the Welcome screen after 15 idle minutes, routes
 * the back key through a hook, builds message, email-picker and data-picker dialogs, and can copy
 * a client contact into the device address book.
 */
package teltario.android.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.KeyEvent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import teltario.android.labtechobjects.DataHolder;
import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioClientContact;
import teltario.android.labtechobjects.TeltaRioComputer;
import teltario.android.labtechobjects.TeltaRioMobileDevice;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.labtechobjects.TeltaRioTicket;
import teltario.android.labtechobjects.MobileLocationPoint;
import teltario.android.labtechobjects.MobileDataHistoryPoint;
import teltario.android.views.Welcome;

public class SuperActivity extends Activity implements Runnable{
	
	/**
	 * A session is started in every onCreate; queued data is sent in onStop, and only when
	 * TeltaRioSystem.PreferencesCollectUsageData is set.
	 */
	protected GoogleAnalyticsTracker tracker;
	
	/**
	 * When false, onKeyDown still consumes the back key, so pressing it does nothing at all
	 * instead of falling back to the default behavior.
	 */
	protected boolean isAbleToGoBack = true;
		
	/**
	 * Dialog ids are passed through SuperShowDialog to showDialog and switched on in
	 * onCreateDialog. The two standard ids build the same alert from the title and message fields,
	 * while 100 to 102 build list pickers.
	 */
	public static final int STANDARD_DIALOG_ERROR_MESSAGE = 1;
	public static final int STANDARD_DIALOG_STATUS_MESSAGE = 2;
	public static final int CUSTOM_DIALOG_EMAIL_SELECTION_OPTION = 100;
	public static final int CUSTOM_DIALOG_EMAIL_SELECTION = 101;
	public static final int CUSTOM_DIALOG_DATA_SELECTION = 102;
	
	protected String _standardDialogTitle;
	protected String _standardDialogMessage;	
	/**
	 * Each entry is an address, a newline, then the contact name in parentheses. Both email
	 * readers rebuild this array before the picker is shown.
	 */
	private String[] _emailSelectionAvailableEmails;
	/**
	 * Set by onEmailSelectionRequested and read later, from the option dialog's callback, by
	 * showClientEmailOptions.
	 */
	private int _emailSelectionClientId;
	
	/**
	 * Order matters: the option dialog treats index 0 as client contacts and any other index as
	 * device contacts.
	 */
	final CharSequence[] emailSourceOptions = {"Client Contacts", "My Contacts"};

	/**
	 * Every starter method replaces this. CloseProgressDialog sets it back to null, so a second
	 * close does nothing.
	 */
	protected ProgressDialog pd = null;		
	/**
	 * Written by run on the worker thread, where it also picks message 1 or 0. For codes that run
	 * has no case for, it keeps the value from the previous operation.
	 */
	protected boolean BackgroundOperationResult = false;
	protected String BackgroundOperationResultString = "";
	/**
	 * True from the start of run until after the completion message is posted, so the handler may
	 * already be running while this is still true.
	 */
	protected boolean BackgroundOperationActive = false;

	/**
	 * Selects the branch in both run and OnBackgroundOperationCompleted. It keeps its value after
	 * completion, so the callback sees the code of the operation started most recently.
	 */
	protected int BackgroundActivityCode = -1;

	/**
	 * The operation codes are distinct ints declared out of numeric order. Only the value matters,
	 * because run and OnBackgroundOperationCompleted switch on it.
	 */
	public static final int BACKGROUND_ACTIVITY_GET_CLIENTS = 1;
	public static final int BACKGROUND_ACTIVITY_GET_CLIENT_MACHINES = 2;
	/**
	 * Shared input for the client machines, client mobile devices and client data downloads.
	 */
	protected TeltaRioClient BackgroundActivityClient = null;

	public static final int BACKGROUND_ACTIVITY_GET_CLIENT_DATA = 3;
	public static final int BACKGROUND_ACTIVITY_GET_ALL_SCRIPTS = 4;

	public static final int BACKGROUND_ACTIVITY_GET_MACHINE_INFO = 5;
	protected int BackgroundClientId = -1;
	protected int BackgroundLocationid = -1;
	protected int BackgroundComputerId = -1;
	
	public static final int BACKGROUND_ACTIVITY_GET_TICKETS = 8;
	public static final int BACKGROUND_ACTIVITY_GET_TICKET_INFO = 9;
	public static final int BACKGROUND_ACTIVITY_GET_ALL_REPORTS = 10;
	public static final int BACKGROUND_ACTIVITY_GET_ALL_TIMERS = 11;
	public static final int BACKGROUND_ACTIVITY_CREATE_TICKET = 13;
	protected int BackgroundTicketId = -1;
	protected int BackgroundTicketDataId = -1;
	protected String BackgroundTicketDataAttachmentName = "";
	/**
	 * These are the inputs run reads, together with BackgroundClientId, for
	 * BACKGROUND_ACTIVITY_CREATE_TICKET. They must be set along with that code before a thread on
	 * this runnable is started.
	 */
	protected int BackgroundOwnerId;
	protected String BackgroundSubject;
	protected String BackgroundRequestorEmail;
	protected boolean BackgroundStartTimer;
	protected boolean BackgroundSetLocation;
	/**
	 * Holds the activity's construction time unless reassigned, and is passed to ticket creation
	 * as the timer start.
	 */
	protected Date BackgroundTimerStartedTime = new Date();	
	
	public static final int BACKGROUND_ACTIVITY_SEND_REPORT = 14;
	public static final int BACKGROUND_ACTIVITY_LOGIN = 15;
	public static final int BACKGROUND_ACTIVITY_SEND_COMMAND = 16;
	public static final int BACKGROUND_ACTIVITY_GET_UNSUPPORTED_TICKETS = 17;
	public static final int BACKGROUND_ACTIVITY_ASSIGN_TICKET = 18;
	public static final int BACKGROUND_ACTIVITY_GET_ALL_GROUPS = 19;
	public static final int BACKGROUND_ACTIVITY_DO_FULL_SYNC = 20;
	public static final int BACKGROUND_ACTIVITY_GET_CUSTOM_CONFIG = 12;
	public static final int BACKGROUND_ACTIVITY_DELETE_TIMER = 21;
	public static final int BACKGROUND_ACTIVITY_START_TIMER = 22;
	public static final int BACKGROUND_ACTIVITY_STOP_TIMER = 23;
	/**
	 * Shared by the delete, start and stop timer operations.
	 */
	protected int BackgroundTimerId = -1;
	
	protected int BackgroundUserId = -1;
	public static final int BACKGROUND_ACTIVITY_GET_ALL_USERS = 7;
	/**
	 * The wake-on-LAN branch of run reads BackgroundComputerId, so that field must be set before
	 * the thread starts.
	 */
	public static final int BACKGROUND_ACTIVITY_SEND_WAKE_ON_LAN = 6;
	public static final int BACKGROUND_ACTIVITY_GET_CLIENT_MOBILE_DEVICES = 24;
	public static final int BACKGROUND_ACTIVITY_GET_MOBILE_DEVICE_INFO = 25;

	/**
	 * Backs CUSTOM_DIALOG_DATA_SELECTION: each holder's Text becomes one row, and the row index
	 * passed to onDataSelected indexes into this list.
	 */
	protected LinkedList<DataHolder> _dataHolderList = new LinkedList<DataHolder>();
	protected TeltaRioMobileDevice BackgroundMobileDevice = null;
	protected int BackgroundMobileDeviceId = -1;
	protected String BackgroundFinishTicketDetails = "";
	protected int BackgroundFinishTicketMinutes = -1;
	protected boolean BackgroundFinishTicketEmail = false;
	public static final int BACKGROUND_ACTIVITY_FINISH_TICKET = 26;
	public static final int BACKGROUND_ACTIVITY_GET_TICKET_ATTACHMENT = 27;
	public static final int BACKGROUND_ACTIVITY_GET_SERVER_VERSION = 28;
	protected TeltaRioComputer BackgroundComputer = null;
	protected int BackgroundCommandCode = -1;
	protected String BackgroundCommandParams = "";
	/**
	 * Page number passed to both the assigned and the unassigned ticket downloads; it starts at 1.
	 */
	protected int currentTicketPage = 1;
	/**
	 * run passes these list objects to Communicator for the location and data-usage history
	 * downloads, which fill them in.
	 */
	protected List<MobileLocationPoint> mobileLocations = new ArrayList<MobileLocationPoint>();
	protected List<MobileDataHistoryPoint> mobileDataHistory = new ArrayList<MobileDataHistoryPoint>();
	protected Date BackgroundStartDate = null;
	protected Date BackgroundEndDate = null;
	public static final int BACKGROUND_ACTIVITY_GET_MOBILE_LOCATIONS = 29;
	public static final int BACKGROUND_ACTIVITY_SEND_MOBILE_COMMAND = 30;
	public static final int BACKGROUND_ACTIVITY_SET_MOBILE_STATUS = 31;
	public static final int BACKGROUND_ACTIVITY_GET_MOBILE_DATA_HISTORY = 32;
	protected String BackgroundMobileCommandParams = "";
	protected int BackgroundMobileCommandCode = -1;
	protected int BackgroundMobileDeviceStatus = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-00000000-0", this);
		
		// 900000 ms is 15 minutes. For example, if the last recorded action was 16 minutes ago,
		// Welcome is started with CLEAR_TOP and NEW_TASK, while this activity still completes its
		// own onCreate.
		if(System.currentTimeMillis() > (TeltaRioSystem.LAST_ACTION_TIME + 900000)){
			Intent intent = new Intent(this, Welcome.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}		
		// The timestamp is updated after the check, so opening each screen restarts the idle clock
		// for the next one.
		TeltaRioSystem.LAST_ACTION_TIME = System.currentTimeMillis();	
	}
	
	@Override
	protected void onStop() {
		if(TeltaRioSystem.PreferencesCollectUsageData)
			tracker.dispatch();     
		super.onStop();
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;

		// The back key always returns true, consuming the event whether or not OnBackButton runs.
		// Every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(isAbleToGoBack)
				OnBackButton();
			result = true;
		}
		else
			result = super.onKeyDown(keyCode, event);

		return result;
	}

	/**
	 * The default back action just finishes this activity; a subclass can override it to navigate
	 * elsewhere.
	 */
	public void OnBackButton()
	{
		finish();
	}

	
	/**
	 * Interface method called when selection is made from email dialog options
	 * Override this method in child class to handle email selection option
	 * @param emailSelection
	 */
	protected void onEmailSelected(String emailSelection){
		
	}
	
	
	/**
	 * Interface method called when a data option is selected.
	 * @param selectedIndex
	 */
	protected void onDataSelected(int selectedIndex){
		
	}
	
	
	
	protected void CloseProgressDialog()
	{
		try
		{
			// Errors from dismiss are logged and pd is still cleared, so a failed dismiss never
			// leaves a stale reference behind.
			if (pd != null)
			{
				pd.dismiss();
				pd = null;
			}
		}
		catch (Exception ex)
		{
			Logging.LogDebugError("SuperActivity", ex);
			pd = null;
		}
	}


	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread, where dialogs and the subclass callback may touch
	 * views. msg.what is 1 for success and 0 for failure. Any exception from the completion
	 * callback is swallowed.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CloseProgressDialog();
			try{
				OnBackgroundOperationCompleted(msg.what);
			}catch(Exception doNothing){}
		}
	};

	/**
	 * Saves the lists held by TeltaRioSystem after client, script, user, report or group downloads
	 * or a full sync, then saves preferences. These saves run whether CompletionResult is 1 or 0.
	 * Custom config is saved and its download time stamped only on 1. Other codes do nothing here.
	 */
	public void OnBackgroundOperationCompleted(int CompletionResult)
	{
		switch (BackgroundActivityCode)
		{
		case BACKGROUND_ACTIVITY_GET_CLIENTS:
			TeltaRioSystem.SaveClientData(this);
			TeltaRioSystem.SavePreferences();
			break;

		case BACKGROUND_ACTIVITY_GET_ALL_SCRIPTS:
			TeltaRioSystem.SaveScriptData(this);
			TeltaRioSystem.SavePreferences();
			break;

		case BACKGROUND_ACTIVITY_GET_ALL_USERS:
			TeltaRioSystem.SaveUserData(this);
			TeltaRioSystem.SavePreferences();
			break;

		case BACKGROUND_ACTIVITY_GET_ALL_REPORTS:
			TeltaRioSystem.SaveReportData(this);
			TeltaRioSystem.SavePreferences();
			break;						
		case BACKGROUND_ACTIVITY_GET_ALL_GROUPS:
			TeltaRioSystem.SaveGroupData(this);
			TeltaRioSystem.SavePreferences();
			break;
		// A full sync saves every list the single downloads save, plus the timer categories.
		case BACKGROUND_ACTIVITY_DO_FULL_SYNC:
			TeltaRioSystem.SaveClientData(this);
			TeltaRioSystem.SaveScriptData(this);
			TeltaRioSystem.SaveUserData(this);
			TeltaRioSystem.SaveReportData(this);
			TeltaRioSystem.SaveTimerCategories(this);
			TeltaRioSystem.SaveGroupData(this);
			TeltaRioSystem.SavePreferences();
			break;
		case BACKGROUND_ACTIVITY_GET_CUSTOM_CONFIG:
			if(CompletionResult == 1){
				TeltaRioSystem.LastCustomConfigDownload = new Date();
				TeltaRioSystem.SaveTimerCategories(this);
				TeltaRioSystem.SavePreferences();
			}
			break;
		}
	}

	protected boolean GetServerVersion(){
		// Same pattern as every starter below: an indeterminate progress dialog the user cannot
		// cancel (the last two arguments, true and false), then the code, then the worker thread.
		// The method returns true at once, and the result arrives later through
		// OnBackgroundOperationCompleted.
		pd = ProgressDialog.show(this, "Working..", "Getting server version...", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_GET_SERVER_VERSION;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}
	
	public boolean GetAllClients(boolean forceRefresh)
	{
		pd = ProgressDialog.show(this, "Working..", "Downloading Clients...", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_GET_CLIENTS;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}

	public boolean GetClientMachines(TeltaRioClient client, boolean forceRefresh)
	{
		pd = ProgressDialog.show(this, "Working..", "Downloading Client Machines...", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_GET_CLIENT_MACHINES;
		// The client is kept in BackgroundActivityClient, which run hands to Communicator.
		BackgroundActivityClient = client;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}
	
	/*
	 * Get devices for the specified client
	 */
	public boolean GetClientMobileDevices(TeltaRioClient client, boolean forceRefresh)
	{
		pd = ProgressDialog.show(this, "Working..", "Downloading Mobile Devices...", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_GET_CLIENT_MOBILE_DEVICES;
		BackgroundActivityClient = client;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}

	public boolean SendMobileDeviceCommand(int deviceId, int commandId, String params){
		pd = ProgressDialog.show(this, "Working..", "Sending mobile command...", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_SEND_MOBILE_COMMAND;
		// The device id, command code and parameters are stored for the mobile-command branch of
		// run.
		BackgroundMobileDeviceId = deviceId;
		BackgroundMobileCommandCode = commandId;
		BackgroundMobileCommandParams = params;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}
	
	public boolean SetMobileDeviceStatus(int deviceId, int status){
		pd = ProgressDialog.show(this, "Working..", "Setting device status...", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_SET_MOBILE_STATUS;
		BackgroundMobileDeviceId = deviceId;
		// The status value is passed to Communicator.SetMobileDeviceStatus unchanged.
		BackgroundMobileDeviceStatus = status;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}
	
	public boolean GetClientData(TeltaRioClient client, boolean forceRefresh)
	{
		pd = ProgressDialog.show(this, "Working..", "Downloading Client Data...", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_GET_CLIENT_DATA;
		BackgroundActivityClient = client;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}

	public boolean GetAllScripts()
	{
		pd = ProgressDialog.show(this, "Working..", "Downloading Script Data...", true, false);
		// The script list is emptied before the download, so it stays empty until run fills it
		// again.
		TeltaRioSystem.Scripts.clear();
		BackgroundActivityCode = BACKGROUND_ACTIVITY_GET_ALL_SCRIPTS;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}
	
	public boolean GetAllGroups()
	{
		pd = ProgressDialog.show(this, "Working..", "Downloading Group Data...", true, false);
		// As with scripts, the group list is empty until the download repopulates it.
		TeltaRioSystem.AllGroups.clear();
		BackgroundActivityCode = BACKGROUND_ACTIVITY_GET_ALL_GROUPS;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}	
	
	public boolean GetMachineInfo(TeltaRioComputer computer, int ClientId){
		pd = ProgressDialog.show(this, "Working..", "Downloading machine information...", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_GET_MACHINE_INFO;
		BackgroundClientId = ClientId;
		BackgroundComputer = computer;
		// The id is copied only for a non-null computer; with null, the previous
		// BackgroundComputerId stays in place.
		if(computer != null)
			BackgroundComputerId = computer.Id;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}
	
	public boolean GetMobileDeviceInfo(TeltaRioMobileDevice argMobileDevice, int argClientId){
		pd = ProgressDialog.show(this, "Working..", "Downloading machine information...", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_GET_MOBILE_DEVICE_INFO;
		BackgroundClientId = argClientId;
		BackgroundMobileDevice = argMobileDevice;
		// The device id is copied only for a non-null device; otherwise the earlier
		// BackgroundMobileDeviceId remains.
		if(argMobileDevice != null)
			BackgroundMobileDeviceId = argMobileDevice.MobileDeviceId;
		Thread thread = new Thread(this);	
		thread.start();
		return true;	
	}

	public boolean GetDeviceLocationHistory(TeltaRioMobileDevice argMobileDevice, Date startDate, Date endDate){
		return GetMobileHistory("Downloading device locations...", BACKGROUND_ACTIVITY_GET_MOBILE_LOCATIONS, argMobileDevice, startDate, endDate);
	}

	public boolean GetMobileDataHistory(TeltaRioMobileDevice argMobileDevice, Date startDate, Date endDate){
		return GetMobileHistory("Downloading device data usage...", BACKGROUND_ACTIVITY_GET_MOBILE_DATA_HISTORY, argMobileDevice, startDate, endDate);
	}

	/**
	 * Both history downloads share this helper. The code decides whether run fills mobileLocations
	 * or mobileDataHistory for the given date range.
	 */
	private boolean GetMobileHistory(String message, int code, TeltaRioMobileDevice argMobileDevice, Date startDate, Date endDate){
		pd = ProgressDialog.show(this, "Working..", message, true, false);
		BackgroundActivityCode = code;
		BackgroundStartDate = startDate;
		BackgroundEndDate = endDate;
		BackgroundMobileDevice = argMobileDevice;
		if(argMobileDevice != null)
			BackgroundMobileDeviceId = argMobileDevice.MobileDeviceId;
		Thread thread = new Thread(this);	
		thread.start();
		return true;			
	}
	
	protected boolean GetAllUsers()
	{
		pd = ProgressDialog.show(this, "Working..", "Downloading User Data...", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_GET_ALL_USERS;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}

	protected boolean GetAllReports()
	{
		pd = ProgressDialog.show(this, "Working..", "Downloading Reports...", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_GET_ALL_REPORTS;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}
	
	public boolean GetAllTickets(boolean forceRefresh)
	{
		pd = ProgressDialog.show(this, "Working..", "Downloading Tickets...", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_GET_TICKETS;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}

	public boolean GetUnsupportedTickets(boolean forceRefresh)
	{
		pd = ProgressDialog.show(this, "Working..", "Downloading Unassigned Tickets...", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_GET_UNSUPPORTED_TICKETS;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}
	
	protected boolean GetTicketInformation(TeltaRioTicket ticket, boolean forceRefresh)
	{
		boolean loadData = false;
		// The download is skipped for a null ticket. It is also skipped when the data was fetched
		// under 900 seconds (15 minutes) ago, unless forceRefresh is set. The return
		// value tells the caller whether a background download and its completion callback will
		// follow.
		if ((ticket == null) ||
				((!forceRefresh) && ((TeltaRioSystem.GetDeltaSeconds(ticket.LastTicketDataRetrieval)) < TeltaRioSystem.SECONDS_BEFORE_AUTO_REFRESH)))
		{
			loadData = false;
		}
		else
		{
			// Existing ticket data is discarded before the download starts, so the list stays
			// empty until run refills it.
			ticket.TicketData.clear();
			loadData = true;
		}

		if (loadData)
		{
			pd = ProgressDialog.show(this, "Working..", "Downloading Ticket Information...", true, false);
			BackgroundActivityCode = BACKGROUND_ACTIVITY_GET_TICKET_INFO;
			BackgroundTicketId = ticket.TicketId;
			Thread thread = new Thread(this);	
			thread.start();
		}
		return loadData;
	}

	protected boolean GetAllTimers(boolean forceRefresh){
		boolean loadData = true;
		// Same 15 minute rule as ticket information, measured from
		// TeltaRioSystem.LastTimerListUpdate, unless forceRefresh is set.
		if ((!forceRefresh) && ((TeltaRioSystem.GetDeltaSeconds(TeltaRioSystem.LastTimerListUpdate)) < TeltaRioSystem.SECONDS_BEFORE_AUTO_REFRESH))
			loadData = false;		

		if (loadData)
		{
			pd = ProgressDialog.show(this, "Working..", "Downloading Timer Information...", true, false);
			BackgroundActivityCode = BACKGROUND_ACTIVITY_GET_ALL_TIMERS;
			Thread thread = new Thread(this);	
			thread.start();
		}
		// A false return means no dialog, no thread and no completion callback.
		return loadData;
	}
	
	protected Boolean GetCustomConfiguration(){
		pd = ProgressDialog.show(this, "Working..", "Downloading Configuration Information...", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_GET_CUSTOM_CONFIG;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}

	
	protected Boolean SyncAllCentralInformation(){
		pd = ProgressDialog.show(this, "Working..", "Downloading All Information...", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_DO_FULL_SYNC;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}

	
	protected Boolean AssignTicket(int userId, int TicketId){
		pd = ProgressDialog.show(this, "Working..", "Attempting to assign ticket...", true, false);
		// Exceptions while starting the worker are logged. The method returns true in every case.
		try{
			BackgroundActivityCode = BACKGROUND_ACTIVITY_ASSIGN_TICKET;
			BackgroundUserId = userId;
			BackgroundTicketId = TicketId;
			Thread thread = new Thread(this);	
			thread.start();
		}catch(Exception exp){
			Logging.LogDebugError("SuperActivity", exp);
		}		
		return true;
	}		
	
	protected boolean FinishTicket(int ticketId, int taskMinutes, boolean sendEmail, String details){
		pd = ProgressDialog.show(this, "Working..", "Attempting to finish ticket...", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_FINISH_TICKET;
		// run passes these to Communicator.FinishTicket in the order ticket, minutes, details,
		// email flag, which differs from this method's parameter order.
		BackgroundTicketId = ticketId;		
		BackgroundFinishTicketMinutes = taskMinutes;
		BackgroundFinishTicketEmail = sendEmail;
		BackgroundFinishTicketDetails = details;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}
	
	
	
	protected boolean GetTicketAttachment(int ticketDataId, String attachmentName){
		pd = ProgressDialog.show(this, "Working..", "Downloading file...", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_GET_TICKET_ATTACHMENT;
		// The attachment name and ticket data id are passed to Communicator.DownloadFile.
		BackgroundTicketDataAttachmentName = attachmentName;
		BackgroundTicketDataId = ticketDataId;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}
	
	
	protected boolean AttemptToLogin(){
		pd = ProgressDialog.show(this, "Connecting..", "Searching for TeltaRio Server...", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_LOGIN;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}
	
	protected boolean AttempToSendCommand(int commandCode, String commandParams, String commandTitle, String commandText, int computerId){
		// The caller chooses the progress title and text. The command's text reply ends up in
		// BackgroundOperationResultString.
		pd = ProgressDialog.show(this, commandTitle, commandText, true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_SEND_COMMAND;
		BackgroundComputerId = computerId;
		BackgroundCommandCode = commandCode;
		BackgroundCommandParams = commandParams;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}
	
	protected boolean AttemptToDeleteTimer(int timerId){
		pd = ProgressDialog.show(this, "TeltaRio", "Attempting to delete timer", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_DELETE_TIMER;
		// Delete, stop and start all share BackgroundTimerId and differ only in the code.
		BackgroundTimerId = timerId;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}
	
	protected boolean AttemptToStopTimer(int timerId){
		pd = ProgressDialog.show(this, "TeltaRio", "Attempting to stop timer", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_STOP_TIMER;
		BackgroundTimerId = timerId;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}
	
	protected boolean AttemptToStartTimer(int timerId){
		pd = ProgressDialog.show(this, "TeltaRio", "Attempting to start timer", true, false);
		BackgroundActivityCode = BACKGROUND_ACTIVITY_START_TIMER;
		BackgroundTimerId = timerId;
		Thread thread = new Thread(this);	
		thread.start();
		return true;
	}

	
	public void run()
	{
		// what starts at 1 and drops to 0 only when the operation reports failure.
		int what = 1;
		BackgroundOperationActive = true;
		switch (BackgroundActivityCode)
		{
		case BACKGROUND_ACTIVITY_GET_CLIENTS:
			BackgroundOperationResult = Communicator.GetClients();
			break;

		case BACKGROUND_ACTIVITY_GET_CLIENT_MACHINES:
			BackgroundOperationResult = Communicator.GetClientMachines(BackgroundActivityClient);			
			break;

		case BACKGROUND_ACTIVITY_GET_CLIENT_MOBILE_DEVICES:
			BackgroundOperationResult = Communicator.GetClientMobileDevices(BackgroundActivityClient);
			break;			
			
		case BACKGROUND_ACTIVITY_GET_CLIENT_DATA:
			BackgroundOperationResult = Communicator.GetClientData(BackgroundActivityClient);			
			break;

		case BACKGROUND_ACTIVITY_GET_ALL_SCRIPTS:
			BackgroundOperationResult = Communicator.GetAllScripts();			
			break;
			
		case BACKGROUND_ACTIVITY_GET_MACHINE_INFO:			
			BackgroundOperationResult =  Communicator.GetMachineInfo(BackgroundComputer, BackgroundClientId);	
			// FastTalk state is queried only after the machine info call succeeds; on failure it
			// is set to false. A null computer fails the call and has no state to set.
			if(BackgroundOperationResult){
				String result = Communicator.CheckFastTalk(BackgroundComputer.Id);
				BackgroundComputer.isInFastTalk = Utilities.ConvertTextToBoolean(result);
			}else if(BackgroundComputer != null){
				BackgroundComputer.isInFastTalk = false;
			}
			break;

		case BACKGROUND_ACTIVITY_GET_MOBILE_DEVICE_INFO:
			BackgroundOperationResult = Communicator.GetMobileDeviceInfo(BackgroundMobileDevice, BackgroundClientId);
			break;
			
		case BACKGROUND_ACTIVITY_SEND_WAKE_ON_LAN:
			BackgroundOperationResult = Communicator.SendWakeOnLan(BackgroundComputerId);	
			break;
			
		case BACKGROUND_ACTIVITY_GET_ALL_USERS:
			BackgroundOperationResult = Communicator.GetUserNames();			
			break;

		case BACKGROUND_ACTIVITY_GET_TICKETS:			
			BackgroundOperationResult = Communicator.GetTickets(currentTicketPage);						
			break;
		case BACKGROUND_ACTIVITY_FINISH_TICKET:
			BackgroundOperationResult = Communicator.FinishTicket(BackgroundTicketId, BackgroundFinishTicketMinutes, BackgroundFinishTicketDetails, BackgroundFinishTicketEmail);
			break;
		case BACKGROUND_ACTIVITY_GET_ALL_REPORTS:
			BackgroundOperationResult = Communicator.GetAllReports();			
			break;
		case BACKGROUND_ACTIVITY_GET_ALL_TIMERS:
			BackgroundOperationResult = Communicator.GetAllTimers();
			break;
		case BACKGROUND_ACTIVITY_GET_TICKET_INFO:
			BackgroundOperationResult = Communicator.GetTicketInformation(BackgroundTicketId);			
			break;
			
		case BACKGROUND_ACTIVITY_CREATE_TICKET:
			BackgroundOperationResult = Communicator.CreateTicket(BackgroundClientId, BackgroundSubject, BackgroundRequestorEmail, BackgroundStartTimer, BackgroundSetLocation, BackgroundOwnerId, BackgroundTimerStartedTime);
			break;

		case BACKGROUND_ACTIVITY_LOGIN:
			BackgroundOperationResult = Communicator.AttemptToLogin();
			break;
			
		case BACKGROUND_ACTIVITY_SEND_COMMAND:
			BackgroundOperationResultString = Communicator.SendCommand(BackgroundComputerId, BackgroundCommandCode, BackgroundCommandParams);
			// Any non-empty reply counts as success; an empty string gives false and therefore
			// message 0.
			BackgroundOperationResult = BackgroundOperationResultString.length() > 0;
			break;

		case BACKGROUND_ACTIVITY_GET_UNSUPPORTED_TICKETS:
			BackgroundOperationResult = Communicator.GetUnassignedTickets(currentTicketPage);
			break;
			
		case BACKGROUND_ACTIVITY_ASSIGN_TICKET:
			BackgroundOperationResult = Communicator.AssignTicket(BackgroundUserId, BackgroundTicketId);
			break;
			
		case BACKGROUND_ACTIVITY_GET_ALL_GROUPS:
			BackgroundOperationResult = Communicator.GetGroups();
			break;
			
		case BACKGROUND_ACTIVITY_DO_FULL_SYNC:
			// Every list is downloaded; the sync succeeds only if all of them do.
			BackgroundOperationResult = Communicator.GetClients();
			BackgroundOperationResult &= Communicator.GetAllScripts();
			BackgroundOperationResult &= Communicator.GetUserNames();
			BackgroundOperationResult &= Communicator.GetAllReports();
			BackgroundOperationResult &= Communicator.GetGroups();
			BackgroundOperationResult &= Communicator.GetTimerCategories();
			break;
			
		case BACKGROUND_ACTIVITY_GET_CUSTOM_CONFIG:
			BackgroundOperationResult = Communicator.GetTimerCategories();
			break;
			
		case BACKGROUND_ACTIVITY_DELETE_TIMER:
			BackgroundOperationResult = Communicator.DeleteTimer(BackgroundTimerId);
			break;
		case BACKGROUND_ACTIVITY_START_TIMER:
			// The start or stop time is taken on the worker thread when run executes, not when the
			// starter method was called.
			BackgroundOperationResult = Communicator.StartStopTimer(BackgroundTimerId, true, new Date());
			break;
			
		case BACKGROUND_ACTIVITY_STOP_TIMER:
			BackgroundOperationResult = Communicator.StartStopTimer(BackgroundTimerId, false, new Date());
			break;
			
		case BACKGROUND_ACTIVITY_GET_TICKET_ATTACHMENT:
			BackgroundOperationResult = Communicator.DownloadFile(BackgroundTicketDataId, BackgroundTicketDataAttachmentName);
			break;
			
		case BACKGROUND_ACTIVITY_GET_SERVER_VERSION:
			BackgroundOperationResult = Communicator.GetServerVersion();
			break;
			
		case BACKGROUND_ACTIVITY_GET_MOBILE_LOCATIONS:
			BackgroundOperationResult = Communicator.GetDeviceLocationHistory(BackgroundMobileDeviceId, BackgroundStartDate, BackgroundEndDate, mobileLocations);
			break;
			
		case BACKGROUND_ACTIVITY_GET_MOBILE_DATA_HISTORY:
			BackgroundOperationResult = Communicator.GetMobileDataHistory(BackgroundMobileDeviceId, BackgroundStartDate, BackgroundEndDate, mobileDataHistory);
			break;
			
		case BACKGROUND_ACTIVITY_SEND_MOBILE_COMMAND:
			BackgroundOperationResult = Communicator.SendMobileCommand(BackgroundMobileDeviceId, BackgroundMobileCommandCode, BackgroundMobileCommandParams);
			break;
			
		case BACKGROUND_ACTIVITY_SET_MOBILE_STATUS:
			BackgroundOperationResult = Communicator.SetMobileDeviceStatus(BackgroundMobileDeviceId, BackgroundMobileDeviceStatus);
			break;
		}

		if (!BackgroundOperationResult)
			what = 0;

		// Posting through handler moves the result to the UI thread. Closing the dialog and saving
		// both happen there.
		handler.sendEmptyMessage(what);

		BackgroundOperationActive = false;
	}
		

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		
		// Dialogs read the title, message and list fields only when they are built. That is why
		// SuperShowDialog removes the cached dialog first, so the current values are used.
		switch(id) {
		case STANDARD_DIALOG_ERROR_MESSAGE:
			dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(_standardDialogTitle);
			dialog.setMessage(_standardDialogMessage);
			break;
			
		case STANDARD_DIALOG_STATUS_MESSAGE:
			dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(_standardDialogTitle);
			dialog.setMessage(_standardDialogMessage);
			break;
			
		case CUSTOM_DIALOG_EMAIL_SELECTION_OPTION:
			AlertDialog.Builder emailOptionBuilder = new AlertDialog.Builder(this);
			emailOptionBuilder.setItems(emailSourceOptions, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if(item == 0)
						showClientEmailOptions(true);
					else
						showContactEmailOptions();					
				}
			});
			
			dialog = emailOptionBuilder.create();
			dialog.setTitle("Select Email Source");
			break;
			
		case CUSTOM_DIALOG_EMAIL_SELECTION:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(_emailSelectionAvailableEmails, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	if(item >=0 && item <= _emailSelectionAvailableEmails.length){  
			    		int nlIndex = _emailSelectionAvailableEmails[item].indexOf("\n");
			    		if(nlIndex > 0){
			    			onEmailSelected(_emailSelectionAvailableEmails[item].substring(0,nlIndex));
			    		}else
			    			onEmailSelected(_emailSelectionAvailableEmails[item]);
				    }
			    }
			});
			dialog = builder.create();
			dialog.setTitle("Choose Email");
			break;
			
		case CUSTOM_DIALOG_DATA_SELECTION:
			// The rows are rebuilt from the current _dataHolderList each time this dialog is
			// created.
			String[] dataOptions = new String[_dataHolderList.size()];
			for(int x = 0; x < _dataHolderList.size(); x++)
				dataOptions[x] = _dataHolderList.get(x).Text;			
			
			AlertDialog.Builder dataSelectionBuilder = new AlertDialog.Builder(this);
			dataSelectionBuilder.setItems(dataOptions, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	onDataSelected(item);
			    }
			});
			dialog = dataSelectionBuilder.create();
			dialog.setTitle(_standardDialogTitle);
			break;
		}
		// Applies to every dialog built above, so tapping outside any of them cancels it.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	
	protected void ShowErrorDialog(String DialogTitle, String DialogMessage){
		// These fields are read by onCreateDialog when SuperShowDialog rebuilds the dialog.
		_standardDialogTitle = DialogTitle;
		_standardDialogMessage = DialogMessage;
		SuperShowDialog(SuperActivity.STANDARD_DIALOG_ERROR_MESSAGE);		
	}
	
	protected void ShowStatusDialog(String DialogTitle, String DialogMessage){
		_standardDialogTitle = DialogTitle;
		_standardDialogMessage = DialogMessage;
		SuperShowDialog(SuperActivity.STANDARD_DIALOG_STATUS_MESSAGE);	
	}
	
	/**
	 * When the showDialog(...) method is run, it is not recreated every time.
	 * The data is merely updated which is fine in every case except for this which is why we
	 * remove the dialog before showing it.
	 * @param id
	 */
	protected void SuperShowDialog(int id){
		try{
			// A failed remove is ignored so that showDialog still runs.
			removeDialog(id);
		}catch(Exception removeException){
			
		}
		showDialog(id);
	}
	
	/**
	 * Shows selector for email source when a client is given, otherwise the device contacts' emails
	 * @param clientId
	 */
	protected void onEmailSelectionRequested(int clientId){		
		if(clientId > 0){
			// The client id is stored for the option dialog's callback, which calls
			// showClientEmailOptions(true) and reads it back.
			_emailSelectionClientId = clientId;
			SuperShowDialog(CUSTOM_DIALOG_EMAIL_SELECTION_OPTION);
		}else
			showContactEmailOptions();		
	}	
	
	/*
	 * Shows the email addresses of the selected client's contacts, optionally
	 * downloading the client data from the TeltaRio server first.
	 */
	protected void showClientEmailOptions(Boolean getClientData){
		// Looks up the client saved by onEmailSelectionRequested; an unknown id shows an error and
		// stops.
		TeltaRioClient client = TeltaRioSystem.FindClientById(_emailSelectionClientId);
		if(client == null){
			ShowErrorDialog("Error Getting Contacts", "Unknown Client");
			return;
		}

		// GetClientData always returns true, so when getClientData is true this call starts a
		// download and builds no list. The list is built from the client's current ContactList
		// only when getClientData is false.
		if(!getClientData || !GetClientData(client, false)){		
			try{
				// Read the emails of all contacts of this client
				StringBuilder sb = new StringBuilder();
				Boolean haveOne = false;
				for (TeltaRioClientContact contact : client.ContactList) {
					String email = contact.Email;
					// Contacts with an empty Email are skipped. Entries are joined by \r and split
					// on it later: two contacts give "a@x\n(A B)\rc@y\n(C D)", which becomes two
					// picker rows.
					if(email.length() > 0){
						if(haveOne)
							sb.append("\r");
						sb.append(email + "\n(" + contact.getFullName() + ")");
						haveOne = true;
					}
				}
				
				if(haveOne){
					_emailSelectionAvailableEmails = sb.toString().split("\r");
					SuperShowDialog(CUSTOM_DIALOG_EMAIL_SELECTION);
				}else
					ShowErrorDialog("Error Getting Contacts", "No email contacts found");
			} catch (Exception exp){
				ShowErrorDialog("Error Getting Contacts", exp.getMessage());
			}
		}	
	}
	
	private void showContactEmailOptions(){
		try{
			// Read the emails of all visible contacts on the device
			StringBuilder sb = new StringBuilder();
			Boolean haveOne = false;
			// Queries the generic Data table, which holds one row per data item of every visible
			// contact, sorted by display name. Only rows whose MIME type is the email item type
			// are kept.
			Uri emailURI = ContactsContract.Data.CONTENT_URI;
			String[] projectionStructuredName = new String[] {
					ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Data.MIMETYPE,
					ContactsContract.Data.DATA1,
					ContactsContract.Data.DATA2,
					ContactsContract.Data.DATA3
			};
			String selection = "in_visible_group = '1'";
			String[] selectionArgs = null;			
			String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
			// managedQuery leaves closing and requerying the cursor to the activity.
			Cursor cursor = managedQuery(emailURI, projectionStructuredName, selection, selectionArgs, sortOrder);		
			
			while(cursor.moveToNext()){
				String name= cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String contactType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
				// The email column is read for every row, but only rows of the email type use it.
				String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				
				if(contactType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)){
					if(haveOne)
						sb.append("\r");
					haveOne = true;
					sb.append(email + "\n(" + name + ")");
				}				
			} 
			if(haveOne){
				_emailSelectionAvailableEmails = sb.toString().split("\r");
				SuperShowDialog(CUSTOM_DIALOG_EMAIL_SELECTION);
			}else
				ShowErrorDialog("Error Getting Contacts", "No email contacts found");			
		} catch (Exception exp){
			ShowErrorDialog("Error Getting Contacts", exp.getMessage());
		}
	}
	
	protected void AddClientToDeviceContacts(TeltaRioClientContact client){
		try{
			ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>(); 

			// Inserts a raw contact with a null account type and name. Its result, at index 0, is
			// what the later inserts reference.
			op_list.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null)
					.withValue(RawContacts.ACCOUNT_NAME, null)
					.build());

			// full name
			int backRefIndex = 0;
			op_list.add(
					ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(StructuredName.RAW_CONTACT_ID, backRefIndex )
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, client.getFullName())
					.build()
					);

			//address
			op_list.add(
					ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(StructuredPostal.RAW_CONTACT_ID, backRefIndex)
					.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(StructuredPostal.STREET, client.Address1)
					.withValue(StructuredPostal.CITY, client.City)
					.withValue(StructuredPostal.REGION, client.State)
					.withValue(StructuredPostal.POSTCODE, client.Zip)
					.build()
					);

			//phone 
			if(client.Phone.length() > 0){
				op_list.add(
						ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Phone.RAW_CONTACT_ID, backRefIndex)
						.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, client.Phone)
						.withValue(Phone.TYPE, Phone.TYPE_WORK)
						.withValue(Phone.LABEL, "")
						.build()
						);
			}					

			//email 
			if(client.Email.length() > 0){
				op_list.add(
						ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Email.RAW_CONTACT_ID, backRefIndex)
						.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
						.withValue(Email.DATA, client.Email)
						.withValue(Email.TYPE, Email.TYPE_WORK)
						.build());
			}		


			// The whole list is applied in one batch against the contacts authority. Success shows
			// a status dialog, and either of the two checked exceptions shows its text in an error
			// dialog.
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);	
			ShowStatusDialog("Save Contact", "Contact saved to device");
		} catch (OperationApplicationException exp) {
			exp.printStackTrace();
			ShowErrorDialog("Save Error", exp.toString());
		} catch (RemoteException exp) {
			exp.printStackTrace();
			ShowErrorDialog("Save Error", exp.toString());
		}
	}
}
