/*
 * Stops one timer with a chosen category, notes, two flags and an optional signature, then reports
 * the outcome. The signature lives in SignatureCaptureView's static signatureData and
 * signatureImage. This screen clears them on entry, fills them through the capture screen and
 * encodes them in run. welcomeButtonHandler validates the category and then the notes, copies the
 * inputs into fields and starts run on a background thread. OnBackgroundOperationCompleted shows
 * the result and, only on success, returns RESULT_OK so that TimerInfoReportView closes as well.
 */
package teltario.android.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.Date;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.Communicator;
import teltario.android.utility.SuperActivity;

public class TimerFinishView extends SuperActivity 
{
	private int _timerId;
	private int _categoryId;
	private String _notes;
	private boolean _finishTicket;
	private boolean _sendResponse;
	
	private EditText textboxNotes;
	private CheckBox checkboxFinishTicket;
	private CheckBox checkboxSendResponse;
	private Spinner spinnerCategory;
	
	private ArrayAdapter<CharSequence> _adapterCategory;

	private ImageView imageSignature;
	
	
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.timerfinishview);
        tracker.trackPageView("/TimerFinishView");
        
        Intent i = getIntent();
        // -1 when the TimerIdKey extra is absent.
        _timerId = i.getExtras().getInt("TimerIdKey", -1);
        
        textboxNotes = (EditText) findViewById(R.id.EditTextNotes);
        checkboxFinishTicket = (CheckBox) findViewById(R.id.CheckBoxFinishTicket);
        checkboxSendResponse = (CheckBox) findViewById(R.id.CheckBoxSendResponse);
        spinnerCategory = (Spinner) findViewById(R.id.SpinnerCategory);
        imageSignature = (ImageView)findViewById(R.id.SignatureHolder);
        imageSignature.setImageResource(R.drawable.empty);
        
        setTitle("Stop Timer");
        
        UpdateCategories();
        // Clears strokes left by an earlier screen so an old signature is not sent with this
        // timer.
        SignatureCaptureView.signatureData.LineSegments.clear();
    }
	
	private void UpdateCategories()
	{
		int i;
		
		_adapterCategory = new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item);
		_adapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCategory.setAdapter(_adapterCategory);
		
		// The placeholder at position 0 shifts every category one place, so spinner position n
		// maps to TimerCategories index n - 1.
		_adapterCategory.add("Select Category...");
		
		for(i=0; i<TeltaRioSystem.TimerCategories.size(); i++)
		{
			_adapterCategory.add(TeltaRioSystem.TimerCategories.get(i).CategoryName);
		}
	}
	
	private void OnEnterSignature()
	{
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		// Old strokes are dropped before the capture screen opens.
		SignatureCaptureView.signatureData.LineSegments.clear();
		myIntent.setClassName(this, SignatureCaptureView.class.getName());
		
		startActivityForResult(myIntent, 1);
	}
	
	public void onActivityResult(int code, int result, Intent intent) 
	{
		// Any request code is accepted. A cancelled capture or a missing bitmap wipes the strokes
		// and restores the blank image, keeping the holder and the stored strokes in step.
		if ((result == RESULT_OK) && (SignatureCaptureView.signatureImage != null))
		{
			imageSignature.setImageBitmap(SignatureCaptureView.signatureImage);
		} else
		{
			SignatureCaptureView.signatureData.LineSegments.clear();
			imageSignature.setImageResource(R.drawable.empty);
		}
    }
	
	public void onSignatureHolderClick(View view) 
    {
		//If old signature exists then ask for redo
		if(SignatureCaptureView.signatureData.LineSegments.size() > 0)
		{
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
	
			builder.setMessage("Redo signature?");
			builder.setCancelable(false);
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id) {
							OnEnterSignature();
						}
					}
			);
			
			builder.setNegativeButton("No", 
					new DialogInterface.OnClickListener() 
			  {
			    // Choosing No keeps the current signature.
			    public void onClick(DialogInterface dialog, int id) 
			    {
			    }
			  });
			
			AlertDialog alert=builder.create();
			alert.setTitle("Signature Entry");	
			alert.setIcon(R.drawable.icon);	
			alert.show();
			
		} else
		{
			OnEnterSignature();
		}
    }
	
	public void welcomeButtonHandler(View view) 
    {
        switch (view.getId()) 
        {
        	case R.id.ButtonSubmit:
        	{
        		//First check the category combo-box
        		int test_index = spinnerCategory.getSelectedItemPosition();
    			
    			// Position 0 is the placeholder, so no real category has been chosen; break leaves
    			// the screen open for correction.
    			if (test_index == 0)
    			{
    				ShowErrorDialog("Timer Entry Error", "Select a category");
    							
    				break;
    			} else
    			{
    				test_index--;
    				
    				// For example, spinner position 3 becomes index 2, the third category.
    				_categoryId = TeltaRioSystem.TimerCategories.get(test_index).CategoryId;
    			}
        			
    			//Then the notes field
        		_notes = textboxNotes.getText().toString();
        		
        		if (_notes.length() == 0)
        		{
        			ShowErrorDialog("Timer Entry Error", "Notes field cannot be blank");
        					
        			break;
        		}
        		
        		_finishTicket = checkboxFinishTicket.isChecked();
        		_sendResponse = checkboxSendResponse.isChecked();
        		
    			pd = ProgressDialog.show(this, "Working..", "Attempting to finish timer...", true, false);
    			Thread thread = new Thread(this);
    			thread.start();	
        	}
        	break;
        }
	}
	
    public void run()
    {
    	Date ticketTime = new Date();
    	// The signature is encoded here, off the UI thread, from whatever strokes remain.
    	String encodedSignature = SignatureCaptureView.signatureData.encodeSignatureData();
    	    	
    	BackgroundOperationResult = Communicator.FinishTimer(_timerId, _categoryId, _notes, ticketTime, _finishTicket, _sendResponse,encodedSignature);
		
		// Message 1 marks success and 0 marks failure.
		handler.sendEmptyMessage(BackgroundOperationResult ? 1 : 0);
    }
    
    public void OnBackgroundOperationCompleted(int what)
    {
    	_standardDialogTitle = "Stop Timer";
    	
    	if (BackgroundOperationResult)
    	{
    		_standardDialogMessage = "Timer stopped";
    		SuperShowDialog(STANDARD_DIALOG_STATUS_MESSAGE);
    		
    		// TimerInfoReportView finishes itself when it sees RESULT_OK for STOP_TIMER_WINDOW.
    		setResult(RESULT_OK);
            finish();
    	}
    	else
    	{
    		// On failure the screen stays open with the inputs kept, so the user can submit again.
    		_standardDialogMessage = "Unable to stop timer";
    		SuperShowDialog(STANDARD_DIALOG_ERROR_MESSAGE);
    	}
    }
    
}
