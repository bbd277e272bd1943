/*
 * Static helpers that check form input (decimals, four-character codes, two-digit runways,
 * altitudes, coordinates, emails, dates, times), do arithmetic on times packed as digit strings,
 * read the current date and time, wrap KML track output, manage files in the app cache and build
 * an email intent. Times are four-digit strings whose last two digits are minutes, such as "0145".
 * Timestamps are digit strings sliced by fixed positions: characters 8–11 are read as hours and
 * minutes, and 10–13 as minutes and seconds. The class keeps no state besides constants, and no
 * method depends on another having been called first.
 */
package com.evbemex.fusipo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Calendar;

public class Utils {
	
	
	// CONSTANTES:
	public final static int miles2meters = 1853; // Milla náutica en metros
	public final static double ms2knot = 1.94279; // 1 m/s = 1,94279 knot
	/**
	 * Dividing a speed in km/h by this gives knots, e.g. 100 / 1.853 ≈ 53.97 kt.
	 */
	public final static double kmh2kt = 1.853;
	public final static float pies = 3.28f; // 1 metro = 3,28 pies
	
	public static final double tramoIFFF = 1.0; // Tramo IFFF de vuelo
	public final static double radioViraje = 0.5; // Radio del viraje
	
	
	// MÉTODOS ******************************************************************
	public static boolean valida_decimal(String s){
		int i;
		boolean retorno = true;
		// Each character must be a digit, '.' or '-'. Their count and position are not checked,
		// and once a character fails the result stays false.
		for(i=0;i<s.length();i++){
			if(retorno == false || (!isNumeric(s.substring(i, i+1)) && !s.substring(i, i+1).equals(".") && !s.substring(i, i+1).equals("-")) ){
				retorno=false;
			}
			else{
				retorno=true;
			}
		}
		// The empty string skips the loop with retorno still true, so it is rejected here.
		if(retorno==false || s.equals("")){
			retorno=false;
		}
		else{
			retorno=true;
		}
		return retorno;
	}

	public static boolean valida_ICAO4(String s){
		boolean retorno = false;
		if(s.length()==4){
			retorno = true;
		}
		return retorno;
	}
	
	public static boolean validaRWY(String s){
		boolean retorno = false;
		if(isNumeric(s) && s.length()==2){
			retorno = true;
		}
		return retorno;
	}
	
	public static boolean validaAltitude(String s){
		boolean retorno = false;
		// isNumeric runs first, so parseInt never sees non-numeric text. Zero is accepted, as is
		// any value from 1500 to 18000 inclusive.
		if(isNumeric(s) && (Integer.parseInt(s)>=1500 && Integer.parseInt(s)<=18000 || Integer.parseInt(s)==0) ){
			retorno = true;
		}
		return retorno;
	}
	
	public static boolean validaCoordinates(String s){
		boolean retorno = false;
		if(valida_decimal(s) && s.contains(".")){
			retorno = true;
		}
		return retorno;
	}
	
	public static boolean validaEmail(String s){
		boolean retorno = false;
		if(s.length()>5 && s.contains("@") && s.contains(".") ){
			retorno = true;
		}
		return retorno;
	}
	
	
	public static boolean validar_fecha(String f){
		boolean retorno = true;
		
		// The expected form is yyyyMMdd. Only the upper bounds of month and day and the lower
		// bound of the year are checked, and non-digit text makes parseInt throw instead of
		// returning false.
		if(f.length()!=8){
			retorno = false;
		}
		else{
			if(Integer.parseInt(f.substring(0,4))< 1950) retorno = false;
			if(Integer.parseInt(f.substring(4,6))> 12) retorno = false;
			if(Integer.parseInt(f.substring(6,8))> 31) retorno = false;
		}
		return retorno;
	}
	
	public static boolean validar_hora(String f){
		boolean retorno = true;
	
		// A null string returns false.
		if(f!=null){
			if(f.length()!=4){
				retorno = false;
			}
			else{
				if(Integer.parseInt(f.substring(2,4))> 60) retorno = false;
				if(Integer.parseInt(f.substring(0,2))> 24) retorno = false;
			}
		} else retorno = false;
		return retorno;
	}
	
