/*
 * Shows the report rows for one ticket data entry and lets the user download and open its
 * attachment. onCreate reads the ticket id and ticket data id from the intent extras. It looks up
 * the ticket and then its data entry, and fills _reportItems before the base onCreate runs.
 * Tapping row 3 when the attachment name is non-empty opens a confirm dialog. The dialog either
 * starts GetTicketAttachment or opens a copy already in the external storage Download folder. When
 * a background operation reports success, openAttachment passes the file to an ACTION_VIEW
 * activity chosen by MIME type.
 */
package teltario.android.views;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.labtechobjects.TeltaRioTicket;
import teltario.android.labtechobjects.TeltaRioTicketData;
import teltario.android.utility.Logging;

//***************************************************************************************************************************
public class TicketDataReportView extends StandardReportView
{
	//***************************************************************************************************************************
	private int				ticketDataId	= -1;
	/**
	 * Both ids default to -1 when the extra is missing; ticketDataId is also what
	 * GetTicketAttachment is later called with.
	 */
	private int				ticketId		= -1;
	/**
	 * Stays null if the ticket id is missing or unknown, in which case no report items are
	 * assigned here.
	 */
	private TeltaRioTicket	ticket			= null;
	private TeltaRioTicketData ticketData		= null;

	//***************************************************************************************************************************
	public void onCreate(Bundle savedInstanceState) 
	{
		Intent i = getIntent();
		 
		// Receiving the Data
		Bundle b = i.getExtras();
		ticketDataId	= b.getInt("TicketDataIdKey", -1);
		ticketId		= b.getInt("TicketIdKey", -1);
		
		// Each lookup runs only if the previous step succeeded, so an unknown id leaves
		// _reportItems as the base class left it.
		if( ticketId != -1 )
		{
			ticket = TeltaRioSystem.FindTicketById(ticketId);
			
			if( ticket != null )
			{
				ticketData = ticket.findTicketData(ticketDataId);
				
				if( ticketData != null )
				{
					// Assigned before super.onCreate, so the items are already set when the base
					// onCreate runs.
					_reportItems = ticketData.generateTicketReportItems();
				}
			}
		}

		setTitle("TicketDataItem");
		super.onCreate(savedInstanceState);
		tracker.trackPageView("/TicketDataReportView");		
	}
	//***************************************************************************************************************************
	private void openAttachment(String argAttachmentName) throws Exception
	{
	  // The same external storage Download folder that showDownloadDialog checks, so a downloaded
	  // file and an opened file share one path.
	  File file         = new File(Environment.getExternalStorageDirectory(), "Download/");
	  File attachment   = new File(file, argAttachmentName);
	  
	  Uri path = Uri.fromFile(attachment);
	  Intent intent = new Intent (Intent.ACTION_VIEW);
  
	  // The extension picks the MIME type, e.g. "report.pdf" gives "pdf" and then
	  // "application/pdf"; an unknown extension gives a null type.
	  intent.setDataAndType(path, MimeTypeMap.getSingleton().getMimeTypeFromExtension(getApplicationType(argAttachmentName).replace(".", "")));
	  
	  try 
	  {
		  // If no installed app handles the file, ActivityNotFoundException is caught and a toast
		  // is shown; other exceptions reach the caller.
		  startActivity(intent);
	  }
	  catch (ActivityNotFoundException e) 
	  {
		  Toast.makeText(this, "Unable to view file", Toast.LENGTH_SHORT).show();
          Logging.LogDebugError("TicketDataReportView", e);
	  }	
	  
	}	
	//***************************************************************************************************************************
	/*
	 * gets a file's extension.
	 */
	private String getApplicationType(String attachment)
	{
		//return the text after the last dot of the file name
		int dotposition = attachment.lastIndexOf(".");
		// Takes the text after the last dot, e.g. "a.b.txt" gives "txt"; with no dot, lastIndexOf
		// is -1 and the substring starts at 0, giving the whole name.
		String ext = attachment.substring(dotposition + 1, attachment.length());
		return ext;
	}
	//***************************************************************************************************************************
	/*
	 * Shows a confirm dialog box.
	 * If the attachment already exists in the Download folder on the users SdCard:
	 *  - Yes deletes the old file and downloads the attachment again.
	 *  - No attempts to open the existing file.
	 * Otherwise:
	 *  - Yes downloads the attachment.
	 *  - No does nothing.
	 */
	private void showDownloadDialog(final String argAttachmentName)
	{
		try
		{
			File file = new File(Environment.getExternalStorageDirectory(), "Download/");
			// Final so the click listeners below can capture it.
			final File attachment   = new File(file, argAttachmentName);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			String message;
			
			//if the file already exists in the Download folder on the user's SdCard.
			if (attachment.exists())
			{
			  message = "Would you like to overwrite attachment " +  argAttachmentName + "?";
			  builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
				{
						public void onClick(DialogInterface dialog, int id) 
						{
							// The old copy is removed before the download starts, so the new file
							// takes its place.
							attachment.delete();
							GetTicketAttachment(ticketDataId, argAttachmentName);
						}
				});
			  
			  builder.setNegativeButton("No", new DialogInterface.OnClickListener() 
			   {
					public void onClick(DialogInterface dialog, int id) 
					{
						try 
						{
							// No downloads nothing and opens the copy already on storage.
							openAttachment(argAttachmentName);
						} catch (Exception e) 
						{
							Logging.LogDebugError("TicketDataReportView", e);
												
						}
					}
			   });				
			}
			//if the attachment does not exist we ask permission to download it.
			else
			{
			  message = "Would you like to download " + argAttachmentName;
			  builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
				{
						public void onClick(DialogInterface dialog, int id) 
						{
							GetTicketAttachment(ticketDataId, argAttachmentName);
						}
				});
			  
			  builder.setNegativeButton("No", new DialogInterface.OnClickListener() 
			   {
					public void onClick(DialogInterface dialog, int id) 
					{
						
					}

			   });				
			}
			
			// The message text was chosen by the exists() branch above.
			builder.setMessage(message);
			AlertDialog alert = builder.create();
			alert.setTitle("Download");
			alert.setIcon(R.drawable.icon);
			alert.show();
			
		}
		catch (Exception e)
		{
			// Any exception while building the dialog is printed and no dialog is shown.
			e.printStackTrace();
		}
				  
	}
//***************************************************************************************************************************
protected void OnItemClick(int position)
{
	switch (position) 
	{
        // Attachment name
        case 3:  
        	// skip empty attachment names
        	if(!ticketData.AttachmentName.matches(""))
        	{
        		// The break sits inside the if. An empty name falls through to default, and
        		// super.OnItemClick runs in both cases.
        		showDownloadDialog(ticketData.AttachmentName);
        		break;
        	}
        default:
            break;
    }

	super.OnItemClick(position);
}
//***************************************************************************************************************************
@Override
public void OnBackgroundOperationCompleted(int what) 
{
	// Only a successful result opens the attachment; a failure does nothing here.
	if( BackgroundOperationResult )
	{
		try 
		{
			openAttachment(ticketData.AttachmentName);
		} catch (Exception e) 
		{
			Logging.LogDebugError("TicketDataReportView", e);
		}
	}
}
//***************************************************************************************************************************

}
