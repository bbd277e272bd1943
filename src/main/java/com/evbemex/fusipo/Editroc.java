/*
 * Lets the user edit eighteen numeric ROC values, either for one stored flight row or for a
 * default profile kept in shared preferences. onCreate reads the flight id and mode from the
 * launching intent, binds the views and then calls load_values, which fills the fields from the
 * flight row in "edit" mode and with zeros otherwise. Pressing Done runs ValidateFields; on
 * success SaveClimb writes the values back to the same place they came from and the activity
 * finishes, and on failure a warning dialog is shown. The mode field chooses between database and
 * preferences in both loading and saving.
 */
package com.evbemex.fusipo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Editroc extends Activity implements View.OnClickListener  {
	/**
	 * Field N shows column ROCN of the flight row in edit mode and preference key "rocN"
	 * otherwise.
	 */
	EditText editROC1, editROC2, editROC3, editROC4, editROC5, editROC6, editROC7, editROC8, editROC9, editROC10;
	EditText editROC11, editROC12, editROC13, editROC14, editROC15, editROC16, editROC17, editROC18;
	AlertDialog DiaBox;
	/**
	 * Preferences file "MyPreferences", which holds the default profile written when mode is not
	 * "edit".
	 */
	SharedPreferences Prefs;
    SharedPreferences.Editor editor;
	Button buttonDone, buttonDiscard;
	/**
	 * Intent extra that picks the data source; any value other than "edit" means the preferences
	 * profile.
	 */
	String mode;
	/**
	 * Row key used both to read the flight and in the WHERE clause of the update; Bundle.getInt
	 * gives 0 when the extra is absent.
	 */
	int idflight;
	/**
	 * Opened and closed around each read or write rather than kept open for the activity's
	 * lifetime.
	 */
	DBAdapter db;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.editroc);
			Prefs = getSharedPreferences("MyPreferences",MODE_PRIVATE);
		    editor = Prefs.edit();
			
			Bundle extras = getIntent().getExtras();
		    idflight=extras.getInt("idflight");
		    mode = extras.getString("mode"); //"edit" loads an existing flight
		    
		    // Must run before load_values, because loading writes text into the fields bound here.
		    make_bonds();
		    
			// The adapter has to exist before load_values, which opens it in edit mode.
			db = new DBAdapter(this);
			load_values();
		}
	
		/**
		 * Only reached when mode is not "edit", so a new profile starts with "0" in all eighteen
		 * fields, the value the warning dialog asks for when an altitude is not reached.
		 */
		public void blank_profile() {
			//Fills every field with zero
			editROC1.setText("0"); editROC2.setText("0"); editROC3.setText("0"); editROC4.setText("0"); editROC5.setText("0");
			editROC6.setText("0"); editROC7.setText("0"); editROC8.setText("0"); editROC9.setText("0"); editROC10.setText("0"); 
			editROC11.setText("0"); editROC12.setText("0"); editROC13.setText("0"); editROC14.setText("0"); editROC15.setText("0"); 
			editROC16.setText("0"); editROC17.setText("0"); editROC18.setText("0");
		}
		
		public void make_bonds() {
			//binds the GUI with the code
			editROC1 = new EditText(this); editROC1 = (EditText) findViewById(R.id.editROC1);
			editROC2 = new EditText(this); editROC2 = (EditText) findViewById(R.id.editROC2);
			editROC3 = new EditText(this); editROC3 = (EditText) findViewById(R.id.editROC3);
			editROC4 = new EditText(this); editROC4 = (EditText) findViewById(R.id.editROC4);
			editROC5 = new EditText(this); editROC5 = (EditText) findViewById(R.id.editROC5);
			editROC6 = new EditText(this); editROC6 = (EditText) findViewById(R.id.editROC6);
			editROC7 = new EditText(this); editROC7 = (EditText) findViewById(R.id.editROC7);
			editROC8 = new EditText(this); editROC8 = (EditText) findViewById(R.id.editROC8);
			editROC9 = new EditText(this); editROC9 = (EditText) findViewById(R.id.editROC9);
			editROC10 = new EditText(this); editROC10 = (EditText) findViewById(R.id.editROC10);
			editROC11 = new EditText(this); editROC11 = (EditText) findViewById(R.id.editROC11);
			editROC12 = new EditText(this); editROC12 = (EditText) findViewById(R.id.editROC12);
			editROC13 = new EditText(this); editROC13 = (EditText) findViewById(R.id.editROC13);
			editROC14 = new EditText(this); editROC14 = (EditText) findViewById(R.id.editROC14);
			editROC15 = new EditText(this); editROC15 = (EditText) findViewById(R.id.editROC15);
			editROC16 = new EditText(this); editROC16 = (EditText) findViewById(R.id.editROC16);
			editROC17 = new EditText(this); editROC17 = (EditText) findViewById(R.id.editROC17);
			editROC18 = new EditText(this); editROC18 = (EditText) findViewById(R.id.editROC18);
			// Both buttons share this activity as listener, and onClick tells them apart by view
			// id.
			buttonDone = (Button) findViewById(R.id.buttonDone); buttonDone.setOnClickListener(this);
			buttonDiscard = (Button) findViewById(R.id.buttonDiscard); buttonDiscard.setOnClickListener(this);	
		}
		
		public void load_values() {
			//If it is editing something already existing, loads it.
			//If not, loads the blank profile (generated above)
			if (mode.equals("edit")) {
				db.open();
				// A null cursor is treated as a missing flight; the fields then keep whatever text
				// the layout gives them.
				Cursor c = db.getFlight(idflight);
				if (c==null) {
					Toast.makeText(this, "Error. Flight does not exist", Toast.LENGTH_SHORT).show();
				} else {
					// Columns are looked up by name, so column order in the query does not matter,
					// only that each ROC1 to ROC18 name is present.
					editROC1.setText(c.getString(c.getColumnIndex("ROC1")));
					editROC2.setText(c.getString(c.getColumnIndex("ROC2")));
					editROC3.setText(c.getString(c.getColumnIndex("ROC3")));
					editROC4.setText(c.getString(c.getColumnIndex("ROC4")));
					editROC5.setText(c.getString(c.getColumnIndex("ROC5")));
					editROC6.setText(c.getString(c.getColumnIndex("ROC6")));
					editROC7.setText(c.getString(c.getColumnIndex("ROC7")));
					editROC8.setText(c.getString(c.getColumnIndex("ROC8")));
					editROC9.setText(c.getString(c.getColumnIndex("ROC9")));
					editROC10.setText(c.getString(c.getColumnIndex("ROC10")));
					editROC11.setText(c.getString(c.getColumnIndex("ROC11")));
					editROC12.setText(c.getString(c.getColumnIndex("ROC12")));
					editROC13.setText(c.getString(c.getColumnIndex("ROC13")));
					editROC14.setText(c.getString(c.getColumnIndex("ROC14")));
					editROC15.setText(c.getString(c.getColumnIndex("ROC15")));
					editROC16.setText(c.getString(c.getColumnIndex("ROC16")));
					editROC17.setText(c.getString(c.getColumnIndex("ROC17")));
					editROC18.setText(c.getString(c.getColumnIndex("ROC18")));
					c.close();
				}
				// Runs whether or not the flight was found, so the adapter is closed on both
				// branches.
				db.close();
			} else {
				blank_profile();
			}
		}
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.buttonDone) {
				// Saving and finishing happen only when every field passes validation.
				if ( ValidateFields()  ) {
					SaveClimb();
					this.finish();
				} else {
					// A new dialog is built on each failed attempt; the activity stays open so the
					// user can correct the fields.
					DiaBox = makeAndShowDialogBox ();
					DiaBox.show();
				}						
			}
			// Discard finishes without calling SaveClimb, so any edits are dropped.
			if(v.getId()==R.id.buttonDiscard) {	this.finish(); }					
		}
		
		public boolean ValidateFields() {
			boolean retorno;
			// Every field must pass Utils.isNumeric; because && short-circuits, the check stops at
			// the first field that fails.
			if (  Utils.isNumeric(editROC1.getText().toString())
					&& Utils.isNumeric(editROC1.getText().toString()) 
					&& Utils.isNumeric(editROC2.getText().toString()) 
					&& Utils.isNumeric(editROC3.getText().toString()) 
					&& Utils.isNumeric(editROC4.getText().toString()) 
					&& Utils.isNumeric(editROC5.getText().toString()) 
					&& Utils.isNumeric(editROC6.getText().toString()) 
					&& Utils.isNumeric(editROC7.getText().toString()) 
					&& Utils.isNumeric(editROC8.getText().toString()) 
					&& Utils.isNumeric(editROC9.getText().toString())
					&& Utils.isNumeric(editROC10.getText().toString()) 
					&& Utils.isNumeric(editROC11.getText().toString()) 
					&& Utils.isNumeric(editROC12.getText().toString()) 
					&& Utils.isNumeric(editROC13.getText().toString()) 
					&& Utils.isNumeric(editROC14.getText().toString()) 
					&& Utils.isNumeric(editROC15.getText().toString())
					&& Utils.isNumeric(editROC16.getText().toString()) 
					&& Utils.isNumeric(editROC17.getText().toString()) 
					&& Utils.isNumeric(editROC18.getText().toString()) ) { 
				retorno=true; } else { retorno=false; }
			return retorno;
		}
				
		public void SaveClimb(){
			if (mode.equals("edit")) {
				db.open();
				// Field text goes into the statement unquoted, so each value lands as a plain
				// literal; for example a field holding "250" yields "ROC1 = 250", and the WHERE
				// clause limits the update to the row for idflight.
				String sql="UPDATE FLIGHTS SET ROC1 = " + editROC1.getText().toString() 
						+ ", ROC2 = " + editROC2.getText().toString() 
						+ ", ROC3 = " + editROC3.getText().toString() 
						+ ", ROC4 = " + editROC4.getText().toString() 
						+ ", ROC5 = " + editROC5.getText().toString()
						+ ", ROC6 = " + editROC6.getText().toString()
						+ ", ROC7 = " + editROC7.getText().toString()
						+ ", ROC8 = " + editROC8.getText().toString()
						+ ", ROC9 = " + editROC9.getText().toString()
						+ ", ROC10 = " + editROC10.getText().toString()
						+ ", ROC11 = " + editROC11.getText().toString()
						+ ", ROC12 = " + editROC12.getText().toString()
						+ ", ROC13 = " + editROC13.getText().toString()
						+ ", ROC14 = " + editROC14.getText().toString()
						+ ", ROC15 = " + editROC15.getText().toString()
						+ ", ROC16 = " + editROC16.getText().toString()
						+ ", ROC17 = " + editROC17.getText().toString()
						+ ", ROC18 = " + editROC18.getText().toString()
						+" WHERE IDFLIGHT = " + Integer.toString(idflight);
				// The statement is passed to the adapter's generic execution method, so no rows or
				// count come back here.
				db.generic_exec(sql);
				db.close();
			} else {
				// Keys are lower-case "roc1" to "roc18", unlike the upper-case column names;
				// Integer.parseInt accepts only an optional sign and decimal digits within int
				// range and throws NumberFormatException for other text such as "2.5".
				editor.putInt("roc1", Integer.parseInt(editROC1.getText().toString()));
				editor.putInt("roc2", Integer.parseInt(editROC2.getText().toString()));
				editor.putInt("roc3", Integer.parseInt(editROC3.getText().toString()));
				editor.putInt("roc4", Integer.parseInt(editROC4.getText().toString()));
				editor.putInt("roc5", Integer.parseInt(editROC5.getText().toString()));
				editor.putInt("roc6", Integer.parseInt(editROC6.getText().toString()));
				editor.putInt("roc7", Integer.parseInt(editROC7.getText().toString()));
				editor.putInt("roc8", Integer.parseInt(editROC8.getText().toString()));
				editor.putInt("roc9", Integer.parseInt(editROC9.getText().toString()));
				editor.putInt("roc10", Integer.parseInt(editROC10.getText().toString()));
				editor.putInt("roc11", Integer.parseInt(editROC11.getText().toString()));
				editor.putInt("roc12", Integer.parseInt(editROC12.getText().toString()));
				editor.putInt("roc13", Integer.parseInt(editROC13.getText().toString()));
				editor.putInt("roc14", Integer.parseInt(editROC14.getText().toString()));
				editor.putInt("roc15", Integer.parseInt(editROC15.getText().toString()));
				editor.putInt("roc16", Integer.parseInt(editROC16.getText().toString()));
				editor.putInt("roc17", Integer.parseInt(editROC17.getText().toString()));
				editor.putInt("roc18", Integer.parseInt(editROC18.getText().toString()));
				// All eighteen puts are written together here by commit, before onClick finishes
				// the activity.
				editor.commit();
			}
		}
		
		//Warning dialog shown when validation fails
		private AlertDialog makeAndShowDialogBox () {
			// Built against this activity so the dialog appears over the edit screen.
			AlertDialog.Builder myQuittingDialogBox = new AlertDialog.Builder (Editroc.this);
	        myQuittingDialogBox.setTitle("Warning");
	        myQuittingDialogBox.setMessage("Check Input fields. Numerics are required and zero if altitude is not reached");
	        // The listener does nothing, so pressing Ok only dismisses the dialog and leaves the
	        // fields as they were.
	        myQuittingDialogBox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	        });
	        
	        // Returns the dialog without showing it; onClick calls show on the result.
	        return myQuittingDialogBox.create();
		}	
}
