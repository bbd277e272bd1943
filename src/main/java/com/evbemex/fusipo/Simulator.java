/*
 * Lets the user edit simulator settings (speed, rate of climb, simulation rate, field altitude and
 * an on/off switch), kept in the "MyPreferences" shared preferences under keys starting with
 * "sim". onCreate binds the views before load_defaults fills them, using built-in defaults for
 * keys never saved. Pressing Done checks every field. Only if all pass are the values written and
 * the screen closed; otherwise a dialog lists each field that failed.
 */
package com.evbemex.fusipo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class Simulator extends Activity implements View.OnClickListener {

	// Sharedpreferences
	SharedPreferences prefs;
	SharedPreferences.Editor e;
	
	//	Buttons
	Button buttonDone;
	
	// Checkbox
	CheckBox checkSim;
	
	// Edit texts
	EditText editSpeed;
	EditText editRoc;
	EditText editSimrate;
	EditText editAltitude;
	
	// Alert Dialog boxes
	AlertDialog diaBox;
	
	// String para validación
	String invalid_message;
	
	public void onCreate(Bundle b){
		super.onCreate(b);
		setContentView(R.layout.simulator);
				
		make_bonds();
		
		// prefs must be set before load_defaults reads from it.
		prefs = getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
        e = prefs.edit();
        
        load_defaults();
	}
	
	public void make_bonds(){
		// Edit texts
		editSpeed = new EditText(this);
		editSpeed = (EditText) findViewById(R.id.editSpeed);
		editRoc = new EditText(this);
		editRoc = (EditText) findViewById(R.id.editRoc);
		editSimrate = new EditText(this);
		editSimrate = (EditText) findViewById(R.id.editSimrate);
		editAltitude = new EditText(this);
		editAltitude  = (EditText) findViewById(R.id.editAltitude);
		
		// Checkbox
		checkSim = new CheckBox(this);
		checkSim = (CheckBox) findViewById(R.id.checkBoxSim);
		
		// Button
		buttonDone = new Button(this);
		buttonDone = (Button) findViewById(R.id.buttonDone);
		buttonDone.setOnClickListener(this);
	}
	
	public void load_defaults(){
		editSpeed.setText(prefs.getString("simspeed", "80"));
		editRoc.setText(prefs.getString("simroc", "1100"));
		editSimrate.setText(prefs.getString("simsimrate", "1"));
		editAltitude.setText(prefs.getString("simaltitude", "150"));
		checkSim.setChecked(prefs.getBoolean("simactive", true));
	}
	
	public void onClick(View v) {
		boolean valido = true;
		// Reset on each press so that messages from an earlier failed attempt do not pile up.
		invalid_message = new String();
		
		if(v.getId()==R.id.buttonDone) {
			if (!Utils.isNumeric(editSpeed.getText().toString())){
				valido = false;
				invalid_message = invalid_message + "SPEED must be a valid number" + "\n";
			}
			if (!Utils.isNumeric(editRoc.getText().toString())){
				valido = false;
				invalid_message = invalid_message + "RATE OF CLIMB must be a valid number" + "\n";
			}
			if (!Utils.isNumeric(editSimrate.getText().toString())){
				valido = false;
				invalid_message = invalid_message + "SIMULATION RATE must be a valid number between 1 and 3" + "\n";
			}
			else {
				// The 1 to 3 range is checked only once the text is numeric, so 0 or 4 fail while
				// 1, 2 and 3 pass.
				if ((Integer.parseInt(editSimrate.getText().toString()) < 1) || 
					(Integer.parseInt(editSimrate.getText().toString()) > 3)){
					valido = false;
					invalid_message = invalid_message + "SIMULATION RATE must be a valid number between 1 and 3" + "\n";
				}
			}
			if (!Utils.isNumeric(editAltitude.getText().toString())){
				valido = false;
				invalid_message = invalid_message + "FIELD ALTITUDE must be a valid number" + "\n";
			}
			
			if (valido){
				// Save info to preferences
				e.putString("simspeed", editSpeed.getText().toString());
				e.putString("simroc", editRoc.getText().toString());
				e.putString("simsimrate", editSimrate.getText().toString());
				e.putString("simaltitude", editAltitude.getText().toString());
				e.putBoolean("simactive", checkSim.isChecked());
				e.commit();
				
				finish();
			}
			else {
				diaBox = makeAndShowDialogBox();
				diaBox.show();
			}
		}
	}
	
	private AlertDialog makeAndShowDialogBox() {
		AlertDialog.Builder myQuittingDialogBox =
			new AlertDialog.Builder(this);
			myQuittingDialogBox.setTitle("Invalid Input. Check...");
			myQuittingDialogBox.setMessage(invalid_message);
			// The Ok listener does nothing, so pressing it only closes the dialog and leaves the
			// fields as typed for correction.
			myQuittingDialogBox.setPositiveButton(
					"Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
						}
					});
		return myQuittingDialogBox.create();
	}
}
