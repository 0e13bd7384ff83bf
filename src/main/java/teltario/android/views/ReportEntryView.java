/*
 * A screen for requesting one report for one client. The report is picked from a spinner, the
 * requestor's email is typed in, and the request is sent on a background thread. onCreate fills
 * the spinner from a sorted copy of the system's report list. The button, the favorites dialog and
 * the options menu all turn a spinner position into a report through that copy, offset by one for
 * the prompt. The request runs in run, reading fields set beforehand on the UI thread.
 * OnBackgroundOperationCompleted then shows a dialog chosen from BackgroundActivityCode and
 * BackgroundOperationResult.
 */
package teltario.android.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Collections;
import java.util.LinkedList;

import teltario.android.R;
import teltario.android.labtechobjects.DataHolder;
import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioReport;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.Communicator;
import teltario.android.utility.SuperActivity;
import teltario.android.utility.Utilities;

public class ReportEntryView extends SuperActivity implements View.OnClickListener
{
	/**
	 * Comes from the "ClientId" extra and is used for the title, for the report request and as the
	 * client whose emails can be picked.
	 */
	private int _clientId;
	private ArrayAdapter<CharSequence> _adapterReports;
	private String _reportName;
	private String _requestorEmail;
	private Spinner spinnerReports;
	private EditText textboxEmail;
	private Button buttonSendReport;
	/**
	 * The sorted report copy. Spinner position p shows element p - 1, because position 0 holds the
	 * prompt, and every index check and favorites lookup relies on this offset.
	 */
	private LinkedList<TeltaRioReport> _tempReportList =new LinkedList<TeltaRioReport>();
	// ******************************************************************************
	public static final int MENU_ITEM_ADD_TO_FAVORITES = Menu.FIRST + 0;
	public static final int MENU_ITEM_REMOVE_FROM_FAVORITES = Menu.FIRST + 1;
	// ******************************************************************************
	private int _reportId; // Not used
	