	/**
	 * Unlike validar_hora, this is an instance method, any hour value is allowed and only the
	 * minute part is bounded.
	 */
	public boolean validar_hora_total(String f){
		boolean retorno = true;
		if(f.length()!=4){
			retorno = false;
		}
		else{
			if(Integer.parseInt(f.substring(2,4))> 60) retorno = false;
		}
		return retorno;
	}
	
	
	public static String restar_minutos_decimales(String smayor, String smenor){
		String retorno = new String();
		
		// The plain integer difference is left-padded to four characters, e.g. "1250" − "1200" =
		// 50 → "0050".
		retorno = Integer.toString(Integer.parseInt(smayor)-Integer.parseInt(smenor));
		switch(retorno.length()){
			case 1:
				retorno="000"+retorno;
				break;
			case 2:
				retorno="00"+retorno;
				break;
			case 3:
				retorno="0"+retorno;
				break;		
			default:
				break;
		}
		return retorno;
	}
	
	
	
	/**
	 * 
	 * @param r1 - Resta1
	 * @param r2 - Resta2
	 * @return Devuelve el resultado como un entero de 4 cifras
	 */
	public static int restar_horas(long r1, long r2){
		String saux1 = Long.toString(r1);
		String saux2 = Long.toString(r2);
		
		// Digits 10–13 of the number are taken as minutes and seconds, so r1 and r2 need at least
		// 14 digits.
		saux1=saux1.substring(10,14);
		saux2=saux2.substring(10,14);
	
		int m1=Integer.parseInt(saux1.substring(0,2));
		int s1=Integer.parseInt(saux1.substring(2,4));
		int m2=Integer.parseInt(saux2.substring(0,2));
		int s2=Integer.parseInt(saux2.substring(2,4));
	
		int rs=0,rm=0; // Restas intermedias
	
		// La resta de segundos:
		if(s2>=s1) {
			rs = s2 - s1;
		}
		else{ // Pedir una "llevada"
			rs = 60 - s1 +s2;
			m1++;
		}
		// La resta de minutos:
		if(m2>=m1) {
			rm = m2 - m1;
		}
		else{
			// Adding 60 treats r2 as being in the next hour.
			rm = m2 + 60 - m1;
		}
		// Por seguridad:
		if(rm<0){ 
			Log.d("Error","Ojo, llamada errónea a restar_horas");
		}
		return 100*rm+rs;
	}
	
	
	public static String restar_horas(String f1, String f2){
		String retorno="0000";
		int v1,v2, hh,mm, hh1,mm1, hh2,mm2;
		
			v1=Integer.parseInt(f1);
			v2=Integer.parseInt(f2);
			hh1=v1/100;
			mm1=v1-(100*hh1);
			hh2=v2/100;
			mm2=v2-(100*hh2);

			// Computes f1 − f2 with a borrow. Example: "1015" − "0830" gives hh = 2 and mm = −15,
			// then mm = 45 and hh = 1, so the result is "0145".
			hh=hh1-hh2;
			mm=mm1-mm2;

			if(mm<0){
				mm=60+mm;
				hh=hh-1;
			}
			if(hh<10){
				retorno="0"+Integer.toString(hh);	
			}
			else{
				retorno=Integer.toString(hh);
			}
			if(mm<10){
				retorno=retorno+"0"+mm;
			}
			else{
				retorno=retorno+mm;
			}
		return retorno;
	}
	
