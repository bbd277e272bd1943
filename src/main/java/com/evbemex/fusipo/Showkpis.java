/*
 * Shows a grid of climb and descent KPIs for one flight, chosen by the "idflight" extra, next to
 * averages over flights of the same airplane and flights of the same pilot. onCreate wires the
 * views, restores three filter checkboxes from shared preferences, then CalculateKPIs fills the
 * grid. BasicFlightInfo must run first, because every average reads the model, pilot, fuel, pax
 * and altitude fields it sets. The checked boxes decide which of fuel, pax and altitude narrow the
 * comparison queries. A button press saves the boxes, then either restarts this screen or opens
 * the climb graph for the same flight.
 */
package com.evbemex.fusipo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

public class Showkpis extends Activity implements View.OnClickListener {

	// Adapter
	GridView GV;
	
	// Checkboxes
	CheckBox checkFuel;
	CheckBox checkPAX;
	CheckBox checkAltitude;
	
	// Buttons
	Button buttonRefresh;
	Button buttonViewgraph;
	
	// DB
	DBAdapter db;
	

	// Preferences
	SharedPreferences prefs;
	SharedPreferences.Editor e;
	
	// Flight's basic info
	String model;
	String pilot;
	/**
	 * ROD of the selected flight, copied straight into the grid without further calculation.
	 */
	int ROD;
	int fuel;
	int pax;
	/**
	 * Last positive stop of the selected flight (see BasicFlightInfo), used as the altitude filter
	 * when that box is checked.
	 */
	int altitude;
	String timestart;
	String timeend;
	String timetakeoff;
	String timelanding;
	
	// Other globals
	String average_flighttime;
	/**
	 * Written by CalculateTimes and read right after each call, so each value belongs to whichever
	 * grouping ran last.
	 */
	String average_elapsedtime;
	
	// Selected Flight
	int idflight;
	
	public void onCreate(Bundle b){
		super.onCreate(b);
		
		setContentView(R.layout.showkpis);
		
		// The launching screen must supply an int "idflight" extra, and both buttons pass it on
		// again.
		idflight = getIntent().getExtras().getInt("idflight");
		
		prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        e = prefs.edit();
        
        db = new DBAdapter(this);
        
        model = new String();
		pilot = new String();
		
		// Adapter
		GV = new GridView(this);
		GV = (GridView) findViewById(R.id.gridView1); 
		
		// Checkbox
		checkFuel = new CheckBox(this);
		checkFuel = (CheckBox) findViewById(R.id.checkFuel);
		checkPAX = new CheckBox(this);
		checkPAX = (CheckBox) findViewById(R.id.checkPAX);
		checkAltitude = new CheckBox(this);
		checkAltitude = (CheckBox) findViewById(R.id.checkAltitude);
		
		// Buttons
		buttonRefresh = new Button(this);
		buttonRefresh = (Button) findViewById(R.id.buttonRefresh);
		buttonRefresh.setOnClickListener(this);
		
		buttonViewgraph = new Button(this);
		buttonViewgraph = (Button) findViewById(R.id.buttonViewgraph);
		buttonViewgraph.setOnClickListener(this);
		
		
		average_flighttime = new String("NaN");
		average_elapsedtime = new String("NaN");
		
		// Any exception while loading or computing is only logged, which can leave the grid partly
		// or wholly unfilled.
		try {
			LoadChecks();
			CalculateKPIs();
		}
		catch(Exception e){
			Log.d("ShowKPIS", "Excepción capturada" + e.toString() + e.getMessage());
		}
		
	}
	
