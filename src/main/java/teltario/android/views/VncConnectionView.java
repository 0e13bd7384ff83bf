package teltario.android.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioComputer;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.Communicator;
import teltario.android.utility.SuperActivity;

public class VncConnectionView extends SuperActivity 
                               implements View.OnClickListener
{
	TextView _progressTextView;
	Button _cancelButton;

	TeltaRioClient _client;
	TeltaRioComputer _computer;
	
	int _clientId;
	int _computerId;
	
	
	/**
	 * Static, so the count survives across instances in the same process and rises by one on every
	 * onCreate: the first screen shows attempt 1, the next one attempt 2.
	 */
	private static int attemptCounter = 1;

	String _progressText;

	/**
	 * Message codes read by callbackHandler: COMPLETE ends the attempt, and STATUS_TEXT carries a
	 * String in obj to put at the top of the progress text.
	 */
	static final int COMMAND_MESSAGE_COMPLETE=1;
	static final int COMMAND_MESSAGE_STATUS_TEXT=2;

   /**
    * Written by the UI thread in onClick and read by the worker in run; volatile lets the worker's
    * loops see the cancel without locking.
    */
   volatile boolean keepGoing = true;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
    	tracker.trackPageView("/VncConnectionView");

		// Stays false for the whole attempt; only the abort branch of callbackHandler sets it back
		// to true.
		isAbleToGoBack = false;

		
		this.setContentView(R.layout.vncconnectionview);
		
		
		_progressTextView = (TextView)findViewById(R.id.TextViewProgress);

		_cancelButton = (Button)findViewById(R.id.ButtonCancelConnection);
		_cancelButton.setOnClickListener(this);
		
		
		_progressText = "Attempting to start VNC - attempt " + attemptCounter + "...";
		attemptCounter++;

		_progressTextView.setText(_progressText);
		
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// getInt yields 0 for a missing key, which sends the lookup below to the searched-computer
		// branch.
		_clientId = extras.getInt("ClientId");
		_computerId = extras.getInt("ComputerIdKey"); // grab the assigned Id for this call
		
		// A positive client id means the computer is looked up inside that client; otherwise it
		// comes from the computer-group search results.
		if (_clientId > 0)
		{
			_client= TeltaRioSystem.FindClientById(_clientId);
			
			
			if (_client != null)
			{
				_computer = _client.FindComputerById(_computerId);
			}
		}
		else
		{
			// this is part of the computer groups data
			_computer = TeltaRioSystem.FindSearchedComputerById(_computerId);
		}
		
		// Falls back to an empty computer object so that _computer is non-null; run itself works
		// only from _computerId.
		if (_computer==null)
		{
			_computer = new TeltaRioComputer();
		}
	

		if (_computer == null)
		{
			_progressTextView.setText("Error - no assigned computer!!!!!");
		}
		else
		{
			// this is handed to Thread as its Runnable, so run executes off the UI thread and may
			// block on network calls and sleeps.
			Thread t=new Thread(this);
			t.start();
		}
	}

	public void onClick(View v)
	{
		if (v == _cancelButton)
		{
			// Only signals the worker; the activity is not closed here but when the worker's
			// completion message arrives.
			keepGoing = false;
		}
	}

	    
	public void AddProgressText(String newText) 
	{
		// The newest line goes on top and is the only one that ends in an ellipsis, because every
		// "..." is stripped from the older text. E.g. "Attempting to start VNC - attempt 1..."
		// plus "Checking 5" becomes "Checking 5...", a newline, then "Attempting to start VNC -
		// attempt 1".
		_progressText = newText + "...\n" + _progressText.replace("...", "");
		_progressTextView.setText(_progressText);
	}
	
	private void AddStatusText(String s)
	{
		// Runs on the worker thread: it logs the text, then hands it to the UI thread through
		// callbackHandler rather than touching the view.
		Message msg = new Message();
		Log.i("Vnc Viewer", s );
		msg.what = COMMAND_MESSAGE_STATUS_TEXT;
		msg.obj = s; // set as argument in the message
		callbackHandler.sendMessage(msg);
	}
    
   /**
    * Created while the activity is constructed on the UI thread, so messages are handled on that
    * thread's looper and may update views.
    */
   protected Handler callbackHandler = new Handler()  
   {
      @Override  
      public void handleMessage(Message msg)  
      {  
			switch(msg.what)
			{
				case COMMAND_MESSAGE_COMPLETE:
					// If keepGoing is still true, the run ended on its own, whether it worked or
					// not, so the screen closes; after a cancel the screen stays open and shows
					// the abort.
					if (keepGoing)
					{
						AddProgressText("VNC initiation has ended.");
				        finish();
					}
					else
					{
						AddProgressText("VNC initiation aborted.");
						isAbleToGoBack = true;
					}
					
					break;

				case COMMAND_MESSAGE_STATUS_TEXT:
					AddProgressText((String)msg.obj);
					break;
			}
      }
   };
   
   public void run() 
   {
		// Each wait loop polls at most 100 times, sleeping 500 ms before each poll, so it waits
		// about 50 seconds at most.
		final int WAIT_COUNTER_MAX = 100;
	   final int WAIT_COUNT_DELAY = 500;
		
		String[] args = new String[1]; 
		
		AddStatusText("Attempting to activate VNC and FasTalk");

		// Command 209 with argument "1" asks for activation; the reply is either "fasttalk" or a
		// numeric command id to poll.
		String result = Communicator.SendCommand(_computerId, 209, "1");
		
		AddStatusText("Result of activation:" + result);
		
		int wait_counter;
		boolean positive_result;
		
		// Every exit from run, including the early returns, sends COMPLETE exactly once, so the
		// handler always runs.
		if (keepGoing)
		{
			// see if FastTalk Login is needed instead
			if (result.equals("fasttalk"))
			{
				// we need to wait for FT Login to complete
				AddStatusText("Waiting for computer to enter FasTalk");
				wait_counter = 0;
				positive_result = false;
				do
				{
					try 
					{
						Thread.sleep(WAIT_COUNT_DELAY);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}

					result = Communicator.CheckFastTalk(_computerId);
					AddStatusText("FasTalk wait (" + wait_counter + " of " + WAIT_COUNTER_MAX + ")  result:" + result);
					wait_counter++;
					
					if (result.equals("true"))
					{
						positive_result = true;
					}
				} while(keepGoing && (wait_counter < WAIT_COUNTER_MAX) && (positive_result==false));
					
				// Here the loop has timed out; a counter below the limit means either success or
				// cancel, and keepGoing tells the two apart.
				if (wait_counter >= WAIT_COUNTER_MAX)
				{
					AddStatusText("Unable to enter FasTalk - try again later!!!!");
					callbackHandler.sendEmptyMessage(VncConnectionView.COMMAND_MESSAGE_COMPLETE);   
					return;
				}
				else
				{
					if (keepGoing)
					{
						// Send VNC again
						AddStatusText("FasTalk active - resending VNC Command");
						
						// The resend uses an empty argument; its reply must be the numeric command
						// id parsed below.
						result = Communicator.SendCommand(_computerId, 209, "");
					}
					else
					{
						callbackHandler.sendEmptyMessage(VncConnectionView.COMMAND_MESSAGE_COMPLETE);   
						return;
					}
				}
			}
			
			int commandId;
			
			try
			{
				// Any non-numeric reply aborts the attempt here.
				commandId = Integer.parseInt(result);
			}
			catch(Exception ex)
			{
				
				AddStatusText("Invalid VNC command response '" + result + "' - aborting");
				callbackHandler.sendEmptyMessage(VncConnectionView.COMMAND_MESSAGE_COMPLETE);   
				return;
			}

			AddStatusText("Checking " + commandId + " for VNC ready status");
			
			wait_counter = 0;
			positive_result = false;
			do
			{
				try 
				{
					Thread.sleep(WAIT_COUNT_DELAY);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}

				result = Communicator.CheckCommandStatus(_computerId, commandId);
				AddStatusText("VNC wait (" + wait_counter + " of " + WAIT_COUNTER_MAX + ")  result:" + result);
				wait_counter++;
				
				// Status replies look like "<state>-<text>" and are split at the first dash; a
				// reply with no dash, or with the dash in position 0, is left unmatched for this
				// poll.
				int argsIndex = result.indexOf("-");
				if (argsIndex > 0)
				{
					args = new String[2];
					args[0] = result.substring(0, argsIndex);
					args[1] = result.substring(argsIndex+1);
					
					Log.i("VNC", "Args 0:" + args[0]);
					Log.i("VNC", "Args 1:" + args[1]);
					
					int r=-1;
					try
					{
						r = Integer.parseInt(args[0]);
					}
					catch (Exception e) {}
					
					// Ready needs a numeric state above 2 and text that starts with "Redir Ready":
					// "3-Redir Ready ..." qualifies, while "2-Redir Ready ..." or "x-Redir Ready
					// ..." (where r stays -1) do not.
					if ((r > 2) && args[1].startsWith("Redir Ready"))
					{
						positive_result = true;
					}
				}
			} while(keepGoing && (wait_counter < WAIT_COUNTER_MAX) && (positive_result==false));
				
			if (wait_counter >= WAIT_COUNTER_MAX)
			{
				AddStatusText("Unable to set Redirector - try again later!!!!");
			}
			else if (keepGoing)
			{
				// determine the IP and port needed
				
				AddStatusText("Redirector ready - parsing destination");
				
				if (args.length < 2)
				{
					AddStatusText("System error - expected arguments");
				}
				else
				{
					// e.g. Redir Ready #0 [Server1]ip:port [Server2]ip:port [Server3]ip:port

					Log.i("VNC Parts", args[1] );
					// The text is split on single spaces and parts[4] is the fifth token; fewer
					// than five tokens means there is no destination.
					String[] parts = args[1].split(" ");
					if (parts.length < 5)
					{
						AddStatusText("Error parsing destination");
					}
					else
					{
						Log.i("IP Portion", parts[4] );
						
						// The token must contain exactly one colon, giving the host before it and
						// the port after it.
						String[] dest = parts[4].split(":");
						if (dest.length != 2)
						{
							AddStatusText("Error parsing ip/port");
						}
						else
						{
							String ip = dest[0].trim();
							String port = dest[1].trim();
							
							AddStatusText("VNC Connection is to " + ip + ":" + port);
							
							// launch the VNC app connection now...
							try  
							{  
								// The URI packs host, port, the stored colour option and the
								// stored login password as path segments for whatever app handles
								// the vnc scheme; if no app handles it, startActivity throws and
								// the message is shown as status.
								final Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnc://" + ip + ":" + port + "/" + TeltaRioSystem.PreferencesVncColorOption 
										+ "/" + TeltaRioSystem.PreferencesLoginPassword )); 
								
								startActivity(myIntent);  
							}  
							catch (Exception ex)  
							{  
								AddStatusText("Error starting intent:" + ex.getMessage());
							}  
						}
					}
				}
			}
		}
		
		// Final completion for every path that did not return early, including the redirector
		// timeout, destination parse errors and a cancel before activation finished.
		callbackHandler.sendEmptyMessage(VncConnectionView.COMMAND_MESSAGE_COMPLETE);   
	}

	
	
}
