/*
 * Lets the user pick a command for a mobile device, fill in the parameters it takes and send it.
 * The spinner labels come from R.array.commands, and each position maps to the same position in
 * R.array.command_codes. Picking an item shows the matching parameter fields, and sendCommand
 * builds a pipe-separated parameter string from preset values or the visible fields. When the send
 * finishes, a toast reports the result and MobileDeviceView opens again for the same device.
 */
package teltario.android.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioMobileDevice;
import teltario.android.utility.Logging;
import teltario.android.utility.SuperActivity;

public class MobileSendCommand extends SuperActivity
{
	private Spinner commandSpinner;

	private EditText parameterOne;
	private EditText parameterTwo;
	private EditText parameterThree;

	private TextView paramOneText;
	private TextView paramTwoText;
	private TextView paramThreeText;

	private Button sendCommand;

	/**
	 * This array runs parallel to the spinner items: commandValues[position] is the code for the
	 * label at that position.
	 */
	private int[] commandValues;

	private int deviceId = -9999;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.send_mobile_command);

		commandSpinner = (Spinner) findViewById(R.id.command_spinner);
		parameterOne = (EditText) findViewById(R.id.parameter_one);
		parameterTwo = (EditText) findViewById(R.id.parameter_two);
		parameterThree = (EditText) findViewById(R.id.parameter_three);

		paramOneText = (TextView) findViewById(R.id.param_one_text);
		paramTwoText = (TextView) findViewById(R.id.param_two_text);
		paramThreeText = (TextView) findViewById(R.id.param_three_text);

		sendCommand = (Button) findViewById(R.id.send_command_button);

		deviceId = getIntent().getExtras().getInt("MobileDeviceIdKey", -9999);
		// Without an id no adapter or listeners are set, so the spinner stays empty and the send
		// button does nothing.
		if (deviceId == -9999)
		{
			Toast.makeText(this, "Error getting device Id", Toast.LENGTH_LONG).show();
		}
		else
		{
			commandValues = getResources().getIntArray(R.array.command_codes);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.commands, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			commandSpinner.setAdapter(adapter);

			sendCommand.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					sendCommand();
				}
			});

			commandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					setParametersVisible(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
					setParametersVisible(-1);
				}
			});
		}
	}

	/**
	 * INVISIBLE keeps each field's space in the layout, so the screen does not shift as fields
	 * appear and disappear.
	 */
	private void hideAllParameters()
	{
		parameterOne.setVisibility(View.INVISIBLE);
		parameterTwo.setVisibility(View.INVISIBLE);
		parameterThree.setVisibility(View.INVISIBLE);

		paramOneText.setVisibility(View.INVISIBLE);
		paramTwoText.setVisibility(View.INVISIBLE);
		paramThreeText.setVisibility(View.INVISIBLE);
	}

	private void setParametersVisible(int position)
	{
		final int command = commandValues[position];

		hideAllParameters();

		// ECHO shows all three fields and SET_NEW_PASSWORD shows only the first; every other code
		// leaves them all hidden.
		switch (command)
		{
			case TeltaRioMobileDevice.ECHO:
				parameterOne.setVisibility(View.VISIBLE);
				parameterTwo.setVisibility(View.VISIBLE);
				parameterThree.setVisibility(View.VISIBLE);

				paramOneText.setVisibility(View.VISIBLE);
				paramTwoText.setVisibility(View.VISIBLE);
				paramThreeText.setVisibility(View.VISIBLE);
				break;
			case TeltaRioMobileDevice.SET_NEW_PASSWORD:
				parameterOne.setVisibility(View.VISIBLE);
				paramOneText.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Supplies fixed parameters for commands that take no user input: WIPE_DEVICE sends 0 and
	 * SEND_INVENTORY sends -1|1. Any other code gets an empty string.
	 */
	private String getPresetParams(int commandId)
	{
		String commandParameters = "";
		switch (commandId)
		{
			case TeltaRioMobileDevice.WIPE_DEVICE:
				commandParameters = "0";
				break;
			case TeltaRioMobileDevice.SEND_INVENTORY:
				commandParameters = "-1|1";
				break;
		}
		return commandParameters;
	}

	/**
	 * Preset values take priority; otherwise the visible fields are joined in order with |. For
	 * example, ECHO with a, b and c gives a|b|c, SET_NEW_PASSWORD with x gives x, and a command
	 * with no visible fields gives an empty string. Visibility comes from the last
	 * setParametersVisible call, so it must match the current selection.
	 */
	private String getCommandParams(int commandId)
	{
		final StringBuilder sb = new StringBuilder();
		sb.append(getPresetParams(commandId));
		if (sb.length() > 0)
		{
			return sb.toString();
		}
		if (parameterOne.getVisibility() == View.VISIBLE)
		{
			sb.append(parameterOne.getText().toString());
		}
		if (parameterTwo.getVisibility() == View.VISIBLE)
		{
			sb.append("|" + parameterTwo.getText().toString());
		}
		if (parameterThree.getVisibility() == View.VISIBLE)
		{
			sb.append("|" + parameterThree.getText().toString());
		}
		return sb.toString();
	}

	private void sendCommand()
	{
		// Any exception while reading the selection or sending is only logged.
		try
		{
			int position = commandSpinner.getSelectedItemPosition();
			int commandId = commandValues[position];
			String params = getCommandParams(commandId);

			SendMobileDeviceCommand(deviceId, commandId, params);
		}
		catch (Exception e)
		{
			Logging.LogDebugError("MobileSendCommand", e);
		}
	}

	@Override
	public void OnBackgroundOperationCompleted(int what)
	{
		if (this.BackgroundOperationResult)
		{
			Toast.makeText(this, "Command Sent", Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(this, "Failed to send commmand", Toast.LENGTH_LONG).show();
		}
		// A new MobileDeviceView is started with the same id whether or not the send succeeded.
		final Intent intent = new Intent(this, MobileDeviceView.class);
		intent.putExtra("MobileDeviceIdKey", deviceId);
		startActivity(intent);
	}

}
