/*
 * Imports flight records and their location tracks from two semicolon-separated files in the
 * device's public Downloads folder into the app database, on a worker thread started by the
 * button. importar reads FSPFlights.csv line by line, skips the header, has splitLine copy each
 * field into shared static strings, and has insertarBD validate, fill defaults and store the row,
 * tallying the results in counters. Only if that file was read does it read FSPLocations.txt the
 * same way, skipping every point of a flight whose track is already stored. The split methods
 * write static fields that the insert methods then read, so each line must be split before it is
 * inserted. When the worker ends, it posts updateResultsInUi to the main thread, which reports the
 * outcome with toasts.
 */
package com.evbemex.fusipo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Import underlying machinery for FSPilot
 * 
 */
public class Import extends Activity implements View.OnClickListener {

	Button buttonImport;
	/**
	 * Assigned anew by each importar run and shared by all the static helpers that open it.
	 */
	static DBAdapter db;
	static File path;
	/**
	 * Holds the current line of whichever file importar is reading.
	 */
	static String linea = new String();
	
	//Files to be imported
	private static final int pos_id = 1;//0
	private static final int pos_pilot = 2;//1
	private static final int pos_airplane = 4; //5
	private static final int pos_date = 3; //0
	private static final int pos_registration = 5; //S
	private static final int pos_qnh = 6; //0
	private static final int pos_altimeter = 7; //0
	private static final int pos_temperature = 8;//0
	private static final int pos_fuel = 9;//0
	private static final int pos_pax = 10;//0
	private static final int pos_starttime = 11;//'
	private static final int pos_endtime = 12;
	private static final int pos_takeofftime = 13;
	private static final int pos_landingtime = 14;
	private static final int pos_rod = 17;//0
	private static final int pos_stop1 = 18;//A
	private static final int pos_stop2 = 19;//A
	private static final int pos_stop3 = 20;//A
	private static final int pos_remarks = 21;//A
	private static final int pos_roc1 = 22; //0
	private static final int pos_roc2 = 23; //0
	private static final int pos_roc3 = 24; //0
	private static final int pos_roc4 = 25; //0
	private static final int pos_roc5 = 26; //0
	private static final int pos_roc6 = 27; //0
	private static final int pos_roc7 = 28; //0
	private static final int pos_roc8 = 29; //0
	private static final int pos_roc9 = 30; //0
	private static final int pos_roc10 = 31; //0
	private static final int pos_roc11 = 32; //0
	private static final int pos_roc12 = 33; //0
	private static final int pos_roc13 = 34;  //0
	private static final int pos_roc14 = 35; //0
	private static final int pos_roc15 = 36; //0
	private static final int pos_roc16 = 37; //0
	private static final int pos_roc17 = 38; //0
	private static final int pos_roc18 = 39; //0
	private static final int pos_isflight = 40;
	private static final int pos_isguide = 41;
	
	/**
	 * valida requires exactly 40 semicolons, so an accepted line has MAXPOS fields, and extrae
	 * treats field MAXPOS as the last one, with no closing semicolon.
	 */
	private static final int MAXPOS = 41; //number of fields in the file
	
	/**
	 * Filled by splitLine for the current line and read by insertarBD, so their values belong to
	 * the most recently split line.
	 */
	static String rid, rpilot, rairplane, rdate,rregistration,rqnh,raltimeter,rtemperature,rfuel,rpax,
				  rstarttime,rendtime,rtakeofftime,rlandingtime,rrod,rstop1,rstop2,rstop3,rremarks,
				  rroc,rroc1,rroc2,rroc3,rroc4,rroc5,rroc6,rroc7,rroc8,rroc9,rroc10,rroc11,rroc12,rroc13,
				  rroc14,rroc15,rroc16,rroc17,rroc18,risflight,risguide,rtotaltime;

	/**
	 * One-based field numbers in a FSPLocations.txt line; field 2 is the flight id the points
	 * belong to.
	 */
	private static final int pos_gmttimestamp = 3;
	private static final int pos_idflightloc = 2;
	private static final int pos_longitude = 4;
	private static final int pos_latitude = 5;
	private static final int pos_bearing = 9;
	private static final int pos_speed = 8;
	private static final int pos_accuracy = 7;
	private static final int pos_altitude = 6;
	