	public void onClick(View v) {
		
		// Saved before either branch so that LoadChecks in the next screen restores the boxes
		// exactly as they are now.
		e.putBoolean("onlyfuel", checkFuel.isChecked());
		e.putBoolean("onlypax", checkPAX.isChecked());
		e.putBoolean("onlyaltitude", checkAltitude.isChecked());
		e.commit();
		
		// Botón refresh clickado
		if (v.getId() == R.id.buttonRefresh){	
			// Refresh ends this instance and starts a new one for the same flight, so every KPI is
			// recomputed under the new filters.
			finish();
			Intent i = new Intent(this, Showkpis.class);
			i.putExtra("idflight", idflight);
			startActivity(i);
		}
		
		// Botón viewgraph clickado
		if (v.getId() == R.id.buttonViewgraph){	
			finish();
			Intent j = new Intent(this, Climbgraph.class);
			j.putExtra("idflight", idflight);
			startActivity(j);
		}

	}
	
	public void LoadChecks() {
		if (prefs.getBoolean("onlyfuel", false)){
			checkFuel.setChecked(true);
		}
		else {
			checkFuel.setChecked(false);
		}
		
		if (prefs.getBoolean("onlypax", false)){
			checkPAX.setChecked(true);
		}
		else {
			checkPAX.setChecked(false);
		}
		
		// Unlike fuel and pax, the altitude filter defaults to checked when nothing has been saved
		// yet.
		if (prefs.getBoolean("onlyaltitude", true)){
			checkAltitude.setChecked(true);
		}
		else {
			checkAltitude.setChecked(false);
		}
	}
	
	public void CalculateKPIs(){
		// Cells run row by row, four columns each (label, this flight, type average, pilot
		// average), so row r, column k is index r*4+k. For example, ROD by pilot is 2*4+3 = 11.
		String[] Sitems = {"KPI", "Flight #" + idflight, "Average on Type", "Average by Pilot",
						   "Flight ROC", "", "", "",
						   "ROD", "", "", "",
						   "Flight Time", "", "", "",
						   "Elapsed Time", "", "", ""};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Sitems);
		
		// Must come before the averages, because they read model, pilot, fuel, pax and altitude
		// from the fields this call fills.
		BasicFlightInfo(idflight);
		
		// KPI ROC
		Sitems[5] = Integer.toString(CalculaROC(idflight));
		Sitems[6] = Integer.toString(CalculaAverageROCmodel(model));
		Sitems[7] = Integer.toString(CalculaAverageROCpilot(pilot));
		
		// KPI ROD
		Sitems[9] = Integer.toString(ROD);
		Sitems[10] = Integer.toString(CalculaAverageRODmodel(model));
		Sitems[11] = Integer.toString(CalculaAverageRODpilot(pilot));
		
		// KPI Flight's time
		Sitems[13] = Utils.restar_horas(timeend, timestart);
		Sitems[17] = Utils.restar_horas(timelanding, timetakeoff);
		
		// AverageTimes (flight and elapsed)
		CalculateTimes("model",idflight);
		Sitems[14] = average_flighttime;
		Sitems[18] = average_elapsedtime;
		
		CalculateTimes("pilot",idflight);
		Sitems[15] = average_flighttime;
		Sitems[19] = average_elapsedtime;
		
