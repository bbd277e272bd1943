package com.evbemex.fusipo;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

public class MapPageAdapter extends FragmentPagerAdapter {

	/**
	 * These are shared statics: prefs, db and the stop altitudes must be set before loadClimbList
	 * runs.
	 */
	static SharedPreferences.Editor e; 
	static SharedPreferences prefs;
	static DBAdapter db;
	static int stop1; // climb profile altitudes
	static int stop2;
	static int stop3;

	/*
	 * CDI view: draws the text readouts, the cross-track gauge and the climb profile axes and points.
	 */
	public static class CdiView extends View
	{
		int lastPointX, lastPointXred;
		int lastPointY, lastPointYred;
		int stepX,stepY;
		int alturaMax;
		int tiempoMax;
		int inicio_x;
		int longEjex, longEjey;
		int inicio_y;
		int x,y;
		public  double dimFactor;
		int gaugeLongitude; 
		int gaugeStep;    
		/**
		 * This is static and shared by all instances, and it must be assigned before any write or
		 * draw method runs.
		 */
		public static Canvas canvas;
		int curCdi;
		double instDst2nxt;
		double distancePerdot;
		double piesPorpixel;
		double minutosPorpixel;
		Paint paint = new Paint();
		List<Point> climbTemplate = new ArrayList<Point>();
		static int idtemplate = 0; 

		public void writeTgtroc(String tgtroc)
		{
			// Each readout first fills its box in black because the shared canvas keeps earlier
			// text. Coordinates are in a reference layout scaled by dimFactor.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			canvas.drawRect((float)(12 * dimFactor), (float)(695 * dimFactor), (float)(138* dimFactor), (float)(758* dimFactor), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);

			paint.setTextSize((float) dimFactor * 45);
			canvas.drawText(tgtroc,(float)(25*dimFactor), (float)(740* dimFactor), paint);

		}

		public void writeGs(String gs)
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			canvas.drawRect((float)(12 * dimFactor), (float)(615 * dimFactor), (float)(138* dimFactor), (float)(678* dimFactor), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setTextSize((float) dimFactor * 45);
			canvas.drawText(gs,(float)(25*dimFactor), (float)(660 * dimFactor), paint);
		}

		public void writeBearing(String bearing)
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			canvas.drawRect((float)(70 * dimFactor), (float)(180 * dimFactor), (float)(210* dimFactor), (float)(245* dimFactor), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setTextSize((float) dimFactor * 52);
			// Bearings of four or more characters are cut to four.
			String truncStr = bearing.length()>3?bearing.substring(0, 4):bearing;
			canvas.drawText (truncStr,(float)(85*dimFactor), (float)(220 * dimFactor), paint);
			if (bearing.equals("0")) Log.d("writeBearing","Cazado un CERO");		
		}

