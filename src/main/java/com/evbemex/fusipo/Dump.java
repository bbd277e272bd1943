/*
 * Exports four data sets from the database as semicolon-separated text files, each sent as an
 * email attachment. When the activity is created, it reads the recipient from the "email"
 * preference, builds the text for the "flights", "sentflights" and "operating_modes" tables with
 * Table2File, and builds the location rows with Locations2File. Locations2File first collects the
 * flight ids from flightsInLocations, then asks getFlightLines for each flight's rows. sendemail
 * caches each text as a file and starts a send intent. The activity then closes itself.
 */
package com.evbemex.fusipo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import java.io.IOException;

public class Dump extends Activity {

	/**
	 * Number of slots in Table2FileHP's fragment array; the row split there divides by
	 * MAXFRAGMENTS-1.
	 */
	static final int MAXFRAGMENTS = 100;
	DBAdapter db;
	SharedPreferences prefs;
	String email;
	/**
	 * The fields c, content, i, j, num_columns and num_filas are shared working state for
	 * Table2File and Table2FileHP, and each call overwrites them.
	 */
	Cursor c;
	String content;
	int num_columns;
	int num_filas;
	String[] campos;
	int i;
	int j;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new DBAdapter(this); 
		
		Toast.makeText(this, "This is going to take a while... ", Toast.LENGTH_SHORT).show();
		
		prefs = getSharedPreferences("MyPreferences",MODE_PRIVATE);
		email = prefs.getString("email", "nobody@nomail.com");
		
		db.open();
		
		
		// Each export helper opens the adapter itself, so later exports still get an open database
		// after Locations2File closes it.
		sendemail(email, "TecDataA" + Utils.Date2String() + ".txt", Table2File("flights"));
		sendemail(email, "TecDataB" + Utils.Date2String() + ".txt", Locations2File());
		sendemail(email, "TecDataC" + Utils.Date2String() + ".txt", Table2File("sentflights"));
		sendemail(email, "TecDataD" + Utils.Date2String() + ".txt", Table2File("operating_modes"));
		
		db.close();
		finish();

	}
	
	public String Table2File(String t)
	{
		db.open();
		
		c = db.getGenericCursor(t);
		
		// Resetting content keeps one table's text from leaking into the next table's file.
		content = new String();
		
		
		if (c != null) {

			num_columns = c.getColumnCount();
			num_filas = c.getCount();
			campos = new String[num_filas]; 
			i=0;
			// Loops exactly getCount() times and advances the cursor after writing each row.
			while (i<num_filas)
			{
				for (j=0;j<num_columns;j++)
				{
					// Every value is prefixed with ";", so a row holding "a" and "b" becomes
					// ";a;b" followed by CRLF.
					content += ";" + c.getString(j);
				}
				content += "\r\n";
				i++;
				c.moveToNext();
			}
			c.close();
		}
		return content;
	}
	
	public String Locations2File()
	{
		String contenido = "";
		int h;
		
		db.open();
		Cursor c = db.flightsInLocations();
		if (c == null) { // empty set
    		// do nothing
    	} else {
    		int cuantos = c.getCount();
    		if (cuantos > 0) {
    			// Sized to the row count and filled from column 0 of each row, in cursor order.
    			int[] vuelos = new int[cuantos];
    			//append all the idflight in locations to vuelos
    			c.moveToFirst();
    			int i=0;
    			while (!(c.isAfterLast())) {
    					vuelos[i] = c.getInt(0);
    					i++;
    					c.moveToNext();
    			}
    			//make the file
    			c.close();
    			for(h=0;h<cuantos;h++)
    			{
    				contenido = contenido + getFlightLines(vuelos[h]);
    			}
    			
    			
    		}
    	}
    	db.close();
    	
    	return contenido;
		
	}
	
	public String getFlightLines(int v)
	{
		String retorno = "";
		
		db.open();
		Cursor c = db.getLocationsCursor(v);
	    if (c !=null)
	    {
	    	if (c.getCount()>0)
	    	{
	    		c.moveToFirst();
	    		while (!(c.isAfterLast())) {
		    		//Anyadir linea:
		    		retorno = retorno + ";" + c.getString(0) + ";" + c.getString(1) + ";" + c.getString(2) +
		    				";" + c.getString(3) + ";" + c.getString(4) + ";" + c.getString(5) + ";" +
		    				c.getString(6) + ";" + c.getString(7) + "\r\n";
	    			c.moveToNext();
	    		}
	    	}
	    	c.close();
	    }
		return retorno;
	}

	public String Table2FileHP(String t) //Builds the file in fragments.
	{
		db.open();
		
		c = db.getGenericCursor(t);
		
		content = new String();
		
		String[] arrayContent = new String [MAXFRAGMENTS];
		String retorno = "";
		int h;
		if (c != null) {

			num_columns = c.getColumnCount();
			num_filas = c.getCount();
			campos = new String[num_filas]; 
			i=0;
			for(h=0;h<MAXFRAGMENTS;h++){
				// Example with 198 rows: h=0 covers rows 0–1 (bound 1*(198/99)=2), h=1 starts at
				// 198/99=2 and stops before 4.
				i = (num_filas*h)/(MAXFRAGMENTS-1);
				while ( (i<((h+1)*(num_filas/(MAXFRAGMENTS-1)))) && (i<num_filas))
				{
					j=0;
					//Anyadir linea:
		    		content = content + ";" + c.getString(0) + ";" + c.getString(1) + ";" + c.getString(2) +
		    				";" + c.getString(3) + ";" + c.getString(4) + ";" + c.getString(5) + ";" +
		    				c.getString(6) + ";" + c.getString(7) + "\r\n";
					
					
					
					i++;
					c.moveToNext();
				}
				arrayContent[h] = content;
			}
		}
		for(h=0;h<MAXFRAGMENTS;h++){
			retorno =retorno +  arrayContent[h];
		}
		return retorno;
	}

	/**
	 * IOException is only printed, so no email starts for that file; if no app handles the intent,
	 * a toast shows the error instead.
	 */
	public void sendemail(String destinatario, String nom_fich, String contenido){
		
		try {
			

			Utils.createCachedFile(this, nom_fich, contenido);

			startActivity(
			    Utils.getSendEmailIntent(this, destinatario, "Fusipo data: " + nom_fich , "Find attached the data file from fusipo", nom_fich)
			);
			
		} catch (IOException e) {
			e.printStackTrace();  					
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Gmail is not available on this device. "+e.toString(), Toast.LENGTH_SHORT).show();
		}
		
	}
}
