/*
 * Form for adding or editing one flight record, driven by the "idflight" and "mode" intent extras.
 * In "edit" mode, the stored row is loaded into the fields. Any other mode counts as adding: a new
 * id is taken from the database, defaults are filled in from preferences and fixed values, and the
 * roc1–roc18 preferences are zeroed. The ROC button opens Editroc with the same id and mode, and
 * insert_flight later reads those roc preferences. Done validates every field, updates or inserts,
 * and finishes only when validation passes. Done-insert and Discard both set "rocisdirty" to true.
 */
package com.evbemex.fusipo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class Editflight extends Activity implements View.OnClickListener {

	/**
	 * Comes from the intent, but in add mode load_defaults replaces it with a freshly allocated
	 * id.
	 */
	int idflight;
	String mode;
	
	DBAdapter db; 
	
	EditText editIdflight;
	EditText editDate;
	EditText editAirplane;
	EditText editRegistration;
	EditText editPilot;
	EditText editTemperature;
	EditText editQNH;
	EditText editAltimeter;
	EditText editFuel;
	EditText editPax;
	EditText editTimestart;
	EditText editTimeend;
	EditText editTimetakeoff;
	EditText editTimelanding;
	EditText editROD;
	EditText editStop1;
	EditText editStop2;
	EditText editStop3;
	EditText editRemarks;
	
	CheckBox CheckBoxIsflight;
	CheckBox CheckBoxIsguide;
	
	Button buttonROC;
	Button buttonDone;
	Button buttonDiscard;
	
	AlertDialog DiaBox;
	
	/**
	 * Built line by line by ValidateFields and shown as the warning dialog's message.
	 */
	String InvalidMessage;
	
	SharedPreferences prefs;
	/**
	 * One editor is shared by load_defaults and onClick; changes only persist at each commit().
	 */
	SharedPreferences.Editor e;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editflight);
		
		prefs = getSharedPreferences("MyPreferences",MODE_PRIVATE);
		e = prefs.edit();
		
		Intent thisIntent = getIntent();
		Bundle pasobolsa = thisIntent.getExtras();
		// getExtras() must supply both keys; the mode string is compared later with equals, so a
		// null mode would fail there.
		idflight = pasobolsa.getInt("idflight");
		mode = pasobolsa.getString("mode");
		
		
		// Must run after setContentView, since it looks up the widgets in the inflated layout.
		make_bonds();
		
		db = new DBAdapter(this);
		
		// Only the exact string "edit" loads stored data; every other value is handled as a new
		// flight.
		if (mode.equals("edit"))
			load_values();
		else 
			load_defaults();
		
	}

	public void make_bonds()
	{
		editIdflight = new EditText(this);
		// The findViewById result replaces the EditText created on the line before, so the widget
		// on screen is the one used.
		editIdflight = (EditText)findViewById(R.id.editIdflight);
		
		editDate = new EditText(this);
		editDate = (EditText)findViewById(R.id.editDate);
		
		editAirplane = new EditText(this);
		editAirplane = (EditText)findViewById(R.id.editAirplane);
		
		editRegistration  = new EditText(this);
		editRegistration = (EditText)findViewById(R.id.editRegistration);
		
		editPilot = new EditText(this);
		editPilot = (EditText)findViewById(R.id.editPilot);
		
		editTemperature = new EditText(this);
		editTemperature = (EditText)findViewById(R.id.editTemperature);
		
		editQNH = new EditText(this);
		editQNH= (EditText)findViewById(R.id.editQNH);
		
		editAltimeter = new EditText(this);
		editAltimeter = (EditText)findViewById(R.id.editAltimeter);
		
		editFuel = new EditText(this);
		editFuel = (EditText)findViewById(R.id.editFuel);
		
		editPax = new EditText(this);
		editPax = (EditText)findViewById(R.id.editPax);
		
		editTimestart = new EditText(this);
		editTimestart = (EditText)findViewById(R.id.editTimestart);
		
		editTimeend = new EditText(this);
		editTimeend = (EditText)findViewById(R.id.editTimeend);
		
		editTimetakeoff = new EditText(this);
		editTimetakeoff = (EditText)findViewById(R.id.editTimetakeoff);
		
		editTimelanding= new EditText(this);
		editTimelanding = (EditText)findViewById(R.id.editTimelanding);
		
		editROD = new EditText(this);
		editROD = (EditText)findViewById(R.id.editROD);
		
		editStop1 = new EditText(this);
		editStop1 = (EditText)findViewById(R.id.editStop1);
		
		editStop2 = new EditText(this);
		editStop2 = (EditText)findViewById(R.id.editStop2);
		
		editStop3 = new EditText(this);
		editStop3 = (EditText)findViewById(R.id.editStop3);
		
		editRemarks = new EditText(this);
		editRemarks = (EditText)findViewById(R.id.editRemarks);
		
		CheckBoxIsflight = new CheckBox(this);
		CheckBoxIsflight = (CheckBox)findViewById(R.id.checkBoxIsflight);
		
		CheckBoxIsguide = new CheckBox(this);
		CheckBoxIsguide = (CheckBox)findViewById(R.id.checkBoxIsguide);
		
		buttonROC = (Button)findViewById(R.id.buttonROC);
		buttonDone = (Button)findViewById(R.id.buttonDone);
		buttonDiscard = (Button)findViewById(R.id.buttonDiscard);
		
		// Gives the ROC button a fixed ARGB background.
		buttonROC.setBackgroundColor(0xffe6e6fa);
		
		buttonROC.setOnClickListener(this);
		buttonDone.setOnClickListener(this);
		buttonDiscard.setOnClickListener(this);
		
	}
	
	public void load_values()
	{
		db.open();
		
		// Each column is looked up by name, so the fields stay correct whatever column order the
		// cursor uses.
		Cursor c = db.getFlight(idflight);
		if(c==null)
		{
			Toast.makeText(this, "Error. Flight does not exist", Toast.LENGTH_SHORT).show();
		}
		else
		{
			editIdflight.setText(Integer.toString(idflight));
			
			editDate.setText(c.getString(c.getColumnIndex("DATE")));
			editAirplane.setText(c.getString(c.getColumnIndex("AIRPLANE")));
			editRegistration.setText(c.getString(c.getColumnIndex("REGISTRATION")));
			editPilot.setText(c.getString(c.getColumnIndex("PILOT")));
			
			editTemperature.setText(c.getString(c.getColumnIndex("TEMPERATURE")));
			editQNH.setText(c.getString(c.getColumnIndex("QNH")));
			editAltimeter.setText(c.getString(c.getColumnIndex("ALTIMETER")));
			
			editFuel.setText(c.getString(c.getColumnIndex("FUEL")));
			editPax.setText(c.getString(c.getColumnIndex("PAX")));
			
			editTimestart.setText(c.getString(c.getColumnIndex("TIMESTART")));
			editTimeend.setText(c.getString(c.getColumnIndex("TIMEEND")));
			editTimetakeoff.setText(c.getString(c.getColumnIndex("TIMETAKEOFF")));
			editTimelanding.setText(c.getString(c.getColumnIndex("TIMELANDING")));
			
			editROD.setText(c.getString(c.getColumnIndex("ROD")));
			editStop1.setText(c.getString(c.getColumnIndex("STOP1")));
			editStop2.setText(c.getString(c.getColumnIndex("STOP2")));
			editStop3.setText(c.getString(c.getColumnIndex("STOP3")));
			editRemarks.setText(c.getString(c.getColumnIndex("REMARKS")));
			
			// A box is checked only when the stored text equals "true" exactly; any other value
			// leaves it unchecked.
			CheckBoxIsflight.setChecked(c.getString(c.getColumnIndex("ISFLIGHT")).equals("true"));
			CheckBoxIsguide.setChecked(c.getString(c.getColumnIndex("ISGUIDE")).equals("true"));
			c.close();
		}
		db.close();
	}
	
	public void load_defaults()
	{
		db.open();
		
		// The id is allocated before the form is shown, so the ROC screen and insert_flight both
		// use this same id.
		idflight = db.new_idflight();
		
		db.close();
		
		editIdflight.setText(Integer.toString(idflight));
		editDate.setText(Utils.fecha_actual());
		editAirplane.setText(prefs.getString("airplane", ""));
		editRegistration.setText(prefs.getString("registration", ""));
		editPilot.setText(prefs.getString("pilot", ""));
		// Fixed starting values the user can overwrite; end and landing times start at "0000".
		editTemperature.setText("13");
		editQNH.setText("1013");
		editAltimeter.setText("2992");
		editFuel.setText("100");
		editPax.setText("100");
		editTimestart.setText(Utils.hora_actual());
		editTimetakeoff.setText(Utils.hora_actual());
		CheckBoxIsguide.setChecked(true);
		
		editRemarks.setText("Manually logged");
		
		editTimeend.setText("0000");
		editTimelanding.setText("0000");
		editROD.setText("0");
		editStop1.setText("0");
		editStop2.setText("0");
		editStop3.setText("0");
		
		//Borrar ROCs
		e.putInt("roc1", 0);
		e.putInt("roc2", 0);
		e.putInt("roc3", 0);
		e.putInt("roc4", 0);
		e.putInt("roc5", 0);
		e.putInt("roc6", 0);
		e.putInt("roc7", 0);
		e.putInt("roc8", 0);
		e.putInt("roc9", 0);
		e.putInt("roc10", 0);
		e.putInt("roc11", 0);
		e.putInt("roc12", 0);
		e.putInt("roc13", 0);
		e.putInt("roc14", 0);
		e.putInt("roc15", 0);
		e.putInt("roc16", 0);
		e.putInt("roc17", 0);
		e.putInt("roc18", 0);
		// Commits the zeroed roc1–roc18 values, so a flight inserted without visiting the ROC
		// screen stores eighteen zeros.
		e.commit();
		
	}
	
	@Override
	public void onClick(View v) {
		Intent i;
		boolean comprobacion;
		switch (v.getId())
		{
			case R.id.buttonROC:
				// Passes the current id and mode so Editroc works on the same flight.
				i = new Intent(this, Editroc.class);
				i.putExtra("idflight", idflight);
				i.putExtra("mode", mode);
				startActivity(i);			
			break;
			
			case R.id.buttonDone:
				// Edit mode validates, then updates the existing row; add mode validates, then
				// inserts a new row.
				if (mode.equals("edit"))
				{
					comprobacion = ValidateFields();
					if (comprobacion) {
						update_flight();
						Toast.makeText(this, "Flight Updated", Toast.LENGTH_SHORT).show();
					}
					
				}
				else //mode "add"
				{
					comprobacion = ValidateFields();
					if (comprobacion) {
						insert_flight();
						Toast.makeText(this, "Flight Inserted", Toast.LENGTH_SHORT).show();
					
						// Marks the ROC data as dirty once a flight has been inserted.
						e.putBoolean("rocisdirty", true);
						e.commit(); //Guardamos estado en varibales boolenas
					}
				}
				// When validation fails, the form stays open behind the warning dialog so the user
				// can correct it.
				if(comprobacion)
				    finish();
			break;
			
			case R.id.buttonDiscard:
				// finish() does not stop this method, so the dirty flag below is still committed.
				finish();
				e.putBoolean("rocisdirty", true);
				e.commit(); //Guardamos estado en varibales boolenas
			break;
		}
		
	}
	/**
	 * Runs every check rather than stopping at the first failure, so the dialog lists all
	 * problems; for example, an empty pilot and an empty airplane give "Check AIRPLANE Type" and
	 * "Check PILOT Field" on separate lines.
	 */
	public boolean ValidateFields()
	{
		boolean retorno = true;
		InvalidMessage = new String();
		if (!Utils.validar_fecha(editDate.getText().toString()))
		{
			retorno = false;
			InvalidMessage = InvalidMessage + "Check DATE format (must be yyyymmdd)"+"\n";
		}
		if (editAirplane.getText().toString().length()==0)
		{
			retorno = false;
			InvalidMessage = InvalidMessage + "Check AIRPLANE Type"+"\n";
		}
		if (editRegistration.getText().toString().length()==0)
		{
			retorno = false;
			InvalidMessage = InvalidMessage + "Check airplane REGISTRATION"+"\n";
		}
		if (editPilot.getText().toString().length()==0)
		{
			retorno = false;
			InvalidMessage = InvalidMessage + "Check PILOT Field"+"\n";
		}
		if (!Utils.isNumeric(editTemperature.getText().toString()))
		{
			retorno = false;
			InvalidMessage = InvalidMessage + "Check TEMPERATURE Field"+"\n";
		}
		if (!Utils.isNumeric(editQNH.getText().toString()))
		{
			retorno = false;
			InvalidMessage = InvalidMessage + "Check QNH Field"+"\n";
		}
		if (!Utils.isNumeric(editAltimeter.getText().toString()))
		{
			retorno = false;
			InvalidMessage = InvalidMessage + "Check ALTIMETER Field"+"\n";
		}
		if (!Utils.is_percentage(editFuel.getText().toString()))
		{
			retorno = false;
			InvalidMessage = InvalidMessage + "Check FUEL Field"+"\n";
		}
		if (!Utils.is_percentage(editPax.getText().toString()))
		{
			retorno = false;
			InvalidMessage = InvalidMessage + "Check PAX Field"+"\n";
		}
		if (!Utils.validar_hora(editTimestart.getText().toString()))
		{
			retorno = false;
			InvalidMessage = InvalidMessage + "Check START TIME Field"+"\n";
		}
		if (!Utils.validar_hora(editTimeend.getText().toString()))
		{
			retorno = false;
			InvalidMessage = InvalidMessage + "Check END TIME Field"+"\n";
		}
		if (!Utils.validar_hora(editTimetakeoff.getText().toString()))
		{
			retorno = false;
			InvalidMessage = InvalidMessage + "Check TAKE-OFF TIME Field"+"\n";
		}
		if (!Utils.validar_hora(editTimelanding.getText().toString()))
		{
			retorno = false;
			InvalidMessage = InvalidMessage + "Check LANDING TIME Field"+"\n";
		}
		if (!Utils.isNumeric(editROD.getText().toString()))
		{
			retorno = false;
			InvalidMessage = InvalidMessage + "Check ROD Field"+"\n";
		}
		if (!Utils.isNumeric(editStop1.getText().toString()))
		{
			retorno = false;
			InvalidMessage = InvalidMessage + "Check STOP 1 Altitude Field"+"\n";
		}
		if (!Utils.isNumeric(editStop2.getText().toString()))
		{
			retorno = false;
			InvalidMessage = InvalidMessage + "Check STOP 2 Altitude Field"+"\n";
		}
		if (!Utils.isNumeric(editStop3.getText().toString()))
		{
			retorno = false;
			InvalidMessage = InvalidMessage + "Check STOP 3 Altitude Field"+"\n";
		}
		
		
		
		
		// The dialog is created and shown only when at least one check failed.
		if(!retorno)
		{
			DiaBox = makeAndShowDialogBox();
			DiaBox.show();
		}	
		return retorno;
	}
	
	public void update_flight()
	{
		db.open();
		
		// The Integer.parseInt calls rely on ValidateFields having accepted these fields first;
		// this update passes no roc values.
		db.update_flight_light(idflight, editDate.getText().toString(), editQNH.getText().toString(),
				editAltimeter.getText().toString(), Integer.parseInt(editTemperature.getText().toString()), editAirplane.getText().toString(), 
				editRegistration.getText().toString(), editPilot.getText().toString(), Integer.parseInt(editFuel.getText().toString()), Integer.parseInt(editPax.getText().toString()),
				editTimestart.getText().toString(), editTimeend.getText().toString(), editTimetakeoff.getText().toString() , editTimelanding.getText().toString(),
				Integer.parseInt(editROD.getText().toString()), Integer.parseInt(editStop1.getText().toString()), Integer.parseInt(editStop2.getText().toString()), Integer.parseInt(editStop3.getText().toString()),
				CheckBoxIsflight.isChecked(), CheckBoxIsguide.isChecked() , editRemarks.getText().toString());
		
		db.close();
	}
	
	public void insert_flight()
	{
		db.open();
		
				// Unlike update_flight, the insert also stores the eighteen roc preferences,
				// defaulting to 0 when a key is unset.
				db.insert_flight(idflight, editDate.getText().toString(), editQNH.getText().toString(),
					editAltimeter.getText().toString(), Integer.parseInt(editTemperature.getText().toString()), editAirplane.getText().toString(), 
					editRegistration.getText().toString(), editPilot.getText().toString(), Integer.parseInt(editFuel.getText().toString()), Integer.parseInt(editPax.getText().toString()),
					editTimestart.getText().toString(), editTimeend.getText().toString(), editTimetakeoff.getText().toString() , editTimelanding.getText().toString(),
					prefs.getInt("roc1", 0),prefs.getInt("roc2", 0),prefs.getInt("roc3", 0),prefs.getInt("roc4", 0),prefs.getInt("roc5", 0),prefs.getInt("roc6", 0),prefs.getInt("roc7", 0),
					prefs.getInt("roc8", 0),prefs.getInt("roc9", 0),prefs.getInt("roc10", 0),prefs.getInt("roc11", 0),prefs.getInt("roc12", 0),prefs.getInt("roc13", 0),prefs.getInt("roc14", 0),
					prefs.getInt("roc15", 0),prefs.getInt("roc16", 0),prefs.getInt("roc17", 0),prefs.getInt("roc18", 0),
					Integer.parseInt(editROD.getText().toString()), Integer.parseInt(editStop1.getText().toString()), Integer.parseInt(editStop2.getText().toString()), Integer.parseInt(editStop3.getText().toString()),
					CheckBoxIsflight.isChecked(), CheckBoxIsguide.isChecked() , editRemarks.getText().toString());
		
		db.close();
	}
	
	private AlertDialog makeAndShowDialogBox() {
        AlertDialog.Builder myQuittingDialogBox = 
            new AlertDialog.Builder(this);
        myQuittingDialogBox.setTitle("Warning");
        myQuittingDialogBox.setMessage(InvalidMessage);        
        // The Ok handler is empty, so pressing it only dismisses the dialog.
        myQuittingDialogBox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {                
           
            }
        });    
            
        return myQuittingDialogBox.create();
    }     
}