		public void writeTracking(String tracking)
		{  
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			try {
				canvas.drawRect((float)(615 * dimFactor), (float)(180 * dimFactor), (float)(755* dimFactor), (float)(245* dimFactor), paint);
			}catch (Exception e)
			{    
				Log.d("writeTracking", e.toString() + e.getMessage());    
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setTextSize((float) dimFactor * 52);

			String truncStr = tracking.length()>7? tracking.substring(0, 7): tracking;
			canvas.drawText(truncStr,(float)(630 * dimFactor), (float)(220 * dimFactor), paint);
		}

		public void writeXtrack(String xtrack)
		{  
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			try {
				canvas.drawRect((float)(285 * dimFactor), (float)(415 * dimFactor), (float)(485* dimFactor), (float)(490* dimFactor), paint);
			}catch (Exception e)
			{    
				Log.d("Update writeXtrack", "Exception caught: " + 
						e.toString() + e.getMessage());    
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setTextSize((float) dimFactor * 52);

			try {
				String truncStr = xtrack.length()>5? xtrack.substring(0, 6): xtrack;
				canvas.drawText(truncStr,(float)(335 * dimFactor), (float)(465* dimFactor), paint);
			}catch (Exception e)
			{    
				Log.d("Update writeXtrack", "Exception caught 2: " + 
						e.toString() + e.getMessage());    
			}

		}
		public void writeDst2nxt(String dst2nxt)
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			canvas.drawRect((float)(328 * dimFactor), (float)(520 * dimFactor), (float)(473* dimFactor), (float)(578* dimFactor), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			// The text turns red when the distance to the next point is below 0.25.
			if (instDst2nxt < 0.25) 
				paint.setColor(Color.RED); else 
					paint.setColor(Color.WHITE);

					paint.setTextSize((float) dimFactor * 45);
					// Strings longer than six characters are cut to five.
					String truncStr = dst2nxt.length()>6? dst2nxt.substring(0,5):dst2nxt;
					canvas.drawText(truncStr,(float)(340 * dimFactor), (float)(560 * dimFactor), paint);

					// The colour goes back to white so that later readouts are not drawn red.
					paint.setColor(Color.WHITE);
		}

		public void writeDst2FF(String dst2FF)
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			canvas.drawRect((float)(658 * dimFactor), (float)(362 * dimFactor), (float)(742* dimFactor), (float)(458* dimFactor), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);

			paint.setTextSize((float) dimFactor * 45);
			String truncStr = dst2FF.length()>4? dst2FF.substring(0,4):dst2FF;

			canvas.drawText(truncStr,(float)(658 * dimFactor), (float)(423 * dimFactor), paint);
			paint.setColor(Color.WHITE);
		}

		public void writeNxthdg(String nxthdg)
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			canvas.drawRect((float)(177 * dimFactor), (float)(520 * dimFactor), (float)(323* dimFactor), (float)(578* dimFactor), paint);
			paint.setStyle(Paint.Style.STROKE);
			if (instDst2nxt < 0.25) 
				paint.setColor(Color.RED); else 
					paint.setColor(Color.WHITE);
					paint.setTextSize((float) dimFactor * 45);
					canvas.drawText(nxthdg,(float)(210 * dimFactor), (float)(560 * dimFactor), paint);
					paint.setColor(Color.WHITE);
		}

		public void writeNxt(String nxt)
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			canvas.drawRect((float)(27 * dimFactor), (float)(520 * dimFactor), (float)(173* dimFactor), (float)(578* dimFactor), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setTextSize((float) dimFactor * 45);

			canvas.drawText(nxt,(float)(65*dimFactor), (float)(560 * dimFactor), paint);
		}

		public void writeDst(String dst)
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			canvas.drawRect((float)(477 * dimFactor), (float)(520 * dimFactor), (float)(623* dimFactor), (float)(578* dimFactor), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setTextSize((float) dimFactor * 45);
			String truncStr = dst.length()>5?dst.substring(0,6):dst;
			canvas.drawText(truncStr,(float)(485*dimFactor), (float)(560 * dimFactor), paint);

		}

		public void writeDst2go(String dst2go)
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			canvas.drawRect((float)(627 * dimFactor), (float)(520 * dimFactor), (float)(773* dimFactor), (float)(578* dimFactor), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setTextSize((float) dimFactor * 45);	
			String truncStr = dst2go.length()>5?dst2go.substring(0,6):dst2go;
			canvas.drawText(truncStr,(float)(635*dimFactor), (float)(560 * dimFactor), paint);			
		}

