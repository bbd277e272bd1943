package com.evbemex.fusipo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;


// Show the KPIs
// run the google earth
public class Flightanalisis extends Activity implements View.OnClickListener {
	//define objects for the activity
	ListView GV;						// ListView from the database 
	DBAdapter db;						// Database handler
	String chosen;						// the record chosen from the database
	boolean pulsado=false;				// Flag to know if any record was chosen
	int ultimo;
	int color_anterior;
	long ultimo_pulsado;
	int idflight;						// The flight chosen
	String[] Sitems;
	CheckBox CheckedOnlytemplates;		// Show templates records 
	Button buttonRefresh;
	Button buttonGoogleearth;
	Button buttonKPIs;
	SharedPreferences prefs;					// file and methos for the preferences
    SharedPreferences.Editor e;					// to be able to use and store them
    	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flightanalisis);
		// get the preferences
		prefs = this.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        e = prefs.edit();
		buttonGoogleearth = new Button(this);
		buttonGoogleearth=(Button) findViewById(R.id.buttonGoogleearth);
		buttonGoogleearth.setOnClickListener(this);
		buttonKPIs = new Button(this);
		buttonKPIs=(Button) findViewById(R.id.buttonKPIs);
		buttonKPIs.setOnClickListener(this);
		CheckedOnlytemplates = new CheckBox(this);
		CheckedOnlytemplates=(CheckBox) findViewById(R.id.checkedOnlytemplates);
		buttonRefresh = new Button(this);
		buttonRefresh=(Button) findViewById(R.id.buttonRefresh);
		buttonRefresh.setOnClickListener(this);
		GV= new ListView(this);
		GV=(ListView) findViewById(R.id.listViewFlights);
		// prefs must be assigned before this call, because the list reads the
		// "checkedonlytemplates" filter.
		populate_listview();
	}
	
	
	public void onClick(View v) {
		boolean success;
		switch(v.getId()) {
		case R.id.buttonGoogleearth: 
			success = create_file();
			// if there was no error, and the file was created, open googleearth
		    if (success==true) {
		    // open the file (only one per flight)
		    File file = new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+ "/Location" + idflight +".kml");
		    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		    intent.setDataAndType(Uri.fromFile(file), "application/vnd.google-earth.kml+xml");
		    intent.putExtra("com.google.earth.EXTRA.tour_feature_id", "my_track");
		    // If no installed app handles the KML MIME type, startActivity throws
		    // ActivityNotFoundException. It is caught here and shown as a toast.
		    try {
		       startActivity(intent);
		    } catch (Exception e) {
		       Toast.makeText(this, "Error Opening Google Earth. Is it installed?", Toast.LENGTH_SHORT).show();
          }
		}
			break;
		case R.id.buttonKPIs: 
			// if any flight has been chosen, show the kpis
			if (pulsado) {
			// Activity Show KPIs
				Intent i = new Intent(this, Showkpis.class);
				i.putExtra("idflight", idflight);
				startActivity(i);
			} else
				Toast.makeText(v.getContext(), "Mark a flight first",Toast.LENGTH_SHORT).show();
			break;
		case R.id.buttonRefresh: 
			// the refresh button. Record preferences and restart the activity
			e.putBoolean("checkedonlytemplates",CheckedOnlytemplates.isChecked());
			e.commit();
			finish(); 
			Intent i = new Intent(this, Flightanalisis.class);
			startActivity(i);
			break;
		}
	}

    
	/**
	 * Writes the flight's KML track. Returns false when the flight has no location rows or the file
	 * cannot be written.
	 */
	public boolean create_file() 
	// The KML file is created with all the global positions along the flight
	// extracted from the database
	
	{
		String str = new String();
		boolean retorno=true;
		try{
		BufferedWriter w = new BufferedWriter(new FileWriter(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+ "/Location" + idflight +".kml"));
			db.open();
			Cursor c = db.getLocationsCursor(idflight);
			if (c.getCount()>0) {
			    // The header needs the first point's timestamp, so the cursor is placed on the
			    // first row before the header is written.
			    c.moveToFirst();
			    // get the timestamp of the first point, in the file the header is the same for allpoints
			    // but needs the timestamp of the first one
		        String ltimestamp = c.getString(c.getColumnIndex("GMTTIMESTAMP"));
		        // write the header
		        w.write(Utils.headtail(1,Integer.toString(idflight),ltimestamp));
		        // write one line per point
		        while( c.isAfterLast() == false ) {
		        	// One "longitude,latitude,altitude" line per point, e.g. "-3.7,40.4,650",
		        	// because KML coordinates put longitude first.
		        	str = c.getString(c.getColumnIndex("LONGITUDE")) + "," + c.getString(c.getColumnIndex("LATITUDE")) + "," + c.getString(c.getColumnIndex("ALTITUDE")) + "\r\n";
		            w.write(str);
		            c.moveToNext();
		        }
		      } else {
		    	  Toast.makeText(getApplicationContext(), "No track file found for this flight", Toast.LENGTH_SHORT).show();
		            retorno=false;
		      }
			// The closing part is written in both branches, after the database is closed.
			c.close();
			db.close();
			// write the end part
			w.write(Utils.headtail(2,"",""));
			w.close();
		} catch (IOException e) {
			   Toast.makeText(getApplicationContext(), "I/O Error. " + e.toString(), Toast.LENGTH_SHORT).show();
			   retorno=false;
	  	}		  
	return retorno;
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
    		// The array is sized to the row count so the adapter shows exactly one item per
    		// record.
    		int num_reg = c.getCount();
    	    Sitems = new String[num_reg];
    	    if (num_reg>0) {
    		    c.moveToFirst();
    		    for (i = 0; i < num_reg; i++) {
    			       // Item text is "IDFLIGHT;DATE;AIRPLANE;REGISTRATION;PILOT;REMARKS".
    			       // extrae_de_item depends on IDFLIGHT staying the first field.
    			       Sitems[i] = c.getString(c.getColumnIndex("IDFLIGHT"))+";"+c.getString(c.getColumnIndex("DATE"))+";"+c.getString(c.getColumnIndex("AIRPLANE"))+";"+c.getString(c.getColumnIndex("REGISTRATION"))+";"+c.getString(c.getColumnIndex("PILOT"))+";"+c.getString(c.getColumnIndex("REMARKS"));
    	               c.moveToNext();
    		    }
    		} else
    			ultimo=-1;
    	    ultimo = i-1;
    	    c.close();
    	    db.close();
        ArrayAdapter<String> adapter1=new ArrayAdapter<String>(this,
                      android.R.layout.simple_list_item_1,Sitems);
        GV.setAdapter(adapter1);
        GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	        {
	             // Only one row can be marked at a time. While one is marked, clicks on other rows
	             // are ignored, and clicking the same row again unmarks it.
	             if (!pulsado) {
	            	ultimo_pulsado=id;
	            	pulsado=true;
	            	// The row's colour is saved before it is painted red, so unmarking can restore
	            	// it.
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
	 * The flight id is the first ";" field of the chosen item, so "12;..." gives 12. Items built
	 * by populate_listview always contain ";"; text without one would leave espacio1 at 0 and
	 * parseInt("") would throw NumberFormatException.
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

}