	public static String divide_horas(String hora, int divisor){
		String retorno="0000";
		int v1, hh,mm, hh1,mm1;
		
		v1=Integer.parseInt(hora);
		hh1=v1/100;
		mm1=v1-(100*hh1);
		// Whole hours divide as integers, and the leftover hour fraction becomes minutes. Example:
		// "0330" / 2 gives hh = 1, t = 0.5 and mm = (int)(30 + 15) = 45, so the result is "0145".
		hh=hh1/divisor;
		float t =hh1;
		t=t/divisor;
		t=t-hh;
		mm=(int)((60*t)+((float)mm1/divisor));
		if(hh<10){
			retorno="0"+Integer.toString(hh);	
		}
		else{
			retorno=Integer.toString(hh);
		}
		if(mm<10){
			retorno=retorno+"0"+mm;
		}
		else{
			retorno=retorno+mm;
		}
		return retorno;
	}
	
	
	
	
	
	
	public static String sumar_horas(String f1, String f2) {
		String retorno="0000";
		int v1,v2, hh,mm, hh1,mm1, hh2,mm2;
		// Non-numeric input returns "0000". Only one carry is done, which is enough when both
		// minute parts are below 60. Example: "0145" + "0030" gives 75 min → 15, so the result is
		// "0215".
		if(isNumeric(f1) && isNumeric(f2)){
			v1=Integer.parseInt(f1);
			v2=Integer.parseInt(f2);
			
			hh1=v1/100;
			mm1=v1-(100*hh1);
			hh2=v2/100;
			mm2=v2-(100*hh2);
			mm=mm1+mm2;
			hh=hh1+hh2;
			if(mm>=60){ // Hay que corregir 
				mm=mm-60;
				hh++;
			}
			
			if(hh<10){
				retorno="0"+Integer.toString(hh);	
			}
			else{
				retorno=Integer.toString(hh);
			}
			if(mm<10){
				retorno=retorno+"0"+mm;
			}
			else{
				retorno=retorno+mm;
			}
		}
		return retorno;
	}
	
	/**
	 * Returns today's date as yyyyMMdd, the same format as fecha_actual and the one validar_fecha
	 * checks.
	 */
	public static String Date2String() {
		String fecha = new String();
		Calendar t = Calendar.getInstance();
		int d, m, y;
		d = t.get(Calendar.DAY_OF_MONTH);
		m = t.get(Calendar.MONTH)+1;
		y = t.get(Calendar.YEAR);
		fecha = Integer.toString(y);
		if (m<10) fecha += "0"+Integer.toString(m);
		else fecha += Integer.toString(m);
		if (d<10) fecha += "0"+Integer.toString(d);
		else fecha += Integer.toString(d);
		return fecha;
	}
	
	public static boolean isNumeric(String cadena){
		boolean resultado;
		try {
		    // Only text that Integer.parseInt accepts counts as numeric, so decimals, blanks and
		    // values outside int range give false.
		    Integer.parseInt(cadena);
		    resultado = true;
		} catch (NumberFormatException excepcion) {
		    resultado = false;
		}
		return resultado;	
	}
	
	public static boolean is_percentage(String s){
		boolean retorno = false;
		if(isNumeric(s) && Integer.parseInt(s)>=0 && Integer.parseInt(s)<=100 ) retorno =true;
		return retorno;
	}
	
	public static String format_time(String s){
		String retorno = new String();
		
		// Puts a colon before the last two characters, e.g. "0145" → "01:45". The string needs at
		// least two characters.
		retorno = s.substring(0, s.length()-2) + ":" + s.substring(s.length()-2, s.length());

		return retorno;
	}
	
	/**
	 * Current local time as HHmm on the 24-hour clock.
	 */
	public static String hora_actual() {
		Calendar t = Calendar.getInstance();
		int h, m;
		h = t.get(Calendar.HOUR_OF_DAY);
		m = t.get(Calendar.MINUTE);
		String time_s;
		if (h<10) time_s = "0"+Integer.toString(h);	
		else time_s = Integer.toString(h);	
		if (m<10) time_s += "0"+Integer.toString(m);	
		else time_s += Integer.toString(m);
		return time_s;
	}
	