		/**
		 * This must run before any profile point is plotted. It sets the origin, the axis lengths
		 * and the feet- and minutes-per-pixel scales.
		 */
		public void drawClimbAxis(int altmax, int tiempoMax) {

			inicio_y = (int) (620* dimFactor); 
			inicio_x = (int) (205* dimFactor);

			longEjey = (int) (380 * dimFactor);
			longEjex = (int) (520 * dimFactor);

			// The grid has one step per 2000 ft and one step per 200 on the time input. An altmax
			// of 9000 gives 5 steps of longEjey/5, labelled 0K to 10K.
			stepY = longEjey /(altmax/2000 + 1);
			stepX = longEjex /(tiempoMax/200 + 1);

			alturaMax = (altmax/2000) + 1;
			this.tiempoMax = (tiempoMax/200) + 1;

			piesPorpixel = (double) altmax / (double) longEjey;
			minutosPorpixel = (double) tiempoMax / (double) longEjex;

			// Dibuja los ejes cartesianos:
			int i;
			int j;
			paint.setStrokeWidth(4);
			canvas.drawLine(inicio_x, inicio_y, inicio_x, inicio_y + longEjey, paint); //Eje y
			canvas.drawLine(inicio_x, inicio_y + longEjey, inicio_x + longEjex, inicio_y + longEjey, paint); //Eje x
			paint.setStrokeWidth(1);

			j = 0;
			paint.setTextSize(14 * (float) dimFactor);
			for (i = inicio_y + longEjey; i >= inicio_y; i-= stepY) { //Dibuja los valores del eje y
				canvas.drawLine(inicio_x, i, inicio_x + longEjex, i, paint);
				canvas.drawText(Integer.toString(j)+ "K", (float) (inicio_x - 35 * dimFactor), (float) (i + 8 * dimFactor), paint);  
				j += 2;
			}
			j = 0;
			for (i = inicio_x; i <= inicio_x + longEjex; i+=stepX) {
				//Dibuja los valores del eje x
				canvas.drawLine(i, inicio_y + longEjey, i, inicio_y, paint); 
				canvas.drawText(Integer.toString(j), i - 5 , (float) (inicio_y + longEjey + 15 * dimFactor), paint);
				j += 2;
			}
			canvas.drawText("Altitude (ft)", (float) (inicio_x - 25 * dimFactor), (float) (inicio_y - 10 * dimFactor), paint); //Titulo eje y
			canvas.drawText("Time (min)", (float) (inicio_x + 5 * dimFactor + longEjex), (float) (inicio_y + longEjey + 3 * dimFactor), paint); //Titulo eje x

			// Profile plotting restarts from the axis origin each time the axes are drawn.
			lastPointX = inicio_x;
			lastPointY = inicio_y + longEjey;
			lastPointXred = inicio_x;
			lastPointYred = inicio_y + longEjey;
		}   

		public void updateCdi(double xtrack)
		{
			int mi_x;
			int x = this.x;
			int inicioGaugeY = y - gaugeLongitude / 2;
			int finGaugeY = y + gaugeLongitude / 2;
			int limiteR = this.x + gaugeStep * 10;
			int limiteL = this.x - gaugeStep * 10;

			// Cross-track is measured in dots. With distancePerdot 0.05, an xtrack of 0.1 gives 2
			// dots, and the needle sits 4 gaugeSteps right of centre.
			double shifting = xtrack / distancePerdot;

			mi_x = (int) (x + gaugeStep * shifting * 2);
			// Beyond 5 dots the needle is pinned at ±10 gaugeSteps, the edge of the gauge.
			if (shifting > 5) mi_x = (int) (this.x + gaugeStep * 10);
			if (shifting < -5) mi_x = (int) (this.x - gaugeStep * 10);
			// Redraw the needle unless it is out of range and already at the limit
			if (Math.abs(xtrack) <= (distancePerdot * 5) ||
					( xtrack < 0 && curCdi != limiteL) || 
					( xtrack > 0 && curCdi != limiteR)) {

				paint.setStrokeWidth(5);
				paint.setColor(Color.BLACK);
				// A curCdi of 0 means no needle has been drawn yet. Otherwise the old needle is
				// painted over in black, and drawAxis restores the marks it covered.
				if(curCdi > 0) {
					canvas.drawLine(curCdi, inicioGaugeY, curCdi, finGaugeY, paint);
					drawAxis();
				}  
				paint.setStrokeWidth(5);
				paint.setColor(Color.WHITE);
				try
				{
					canvas.drawLine(mi_x, inicioGaugeY, mi_x, finGaugeY, paint); 
				}catch (Exception e)
				{
					Log.d("UpdateCDI","Excepción caught " + e.toString() + e.getMessage());
				}      
				curCdi = mi_x;
			}

			// An xtrack of exactly 0 is labelled "L ".
			String sentido = xtrack > 0? "R ":"L "; 
			// Magnitudes under 0.001 print as 0.0 instead of in exponent form.
			if (Math.abs(xtrack) < 0.001) xtrack = 0;      
			String xtrackk = sentido + Float.toString((float) Math.abs(xtrack));
			paint.setStrokeWidth(2);
			writeXtrack(xtrackk);
		}         


