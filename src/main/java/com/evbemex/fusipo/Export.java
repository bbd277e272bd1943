/*
 * Lets the user choose flights either by a date range or by marking one cell in a grid, then
 * builds CSV, track (.kml) and point-list (.txt) text from the database and hands each to an email
 * intent as a cached attachment. onCreate binds the views, fills the grid and preloads both date
 * fields. onClick validates the choice and calls exportar, which composes every file through the
 * DB2File* builders and sendemail. The chosen flight travels through the shared field idflight
 * rather than a parameter: extrae_de_item sets it on a grid tap, and exportar overwrites it once
 * per flight in date mode. DB2FileLocations in dates mode filters against the flights array that
 * DB2FileFlights fills in dates mode, so it depends on that call having run first.
 */
package com.evbemex.fusipo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.IOException;

public class Export extends Activity implements View.OnClickListener
{
	DBAdapter db;
	/**
	 * Range bounds read from the edit fields on export. onClick compares them as numbers,
	 * DB2FileFlights compares them as strings, and DB2FilesLocations(String) splices them into
	 * SQL.
	 */
	String fdesde;
	String fhasta;
	int color_anterior;
	/**
	 * Row id of the marked grid cell. While pulsado is true, only a tap with this same id clears
	 * the mark.
	 */
	long ultimo_pulsado;
	/**
	 * True while one grid cell is marked. List export is refused while it is false, and taps on
	 * other cells are ignored while it is true.
	 */
	boolean pulsado;
	/**
	 * Set just before makeAndShowDialogBox, which copies it into the dialog when the dialog is
	 * built.
	 */
	String invalid_message;
	AlertDialog diaBox ;
	EditText editDatefrom;
	EditText editDateto;
	RadioGroup RG ;
	RadioButton radioDate;
	Button buttonExport;
	Button buttonDump;
	RadioButton radioList;
	GridView GV;
	CheckBox checkLocations;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	boolean firstTime; 
	int fondo;
	String[] locations;
	/**
	 * Holds the count returned by db.num_vuelos for the current condition.
	 * DB2FilesLocations(String) sizes its result array with it.
	 */
	int num_locationsfiles;
	String[] IDflights;
	/**
	 * Flight id read by every location builder and by DB2FileFlights in lista mode. Any code that
	 * reassigns it changes what those builders export.
	 */
	int idflight;
	/**
	 * Text of the tapped grid cell, in the "id;date;airplane;pilot;remarks;" form that
	 * load_flights builds.
	 */
	String chosen;
	/**
	 * Flight ids that DB2FileFlights collects in dates mode, indexed by cursor row rather than
	 * packed. Rows that do not match keep the default 0.
	 */
	int[] flights;
	/**
	 * The handler is created with the activity, so a Runnable posted to it runs on that same
	 * thread once the current work returns.
	 */
	final Handler mHandler = new Handler();