	public static String fecha_actual() {
		Calendar t = Calendar.getInstance();
		int d, m, y;
		d = t.get(Calendar.DAY_OF_MONTH);
		m = t.get(Calendar.MONTH)+1; // Los meses empiezan en cero.
		y = t.get(Calendar.YEAR);
		String fecha_s = Integer.toString(y);
		if (m<10) fecha_s += "0"+Integer.toString(m);
		else fecha_s += Integer.toString(m);
		if (d<10) fecha_s += "0"+Integer.toString(d);
		else fecha_s += Integer.toString(d);
		return fecha_s;
	}	
	
	
	/**
	 * @param operacion: 1= Inyectar cabecera
	 * 					otro= Inyectar cola
	 */
	public static String headtail(int operacion, String vuelo, String fecha){
	     
		String retorno = new String();
	    
	    // Operation 1 opens a KML Placemark whose LineString coordinates element is left open. Any
	    // other value closes the same elements, so callers write coordinate lines between a head
	    // call and a tail call.
	    if(operacion==1){
	    	retorno += "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\r\n";
	    	retorno += "<Placemark>\r\n";
	    	retorno += "<name>gx:"+"Vuelo:"+vuelo+"  Timestamp:"+fecha+"</name>\r\n";
	        retorno += "  <LineString>\r\n";
	        retorno += "      <extrude>1</extrude>\r\n";
	        retorno += "\t<altitudeMode>absolute</altitudeMode>\r\n";
	        retorno += "      <coordinates>\r\n";
	    }
	    else{
	    	retorno += "      </coordinates>\r\n";
	    	retorno += "  </LineString>\r\n";
	    	retorno += "</Placemark>\r\n";
	    	retorno += "</kml>\r\n";
	    }
	    return retorno;
	}
	
	
	// Método para saber si un entero forma parte de un array
	public static boolean elementoEnArray(int[] array, int limite, int elemento){
		boolean retorno = false;
		// Only the first limite entries are searched. Once a match is found the result stays true.
		for(int i=0; i<limite; i++){
			if(retorno==false && array[i]!=elemento) retorno = false;
			else retorno = true;
		}
		return retorno;
	}
	
	public static int timestamp2decimal(String s){
		// Converts minutes:seconds to hundredths of a minute. Example: "…0530" gives 500 + 30 × 10
		// / 6 = 550, i.e. 5.50 min. The integer division drops fractions.
		int minutos = Integer.parseInt(s.substring(10, 12))*100;
		int segundos = Integer.parseInt(s.substring(12, 14))*10/6;
		return (minutos+segundos);
	}
	
	public static int time2decimal(String s){
		int retorno = 0;
		
		// Same conversion on a four-digit mmss string. Non-numeric input is logged and gives 0.
		if(isNumeric(s)){
			int minutos = Integer.parseInt(s.substring(0, 2))*100;
			int segundos = Integer.parseInt(s.substring(2, 4))*10/6;
			retorno = minutos+segundos;
		}
		else{
			Log.d("Utils", "time2decimal. Not numeric input: "+s);
		}
		
		return retorno;
	}
	
	/*
	 * Devuelve los minutos y segundos de un timeStamp
	 */
	public static String timestamp2mmss(String s){
		String retorno;
		retorno = s.substring(10, 14);
		return retorno;
	}
	
	/*
	 * Devuelve la hora y minutos de un timeStamp
	 */
	public static String timestamp2hhmm(String s){
		String retorno;
		retorno = s.substring(8, 12);
		return retorno;
	}
	
	
	/**
	 * The file goes in the app cache directory. FileOutputStream truncates an existing file, so
	 * the return value of createNewFile does not matter.
	 */
	public static void createCachedFile(Context context, String fileName, String content) throws IOException{
    	
    	File temp = new File(context.getCacheDir()+File.separator+fileName);
    	
    	temp.createNewFile();
    	
    	// Grabar el fichero:
    	FileOutputStream fos = new FileOutputStream(temp);
    	OutputStreamWriter osw = new OutputStreamWriter(fos,"UTF8");
    	PrintWriter pw = new PrintWriter(osw);
    	// println appends a line separator after the content, which is written as UTF-8.
    	pw.println(content);
    	pw.flush();
        pw.close();
    }
	
	public static void eraseFiles(Context ctx){
		File dir = ctx.getCacheDir();

		File []files = dir.listFiles();
		
		for(int i=0; i<files.length; i++){
			// The match is a substring test on the full path string, not only on the file name.
			if(files[i].toString().contains("Location") || files[i].toString().contains("Flight") || files[i].toString().contains("TecData")){
				files[i].delete();
			}
		}
	}
	
	public static Intent getSendEmailIntent(Context context, String email, String subject, String body, String fileName){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		// fileName is appended to a content provider URI for the attachment. The file itself is
		// not opened or checked here.
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.fusipo.provider/"+fileName)); 
		
		return emailIntent;
	}
}