	static String rgmttimestamp,rlongitude,rlatitude,raltitude,raccuracy,rspeed,rbearing,remarks;
	
	String archivo = new String();
	
	/**
	 * flaw counts format failures from both files, while the other counters are per file.
	 */
	int flaw=0;
	int preexistent=0;
	int inserted=0;
	
	int flaw_pos=0;
	int preexistent_pos=0;
	int inserted_pos=0;
	
	/**
	 * file1ok and file2ok are set by importar and read by updateResultsInUi; goahead is set only
	 * by the dialog buttons.
	 */
	boolean goahead,file1ok,file2ok;
	
	/**
	 * Created during activity construction, so it is bound to the main thread and the posted
	 * Runnable runs there, where Toasts may be shown.
	 */
	final Handler mHandler = new Handler();
	
	final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateResultsInUi();
        }
    };
	
	public void onCreate(Bundle savedInstanceState)
	 {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.importar);
	  buttonImport = new Button(this);
	  buttonImport = (Button)findViewById(R.id.buttonImport);
	  buttonImport.setOnClickListener(this);
	 }
	
	
	
	 /**
	  * file2ok is false whenever file1ok is false, so the warning appears only when the flights
	  * file was read but the locations file failed.
	  */
	 public void updateResultsInUi() {
		 if (file1ok && file2ok){
	        Toast.makeText(this, "Import operation Finished successfully. ", Toast.LENGTH_SHORT).show();
		 } else {
			 if (!file1ok) 
			 	Toast.makeText(this, "Operation Failed. Check existance of FSPFlights.csv. ", Toast.LENGTH_SHORT).show(); 
			 		if (file1ok && !file2ok)
			 			Toast.makeText(this, "Warning. Check existance of FSPLocations.txt (Tracks not imported) ", Toast.LENGTH_SHORT).show();
		 }
	 }
	 
	 public void onClick(View v){
		 // One import at a time: the activity finishes when it ends.
		 buttonImport.setEnabled(false);
		
		 // The file reading and row-by-row database writes run off the UI thread; the result is
		 // posted back once importar returns.
		 Thread t = new Thread() {
			 public void run() {
			        importar();
			        mHandler.post(mUpdateResults);
			    }
			};
			t.start();
			
		Toast.makeText(this, "Gathering information.", Toast.LENGTH_LONG).show();
		    
	 }
	
	    
	 public void importar(){
	 		 
	// Both input files are expected directly in this folder.
	path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	 	 	
		String retorno = new String();
		
		db = new DBAdapter(Import.this);
		
		
		try{
			BufferedReader r = new BufferedReader(new FileReader(path.toString() + "/FSPFlights.csv"));
			
			linea = r.readLine();	
			
			while (linea !=null){

				// Header lines are skipped; every other line gets exactly one of the three result
				// counts, or none if insertarBD returns something else.
				if (!isheadline(linea)) { 
			    splitLine(linea);
		      		retorno=insertarBD(linea);
			    
		      		if (retorno.equals("insertado")) inserted++;
			      	if (retorno.equals("existente")) preexistent++;
			      	if (retorno.equals("formato")) flaw++;
				}
			    linea = r.readLine();
			}
			r.close();
			
			// Reached only if the whole file was read; rows rejected as "formato" do not make
			// file1ok false.
			file1ok=true;
			
			
			
			}
		catch (IOException e){
			// A missing file raises FileNotFoundException, an IOException, so file1ok stays false
			// and the locations file is not read.
			Log.d("Import","Error opening file" + e.toString());
			file1ok=false;
		}
		
		
	if (file1ok){
		try{
			BufferedReader r = new BufferedReader(new FileReader(path.toString() + "/FSPLocations.txt"));
			
			linea = r.readLine();
			// codigo_vuelo remembers the last flight id checked, and existance remembers that
			// check's result.
			String codigo_vuelo=""; 
			boolean existance = false;
			
			while (linea !=null){
				if (!isheadlineLocations(linea)){
					splitLineLocations(linea);
					
					// The check runs only when the flight id changes; after the first point of a
					// new flight is inserted, later points keep existance false and are also
					// inserted, which relies on each flight's lines being consecutive.
					if (!rid.equals(codigo_vuelo)) {
						existance=check_existance(rid);
						codigo_vuelo=rid;
					}
					
					if (!existance) { 
						retorno=insertarBDLocations(linea);
				      		if (retorno.equals("insertado")) inserted_pos++;
					      	if (retorno.equals("existente")) preexistent_pos++;
					      	if (retorno.equals("formato")){
					      		flaw++;
					      	}
					    } else preexistent_pos++;
				}
			   linea = r.readLine();
			}	
				
		r.close();
		file2ok=true;
		finish();
			
		}	catch (IOException e){
				// When the locations file fails, the flights already stored stay in the database.
				file2ok=false;	
			}
		
	} else {
			file2ok=false;
			} 
	finish();
	}
			
	    

	/**
	 * Returns "insertado" when the row is stored, "existente" when the flight id is already in the
	 * database, and "formato" when valida rejects the line or a number field is not a number.
	 * importar counts rows by these values.
	 */
	public static String insertarBD(String linea){
		String retorno;
		retorno = new String(); 

		if (valida(linea)){
			// valida has already checked that field 1 is numeric before it is parsed here.
			if (!existeBD(Integer.parseInt(extrae(linea,1)))) {
			
				//Correccion de campos rigidos.
				if (!Utils.isNumeric(rfuel)) rfuel = "0";
				// Fuel, passengers and rate of descent default to zero when not numeric, unlike
				// temperature, climb rates and stops, which make the row fail.
				if (!Utils.isNumeric(rpax)) rpax = "0";
				if (!Utils.isNumeric(rrod)) rrod = "0";
				
				try {
				// When one pressure value is empty, it is derived from the other; the second check
				// sees the value the first may have just filled.
				if (raltimeter == null || raltimeter.equals("") ) {
					raltimeter = MapPageAdapter.Algoritmos.QNH2Alt(rqnh); //En caso de ser null o cadena vacia.
				}
				if (rqnh == null || rqnh.equals("") ) {
					rqnh = MapPageAdapter.Algoritmos.Alt2QNH(raltimeter);
				}
				
				
				db.open();
		        // risflight and risguide become true only for the exact text "true"; any other
		        // value is stored as false.
		        db.insert_flight(Integer.parseInt(rid),rdate,rqnh,raltimeter,Integer.parseInt(rtemperature),rairplane,rregistration,rpilot,
		        		Integer.parseInt(rfuel), Integer.parseInt(rpax),rstarttime,rendtime,rtakeofftime,rlandingtime,
		        		Integer.parseInt(rroc1),Integer.parseInt(rroc2),Integer.parseInt(rroc3),Integer.parseInt(rroc4),Integer.parseInt(rroc5),Integer.parseInt(rroc6),Integer.parseInt(rroc7),Integer.parseInt(rroc8),
		        		Integer.parseInt(rroc9),Integer.parseInt(rroc10),Integer.parseInt(rroc11),Integer.parseInt(rroc12),Integer.parseInt(rroc13),Integer.parseInt(rroc14),Integer.parseInt(rroc15),Integer.parseInt(rroc16),
		        		Integer.parseInt(rroc17),Integer.parseInt(rroc18),Integer.parseInt(rrod),Integer.parseInt(rstop1),Integer.parseInt(rstop2),Integer.parseInt(rstop3),risflight.equals("true"),risguide.equals("true"),rremarks);
		        retorno= "insertado";
				} catch (NumberFormatException e) {
					// An empty or non-numeric temperature, stop, climb rate or pressure
					retorno= "formato";
				}
			} else retorno= "existente";
		} else retorno="formato";		
		return retorno;
	}
	
	
	/**
	 * Reads the static fields set by splitLineLocations, so that call must come first; in the
	 * shown code it always returns "insertado" when no exception is thrown.
	 */
	public static String insertarBDLocations(String linea){
		
		String retorno;
		retorno = new String(); 
		
					db.open();
					  
					db.insert_Location(Integer.parseInt(rid),
							rgmttimestamp, rlongitude, rlatitude,
							raltitude, raccuracy, rspeed, rbearing);
					 
					retorno = "insertado";
				
				return retorno;
	}
			
	
	/**
	 * Opens and closes the database around a single query for stored positions of the given flight
	 * id.
	 */
	public boolean check_existance(String id){
		db.open();
		boolean retorno = db.existsPos(id);
		db.close();	
		return retorno;
	}
	

	
	/**
	 * Overwrites every shared flight field from the given line; the four time fields also lose one
	 * leading apostrophe.
	 */
	public static void splitLine(String line){
		rid = extrae(line,pos_id);
		rpilot = extrae(line,pos_pilot);
		rairplane = extrae(line,pos_airplane);
		rdate = extrae(line,pos_date);
		rregistration = extrae(line,pos_registration);
		rqnh = extrae(line,pos_qnh);
		raltimeter = extrae(line,pos_altimeter);
		rtemperature = extrae(line,pos_temperature);
		rfuel = extrae(line,pos_fuel);
		rpax = extrae(line,pos_pax);
		rstarttime = leanApost(extrae(line, pos_starttime));
		rendtime = leanApost(extrae(line, pos_endtime));
		rtakeofftime = leanApost(extrae(line, pos_takeofftime));
		rlandingtime =leanApost(extrae(line, pos_landingtime));
		rrod = extrae(line,pos_rod);
		rstop1 = extrae(line,pos_stop1);
		rstop2 = extrae(line,pos_stop2);
		rstop3 = extrae(line,pos_stop3);
		rremarks = extrae(line,pos_remarks);
		rroc1 = extrae(line,pos_roc1);
		rroc2 = extrae(line,pos_roc2);
		rroc3 = extrae(line,pos_roc3);
		rroc4 = extrae(line,pos_roc4);
		rroc5 = extrae(line,pos_roc5);
		rroc6 = extrae(line,pos_roc6);
		rroc7 = extrae(line,pos_roc7);
		rroc8 = extrae(line,pos_roc8);
		rroc9 = extrae(line,pos_roc9);
		rroc10 = extrae(line,pos_roc10);
		rroc11 = extrae(line,pos_roc11);
		rroc12 = extrae(line,pos_roc12);
		rroc13 = extrae(line,pos_roc13);
		rroc14 = extrae(line,pos_roc14);
		rroc15 = extrae(line,pos_roc15);
		rroc16 = extrae(line,pos_roc16);
		rroc17 = extrae(line,pos_roc17);
		rroc18 = extrae(line,pos_roc18);
		risflight = extrae(line,pos_isflight);
		risguide = extrae(line, pos_isguide);
	}
	
	/**
	 * Removes at most one leading apostrophe, so "'0830" becomes "0830"; an empty string is
	 * returned unchanged.
	 */
	public static String leanApost(String s){
		String retorno = s;
		int largo = s.length();
		if (largo > 0) if (s.substring(0,1).equals("'")) retorno = s.substring(1, largo); 
		return retorno;		
	}
	
	
	/**
	 * Sets rid from field 2, so it replaces the flight id left by splitLine.
	 */
	public static void splitLineLocations(String line){
		rid = extrae(line,pos_idflightloc);
		rgmttimestamp = extrae(line,pos_gmttimestamp);
		rlatitude = extrae(line,pos_latitude);
		rlongitude = extrae(line,pos_longitude);
		raltitude = extrae(line,pos_altitude);
		raccuracy = extrae(line,pos_accuracy);
		rspeed = extrae(line,pos_speed);
		rbearing = extrae(line,pos_bearing);
		
	}	
	

	/**
	 * Opens and closes the database around a single flight lookup.
	 */
	public static boolean existeBD(int idflight){
		
		db.open();
		boolean retorno = db.existsFlight(idflight);
		db.close();
		return retorno;
	}
	
	/**
	 * Accepts a line only if field 1 is numeric and it has exactly 40 semicolons; a header line
	 * normally fails the first test.
	 */
	public static boolean valida(String linea){
		boolean retorno = true;
		if (retorno && (Utils.isNumeric(extrae(linea,1)))) retorno = true; else retorno = false;
		//Preguntar numero de semicolons es igual a 40.
		if (retorno && (countSemicolons(linea) == 40)) retorno = true; else retorno = false;
		return retorno;
	}
   
	private static int countSemicolons(String linea){
		int i,retorno = 0;
		for (i=0;i<linea.length();i++) 
			if (linea.substring(i, i+1).equals(";")) retorno++;
		return retorno;
	}

	
	/**
	 * Returns one-based field posicion of a semicolon-separated line: inicio becomes the index of
	 * the semicolon before the field (-1 for field 1) and fin the index of the one after it. For
	 * "7;BOB;X" and posicion 2, inicio is 1, fin is 5 and the result is "BOB".
	 */
	public static String extrae(String linea, int posicion){
		String retorno = new String();

		int i,fin=0;
		int inicio=0;
		boolean asignado_inicio=false;
		boolean asignado_fin=false;
		
		int largo = linea.length();
		int semicolons=0;
		

		//Casos especiales
		if (posicion==1) {inicio=-1; asignado_inicio=true;}
		for (i=0;i<largo;i++){
			if (linea.substring(i,i+1).equals(";")) semicolons++;
			if (semicolons==posicion-1 && posicion>1 && !asignado_inicio) {
				inicio=i;
				asignado_inicio=true;

			}
			
			// At posicion MAXPOS, fin is never searched for; if a line has fewer than posicion
			// semicolons, the field likewise runs to the end of the line.
			if (semicolons==posicion && posicion<MAXPOS && !asignado_fin) {
				fin=i;
				asignado_fin=true;

			}
		}
		// The last field of a line has no closing semicolon, so fin is never set and points at the last
		// character instead.
		if (fin==0) fin=largo-1;

		// Just in case
		try {
			
			// When the semicolon before the field is the last character, the field is empty.
			if (inicio ==largo-1){
					retorno ="";
				} else {
				retorno = linea.substring(inicio+1,fin);
				if (!asignado_fin){
					// For the last field of a line, fin is the last character rather than a
					// delimiter, so fin+1 is needed to keep that character.
					retorno = linea.substring(inicio+1,fin+1);
				}
			}
		}
		catch (Exception e){
			  // Any exception from substring is logged, and the empty string set at the start is
			  // returned.
			  Log.d("Import","Exception record " +linea+ " " + e.toString());
			
		}	
	 return retorno;
	}

	
	/**
	 * A flights header has "PILOT" as field 2 and "DATE" as field 3.
	 */
	public static boolean isheadline(String linea){
		boolean retorno1,retorno2;
		String temp  = extrae(linea,2);
		retorno1= temp.equals("PILOT");
		retorno2= extrae(linea,3).equals("DATE");
		if (retorno1 && retorno2) return true; else return false;
	}
	
		public static boolean isheadlineLocations(String linea){
	// In the locations file, any line whose field 2 (the flight id) is not numeric is treated as a
	// header and skipped.
	return (Utils.isNumeric(extrae(linea,2)) == false);
	}

	
	/**
	 * Builds a Yes/No confirmation whose buttons only set goahead; the dialog is created and
	 * returned, so the caller must show it.
	 */
	private AlertDialog makeAndShowDialogBox() {

	    AlertDialog.Builder myQuittingDialogBox = new AlertDialog.Builder(this);

	                    myQuittingDialogBox.setTitle("Important!");
	                    myQuittingDialogBox.setMessage("This process might take a while. I beg your patience. Proceed?");

	                LinearLayout lila1= new LinearLayout(this);
	                // Vertical orientation for the empty layout placed in the dialog.
	                lila1.setOrientation(1); // 1 is for vertical orientation
	              
	                myQuittingDialogBox.setView(lila1);
	                
	                // set the "YES" button
	                
	                myQuittingDialogBox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whicho) {

	                    	goahead = true;
	                    	
	                    	 
	                    }
	                });
	                
	                // set the "NO" button
	                myQuittingDialogBox.setNegativeButton("No", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whicho) {

	                    	goahead = false;
	                    	
	                    }
	                });
	                return myQuittingDialogBox.create();
	    }
	
}