    // Create runnable for posting
      final Runnable mUpdateResults = new Runnable() {
          // exportar posts this Runnable as its final step, so the finish toast comes after every
          // email intent has been started.
          public void run() {
              updateResultsInUi();
          }
       };
	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.export);
        
        // This preference file supplies the "email" entry that exportar uses as the recipient.
        prefs = getSharedPreferences("MyPreferences",MODE_PRIVATE);
        editor = prefs.edit();
        
        db = new DBAdapter(this) ;
        buttonExport = new Button(this);
        buttonDump = new Button(this);
        radioList = new RadioButton(this) ;
        checkLocations = new CheckBox(this); 
        RG = new RadioGroup(this);
        RG = (RadioGroup) findViewById(R.id.radioGroup1);
        buttonExport = (Button) findViewById(R.id.buttonExport);
        buttonExport.setOnClickListener(this);
        buttonDump = (Button) findViewById(R.id.buttonDump);
        buttonDump.setOnClickListener(this);
        radioDate = new RadioButton(this) ; 
        radioDate = (RadioButton) findViewById(R.id.radioDate);
        radioDate.setOnClickListener(this);
        editDatefrom = new EditText (this);
        editDatefrom = (EditText) findViewById(R.id.editDatefrom); 
        editDateto = new EditText (this); 
        editDateto = (EditText) findViewById(R.id.editDateto);
        radioList = (RadioButton) findViewById(R.id.radioList);
        radioList.setOnClickListener(this);
        checkLocations = (CheckBox) findViewById(R.id.checkLocations);
        GV = new GridView(this) ;
        GV = (GridView) findViewById((R.id.gridViewGV));
        // The grid starts disabled, so taps on flights do nothing until the list option is chosen
        // in onClick.
        GV.setEnabled(false);
        firstTime = false;
        fondo = 0;
        // load_flights opens and closes db on its own. load_dates puts the current date in both
        // fields, so an immediate date export covers today.
        load_flights();
        load_dates();
    }
        
	public void onClick ( View v) 
	{
		// Cleared by either validation failure. It alone decides whether the error dialog appears.
		boolean valido=true;
		if((v.getId()==R.id.buttonExport))
		{
			int id = RG.getCheckedRadioButtonId();
			// With no option checked, pressing Export does nothing.
			if(id==-1)
			{
			}
			else if(id==R.id.radioDate)
			{
				fdesde = editDatefrom.getText().toString();
				fhasta = editDateto.getText().toString();
				// Long.parseLong runs only after both strings pass Utils.validar_fecha. Equal
				// values are accepted, so a one-day range is allowed. A FROM value greater than
				// the TO value is rejected.
				if(Utils.validar_fecha(fdesde)==true && Utils.validar_fecha(fhasta)==true)
				{		
						if(Long.parseLong(fdesde)>Long.parseLong(fhasta))
						{
							valido = false; 
							invalid_message = "Invalid dates. FROM date can't be later than TO date\n";
						}
						else
						{
							exportar("dates");
						}
				}
				else
				{
					valido = false;
					invalid_message = "Invalid date Format\n";		
				}			
				if(valido==false)
				{
					diaBox = makeAndShowDialogBox();
					diaBox.show();
				}												
			}
			else
			{
				// This branch covers any checked id other than radioDate, meaning the list option.
				// It requires a cell marked through the grid listener.
				if(pulsado==false)
				{
			        Toast toast = Toast.makeText(this, "No flight is marked", Toast.LENGTH_SHORT) ;
			        toast.show();
			    }
				else
				{
					exportar("lista");
				}
			}	
		}

		// Only one input source is enabled at a time: the date fields for date mode, the grid
		// otherwise.
		if((v.getId()==R.id.radioDate) || (v.getId()==R.id.radioList))
		{
			//Si selecciona el radioButton de fecha, entonces se ilumnan las fechas
			//y la lista se apaga. Si se selecciona lista, al contrario.
			if(RG.getCheckedRadioButtonId()==R.id.radioDate)
			{
				GV.setEnabled(false);
				editDatefrom.setEnabled(true); 
				editDateto.setEnabled(true);
			}
			else
			{
				GV.setEnabled(true);
				editDatefrom.setEnabled(false);
				editDateto.setEnabled(false);
			}
		}
		
		if(v.getId()==R.id.buttonDump)
		{
			Intent intent = new Intent ( this, Dump.class) ;
			startActivity(intent) ;
		}
		
	}
	
	/**
	 * The flights CSV is sent first in both modes. Then per-flight tracks follow, plus one
	 * optional point list, each through its own sendemail call, so several email intents start in
	 * a row. Mode "lista" exports only idflight. Mode "dates" looks up the flights between fdesde
	 * and fhasta again.
	 */
	public void exportar(String mode)
	{
		int iter=0;
		int cuantos;
		String contenido;
		Cursor c;
		int[] arrayFlights;
		String[] arrayContenido;
		// This fallback recipient applies when the "email" preference was never stored.
		String emailaddress = prefs.getString("email", "nobdy@nomail.com");
		// In dates mode this call also refills flights as a side effect.
		sendemail(emailaddress, "FSPFlights" + Utils.Date2String() + ".csv" , DB2FileFlights(mode));
		if (mode.equals("lista"))
		{
			contenido = DB2FilesLocations();
			sendemail(emailaddress, "Location" + Integer.toString(idflight) + Utils.Date2String() + ".kml",contenido);
			if(checkLocations.isChecked())
			{
				// The HP builder reads a cursor already limited to idflight, so it skips
				// DB2FileLocations' scan of every location row.
				sendemail(emailaddress, "FSPLocations" + Utils.Date2String() + ".txt" , DB2FileLocationsHP() );
			}
		}
		else
		{
			db.open();
			c = db.getFlightsCursorByDate(fdesde, fhasta);
			if(c!=null)
			{
				cuantos = c.getCount();
				if (cuantos>0)
				{
					arrayFlights = new int[cuantos];
					arrayContenido = new String[cuantos];
					c.moveToFirst();
					// Ids are copied into an array first, so the loops below do not step this
					// cursor while DB2FilesLocations opens and closes db.
					while (c.isAfterLast() == false) 
					{	
						arrayFlights[iter]=c.getInt(c.getColumnIndex("IDFLIGHT"));
						c.moveToNext();
						iter++;
					}
					for (int i=0;i < iter; i++)
					{
						// idflight acts as the implicit argument of DB2FilesLocations, so it must
						// be assigned before each call.
						idflight = arrayFlights[i];
						contenido = DB2FilesLocations();
						sendemail(emailaddress, "Location" + Integer.toString(idflight) + Utils.Date2String() + ".kml",contenido);
					}
					if (checkLocations.isChecked())
					{
						for (int i = 0; i < iter; i++)
						{
							idflight = arrayFlights[i];
							// Each call scans every location row and keeps those for the current
							// idflight. The pieces are joined in flight order into one .txt file.
							arrayContenido[i] = DB2FileLocations("lista");
						}
						contenido = new String();
						for (int i = 0; i < iter; i++)
						{
							contenido=contenido+arrayContenido[i];
						}
						sendemail(emailaddress, "FSPLocations" + Utils.Date2String() + ".txt" , contenido);						
					}
				}
			}	
		}
		mHandler.post(mUpdateResults);
	}
	
	/**
	 * Writes a header row, then one CRLF-terminated line per matching flight. Every flight from
	 * getFlightsCursor is scanned and filtered in Java: dates mode keeps DATE values between
	 * fdesde and fhasta inclusive, lista mode keeps IDFLIGHT equal to idflight.
	 */
	public  String DB2FileFlights(String mode)
	{
	//Lista de vuelos/guías
		String retorno = new String();
		Cursor c;
		int num_reg;
		Log.d("CheckListo", "DB2FileFlights");
		String time_st = new String();
		String time_tx= new String();
		String time_to= new String();
		String time_sh= new String();

		
		db.open();
		
		//Se recuperan sólo los que están entre las fechas elegidas.
		c = db.getFlightsCursor();
		int i = 0;
		num_reg = c.getCount();		
		if(mode.equals("dates"))
		{
			// The array is sized to every flight row, because it is indexed by cursor position i
			// rather than by match count.
			flights = new int[num_reg];
		}
		retorno = "IDFLIGHT;PILOT;DATE;AIRPLANE;REGISTRATION;QNH;ALTIMETER;TEMPERATURE;FUEL;PAX;START TIME;END TIME;TAKEOFF TIME;LANDING TIME;TOTAL TIME;ROC;ROD;"+
				"STOP1;STOP2;STOP3;REMARKS;ROC1;ROC2;ROC3;ROC4;ROC5;ROC6;ROC7;ROC8;ROC9;ROC10;ROC11;ROC12;ROC13;ROC14;ROC15;ROC16;ROC17;ROC18;ISFLIGHT;ISGUIDE\r\n";
		if(num_reg>0)
		{
			c.moveToFirst();
			while(i<num_reg)
			{
				// compareTo orders strings character by character, so "9" sorts after "10". Range
				// filtering is only chronological when stored dates and bounds have the same width
				// and put the largest unit first.
				if(   (mode.equals("dates") && c.getString(c.getColumnIndex("DATE")).compareTo(fdesde)>=0 && c.getString(c.getColumnIndex("DATE")).compareTo(fhasta)<=0) 
					|| (mode.equals("lista") && c.getInt(c.getColumnIndex("IDFLIGHT"))==idflight))
				{
					if(mode.equals("dates"))
					{ flights[i] = c.getInt(c.getColumnIndex("IDFLIGHT"));	}
					
					//Se antepone una ' a las horas
					time_st=c.getString(c.getColumnIndex("TIMESTART"));
					time_tx=c.getString(c.getColumnIndex("TIMEEND"));
					time_to=c.getString(c.getColumnIndex("TIMETAKEOFF"));
					time_sh=c.getString(c.getColumnIndex("TIMELANDING"));	
					// A time that already starts with an apostrophe is not given a second one. A
					// null time stays null and is written as the text "null".
					if(time_st!=null && !time_st.startsWith("\'"))
					{
						time_st = "\'"+time_st;
					}
					if(time_tx!=null && !time_tx.startsWith("\'"))
					{
						time_tx = "\'"+time_tx;
					}
					if(time_to!=null && !time_to.startsWith("\'"))
					{
						time_to = "\'"+time_to;
					}
					if(time_sh!=null && !time_sh.startsWith("\'"))
					{
						time_sh = "\'"+time_sh;
					}					
					// The total is computed from characters 1 to 4 of each time, which skips the
					// leading apostrophe. With takeoff "'0915" and landing "'1030", restar_horas
					// gets "1030" and "0915". It is left empty unless landing and takeoff are both
					// recorded.
					retorno = 	retorno + c.getString(c.getColumnIndex("IDFLIGHT")) + ";" +
								c.getString(c.getColumnIndex("PILOT")) + ";" +
								c.getString(c.getColumnIndex("DATE")) + ";" +
								c.getString(c.getColumnIndex("AIRPLANE")) + ";" +	
								c.getString(c.getColumnIndex("REGISTRATION")) + ";" +
								c.getString(c.getColumnIndex("QNH")) + ";" +
								c.getString(c.getColumnIndex("ALTIMETER")) + ";" +
								c.getString(c.getColumnIndex("TEMPERATURE")) + ";" +
								c.getString(c.getColumnIndex("FUEL")) + ";" +
								c.getString(c.getColumnIndex("PAX")) + ";" +
								time_st + ";" +
								time_tx + ";" +
								time_to + ";" +
								time_sh + ";" +
								(time_sh!=null && time_to!=null && time_sh.length()>4 && time_to.length()>4 ? Utils.restar_horas(time_sh.substring(1,5), time_to.substring(1, 5)) : "") + ";" +
								"ROC" + ";" +
								c.getString(c.getColumnIndex("ROD")) + ";" +
								c.getString(c.getColumnIndex("STOP1")) + ";" +
								c.getString(c.getColumnIndex("STOP2")) + ";" +
								c.getString(c.getColumnIndex("STOP3")) + ";" +
								c.getString(c.getColumnIndex("REMARKS")) + ";" +
								c.getString(c.getColumnIndex("ROC1")) + ";" +
								c.getString(c.getColumnIndex("ROC2")) + ";" + 
								c.getString(c.getColumnIndex("ROC3")) + ";" + 
								c.getString(c.getColumnIndex("ROC4")) + ";" + 
								c.getString(c.getColumnIndex("ROC5")) + ";" + 
								c.getString(c.getColumnIndex("ROC6")) + ";" +
								c.getString(c.getColumnIndex("ROC7")) + ";" +
								c.getString(c.getColumnIndex("ROC8")) + ";" + 
								c.getString(c.getColumnIndex("ROC9")) + ";" +
								c.getString(c.getColumnIndex("ROC10")) + ";" +
								c.getString(c.getColumnIndex("ROC11")) + ";" +
								c.getString(c.getColumnIndex("ROC12")) + ";" +
								c.getString(c.getColumnIndex("ROC13")) + ";" +
								c.getString(c.getColumnIndex("ROC14")) + ";" +
								c.getString(c.getColumnIndex("ROC15")) + ";" +
								c.getString(c.getColumnIndex("ROC16")) + ";" +
								c.getString(c.getColumnIndex("ROC17")) + ";" +
								c.getString(c.getColumnIndex("ROC18")) + ";" + 
								c.getString(c.getColumnIndex("ISFLIGHT")) +  ";" + 
								c.getString(c.getColumnIndex("ISGUIDE")) + "\r\n";
				}
				c.moveToNext();
				i++;
			}
		}
		else
		{
			db.close();
		}
        return retorno;
	}
		
	/**
	 * Builds one track for idflight. It starts with Utils.headtail(1, id, first GMTTIMESTAMP),
	 * adds one "longitude,latitude,altitude" CRLF line per location row, and ends with
	 * headtail(2). The flight is passed to db.insert_trackssent only when it had rows. With no
	 * rows the method returns an empty string.
	 */
	public String DB2FilesLocations() 
	{
		// The same condition drives both the count and the cursor, so they describe the same rows.
		String row_condition = " WHERE IDFLIGHT = "+Integer.toString(idflight)+" " ;	
		String contenido ;
		Cursor c;
		
		db.open();
		num_locationsfiles = db.num_vuelos(row_condition);
		
		contenido = new String(); 
		c = db.getLocationsCursor(row_condition);
		
		int num_reg = 0;
		num_reg = c.getCount();
		int i = 0;
		int vuelo_ant;
		int vuelo = 0;
		if(num_reg>0)
		{
			c.moveToFirst();
			// The WHERE clause limits rows to one flight, so there is no split on a change of id
			// here, unlike the overload below.
			vuelo = Integer.parseInt(c.getString(c.getColumnIndex("IDFLIGHT"))) ;			
			vuelo_ant = vuelo; 	
			contenido = Utils.headtail(1, c.getString(c.getColumnIndex("IDFLIGHT")), c.getString(c.getColumnIndex("GMTTIMESTAMP") ) );			
			while (i < num_reg)
				{
				contenido = contenido + c.getString(c.getColumnIndex("LONGITUDE"))+","
									  + c.getString(c.getColumnIndex("LATITUDE"))+","
									  + c.getString(c.getColumnIndex("ALTITUDE"))+"\r\n" ;	
					
				c.moveToNext();
				i++ ;
				}
			contenido = contenido + Utils.headtail(2, "", "");
		
			db.insert_trackssent(vuelo_ant);		
		}
		db.close();
		return contenido;
	}
	
	



	/**
	 * Produces the same track format as the overload without arguments, but may cover several
	 * flights and returns one string per flight. Rows must come grouped by IDFLIGHT. For example,
	 * ids 7,7,9 give contenido[0] with two points and contenido[1] with one, and insert_trackssent
	 * is called for 7, then for 9.
	 */
	public String [] DB2FilesLocations(String mode) 
	{
		String [] contenido ;
		String row_condition;
		if(mode.equals("dates"))
		{
			// The bounds go into the SQL text as typed, without quotes, so they should already
			// have passed the onClick validation.
			row_condition = " WHERE IDFLIGHT IN (SELECT IDFLIGHT FROM FLIGHTS WHERE DATE BETWEEN " + fdesde + " AND " + fhasta +") ";
		}
		else
		{
			row_condition = " WHERE IDFLIGHT = "+Integer.toString(idflight)+" ";				
		}
		Cursor c;
		Log.d("CheckListo", "DB2FilesLocations");
		db.open();
		
		int indice_vuelo = 0 ;
		int num_reg = 0;
		int i = 0;
		int vuelo=0;
		int vuelo_ant=0;
		num_locationsfiles = db.num_vuelos(row_condition);
		// The array must hold at least as many entries as there are distinct flights in the
		// cursor. Otherwise indice_vuelo runs past its end.
		contenido = new String[num_locationsfiles]; 
		c = db.getLocationsCursor(row_condition);
		num_reg = c.getCount();
		if(num_reg>0)
		{
			c.moveToFirst();
			vuelo = Integer.parseInt(c.getString(c.getColumnIndex("IDFLIGHT"))) ;			
			vuelo_ant = vuelo; 	
			contenido[indice_vuelo] = Utils.headtail(1, c.getString(c.getColumnIndex("IDFLIGHT")), c.getString(c.getColumnIndex("GMTTIMESTAMP") ) );
			
			while (i < num_reg)
			{
				// A change of id closes the current flight's track and marks that flight as sent.
				// It then opens a new entry seeded with the current row's header and first point.
				if( vuelo != vuelo_ant)	
				{
					contenido[indice_vuelo] = contenido[indice_vuelo]+ Utils.headtail(2, "", "");
					db.open();
					db.insert_trackssent(vuelo_ant);
					db.close(); 
					vuelo_ant = vuelo;
					indice_vuelo++ ;			
					contenido[indice_vuelo] = Utils.headtail(1, c.getString(c.getColumnIndex("IDFLIGHT")), c.getString(c.getColumnIndex("GMTTIMESTAMP") ) );
					contenido[indice_vuelo] = contenido[indice_vuelo] + c.getString(c.getColumnIndex("LONGITUDE"))+","
										      + c.getString(c.getColumnIndex("LATITUDE"))+","
										      + c.getString(c.getColumnIndex("ALTITUDE"))+"\r\n" ;
				}
				else
				{
					contenido[indice_vuelo] = contenido[indice_vuelo] + c.getString(c.getColumnIndex("LONGITUDE"))+","
										  + c.getString(c.getColumnIndex("LATITUDE"))+","
										  + c.getString(c.getColumnIndex("ALTITUDE"))+"\r\n" ;					
				}
				c.moveToNext();
				i++ ;
				// The next id is read only while a row remains, because the cursor sits after the
				// last row once i reaches num_reg.
				if(i<num_reg)
				{
					vuelo = Integer.parseInt(c.getString(c.getColumnIndex("IDFLIGHT"))) ;
				}
			}
			// The loop closes a track only when the id changes, so the last flight is closed and
			// marked here.
			contenido[indice_vuelo] = contenido[indice_vuelo]+ Utils.headtail(2, "", "");
			db.open();
			db.insert_trackssent(vuelo_ant);
			db.close();
		}	
		db.close();
		return contenido;
	}
	
	
	/**
	 * Builds "PUNTO;" lines of id, timestamp, longitude, latitude, altitude, accuracy, speed and
	 * bearing from getLocationsCursor(true). Rows are filtered in Java: dates mode keeps ids found
	 * in flights, and lista mode keeps idflight.
	 */
	public String DB2FileLocations(String mode)
	{
		Cursor c ;
		String retorno = new String();
		int num_reg = 0;
		int i = 0;
		Log.d("DB2FileLocations", "DB2FilesLocations");
		db.open();
		c = db.getLocationsCursor(true);
		int avance = 0;
		num_reg = c.getCount();
		if(num_reg>0)
		{
			c.moveToFirst();
			while (i < num_reg)
			{
				if(   (mode.equals("dates") && Utils.elementoEnArray(flights, flights.length, c.getInt(c.getColumnIndex("IDFLIGHT")))) 
				   || (mode.equals("lista") && c.getInt(c.getColumnIndex("IDFLIGHT"))==idflight))
				{
					retorno = retorno + "PUNTO;"+c.getString( c.getColumnIndex("IDFLIGHT") )+";" 
									  + c.getString( c.getColumnIndex("GMTTIMESTAMP") )+";"
									  + c.getString(c.getColumnIndex("LONGITUDE"))+";"
									  + c.getString(c.getColumnIndex("LATITUDE"))+";"
									  + c.getString(c.getColumnIndex("ALTITUDE"))+";" 
									  + c.getString(c.getColumnIndex("ACCURACY"))+";" 
									  + c.getString(c.getColumnIndex("SPEED"))+";"
									  + c.getString(c.getColumnIndex("BEARING"))+"\r\n";
				}
				c.moveToNext();
				i++ ;
				
				// Progreso en tramos del 1%; con menos de 100 registros no hay tramos
				if(num_reg>=100 && (i%(num_reg/100))==0)
				{
					avance++;
					Log.d("DB2FileLocations", "Avance: "+avance+"%");
					if(avance%10==0)
					{
						Toast.makeText(this,"Progress: "+avance ,Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		db.close();
        return retorno;
	}
	

	/**
	 * Writes the same PUNTO line format as DB2FileLocations. The cursor is already restricted by
	 * idflight, so every row is written and no progress is reported.
	 */
	public String DB2FileLocationsHP() 
	{
		Cursor c ;
		String retorno = new String();
		int num_reg = 0;
		int i = 0;
		db.open();
		c = db.getLocationsCursor(idflight);
		num_reg = c.getCount();
		if(num_reg>0)
		{
			c.moveToFirst();
			while (i < num_reg)
				{
					retorno = retorno + "PUNTO;"+c.getString( c.getColumnIndex("IDFLIGHT") )+";" 
										  + c.getString( c.getColumnIndex("GMTTIMESTAMP") )+";"
										  + c.getString(c.getColumnIndex("LONGITUDE"))+";"
										  + c.getString(c.getColumnIndex("LATITUDE"))+";"
										  + c.getString(c.getColumnIndex("ALTITUDE"))+";" 
										  + c.getString(c.getColumnIndex("ACCURACY"))+";" 
										  + c.getString(c.getColumnIndex("SPEED"))+";"
										  + c.getString(c.getColumnIndex("BEARING"))+"\r\n";	
					c.moveToNext();
					i++ ;
				}
		}
		db.close();
        return retorno;
	}
	
	
	
    
    public void updateResultsInUi() 
    {
		Toast toast = Toast.makeText(this, "Export Operation Finished. ", Toast.LENGTH_SHORT) ;
        toast.show();
    }	  
    
	
	/**
	 * Both fields get the value of Utils.fecha_actual, which becomes the default one-day range.
	 */
	public void load_dates()
	{
		editDatefrom.setText(Utils.fecha_actual());
		editDateto.setText(Utils.fecha_actual());		
	}
	
	
	/**
	 * Fills the grid with one "id;date;airplane;pilot;remarks;" string per flight. The id before
	 * the first semicolon is what extrae_de_item parses back.
	 */
	public void load_flights( )
	{	
		Cursor c;
		
		db.open();
		int i=0;

		c = db.getFlightsCursor();
		if(c!=null)
		{
			String[] Sitems = new String[c.getCount()];
			while (c.isAfterLast() == false)
			{
				Sitems[i] = Integer.toString(c.getInt(c.getColumnIndex("IDFLIGHT")))+";";
				Sitems[i] = Sitems[i] + c.getString(c.getColumnIndex("DATE")) + ";";
				Sitems[i] = Sitems[i] + c.getString(c.getColumnIndex("AIRPLANE")) + ";";
				Sitems[i] = Sitems[i] + c.getString(c.getColumnIndex("PILOT")) + ";";
				Sitems[i] = Sitems[i] + c.getString(c.getColumnIndex("REMARKS")) + ";";				
				c.moveToNext();
				i++;
			}

			ArrayAdapter<String> adapter1=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,Sitems);
			GV.setAdapter(adapter1);				
			GV.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
				{
					// The first tap marks a cell red and records its id. A second tap on the same
					// cell restores its old color and clears the mark. Taps on other cells while
					// one is marked do nothing, so at most one flight is selected.
					if (pulsado==false)
					{
						ultimo_pulsado=id;
						pulsado = true;
						color_anterior = v.getSolidColor(); 
						v.setBackgroundColor(Color.RED);
						chosen = GV.getItemAtPosition(position).toString();
						extrae_de_item();
					}
					else if(ultimo_pulsado==id)
					{
						v.setBackgroundColor(color_anterior);
						pulsado = false;
					}
				}
			});
		}			
		db.close();
	}
	
	
	/**
	 * Finds the first ';' in chosen and parses the text before it as idflight. For "42;..."
	 * espacio1 is 2, so idflight becomes 42. Items from load_flights always contain a semicolon,
	 * so espacio1 is set.
	 */
	public void extrae_de_item()
	{	
		boolean encontrado = false; 
		int espacio1=0;
		int i = 0; 
		while (i<chosen.length() && encontrado==false)
		{
			if(chosen.substring(i,i+1).equals(";"))
			{
				espacio1= i;
				encontrado=true;
			}
			i++;
		}
		idflight = Integer.parseInt(chosen.substring(0,espacio1));
	}

	
	/**
	 * Writes contenido to a cached file named nom_fich, then starts an email intent whose
	 * attachment and subject use that name. An IOException is only logged, so that file is not
	 * sent. A missing mail app shows a toast.
	 */
	public void sendemail(String destinatario, String nom_fich, String contenido  )
	{
		try
		{
			Utils.createCachedFile(this,nom_fich,contenido);
			startActivity(Utils.getSendEmailIntent(this,destinatario, "Fusipo data: " + nom_fich,"Find attached the data file from Fusipo",  nom_fich));
	    }
		catch (IOException e1)
		{
	        e1.printStackTrace();
	    }
		catch (ActivityNotFoundException e)
	    {
	        // Occurs when no mail application is available
	    	Toast.makeText(this, "Gmail is not available on this device. "+ e.toString(), Toast.LENGTH_SHORT).show();
	    } 

	}
	
	/**
	 * The message is taken from invalid_message when the dialog is built, so that field must be
	 * set first. The Ok button only dismisses the dialog.
	 */
	private AlertDialog makeAndShowDialogBox() 
	{
		AlertDialog.Builder myQuittingDialogBox = new AlertDialog.Builder(this);
		myQuittingDialogBox.setTitle("Invalid Input. Check...");
		myQuittingDialogBox.setMessage(invalid_message);

		//Agregamos el botón Ok
			myQuittingDialogBox.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
		        {
		        }});
		return myQuittingDialogBox.create(); 
	}
	

}