		public double distancePerdot()
		{
			return 0.05;
		}

		/**
		 * Builds climbTemplate as points of (altitude, 100 × elapsed time). It adds the ground
		 * start, one point per 1000 ft level up to each stop, and a pause point before each
		 * further stop. Then it adds the top after a final pause and the return to ground at the
		 * ROD rate. It appends to the list without clearing it.
		 */
		public void loadClimbList(){

			double timeinpass_d; 
			int[] local_roc = new int[18];
			int local_rod = 0;

			String timeinpass;
			int groundAlt = 0;
			String groundAlts="0";
			int altBef;

			Point tmpPoint = new Point(); //Container for the points of climb

			timeinpass = prefs.getString("timeinpass", "1");
			if (Utils.valida_decimal(timeinpass)) timeinpass_d = Double.parseDouble(timeinpass); else timeinpass_d = 1;

			//Gets the Cursor from the db
			db.open();
			// If the flight row is missing, local_roc and local_rod keep their zero defaults.
			Cursor c = db.getFlight(idtemplate);

			if (c != null && c.getCount()>0) {			
				c.moveToFirst();

				local_roc[0] = c.getInt(c.getColumnIndex("ROC1"));
				local_roc[1] = c.getInt(c.getColumnIndex("ROC2"));
				local_roc[2] = c.getInt(c.getColumnIndex("ROC3"));
				local_roc[3] = c.getInt(c.getColumnIndex("ROC4"));
				local_roc[4] = c.getInt(c.getColumnIndex("ROC5"));
				local_roc[5] = c.getInt(c.getColumnIndex("ROC6"));
				local_roc[6] = c.getInt(c.getColumnIndex("ROC7"));
				local_roc[7] = c.getInt(c.getColumnIndex("ROC8"));
				local_roc[8] = c.getInt(c.getColumnIndex("ROC9"));
				local_roc[9] = c.getInt(c.getColumnIndex("ROC10"));
				local_roc[10] = c.getInt(c.getColumnIndex("ROC11"));
				local_roc[11] = c.getInt(c.getColumnIndex("ROC12"));
				local_roc[12] = c.getInt(c.getColumnIndex("ROC13"));
				local_roc[13] = c.getInt(c.getColumnIndex("ROC14"));
				local_roc[14] = c.getInt(c.getColumnIndex("ROC15"));
				local_roc[15] = c.getInt(c.getColumnIndex("ROC16"));
				local_roc[16] = c.getInt(c.getColumnIndex("ROC17"));
				local_roc[17] = c.getInt(c.getColumnIndex("ROC18"));			
				local_rod = c.getInt(c.getColumnIndex("ROD"));
			}
			db.close();

			db.open();
			c = db.getLocationsCursorMinAlt(idtemplate);

			if (c!= null)   {
				c.moveToFirst();
				if (c.getCount()>0) groundAlts = c.getString(c.getColumnIndex("ALTITUDE"));
				if (Utils.isNumeric(groundAlts)) groundAlt = (int) Double.parseDouble(groundAlts);
			}
			db.close();      		


			//Number of 1000 ft levels up to stop1
			int nivel = stop1/1000 - 1;
			// The level count rounds up, so stop1 = 5000 gives 4 levels and 5500 gives 5. Levels
			// index local_roc from 1, so ROC1 is not read here, and a stop needing more than 17
			// levels (above 18000) indexes past the array.
			if (stop1 % 1000 != 0) nivel += 1;

			altBef = (int) (3.28f * groundAlt);

			tmpPoint = new Point();
			tmpPoint.set(altBef,0);
			climbTemplate.add(tmpPoint);

			int i = 1;
			int alt_dif = 0;
			double tiempo = 0;			
			// Compute each level no. 1
			while (i<= nivel) {

				// On the last level a stop that is not a whole thousand is reached exactly, and
				// every other level climbs to the next thousand. With stop1 = 5500 and altBef
				// starting at 1200, the targets are 2000, 3000, 4000, 5000 and 5500.
				if ((stop1 - (nivel * 1000)) != 0 && i == nivel) alt_dif = stop1 - altBef; else  	     
					alt_dif = ( 1000 * (i + 1) ) - altBef;
				altBef = 1000 * (i + 1);  
				// Each leg takes alt_dif / rate. A rate of 0 makes tiempo infinite and the stored
				// times saturate at Integer.MAX_VALUE. Every rate is 0 when no flight row is
				// found.
				tiempo += (double) alt_dif / local_roc[i]; 
				tmpPoint = new Point();
				if ((stop1 - (nivel * 1000)) != 0 && i == nivel) tmpPoint.set(stop1,(int) (100*tiempo)); else			 
					tmpPoint.set( 1000 * (i + 1) ,(int) (100 * tiempo));
				climbTemplate.add(tmpPoint);
				i++;
			}

			int nivel1 = nivel;

			//Number of 1000 ft levels up to stop2
			nivel = stop2/1000 - 1;
			if (stop2 % 1000 != 0) nivel += 1;


			// A stop of 0 skips its leg. Otherwise the leg starts from the level where the
			// previous one ended, after the user pause at the previous stop.
			if (stop2 != 0) {
				// Compute each level no. 2
				i = nivel1;			
				altBef = stop1;
				tiempo += timeinpass_d;       //Tiempo especificado por el usuario
				tmpPoint = new Point();
				tmpPoint.set(altBef,(int) (100*tiempo));
				climbTemplate.add(tmpPoint);

				while (i <= nivel) {
					if ((stop2 - (nivel * 1000)) != 0 && i == nivel) alt_dif = stop2 - altBef; 
					else  	   
						alt_dif = ( 1000 * (i + 1) ) - altBef;
					altBef = 1000 * (i + 1);

					tiempo += (double) alt_dif / local_roc[i]; 
					tmpPoint = new Point();
					if ((stop2 - (nivel1 * 1000)) != 0 && i == nivel) tmpPoint.set(stop2,(int) (100*tiempo)); else
						tmpPoint.set( 1000 * (i + 1) ,(int) (100 * tiempo));
					climbTemplate.add(tmpPoint);
					i++;
				}				
			} //End "if" stop2

			int nivel2 = nivel;

			//Number of 1000 ft levels up to stop3
			nivel = stop3/1000 - 1;
			if (stop3 % 1000 != 0) nivel += 1;

			if (stop3 != 0) {

				// Compute each level no. 3
				i = nivel2;			
				altBef = stop2;
				tiempo += timeinpass_d; //Tiempo de pausa a stop2
				tmpPoint = new Point();
				tmpPoint.set(altBef,(int) (100*tiempo));
				climbTemplate.add(tmpPoint);
				while (i <= nivel) {
					if ((stop3 - (nivel * 1000)) != 0 && i == nivel) alt_dif = stop3 - altBef; else  	      
						alt_dif = ( 1000 * (i + 1) ) - altBef;
					altBef = 1000 * (i + 1);

					tiempo += (double) alt_dif / local_roc[i]; 
					tmpPoint = new Point();
					if ((stop3 - (nivel * 1000)) != 0 && i == nivel) tmpPoint.set(stop3,(int) (100*tiempo)); else
						tmpPoint.set( 1000 * (i + 1) ,(int) (100 * tiempo));
					climbTemplate.add(tmpPoint);
					i++;
				}
			}			

			tiempo += timeinpass_d; //Tiempo de pausa

        	//Max altitude		    	   		
			int altMax = Math.max(stop1, Math.max(stop2, stop3));

			tmpPoint = new Point();
			tmpPoint.set(altMax,(int) (100*tiempo));
			climbTemplate.add(tmpPoint);

			int alt_dif_medida = altMax - groundAlt; 
			// This is integer division, so the descent time is truncated. A ROD of 0 or less adds
			// no descent time.
			if (local_rod > 0) tiempo += alt_dif_medida / local_rod;	

			tmpPoint = new Point();
			tmpPoint.set(groundAlt,(int) (100*tiempo));
			climbTemplate.add(tmpPoint);
		}   	


	} //End of innerclass
}
