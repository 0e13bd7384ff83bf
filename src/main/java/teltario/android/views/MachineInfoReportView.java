/*
 * Shows a machine information report for one computer, taken either from a client's computer list
 * or from the searched computers, depending on the ClientId extra. onCreate finds the computer,
 * fills the report items and only then calls the base report view's onCreate. A finished
 * background operation rebuilds the items from the same computer.
 */
package teltario.android.views;

import android.content.Intent;
import android.os.Bundle;

import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioComputer;
import teltario.android.labtechobjects.TeltaRioSystem;

public class MachineInfoReportView extends StandardReportView {
  int ClientId = -1;
  int ComputerId = 0;

  TeltaRioClient _client = null;
  TeltaRioComputer _computer = null;
  
  @Override
	public void onCreate(Bundle savedInstanceState) 
	{   
	  Intent i = this.getIntent();
	  Bundle b = i.getExtras();
	  ClientId = b.getInt("ClientId");
	  ComputerId = b.getInt("ComputerIdKey");
	  // A missing ClientId extra reads as 0, which takes the searched-computer path below.
	  if (ClientId > 0)
	  {
	    _client = TeltaRioSystem.FindClientById(ClientId);
      if (_client != null)
        _computer = _client.FindComputerById(ComputerId);
	  }
	  else
	  {
	    _computer = TeltaRioSystem.FindSearchedComputerById(ComputerId);
	  }
	  UpdateReport(); 
		super.onCreate(savedInstanceState);
	  tracker.trackPageView("/MachineInfoReportView");
 	}
  
  public void UpdateReport()
  {
    if (_computer != null)
    {
      _reportItems = _computer.CreateMachineInformationReport();
    }
  }
// ********************************************************************************
// OnBackgroundOperationCompleted
// ********************************************************************************
  @Override
  public void OnBackgroundOperationCompleted(int what) 
  {
    UpdateReport();
  }
  
	
}
