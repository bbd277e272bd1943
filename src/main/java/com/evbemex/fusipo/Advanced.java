/*
 * Shows and edits a screen of advanced settings kept as strings and two booleans in the private
 * "MyPreferences" preferences file. onCreate opens the preferences and one shared editor, and
 * every onResume rebinds the layout views and refills them from the stored values, using built-in
 * defaults for keys not yet saved. The Done button validates every field, gathers all error lines
 * into invalid_message, and then either saves and closes the screen or shows them in a dialog. The
 * Restore button writes the default values into the fields and saves them at once.
 */
package com.evbemex.fusipo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class Advanced extends Activity  implements View.OnClickListener{


 	/**
 	 * Opened once in onCreate; make_bonds reads from it each time the screen resumes.
 	 */
 	SharedPreferences prefs ;
     SharedPreferences.Editor editor ;
     DBAdapter db;
 	
 	// declare buttons
 	Button
 	buttonDone,
 	buttonRestore;

	/**
	 * Rebuilt on every click, appended to by each failing check, then read by makeAndShowDialogBox
	 * as the dialog text.
	 */
	String invalid_message ;
 	//  declare edittextboxes
 	EditText editTolerance ;
     EditText editFuelco;
     EditText editPaxco;
     EditText editLoadco;
     EditText editDAco;
     EditText editSeparation;
     EditText editIf2ff;
     EditText editPatternalt;
     EditText editCameraangle;
     EditText editScale;
     EditText editTimeinpass;
     EditText editClimbSpeed;
     EditText editGrounderror;
     EditText editCode;
     EditText editScroll;
     EditText editProjection;


 	
     //Spinners
 	Spinner spinnerCamerasetting;
     
     
     /**
      * Holds the last error dialog built in onClick so it can be shown.
      */
     AlertDialog diaBox;

 	@Override
     public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);

		setContentView(R.layout.advanced);

		prefs  = getSharedPreferences("MyPreferences", MODE_PRIVATE);
		// One editor is kept for the activity's life and shared by the unlock write in onClick and
		// by saveValues.
		editor = prefs.edit();

		// open or create the database
		db = new DBAdapter(this);

 	}
 	
 	@Override
     public void onResume() {
 		super.onResume();
 		// Binding in onResume rather than onCreate reloads every field from the stored preferences
 		// each time the screen returns, so edits that were not saved are dropped.
 		make_bonds();
 	}
	
 	 /**
 	  * Looks up each view by id, registers this activity as the click listener for both buttons,
 	  * and fills every field from preferences, falling back to the literal default when a key is
 	  * absent.
 	  */
 	 public void 		make_bonds(){

 	     editTolerance   = new EditText(this);
 	     editFuelco   = new EditText(this);
 	     editPaxco = new EditText(this);
 	     editLoadco = new EditText(this);
 	     editDAco = new EditText(this);
 	     editSeparation = new EditText(this);
 	     editIf2ff = new EditText(this);
 	     editPatternalt = new EditText(this);
 	     spinnerCamerasetting = new Spinner(this);
 	     editCameraangle = new EditText(this);
 	     editScale = new EditText(this);
 	     editTimeinpass = new EditText(this);
 	     editClimbSpeed = new EditText(this);
 	     editGrounderror = new EditText(this);
 	     editCode = new EditText(this);
 	     editScroll = new EditText(this);
 	     editProjection = new EditText(this);

		  buttonDone = new Button(this);
		  buttonRestore = new Button(this);

		  
	      // The lookups by id replace the objects created above, so the fields refer to the views
	      // in the inflated layout.
	      this.editTolerance           = (EditText) findViewById(R.id.editTolerance);
	      this.editFuelco           = (EditText) findViewById(R.id.editFuelco);
	      this.editPaxco       = (EditText) findViewById(R.id.editPaxco);
	      this.editLoadco        = (EditText) findViewById(R.id.editLoadco);
	      this.editDAco = (EditText) findViewById(R.id.editDAco);
	      this.editTimeinpass = (EditText) findViewById(R.id.editTimeinpass);
	      this.editClimbSpeed = (EditText) findViewById(R.id.editClimbSpeed);
	      this.editGrounderror = (EditText) findViewById(R.id.editGrounderror);
	      this.editCode = (EditText) findViewById(R.id.editCode);
	      this.editScroll = (EditText) findViewById(R.id.editScroll);
	      this.editProjection = (EditText) findViewById(R.id.editProjection);

	      this.editSeparation = (EditText) findViewById(R.id.editSeparation);
	      this.editIf2ff = (EditText) findViewById(R.id.editif2ff);
	      this.editPatternalt = (EditText) findViewById(R.id.editPatternalt);
	      this.spinnerCamerasetting = (Spinner) findViewById(R.id.spinnerCamerasetting);
	      this.editCameraangle = (EditText) findViewById(R.id.editCameraangle);
	      this.editScale = (EditText) findViewById(R.id.editScale);

	      

	      this.buttonDone           = (Button) findViewById(R.id.buttonDone);
	      this.buttonRestore        = (Button) findViewById(R.id.buttonRestore);

		  buttonDone.setOnClickListener(this);     
		  buttonRestore.setOnClickListener(this);  
	  
		  // set values from Shared Preferences 
		  editTolerance.setText(prefs.getString("tolerance", "0.05")) ;
		  editFuelco.setText(prefs.getString("coeffuel", "30")) ;
		  editPaxco.setText(prefs.getString("coefpax", "70")) ;
		  editLoadco.setText(prefs.getString("coefload", "85")) ;
		  editDAco.setText(prefs.getString("coefdensityaltitude", "15")) ;
		  editSeparation.setText(prefs.getString("separation", "0.015")) ;
		  editIf2ff.setText(prefs.getString("if2ff", "1")) ;
		  editPatternalt.setText(prefs.getString("patternalt", "800")) ;
		  // The camera setting is stored as spinner item text: a stored "Rotating" selects
		  // position 0, and any other value, including the missing-key default "Static", selects
		  // position 1.
		  if (prefs.getString("camerasetting", "Static").equals("Rotating")) 
		                                                  spinnerCamerasetting.setSelection(0);
		  else spinnerCamerasetting.setSelection(1);
		  editCameraangle.setText(prefs.getString("cameraangle", "0")) ;
		  editScale.setText(prefs.getString("scale", "1")) ;
		  editTimeinpass.setText(prefs.getString("timeinpass", "1.0")) ;
		  editClimbSpeed.setText(prefs.getString("climbspeed", "85")) ;
		  editGrounderror.setText(prefs.getString("grounderror", "0")) ;
		  // The two booleans are shown as editable Y/N text; a missing key shows "Y" because the
		  // default is true.
		  if (prefs.getBoolean("scrollmap", true)) editScroll.setText("Y");
		  else editScroll.setText("N");
		  if (prefs.getBoolean("projection", true)) editProjection.setText("Y");
		  else editProjection.setText("N");
		  // The code field always starts empty, so an earlier entry is never shown again.
		  editCode.setText("");



 	 
	}
	
	@Override
	public void onClick(View v) {
		// Every check runs even after one fails, so the user sees all problems together; if both
		// tolerance and pattern altitude fail, the message holds two lines.
		boolean valido = true;
		// Reset on every click so messages from an earlier failed attempt do not build up.
		invalid_message = new String();
		// These three pieces are joined in the order 1, 2, 3 for the comparison with the code
		// field when Done passes validation.
		String piece1 =new String("cit") ;
		String piece3=new String("ia69") ;
		String piece2=new String("abr") ;

		// The two id checks are separate ifs; one click matches at most one of them.
		if((v.getId() == R.id.buttonDone))
	      {
	    		// validate numbers
	    		if (!Utils.valida_decimal(this.editTolerance.getText().toString()))  { valido = false; invalid_message += "TOLERANCE must be a valid number" + "\n"; }
	    		if (!Utils.isNumeric(this.editFuelco.getText().toString())) { valido = false; invalid_message += "FUEL COEFICIENT must be a valid integer" + "\n"; }
	    		if (!Utils.isNumeric(this.editPaxco.getText().toString())) { valido = false; invalid_message += "PAX COEFICIENT must be a valid integer" + "\n"; }
	    		if (!Utils.isNumeric(this.editLoadco.getText().toString())) { valido = false; invalid_message += "LOAD COEFICIENT must be a valid integer" + "\n"; }
	    		if (!Utils.isNumeric(this.editDAco.getText().toString())) { valido = false; invalid_message += "QNH COEFICIENT must be a valid integer" + "\n"; }
	    		if (!Utils.valida_decimal(this.editSeparation.getText().toString())) { valido = false; invalid_message += "SEPARATION must be a valid number" + "\n"; }
	    		if (!Utils.valida_decimal(this.editIf2ff.getText().toString())) { valido = false; invalid_message += "DISTANCE IF to FF must be a valid number" + "\n"; }
	    		if (!Utils.isNumeric(this.editPatternalt.getText().toString())) { valido = false; invalid_message += "PATTERN ALTITUDE must be a valid integer" + "\n"; }
	    		if (!Utils.isNumeric(this.editCameraangle.getText().toString()))  { valido = false; invalid_message += "CAMERA ANGLE must be between 0 and 30 (degrees)" + "\n"; }
	    		if (!Utils.valida_decimal(this.editScale.getText().toString()))  { valido = false; invalid_message += "SCALE must be a valid number between 0.5 and 1.5" + "\n"; }
	    		if (!Utils.valida_decimal(this.editTimeinpass.getText().toString()))  { valido = false; invalid_message += "TIME IN PASS must be a valid number between 0.5 and 2.0" + "\n"; }
	    		if (!Utils.isNumeric(this.editClimbSpeed.getText().toString())) { valido = false; invalid_message += "DEFAULT CLIMB SPEED must be a valid number (Knots) " + "\n"; }
	    		if (!Utils.isNumeric(this.editGrounderror.getText().toString())) { valido = false; invalid_message += "GROUND LEVEL ERROR must be a valid number" + "\n"; }
	    		// Accepts exactly four spellings, upper or lower case Y or N; surrounding spaces
	    		// or words such as "yes" fail.
	    		if (!this.editScroll.getText().toString().equals("Y") && !this.editScroll.getText().toString().equals("y")     // not correct Y/N  
	    		   && !this.editScroll.getText().toString().equals("N") && !this.editScroll.getText().toString().equals("n")) 
	    		{ valido = false; invalid_message += "MAP SCROLL must be Y/N" + "\n"; }
	    		if (!this.editProjection.getText().toString().equals("Y") && !this.editProjection.getText().toString().equals("y")     // not correct Y/N  
	    		   && !this.editProjection.getText().toString().equals("N") && !this.editProjection.getText().toString().equals("n")) 
	    		{ valido = false; invalid_message += "HEADING PROJECTION must be Y/N" + "\n"; }
	    		
	    		// Nothing is saved unless every field passed.
	    		if ( valido  )
				{
					// The code is checked only after all fields are valid; on a match "version"
					// becomes "unlimited" and is committed before the other values are saved.
					if (this.editCode.getText().toString().equals(piece1 + piece2 + piece3))	{
						editor.putString("version","unlimited");
						editor.commit();
						Toast.makeText(getApplication(), "Version freed. Usage limitation wiped"  , Toast.LENGTH_LONG).show();
					}
	    			// saveValues commits first, then finish closes the screen, so the values are
	    			// written before the activity goes away.
	    			saveValues();
	    			finish();
				}
	    		else {
	    			// The dialog is built fresh from the current invalid_message each time
	    			// validation fails; the screen stays open for correction.
	    			diaBox = makeAndShowDialogBox() ;
	    			diaBox.show();
	    		}
	      }
		  // Restore skips validation and saves at once, but leaves the screen open, unlike Done.
		  if((v.getId() == R.id.buttonRestore))
	      {
		     
			  this.editTolerance.setText("0.05");
			  this.editFuelco.setText("30");
			  this.editPaxco.setText("70");
			  this.editLoadco.setText("85");
			  this.editDAco.setText("15");
			  this.editSeparation.setText("0.015");
			  this.editIf2ff.setText("1");
			  this.editPatternalt.setText("800");
			  // Position 1 matches the selection make_bonds uses for any value other than
			  // "Rotating".
			  this.spinnerCamerasetting.setSelection(1);
			  this.editCameraangle.setText("0");
			  this.editScale.setText("1");
			  this.editTimeinpass.setText("1.0");
			  this.editClimbSpeed.setText("85");
			  this.editGrounderror.setText("0");
			  // Restore sets map scroll to "N", while a missing key in make_bonds shows "Y".
			  this.editScroll.setText("N");
			  this.editProjection.setText("Y");
			  
			  saveValues();
	      }
	   
	}
	/**
	 * Copies every field into the shared editor and commits once; callers reach it only after
	 * validation or after Restore has filled in the defaults.
	 */
	public void saveValues() {
		  editor.putString("tolerance", this.editTolerance.getText().toString());
		  editor.putString("coeffuel", this.editFuelco.getText().toString());
		  editor.putString("coefpax", this.editPaxco.getText().toString());
		  editor.putString("coefload", this.editLoadco.getText().toString());
		  editor.putString("coefdensityaltitude", this.editDAco.getText().toString());
		  editor.putString("separation", this.editSeparation.getText().toString());
		  editor.putString("if2ff", this.editIf2ff.getText().toString());
		  editor.putString("patternalt", this.editPatternalt.getText().toString());
		  // Stores the text of the selected spinner item rather than its index, which make_bonds
		  // later compares with "Rotating".
		  editor.putString("camerasetting", this.spinnerCamerasetting.getItemAtPosition(this.spinnerCamerasetting.getSelectedItemPosition()).toString());
		  editor.putString("cameraangle", this.editCameraangle.getText().toString());
		  editor.putString("scale", this.editScale.getText().toString());
		  editor.putString("timeinpass", this.editTimeinpass.getText().toString());
		  editor.putString("climbspeed", this.editClimbSpeed.getText().toString());
		  editor.putString("grounderror", this.editGrounderror.getText().toString());
		  // Only "Y" or "y" gives true; any other text, such as "n", stores false, so this relies
		  // on the validation in onClick.
		  if (this.editScroll.getText().toString().equals("Y") || this.editScroll.getText().toString().equals("y"))  // correct Y/N   
			  editor.putBoolean("scrollmap", true);
		  else  editor.putBoolean("scrollmap", false);

		  if (this.editProjection.getText().toString().equals("Y") || this.editProjection.getText().toString().equals("y"))  // correct Y/N   
			  editor.putBoolean("projection", true);
		  else  editor.putBoolean("projection", false);
				  
		  // commit writes all the queued values together and blocks until the write is done.
		  editor.commit();
	}

	
	/**
	 * Only builds the dialog; onClick calls show() on the result.
	 */
	private AlertDialog makeAndShowDialogBox() 
	{
		   AlertDialog.Builder myQuittingDialogBox = new AlertDialog.Builder
		   (this);
			   // set the title
		   myQuittingDialogBox.setTitle("Invalid Input. Check...");
		   // set the message to display
		   myQuittingDialogBox.setMessage(invalid_message);


		   // set the 'Ok' button
		   myQuittingDialogBox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		   // The empty handler is enough because the dialog's positive button closes the dialog
		   // itself.
		   public void onClick(DialogInterface dialog, int whichButton) {
		     	  }
		       });
		   
		   // The returned dialog is not shown yet.
		   return myQuittingDialogBox.create();
		   	}
	

	
}