		GV.setAdapter(adapter);
	}
	
	// KPI Calculation: Average ROD model 	
	public int CalculaAverageRODmodel(String model){
		int retorno = 0;
		int denominador = 0;
		int numerador = 0;
		
		int fuel_local = 0;
		int PAX_local = 0;
		int altitude_local = 0;
		
		db.open();
		
		// An unchecked box passes 0 to the query instead of this flight's value.
		if (checkFuel.isChecked()){
			fuel_local = fuel;
		}
		if (checkPAX.isChecked()){
			PAX_local = pax;
		}
		if (checkAltitude.isChecked()){
			altitude_local = altitude;
		}
		
		// The pilot argument is empty here, so rows are selected by airplane model.
		Cursor c = db.getFlightsSelectiveCursor(model, "", fuel_local, PAX_local, altitude_local);
		
		if (c!= null && c.getCount()>0){
			c.moveToFirst();
			
			while (!c.isAfterLast()){
				
				// Integer mean, truncated. For example, RODs of 500, 600 and 650 give 1750/3 =
				// 583.
				numerador += c.getInt(c.getColumnIndex("ROD"));
				denominador++;
				
				c.moveToNext();
			}	// fin while
			
			try {
				retorno = numerador/denominador;
			}
			catch (ArithmeticException e){
				Log.d("Showkpis", "División por cero, numerador es " + numerador);
				db.close();
				return 0;
			}
		}
		if (c != null) c.close();
		db.close();
		return retorno;
	}
	
	// KPI Calculation: Average ROD pilot 	
	public int CalculaAverageRODpilot(String pilot){
		int retorno = 0;
		int denominador = 0;
		int numerador = 0;
		
		int fuel_local = 0;
		int PAX_local = 0;
		int altitude_local = 0;
		
		db.open();
		
		if (checkFuel.isChecked()){
			fuel_local = fuel;
		}
		if (checkPAX.isChecked()){
			PAX_local = pax;
		}
		if (checkAltitude.isChecked()){
			altitude_local = altitude;
		}
		
		// The model argument is empty here, so rows are selected by pilot.
		Cursor c = db.getFlightsSelectiveCursor("", pilot, fuel_local, PAX_local, altitude_local);
		
		if (c!= null && c.getCount()>0){
			c.moveToFirst();
			
			while (!c.isAfterLast()){
				
				numerador += c.getInt(c.getColumnIndex("ROD"));
				denominador++;
				
				c.moveToNext();
			}	// fin while
			
			try {
				retorno = numerador/denominador;
			}
			catch (ArithmeticException e){
				Log.d("Showkpis", "División por cero, numerador es " + numerador);
				db.close();
				return 0;
			}
		}
		if (c != null) c.close();
		db.close();
		return retorno;
	}	
	
	
	
	// KPI Calculation: Average ROC model 	
	public int CalculaAverageROCmodel(String model){
		int retorno = 0;
		int denominador = 0;
		int numerador = 0;
		int codigo;
		
		int fuel_local = 0;
		int PAX_local = 0;
		int altitude_local = 0;
		
		db.open();
		
		if (checkFuel.isChecked()){
			fuel_local = fuel;
		}
		if (checkPAX.isChecked()){
			PAX_local = pax;
		}
		if (checkAltitude.isChecked()){
			altitude_local = altitude;
		}
		
		Cursor c = db.getFlightsSelectiveCursor(model, "", fuel_local, PAX_local, altitude_local);
		
		if (c!= null && c.getCount()>0){
			c.moveToFirst();
			
			while (!c.isAfterLast()){
				
				// Each matching flight's ROC is recomputed through CalculaROC, and those
				// per-flight values are averaged.
				codigo = c.getInt(c.getColumnIndex("IDFLIGHT"));
				numerador += CalculaROC(codigo);
				denominador++;
				
				c.moveToNext();
			}	// fin while
			
			try {
				retorno = numerador/denominador;
			}
			catch (ArithmeticException e){
				Log.d("Showkpis", "División por cero, numerador es " + numerador);
				db.close();
				return 0;
			}
		}
		if (c != null) c.close();
		db.close();
		return retorno;
	}
	
	// KPI Calculation: Average ROC pilot 	
	public int CalculaAverageROCpilot(String pilot){
		int retorno = 0;
		int denominador = 0;
		int numerador = 0;
		int codigo;
		
		int fuel_local = 0;
		int PAX_local = 0;
		int altitude_local = 0;
		
		db.open();
		
		if (checkFuel.isChecked()){
			fuel_local = fuel;
		}
		if (checkPAX.isChecked()){
			PAX_local = pax;
		}
		if (checkAltitude.isChecked()){
			altitude_local = altitude;
		}
		
		Cursor c = db.getFlightsSelectiveCursor("", pilot, fuel_local, PAX_local, altitude_local);
		
		if (c!= null && c.getCount()>0){
			c.moveToFirst();
			
			while (!c.isAfterLast()){
				
				codigo = c.getInt(c.getColumnIndex("IDFLIGHT"));
				numerador += CalculaROC(codigo);
				denominador++;
				
				c.moveToNext();
			}	// fin while
			
			try {
				retorno = numerador/denominador;
			}
			catch (ArithmeticException e){
				Log.d("Showkpis", "División por cero, numerador es " + numerador);
				return 0;
			}
		}
		if (c != null) c.close();
		db.close();
		return retorno;
	}
	
	// KPI Calculation: Flight's ROC
	public int CalculaROC(int idflight){	
		int retorno = 0;
		int[] ROC = new int[19];	// 18 is enough, 19 to start on 1.
		int contaminado1 = 0; 		// Velocity not rounded (TOP, MID, BOTTOM)
		int contaminado2 = 0; 		// Velocity not rounded (MID, BOTTOM)
		
		db.open();
		
		Cursor c = db.getFlight(idflight);
		
		if (c!= null && c.getCount()>0){
			
			ROC[1] = c.getInt(c.getColumnIndex("ROC1"));
			ROC[2] = c.getInt(c.getColumnIndex("ROC2"));
			ROC[3] = c.getInt(c.getColumnIndex("ROC3"));
			ROC[4] = c.getInt(c.getColumnIndex("ROC4"));
			ROC[5] = c.getInt(c.getColumnIndex("ROC5"));
			ROC[6] = c.getInt(c.getColumnIndex("ROC6"));
			ROC[7] = c.getInt(c.getColumnIndex("ROC7"));
			ROC[8] = c.getInt(c.getColumnIndex("ROC8"));
			ROC[9] = c.getInt(c.getColumnIndex("ROC9"));
			ROC[10] = c.getInt(c.getColumnIndex("ROC10"));
			ROC[11] = c.getInt(c.getColumnIndex("ROC11"));
			ROC[12] = c.getInt(c.getColumnIndex("ROC12"));
			ROC[13] = c.getInt(c.getColumnIndex("ROC13"));
			ROC[14] = c.getInt(c.getColumnIndex("ROC14"));
			ROC[15] = c.getInt(c.getColumnIndex("ROC15"));
			ROC[16] = c.getInt(c.getColumnIndex("ROC16"));
			ROC[17] = c.getInt(c.getColumnIndex("ROC17"));
			ROC[18] = c.getInt(c.getColumnIndex("ROC18"));
			
			// Each STOP value divided by 1000 gives a slot index into ROC.
			int Stop1 = c.getInt(c.getColumnIndex("STOP1"));
			int Stop2 = c.getInt(c.getColumnIndex("STOP2"));
			int Stop3 = c.getInt(c.getColumnIndex("STOP3"));
			
			// Comprobamos velocidades contaminadas (no redondeadas)
			if (Stop2 != 0){
				contaminado1 = Stop1/1000;
			}
			if (Stop3 != 0){
				contaminado2 = Stop2/1000;
			}
			
			int numerador = 0;
			int denominador = 0;
			// Only slots 1 to Stop1/1000 are averaged, skipping the slot of any stop followed by
			// another nonzero stop. For example, Stop1 = 5500, Stop2 = 8000 and Stop3 = 0 give
			// tope 5 and contaminado1 5, so ROC1 to ROC4 are averaged over 4.
			int tope = Stop1/1000;
			
			for (int i=1;i<=tope; i++){
				if (i != contaminado1 && i != contaminado2){
					numerador += ROC[i];
					denominador++;
				}
			}
			
			// When Stop1 is below 1000, tope is 0 and nothing is counted, so the division throws
			// and the method returns 0.
			try {
				retorno = numerador/denominador;
			}
			catch (ArithmeticException e){
				Log.d("Showkpis", "División por cero, numerador es " + numerador);
				return 0;
			}
		}
		if (c != null) c.close();
		db.close();
		return retorno;
	}
	
	public void BasicFlightInfo(int idflight){
		db.open();
		Cursor c = db.getFlight(idflight);
		
		if (c!= null && c.getCount()>0){
			model = c.getString(c.getColumnIndex("AIRPLANE"));
			pilot = c.getString(c.getColumnIndex("PILOT"));
			ROD = c.getInt(c.getColumnIndex("ROD"));
			
			timestart = c.getString(c.getColumnIndex("TIMESTART"));
			timeend = c.getString(c.getColumnIndex("TIMEEND"));
			timetakeoff = c.getString(c.getColumnIndex("TIMETAKEOFF"));
			timelanding = c.getString(c.getColumnIndex("TIMELANDING"));
			
			fuel = c.getInt(c.getColumnIndex("FUEL"));
			
			pax = c.getInt(c.getColumnIndex("PAX"));
			
			// Ends as the highest-numbered positive stop. For example, STOP1 4000, STOP2 7500 and
			// STOP3 0 give 7500.
			altitude = c.getInt(c.getColumnIndex("STOP1"));
			if (c.getInt(c.getColumnIndex("STOP2")) > 0) {
				altitude = c.getInt(c.getColumnIndex("STOP2"));
			}
			if (c.getInt(c.getColumnIndex("STOP3")) > 0) {
				altitude = c.getInt(c.getColumnIndex("STOP3"));
			}
		}
		if (c != null) c.close();
		db.close();
	}
	
	
	// Calculate Average Times (flight and elapsed) grouping by model or pilot
	public void CalculateTimes(String modo, int idflight){
		int denominador = 0;
		// Averages of no flight stay NaN, not those of the previous grouping.
		average_flighttime = "NaN";
		average_elapsedtime = "NaN";
		String numerador_flighttime = "0000";
		String numerador_elapsedtime = "0000";
		String diferencia;
		String timeend_loc;
		String timestart_loc;
		String timelanding_loc;
		String timetakeoff_loc;
		
		int fuel_local = 0;
		int PAX_local = 0;
		int altitude_local = 0;
		
		db.open();
		
		if (checkFuel.isChecked()){
			fuel_local = fuel;
		}
		if (checkPAX.isChecked()){
			PAX_local = pax;
		}
		if (checkAltitude.isChecked()){
			altitude_local = altitude;
		}
		
		Cursor c;
		
		// Any modo other than "model" groups by pilot.
		if (modo.equals("model")){
			c = db.getFlightsSelectiveCursor(model, "", fuel_local, PAX_local, altitude_local);
		}
		else {
			c = db.getFlightsSelectiveCursor("", pilot, fuel_local, PAX_local, altitude_local);
		}
		
		if (c!= null && c.getCount()>0){
			c.moveToFirst();
			
			while (!c.isAfterLast()){
				
				timeend_loc = c.getString(c.getColumnIndex("TIMEEND"));
				timestart_loc = c.getString(c.getColumnIndex("TIMESTART"));
				timelanding_loc = c.getString(c.getColumnIndex("TIMELANDING"));
				timetakeoff_loc = c.getString(c.getColumnIndex("TIMETAKEOFF"));
				
				// A row with any of its four times stored as the text "null" is skipped and not
				// counted in denominador.
				if (!timeend_loc.equals("null") 
				    && !timestart_loc.equals("null")
				    && !timelanding_loc.equals("null")
				    && !timetakeoff_loc.equals("null")){
					diferencia = Utils.restar_horas(timeend_loc, timestart_loc);
					numerador_flighttime = Utils.sumar_horas(numerador_flighttime, diferencia);
					
					diferencia = Utils.restar_horas(timelanding_loc, timetakeoff_loc);
					numerador_elapsedtime = Utils.sumar_horas(numerador_elapsedtime, diferencia);
					denominador++;
				}
				
				c.moveToNext();
			}	// fin while
			
			// If every row was skipped, the divisor is 0. When divide_horas then throws
			// ArithmeticException, the averages stay NaN.
			try {
				this.average_flighttime = Utils.divide_horas(numerador_flighttime, denominador);
				this.average_elapsedtime= Utils.divide_horas(numerador_elapsedtime, denominador);
			}
			catch (ArithmeticException e){
				Log.d("Showkpis", "División por cero, numeradores " + numerador_flighttime + 
						";" + numerador_elapsedtime);
			}
		}
		if (c != null) c.close();
		db.close();
	}
}
