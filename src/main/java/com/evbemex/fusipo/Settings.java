/*
 * An Android settings screen that edits flight settings kept in one shared preferences file. Each
 * time the screen resumes, make_bonds binds the layout's widgets, fills the mode and
 * flight-template spinners from the database, and loads stored values, or defaults, into every
 * field. Pressing Done checks each field through Utils and gathers all failures into one message.
 * If every check passes, all values are written with a single commit and the screen closes;
 * otherwise the message is shown in a dialog. The Advanced and Simulator buttons start other
 * activities on top of this one.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * The activity is itself the click listener for its three buttons, and onClick tells them apart by
 * view id.
 */
public class Settings extends Activity implements View.OnClickListener {
	//declare the variables to access preferences
	SharedPreferences prefs;
    /**
     * Created once in onCreate and reused, so puts from earlier clicks stay pending until the next
     * commit.
     */
    SharedPreferences.Editor editor;
	
    //declare the variables for UI elements, edit boxes, check box spinner, buttons
	EditText editDiameter,editLocx,editLocy,editMetar,editAirplane,editPilot;
    EditText editRegistration,editEmail,editSampling,editAltitude;
    Spinner spinnerMode,spinnerTemplateflight;
    Button buttonDone,buttonAdvanced,buttonSim;
    CheckBox checkTrail;
    /**
     * Holds a stored spinner value read from preferences while its position is looked up.
     */
    String tmp;
  
    //temporary values
    AlertDialog diaBox;
    /**
     * Rebuilt on every click; makeAndShowDialogBox reads it, so it must be filled before the
     * dialog is built.
     */
    String invalid_message;
    
