package com.evbemex.fusipo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;


// for managing the flights. Showing the Flights or the Flight templates
// Add a button for deleting them, with a dialog box for confirmation
// Add the edit button. It will go to the editflight Activity
// The Create button needs to create a flight {date,id,etc}
public class FlightsManagement extends Activity implements View.OnClickListener {
	//define objects for the activity
	ListView GV;
	DBAdapter db;
	String chosen;
	/**
	 * Only one row can be marked. Edit and Delete act on idflight and require this flag.
	 */
	boolean pulsado=false;
	int ultimo;
	int color_anterior;
	long ultimo_pulsado;
	int idflight;
	AlertDialog DiaBox;
	String[] Sitems;
	CheckBox CheckedOnlytemplates;
	Button buttonEdit;
	Button buttonDelete;
	Button buttonCreate;
	Button buttonRefresh;
	SharedPreferences prefs;					// file and methos for the preferences
    SharedPreferences.Editor e;					// to be able to use and store them
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flightsmanagement);
		// get the preferences
		prefs = this.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        e = prefs.edit();
		buttonEdit = new Button(this);
		buttonEdit=(Button) findViewById(R.id.buttonEdit);
		buttonEdit.setOnClickListener(this);
		buttonDelete = new Button(this);
		buttonDelete=(Button) findViewById(R.id.buttonDelete);
		buttonDelete.setOnClickListener(this);
		buttonCreate = new Button(this);
		buttonCreate=(Button) findViewById(R.id.buttonCreate);
		buttonCreate.setOnClickListener(this);
		buttonRefresh = new Button(this);
		buttonRefresh=(Button) findViewById(R.id.buttonRefresh);
		buttonRefresh.setOnClickListener(this);
		GV= new ListView(this);
		GV=(ListView) findViewById(R.id.listViewFlights);
		CheckedOnlytemplates = new CheckBox(this);
		CheckedOnlytemplates=(CheckBox) findViewById(R.id.checkedOnlytemplates);
		// prefs must be set before this call, because the list reads the "checkedonlytemplates"
		// filter.
		populate_listview();
	}
	// on resume, recover the preferences
	public void onResume() {
		super.onResume();
		CheckedOnlytemplates.setChecked(prefs.getBoolean("checkedonlytemplates", false));
	}

	//each activity needs to do this
    public void onPause(){
		super.onPause();
	   	// Store values between instances here
		e.putBoolean("checkedonlytemplates",CheckedOnlytemplates.isChecked());
		e.commit();
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.buttonRefresh: 
			// the refresh button. Record preferences and restart the activity
			e.putBoolean("checkedonlytemplates",CheckedOnlytemplates.isChecked());
			e.commit();
			// The filter is committed before finish so the restarted activity reads it in
			// populate_listview.
			finish(); 
			Intent i = new Intent(this, FlightsManagement.class);
			startActivity(i);
			break;
		case R.id.buttonEdit: 
			if (pulsado) {
			// Activity Edit flight, passing the flight and edit mode
				i = new Intent(this, Editflight.class);
				i.putExtra("idflight", idflight);
				i.putExtra("mode", "edit");
				startActivity(i);
			} else
				Toast.makeText(v.getContext(), "Mark a flight first",Toast.LENGTH_SHORT).show();
			break;
		case R.id.buttonDelete: 
			if (pulsado) {
				// show modal dialog for confirmation and process the answer
				DiaBox = makeAndShowDialogBox2();
				DiaBox.show();
			} else
				Toast.makeText(v.getContext(), "Mark a flight first",Toast.LENGTH_SHORT).show();
			break;

		case R.id.buttonCreate: 
			// Activity Edit flight, create the new ID and pass it with create mode
			db.open();
			idflight = db.new_idflight();
			db.close(); 
			Intent j = new Intent(this, Editflight.class);
			j.putExtra("idflight", idflight);
			j.putExtra("mode", "add");
			startActivity(j);
			break;
		}
	}
    
	//populate the list of flights
	public void populate_listview() {
    	db = new DBAdapter(this); 
    	Cursor c;
    	db.open();
        // depending on the need to see only templates or all the flights
	        if (prefs.getBoolean("checkedonlytemplates", false))  {
	        	// show only templates
	        	c = db.getTemplatesCursor();
	        } else {
	        	// show flights
	        	c = db.getFlightsCursor();
	        }
	 	    // loop through cursor and add id,date,airplane__id,registration,pilot,remarks for each Filight
    		int i=0; // the dynamic array lengh is determined based on the number of records in the database
    		int num_reg = c.getCount();
    	    Sitems = new String[num_reg];
    	    if (num_reg>0) {
    		    c.moveToFirst();
    		    for (i = 0; i < num_reg; i++) {
    			       Sitems[i] = c.getString(c.getColumnIndex("IDFLIGHT"))+";"+c.getString(c.getColumnIndex("DATE"))+";"+c.getString(c.getColumnIndex("AIRPLANE"))+";"+c.getString(c.getColumnIndex("REGISTRATION"))+";"+c.getString(c.getColumnIndex("PILOT"))+";"+c.getString(c.getColumnIndex("REMARKS"));
    	               c.moveToNext();
    		    }
    		} else
    			ultimo=-1;
    	    ultimo = i-1;
    	    db.close();
        ArrayAdapter<String> adapter1=new ArrayAdapter<String>(this,
                      android.R.layout.simple_list_item_1,Sitems);
        GV.setAdapter(adapter1);
        // Clicking a row marks it red, and clicking the same row again unmarks it. Clicks on other
        // rows are ignored while one is marked.
        GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	        {
	             if (!pulsado) {
	            	ultimo_pulsado=id;
	            	pulsado=true;
	            	color_anterior=v.getSolidColor();
		            v.setBackgroundColor(0xFFFF0000); 
		        	chosen = GV.getItemAtPosition(position).toString();
		        	extrae_de_item();	 	
	             } else {
	            	 if (ultimo_pulsado==id) {
	            		 v.setBackgroundColor(color_anterior);
	            		 pulsado=false;
	            	 	}
	             }
	        }
        });
	}

	/**
	 * The flight id is the text before the first ";", so "7;..." gives 7. Every item from
	 * populate_listview contains ";"; text without one would make parseInt("") throw
	 * NumberFormatException.
	 */
	public void extrae_de_item() {
		int espacio1=0;
		boolean encontrado=false;
		// the flight id is the text before the first ";" of the chosen item
		for (int i=0;i<chosen.length() && !encontrado;i++) {
			if (chosen.substring(i, i+1).equals(";")) {
				espacio1 = i;
				encontrado=true;
			}
		}
		idflight = Integer.parseInt(chosen.substring(0, espacio1));
	}

		// create a dialog box asking for confirmation before deleting the flight
		private AlertDialog makeAndShowDialogBox2() {
		AlertDialog.Builder myQuittingDialogBox = new AlertDialog.Builder(this);

		// Set the dialog title and text box
		myQuittingDialogBox.setTitle("Confirmation");
		    myQuittingDialogBox.setMessage("Are you sure you want to Delete the flight #" + Integer.toString(idflight));

		// set the ok button.. when that's clicked, delete the flight
		myQuittingDialogBox.setPositiveButton("Ok",
		  new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// The database is opened only for the delete and closed right after. The
		            	// list on screen keeps its items until Refresh restarts the activity.
		            	db.open();
		            	db.delete_flight(idflight);
		            	db.close();
		            }
		});

		// set the cancel button
		myQuittingDialogBox.setNegativeButton("Cancel",
		  new DialogInterface.OnClickListener() {
		            // Nothing to do on Cancel, because AlertDialog dismisses itself when a button
		            // is pressed.
		            public void onClick(DialogInterface dialog, int whichButton) {
		// user clicked cancel
		            }
		        });

		    return myQuittingDialogBox.create();
		}

}