	/**
	 * With an unknown client id the views are bound but no report is listed and the send button
	 * is not wired, so the screen shows the error title. A missing "ClientId" extra reads as -1.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportentryview);
		tracker.trackPageView("/ReportEntryView");
		Intent i = getIntent();
		_clientId = i.getExtras().getInt("ClientId", -1);
		spinnerReports = (Spinner)findViewById(R.id.SpinnerReports);
		textboxEmail = (EditText)findViewById(R.id.EditTextEmail);
		buttonSendReport = (Button)findViewById(R.id.ButtonSubmit);
		TeltaRioClient c = TeltaRioSystem.FindClientById(_clientId);
		if(c == null) setTitle("ERROR - INVALID CLIENT ID:" + _clientId);
		else
		{
			setTitle(c.Name + " Report Selection");
			buttonSendReport.setOnClickListener(this);
			UpdateReportOptions();
		}
	}
	// ****************************************************************
	private void UpdateReportOptions()
	{
		// One slot more than the report count, for the prompt at index 0; with 3 reports the array
		// holds 4 entries.
		String spinner_content[] = new String [TeltaRioSystem.Reports.size() + 1];
		spinner_content[0] = "Select Report...";
		// Reports are copied into _tempReportList and sorted there, leaving TeltaRioSystem.Reports
		// in its own order. The copy is appended without clearing, and this method is only called
		// from onCreate.
		for(int i =0; i < TeltaRioSystem.Reports.size(); i++) _tempReportList.add(TeltaRioSystem.Reports.get(i));
		Collections.sort(_tempReportList, TeltaRioSystem.ReportComparator);
		for(int i =0; i < _tempReportList.size(); i++) spinner_content[i + 1] = _tempReportList.get(i).ReportName;
		
		_adapterReports = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		_adapterReports.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerReports.setAdapter(_adapterReports);
		// Items are added after the adapter is attached to the spinner, so the prompt sits at
		// position 0 and the sorted names follow in order.
		for(int i =0; i < spinner_content.length; i++) _adapterReports.add(spinner_content[i]);
	}
	// ****************************************************************
	public void onClick(View view)
	{
		if(view == buttonSendReport)
		{
			// The email is checked before the report selection, so when both are missing only the
			// email error is shown.
			_requestorEmail = textboxEmail.getText().toString();
			if(Utilities.IsValidEmail(_requestorEmail) == false)
			{
				ShowErrorDialog("Ticket Entry Error","Email does not appear to be valid");
			}
			else
			{
				// Steps back past the prompt. Position 0 gives -1 and is rejected; position 3
				// gives index 2, the third sorted report.
				int test_index = spinnerReports.getSelectedItemPosition() - 1;
				if(test_index >= 0 && test_index < _tempReportList.size())
				{
					// The name and email are stored in fields before the thread starts because run
					// reads them on the background thread.
					_reportName = _tempReportList.get(test_index).ReportName;
					pd = ProgressDialog.show(this, "Working..", "Sending report request to server...", true, false);
					// Tags the job so that run and OnBackgroundOperationCompleted both take the
					// report branch.
					BackgroundActivityCode = BACKGROUND_ACTIVITY_SEND_REPORT;
					Thread thread = new Thread(this);
				    thread.start();
				}
				else
				{
					ShowErrorDialog("Ticket Entry Error","Please select a report");
				}
			}
		}
	}
	// ****************************************************************
	public void run()
	{
		// Only the report (code 14) is sent here; every other task runs as SuperActivity runs it.
		if(BackgroundActivityCode != BACKGROUND_ACTIVITY_SEND_REPORT) { super.run(); return; }
		// The flag is kept in BackgroundOperationResult for OnBackgroundOperationCompleted and is
		// also sent as message 1 or 0.
		BackgroundOperationResult = Communicator.SendReport(_clientId, _reportName, _requestorEmail);
		handler.sendEmptyMessage(BackgroundOperationResult ? 1 : 0);
	}
	// ****************************************************************
	public void OnBackgroundOperationCompleted(int what)
	{
		// Dispatches on the code set before the thread started. The default placed in the middle
		// does not change which case matches.
		switch(BackgroundActivityCode)
		{
			case BACKGROUND_ACTIVITY_GET_CLIENT_DATA:
				showClientEmailOptions(false);
				break;
			default:
				break;
			case BACKGROUND_ACTIVITY_CREATE_TICKET:
				_standardDialogTitle = "Send Script";
				if(BackgroundOperationResult == true)
				{
					_standardDialogMessage = "Ticket created - scrolling to ticket view...";
					SuperShowDialog(STANDARD_DIALOG_STATUS_MESSAGE);
				}
				else
				{
					_standardDialogMessage = "Unable to create ticket";
					SuperShowDialog(STANDARD_DIALOG_ERROR_MESSAGE);
				}
				break;
			case BACKGROUND_ACTIVITY_SEND_REPORT:
				_standardDialogTitle = "Send Report";
				if(BackgroundOperationResult == true)
				{
					_standardDialogMessage = "Report Sent";
					SuperShowDialog(STANDARD_DIALOG_STATUS_MESSAGE);
				}
				else
				{
					_standardDialogMessage = "Unable to send report";
					SuperShowDialog(STANDARD_DIALOG_ERROR_MESSAGE);
				}
				break;
		}
	}
	// ******************************************************************************
	public void onReportButton(View view)// Favorites Button
	{
		// Rebuilt on each press from the stored favorite ids. Ids with no matching report are
		// skipped, so a list holding only such ids ends in the "No favorites found" error.
		_dataHolderList.clear();
		for(int i =0; i < TeltaRioSystem.PreferencesReportFavorites.size(); i++)
		{
			TeltaRioReport report = TeltaRioSystem.FindReportById(TeltaRioSystem.PreferencesReportFavorites.get(i));
			if(report != null)
			{
				DataHolder dh = new DataHolder();
				dh.Text = report.ReportName;
				dh.Id = report.ReportId;
				_dataHolderList.add(dh);
			}
		}
		if(_dataHolderList.size() == 0) ShowErrorDialog("Report Favorites", "No favorites found");
		else
		{
			// Sorted by text, so the index later passed to onDataSelected refers to this sorted
			// order.
			Collections.sort(_dataHolderList, DataHolder.DataTextComparator);
			_standardDialogTitle = "Report Favorites";
			SuperShowDialog(CUSTOM_DIALOG_DATA_SELECTION);
		}
	}
	// ******************************************************************************
	protected void onDataSelected(int index)
	{
		// The index refers to the sorted _dataHolderList. Its id is looked up in _tempReportList
		// and the spinner is set to i + 1 to step past the prompt. A favorite that is not in
		// _tempReportList leaves the selection unchanged.
		if(index < 0 || index >= _dataHolderList.size()) return;
		int id = _dataHolderList.get(index).Id;
		for(int i =0; i < _tempReportList.size(); i++)
		{
			if(_tempReportList.get(i).ReportId == id)
			{
				spinnerReports.setSelection(i + 1);
				return;
			}
		}
	}
	// ******************************************************************************
	public void onEmailButton(View view)
	{
		// The client is stored in BackgroundClientId before the request; the chosen address
		// returns through onEmailSelected into the email box.
		BackgroundClientId = _clientId;
		onEmailSelectionRequested(BackgroundClientId);
	}
	// ****************************************************************
	protected void onEmailSelected(String email)
	{
		textboxEmail.setText(email);
	}
	// ******************************************************************************
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0,MENU_ITEM_ADD_TO_FAVORITES, 0,"Add to Favorites");
		menu.add(0,MENU_ITEM_REMOVE_FROM_FAVORITES, 0,"Remove from Favorites");

	    return true;
	}
	// ******************************************************************************
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Both favorite items return true whether they succeed or not, since each outcome shows
		// its own dialog; only other ids go to the superclass.
		boolean bReturn = false;
		switch (item.getItemId())
		{
		case MENU_ITEM_ADD_TO_FAVORITES:
			{
			int test_index = spinnerReports.getSelectedItemPosition() - 1;
			if(test_index >= 0 && test_index < _tempReportList.size())
			{
				int report_id = _tempReportList.get(test_index).ReportId;
				// A false return is reported to the user as the report already being a favorite.
				if(!TeltaRioSystem.AddFavorite(TeltaRioSystem.PreferencesReportFavorites, report_id))
					ShowErrorDialog("Ticket Entry Error","Selected report is already part of favorites");	
				bReturn = true;
			}
			else
			{
				ShowErrorDialog("Ticket Entry Error","Only selected reports can be added to favorites");
				bReturn = true;
			}
			}
			break;
		case MENU_ITEM_REMOVE_FROM_FAVORITES:
			{
			int test_index = spinnerReports.getSelectedItemPosition() - 1;
			if(test_index >= 0 && test_index < _tempReportList.size())
			{
				int report_id = _tempReportList.get(test_index).ReportId;
				if(TeltaRioSystem.RemoveFavorite(TeltaRioSystem.PreferencesReportFavorites, report_id))
					ShowStatusDialog("Report Favorites", "Report removed from favorites");
				else
					ShowErrorDialog("Report Favorites", "Selected report is not part of favorites");
				bReturn = true;
			}
			else
			{
				ShowErrorDialog("Report Favorites","Only selected reports can be removed from favorites");
				bReturn = true;
			}
			}
			break;
		default:
			{
			bReturn = super.onOptionsItemSelected(item);
			break;
			}
		}
		return bReturn;
	}
}