    //declare database access to read values
    DBAdapter db;
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.settings);

        prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE); 
        editor = prefs.edit();
        // Created here but opened only while the spinners are filled in make_bonds.
        db = new DBAdapter(this);
	
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Binding in onResume means that returning from Advanced or Simulator reloads the spinners
    	// and fields from the database and preferences, which discards any unsaved edits.
    	make_bonds();
    }
    
    
    public void make_bonds(){       
		// These widgets are replaced right away by the findViewById results below, so only the
		// layout's views are ever used.
		editDiameter=new EditText(this);
    	editLocx=new EditText(this);
    	editLocy=new EditText(this);
    	editMetar=new EditText(this);
    	editAirplane=new EditText(this);
    	editPilot=new EditText(this);
    	editRegistration=new EditText(this);
    	editEmail=new EditText(this);
    	editSampling=new EditText(this);
    	spinnerMode=new Spinner(this);
    	spinnerTemplateflight= new Spinner(this);
    	buttonDone=new Button(this);
    	buttonAdvanced=new Button(this);
    	buttonSim=new Button(this);
    	checkTrail= new CheckBox(this);
    	editAltitude=new EditText(this);
    	
    	editDiameter=(EditText)findViewById(R.id.editDiameter);
    	editLocx=(EditText)findViewById(R.id.editLocx);
    	editLocy=(EditText)findViewById(R.id.editLocy);
    	editMetar=(EditText)findViewById(R.id.editMetar);
    	editAirplane=(EditText)findViewById(R.id.editAirplane);
    	editPilot=(EditText)findViewById(R.id.editPilot);
    	editRegistration=(EditText)findViewById(R.id.editRegistration);
    	editEmail=(EditText)findViewById(R.id.editEmail);
    	editSampling=(EditText)findViewById(R.id.editSampling);
    	editAltitude=(EditText)findViewById(R.id.editAltitude);
    	spinnerMode=(Spinner)findViewById(R.id.spinnerMode);
    	spinnerTemplateflight=(Spinner)findViewById(R.id.spinnerTemplateflight);
    	buttonDone=(Button)findViewById(R.id.buttonDone);
    	buttonDone.setOnClickListener(this);
    	
    	buttonAdvanced=(Button)findViewById(R.id.buttonAdvanced);
    	buttonAdvanced.setOnClickListener(this);
    	
    	buttonSim=(Button)findViewById(R.id.buttonSim);
    	buttonSim.setOnClickListener(this);
    	
    	checkTrail=(CheckBox)findViewById(R.id.checkTrail);
    	
    	
    	// The spinners must be filled before obten_posicion runs, because it searches their
    	// adapter items; an empty table leaves a spinner empty, and the lookup then returns 0.
    	db.open();
    	load_listbox_mode();
    	load_listbox_template_flight();
    	db.close();
    	
 
    	//fill in the form fields
    	editDiameter.setText(prefs.getString("diameter", "4")); 
    	editLocx.setText(prefs.getString("locx","37.29533"));
    	editLocy.setText(prefs.getString("locy", "-6.16250"));
    	editMetar.setText(prefs.getString("metar", "LEZL"));
    	editAirplane.setText(prefs.getString("airplane", "C182"));
    	editPilot.setText(prefs.getString("pilot", "SELF"));
    	editRegistration.setText(prefs.getString("registration", "EC-JPT"));
    	editEmail.setText(prefs.getString("email", "nobody@nomail.com"));
    	editSampling.setText(prefs.getString("sampling", "2"));
    	editAltitude.setText(prefs.getString("airfieldaltitude","148"));
    	
    	tmp = new String();
    	tmp=prefs.getString("mode", "Choose from list below");
    	// The default text matches no mode, so a mode that was never saved selects the first item.
    	spinnerMode.setSelection(obten_posicion(spinnerMode,tmp));
    	
    	tmp=prefs.getString("templateflight", "1");
    	spinnerTemplateflight.setSelection(obten_posicion(spinnerTemplateflight,tmp));
    	
    	// The trail box starts checked until a value has been saved.
    	checkTrail.setChecked(prefs.getBoolean("trail",true));

    	    	
    }

    //launch only when user press a button
  	@Override
  	public void onClick(View v){
  		// Starts true, and any failing check clears it; the checks never stop early, so the dialog
  		// lists every problem, one per line.
  		boolean valido=true;
  		invalid_message=new String();
  		
  		        
  	    if(v.getId() == R.id.buttonDone) {
  	    	
  	    	//DIAMETER EDIT BOX
    		if(!Utils.valida_decimal(editDiameter.getText().toString())){
    			valido=false;
    			invalid_message=invalid_message + "DIAMETER must be a valid number"+"\n";
    		}
    		
    		//LAT
    		if (!Utils.validaCoordinates(editLocx.getText().toString())){
    			valido=false;
    			invalid_message=invalid_message + "Check LATITUDE format. Must be a valid decimal number" + "\n";
    		}
    		
    		//LON
    		if (!Utils.validaCoordinates(editLocy.getText().toString())){
    			valido=false;
    			invalid_message=invalid_message + "Check LONGITUDE format. Must be a valid decimal number" + "\n";
    		}
    		
    		//METAR
    		if (!Utils.valida_ICAO4(editMetar.getText().toString())){
    			valido=false;
    			invalid_message=invalid_message + "Check METAR format. ICAO four chars code accepted" + "\n";
    		}
    		
    		//AIRPLANE
    		if (!Utils.valida_ICAO4(editAirplane.getText().toString())){
    			valido=false;
    			invalid_message=invalid_message + "Check AIRPLANE model format. ICAO four chars code accepted" + "\n";
    		}
    		
    		//PILOT
    		if(editPilot.getText().toString().length()==0){
    			valido=false;
    			invalid_message=invalid_message + "Check PILOT name." + "\n";
    		}
    		
    		//REGISTRATION
    		if(editRegistration.getText().toString().length()==0){
    			valido=false;
    			invalid_message=invalid_message + "Check REGISTRATION field." + "\n";
    		}
    		
    		//EMAIL
    		if (!Utils.validaEmail(editEmail.getText().toString())){
    			valido=false;
    			invalid_message=invalid_message + "Check EMAIL format" + "\n";
    		}
    		
    		//ALTITUDE
    		if(!Utils.isNumeric(editAltitude.getText().toString())){
    			valido=false;
    			invalid_message=invalid_message + "Check ALTITUDE format" + "\n";
    		}
    		
    		//SAMPLING
    		if(!Utils.isNumeric(editSampling.getText().toString())){
    			valido=false;
    			invalid_message=invalid_message + "Check SAMPLING format" + "\n";
    		}else if(Integer.parseInt(editSampling.getText().toString())<1 || Integer.parseInt(editSampling.getText().toString())>30){
    			valido=false;
    			invalid_message=invalid_message + "Check SAMPLING interval. Enter in valid number between 1 and 30" + "\n";
    		}
    		    		
    		//if everything is OK
      	  	if(valido){
      	  		//write everything in preferences
      		    editor.putString("diameter", editDiameter.getText().toString());
      		    editor.putString("locx", editLocx.getText().toString());
      		    editor.putString("locy", editLocy.getText().toString());
      		    editor.putString("metar", editMetar.getText().toString());
      		    editor.putString("airplane", editAirplane.getText().toString());
      		    editor.putString("pilot", editPilot.getText().toString());
      		    editor.putString("registration", editRegistration.getText().toString());
      		    editor.putString("email", editEmail.getText().toString());
      		    editor.putString("sampling", editSampling.getText().toString());
      		    editor.putString("airfieldaltitude", editAltitude.getText().toString());
      		    // The item text is stored, not its position. A reordered list still restores the
      		    // same entry on the next load, but an entry whose text (a template's id) changed
      		    // falls back to position 0.
      		    editor.putString("mode", spinnerMode.getItemAtPosition(spinnerMode.getSelectedItemPosition()).toString());
      		    // With no templates there is no selected item to read, so the previously stored id
      		    // is kept.
      		    if (spinnerTemplateflight.getCount()>0) editor.putString("templateflight", spinnerTemplateflight.getItemAtPosition(spinnerTemplateflight.getSelectedItemPosition()).toString());
      		    editor.putBoolean("trail", checkTrail.isChecked());
 
      		    // Nothing reaches the preferences file unless every check passed; commit writes
      		    // all keys together before the screen closes.
      		    editor.commit();
      		    //exit the menu
      	  		this.finish();
      	  	}else{
      	  		//print errors in user friendly way, using a dialog 
      	  		diaBox=makeAndShowDialogBox();
      	  		// The screen stays open behind the dialog, so the user can correct the fields and
      	  		// press Done again.
      	  		diaBox.show();
      	  	}
      	  	
      	}
  	    
  	    //if the user press the advanced button
  	    if(v.getId() == R.id.buttonAdvanced) {
  	    	// Started on top of this screen; when the user comes back, onResume runs make_bonds
  	    	// again.
  	    	Intent  i = new Intent (this,Advanced.class);
  	        startActivity(i);
  	    }
  	    
  	  //if the user press the simulator button
	    if(v.getId() == R.id.buttonSim) {
	    	Intent  i = new Intent (this,Simulator.class);
	        startActivity(i);
	    }
  	    
  	}

  	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  				
  	}

  	public void onTextChanged(CharSequence s, int start, int before, int count) {

  	}
  	 
	    /**
	     * Returns the index of the last item whose text before the first "/" equals that of s, or 0
	     * when nothing matches or the spinner is empty, so a stored value absent from the list
	     * selects the first item. Modes hold no "/" and match whole; template items read like
	     * "3//C182//Q1013//..." and match by their id, so the default "1" and a label written by
	     * the NEW page find their template.
	     */
	    public int obten_posicion(Spinner sp, String s){
	    	int maximo=sp.getCount();
	    	String tmp;
	    	
	    	int retorno=0;
	    	
	    	// There is no break, so when ids repeat the last match wins. For example, with items
	    	// "1//…" and "3//…", a stored "3" returns 1.
	    	for(int i=0;i<maximo; i++){
	    		tmp=sp.getItemAtPosition(i).toString();
	    		if(MapPageAdapter.Algoritmos.getIdFlight(s).equals(MapPageAdapter.Algoritmos.getIdFlight(tmp))){
	    			retorno=i;
	    		}
	    	}
	    	
	    	return retorno;
	    }
	    

  	/**
  	 * Each mode row supplies its column 2 as display text. The array is sized by the cursor count,
  	 * so each row fills one slot in order.
  	 */
  	public void load_listbox_mode(){
	 	
   		int i=0;
    	db.open();
    	Cursor mCursor;
    	mCursor=db.getModesCursor(); 
    	
    	String[] elementos= new String[mCursor.getCount()];
        
    	// On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop is skipped
    	// and the spinner gets an empty adapter.
    	mCursor.moveToFirst();
    	 
       	while (mCursor.isAfterLast() == false) {
    	        elementos[i]=mCursor.getString(2);
    	        i++;
    	        mCursor.moveToNext();
    	       }
       	mCursor.close();
       	         	
       	ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, elementos);  
       	spinnerMode.setAdapter(adapter1);     	
   }
   
   /**
    * Builds one label per template as id, airplane, "Q" plus QNH, date and pilot, joined by "//".
    * For id 3, airplane C182 and QNH 1013, the label begins "3//C182//Q1013//". The id must come
    * first, because obten_posicion and the stored "templateflight" value compare only that leading
    * part.
    */
   public void load_listbox_template_flight(){
	 	
  		int i=0;
   		db.open();
   		Cursor mCursor;
   		mCursor=db.getTemplatesCursor(); 
   	
   		String[] elementos= new String[mCursor.getCount()];
        
   		mCursor.moveToFirst();
   	 
   		while (mCursor.isAfterLast() == false) {
   	        // Columns are looked up by name here, unlike the mode loader, which uses a fixed
   	        // index.
   	        elementos[i]=          	Integer.toString(mCursor.getInt(mCursor.getColumnIndex("IDFLIGHT")))+"//"+
   	        						mCursor.getString(mCursor.getColumnIndex("AIRPLANE"))+"//"+
   	        						"Q"+mCursor.getString(mCursor.getColumnIndex("QNH"))+"//"+
   	        						mCursor.getString(mCursor.getColumnIndex("DATE"))+"//"+
   	        						mCursor.getString(mCursor.getColumnIndex("PILOT")) ;
   	    
   	    i++;
   	    mCursor.moveToNext();
   	       }
   		mCursor.close();
   	
   	         	
   		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, elementos);  
       	spinnerTemplateflight.setAdapter(adapter1);	
  }

  	/**
  	 * Only builds the dialog from the current invalid_message and returns it; the caller shows it.
  	 */
  	private AlertDialog makeAndShowDialogBox(){
  	    AlertDialog.Builder myQuittingDialogBox = new AlertDialog.Builder(this);
  	    myQuittingDialogBox.setTitle("Invalid Input. Check...");                    
  	    myQuittingDialogBox.setMessage(invalid_message);
  	    //set functions Ok
  	    myQuittingDialogBox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
  	        @Override
  	        public void onClick(DialogInterface dialog, int whichButton) {
   	        	//nothing
  	        	}
  	    });

  	return myQuittingDialogBox.create();

  	}
}
