/*
 * Drives a four-page flight guidance screen: a form that checks the flight inputs and starts or
 * stops logging, a satellite map with a planned climb path, a drawn course-deviation instrument,
 * and a weather page. On Start the form copies its values into static fields, picks a template
 * flight from the database through Algoritmos, and asks MiMapFragment.calculatePath to build the
 * path and its milestones. A timer then reads the newest stored track point each second, moves the
 * aircraft symbol and trail, and pushes bearing, cross-track, distances, altitudes and climb rates
 * into CdiView. Pages, timer and the weather thread share state through the outer class's static
 * fields and the "MyPreferences" file. On Stop the logged track is cut into climb segments and
 * saved as a flight row with a rate for each thousand-foot band.
 */
package com.evbemex.fusipo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Pager adapter that also owns the polling timer. Its constructor opens the preferences, builds
 * Algoritmos and schedules the timer, so a tick can come before any page exists; ticks do nothing
 * until in_flight is true.
 */
public class MapPageAdapter extends FragmentPagerAdapter {

	/**
     * Shared flight inputs read by calculatePath. They must be set before it runs and are shared
     * by every fragment instance.
     */
	//Coordenades
	static LatLng pos;

	/**
	 * Built in SetInitialPos from the same preferences as the map camera; MiMapFragment.initMap
	 * sets its own camera from pos instead.
	 */
	GoogleMapOptions mapOptions;

	/**
	 * Written by SetInitialPos and again by initMap, each time from pos, the determineZoom value
	 * and the "cameraangle" preference.
	 */
	static CameraPosition camera;
	/**
	 * Opened on the "MyPreferences" file by the constructor. Algoritmos methods read it directly,
	 * and chosenTemplate reopens it through its own context if it is still null.
	 */
	static SharedPreferences prefs;
	static SharedPreferences.Editor e;
	/**
	 * Set in Mifragment.onCreateView. The timer, getCurrROC, getFirstLocation, getFlightROD,
	 * loadClimbList and reLoad use it, so a page must have been built before they run; Algoritmos
	 * keeps a separate static db of its own.
	 */
	static DBAdapter db;
	/**
	 * Static but assigned from the constructor; newInstance and every Mifragment read preferences
	 * through it, so the adapter must be constructed before either.
	 */
	static Context ctxt=null;
	/**
	 * Set in getItem(1); the timer and the Start button both call into it, so the map page must
	 * have been created before a flight is flown.
	 */
	static MiMapFragment myMap;
	/**
	 * Replaced in onCreateView for page 2 and again on Start; the timer writes every readout into
	 * whichever instance is held here.
	 */
	static CdiView mycdiView;
	/**
	 * Newest stored track point, rebuilt each tick; null when the current flight has no rows yet,
	 * which skips the instrument update.
	 */
	static Location lastLocationGlobal;
	static Location previousLocationGlobal;
	static Algoritmos alg;
	/**
	 * Positions already drawn as trail. Each tick appends one point, so the next segment starts
	 * from its last entry; it is emptied whenever no flight id is stored.
	 */
	static PolylineOptions myPathPoly;
	/**
	 * Set when the CDI page is built; the timer only updates the instrument once this is true.
	 */
	static boolean cdiViewStarted;
	/**
	 * Template flight id used by the instrument; 0 means not chosen yet, and the next instrument
	 * update picks one with chosenTemplate.
	 */
	static int idTemplateGlobal;
	/**
	 * Created on the thread that builds the adapter; timer ticks are posted to it so the map and
	 * view calls run on that thread, not the timer thread.
	 */
	final Handler handler= new Handler();
	/**
	 * Its single background thread fires scanTask. After the cancel in stopScan no task can be
	 * scheduled on it again.
	 */
	Timer t= new Timer();
	/**
	 * Timestamp of the flight's first stored point; 0 makes the next tick look it up and store it
	 * under "initialtime".
	 */
	static long initialTime;
	/**
	 * Position last passed to getPageTitle, which depends on when the pager asks for titles rather
	 * than on the page shown.
	 */
	static int super_current_fragment;
	/**
	 * Shared by every fragment instance: the page most recently built in onCreateView.
	 * updateResultsInUi only fills the weather fields while it is 0.
	 */
	static int current_fragment;
	/**
	 * Camera mode read once in the constructor; only "Rotating" turns the camera to the track on
	 * updates.
	 */
	String camConfig;
	Boolean mapScroll;
	/**
	 * When true, a projection line is redrawn ahead of the aircraft each tick.
	 */
	Boolean swordVisible;
	/**
	 * Counts instrument updates; the camera test uses it modulo 1, which lets every update
	 * through.
	 */
	int pares=0;
	TimerTask scanTask;
	static boolean in_flight2;
	/**
	 * Last two bearings to follow, kept so a sudden jump to 0 or 180 can be filtered out.
	 */
	static int currBearing, prevBearing;
	Marker lastMarker;
	/**
	 * Set when the CDI page is built.
	 */
	static boolean firstUpdate=false;
	/**
	 * Mirrors the "in_flight" preference; every timer tick returns at once while it is false.
	 */
	static boolean in_flight;
	static boolean activeSim;
	/**
	 * Target altitude last drawn by CdiView, copied here at the end of each drawInstrument.
	 */
	static int mytgtalt;
	/*GPS Status*/
	int curLevel=0;
	/**
	 * Altitude, after the Utils.pies conversion, at which the current thousand-foot band was
	 * entered; the climb rate in the band is measured from it.
	 */
	int initialAltitude=0;
	/**
	 * Altitude gained since the band was entered, recomputed each update.
	 */
	int altitudeDiff;
	/**
	 * Time elapsed since the band was entered, converted to seconds before use.
	 */
	int timeDiff;
	/**
	 * Slot in the milestone arrays of the next milestone shown on the instrument; 0 until the
	 * aircraft has passed path point 4.
	 */
	int currMilestone;
	/**
	 * Time of the fix at which the current band was entered; 0 means not yet set.
	 */
	Long initTime=0L;
	/**
	 * Target rate for the current band, fetched from the template when 0 or when the band changes.
	 */
	int tgtroc=0;
	
	/*Algoritmo*/
	static String myturn;
	/**
	 * Stop altitudes in feet, shared by every fragment; 0 means the stop is absent.
	 */
	// climb profile altitudes
	static int stop1;
	static int stop2;
	static int stop3;
	/**
	 * Start copies these from the form. A 0 passed to chosenTemplate makes it fall back to the
	 * matching preference.
	 */
	static int fuel;
	static int pax;
	/**
	 * Airplane and pilot text from the form; a null makes chosenTemplate use the stored
	 * preference.
	 */
	static String airplane;
	static String pilot;
	static int qnh;
	static int temperature;
	/**
	 * Written by the weather thread in updateMeteo and read on the UI thread after the
	 * "trafficlight" preference turns green.
	 */
	static String lastMetar;
	static String lastQNH;
	static String lastAlti;
	static String lastTafor;
	static String lastTemperature;
	/**
	 * Path loops stop once the remaining distance mismatch falls below this, in miles; Start reads
	 * it from the "tolerance" preference.
	 */
	static double tolerance;
	/**
	 * Pass heading in degrees: Start multiplies the two-figure form entry by ten, so "27" becomes
	 * 270.
	 */
	static int headinginpass;
	/**
	 * Subtracted from the airspace radius to give the circle on which holding arcs are flown.
	 */
	static double separation;
	
	/**
	 * Airspace radius in miles, set by pintaAirspace to half the "diameter" preference, 2 by
	 * default; most path distances scale with it.
	 */
	static double radio;
	/*Trail del vuelo?*/
	static boolean drawOwnTrail;
	/**
	 * Offset of the FF point from the field position, in miles. Its sign picks the side in
	 * determineFF, descentTurn and tablacoeficientes; the form accepts up to 1.2 either way.
	 */
	static double crosstrack;

	/**
	 * Order matters: preferences first, then Algoritmos, which keeps the context for later
	 * queries, then the fields read from preferences, and the timer last. "primera_vez" is set
	 * true on every construction.
	 */
	public MapPageAdapter(Context ctxt, FragmentManager mgr) {
		super(mgr);
		
		// Static field written through this, so a new adapter replaces the context every other
		// class reads.
		this.ctxt=ctxt;
		prefs = ctxt.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		e = prefs.edit();
		alg= new Algoritmos(ctxt, prefs);
		e.putBoolean("primera_vez", true);
		e.commit();
		// Placeholder fixes so the field is not null before the first tick reads the database.
		lastLocationGlobal = new Location("simulator");
		previousLocationGlobal = new Location ("simulator");
		myPathPoly = new PolylineOptions();
		cdiViewStarted=false;
		idTemplateGlobal=0;
		initialTime=0;
		in_flight2=false;
		currBearing=0;
		prevBearing=0;
		// These preferences are read only here; later changes need a new adapter to take effect.
		drawOwnTrail= prefs.getBoolean("trail", true);
		activeSim= prefs.getBoolean("simactive", true);
		camConfig=prefs.getString("camerasetting", "Static");
		mapScroll=prefs.getBoolean("scrollmap", true);
		swordVisible = prefs.getBoolean("projection", true);
		mytgtalt=0;
		// Schedules the repeating position task.
		updateMyPosition();

	}
	
	/* Actualizacion en bruto de la posicion: cada segundo, tras una espera inicial de 8 segundos. */
	
	public void updateMyPosition(){
		// The timer thread does no UI work itself; it only posts to handler, and the posted
		// runnable checks in_flight.
		scanTask= new TimerTask(){
			public void run(){
				handler.post(new Runnable(){
					public void run(){
						if(in_flight) updateMyPositionUI();
					}
				});
			}
		};
		// First run after 8000 ms, then every 1000 ms.
		t.schedule(scanTask,8000,1000);
	}

	public void stopScan(){
		if(scanTask!=null) {
			// Cancels the whole timer and all its tasks, not only scanTask.
			t.cancel();
		}
	}
	
	/**
	 * One tick of tracking. With a stored flight id it reads the newest track point, redraws the
	 * aircraft, projection and trail, applies a pending scanner reset, records the first timestamp
	 * once, and then feeds the instrument and scoreboard. Without a flight id it only clears the
	 * trail. Needs db and myMap, and for the instrument part mycdiView, to have been created by
	 * their pages.
	 */
	public void updateMyPositionUI(){
		//Coger posicion y pintarla
		
		db.open();
		
		// Stays at (0,0) unless a stored point, or the scanner reset in simulator mode, supplies a
		// position.
		LatLng tmpPos= new LatLng(0, 0);
		// Passed to the remove methods only; they remove the polylines they stored and ignore this
		// argument.
		LatLng tmpPosAnterior= new LatLng(0, 0);
		
		// Flight id stored by Start and reset to "0" by Stop; a non-numeric value would throw
		// here.
		int myflight=Integer.parseInt(prefs.getString("idflight", "0"));
		if(myflight!=0){

			//Obtengo la ultima posición registrada
			Cursor c=db.getLocationsCursorDesc(myflight);
			
			if(c!=null){
				if(c.getCount()>0){
					// Only the first row of the cursor is read.
					c.moveToFirst();
					
					lastLocationGlobal= new Location("Particular");
					lastLocationGlobal.setLatitude(Double.parseDouble(c.getString(c.getColumnIndex("LATITUDE"))));
					lastLocationGlobal.setLongitude(Double.parseDouble(c.getString(c.getColumnIndex("LONGITUDE"))));
					lastLocationGlobal.setAltitude(Double.parseDouble(c.getString(c.getColumnIndex("ALTITUDE"))));
					// A null SPEED or BEARING column becomes 0 instead of reaching parseFloat.
					lastLocationGlobal.setSpeed(c.getString(c.getColumnIndex("SPEED"))==null ? 0 : Float.parseFloat(c.getString(c.getColumnIndex("SPEED"))));
					lastLocationGlobal.setBearing(c.getString(c.getColumnIndex("BEARING"))==null ? 0 : Float.parseFloat(c.getString(c.getColumnIndex("BEARING"))));
					lastLocationGlobal.setTime(c.getLong(c.getColumnIndex("GMTTIMESTAMP")));
					
					tmpPos=new LatLng(lastLocationGlobal.getLatitude(), lastLocationGlobal.getLongitude());
					
					// The old symbol is removed before the new one is drawn, so only one aircraft
					// and one projection stay on the map.
					myMap.removeAirplane(tmpPosAnterior);
					myMap.drawAirplane(tmpPos, lastLocationGlobal.getBearing());
					
					if(swordVisible){
						myMap.removeSword(tmpPosAnterior);
						myMap.drawSword(tmpPos, lastLocationGlobal.getBearing());
					}

					// No segment for the first point of a flight; after that each tick adds one
					// two-point polyline from the last drawn point and adds its length, in miles,
					// to distanceRun.
					if(myPathPoly.getPoints().size()>0){
						PolylineOptions tmpPoly= new PolylineOptions();
						MiMapFragment.distanceRun+=myMap.distanciaA(myPathPoly.getPoints().get(myPathPoly.getPoints().size()-1), tmpPos )/Utils.miles2meters;
					
						tmpPoly.add(myPathPoly.getPoints().get(myPathPoly.getPoints().size()-1));
						tmpPoly.add(tmpPos);
						if (drawOwnTrail)myMap.addPolyline(tmpPoly);
					}
					
					// Added after the segment so the next tick connects from here.
					myPathPoly.add(tmpPos);
					
					
					
				}else{
					// No rows yet: the null value skips the instrument block below.
					lastLocationGlobal= null;
					
				}
				c.close();
			}else{
				lastLocationGlobal=null;
			}
			
			// Set by Start; handled once, then switched to "scanneractivated" so later ticks skip
			// it.
			if (prefs.getBoolean("activatescanner", false) ==true){
				/*Caso especial, reseteamos */
				currMilestone=0;
				curLevel=0;
				// The reset replaces the point just read with a fix at the stored field position,
				// altitude 0.
				lastLocationGlobal= new Location("particular");
				lastLocationGlobal.setLatitude(prefs.getString("locx", "37.29533").equals("" ) ?  37.29533  :  Double.parseDouble(prefs.getString("locx", "37.29533")));
				lastLocationGlobal.setLongitude(prefs.getString("locy", "-6.16250").equals("" ) ? -6.19520  :  Double.parseDouble(prefs.getString("locy", "-6.16250")));
				lastLocationGlobal.setAltitude(0);
				lastLocationGlobal.setBearing(0);
				lastLocationGlobal.setSpeed(0);
				
				// Always 0 here, since the altitude was just set to 0.
				initialAltitude=  (int) (lastLocationGlobal.getAltitude()*Utils.pies);
				
				// Only in simulator mode does the tracked position move to the stored field
				// position.
				if(prefs.getBoolean("simactive", false)){
					tmpPos=new LatLng(	(prefs.getString("locx", "37.29533").equals( "" ) ?  37.29533 :  Double.parseDouble(prefs.getString("locx", "37.29533"))),
										(prefs.getString("locy", "-6.16250").equals( "" ) ? -6.19520  :  Double.parseDouble(prefs.getString("locy", "-6.16250"))));
				}

				tgtroc=0;
				idTemplateGlobal=0;
				// Tracking indexes go back to the start of the planned path for the new flight.
				myMap.lastIdentified=0;
				myMap.closestPoint=0;
				
				e.putBoolean("activatescanner", false);
				e.putBoolean("scanneractivated", true);
				e.commit();
			
			}

			// First tick after construction or after Start: fetch and store the first timestamp
			// and mark the flight started.
			if(initialTime == 0) {
				//Get value of first tracking point
				initialTime= getFirstLocation(myflight);
				e.putLong("initialtime", initialTime);
				e.putBoolean("flightstarted", true);
				e.commit();
			}
			
			/*Procedemos a actualizar el reloj */
			if(cdiViewStarted && in_flight && lastLocationGlobal!=null && prefs.getBoolean("scanneractivated", true)) {
				// The instrument block needs the CDI page built, a flight running, a fix, and
				// scanning on, where "scanneractivated" counts as true when never written. xTrack
				// runs first because it advances closestPoint and lastIdentified, which
				// bearing2Follow and the milestone code below read.
				double myXtrack = myMap.xTrack(tmpPos);
				mycdiView.invalidate();
				// Template chosen on the first instrument update of a flight, or after a scanner
				// reset sets the id back to 0.
				if(idTemplateGlobal==0) {
					
					idTemplateGlobal = alg.chosenTemplate(airplane, pilot, fuel, pax, qnh, temperature, stop1);
					mycdiView.setIdtemplate(idTemplateGlobal);
					
				}
				//Obtenemos el current Bearing de la funcion bearing2Follow

				prevBearing=currBearing;
				currBearing=(int)myMap.bearing2Follow();
				// Jump filter: with prevBearing 90 and a new value of 0, the difference 90 exceeds
				// 10 and the new value is 0, so 90 is kept and neither bearing nor cross-track is
				// sent to the instrument this tick.
				if(Math.abs(currBearing-prevBearing)>10 && (currBearing==0 || currBearing==180)){
					currBearing=prevBearing;
				}else{
					mycdiView.setBearing(currBearing);
					mycdiView.setXtracking(myXtrack);
				}
				//Le pasamos la distancia
				
				double myDistance=myMap.distanciaA(tmpPos, myMap.FFpoint);
				// Distance from the fix to FF, converted to miles.
				mycdiView.setDst2FF(myDistance/Utils.miles2meters);
				
				//El seguimiento será el bearing de la posición
				mycdiView.setTracking((int)lastLocationGlobal.getBearing());
				//La velocidad será la de la posición
				mycdiView.setGs((int) lastLocationGlobal.getSpeed());
				//La altura será la de la posición
				mycdiView.setCuralt((int) (lastLocationGlobal.getAltitude()*Utils.pies));
				
				// instTgtalt is set by addToClimbList from the template profile.
				int mytgt=mycdiView.instTgtalt;
				
				myMap.updateScoreBoard(currBearing,mycdiView.instTracking, mycdiView.instDst2FF, mycdiView.instCuralt, mytgt, myXtrack);
				
				/*Lo siguiente es para la información del currently climb*/
				altitudeDiff=0;
				timeDiff=0;
				
				// Rates are only computed once the fix reports a positive altitude.
				if(lastLocationGlobal.getAltitude()>0){
					int curAlt=0;
					if(tgtroc==0){
						tgtroc=getCurrROC(idTemplateGlobal, (int)(lastLocationGlobal.getAltitude()*Utils.pies));
						mycdiView.setTgtroc(tgtroc);
						
					}
					if(initTime==0){
						initTime=lastLocationGlobal.getTime();	
					}
					
					// The band is the converted altitude divided by 1000, so 2350 gives band 2.
					// The counter moves one step per tick, each step restarting the reference
					// altitude and time and refetching the target rate, so a jump of several bands
					// takes several ticks.
					if(((int) (lastLocationGlobal.getAltitude() * Utils.pies)/1000)>curLevel){
						curLevel++;
						initialAltitude=(int) (lastLocationGlobal.getAltitude() * Utils.pies);
						initTime=lastLocationGlobal.getTime();	
						
						tgtroc=getCurrROC(idTemplateGlobal, (int)(lastLocationGlobal.getAltitude()*Utils.pies));
						mycdiView.setTgtroc(tgtroc);
					}
					
					if(((int) (lastLocationGlobal.getAltitude() * Utils.pies)/1000)<curLevel){
						curLevel--;
						initialAltitude=(int) (lastLocationGlobal.getAltitude() * Utils.pies);
						initTime=lastLocationGlobal.getTime();	
						tgtroc=getCurrROC(idTemplateGlobal, (int)(lastLocationGlobal.getAltitude()*Utils.pies));
						mycdiView.setTgtroc(tgtroc);
					}
					// Rate inside the band: with 300 gained and timeDiff 130, read as 1 min 30 s
					// and turned into 90 s, curAlt is 300 * 60 / 90 = 200 per minute.
					if(((int) (lastLocationGlobal.getAltitude() * Utils.pies)/1000)==curLevel){
						altitudeDiff= (int) (lastLocationGlobal.getAltitude()*Utils.pies-(initialAltitude));
						if(initTime>0)timeDiff=Utils.restar_horas(initTime, lastLocationGlobal.getTime());
						else timeDiff=0;
						// Values of 100 or less are left as they are; above that, mmss becomes
						// seconds, so 130 becomes 90.
						if (timeDiff>100) timeDiff= timeDiff/100*60 + timeDiff%100;
						if(timeDiff>0) curAlt=altitudeDiff * 60 / timeDiff;

						mycdiView.setCurroc(curAlt);
					}
				}

				pares++;
				// pares % 1 is always 0, so with "Rotating" the camera turns to the track on every
				// update.
				if(pares%1==0 && camConfig.equals("Rotating")) myMap.updateCamera(mycdiView.instTracking);
				// Until the aircraft has passed path point 4 the next milestone stays at slot 0.
				if(myMap.lastIdentified<4){
					currMilestone=0;
				}else{

				/* Inspeccionamos en tiempo real el último milestone "identificado", pero pondremos el que le sigue */
					if (myMap.milestoneIndex(currMilestone)<=myMap.lastIdentified && currMilestone< 10){
						// Once the shown milestone's path index is reached, move to the next set
						// slot; the limit of 10 stops advancing once the landing slot is shown.
						currMilestone=myMap.nextMilestone(currMilestone);
					}
					mycdiView.setNxt(myMap.milestoneDescription(currMilestone));
					mycdiView.setIdtemplate(idTemplateGlobal);
					try{
						// Distance only while the milestone lies ahead; if subList rejects the
						// indexes, the exception is logged and the previous distance stays.
						if (myMap.milestoneIndex(currMilestone)>myMap.lastIdentified)mycdiView.setDst2nxt( myMap.distance2Milestone(myMap.lastIdentified, currMilestone));
					}catch(Exception e){
						Log.d("UpdatePosition", "Exception caught. Last identified: " + Integer.toString(myMap.lastIdentified) +  Integer.toString(currMilestone));
					}
					mycdiView.setNxthdg(myMap.milestoneBearing(currMilestone));
					
					
					/*Añadimos lo necesario para climb vs time, siempre y cuando tengamos una hora válida */
					if(initialTime>20100101120000L && lastLocationGlobal.getTime()>20100101120000L){
						// Climb points are only added when both timestamps pass the fixed
						// threshold, so zero or missing times are not plotted.
						mycdiView.addToClimbList((int)(lastLocationGlobal.getAltitude()*Utils.pies),Utils.restar_horas(initialTime, lastLocationGlobal.getTime()));
					}
				}	
				
			}else{
				//Obtenemos la ultima posicion guardada en preferencias
				tmpPos = new LatLng((prefs.getString("locx", "37.29533").equals( "" ) ?  37.29533 :  Double.parseDouble(prefs.getString("locx", "37.29533"))),
									(prefs.getString("locy", "-6.1625").equals( "" ) ? -6.19520  :  Double.parseDouble(prefs.getString("locy", "-6.16250"))));
			}
			
		}else{
			
			// No flight: the trail list is emptied so the next flight starts without a segment to
			// the old path.
			myPathPoly.getPoints().clear();
			
		}
		
		db.close();
		
	}

	/**
	 * Turns a time in mmss form into minutes with hundredths: 130 gives 1 minute and 30 seconds,
	 * the seconds become 30 * 10 / 6 = 50, and the result is 150.
	 */
	public double time2decimal(double t){
		int minutos = (int) (t / 100);
		int segundos= (int) t - minutos*100;
		segundos=(segundos*10)/6;
		return minutos * 100 + segundos;
	}
	
	/**
	 * Target rate for the band of the given altitude. The template's 18 ROC columns fill slots 0
	 * to 17 and slot 18 is 0. Starting at altitude / 1000 the walk goes down to the first nonzero
	 * slot: 5400 starts at slot 5, and if it is 0 while slot 4 holds 700, 700 is returned. No
	 * nonzero slot at or below gives 0.
	 */
	public int getCurrROC(int idt,int altura){
		int myalt=altura;
		int[] miroc = new int[19];
		db.open();
		Cursor c = db.getFlight(idt);
		
		if(c!=null){
			if(c.getCount()>0){
				miroc[0]=c.getInt(c.getColumnIndex("ROC1"));
				miroc[1]=c.getInt(c.getColumnIndex("ROC2"));
				miroc[2]=c.getInt(c.getColumnIndex("ROC3"));
				miroc[3]=c.getInt(c.getColumnIndex("ROC4"));
				miroc[4]=c.getInt(c.getColumnIndex("ROC5"));
				miroc[5]=c.getInt(c.getColumnIndex("ROC6"));
				miroc[6]=c.getInt(c.getColumnIndex("ROC7"));
				miroc[7]=c.getInt(c.getColumnIndex("ROC8"));
				miroc[8]=c.getInt(c.getColumnIndex("ROC9"));
				miroc[9]=c.getInt(c.getColumnIndex("ROC10"));
				miroc[10]=c.getInt(c.getColumnIndex("ROC11"));
				miroc[11]=c.getInt(c.getColumnIndex("ROC12"));
				miroc[12]=c.getInt(c.getColumnIndex("ROC13"));
				miroc[13]=c.getInt(c.getColumnIndex("ROC14"));
				miroc[14]=c.getInt(c.getColumnIndex("ROC15"));
				miroc[15]=c.getInt(c.getColumnIndex("ROC16"));
				miroc[16]=c.getInt(c.getColumnIndex("ROC17"));
				miroc[17]=c.getInt(c.getColumnIndex("ROC18"));
				miroc[18]=0;
			}
		}
		db.close();
		
		int i=myalt/1000;
		boolean fin=false;
		while (i>=0 && !fin && i<19){
			
			if(miroc[i]!=0){
				fin=true;
			}else{
				i--;
			}
		}
		
		int retorno;
		// i above 18 only happens when the walk never ran, for altitudes of 19000 and more, and
		// then slot 17 is used.
		if(i>18)retorno=miroc[17];
		else if(i<0)retorno=0;
		else retorno=miroc[i];
			
		return retorno;
	}
	
	/**
	 * Timestamp of the first row for the flight, also stored as "initialtime"; 0 when the id is 0
	 * or the flight has no rows.
	 */
	public long getFirstLocation(int idf){
		db.open();
		long mitiempo=0;
		Cursor c = db.getLocationsCursor(idf);
		
		if(c!=null && idf!=0){
			if(c.getCount()>0){
				c.moveToFirst();
				mitiempo=c.getLong(c.getColumnIndex("GMTTIMESTAMP"));
				e.putLong("initialtime", mitiempo);
				e.commit();
			}
		}
		
		db.close();
		
		return mitiempo;
	}
	
	/**
	 * Bearing from the point two steps back to the last trail point; fewer than three points give
	 * 0.
	 */
	public double myTrack(){
		int ultimo=myPathPoly.getPoints().size()-1;
		double retorno;
		
		if(ultimo>1){
			retorno = myMap.bearingA(myPathPoly.getPoints().get(ultimo-2), myPathPoly.getPoints().get(ultimo));
		}else{
			retorno = 0; 
		}
		
		return retorno;
		
	}
	
	/**
	 * Pages: 0 form, 1 map, 2 instrument, 3 weather.
	 */
	@Override
	public int getCount() {
		return(4);
	}

	/**
	 * The page number travels in the "pagina" argument, which Mifragment reads to choose its
	 * layout.
	 */
	@Override
	public Fragment getItem(int position) {
		Bundle args=new Bundle();
		args.putInt("pagina", position);
		Fragment f  = new Mifragment();
		f.setArguments(args);
		
		switch (position){
			case 0:
			case 2:
			case 3:
					break;
			// SetInitialPos must run before newInstance, which keeps the pos value it sets.
			case 1: SetInitialPos();
					myMap=MiMapFragment.newInstance(pos);
				
					// The map page replaces the Mifragment made above.
					f=myMap;
					break;
			default: f=new SupportMapFragment();
					break;
		}

		return(f);
	}
	
	/**
	 * Position from "locx" and "locy", with fixed fallbacks for missing or empty values. Camera
	 * tilt comes from "cameraangle": "30" gives 30, a non-numeric value gives 90, and the default
	 * "0" gives 0.
	 */
	public void SetInitialPos(){
		

		
		pos = new LatLng((prefs.getString("locx", "37.29533").equals( "" ) ?   37.29533 :  Double.parseDouble(prefs.getString("locx", "37.29533"))),
				  		 (prefs.getString("locy", "-6.16250").equals( "" ) ? -6.16520  :  Double.parseDouble(prefs.getString("locy", "-6.16250"))));
		
		int angulo=90;
		
		if(Utils.isNumeric(prefs.getString("cameraangle", "0"))) angulo=Integer.parseInt((prefs.getString("cameraangle", "0")));
		// Zoom from the airspace diameter, bearing 0.
		camera = new CameraPosition(pos, alg.determineZoom() , angulo, 0);
		
		mapOptions = new GoogleMapOptions();
		mapOptions.camera(camera);
		mapOptions.mapType(GoogleMap.MAP_TYPE_SATELLITE);
		
		mapOptions.compassEnabled(true);

		
		// Local copy shadows the mapScroll field.
		Boolean mapScroll=prefs.getBoolean("scrollmap", true);
		if (mapScroll)mapOptions.scrollGesturesEnabled(true);
		else mapOptions.scrollGesturesEnabled(false);
	}

	
	/**
	 * Also records the position in super_current_fragment; unknown positions return null.
	 */
	@Override
	public String getPageTitle(int position) {
		
		String s = null;
		
		switch (position){
			case 0:	super_current_fragment=0;
					s = "NEW";
						break;
			case 1: super_current_fragment=1;
					s = "MAP";
						break;
			case 2: super_current_fragment=2;
					s = "CDI";
						break;
			case 3: super_current_fragment=3;
					s = "WEATHER";
						break;
			default:
					break;
		}
		
		
		return s;
	}
	
	/**
	 * Static helpers for template choice, climb and descent distances and weather text. The
	 * constructor only sets the static db and context, so one instance must have been made, as the
	 * adapter constructor does, before any method here queries the database.
	 */
	public static class Algoritmos{
		static DBAdapter db;
		static Context ctxG;
		static int idflight;
		/**
		 * Parallel arrays, one slot per candidate flight, filled by getBestROCConditions and
		 * reordered together by sortByAffinity.
		 */
		static int[] id;
		static int[] score;
		/**
		 * Number of candidate rows, the length of the parallel arrays.
		 */
		static int MAX;
		static int[] rateofClimb;
		static int[] altura;
		
		public Algoritmos(Context ctx, SharedPreferences p ){
			db=new DBAdapter(ctx);
			this.ctxG=ctx;
		}
		
		/**
		 * Zoom 12.9 for a diameter of 4, then half a level less for every two more units: "8"
		 * gives 12.9 - (4 - 2) / 2 = 11.9. A non-numeric diameter throws in parseFloat.
		 */
		public static float determineZoom(){
			float myZoom=0;
			String Smiradio=prefs.getString("diameter", "4");
			
			myZoom=12.9f-((Float.parseFloat(Smiradio)/2)-2)/2;
			return(myZoom);
		}

		/**
		 * Returns the template flight id for the "mode" preference. The list and best-ROC modes
		 * decide before any defaults are filled; the two closest-conditions modes use fuel, pax,
		 * QNH, temperature and altitude, where each 0 is replaced by its preference. An unknown
		 * mode returns 0, which Start treats as no matching template.
		 */
		public static int chosenTemplate(String airplane, String pilot, int fuel, int pax, int qnh,
                                         int temperature, int altitude) {
			int retorno = 0;

			if(prefs == null){
				prefs = ctxG.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
				e = prefs.edit();
			}

			String modo = prefs.getString("mode", "Choose from list below");
			if(airplane == null) {
				// A null airplane or pilot falls back to the stored form values.
				airplane = prefs.getString("airplane", "C182");
			}
			if(pilot == null) {
				pilot = prefs.getString("pilot", "SELF");
			}

			if (modo.equals("Choose from list below")) {
				// The stored spinner text begins with the id, so "12//C182//..." gives 12.
				retorno = Integer.parseInt(getIdFlight(prefs.getString("templateflight", "1")));
			}
			if (modo.equals("Best ROC in type")) {
				retorno = getBestROC(airplane, "");
			}
			if (modo.equals("Best ROC in type for pilot")) {
				retorno = getBestROC(airplane, pilot);
			}
			if(fuel == 0){
				fuel = Integer.parseInt(prefs.getString("fuel", "100"));
			}
			if(pax == 0){
				pax = Integer.parseInt(prefs.getString("pax", "100"));
			}
			if(qnh == 0){
				qnh = Integer.parseInt(prefs.getString("qnh", "1013"));
			}
			if(temperature == 0){
				// The fallback text is the current value, 0, so a missing preference keeps 0.
				temperature = Integer.parseInt(prefs.getString("temperature", Integer.toString(temperature)));
			}
			if(altitude == 0){
				// A 0 altitude reads the "altitude" preference, 12500 when missing.
				altitude = Integer.parseInt(prefs.getString("altitude", "12500"));
			}

			if (modo.equals("Best ROC in type closest conditions")) {
				retorno = getBestROCConditions(airplane, "", fuel,
						pax, qnh, temperature, altitude);
			}
			if (modo.equals("Best ROC in type for pilot closest conditions")) {
				retorno = getBestROCConditions(airplane, pilot, fuel,
						pax, qnh, temperature, altitude);
			}
			return retorno;
		}
		
		/**
		 * Text before the first "/": "12//C182" gives "12", and text without "/" is returned
		 * whole.
		 */
		public static String getIdFlight(String flight){
			int i = 0;
			while(i < flight.length() && !flight.substring(i, i+1).equals("/")){
				i++;
			}
			return flight.substring(0, i);
		}

		/**
		 * Ranks the rows of getFlightsSelectiveCursor for the type, with the pilot when one is
		 * given. Each row gets its average rate, an altitude affinity of 100 or 0, and a load and
		 * density-altitude score. After sorting by affinity, then score, then rate, the first
		 * flight with a positive rate wins; if none, the flight with the highest average rate, or
		 * 0.
		 */
		public static int getBestROCConditions(String airplaneloc, String pilotloc,
                                               int fuelloc, int paxloc, int qnhloc,
                                               int temperatureloc, int altitudeloc) {
			int retorno = 0;
			db.open();
			Cursor c;
			int maxROC = 0;
			int imaxROC = 0;
			if (pilotloc.equals("")) {
				c = db.getFlightsSelectiveCursor(airplaneloc, "", 0, 0, 0);
			} else {
				c = db.getFlightsSelectiveCursor(airplaneloc, pilotloc, 0, 0, 0);
			}
			// Reused for every row; each row overwrites all 18 slots.
			int[] ROC = new int[18];
			if (c != null) {
				MAX = c.getCount();
				id = new int[MAX];
				altura = new int[MAX];
				score = new int[MAX];
				rateofClimb = new int[MAX];
				
				int i=0;
				c.moveToFirst();
				while (!c.isAfterLast()) {
					ROC[0] = c.getInt(c.getColumnIndex("ROC1"));
					ROC[1] = c.getInt(c.getColumnIndex("ROC2"));
					ROC[2] = c.getInt(c.getColumnIndex("ROC3"));
					ROC[3] = c.getInt(c.getColumnIndex("ROC4"));
					ROC[4] = c.getInt(c.getColumnIndex("ROC5"));
					ROC[5] = c.getInt(c.getColumnIndex("ROC6"));
					ROC[6] = c.getInt(c.getColumnIndex("ROC7"));
					ROC[7] = c.getInt(c.getColumnIndex("ROC8"));
					ROC[8] = c.getInt(c.getColumnIndex("ROC9"));
					ROC[9] = c.getInt(c.getColumnIndex("ROC10"));
					ROC[10] = c.getInt(c.getColumnIndex("ROC11"));
					ROC[11] = c.getInt(c.getColumnIndex("ROC12"));
					ROC[12] = c.getInt(c.getColumnIndex("ROC13"));
					ROC[13] = c.getInt(c.getColumnIndex("ROC14"));
					ROC[14] = c.getInt(c.getColumnIndex("ROC15"));
					ROC[15] = c.getInt(c.getColumnIndex("ROC16"));
					ROC[16] = c.getInt(c.getColumnIndex("ROC17"));
					ROC[17] = c.getInt(c.getColumnIndex("ROC18"));
					int calculatedROC = getAverageROC(ROC);
					id[i] = c.getInt(c.getColumnIndex("IDFLIGHT"));
					rateofClimb[i] = calculatedROC;
					// Highest of the three stops reached by that flight.
					altura[i] = Math.max(c.getInt(c.getColumnIndex("STOP1")), Math.max(
							c.getInt(c.getColumnIndex("STOP2")), c
									.getInt(c.getColumnIndex("STOP3"))));
					altura[i] = getAltitudeAffinity(altitudeloc, altura[i]);
					score[i] = getScore(fuelloc, c.getInt(c.getColumnIndex("FUEL")),
							paxloc, c.getInt(c.getColumnIndex("PAX")), qnhloc,
							c.getInt(c.getColumnIndex("QNH")), temperatureloc,
							c.getInt(c.getColumnIndex("TEMPERATURE")));
					// Strictly greater, so among equal rates the first row is kept.
					if (calculatedROC > maxROC) {
						maxROC = calculatedROC;
						imaxROC = c.getInt(c.getColumnIndex("IDFLIGHT"));
					}
					c.moveToNext();
					i++;
				}
				// Arrays reordered so the best match is at index 0.
				sortByAffinity();
				
			}
			boolean fin = false;
			// The first sorted entry with a positive rate is chosen.
			for(int j=0;j<id.length && !fin;j++){
				if(rateofClimb[j]>0){
					fin = true;
					retorno = id[j];
				}
			}
			// Only reached when no entry had a positive rate.
			if(retorno == 0){
				retorno = imaxROC;
			}
			return retorno;
		}
		
		/**
		 * Three-key sort, all descending. First the whole range by altura; then each run of equal
		 * altura by score, and each run of equal altura and score by rateofClimb. A run ends where
		 * the value changes: at index i the range [desde, i) is sorted, and at the last index an
		 * equal value stretches the range to MAX. With altura [100, 100, 0] the score sort covers
		 * [0, 2) and the last entry is a run of its own.
		 */
		public static void sortByAffinity(){
			sortByAffinityWork(0,MAX,"altura");
			
			// An empty candidate set skips the run passes.
			if(altura.length > 0){
				int ultimoValor = altura[0];
				int desde = 0;			
				for(int i=0;i<MAX;i++){
					if(altura[i] == ultimoValor && i != MAX-1){
					}else{
						if(i == MAX-1 && altura[i] == ultimoValor){
							sortByAffinityWork(desde,MAX,"score");
						}else{
							sortByAffinityWork(desde,i,"score");
						}
						desde = i;
						ultimoValor = altura[i];
					}
				}
				// Second pass: a run also ends where altura changes, so rate ordering never
				// crosses altitude groups.
				ultimoValor = score[0];
				desde = 0;			
				for(int i=0;i<MAX;i++){
					if(score[i] == ultimoValor && altura[i] == altura[desde] && i != MAX-1){
					}else{
						if(i == MAX-1 && score[i] == ultimoValor && altura[i] == altura[desde]){
							sortByAffinityWork(desde,MAX,"rateofClimb");
						}else{
							sortByAffinityWork(desde,i,"rateofClimb");
						}
						desde = i;
						ultimoValor = score[i];
					}
				}
				
			}
		}
		
		/**
		 * Selection sort, descending, of the range [inicio, fin) by the named array. The other
		 * three parallel arrays move with it, so each index still holds one flight's values. The
		 * search reads copies taken before the pass, so writing into the live arrays does not
		 * disturb it. A picked entry is marked Integer.MIN_VALUE in its copy, below any key.
		 */
		public static void sortByAffinityWork(int inicio, int fin, String vector){
			int mimaximo=Integer.MIN_VALUE;
			int elemento = 0;
			int[] id_local = new int[MAX];
			System.arraycopy(id, 0, id_local, 0, id.length);
			int[] rateofClimb_local = new int[MAX];
			System.arraycopy(rateofClimb, 0, rateofClimb_local, 0, rateofClimb.length);
			int[] altura_local = new int[MAX];
			System.arraycopy(altura, 0, altura_local, 0, altura.length);
			int[] score_local = new int[MAX];
			System.arraycopy(score, 0, score_local, 0, score.length);
			// Each pass takes the largest remaining key in the range; ties go to the lowest index
			// because only a strictly larger key replaces it. Keys [3, 7, 7] by altura come out as
			// 7 (index 1), 7 (index 2), 3.
			for(int i=inicio;i<fin;i++){
				for(int j=inicio;j<fin;j++){
					if((altura_local[j] > mimaximo && vector.equals("altura"))||
						(score_local[j] > mimaximo && vector.equals("score"))||
						(rateofClimb_local[j] > mimaximo && vector.equals("rateofClimb"))){
						if(vector.equals("altura")){
							mimaximo = altura_local[j];
						}
						if(vector.equals("score")){
							mimaximo = score_local[j];
						}
						if(vector.equals("rateofClimb")){
							mimaximo = rateofClimb_local[j];
						}
						elemento = j;
					}
				}
				// All four arrays take the chosen entry's values, keeping each index one flight.
				altura[i] = altura_local[elemento];
				score[i] = score_local[elemento];
				rateofClimb[i] = rateofClimb_local[elemento];
				id[i] = id_local[elemento];
				if(vector.equals("altura")){
					altura_local[elemento]=Integer.MIN_VALUE;
				}
				if(vector.equals("score")){
					score_local[elemento]=Integer.MIN_VALUE;
				}
				if(vector.equals("rateofClimb")){
					rateofClimb_local[elemento]=Integer.MIN_VALUE;
				}
				// Reset so the next pass searches again from the lowest value.
				mimaximo = Integer.MIN_VALUE;
			}
		}

		/**
		 * 100 when the wanted altitude is at most 5% above the template's highest stop, else 0:
		 * wanting 12500 against 12000 passes (limit 12600), against 11000 fails (limit 11550).
		 */
		public static int getAltitudeAffinity(int mialtitude, int dbaltitude){
			int retorno = 0;
			if(mialtitude <= dbaltitude*1.05){
				retorno = 100; 
			}
			return retorno;
		}

		public static int getScore(int mifuel, int dbfuel, int mipax, int dbpax, int miqnh,
                                   int dbqnh, int mitemperature, int dbtemperature) {
			/* Score of a template against the current conditions: the load term weighs the
			 * difference of fuel and passengers by their coefficients, the density altitude
			 * term penalises the difference of density altitude. Coefficients come from the
			 * preferences "coeffuel", "coefpax", "coefload" and "coefdensityaltitude".
			 */
			String coef_fuels = prefs.getString("coeffuel","30");
			String coef_paxs = prefs.getString("coefpax","70");
			String coef_loads = prefs.getString("coefload","85");
			String coef_DAs = prefs.getString("coefdensityaltitude","15");
			int coef_fuel;
			if(Utils.isNumeric(coef_fuels)){
				coef_fuel = Integer.parseInt(coef_fuels);
			}else{
				coef_fuel = 30;
			}
			int coef_pax;
			if(Utils.isNumeric(coef_paxs)){
				coef_pax = Integer.parseInt(coef_paxs);
			}else{
				coef_pax = 70;
			}
			int coef_load;
			if(Utils.isNumeric(coef_loads)){
				coef_load = Integer.parseInt(coef_loads);
			}else{
				coef_load = 85;
			}
			final int coef_DA;
			if(Utils.isNumeric(coef_DAs)){
				coef_DA = Integer.parseInt(coef_DAs);
			}else{
				coef_DA = 15;
			}
			// Load term: with coefficients 30 and 70, wanting 100 fuel and 100 pax weighs (3000 +
			// 7000) / 100 = 100; a template with 50 and 100 weighs 85; the difference of 15 leaves
			// 85 - 15 = 70. All divisions are on ints.
			int peso = coef_load-Math.abs(((coef_fuel*mifuel+coef_pax*mipax)/100)-((coef_fuel*dbfuel+coef_pax*dbpax)/100));
			int current_DA = computeDA(miqnh,mitemperature);
			int template_DA = computeDA(dbqnh,dbtemperature);
			// Density-altitude term: a difference of 2000 costs 2000 * 15 / 10000 = 3, leaving 12,
			// so this example scores 82. Large differences can make the score negative.
			return peso+(coef_DA-Math.abs(((current_DA-template_DA)*coef_DA)/10000));
		}
		
		/**
		 * QNH goes through QNH2Alt into a four-character number, 1013 giving 2991; pressure
		 * altitude is (2992 - 2991) * 100 plus the airfield altitude, then 120 per degree above 15
		 * is added. A non-numeric QNH2Alt result counts as 0.
		 */
		public static int computeDA(int qnh, int temperature){
			String altitudeText = QNH2Alt(Integer.toString(qnh));
			int altitudeFromQnh = 0;
			if(Utils.isNumeric(altitudeText)){
				altitudeFromQnh = Integer.parseInt(altitudeText);
			}
			int airfieldaltitude = Integer.parseInt(prefs.getString("airfieldaltitude","0"));
			// The "temperature" preference, default 15, is stored in the shared static field.
			MapPageAdapter.temperature = Integer.parseInt(prefs.getString("temperature","15"));
			int pa = (2992-altitudeFromQnh)*100+airfieldaltitude;
			// temperature here is the parameter, not the static field written above; 25 adds 1200.
			return (pa+(temperature-15)*120);
		}

		/**
		 * Id of the flight with the highest average rate among the rows for the type, and pilot
		 * when given; ties keep the first row and no row with a positive rate gives 0.
		 */
		public static int getBestROC(String airplanelocal, String pilotlocal) {
			db.open();
			Cursor c;
			int maxROC = 0;
			int imaxROC = 0;
			int retorno;
			// A null pilot is treated as no pilot filter.
			if(pilotlocal==null){
				pilotlocal="";
			}
			if (pilotlocal.equals("")) {
				c = db.getFlightsSelectiveCursor(airplanelocal, "", 0, 0, 0);
			} else {
				c = db.getFlightsSelectiveCursor(airplanelocal, pilotlocal, 0, 0, 0);
			}
			int[] ROC = new int[18];
			if (c != null) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					ROC[0] = c.getInt(c.getColumnIndex("ROC1"));
					ROC[1] = c.getInt(c.getColumnIndex("ROC2"));
					ROC[2] = c.getInt(c.getColumnIndex("ROC3"));
					ROC[3] = c.getInt(c.getColumnIndex("ROC4"));
					ROC[4] = c.getInt(c.getColumnIndex("ROC5"));
					ROC[5] = c.getInt(c.getColumnIndex("ROC6"));
					ROC[6] = c.getInt(c.getColumnIndex("ROC7"));
					ROC[7] = c.getInt(c.getColumnIndex("ROC8"));
					ROC[8] = c.getInt(c.getColumnIndex("ROC9"));
					ROC[9] = c.getInt(c.getColumnIndex("ROC10"));
					ROC[10] = c.getInt(c.getColumnIndex("ROC11"));
					ROC[11] = c.getInt(c.getColumnIndex("ROC12"));
					ROC[12] = c.getInt(c.getColumnIndex("ROC13"));
					ROC[13] = c.getInt(c.getColumnIndex("ROC14"));
					ROC[14] = c.getInt(c.getColumnIndex("ROC15"));
					ROC[15] = c.getInt(c.getColumnIndex("ROC16"));
					ROC[16] = c.getInt(c.getColumnIndex("ROC17"));
					ROC[17] = c.getInt(c.getColumnIndex("ROC18"));
					int calculatedROC = getAverageROC(ROC);
					if (calculatedROC > maxROC) {
						maxROC = calculatedROC;
						imaxROC = c.getInt(c.getColumnIndex("IDFLIGHT"));
					}
					c.moveToNext();
				}
			}
			retorno = imaxROC;
			return retorno;
		}

		/**
		 * Average of the nonzero values among the first 18, integer-divided: [800, 700, 0, ...]
		 * gives 750, and all zero gives 0.
		 */
		public static int getAverageROC(int[] ROC) {
			int retorno = 0;
			int numerador = 0;
			int denominador = 0;
			for (int i = 0; i < 18; i++) {
				if (ROC[i] != 0) {
					numerador = numerador + ROC[i];
					denominador++;
				}
			}
			if (denominador > 0) {
				retorno = numerador / denominador;
			}
			return retorno;
		}
		
		/**
		 * Average speed of the flight's track points whose converted altitude lies within
		 * [initialAlt, endAlt]. The scan stops at the first point above endAlt, so later points,
		 * such as a descent, are not read. No matching points give 0.
		 */
		public static int getAverageSpeed(int idlocal, int initialAlt, int endAlt){
			int retorno;
			int numerador = 0;
			int denominador = 0;
			boolean fin = false;

			db.open();
			Cursor c = db.getLocationsCursor(idlocal);
			if (c != null) {
				c.moveToFirst();
			}
			while (!c.isAfterLast() && !fin) {
				double alturaloc = c.getDouble(c
						.getColumnIndex("ALTITUDE"));
				double speedloc = c.getDouble(c.getColumnIndex("SPEED"));
				if ((int)(alturaloc*Utils.pies) >= initialAlt
						&& (int)(alturaloc*Utils.pies) <= endAlt) {
					numerador = numerador + (int)speedloc;
					denominador++;
				}
				if ((int)(alturaloc*Utils.pies) > endAlt) {
					fin = true;
				}
				c.moveToNext();
			}
			if(denominador > 0){
				retorno = numerador / denominador;
			}else{
				retorno = 0;
			}
			return retorno;
		}
		
		/**
		 * ROC column of one band, 1 to 18, from the template row; any other level, or no row,
		 * gives 0.
		 */
		public static int getAverageROC(int idlocal, int level) {
		        int retorno = 0;
		        db.open();
		        Cursor c = db.getFlight(idlocal);
		        if (c != null && c.getCount() > 0){
		                switch (level) {
		                case 1:
		                        retorno = c.getInt(c.getColumnIndex("ROC1"));
		                        break;
		                case 2:
		                        retorno = c.getInt(c.getColumnIndex("ROC2"));
		                        break;
		                case 3:
		                        retorno = c.getInt(c.getColumnIndex("ROC3"));
		                        break;
		                case 4:
		                        retorno = c.getInt(c.getColumnIndex("ROC4"));
		                        break;
		                case 5:
		                        retorno = c.getInt(c.getColumnIndex("ROC5"));
		                        break;
		                case 6:
		                        retorno = c.getInt(c.getColumnIndex("ROC6"));
		                        break;
		                case 7:
		                        retorno = c.getInt(c.getColumnIndex("ROC7"));
		                        break;
		                case 8:
		                        retorno = c.getInt(c.getColumnIndex("ROC8"));
		                        break;
		                case 9:
		                        retorno = c.getInt(c.getColumnIndex("ROC9"));
		                        break;
		                case 10:
		                        retorno = c.getInt(c.getColumnIndex("ROC10"));
		                        break;
		                case 11:
		                        retorno = c.getInt(c.getColumnIndex("ROC11"));
		                        break;
		                case 12:
		                        retorno = c.getInt(c.getColumnIndex("ROC12"));
		                        break;
		                case 13:
		                        retorno = c.getInt(c.getColumnIndex("ROC13"));
		                        break;
		                case 14:
		                        retorno = c.getInt(c.getColumnIndex("ROC14"));
		                        break;
		                case 15:
		                        retorno = c.getInt(c.getColumnIndex("ROC15"));
		                        break;
		                case 16:
		                        retorno = c.getInt(c.getColumnIndex("ROC16"));
		                        break;
		                case 17:
		                        retorno = c.getInt(c.getColumnIndex("ROC17"));
		                        break;
		                case 18:
		                        retorno = c.getInt(c.getColumnIndex("ROC18"));
		                        break;
		                default:
		                        break;
		                }
		        }
		        return retorno;
		}
		
		/**
		 * Fills time[i] and distance[i] for bands 1 upward until the first band without a rate.
		 * Index 0 is never written, and since calculatePath passes the same arrays for each stop,
		 * bands past the stop keep values from an earlier call.
		 */
		public static void getTimeAndDistance(int idlocal, int altitude, double[] time, double[] distance){
			db.open();
			boolean fin = false;
			int i=1;
			Cursor c = db.getFlight(idlocal);
			if (c != null && c.getCount() > 0){
				Math.max(c.getInt(c.getColumnIndex("STOP1")), Math.max(
						c.getInt(c.getColumnIndex("STOP2")), c
								.getInt(c.getColumnIndex("STOP3"))));
			}
			db.close();
			// Per 1000 ft level: time from the rate of climb, distance from the average speed.
			while(!fin && i<19){
				// Average speed in this band from the template's own track points.
				int speed = getAverageSpeed(idlocal, (i-1)*1000, i*1000);
				// Band speeds outside 50 to 200 are replaced by the "climbspeed" preference, 85 by
				// default.
				if(speed < 50 || speed > 200) {
                    speed = Integer.parseInt(prefs.getString("climbspeed","85"));
                    Log.d("warning","using default climbsepeed");
                }
				int roc = getAverageROC(idlocal, i);
				// The first band with no rate ends the fill, with time 0 and the distance left as
				// it was.
				if(roc == 0){
					time[i] = 0;
					fin = true;
				}else{
					// Minutes to climb 1000 at this rate, and distance flown meanwhile: 500 per
					// minute takes 2 minutes, and at 90 that is 90 * 2 / 60 = 3.
					time[i] = 1000 / (double)roc;
					distance[i] = (speed*time[i])/60;
				}
				i++;
			} 
		}
		
		/**
		 * Level i covers altitudes from (i-1)*1000 to i*1000. A partial first level is weighted in
		 * tenths by the part still to climb: alturaini 2200 gives i = 3 and 0.8*distance[3]. The
		 * last level is added only when it lies more than one level above the start.
		 */
		public static double totalDistanceToCeiling(double[] distance, int alturaini, int alturafin){
			// Example from 0 to 12500: i is 1 and band 1 counts whole; fin is 13, and 12500 % 1000
			// = 500 adds 0.5 of band 13; bands 2 to 12 are added in the loop.
			int i= alturaini/1000+1;
			int fin = 0;
			double retorno = 0;
			if(alturaini%1000 != 0){
				retorno += (((i*1000-alturaini)/100)/10.0)*distance[i];
			}else{
				retorno += distance[i];
			}
			// With a top at most one band above the start, fin stays 0 and only the first band is
			// counted.
			if(alturafin/1000+1 > alturaini/1000+2){
				fin = alturafin/1000+1;
				if(alturafin%1000 != 0){
					retorno += (((alturafin-(fin-1)*1000)/100)/10.0)*distance[fin];
				}
			}
			for(int j =i+1;j<fin;j++){
				retorno += distance[j];
				// A band with zero distance borrows the nearest earlier positive band, so gaps in
				// the template do not shorten the total.
				if(distance[j] == 0){
					retorno += getLastValidDistance(distance,j);
				}
			}
			return retorno;
		}

		/**
		 * Walks down from i to 1 and returns the first positive distance; index 0 is never checked
		 * and none found gives 0.
		 */
		public static double getLastValidDistance(double[] distance, int i) {
			double retorno = 0;
			boolean fin = false;
			while(!fin && i>0){
				if(distance[i] > 0){
					retorno = distance[i];
					fin = true;
				}
				i--;
			}
			return retorno;
		}
    
    	
    	/**
    	 * Averages speeds over the rows of getLocationsCursorDesc, in cursor order, until a point
    	 * above the highest stop is reached; only rows with valid decimal altitude and speed
    	 * count. The result is kept when strictly between 80 and 200, else 125. With no valid rows
    	 * the average is 0/0, NaN, which casts to 0 and so gives 125.
    	 */
    	public static int getSpeedDescent(int idt){
    		double acumula=0;
    		int veces=0;
    		boolean fin=false;
    		int retorno ;
    		
    		db.open();
    		Cursor c;
			c = db.getLocationsCursorDesc(idt);
			if (c != null) {
				c.moveToFirst();
				while (!c.isAfterLast() && fin==false) {
					String altitud = c.getString(c
							.getColumnIndex("ALTITUDE"));
					String speed = c.getString(c
							.getColumnIndex("SPEED"));
					if (Utils.valida_decimal(altitud) && Utils.valida_decimal(speed)) {
						acumula += Double.parseDouble(speed);
						veces += 1;
						int alttemp=(int) (Double.parseDouble(altitud)*Utils.pies); 
						if (alttemp>Math.max(MapPageAdapter.stop1, Math.max(MapPageAdapter.stop2, MapPageAdapter.stop3))) fin=true;
					}	
					c.moveToNext();
					

				}		
			};
			int speed= (int) (acumula/veces);
			if (speed>80 && speed<200) retorno= speed;
			else retorno=125;
			db.close();
			
    		return retorno;
    	}
    	
    	/**
    	 * Distance flown descending from alturaini to pattern altitude above the flight's lowest
    	 * point. The subtraction and division by 1000 run on ints, so 12500 - 100 - 800 gives 11
    	 * bands, not 11.6; at 1000 per minute and 120 that is 11 minutes and 22. A zero myROD
    	 * gives an infinite time.
    	 */
    	public static double totalDistanceToGround(int idt, int speed,int myROD, int alturaini){
    		
   		
    		int suelo=groundAltitude(idt);
    		double niveles = (alturaini-suelo-alturacircuito())/1000;
    		double tiempo = 1000*niveles/myROD;
        	
    		    return speed*tiempo/60;
    	}
    	
    	
    	
    	/**
    	 * Pattern altitude from "patternalt", 800 when missing or not numeric.
    	 */
    	public static int alturacircuito() {
    		int retorno=800;
    		if (Utils.isNumeric(prefs.getString("patternalt", "800"))){
    		 retorno = Integer.parseInt(prefs.getString("patternalt", "800"));
    		}
    		
    		return retorno;
    	}
    	
       
        
        /**
         * Lowest stored altitude of the flight, converted with Utils.pies; 0 when there is no row
         * or the value is not numeric.
         */
        public static int groundAltitude(int idt) {
    		db.open();
    		String groundAlts = "";
    		
    		int groundAlt = 0;
    		Cursor c = db.getLocationsCursorMinAlt(idt);
			if (c != null) {
				c.moveToFirst();
				if (c.getCount() > 0) {
					groundAlts = c.getString(c
							.getColumnIndex("ALTITUDE"));					
				}

				if (Utils.isNumeric(groundAlts)) {
					groundAlt = (int) (Double.parseDouble(groundAlts) * Utils.pies);
				}
			}

			db.close();
    		
    		
    		
    		return groundAlt;
    	}
   
        
        /**
         * Text between the last opening metar tag and the last closing tag, in lower or upper
         * case: "<METAR>X Y</METAR>" gives inicio 7 and fin 9, so "X Y". Missing tags leave both
         * at 0 and return the first character; a closing tag before the opening one makes
         * substring throw, which the handler in updateMeteo catches.
         */
        public static String getMetar(String metar) {
        	int inicio=0;
        	int fin=0;
        	int longi=metar.length();
        	// The loop stops 8 characters before the end so the 8-character closing tag fits; the
        	// 7-character test uses the same bound.
        	for (int i=0; i<=longi-8; i++){
        	    if ((metar.substring(i, i+7).equals("<metar>")) || (metar.substring(i, i+7).equals("<METAR>"))) inicio = i+7;
        	    if ((metar.substring(i, i+8).equals("</metar>")) || (metar.substring(i, i+8).equals("</METAR>"))) fin = i-1;
        	}	
            
        	return metar.substring(inicio, fin+1);
	    }
        
        /**
         * Same scan as getMetar with the taf tags, 5 and 6 characters long.
         */
        public static String getTafor(String taforTag) {
        	int inicio=0;
        	int fin=0;
        	int longi=taforTag.length();
        	for (int i=0; i<=longi-6; i++){
        	    if ((taforTag.substring(i, i+5).equals("<taf>")) || (taforTag.substring(i, i+5).equals("<TAF>"))) inicio = i+5;
        	    if ((taforTag.substring(i, i+6).equals("</TAF>")) || (taforTag.substring(i, i+6).equals("</taf>"))) fin = i-1;
        	}	
            
        	return taforTag.substring(inicio, fin+1);
	    }
        
        // Altimeter setting (A group)
        
        public static String getAltimeter(String metar) {
        	// Walks the words of the report from the first and returns the four characters after
        	// "A" of the first five-character word starting with "A", so "A2992" gives "2992"; ""
        	// when none.
        	boolean fin=false;
        	String retorno ="";
            String myWord = nextWord(metar, "");
          
            while (fin==false){                  	   
        	   if (myWord.equals(""))fin=true;
        	   else if (myWord.substring(0, 1).equals("A") && myWord.length()==5) {fin=true; retorno=myWord.substring(1, 5);}
        	   else myWord = nextWord(metar, myWord);
        	}
        	  return retorno;
	     }
        
     // QNH (Q group)
        public static String getQNH(String metar) {
        	// As getAltimeter, for the first five-character word starting with "Q": "Q1013" gives
        	// "1013".
        	boolean fin=false;
        	String retorno ="";
            String myWord = nextWord(metar, "");
          
            while (fin==false){                  	   
        	   if (myWord.equals(""))fin=true;
        	   else if (myWord.substring(0, 1).equals("Q") && myWord.length()==5) {fin=true; retorno=myWord.substring(1, 5);}
        	   else myWord = nextWord(metar, myWord);
        	}
        	return retorno;
        	
	    }
        
     // Temperature
        
        public static String getTemperature(String metar) {
        	boolean fin=false;
        	String retorno ="";
            // The first word with "/" and a length of 5 to 7 is taken, and the part before the "/"
            // is kept, with a leading M as a minus. For example "15/08" gives "15" and "M05/M08"
            // gives "-05".
            String myWord = nextWord(metar, "");
          
            while (fin==false){                  	   
        	   if (myWord.equals(""))fin=true;
        	   
        	   else if (myWord.contains("/") && (myWord.length()==5 || myWord.length()==6||myWord.length()==7)) {fin=true; retorno=myWord.substring(0, myWord.indexOf("/")).replace("M", "-");}
        	   else myWord = nextWord(metar, myWord);
        	}
            if (retorno.length()>2){
            	if (retorno.substring(1,2)=="/")retorno=retorno.substring(0,1);
            	if (retorno.substring(2,3)=="/")retorno=retorno.substring(0,2);
            			
            }
            return retorno;
	    }
        
        
        /**
         * Multiplies and keeps the first four characters of the decimal text: 1013 gives
         * 2991.39... and so "2991". A non-numeric input throws in parseDouble.
         */
        public static String QNH2Alt(String inHg){
        	String retorno = Double.toString(Double.parseDouble(inHg)*2.95301); 
        	if (retorno.length()>4)retorno=retorno.substring(0,4);
        	return retorno;
        	
        }
        /**
         * The other way, rounded: 2992 gives 1013.2..., rounded to 1013.
         */
        public static String Alt2QNH(String alt){
        	int intermedio=(int) Math.round(Double.parseDouble(alt)*0.338637526);
        	String retorno = Integer.toString(intermedio); 
        	if (retorno.length()>4)retorno=retorno.substring(0,4);
        	return retorno;
        	
        }
      
        /**
         * With an empty word, returns the text up to the first space or newline. Otherwise it
         * finds the first occurrence of myWord and returns the space-delimited word after it: in
         * "AAA BBB CCC", "AAA" gives "BBB". A word at the end, or one not found, gives "", which
         * ends the callers' loops. A trailing newline is stripped.
         */
        public static String nextWord(String metar,String myWord){
        	boolean espacio;
        	int j;
        	int longitud=myWord.length();
        	String retorno="";
        	boolean found = false;
        	if (myWord.equals("")){
        		espacio=false;
        		j=0;
        		while (j<metar.length() && espacio==false){
                	if (metar.substring(j ,j+1).equals(" ") || metar.substring(j ,j+1).equals("\n")) espacio =true;
                	else j++;
                }
                retorno=metar.substring(0,j);
        	}
            else for (int i=0; i<metar.length()-longitud && found==false ; i++){
            	if (metar.substring(i,i+longitud).equals(myWord)) {
            		// Only when text follows the word and its separator; otherwise the result
            		// stays empty.
            		if (i+longitud+1<metar.length()){
            			espacio=false;
            			j=i+longitud+1;
                        while (j<metar.length() && espacio==false){
                        	if (metar.substring(j ,j+1).equals(" ")) espacio =true;
                        	else j++;
                        }
                        retorno=metar.substring(i+longitud+1,j);
            		}
            		found = true;
                }	
            }   
            	
            if (retorno.length()>0){
               	
            	if (retorno.substring(retorno.length()-1 ,retorno.length()).equals("\n")){
            		retorno=retorno.substring(0 ,retorno.length()-1);
            	}
            }	
            	return retorno;
        }}
    
    
    
    /*
	 * CDI view: draws the text readouts, the cross-track gauge and the climb profile axes and points.
	 */
    public static class CdiView extends View {

    	private static final String TAG = "CdiView";
        public	Context ctx;
        List <Point> points = new ArrayList<Point>();
        Paint paint = new Paint();
        /**
         * Static: the canvas of the most recent onDraw of any instance. The write and draw helpers
         * paint on it, and addToClimbList only sets a target altitude once it is set.
         */
        public static Canvas canvas;
        /**
         * X of the needle last drawn; 0 means none yet, so no erase is needed.
         */
        int curCdi;
        /**
         * Scale from the 800 by 1054 reference layout to the measured view, the smaller of the two
         * ratios.
         */
        public double dimFactor;
        int instBearing, instTracking,instCuralt,instCurroc,instTgtalt,instTgtroc, instNxthdg,instGs ;
        int x,y, radio, gaugeLongitude,gaugeStep,littleSegments;
        String instNxt;
        /**
         * Static, so every instance shares the template id; the constructor resets it to 0.
         */
        static int idtemplate;
        double instDst;
        double instDst2go;
        double instXtrack , piesPorpixel, minutosPorpixel;
        /**
         * Climb graph geometry, recomputed by drawClimbAxis on every draw.
         */
        int alturaMax, tiempoMax,stepX,stepY,inicio_x,inicio_y,longEjex ,longEjey;
        double instDst2nxt,distancePerdot;
        
        Double instDst2FF;
        /**
         * Planned climb profile; each Point holds altitude in x and minutes times 100 in y. Built
         * once by loadClimbList.
         */
        List <Point> climbTemplate = new ArrayList<Point>(); 
        /**
         * Flown climb, same layout as climbTemplate, filled by addToClimbList.
         */
        List <Point> climbFlight = new ArrayList<Point>();
        boolean firstTime ;
        /**
         * Pen positions for the blue template line and the red flown line; reset to the graph
         * origin on every draw.
         */
        int lastPointX,lastPointY, lastPointXred, lastPointYred;

		/**
		 * Starts with zero readouts and an empty flown list, and clears the shared template id.
		 */
		public CdiView(Context context) {
			super(context);
            ctx = context;
            setFocusable(true);
            setFocusableInTouchMode(true);
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            curCdi =0;
            distancePerdot=distancePerdot();
            instCuralt=0; 
            instTgtalt=0;
            instCurroc=0;
            instTgtroc=0;
            instDst2nxt=0;
            instNxt="N\u00e1";
            instGs = 0;
            instDst = 0;
            instDst2go = 0;
            instDst2FF=0d;
            idtemplate=0;
            climbFlight.clear();
		}
		
		
		/**
		 * Redraws the whole instrument each time: the canvas is stored for the helper methods,
		 * cleared to black, measured and drawn.
		 */
		@Override
		public void onDraw(Canvas mycanvas) {
            super.onDraw(mycanvas);          
            canvas=mycanvas;
            for (Point point : points) {
                canvas.drawCircle(point.x, point.y, 5, paint);
            }
            
            canvas.drawColor(Color.BLACK);
			initializeDimensions();
            drawInstrument();       

        }
		/**
		 * At 400 wide by 1054 high dimFactor is min(0.5, 1) = 0.5, giving centre (200, 100),
		 * radius 88, gaugeStep 88 / 12 = 7 and tick length 4.
		 */
		public void initializeDimensions(){
            int anshura=getMeasuredWidth();
    		int largura=getMeasuredHeight();
    		Log.d("MapPageAdapter", "Ancho: "+ Integer.toString(anshura)+"  Largo: "+ Integer.toString(largura));    		
    		dimFactor= Math.min(((double) anshura/800), ((double)largura/1054));
    	    x = (int) (400*dimFactor); //centra el eje X
    	    y = (int) (200*dimFactor); //centra el eje Y
    	    radio = (int) (176*dimFactor);
    	    gaugeLongitude = (int) (198*dimFactor);
    	    gaugeStep= radio/12;
    	    littleSegments = (int)(8*dimFactor);
		}

		/**
		 * Order matters: frame, axes and boxes first; drawClimbAxis resets the pen positions
		 * before the profile lines; each value is written over a black box, so it replaces the
		 * previous one.
		 */
		public void drawInstrument() {

			//draw circle
			paint.setStrokeWidth(5);      
			paint.setStyle(Paint.Style.STROKE);   //outline only
    	    canvas.drawCircle(x, y, radio, paint);
    	    //Longitudinal
    	    paint.setStrokeWidth(5);
    	    canvas.drawLine(x,y-radio,x,y-gaugeLongitude/2,paint);
    	    canvas.drawLine(x,y+gaugeLongitude/2,x,y+radio,paint);
    	    //Transversal
    	    drawAxis();
    	    //Cuadros
    	    drawBoxes();
    	    // Graph scaled for 18000 altitude and 2500 time units.
    	    drawClimbAxis(18000, 2500);
    	    writeTracking(Integer.toString(instTracking));
  	      writeBearing(Integer.toString(instBearing)); 
  	      updateCdi(instXtrack);
  	      writeCuralt(Integer.toString(instCuralt));
 	      writeTgtalt(Integer.toString(instTgtalt));
 	      writeCurroc(Integer.toString(instCurroc));
 	      writeTgtroc(Integer.toString(instTgtroc));
 	      writeDst2nxt(Double.toString(instDst2nxt));
 	      writeNxt(instNxt);
 	      writeNxthdg(Integer.toString(instNxthdg));
 	      writeGs(Integer.toString(instGs));
 	      writeDst(Double.toString(instDst));
 	      writeDst2go(Double.toString(instDst2go));
 	      writeDst2FF(Double.toString(instDst2FF));
 	      writeTgtalt(Integer.toString(instTgtalt));
 	      
 	      
 	      // The template profile is built only once, as soon as a template id is known.
 	      if (climbTemplate.size()==0 && idtemplate!=0) {
 	    	 loadClimbList();
  	     }
  	     if (climbTemplate.size()>0) {
 	         drawClimbList();
  	     }
  	     
  	     // The flown line needs at least three points.
  	     if (climbFlight.size()>2){
  	    	 
  	    	drawClimbFlightList();
  	     }
 	      
 	     // The drawn target altitude is published to the static field.
 	     mytgtalt=instTgtalt; 
           

		}
		/**
		 * Ticks every two gaugeSteps from the centre while within radio - gaugeStep: with radio
		 * 176 and gaugeStep 14, at 0, 28, 56, 84, 112 and 140 on each side.
		 */
		public void drawAxis() {
			paint.setStrokeWidth(1);
			paint.setColor(Color.WHITE);
			//eje Y
    	    canvas.drawLine(x,y-radio,x,y+radio,paint);
    	    //eje X
    	    canvas.drawLine(x-radio,y,x+radio,y,paint);
    	    
    	    //segmentation
    	    paint.setStrokeWidth(1);
    	    for (int i=0; i<=radio-gaugeStep; i+=gaugeStep*2){
    	    	canvas.drawLine(x-i, y-littleSegments/2, x-i, y+littleSegments/2, paint);
        	    canvas.drawLine(x+i, y-littleSegments/2, x+i, y+littleSegments/2, paint);
    	    }
			
		}
		/**
		 * Frame boxes and labels at reference coordinates multiplied by dimFactor.
		 */
		public void drawBoxes() {
			paint.setStrokeWidth(2);
			//top boxes
			
			canvas.drawRect((float)(40*dimFactor), (float)(150*dimFactor), (float)(215*dimFactor), (float)(250*dimFactor), paint);
			canvas.drawRect((float)(585*dimFactor), (float)(150*dimFactor), (float)(760*dimFactor), (float)(250*dimFactor), paint);
			//center boxes
			canvas.drawRect((float)(280*dimFactor), (float)(395*dimFactor), (float)(520*dimFactor), (float)(495*dimFactor), paint);
			canvas.drawRect((float)(325*dimFactor), (float)(500*dimFactor), (float)(475*dimFactor), (float)(580*dimFactor), paint);
			canvas.drawRect((float)(175*dimFactor), (float)(500*dimFactor), (float)(325*dimFactor), (float)(580*dimFactor), paint);
			canvas.drawRect((float)(25*dimFactor), (float)(500*dimFactor), (float)(175*dimFactor), (float)(580*dimFactor), paint);
			canvas.drawRect((float)(475*dimFactor), (float)(500*dimFactor), (float)(625*dimFactor), (float)(580*dimFactor), paint);
			canvas.drawRect((float)(625*dimFactor), (float)(500*dimFactor), (float)(775*dimFactor), (float)(580*dimFactor), paint);
			//Esquina Izquierda Altitudes y ROC
			canvas.drawRect((float)(10*dimFactor), (float)(920*dimFactor), (float)(140*dimFactor), (float)(1000*dimFactor), paint);
			canvas.drawRect((float)(10*dimFactor), (float)(840*dimFactor), (float)(140*dimFactor), (float)(920*dimFactor), paint);
			canvas.drawRect((float)(10*dimFactor), (float)(760*dimFactor), (float)(140*dimFactor), (float)(840*dimFactor), paint);
			canvas.drawRect((float)(10*dimFactor), (float)(680*dimFactor), (float)(140*dimFactor), (float)(760*dimFactor), paint);
			canvas.drawRect((float)(10*dimFactor), (float)(600*dimFactor), (float)(140*dimFactor), (float)(680*dimFactor), paint);
			 
			// Two circles 5 apart form the ring around the DST2FF value.
			canvas.drawCircle((float)(700*dimFactor), (float)(410*dimFactor), (float)(70*dimFactor), paint);
			canvas.drawCircle((float)(700*dimFactor), (float)(410*dimFactor), (float)(75*dimFactor), paint);
			
			//Labels
			paint.setTextSize(12f*(float)dimFactor);
			paint.setStrokeWidth(1);
			canvas.drawText("BRG", (float)(120*dimFactor), (float)(165*dimFactor), paint);
			canvas.drawText("TRK", (float)(660*dimFactor), (float)(165*dimFactor), paint);
			canvas.drawText("XTRK", (float)(385*dimFactor), (float)(410*dimFactor), paint);
			canvas.drawText("D2NXT", (float)(385*dimFactor), (float)(515*dimFactor), paint);
			canvas.drawText("NXTHDG", (float)(225*dimFactor), (float)(515*dimFactor), paint);
			canvas.drawText("NXT", (float)(90*dimFactor), (float)(515*dimFactor), paint);
			canvas.drawText("DST", (float)(540*dimFactor), (float)(515*dimFactor), paint);
			canvas.drawText("DST2GO", (float)(675*dimFactor), (float)(515*dimFactor), paint);
            canvas.drawText("CUR ALT", (float)(50*dimFactor), (float)(935*dimFactor), paint);	
            canvas.drawText("TGT ALT", (float)(50*dimFactor), (float)(855*dimFactor), paint);	
            canvas.drawText("CUR ROC IN LVL", (float)(30*dimFactor), (float)(775*dimFactor), paint);	
            canvas.drawText("TGT ROC IN LVL", (float)(30*dimFactor), (float)(695*dimFactor), paint);	
            canvas.drawText("GS (Kt)", (float)(50*dimFactor), (float)(615*dimFactor), paint);	
            canvas.drawText("DST2FF", (float)(678*dimFactor), (float)(360*dimFactor), paint);	
            paint.setTextSize(10f*(float)dimFactor);            
            canvas.drawText("Distances in nautical miles", (float)(50*dimFactor), (float)(460*dimFactor), paint);
            canvas.drawText("Altitudes in feet", (float)(50*dimFactor), (float)(475*dimFactor), paint);
            
		}
               
        /**
         * Setters only store values; they appear on the next onDraw, so callers invalidate the
         * view.
         */
        public void setIdtemplate(int t){
      	  idtemplate=t;
        }
        public void setBearing(int b){
      	  instBearing=b;
        }
        
        public void setTracking(int t){
        	instTracking=t;
        }
        public void setXtracking(double x){
        	instXtrack=x;
        }
        public void setCuralt(int a){
        	instCuralt=a;
        }
        public void setTgtalt(int a){
        	instTgtalt=a;
        }
        public void setCurroc(int r){
        	instCurroc=r;
        }
        public void setTgtroc(int r){
        	instTgtroc=r;
        }
        public void setDst2nxt(double d){
        	instDst2nxt=d;
        }
        public void setDst2FF(double d){
        	instDst2FF=d;
        }
        public void setNxt(String s){
        	instNxt=s;
        }
        public void setGs(int v){
        	instGs=v;
        }
        public void setNxthdg(int hdg){
        	instNxthdg=hdg;
        }
        public void setDst(double d){
        	instDst=d;
        }
        public void setDst2go(double d){
        	instDst2go=d;
        }
        
        
        

        
		
		/**
		 * Each write method fills a black box over the old value, then draws the new text in white
		 * at 45 times dimFactor, restoring the stroke style for the next caller.
		 */
		public void writeCuralt(String altitud){
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			canvas.drawRect((float)(12*dimFactor), (float)(935*dimFactor), (float)(138*dimFactor), (float)(998*dimFactor), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setTextSize(45f*(float)dimFactor);
			canvas.drawText(altitud, (float)(15*dimFactor),(float)(980*dimFactor), paint);
		}
		
		public void writeTgtalt(String altitud){
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			canvas.drawRect((float)(12*dimFactor), (float)(855*dimFactor), (float)(138*dimFactor), (float)(918*dimFactor), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setTextSize(45f*(float)dimFactor);
			canvas.drawText(altitud, (float)(15*dimFactor),(float)(900*dimFactor), paint);
		}
		
		public void writeCurroc(String roc){
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			canvas.drawRect((float)(12*dimFactor), (float)(775*dimFactor), (float)(138*dimFactor), (float)(838*dimFactor), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setTextSize(45f*(float)dimFactor);
			canvas.drawText(roc, (float)(25*dimFactor),(float)(820*dimFactor), paint);
		} 

		public void writeTgtroc(String tgtroc)
		{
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
			// Values longer than three characters are cut to four; whole-degree bearings fit
			// unchanged.
			String truncStr = bearing.length()>3?bearing.substring(0, 4):bearing;
			canvas.drawText (truncStr,(float)(85*dimFactor), (float)(220 * dimFactor), paint);
			// Logs each zero bearing drawn.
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

			// Cut to seven characters.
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
				// More than five characters are cut to six: "R 0.123456" becomes "R 0.12".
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
			// Red when the next milestone is less than 0.25 away; the paint goes back to white
			// after drawing.
			if (instDst2nxt < 0.25) 
				paint.setColor(Color.RED); else 
					paint.setColor(Color.WHITE);

					paint.setTextSize((float) dimFactor * 45);
					// More than six characters are cut to five: "1.234567" becomes "1.234", while
					// a six-character value is drawn whole.
					String truncStr = dst2nxt.length()>6? dst2nxt.substring(0,5):dst2nxt;
					canvas.drawText(truncStr,(float)(340 * dimFactor), (float)(560 * dimFactor), paint);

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
			// Cut to four characters: "12.3456" becomes "12.3".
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
			// More than five characters are cut to six.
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
		 * With altmax 18000 the height holds 18000 / 2000 + 1 = 10 rows, and with 2500 the width
		 * holds 2500 / 200 + 1 = 13 columns. Points are later scaled to 10 * 2000 = 20000 at the
		 * top and 13 * 200 = 2600 at the right, so each column is 200 time units and each row
		 * 2000.
		 */
		public void drawClimbAxis(int altmax, int tiempoMax) {

			inicio_y = (int) (620* dimFactor); 
			inicio_x = (int) (205* dimFactor);

			longEjey = (int) (380 * dimFactor);
			longEjex = (int) (520 * dimFactor);

			stepY = longEjey /(altmax/2000 + 1);
			stepX = longEjex /(tiempoMax/200 + 1);

			alturaMax = (altmax/2000) + 1;
			// The field keeps the column count while the parameter keeps the raw maximum.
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
			// Grid lines from the bottom up, labelled 0K, 2K and so on.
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

			// Pens start at the graph origin, so both lines begin at altitude 0, time 0.
			lastPointX = inicio_x;
			lastPointY = inicio_y + longEjey;
			lastPointXred = inicio_x;
			lastPointYred = inicio_y + longEjey;
		}   

		/**
		 * Needle position: xtrack / 0.05 dots, two gaugeSteps per dot. With gaugeStep 14, 0.1 is 2
		 * dots, 56 to the right. Beyond 5 dots the needle is held at the edge, 10 gaugeSteps out.
		 */
		public void updateCdi(double xtrack)
		{
			int mi_x;
			int x = this.x;
			int inicioGaugeY = y - gaugeLongitude / 2;
			int finGaugeY = y + gaugeLongitude / 2;
			int limiteR = this.x + gaugeStep * 10;
			int limiteL = this.x - gaugeStep * 10;

			double shifting = xtrack / distancePerdot;

			mi_x = (int) (x + gaugeStep * shifting * 2);
			if (shifting > 5) mi_x = this.x + gaugeStep * 10;
			if (shifting < -5) mi_x = this.x - gaugeStep * 10;
			// Redraw the needle unless it is out of range and already at the limit
			if (Math.abs(xtrack) <= (distancePerdot * 5) ||
					( xtrack < 0 && curCdi != limiteL) || 
					( xtrack > 0 && curCdi != limiteR)) {

				// The old needle is painted over in black and the axis redrawn, because the erase
				// also covers the ticks under it.
				paint.setStrokeWidth(5);
				paint.setColor(Color.BLACK);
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

			// Zero and negative values are labelled L, positive R; values under 0.001 are shown as
			// 0.
			String sentido = xtrack > 0? "R ":"L "; 
			if (Math.abs(xtrack) < 0.001) xtrack = 0;      
			String xtrackk = sentido + Float.toString((float) Math.abs(xtrack));
			paint.setStrokeWidth(2);
			writeXtrack(xtrackk);
		}         


		/**
		 * Cross-track per dot on the gauge.
		 */
		public double distancePerdot()
		{
			return 0.05;
		}

		/**
		 * Builds the planned profile from the template: each point is (altitude, minutes * 100).
		 * From the lowest stored point it climbs band by band at that band's rate to stop1, pauses
		 * "timeinpass" minutes, climbs on to stop2 and stop3 when set, pauses again at the highest
		 * stop, and then descends to the ground at the template ROD.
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
			// A pause that is not a valid decimal becomes 1 minute.
			if (Utils.valida_decimal(timeinpass)) timeinpass_d = Double.parseDouble(timeinpass); else timeinpass_d = 1;

			//Gets the Cursor from the db
			db.open();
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
			if (c != null) c.close();
			db.close();

			db.open();
			c = db.getLocationsCursorMinAlt(idtemplate);

			if (c!= null)   {
				c.moveToFirst();
				if (c.getCount()>0) groundAlts = c.getString(c.getColumnIndex("ALTITUDE"));
				if (Utils.isNumeric(groundAlts)) groundAlt = (int) (Utils.pies * Double.parseDouble(groundAlts));
				c.close();
			}
			db.close();      		


			//Number of 1000 ft levels up to stop1
			int nivel = stop1/1000 - 1;
			if (stop1 % 1000 != 0) nivel += 1;

			// Example with ground 0, stop1 3000 and every rate 500: nivel is 2, the points are (0,
			// 0), (2000, 400) and (3000, 600), the pause adds (3000, 700), and ROD 500 ends at (0,
			// 1300).
			altBef = groundAlt;

			tmpPoint = new Point();
			tmpPoint.set(altBef,0);
			climbTemplate.add(tmpPoint);

			int i = 1;
			int alt_dif = 0;
			double tiempo = 0;			
			// Compute each level no. 1
			while (i<= nivel) {

				// Apart from a partial last band, band i ends at (i + 1) * 1000, so the first band
				// climbs from the ground to 2000 at the rate in slot 1.
				if ((stop1 - (nivel * 1000)) != 0 && i == nivel) alt_dif = stop1 - altBef; else  	     
					alt_dif = ( 1000 * (i + 1) ) - altBef;
				altBef = 1000 * (i + 1);  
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


			// A second stop starts from stop1 after the pause, with a point marking the end of the
			// pause.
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

			// Pause at the top before the descent.
			tiempo += timeinpass_d; //Tiempo de pausa

        	//Max altitude		    	   		
			int altMax = Math.max(stop1, Math.max(stop2, stop3));

			tmpPoint = new Point();
			tmpPoint.set(altMax,(int) (100*tiempo));
			climbTemplate.add(tmpPoint);

			int alt_dif_medida = altMax - groundAlt; 
			// Integer division: 3000 to descend at 700 gives 4 minutes, not 4.28. No ROD leaves
			// the time unchanged, so the last point has the same time as the top.
			if (local_rod > 0) tiempo += alt_dif_medida / local_rod;	

			tmpPoint = new Point();
			tmpPoint.set(groundAlt,(int) (100*tiempo));
			climbTemplate.add(tmpPoint);
		}

		
		
		/**
		 * Draws the blue template line segment by segment from the graph origin.
		 */
		public void drawClimbList() {
			if (climbTemplate.size() > 0) {
				int i = 0;

				//take all the points in the climbTemplate List and addPoint

				while (i < climbTemplate.size()) {
					addPointgraph(climbTemplate.get(i).x, climbTemplate.get(i).y);

					i++;

				}

			}

		}
		
		/**
		 * Target altitude at time t by straight-line interpolation between the template points
		 * around it: between (2000, 400) and (3000, 600), t 500 gives 2000 + 1000 * 100 / 200 =
		 * 2500. Before the first point or after the last it gives 0.
		 */
		public int tgtAltitude(double t) {
			int retorno = 0;
			int i = 0;
			boolean fin = false;
			
			while (i < climbTemplate.size()-1 && !fin){
				if (climbTemplate.get(i).y <= t && climbTemplate.get(i +1).y > t) {
					retorno = (int) (climbTemplate.get(i).x+ (double) ((climbTemplate.get(i +1).x - climbTemplate.get(i).x) * ((int) t -climbTemplate.get(i).y))/ (climbTemplate.get(i +1).y - climbTemplate.get(i).y));
				    fin=true;
				}
				i=i + 1;
			}
			
			return retorno;
		}

		/**
		 * Takes an mmss time and converts it to minutes times 100, so 1230 becomes 12 minutes and
		 * 50 hundredths, 1250; stores the point, and once the view has drawn sets the target
		 * altitude for that moment.
		 */
		public void addToClimbList(int altitude, double time){
			int minutos;
			int segundos;
			
			minutos =(int) (time /100);
			segundos =(int) time-(minutos * 100);
			segundos = segundos*10/6;
			double d = minutos*100 + segundos;
			
			Point point = new Point();

			point.set(altitude,  (int) d);
			
			climbFlight.add(point);
			
			if (canvas!= null) {
				setTgtalt(tgtAltitude(d));
			}
			
				
		}

		
		
		/**
		 * Draws the red flown line from the graph origin.
		 */
		public void drawClimbFlightList(){
			if (climbFlight.size() > 0) {
				
				int i = 0;

				//take all the points in the arralist and addPoint

				while (i < climbFlight.size()) {
					addPointgraphRed(climbFlight.get(i).x, climbFlight.get(i).y);

					i++;

				}

			}
			
		}
		
		/**
		 * Scales with the limits set by drawClimbAxis: time 1300 of 2600 puts the point half way
		 * across, altitude 10000 of 20000 half way up.
		 */
		public void addPointgraph(int altitude, double time) {

			int mi_y = inicio_y + longEjey;
			int mi_x = inicio_x;
			mi_x = mi_x + (int) (longEjex * time / (tiempoMax * 200));
			mi_y = mi_y - (int) ((double) altitude * longEjey / (alturaMax * 2000));
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(3);
			if (canvas!=null){canvas.drawLine(lastPointX, lastPointY, mi_x, mi_y, paint);}
			paint.setColor(Color.WHITE);
			lastPointX = mi_x;
			lastPointY = mi_y;
		}

		public void addPointgraphRed(int altitude, double time) {

			int mi_y = inicio_y + longEjey;
			int mi_x = inicio_x;
			paint.setColor(Color.RED);
			paint.setStrokeWidth(3);
			mi_x = mi_x + (int) (longEjex * time / (tiempoMax * 200));
			mi_y = mi_y - (int) ((double) altitude * longEjey / (alturaMax * 2000));
			if (canvas!=null){canvas.drawLine(lastPointXred, lastPointYred, mi_x, mi_y, paint);}
			paint.setColor(Color.WHITE);
			lastPointXred = mi_x;
			lastPointYred = mi_y;
		}

		
		/**
		 * Rebuilds the flown list from the stored track of a flight when the view is new. The
		 * first row's timestamp becomes "initialtime" and each later row adds a point at its
		 * elapsed time. Nothing is added if the list already has points or the id is 0.
		 */
		public void reLoad(int idf) {
			long mitiempo = 0;
			MapPageAdapter.db.open();
			Cursor c = MapPageAdapter.db.getLocationsCursor(idf);
			// tenemos que pasar a la lista de puntos roja cada uno de los
			// distintos track points de flightTrack

			 
			if (c != null && climbFlight.size() == 0 && idf != 0){
				if (c.getCount() > 0) {
					c.moveToFirst();
					mitiempo = c
							.getLong(c.getColumnIndex("GMTTIMESTAMP"));
					MapPageAdapter.e.putLong("initialtime", mitiempo);
					MapPageAdapter.e.commit();

					while (!c.isAfterLast()) {
						
						long localtime = c.getLong(c
								.getColumnIndex("GMTTIMESTAMP"));
						// Only rows strictly later than the first are plotted.
						if (mitiempo < localtime) {
							addToClimbList((int) (c.getDouble(c
									.getColumnIndex("ALTITUDE")) * Utils.pies), 
									Utils.restar_horas(mitiempo, localtime));}
						
						c.moveToNext();
					}
				}}
			
			
			MapPageAdapter.db.close();
		}}

	
	/**
     * Adaptador del Fragmento que contiene el Mapa
     */
	public static class MiMapFragment extends SupportMapFragment {

		/**
		 * Number of milestone slots, the length of the three milestone arrays.
		 */
		public static final int milestone_tope = 11;
		/**
		 * Labels for each slot; the same index is used in mileStonesIndex and mileStonesBrg.
		 */
		static String[] mileStonesNames = { "TRN1", "IAF1", "IF1", "FF1", "IAF2", "IF2", "FF2", "IAF3", "IF3", "FF3", "LDG" };
		/**
		 * Path index of each milestone; 0 means the slot is not used, which nextMilestone skips.
		 * newInstance clears it.
		 */
		static int[] mileStonesIndex = new int[milestone_tope];
		/**
         * Each slot pairs with the same slot in mileStonesIndex. Both arrays are static, so slots
         * not written in a call keep the values from the previous call.
         */
		//HEAD 0, 1 IAF1, 2 IF, 3FF, 4IAF2, 5IF, 6FF, 7IAF3, 8IF, 9FF, 10LANDING
		static int[] mileStonesBrg = new int[milestone_tope];
		
		/**
		 * Index returned by the last closestPoint search; the next search only looks within 35
		 * points of it.
		 */
		static int closestPoint = 0;
		/**
		 * Path index the aircraft is taken to have reached; xTrack advances it and the scanner
		 * reset returns it to 0.
		 */
		static int lastIdentified = 0;
		/**
		 * Miles flown, added to by the timer and reset by calculatePath.
		 */
		static double distanceRun = 0;
		/**
		 * Miles of planned path left, set by calculatePath and reduced by xTrack.
		 */
		static double distance2go = 0;
		static double distance2closest = 0;
		/**
		 * Compared in xTrack with the distance to the closest point; when that distance is not
		 * above it, the progress fields are left as they are.
		 */
		static double previousdistance2closest = 0;
		/**
		 * Planned path after thinning and gap filling; all tracking methods index into its points.
		 */
		static PolylineOptions templatePolyline;
		private LatLng mPosFija;
		Polyline Polywings;
		Polyline Polysword;
		Polyline Polyfusselage;
		Polyline Polytail;
		Marker mkcurralt;
		Marker mktgtalt;
		Marker mkdst2FF;
		Marker mktracking;
		Marker mkbearing;
		Marker mkxtrack;
		LatLng scoreBoard;
		/**
		 * These statics shadow the outer prefs and e within this class.
		 */
		static SharedPreferences prefs;
		static SharedPreferences.Editor e;
		static MapDrawer m;
		static Algoritmos alg;
		
		/**
		 * Start of each connection turn, kept so readjustmentOfMilestones can find it again on the
		 * final path.
		 */
		LatLng IAFPoint1;
		LatLng IAFPoint2;
		LatLng IAFPoint3;
		LatLng IFpoint;
		LatLng FFpoint;
		/**
		 * Length of the IF to FF leg in miles, from the "if2ff" preference.
		 */
		double tramoIFFF=1;
		
		
		/**
		 * Resets the shared template path and milestone indexes, so calculatePath must run again
		 * before tracking. Reads preferences through the adapter's ctxt, so the adapter must
		 * exist.
		 */
		public static MiMapFragment newInstance(LatLng posicion) {
			MiMapFragment frag = new MiMapFragment();
			frag.mPosFija = posicion;
			prefs = ctxt.getSharedPreferences("MyPreferences",
					Context.MODE_PRIVATE);
			e = prefs.edit();
			templatePolyline = new PolylineOptions();
			for (int i = 0; i < milestone_tope; i++) {
				mileStonesIndex[i] = 0;
			}
			
			return frag;
		}

		/**
		 * Uses getMap, so the map setup only runs once the map is available.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = super.onCreateView(inflater, container, savedInstanceState);
			// getMap() returns null if Google Play Services are not available
			// on the device.
			if (getMap() != null) initMap();

			return v;
		}

		/**
		 * Scroll gestures from "scrollmap", camera on pos with the tilt from "cameraangle",
		 * satellite imagery. pos must have been set by SetInitialPos.
		 */
		private void initMap() {
			
			UiSettings settings = getMap().getUiSettings();
			int angulo = 0;
			settings.setMyLocationButtonEnabled(false);
			Boolean mapScroll = prefs.getBoolean("scrollmap", false);
			if (mapScroll) {

				settings.setScrollGesturesEnabled(true);

			} else {

				settings.setScrollGesturesEnabled(false);

			}
			
			if (Utils.isNumeric(prefs.getString("cameraangle", "0")) ){
				
				angulo = Integer.parseInt(prefs.getString("cameraangle", "0"));
			}
			camera = new CameraPosition(pos,
					Algoritmos.determineZoom(), angulo, 0); 
			getMap().moveCamera(CameraUpdateFactory.newCameraPosition(camera));
			getMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			// Drawing methods below use the object created here, so they need initMap to have run.
			m = new MapDrawer(this.getMap());
		}

		/**
		 * Keeps zoom and tilt but turns the camera to bearing b, centred on the field position
		 * pos, not on the aircraft.
		 */
		public void updateCamera(int b) {
			CameraPosition cam = getMap().getCameraPosition();

			CameraPosition micam = new CameraPosition(pos, cam.zoom, cam.tilt,
					b);
			getMap().moveCamera(
					CameraUpdateFactory.newCameraPosition(micam));
		}

		/**
		 * Clears everything on the map, then draws the airspace circle with radius half the
		 * "diameter" preference: "4" gives 2 miles. A non-decimal value draws nothing but still
		 * sets radio to 2.
		 */
		private void pintaAirspace() {
			double miRadio = 2;
			getMap().clear();
			String sRadio = prefs.getString("diameter", "4");
			if (Utils.valida_decimal(sRadio)) {
				miRadio = Double.parseDouble(sRadio) / 2d;

				m.drawCircle(pos, miRadio * Utils.miles2meters);
			}

			radio = miRadio;
		}

		/**
		 * Three magenta lines around the position: wings 200 out on each side, fuselage from 150
		 * ahead to 200 behind, and tailplane 100 out on each side of the tail. Side headings wrap:
		 * bearing 300 gives 30 and 210.
		 */
		public void drawAirplane(LatLng l, float b) {
			int miBearing = (int) b;
			PolylineOptions Pwings = new PolylineOptions();
			PolylineOptions Pfusselage = new PolylineOptions();
			PolylineOptions Ptail = new PolylineOptions();
			int nm = 150;
			LatLng center = l;
			LatLng nose = m.calculateEndingGlobalCoordinates(
					MapDrawer.Ellipsoid.WGS84, center, miBearing, nm,null);
			LatLng tail = m.calculateEndingGlobalCoordinates(
					MapDrawer.Ellipsoid.WGS84, center, oppositeHeading(miBearing), nm + 50,null);
			int tmpHDG;
			tmpHDG = miBearing + 90;
			if (tmpHDG > 360)
				tmpHDG = tmpHDG - 360;
			LatLng righttip = m.calculateEndingGlobalCoordinates(
					MapDrawer.Ellipsoid.WGS84, center, tmpHDG, nm + 50,null);
			LatLng righttail = m.calculateEndingGlobalCoordinates(
					MapDrawer.Ellipsoid.WGS84, tail, tmpHDG, nm - 50,null);
			tmpHDG = miBearing - 90;
			if (tmpHDG < 0)
				tmpHDG = tmpHDG + 360;
			LatLng lefttip = m.calculateEndingGlobalCoordinates(
					MapDrawer.Ellipsoid.WGS84, center, tmpHDG, nm + 50,null);
			LatLng lefttail = m.calculateEndingGlobalCoordinates(
					MapDrawer.Ellipsoid.WGS84, tail, tmpHDG, nm - 50,null);

			Pwings.add(righttip);
			Pwings.add(lefttip);
			Pwings.width(8);
			Pwings.color(Color.MAGENTA);
			Polywings = getMap().addPolyline(Pwings);
			Pfusselage.add(nose);
			Pfusselage.add(tail);
			Pfusselage.width(4);
			Pfusselage.color(Color.MAGENTA);
			Polyfusselage = getMap().addPolyline(Pfusselage);
			Ptail.add(lefttail);
			Ptail.add(righttail);
			Ptail.width(4);
			Ptail.color(Color.MAGENTA);
			Polytail = getMap().addPolyline(Ptail);

		}

		/**
		 * Projection line along the bearing, from 100 to 2500 ahead.
		 */
		public void drawSword(LatLng l, float b) {

			PolylineOptions Psword = new PolylineOptions();
			LatLng inicio = m.calculateEndingGlobalCoordinates(
					MapDrawer.Ellipsoid.WGS84, l, b, 100,null);
			LatLng fin = m.calculateEndingGlobalCoordinates(
					MapDrawer.Ellipsoid.WGS84, l, b, 2500,null);

			Psword.add(inicio);
			Psword.add(fin);
			Psword.width(2);
			Psword.color(Color.MAGENTA);
			Polysword = getMap().addPolyline(Psword);

		}

		/**
		 * Removes the stored symbol lines; the argument is not used.
		 */
		public void removeAirplane(LatLng l) {
			if (Polywings != null)
				Polywings.remove();
			if (Polyfusselage != null)
				Polyfusselage.remove();
			if (Polytail != null)
				Polytail.remove();

		}

		public void removeSword(LatLng l) {
			if (Polysword != null)
				Polysword.remove();

		}

		// AREA DE PRUEBAS PARA IDENTIFICAR Y CALCULAR DISTANCIA RECORRIDA Y A
		// RECORRER

		public String milestoneDescription(int currentMilestone) {
			return mileStonesNames[currentMilestone];
		}

		/**
		 * Next slot after the given one whose path index is set, or 11 when none is. From slot 3,
		 * with slots 4 to 9 at 0, it skips to 10.
		 */
		public int nextMilestone(int currentMilestone) {
			int i = currentMilestone + 1;
			boolean found = false;
			while (i < milestone_tope && !found) {
				if (mileStonesIndex[i] != 0) {
					found = true;
				}
				
				if (!found)
					i+=1; 
			}

			return i;

		}

		public int milestoneIndex(int currentMilestone) {
			return mileStonesIndex[currentMilestone];
		}

		public int milestoneBearing(int currentMilestone) {
			return mileStonesBrg[currentMilestone];
		}

		/**
		 * Bearing of the planned leg from the reached point to the next one; at the last point,
		 * from that point to itself.
		 */
		public double bearing2Follow() {
			double retorno;

			LatLng destino;
			if (lastIdentified == templatePolyline.getPoints().size()-1){
				destino=templatePolyline.getPoints().get(lastIdentified);
			} else {
				destino=templatePolyline.getPoints().get(lastIdentified +1);
			}

			retorno = bearingA(
					templatePolyline.getPoints().get(lastIdentified),
					destino);

			return retorno;

		}

		/**
		 * Miles along the path from the reached index to the milestone index; subList throws if
		 * the milestone lies behind, which the caller guards and catches.
		 */
		public double distance2Milestone(int currentIndex, int currentMileStone) {
			double retorno = 0.0d;
			PolylineOptions auxPolyline;
			auxPolyline = new PolylineOptions().addAll(templatePolyline
					.getPoints().subList(currentIndex,
							mileStonesIndex[currentMileStone]));
			retorno = pathDistance(auxPolyline);
			return retorno;
		}

		/**
		 * Nearest path point within 35 indexes of the previous result: after 100 only 66 to 134
		 * are considered, so the match cannot jump to a far part of the path that passes nearby.
		 * Returns 0 when nothing lies in the window or when "scanneractivated" is false.
		 */
		public int closestPoint(LatLng p) {
			double shortest = 1000000d;
			int retorno = 0;
			int i = 0;
			while (i < templatePolyline.getPoints().size()) {
				if (distanciaA(templatePolyline.getPoints().get(i), p) < shortest){
					if (Math.abs(i-closestPoint)<35) {
					    shortest = distanciaA(templatePolyline.getPoints().get(i), p);
					    retorno = i;

				    }
				}
				
				i++;
			}
			boolean jumptest = prefs.getBoolean("scanneractivated", true);

            if (!jumptest) {
            	retorno=0;
            }

			return retorno;
		}
		
		/**
		 * Nearest point of any polyline, without a window; ties keep the first index and an empty
		 * list gives 0.
		 */
		public int closestPoint(LatLng p, PolylineOptions poli) {
			double shortest = 1000000d;
			int retorno = 0;
			int i = 0;
			while (i < poli.getPoints().size()) {
				if (distanciaA(poli.getPoints().get(i), p) < shortest){
					 shortest = distanciaA(poli.getPoints().get(i), p);
					 retorno = i;
				}
				
				i++;
			}

			return retorno;
		}

		/**
		 * The neighbour of the closest point that is nearer to the position; at either end of the
		 * path the only neighbour is used.
		 */
		public int secondClosestPoint(int closestPoint, LatLng myPoint) {
			int retorno = 0;
			int tamano = templatePolyline.getPoints().size();
			if (closestPoint == 0) {
				retorno = 1;
			} 
			
			if (closestPoint == tamano -1) {
				retorno = closestPoint - 1;
			}
			
			if ((closestPoint > 0) && (closestPoint < tamano - 1)) {
				if (distanciaA(templatePolyline.getPoints().get(closestPoint +1), myPoint) <= 
					distanciaA(templatePolyline.getPoints().get(closestPoint -1), myPoint)) {
					retorno = closestPoint + 1;
				} else {
					retorno = closestPoint - 1;
				}
			}
						
			return retorno;
		}

		/**
		 * Signed cross-track distance from the planned leg in miles. First closestPoint is
		 * updated; when the distance to it is above the previous one, the stretch from the reached
		 * point to it is taken off distance2go, lastIdentified moves there while scanning is on,
		 * and the instrument gets new distances. Sign and size then come from the angle between
		 * the bearing to the next point and the leg's bearing.
		 */
		public double xTrack(LatLng myPoint) {
			double direccion = 0d;
			int signo = 1;
			closestPoint = closestPoint(myPoint);
           
			// añadimos un test para ver si la distancia es mayor o no que la med anterior
			
			if (distanciaA(myPoint, templatePolyline.getPoints().get(closestPoint)) <= previousdistance2closest) {
				
				
			} else {
			    distance2go -= distanciaA(templatePolyline.getPoints().get(lastIdentified),
			    		templatePolyline.getPoints().get(closestPoint)) / 1853d;

			    	boolean jumptest = prefs.getBoolean("scanneractivated", true);

		            if (jumptest) {
		            	lastIdentified = closestPoint;
		            }

				MapPageAdapter.mycdiView.setDst2go(distance2go);
				MapPageAdapter.mycdiView.setDst(distanceRun);
             

			}
			LatLng ultimo;
			LatLng siguiente;
			ultimo = templatePolyline.getPoints().get(lastIdentified);
			if (lastIdentified < templatePolyline.getPoints().size()-1) {
				siguiente = templatePolyline.getPoints().get(lastIdentified  +1);
			} else {
				siguiente = ultimo;
			}
			double mibearing = bearingA(myPoint, siguiente);
			double bearingDeruta = bearingA(ultimo,siguiente);
			// a) si mi bearing al siguiente es <= que la ruta
			// b) si mi bearing al siguiente es mayor que la ruta pero menor que
			// 45º y la ruta menor que 15
			// CALCULO ANGULO QUE FORMAN LOS DOS BEARINGS

			double diferencia;
			// The first branch covers a bearing left of the leg, and also a bearing up to 45 when
			// the leg is at least 15; there the negative angle wraps to near 360 and the sine
			// restores the sign.
			if (mibearing <= bearingDeruta
					|| (mibearing > bearingDeruta && mibearing <= 45d && bearingDeruta >= 15d)) {

				diferencia = bearingDeruta - mibearing;
				signo = -1;
			} else {

				diferencia = mibearing - bearingDeruta;
			}
			if (diferencia < 0) {
				diferencia = diferencia + 360;
			}
			// Distance to the next point times the sine of the angle, metres over 1853: leg 90,
			// bearing to next 80 and 1853 away give -1 * 1853 * sin 10° / 1853 = -0.17, shown as
			// L.
			direccion = signo
					* distanciaA(myPoint,siguiente)
					* Math.sin((Math.PI * diferencia) / 180)
					/ 1853d; 

			return direccion;
		}

		/**
		 * Trail segments: thin blue lines added straight to the map.
		 */
		public void addPolyline(PolylineOptions p) {
			p.width(2);
			p.color(Color.BLUE);
			getMap().addPolyline(p);
		}

        /**
         * Builds the planned path on the map and the milestone indexes. After clearing the map it
         * places FF off the field position by crosstrack and IF before it against the pass
         * heading. For each set stop it trims an outbound leg until the leg plus a connecting turn
         * pair fits the template's climb distance, flies points along the holding circle until the
         * mismatch falls below the tolerance when there is room, and adds the IF to FF leg. A
         * descent to the landing runway follows, and the joined path is thinned, gap-filled and
         * its milestones remapped.
         */
        public void calculatePath() {
            PolylineOptions trayectoriaSaliente;
            PolylineOptions trayectoriaDespegue;
            PolylineOptions miTrayectoria;
            PolylineOptions trayectoriaLanding;
            PolylineOptions trayectoriaFinalLanding;
            PolylineOptions trayectoriaPostPasada;
            PolylineOptions trayectoriaTmp;
            PolylineOptions restoTrayectoria = new PolylineOptions(); //Trayectoria de enlace entre IFFF y la circular.
            double totalDistance;
            double distanceTogo = 100000; //Valor alto para no recortar nada en la primera pasada del bucle.
            double exitAngle, entryAngle;
            int gsDescent;
            double myROD;
            double descentDistance;
            // 19 slots so bands 1 to 18 can be used by number.
            double time[] = new double[19];
            double distance[] = new double[19];
            double amplitud_viraje;
            String descent;
            LatLng IAFpoint;
            LatLng ultimo;
            int iteraciones;
            int watchdog;
            double miradio;
            double miangulo;
            String myDirection;
            String myDirection1;
            boolean fin = false;
            PolylineOptions miTrayectoriaStop2;
            PolylineOptions miTrayectoriaStop3;
            trayectoriaSaliente = new PolylineOptions();
            // Sets radio, which the IF, FF, take-off leg and circle all depend on, and starts from
            // an empty map.
            pintaAirspace();

            //PASADA DE IFFF
            miradio = radio;
            miradio=miradio-getSeparation(); //NºMillas por la mitad del arco
            PolylineOptions trayectoriaIFFF;

            // CALCULO IFFF
            //Determinar Posicion FFPOINT:

            FFpoint = determineFF(m);

            //Determinar IFPOINT:
            IFpoint = determineIF(m, FFpoint);

            // True while the outbound leg ends on the ring where holding arcs are flown; false
            // skips the arc loop and marks the IAF with "HDG CIR".
            boolean salidaconarco = true;
            int colorascenso = 2147418112;
            int colorascenso2 = -1080098816;
            int colorascenso3 = -8454144;
            int colordescenso = -11599872;
            int IAFHeading = 0;

            //Dibujar leg IFFF:

            MarkerOptions myMark = new MarkerOptions();
            myMark.icon(BitmapDescriptorFactory.fromResource(R.drawable.infoif));
            getMap().addMarker(myMark.position(IFpoint)
                    .title("IF")
                    .snippet("HDG " + Integer.toString(headinginpass)));
            myMark.icon(BitmapDescriptorFactory.fromResource(R.drawable.infoff2));
            getMap().addMarker(myMark.position(FFpoint)
                    .title("FF")
                    .snippet("XTrack " + Double.toString(crosstrack)));

            //Determinar Posicion ScoreBoard
            scoreBoard = determineScoreBoard();

            //Dibujar Salida y calcular STOP1
            miTrayectoria = new PolylineOptions();
            trayectoriaDespegue = new PolylineOptions();
            miTrayectoria.add(pos);//Posicion inicial aeronave.
            // Straight take-off leg along the take-off runway heading out to the ring.
            trayectoriaDespegue.addAll(addTakeoff().getPoints());

            //Recuperar parametros motor
            int idTemplate = Algoritmos.chosenTemplate(airplane,pilot,fuel,pax,qnh,temperature,stop1);
            // The template is chosen here on its own, apart from idTemplateGlobal, which the timer
            // chooses, and its id is shown in a toast.
            Toast.makeText(getActivity(),"Guide Flight is " + Integer.toString(idTemplate),Toast.LENGTH_SHORT).show();
            Algoritmos.getTimeAndDistance(idTemplate, stop1, time, distance);
            // Climb distance in miles from the ground to stop1.
            totalDistance = Algoritmos.totalDistanceToCeiling(distance, 0, stop1);

            //Crear trayectoriaTMP que corte la circular con stop1
            amplitud_viraje = 926.5; //Por defecto 0,5 millas
            watchdog = 0;

            // Each pass builds a candidate connection: a half-size turn off the take-off heading,
            // then a turn into the IF on the reverse of the pass heading. The loop runs while the
            // take-off leg plus that connection is longer than the climb distance, for at most
            // 2000 passes.
            while ((pathDistance(trayectoriaDespegue) + distanceTogo) > totalDistance && watchdog < 2000) {
                watchdog++;
                IAFpoint = getLastPoint(trayectoriaDespegue);
                exitAngle = determineExitAngle(m, IAFpoint, initialTurn(), IFpoint, initialBearing());
                // The angle goes from degrees through radians into the form drawTurn takes.
                exitAngle = MapDrawer.Deg2Rad(exitAngle);
                exitAngle = m.Rad2Fraction(exitAngle);
                myDirection = determinesEntryDirection(m, IAFpoint, IFpoint);
                entryAngle = determineEntryAngle(m, IAFpoint, myDirection, IFpoint);
                entryAngle = MapDrawer.Deg2Rad(entryAngle);
                entryAngle = m.Rad2Fraction(entryAngle);
                // When the entry is on the same side as the initial turn, the turn is tightened by
                // 10% while above half of 926.5 and both angles are widened by 10%; otherwise the
                // exit angle is cut by 10%.
                if (myDirection.equals(initialTurn())) {
                    if (amplitud_viraje > 926.5 / 2) {
                        amplitud_viraje = amplitud_viraje * 0.9;
                    }
                    exitAngle = exitAngle * 1.1;
                    entryAngle = entryAngle * 1.1;
                } else {
                    exitAngle = exitAngle * (0.9);
                }

                //Require an angular transition of the exitAngle.

                restoTrayectoria.getPoints().clear();
                restoTrayectoria.addAll(m.drawTurn(IAFpoint, initialBearing(), amplitud_viraje / 2, initialTurn(), exitAngle).getPoints());
                trayectoriaSaliente.getPoints().clear();
                trayectoriaSaliente.addAll(m.drawTurn(IFpoint, (int) oppositeHeading(headinginpass), amplitud_viraje, myDirection, entryAngle).getPoints());
                // The exit turn is reversed for a right initial turn and the entry turn for a left
                // entry, so the two join end to start.
                if (initialTurn().equals("right")) restoTrayectoria = reversePath(restoTrayectoria);
                if (myDirection.equals("left")) trayectoriaSaliente = reversePath(trayectoriaSaliente);

                // Heading of the straight line from the end of the exit turn to the start of the
                // entry turn.
                IAFHeading = calculaHeading(restoTrayectoria, trayectoriaSaliente, myDirection);

                // After the first pass, which still holds the large start distance, each pass
                // trims the last point of the take-off leg while it has more than 5, and otherwise
                // shrinks the turn by 10% while it is above half of 926.5.
                restoTrayectoria.addAll(trayectoriaSaliente.getPoints());

                //Acortar la trayectoria de despegue o, si no se puede, el viraje.
                if (distanceTogo < 100000 && trayectoriaDespegue.getPoints().size() > 5) {
                    int pointIndex = trayectoriaDespegue.getPoints().size() - 1;
                    trayectoriaDespegue.getPoints().remove(pointIndex);
                } else if (distanceTogo < 100000 && amplitud_viraje > 926.5 / 2) {
                    amplitud_viraje = amplitud_viraje * 0.9;
                }
                distanceTogo = pathDistance(restoTrayectoria);
            }
            miTrayectoria.addAll(trayectoriaDespegue.getPoints());
            ultimo = getLastPoint(miTrayectoria);
            // Take-off milestone at the end of the leg, with a bearing 100 off the runway heading
            // toward the initial turn: runway 27 with a right turn gives 370, wrapped to 10.
            mileStonesIndex[0] = trayectoriaDespegue.getPoints().size() - 1;
            mileStonesBrg[0] = Integer.parseInt(takeoffRwy()) * 10 + ((initialTurn().equals("right")) ? 100 : -100);
            if (mileStonesBrg[0] > 360) mileStonesBrg[0] = mileStonesBrg[0] - 360;
            if (mileStonesBrg[0] < 0) mileStonesBrg[0] = mileStonesBrg[0] + 360;
            myMark.icon(BitmapDescriptorFactory.fromResource(R.drawable.infotoff));
            getMap().addMarker(myMark.position(ultimo)
                    .title("After Take-off")
                    .snippet("RWY " + takeoffRwy()));


            //Es lo mismo tengamos que girar a la izquierda o a la derecha.
            myDirection = initialTurn();
            // The arc only starts when the leg end lies within 2% of (radio - 0.5) * 0.95 miles
            // from the field, that is when the leg was not trimmed: with radio 2, between 1.3965
            // and 1.4535 miles.
            if ((distanciaA(ultimo, pos) < (radio - 0.5) * 0.95 * Utils.miles2meters * 1.02) && (distanciaA(ultimo, pos) > (radio - 0.5) * 0.95 * Utils.miles2meters * (0.98))) {
                // A turn of fraction 0.25 with radius factorAirspace times half a mile puts the
                // aircraft onto the ring.
                trayectoriaTmp = m.drawTurn(ultimo, initialBearing(), (1 + (radio - 2) / 10) * 0.5 * Utils.miles2meters, initialTurn(), 0.25);
                if (myDirection.equals("right")) miTrayectoria.addAll(reversePath(trayectoriaTmp).getPoints());
                else miTrayectoria.addAll(trayectoriaTmp.getPoints());
            } else salidaconarco = false;

            //TRAYCOTORIA DE ENLACE CIRCULAR CON IFFF
            iteraciones = 50; //Para situarlo en el primer ciclo

            // iteraciones starts at 50 so the first pass rebuilds the connection; paso drops to 1
            // once the mismatch is under 1.
            int paso = 50;
            watchdog = 0;
            // Each pass adds one point along the circle of radius miradio. Every paso passes the
            // connection is rebuilt from the last point and epsilon, the climb distance minus the
            // path so far minus the connection, is checked: below 1 it is checked every pass,
            // below the tolerance the loop ends.
            while (!fin && salidaconarco && watchdog < 2000) {
                watchdog++;
                //Guardamos en una polilinea temporal e intentamos enlazar la derrota de salida, la actual IAFStop(IAF2) y la final de IFFF (IF)
                if (iteraciones % paso == 0) {
                    IAFpoint = getLastPoint(miTrayectoria);
                    exitAngle = determineExitAngle(m, IAFpoint, initialTurn(), IFpoint);
                    exitAngle = MapDrawer.Deg2Rad(exitAngle);
                    exitAngle = m.Rad2Fraction(exitAngle);
                    myDirection1 = determinesEntryDirection(m, IAFpoint, IFpoint);
                    entryAngle = determineEntryAngle(m, IAFpoint, myDirection1, IFpoint);
                    entryAngle = MapDrawer.Deg2Rad(entryAngle);
                    entryAngle = m.Rad2Fraction(entryAngle);

                    amplitud_viraje = 926.5;
                    if (myDirection1.equals(initialTurn())) {
                        if (amplitud_viraje > 926.5 / 2) {
                            amplitud_viraje = amplitud_viraje * 0.9;
                        }  //Al salir en padrallel track damos mayor exigencia.
                        exitAngle = exitAngle * (1.1);
                        entryAngle = entryAngle * (1.1);
                    } else {
                        exitAngle = exitAngle * (0.9);
                    }
                    restoTrayectoria.getPoints().clear();
                    if (salidaconarco) {
                        // From the arc the exit turn starts along the tangent heading given by
                        // myheading.
                        restoTrayectoria.addAll(m.drawTurn(IAFpoint, (int) myheading(m, IAFpoint, initialTurn()), amplitud_viraje, initialTurn(), exitAngle).getPoints());
                    } else {
                        restoTrayectoria.add(ultimo);
                    }
                    trayectoriaSaliente.getPoints().clear();
                    trayectoriaSaliente.addAll(m.drawTurn(IFpoint, (int) oppositeHeading(headinginpass), amplitud_viraje, myDirection1, entryAngle).getPoints());
                    if (initialTurn().equals("right")) restoTrayectoria = reversePath(restoTrayectoria);
                    if (myDirection1.equals("left")) trayectoriaSaliente = reversePath(trayectoriaSaliente);
                    IAFHeading = calculaHeading(restoTrayectoria, trayectoriaSaliente, myDirection1);
                    restoTrayectoria.addAll(trayectoriaSaliente.getPoints());
                    double currentDistance = pathDistance(miTrayectoria);
                    distanceTogo = pathDistance(restoTrayectoria);
                    double epsilon = totalDistance - currentDistance - distanceTogo;
                    if (epsilon < 1) paso = 1;
                    if (epsilon < getTolerance()) fin = true;
                }
                ultimo = getLastPoint(miTrayectoria);

                // Angle of the last point seen from the field, from which nextPointCircle gives
                // the next point around the circle.
                miangulo = MapDrawer.Deg2Rad(MapDrawer.Bearing2Angle(MapDrawer.QDR(pos, ultimo)));
                if (salidaconarco) miTrayectoria.add(MapDrawer.nextPointCircle(pos, miradio * Utils.miles2meters, miangulo, initialTurn()));

                iteraciones++;
            }
            myMark.icon(BitmapDescriptorFactory.fromResource(R.drawable.infoiaf1));
            if (salidaconarco) {
                // The IAF is the first point of the connection, labelled with the connecting
                // heading when an arc was flown.
                getMap().addMarker(myMark.position(restoTrayectoria.getPoints().get(0))
                        .title("IAF1")
                        .snippet("STOP1 " + Integer.toString(stop1) + "\n" + "HDG " + Integer.toString(IAFHeading))); //Marcador Parada 1
            } else {
                getMap().addMarker(myMark.position(restoTrayectoria.getPoints().get(0))
                        .title("IAF1")
                        .snippet("STOP1 " + Integer.toString(stop1) + "\n" + "HDG CIR")); //Marcador Parada 1
            }
            //Get IAFPoint1

            IAFPoint1 = new LatLng(restoTrayectoria.getPoints().get(0).latitude, restoTrayectoria.getPoints().get(0).longitude);

            miTrayectoria.addAll(restoTrayectoria.getPoints());
            //Ya estamos en la posicion de comienzo de la ultima pasada IFFF
            mileStonesIndex[1] = miTrayectoria.getPoints().size() - restoTrayectoria.getPoints().size() - 1;
            mileStonesBrg[1] = IAFHeading;
            mileStonesIndex[2] = miTrayectoria.getPoints().size() - 1;
            mileStonesBrg[2] = headinginpass;
            miTrayectoria.width(6);
            miTrayectoria.color(colorascenso);
            getMap().addPolyline(miTrayectoria);

            // IF to FF leg drawn separately and then appended, so it follows the IF milestone.
            trayectoriaIFFF = addFinalLeg(FFpoint, IFpoint);

            trayectoriaIFFF.width(5);
            trayectoriaIFFF.color(colorascenso);
            getMap().addPolyline(trayectoriaIFFF);

            miTrayectoria.addAll(trayectoriaIFFF.getPoints());
            // The FF milestone lies half the point count of the IF-FF leg past the IF.
            mileStonesIndex[3] = mileStonesIndex[2] + trayectoriaIFFF.getPoints().size() / 2;
            mileStonesBrg[3] = headinginpass;

            //Calcular distancia...
            //Check if the path is over the range allowed.
            miTrayectoriaStop2 = new PolylineOptions();
            salidaconarco = true;

            // Second stop: same scheme, starting from the end of the IF to FF leg with a straight
            // leg along the pass heading, and using the climb distance from stop1 to stop2.
            if (stop2!=0) {
                Algoritmos.getTimeAndDistance(idTemplate, stop2, time, distance);

                trayectoriaPostPasada = addPostPasada(getLastPoint(trayectoriaIFFF));

                totalDistance = Algoritmos.totalDistanceToCeiling(distance, stop1, stop2);
                distanceTogo = 100000;
                amplitud_viraje = 926.5; //Por defecto 0,5 millas

                watchdog = 0;

                while ((pathDistance(trayectoriaPostPasada) + distanceTogo) > totalDistance && watchdog < 2000) {
                    watchdog++;
                    IAFpoint = getLastPoint(trayectoriaPostPasada);
                    exitAngle = determineExitAngle(m, IAFpoint, initialTurn(), IFpoint, headinginpass);
                    exitAngle = MapDrawer.Deg2Rad(exitAngle);
                    exitAngle = m.Rad2Fraction(exitAngle);
                    myDirection = determinesEntryDirection(m, IAFpoint, IFpoint);

                    entryAngle = determineEntryAngle(m, IAFpoint, myDirection, IFpoint);
                    entryAngle = MapDrawer.Deg2Rad(entryAngle);
                    entryAngle = m.Rad2Fraction(entryAngle);
                    if (myDirection.equals(initialTurn())) {
                        if (amplitud_viraje > 926.5 / 2) amplitud_viraje = amplitud_viraje * 0.9;
                        exitAngle = exitAngle * (1.1);
                        entryAngle = entryAngle * (1.1);
                    } else {
                        exitAngle = exitAngle * (0.9);
                    }
                    //Require an angular transition of the exitAngle.

                    restoTrayectoria.getPoints().clear();
                    restoTrayectoria.addAll(m.drawTurn(IAFpoint, headinginpass, amplitud_viraje / 2, initialTurn(), exitAngle).getPoints());
                    trayectoriaSaliente.getPoints().clear();
                    trayectoriaSaliente.addAll(m.drawTurn(IFpoint, (int) oppositeHeading(headinginpass), amplitud_viraje, myDirection, entryAngle).getPoints());
                    if (initialTurn().equals("right")) restoTrayectoria = reversePath(restoTrayectoria);
                    if (myDirection.equals("left")) trayectoriaSaliente = reversePath(trayectoriaSaliente);

                    IAFHeading = calculaHeading(restoTrayectoria, trayectoriaSaliente, myDirection);

                    // After the first pass, the leg after the pass loses its last point while it
                    // has more than one, otherwise the turn shrinks.
                    restoTrayectoria.addAll(trayectoriaSaliente.getPoints());

                    //Acortar la pasada posterior o, si no se puede, el viraje.
                    if (distanceTogo < 100000 && trayectoriaPostPasada.getPoints().size() > 1) {
                        int pointIndex = trayectoriaPostPasada.getPoints().size() - 1;
                        trayectoriaPostPasada.getPoints().remove(pointIndex);
                    } else if (distanceTogo < 100000 && amplitud_viraje > 926.5 / 2) {
                        amplitud_viraje = amplitud_viraje * 0.9;
                    }

                    distanceTogo = pathDistance(restoTrayectoria);
                }
                miTrayectoriaStop2.addAll(trayectoriaPostPasada.getPoints());
                ultimo = getLastPoint(miTrayectoriaStop2);

                //Es lo mismo tengamos que girar a la izquierda o a la derecha.
                if ((distanciaA(ultimo, FFpoint) < (radio - 0.5) * 0.95 * Utils.miles2meters * 1.02) && (distanciaA(ultimo, FFpoint) > (radio - 0.5) * 0.95 * Utils.miles2meters * (0.98))) {
                    // The arc is only entered when the cross-track offset is under 1 mile; the
                    // turn radius comes from factorXTrack.
                    if (Math.abs(crosstrack) < 1) {
                        myDirection = initialTurn();
                        trayectoriaTmp = m.drawTurn(ultimo, headinginpass, factorXTrack(initialTurn()) * 0.5 * Utils.miles2meters, initialTurn(), 0.25);
                        if (myDirection.equals("right"))
                            miTrayectoriaStop2.addAll(reversePath(trayectoriaTmp).getPoints());
                        else miTrayectoriaStop2.addAll(trayectoriaTmp.getPoints());
                    }
                } else {
                    salidaconarco = false;
                }

                fin = false;
                iteraciones = 50;
                paso = 50;
                watchdog = 0;
                while (!fin && salidaconarco && watchdog < 2000) {
                    watchdog++;
                    //Guardamos en una polilinea temporal e intentamos enlazar la derrota de salida, la actual IAFStop(IAF2) y la final de IFFF (IF)
                    if (iteraciones % paso == 0) {
                        IAFpoint = getLastPoint(miTrayectoriaStop2);
                        exitAngle = determineExitAngle(m, IAFpoint, initialTurn(), IFpoint);
                        exitAngle = MapDrawer.Deg2Rad(exitAngle);
                        exitAngle = m.Rad2Fraction(exitAngle);
                        myDirection1 = determinesEntryDirection(m, IAFpoint, IFpoint);
                        entryAngle = determineEntryAngle(m, IAFpoint, myDirection1, IFpoint);
                        entryAngle = MapDrawer.Deg2Rad(entryAngle);
                        entryAngle = m.Rad2Fraction(entryAngle);

                        amplitud_viraje = 926.5;
                        if (myDirection1.equals(initialTurn())) {
                            if (amplitud_viraje > 926.5 / 2) amplitud_viraje = amplitud_viraje * 0.9;
                            exitAngle = exitAngle * (1.1);
                            entryAngle = entryAngle * (1.1);
                        } else {
                            exitAngle = exitAngle * (0.9);
                        }
                        restoTrayectoria.getPoints().clear();
                        if (salidaconarco) {
                            restoTrayectoria.addAll(m.drawTurn(IAFpoint, (int) myheading(m, IAFpoint, initialTurn()), amplitud_viraje, initialTurn(), exitAngle).getPoints());
                        } else {
                            restoTrayectoria.add(ultimo);
                        }

                        trayectoriaSaliente.getPoints().clear();
                        trayectoriaSaliente.addAll(m.drawTurn(IFpoint, (int) oppositeHeading(headinginpass), amplitud_viraje, myDirection1, entryAngle).getPoints());
                        if (initialTurn().equals("right")) restoTrayectoria = reversePath(restoTrayectoria);
                        if (myDirection1.equals("left"))
                            trayectoriaSaliente = reversePath(trayectoriaSaliente);
                        IAFHeading = calculaHeading(restoTrayectoria, trayectoriaSaliente, myDirection1);
                        restoTrayectoria.addAll(trayectoriaSaliente.getPoints());
                        double currentDistance = pathDistance(miTrayectoriaStop2);
                        distanceTogo = pathDistance(restoTrayectoria);
                        double epsilon = totalDistance - currentDistance - distanceTogo;
                        if (epsilon < 1) paso = 1;
                        if (epsilon < getTolerance()) fin = true;
                    }
                    ultimo = getLastPoint(miTrayectoriaStop2);

                    miangulo = MapDrawer.Deg2Rad(MapDrawer.Bearing2Angle(MapDrawer.QDR(pos, ultimo)));
                    if (salidaconarco)
                        miTrayectoriaStop2.add(MapDrawer.nextPointCircle(pos, miradio * Utils.miles2meters, miangulo, initialTurn()));

                    iteraciones++;
                }
                myMark.icon(BitmapDescriptorFactory.fromResource(R.drawable.infoiaf2));
                if (salidaconarco) {
                    getMap().addMarker(myMark.position(restoTrayectoria.getPoints().get(0))
                            .title("IAF2")
                            .snippet("STOP2 " + Integer.toString(stop2) + "\n" + "HDG " + Integer.toString(IAFHeading))); //Marcador Parada 2
                } else {
                    getMap().addMarker(myMark.position(restoTrayectoria.getPoints().get(0))
                            .title("IAF2")
                            .snippet("STOP2 " + Integer.toString(stop2) + "\n" + "HDG CIR")); //Marcador Parada 2
                }

                //Get IAFPoint2

                IAFPoint2 = new LatLng(restoTrayectoria.getPoints().get(0).latitude, restoTrayectoria.getPoints().get(0).longitude);

                // These sublists are appended to miTrayectoria later, so the indexes are offset by
                // its current size.
                mileStonesIndex[4] = miTrayectoria.getPoints().size() + miTrayectoriaStop2.getPoints().size() - 1;
                mileStonesBrg[4] = IAFHeading;
                mileStonesIndex[5] = miTrayectoria.getPoints().size() + miTrayectoriaStop2.getPoints().size() + restoTrayectoria.getPoints().size() - 1;
                mileStonesBrg[5] = headinginpass;
                miTrayectoriaStop2.addAll(restoTrayectoria.getPoints());

                miTrayectoriaStop2.width(4);
                miTrayectoriaStop2.color(colorascenso2);
                getMap().addPolyline(miTrayectoriaStop2);

                trayectoriaIFFF.getPoints().clear();
                trayectoriaIFFF = addFinalLeg(FFpoint, IFpoint);

                trayectoriaIFFF.width(5);
                trayectoriaIFFF.color(colorascenso2);
                getMap().addPolyline(trayectoriaIFFF);

                miTrayectoriaStop2.addAll(trayectoriaIFFF.getPoints());
                mileStonesIndex[6] = mileStonesIndex[5] + trayectoriaIFFF.getPoints().size() / 2 - 1;
                mileStonesBrg[6] = headinginpass;
            }

            // Second climb joined to the main path; empty when stop2 is 0.
            miTrayectoria.addAll(miTrayectoriaStop2.getPoints());

            //Calcular distancia...
            //Check if the path is over the range allowed.
            miTrayectoriaStop3 = new PolylineOptions();
            salidaconarco = true;

            // Third stop: same as the second, from stop2 to stop3.
            if (stop3!=0) {

                Algoritmos.getTimeAndDistance(idTemplate, stop3, time, distance);

                trayectoriaPostPasada = addPostPasada(getLastPoint(trayectoriaIFFF));

                totalDistance = Algoritmos.totalDistanceToCeiling(distance, stop2, stop3);
                distanceTogo = 100000;
                amplitud_viraje = 926.5;

                watchdog = 0;

                while ((pathDistance(trayectoriaPostPasada) + distanceTogo) > totalDistance && watchdog < 2000) {
                    watchdog++;
                    IAFpoint = getLastPoint(trayectoriaPostPasada);
                    exitAngle = determineExitAngle(m,IAFpoint, initialTurn(), IFpoint, headinginpass);
                    exitAngle = MapDrawer.Deg2Rad(exitAngle);
                    exitAngle = m.Rad2Fraction(exitAngle);
                    myDirection = determinesEntryDirection(m,IAFpoint, IFpoint);
                    entryAngle = determineEntryAngle(m,IAFpoint, myDirection, IFpoint);
                    entryAngle = MapDrawer.Deg2Rad(entryAngle);
                    entryAngle = m.Rad2Fraction(entryAngle);
                    if (myDirection.equals(initialTurn())) {
                        if (amplitud_viraje > 926.5 / 2) amplitud_viraje = amplitud_viraje * 0.9;
                        exitAngle = exitAngle * (1.1);
                        entryAngle = entryAngle * (1.1);
                    } else {
                        exitAngle = exitAngle * (0.9);
                    }
                    //Require an angular transition of the exitAngle.

                    restoTrayectoria.getPoints().clear();
                    restoTrayectoria.addAll(m.drawTurn(IAFpoint, headinginpass, amplitud_viraje / 2, initialTurn(), exitAngle).getPoints());
                    trayectoriaSaliente.getPoints().clear();
                    trayectoriaSaliente.addAll(m.drawTurn(IFpoint, (int) oppositeHeading(headinginpass), amplitud_viraje, myDirection, entryAngle).getPoints());
                    if (initialTurn().equals("right")) restoTrayectoria = reversePath(restoTrayectoria);
                    // Unlike the earlier stops, a left entry turn is joined by addAllInverse,
                    // which bridges to its last point and adds it reversed.
                    if (myDirection.equals("right")) {
                        restoTrayectoria.addAll(trayectoriaSaliente.getPoints());
                    } else {
                        restoTrayectoria = addAllInverse(restoTrayectoria, trayectoriaSaliente);
                    }

                    //Acortar la pasada posterior o, si no se puede, el viraje.
                    if (distanceTogo < 100000 && trayectoriaPostPasada.getPoints().size() > 1) {
                        int pointIndex = trayectoriaPostPasada.getPoints().size() - 1;
                        trayectoriaPostPasada.getPoints().remove(pointIndex);
                    } else if (distanceTogo < 100000 && amplitud_viraje > 926.5 / 2) {
                        amplitud_viraje = amplitud_viraje * 0.9;
                    }
                    distanceTogo = pathDistance(restoTrayectoria);
                }
                miTrayectoriaStop3.addAll(trayectoriaPostPasada.getPoints());
                ultimo = getLastPoint(miTrayectoriaStop3);

                if ((distanciaA(ultimo, FFpoint) < (radio - 0.5) * 0.95 * Utils.miles2meters * 1.02) && (distanciaA(ultimo, FFpoint) > (radio - 0.5) * 0.95 * Utils.miles2meters * (0.98))) {
                    if (Math.abs(crosstrack) < 1) {
                        trayectoriaTmp = m.drawTurn(ultimo, headinginpass, factorXTrack(initialTurn()) * 0.5 * Utils.miles2meters, initialTurn(), 0.25);
                        myDirection = initialTurn();
                        if (myDirection.equals("right"))
                            miTrayectoriaStop3.addAll(reversePath(trayectoriaTmp).getPoints());
                        else miTrayectoriaStop3.addAll(trayectoriaTmp.getPoints());
                    }
                } else salidaconarco = false;

                fin = false;
                iteraciones = 50;
                paso = 50;
                watchdog = 0;
                while (!fin && salidaconarco && watchdog < 2000) {
                    watchdog++;
                    //Guardamos en una polilinea temporal e intentamos enlazar la derrota de salida, la actual IAFStop(IAF2) y la final de IFFF (IF)
                    if (iteraciones % paso == 0) {
                        IAFpoint = getLastPoint(miTrayectoriaStop3);
                        exitAngle = determineExitAngle(m,IAFpoint, initialTurn(), IFpoint);
                        exitAngle = MapDrawer.Deg2Rad(exitAngle);
                        exitAngle = m.Rad2Fraction(exitAngle);
                        myDirection1 = determinesEntryDirection(m,IAFpoint, IFpoint);
                        entryAngle = determineEntryAngle(m,IAFpoint, myDirection1, IFpoint);
                        entryAngle = MapDrawer.Deg2Rad(entryAngle);
                        entryAngle = m.Rad2Fraction(entryAngle);

                        amplitud_viraje = 926.5;
                        if (myDirection1.equals(initialTurn())) {
                            if (amplitud_viraje > 926.5 / 2) amplitud_viraje = amplitud_viraje * 0.9;
                            exitAngle = exitAngle * (1.1);
                            entryAngle = entryAngle * (1.1);
                        } else {
                            exitAngle = exitAngle * (0.9);
                        }
                        restoTrayectoria.getPoints().clear();
                        if (salidaconarco) {
                            restoTrayectoria.addAll(m.drawTurn(IAFpoint, (int) myheading(m, IAFpoint, initialTurn()), amplitud_viraje, initialTurn(), exitAngle).getPoints());
                        } else {
                            restoTrayectoria.add(ultimo);
                        }

                        trayectoriaSaliente.getPoints().clear();
                        trayectoriaSaliente.addAll(m.drawTurn(IFpoint, (int) oppositeHeading(headinginpass), amplitud_viraje, myDirection1, entryAngle).getPoints());
                        if (initialTurn().equals("right")) restoTrayectoria = reversePath(restoTrayectoria);
                        if (myDirection1.equals("left"))
                            trayectoriaSaliente = reversePath(trayectoriaSaliente);
                        IAFHeading = calculaHeading(restoTrayectoria, trayectoriaSaliente, myDirection1);
                        restoTrayectoria.addAll(trayectoriaSaliente.getPoints());
                        double currentDistance = pathDistance(miTrayectoriaStop3);
                        distanceTogo = pathDistance(restoTrayectoria);
                        double epsilon = totalDistance - currentDistance - distanceTogo;
                        if (epsilon < 1) paso = 1;
                        if (epsilon < getTolerance()) fin = true;
                    }
                    ultimo = getLastPoint(miTrayectoriaStop3);
                    miangulo = MapDrawer.Deg2Rad(MapDrawer.Bearing2Angle(MapDrawer.QDR(pos, ultimo)));
                    if (salidaconarco)
                        miTrayectoriaStop3.add(MapDrawer.nextPointCircle(pos, miradio * Utils.miles2meters, miangulo, initialTurn()));

                    iteraciones++;
                }
                myMark.icon(BitmapDescriptorFactory.fromResource(R.drawable.infoiaf3));
                // Marker and IAF3 only when a connection was built.
                if (restoTrayectoria.getPoints().size() > 0) {
                    if (salidaconarco) {
                        getMap().addMarker(myMark.position(restoTrayectoria.getPoints().get(0))
                                .title("IAF3")
                                .snippet("STOP3 " + Integer.toString(stop3) + "\n" + "HDG " + Integer.toString(IAFHeading))); //Marcador Parada 3
                    } else {
                        getMap().addMarker(myMark.position(restoTrayectoria.getPoints().get(0))
                                .title("IAF3")
                                .snippet("STOP3 " + Integer.toString(stop3) + "\n" + "HDG CIR")); //Marcador Parada 3

                    }
                    //Get IAFPoint3
                    IAFPoint3 = new LatLng(restoTrayectoria.getPoints().get(0).latitude, restoTrayectoria.getPoints().get(0).longitude);
                }

                mileStonesIndex[7] = miTrayectoria.getPoints().size() + miTrayectoriaStop3.getPoints().size() - 1;
                mileStonesBrg[7] = IAFHeading;
                mileStonesIndex[8] = miTrayectoria.getPoints().size() + miTrayectoriaStop3.getPoints().size() + restoTrayectoria.getPoints().size() - 1;
                mileStonesBrg[8] = headinginpass;
                miTrayectoriaStop3.addAll(restoTrayectoria.getPoints());
                miTrayectoriaStop3.width(3);
                miTrayectoriaStop3.color(colorascenso3);
                getMap().addPolyline(miTrayectoriaStop3);

                trayectoriaIFFF.getPoints().clear();
                trayectoriaIFFF = addFinalLeg(FFpoint, IFpoint);
                trayectoriaIFFF.width(5);
                trayectoriaIFFF.color(colorascenso3);
                getMap().addPolyline(trayectoriaIFFF);

                miTrayectoriaStop3.addAll(trayectoriaIFFF.getPoints());
                mileStonesIndex[9] = mileStonesIndex[8] + trayectoriaIFFF.getPoints().size() / 2 - 1;
                mileStonesBrg[9] = headinginpass;
            }
            miTrayectoria.addAll(miTrayectoriaStop3.getPoints());

            //FLIGHT PLAN FROM LANDING POINT....
            //Fijar eje de cabecera, aterrizaje.
            myROD = getFlightROD(idTemplate);
            gsDescent = Algoritmos.getSpeedDescent(idTemplate);
            descentDistance = Algoritmos.totalDistanceToGround(idTemplate, gsDescent, (int) myROD, Math.max(stop1, Math.max(stop2, stop3)));
            trayectoriaLanding = new PolylineOptions(); //Polyliniaque almacena el tramo GS.
            trayectoriaFinalLanding = new PolylineOptions();   //Polilinia terminal.
            trayectoriaFinalLanding.addAll(addLanding().getPoints()); //Crear polilinea con la pista en uso

            // First point of the runway line, where the descent must arrive.
            LatLng landingPoint = trayectoriaFinalLanding.getPoints().get(0);

            trayectoriaPostPasada = addPostPasada(getLastPoint(trayectoriaIFFF));

            distanceTogo = 100000;
            amplitud_viraje = 926.5;
            // Descent turn side from the sign of crosstrack.
            descent = descentTurn();


            salidaconarco = true;
            // The loop below works as the climbs, but the connection ends straight at the landing
            // point; the leg is trimmed down to 8 points, after which the turn keeps shrinking by
            // 10% each pass.
            watchdog = 0;
            // Aproximar trayectoria de descenso a la distancia indicada...iterando entre half y el IF....
            while ((pathDistance(trayectoriaPostPasada) + distanceTogo) > descentDistance && watchdog < 2000) {
                watchdog++;
                IAFpoint = getLastPoint(trayectoriaPostPasada);
                exitAngle = determineExitAngle(m,IAFpoint, descent, landingPoint, headinginpass);
                exitAngle = MapDrawer.Deg2Rad(exitAngle);
                exitAngle = m.Rad2Fraction(exitAngle);
                myDirection = determinesEntryDirection(m,IAFpoint, landingPoint);
                entryAngle = determineEntryAngle(m,IAFpoint, myDirection, landingPoint);
                entryAngle = MapDrawer.Deg2Rad(entryAngle);
                entryAngle = m.Rad2Fraction(entryAngle);
                if (myDirection.equals(descent)) {
                    if (amplitud_viraje > 926.5 / 2)
                        amplitud_viraje = amplitud_viraje * 0.9; //De esta manera nos aseguramos que se pueda hacer el primer viraje.
                    exitAngle = exitAngle * (1.1); //Un 10% mas de giro.
                    entryAngle = entryAngle * (1.1);
                } else {
                    exitAngle = exitAngle * (0.9);
                }
                //Require an angular transition of the exitAngle.

                restoTrayectoria.getPoints().clear();
                restoTrayectoria.addAll(m.drawTurn(IAFpoint, headinginpass, amplitud_viraje / 2, descent, exitAngle).getPoints());
                trayectoriaSaliente.getPoints().clear();
                trayectoriaSaliente.add(landingPoint);

                if (descent.equals("right"))
                    restoTrayectoria = reversePath(restoTrayectoria);

                calculaHeading(restoTrayectoria, trayectoriaSaliente, myDirection);

                restoTrayectoria.addAll(trayectoriaSaliente.getPoints());

                //Acortar la pasada posterior o, si no se puede, el viraje.
                if (distanceTogo < 100000 && trayectoriaPostPasada.getPoints().size() > 8) {
                    int pointIndex = trayectoriaPostPasada.getPoints().size() - 1;
                    trayectoriaPostPasada.getPoints().remove(pointIndex);
                } else if (distanceTogo < 100000) {
                    amplitud_viraje = amplitud_viraje * 0.9; //De esta manera nos aseguramos que se pueda hacer el primer viraje.
                }
                distanceTogo = pathDistance(restoTrayectoria);

            }
            trayectoriaLanding.addAll(trayectoriaPostPasada.getPoints());
            ultimo = getLastPoint(trayectoriaLanding);

            if ((distanciaA(ultimo, FFpoint) < (radio - 0.5) * 0.95 * Utils.miles2meters * 1.02) && (distanciaA(ultimo, FFpoint) > (radio - 0.5) * 0.95 * Utils.miles2meters * (0.98))) {
                if (Math.abs(crosstrack) < 1) {
                    trayectoriaTmp = m.drawTurn(ultimo, headinginpass, factorXTrack(descent) * 0.5 * Utils.miles2meters, descent, 0.25);
                    if (descent.equals("right"))
                        trayectoriaLanding.addAll(reversePath(trayectoriaTmp).getPoints());
                    else trayectoriaLanding.addAll(trayectoriaTmp.getPoints());
                }
            } else {
                salidaconarco = false;
            }
            fin = false;
            iteraciones = 50;
            paso = 50;
            // Ends on the distance tolerance or when the heading from the landing point to the
            // last point lies within 18 degrees of the pass heading.
            while (!fin && salidaconarco) {
                //Guardamos en una polilinea temporal e intentamos enlazar la derrota de salida, la actual IAFStop(IAF2) y la final de IFFF (IF)
                if (iteraciones % paso == 0) {
                    IAFpoint = getLastPoint(trayectoriaLanding);
                    exitAngle = determineExitAngle(m,IAFpoint, descent, landingPoint);
                    exitAngle = MapDrawer.Deg2Rad(exitAngle);
                    exitAngle = m.Rad2Fraction(exitAngle);
                    myDirection1 = determinesEntryDirection(m,IAFpoint, landingPoint);
                    entryAngle = determineEntryAngle(m,IAFpoint, myDirection1, landingPoint);
                    entryAngle = MapDrawer.Deg2Rad(entryAngle);
                    entryAngle = m.Rad2Fraction(entryAngle);

                    amplitud_viraje = 926.5;
                    if (myDirection1.equals(descent)) {
                        if (amplitud_viraje > 926.5 / 2) amplitud_viraje = amplitud_viraje * 0.9;
                        exitAngle = exitAngle * (1.1);
                        entryAngle = entryAngle * (1.1);
                    } else {
                        exitAngle = exitAngle * (0.9);
                    }
                    restoTrayectoria.getPoints().clear();
                    if (salidaconarco) {
                        restoTrayectoria.addAll(m.drawTurn(IAFpoint, (int) myheading(m, IAFpoint, descent), amplitud_viraje, descent, exitAngle).getPoints());
                    } else {
                        restoTrayectoria.add(ultimo);
                    }
                    trayectoriaSaliente.getPoints().clear();
                    // Al final de la trayectoria incluimos el principo de la pista + la trayectoria de la pista
                    trayectoriaSaliente.add(landingPoint);
                    if (descent.equals("right")) restoTrayectoria = reversePath(restoTrayectoria);
                    calculaHeading(restoTrayectoria, trayectoriaSaliente, myDirection1);
                    restoTrayectoria.addAll(trayectoriaSaliente.getPoints());
                    restoTrayectoria.addAll(trayectoriaFinalLanding.getPoints());

                    double currentDistance = pathDistance(trayectoriaLanding);
                    distanceTogo = pathDistance(restoTrayectoria);
                    double epsilon = descentDistance - currentDistance - distanceTogo;
                    if (epsilon < 1) paso = 1;
                    if (epsilon < getTolerance()) fin = true;

                    double hdg2airfield = MapDrawer.QDM(landingPoint, ultimo);

                    // Signed angle difference folded into -180 to 180: pass 270 and heading 260
                    // give (270 - 260 + 540) % 360 - 180 = 10, under 18.
                    if (Math.abs((headinginpass - hdg2airfield + 540) % 360 - 180) < 18)
                        fin = true; //18 grados es un margen razonable para situarse en la ILS

                }


                double hdg2airfield = MapDrawer.QDM(landingPoint, ultimo);

                // Once aligned, the connection is rebuilt on every pass.
                if (Math.abs((headinginpass - hdg2airfield + 540) % 360 - 180) < 18) paso = 1; //18 grados es un margen razonable para situarse en la ILS

                ultimo = getLastPoint(trayectoriaLanding);
                miangulo = MapDrawer.Deg2Rad(MapDrawer.Bearing2Angle(MapDrawer.QDR(pos, ultimo)));
                if (salidaconarco)
                    trayectoriaLanding.add(MapDrawer.nextPointCircle(pos, miradio * Utils.miles2meters, miangulo, descent));


                iteraciones++;

            }
            myMark.icon(BitmapDescriptorFactory.fromResource(R.drawable.infodsc));
            getMap().addMarker(myMark.position(restoTrayectoria.getPoints().get(0))
                    .title("DSC")
                    .snippet("Ldg rwy: " + landingRwy())); //Marcador de descenso

            trayectoriaLanding.addAll(restoTrayectoria.getPoints());
            trayectoriaLanding.width(2);
            trayectoriaLanding.color(colordescenso);
            getMap().addPolyline(trayectoriaLanding);
            miTrayectoria.addAll(trayectoriaLanding.getPoints());
            // Landing milestone at the last point with the landing runway heading: "09" gives 90.
            mileStonesIndex[10] = miTrayectoria.getPoints().size() - 1;
            mileStonesBrg[10] = Integer.parseInt(landingRwy()) * 10;


            //Si todo el proceso ha sido sim problemas:
            templatePolyline.getPoints().clear();
            // Thinning and gap filling renumber the points, so the indexes set above are remapped
            // by readjustmentOfMilestones.
            templatePolyline = leanPolyline(miTrayectoria);
            templatePolyline = coverGaps(templatePolyline);

            // The whole planned length is left to fly and nothing has been flown.
            distance2go = pathDistance(templatePolyline);
            distanceRun = 0.0;

            readjustmentOfMilestones();

        }

        /**
         * Six text markers around the scoreboard point: bearing one radius west, tracking half a
         * radius west, distance to FF at the point, current altitude half a radius east, target
         * altitude one radius east and cross-track a third of a radius south. Each old marker is
         * removed before its replacement is added, so one of each remains.
         */
        public void updateScoreBoard(int bearing, int tracking, double dst2next,int currAlt,int tgtAlt, double xtrack) {
            LatLng posBearing=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84,scoreBoard ,
                    270,Utils.miles2meters*radio,null);
            LatLng posTracking=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84,scoreBoard ,
                    270,Utils.miles2meters*radio/2,null);
            LatLng posCurralt=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84,scoreBoard ,
                    90,Utils.miles2meters*radio/2,null);
            LatLng posTgtalt=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84,scoreBoard ,
                    90,Utils.miles2meters*radio,null);
            LatLng posXtrack=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84,scoreBoard ,
                    180,Utils.miles2meters*radio/3,null);
            Bitmap bmp = Bitmap.createBitmap(250, 100, Bitmap.Config.ARGB_8888);
            Bitmap bmp2= Bitmap.createBitmap(250, 100, Bitmap.Config.ARGB_8888);
            Bitmap bmp3= Bitmap.createBitmap(250, 100, Bitmap.Config.ARGB_8888);
            Bitmap bmp4= Bitmap.createBitmap(250, 100, Bitmap.Config.ARGB_8888);
            Bitmap bmp5= Bitmap.createBitmap(250, 100, Bitmap.Config.ARGB_8888);
            Bitmap bmp6= Bitmap.createBitmap(250, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // Black box behind the white text of each bitmap.
            canvas.drawRect(0, 0, 150, 100, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(30);
            paint.setStrokeWidth(4);
            canvas.drawText("BRG "+Integer.toString(bearing),40,65,paint);
            MarkerOptions myMark = new MarkerOptions();
            myMark.icon(BitmapDescriptorFactory.fromBitmap(bmp));
            Canvas canvas2=new Canvas(bmp2);
            paint.setColor(Color.BLACK);
            canvas2.drawRect(0, 0, 150, 100, paint);
            paint.setColor(Color.WHITE);
            canvas2.drawText("TRK "+Integer.toString(tracking),30,65,paint);
            MarkerOptions myMark2 = new MarkerOptions();
            myMark2.icon(BitmapDescriptorFactory.fromBitmap(bmp2));
            String Sdst2next=Double.toString(dst2next);
            Canvas canvas3=new Canvas(bmp3);
            paint.setColor(Color.BLACK);
            canvas3.drawRect(0, 0, 150, 100, paint);
            paint.setColor(Color.WHITE);
            // Distance cut to four characters.
            canvas3.drawText("D2F "+(Sdst2next.length()>4 ? Sdst2next.substring(0,4) : Sdst2next),25,65,paint);
            MarkerOptions myMark3 = new MarkerOptions();
            myMark3.icon(BitmapDescriptorFactory.fromBitmap(bmp3));
            Canvas canvas4=new Canvas(bmp4);
            paint.setColor(Color.BLACK);
            canvas4.drawRect(0, 0, 150, 100, paint);
            paint.setColor(Color.WHITE);
            canvas4.drawText("ALT " + Integer.toString(currAlt), 7, 65, paint);
            MarkerOptions myMark4 = new MarkerOptions();
            myMark4.icon(BitmapDescriptorFactory.fromBitmap(bmp4));
            Canvas canvas5=new Canvas(bmp5);
            paint.setColor(Color.BLACK);
            canvas5.drawRect(0, 0, 200, 100, paint);
            paint.setColor(Color.WHITE);
            canvas5.drawText("TGALT "+Integer.toString(tgtAlt),10,65,paint);
            MarkerOptions myMark5 = new MarkerOptions();
            myMark5.icon(BitmapDescriptorFactory.fromBitmap(bmp5));
            Canvas canvas6=new Canvas(bmp6);
            paint.setColor(Color.BLACK);
            canvas6.drawRect(0, 0, 200, 100, paint);
            paint.setColor(Color.WHITE);
            String scrXtrack=("L ");
            if (xtrack>0.0) scrXtrack="R ";
            // Zero and negative values are labelled L, positive R, and the text is cut to six
            // characters.
            if (Math.abs(xtrack)<0.001) xtrack=0;
            scrXtrack=scrXtrack+Float.toString((float) Math.abs(xtrack));
            canvas6.drawText("XTK "+(scrXtrack.length()>6 ? scrXtrack.substring(0,6) : scrXtrack),25,65,paint);
            MarkerOptions myMark6 = new MarkerOptions();
            myMark6.icon(BitmapDescriptorFactory.fromBitmap(bmp6));

            if (mkbearing!=null) mkbearing.remove();
            mkbearing=this.getMap().addMarker(myMark.position(posBearing).title(Integer.toString(bearing))
                    .snippet("Bearing"));
            if (mktracking!=null) mktracking.remove();
            mktracking=this.getMap().addMarker(myMark2.position(posTracking).title(Integer.toString(tracking))
                    .snippet("Tracking"));
            if (mkdst2FF!=null) mkdst2FF.remove();
            mkdst2FF=this.getMap().addMarker(myMark3.position(scoreBoard).title(Sdst2next.length()>4 ?
                    Sdst2next.substring(0,4) : Sdst2next)
                    .snippet("Dst2FF"));
            if (mkcurralt!=null) mkcurralt.remove();
            mkcurralt=this.getMap().addMarker(myMark4.position(posCurralt).title(Integer.toString(currAlt))
                    .snippet("Current Altitude"));
            if (mktgtalt!=null) mktgtalt.remove();
            mktgtalt = this.getMap().addMarker(myMark5.position(posTgtalt).title(Integer.toString(tgtAlt))
                    .snippet("Target Altitude"));
            if (mkxtrack!=null) mkxtrack.remove();
            mkxtrack = this.getMap().addMarker(myMark6.position(posXtrack).title(scrXtrack.length()>6 ?
                    scrXtrack.substring(0,6) : scrXtrack)
                    .snippet("Cross Track"));
        }

        /**
         * Positive crosstrack gives "left", negative "right", and 0 the initial turn.
         */
        public String descentTurn() {
            String retorno=initialTurn();
            if (crosstrack>0.0) retorno="left";
            if (crosstrack<0.0) retorno="right";
            return retorno;
        }

        /**
         * Heading from the last point of the first polyline to the first point of the second; 0,
         * with a log line, when either is empty.
         */
        public int calculaHeading(PolylineOptions p_current,PolylineOptions p_next,String estrategia) {
            int retorno=0;
            int tamano_p1=p_current.getPoints().size();
            int tamano_p2=p_next.getPoints().size();
            if (tamano_p1>0 && tamano_p2>0) {
                LatLng final_p1=p_current.getPoints().get(tamano_p1-1); //The last point of current
                LatLng inicio_p2=p_next.getPoints().get(0); //The first point of next
                retorno=(int) bearingA(final_p1,inicio_p2);
            }else Log.d("Caution","calculaheading has detected zero size");
            return retorno;
        }

        /**
         * bearingTo returns -180 to 180; negatives are shifted, so -90 becomes 270.
         */
        public double bearingA(LatLng latlngFrom, LatLng latlngTo)
        {
            Location locFrom = new Location("particular");
            Location locTo = new Location("particular");
            locFrom.setLatitude(latlngFrom.latitude);
            locFrom.setLongitude(latlngFrom.longitude);
            locTo.setLatitude(latlngTo.latitude);
            locTo.setLongitude(latlngTo.longitude);
            double retorno=locFrom.bearingTo(locTo);
            if (retorno<0) retorno=retorno+360;
            return(retorno);
        }

        /**
         * New polyline with the points in reverse order; the input is unchanged.
         */
        public PolylineOptions reversePath(PolylineOptions p) {
            PolylineOptions retorno=new PolylineOptions();
            int tamano=p.getPoints().size();
            for(int i=0;i<tamano;i++) {
                retorno.add(p.getPoints().get(tamano-i-1));
            }
            return retorno;
        }

        /**
         * ROD column of the template row parsed from text; 0 when there is no row.
         */
        public double getFlightROD(int myId) {
            double retorno=0;
            db.open();
            Cursor c=db.getFlight(myId);
            if (c!=null && c.getCount()>0) {
                c.moveToFirst();
                retorno=Double.parseDouble(c.getString(c.getColumnIndex("ROD")));
            }
            db.close();
            return retorno;
        }

        /**
         * 1 for a 2-mile radius, 0.1 more per extra mile: radius 4 gives 1.2.
         */
        public double factorAirspace() {
            return (1+(radio-2)/10);
        }

        public double factorXTrack(String turn) {
            return(tablacoeficientes(turn));
        }

        /**
         * Turn-radius coefficient chosen by cross-track band and turn side, then corrected for
         * airspace: left with crosstrack 0.45 gives 1.14, and with radius 4 that becomes 1.14 *
         * 1.1 = 1.254. A crosstrack of exactly 0 keeps 1 before the correction.
         */
        public double tablacoeficientes(String turn) {
            double coef=1;

            if (turn.equals("left")) {
                if (crosstrack>0.0 && crosstrack<=0.1) coef=1.05;
                if (crosstrack>0.1 && crosstrack<=0.2) coef=1.06;
                if (crosstrack>0.2 && crosstrack<=0.3) coef=1.1;
                if (crosstrack>0.3 && crosstrack<=0.4) coef=1.12;
                if (crosstrack>0.4 && crosstrack<=0.5) coef=1.14;
                if (crosstrack>0.5 && crosstrack<=0.6) coef=1.12;
                if (crosstrack>0.6 && crosstrack<=0.7) coef=1.1;
                if (crosstrack>0.7 && crosstrack<=0.8) coef=1.08;
                if (crosstrack>0.8 && crosstrack<=0.9) coef=1.03;
                if (crosstrack>0.9 && crosstrack<=1) coef=0.9;
                if (crosstrack>1 && crosstrack<=1.5) coef=0.5;
                if (crosstrack>1.5) coef=0.4;
            }


            if (turn.equals("right")) {
                if (crosstrack>0.0 && crosstrack<=0.1) coef=1;
                if (crosstrack>0.1 && crosstrack<=0.2) coef=0.86;
                if (crosstrack>0.2 && crosstrack<=0.3) coef=0.84;
                if (crosstrack>0.3 && crosstrack<=0.4) coef=0.76;
                if (crosstrack>0.4 && crosstrack<=0.5) coef=0.71;
                if (crosstrack>0.5 && crosstrack<=0.6) coef=0.63;
                if (crosstrack>0.6 && crosstrack<=0.7) coef=0.52;
                if (crosstrack>0.7 && crosstrack<=0.8) coef=0.5;
                if (crosstrack>0.8 && crosstrack<=0.9) coef=0.42;
                if (crosstrack>0.9 && crosstrack<=1) coef=0.4;
                if (crosstrack>1 && crosstrack<=1.5) coef=0.35;
                if (crosstrack>1.5) coef=0.3;
            }

            if (turn.equals("left")) {
                if (crosstrack<0.0 && crosstrack>=-0.1) coef=0.99;
                if (crosstrack<-0.1 && crosstrack>=-0.2) coef=0.92;
                if (crosstrack<-0.2 && crosstrack>=-0.3) coef=0.85;
                if (crosstrack<-0.3 && crosstrack>=-0.4) coef=0.79;
                if (crosstrack<-0.4 && crosstrack>=-0.5) coef=0.72;
                if (crosstrack<-0.5 && crosstrack>=-0.6) coef=0.65;
                if (crosstrack<-0.6 && crosstrack>=-0.7) coef=0.6;
                if (crosstrack<-0.7 && crosstrack>=-0.8) coef=0.5;
                if (crosstrack<-0.8 && crosstrack>=-0.9) coef=0.42;
                if (crosstrack<-0.9 && crosstrack>=-1) coef=0.4;
                if (crosstrack<-1 && crosstrack>=-1.5) coef=0.35;
                if (crosstrack<-1.5) coef=0.3;

            }

            if (turn.equals("right")) {
                if (crosstrack<0.0 && crosstrack>=-0.1) coef=1.04;
                if (crosstrack<-0.1 && crosstrack>=-0.2) coef=1.05;
                if (crosstrack<-0.2 && crosstrack>=-0.3) coef=1.08;
                if (crosstrack<-0.3 && crosstrack>=-0.4) coef=1.12;
                if (crosstrack<-0.4 && crosstrack>=-0.5) coef=1.11;
                if (crosstrack<-0.5 && crosstrack>=-0.6) coef=1.11;
                if (crosstrack<-0.6 && crosstrack>=-0.7) coef=1.1;
                if (crosstrack<-0.7 && crosstrack>=-0.8) coef=1.08;
                if (crosstrack<-0.8 && crosstrack>=-0.9) coef=1.05;
                if (crosstrack<-0.9 && crosstrack>=-1) coef=0.75;
                if (crosstrack<-1 && crosstrack>=-1.5) coef=0.7;
                if (crosstrack<-1.5) coef=1;

            }

            // Airspace correction at half the weight of factorAirspace()
            coef=coef*(1+(radio-2)/2/10);
            return coef;
        }

        /**
         * Distance in metres between the points; 0 when either is null.
         */
        public double distanciaA(LatLng latlngFrom, LatLng latlngTo) {
            double retorno=0;
            Location locFrom = new Location("particular");
            Location locTo = new Location("particular");
            if (latlngFrom!=null && latlngTo!=null) {
                locFrom.setLatitude(latlngFrom.latitude);
                locFrom.setLongitude(latlngFrom.longitude);
                locTo.setLatitude(latlngTo.latitude);
                locTo.setLongitude(latlngTo.longitude);
                retorno=Math.abs(locFrom.distanceTo(locTo));
            }
            return retorno;
        }

        /**
         * Absolute value of bearingTo, so -90 becomes 90, not 270.
         */
        public double absBearing(LatLng coord1, LatLng coord2) {
            double retorno;
            Location locFrom = new Location("particular");
            Location locTo = new Location("particular");
            locFrom.setLatitude(coord1.latitude);
            locFrom.setLongitude(coord1.longitude);
            locTo.setLatitude(coord2.latitude);
            locTo.setLongitude(coord2.longitude);
            retorno=Math.abs(locFrom.bearingTo(locTo));
            return retorno;
        }

        /**
         * Straight leg along the pass heading from the given point, with points 50 apart, ending
         * (radio - 0.5) * 0.95 - tramoIFFF miles away: with radius 2 and a 1-mile IF leg, 0.425
         * miles.
         */
        public PolylineOptions addPostPasada(LatLng departingpoint) {
            LatLng nextincourse=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84,departingpoint,headinginpass,
                    Utils.miles2meters*((radio-0.5)*0.95-tramoIFFF),null);
            double midistancia=distanciaA(departingpoint,nextincourse);
            PolylineOptions p= new PolylineOptions();
            p.add(departingpoint);
            for(int i=50;i<=midistancia;i=i+50) {
                p.add(m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84,getLastPoint(p), headinginpass, 50, null));
            }
            p.add(nextincourse);
            return p;
        }

        /**
         * Steps from IF along the pass heading in 50-unit steps for the IF to FF distance, adds
         * FF, then steps the same distance again beyond FF. The leg thus reaches past FF by its
         * own length, which is why FF sits at about half its point count.
         */
        public PolylineOptions addFinalLeg(LatLng FF, LatLng IF) {
            Location loc1=new Location("particular");
            Location loc2=new Location("particular");
            PolylineOptions p=new PolylineOptions();
            loc1.setLatitude(FF.latitude);
            loc2.setLatitude(IF.latitude);
            loc1.setLongitude(FF.longitude);
            loc2.setLongitude(IF.longitude);
            double distancia = loc2.distanceTo(loc1);
            p.add(IF);
            int i=50;
            while (i<=distancia) {
                LatLng siguiente=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, getLastPoint(p), headinginpass, 50.0, null);
                p.add(siguiente);
                i+=50;
            }
            p.add(FF);
            i=50;
            while (i<=distancia) {
                LatLng siguiente=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, getLastPoint(p), headinginpass, 50.0, null);
                p.add(siguiente);
                i+=50;
            }
            return p;
        }

        /**
         * Throws on an empty polyline.
         */
        public LatLng getLastPoint (PolylineOptions p) {
            List<LatLng> l=p.getPoints();
            int tamano=l.size();
            return l.get(tamano-1);
        }

        /**
         * Sum of segment lengths in metres, divided by miles2meters; fewer than two points give 0.
         */
        public double pathDistance (PolylineOptions p) {
            double distance=0;
            List<LatLng> l=p.getPoints();
            int num_elementos=l.size();
            Location current=new Location("particular");
            Location next=new Location("particular");
            for (int i=0;i<num_elementos-1;i++) {
                current.setLatitude(l.get(i).latitude);
                current.setLongitude(l.get(i).longitude);
                next.setLatitude(l.get(i+1).latitude);
                next.setLongitude(l.get(i+1).longitude);
                distance+=current.distanceTo(next);
            }
            return (distance/Utils.miles2meters);
        }

        /**
         * Points every 50 from the field along the take-off heading, then the exact end (radio -
         * 0.5) * 0.95 miles out.
         */
        public PolylineOptions addTakeoff() {
            PolylineOptions p=new PolylineOptions();
            double bearing=initialBearing();
            for (int i=0;i<(radio-0.5)*0.95*Utils.miles2meters;i+=50) {
                LatLng siguiente=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, pos, bearing, i, null);
                p.add(siguiente);
            }
            LatLng siguiente=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, pos, bearing, (radio-0.5)*0.95*Utils.miles2meters, null);
            p.add(siguiente);
            return p;
        }

        /**
         * Runway line starting 741.2 before the field against the landing heading, with points
         * every 50 up to 700: 15 points, ending short of the field.
         */
        public PolylineOptions addLanding() {
            PolylineOptions p=new PolylineOptions();
            double bearing=finalBearing();
            LatLng inicio=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, pos, oppositeHeading(bearing), 741.2, null);
            for (int i=0;i<=741.2;i+=50) {
                LatLng siguiente=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, inicio, bearing, i, null);
                p.add(siguiente);
            }

            return p;
        }


        /**
         * Runway number times ten: "27" gives 270, a non-numeric value 0.
         */
        public int initialBearing() {
            int retorno=0;
            String rwy=prefs.getString("rwytakeoff","27");
            if (Utils.isNumeric(rwy)) {
                retorno=Integer.parseInt(rwy)*10;
            }
            return retorno;
        }

        public String takeoffRwy() {
            return prefs.getString("rwytakeoff","27");
        }

        public String landingRwy() {
            return prefs.getString("rwylanding","09");
        }

        public int finalBearing() {
            int retorno=0;
            String rwy=prefs.getString("rwylanding","09");
            if (Utils.isNumeric(rwy)) {
                retorno=Integer.parseInt(rwy)*10;
            }
            return retorno;
        }

        /**
         * Initial turn chosen on the form at Start.
         */
        public String initialTurn() {
            return myturn;
        }

        /**
         * FF lies |crosstrack| miles from the field, 90 degrees right of the pass heading for
         * positive values and left otherwise; 0 returns the field position itself. With 270 and
         * 0.5 the bearing is 360, left unwrapped.
         */
        public LatLng determineFF(MapDrawer mapDrawer) {
            int bearing=headinginpass;
            LatLng dropLocation;

            if (crosstrack>0)
                bearing+=90;
            else
                bearing-=90;
            if (bearing>360)
                bearing-=360;
            if (bearing<0)
                bearing+=360;

            if (crosstrack==0)
                dropLocation =pos;
            else
                dropLocation =mapDrawer.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, pos, bearing, Math.abs(crosstrack * Utils.miles2meters), null);

            return dropLocation;
        }

        public double getTolerance () {
            return tolerance;
        }

        public double getSeparation() {
            return separation;
        }

        /**
         * IF lies tramoIFFF miles from FF on the reverse of the pass heading: 270 gives 90.
         */
        public LatLng determineIF(MapDrawer mapDrawer,LatLng FF) {
            if (Utils.valida_decimal(prefs.getString("if2ff","1"))) {
                tramoIFFF = Double.parseDouble(prefs.getString("if2ff", "1"));
            }
            int myheading=headinginpass+180;
            if (myheading>=360)
                myheading-=360;
            return mapDrawer.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84,FF,myheading, tramoIFFF *Utils.miles2meters, null);
        }

        /**
         * Scoreboard centre due north of the field, 1.4 radii out.
         */
        public LatLng determineScoreBoard() {
            int distance=(int) (radio*(1.4)*Utils.miles2meters);
            LatLng myPos=new LatLng(0,0);
            myPos=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84,pos,0,distance,null);
            return myPos;
        }

        /**
         * Tangent heading around the field: the QDM from the field to the point plus 90 for a left
         * turn, minus 90 for a right one, wrapped into 0 to 360.
         */
        public double myheading(MapDrawer mapDrawer,LatLng mipos, String viraje) {
            double headingtoStation=MapDrawer.QDM(pos,mipos);
            double retorno;
            if (viraje.equals("left"))
                retorno=headingtoStation+90;
            else
                retorno=headingtoStation-90;
            if (retorno>=360)
                retorno-=360;
            if (retorno<0)
                retorno+=360;
            return retorno;
        }

        /**
         * 270 gives 90, 90 gives 270.
         */
        public double oppositeHeading(double h) {
            double d=h+180;
            if (d>=360)
                d-=360;
            return d;
        }

        /**
         * Angle from the tangent heading to the QDM of the position from IF, measured in the
         * turn's direction and wrapped into 0 to 360.
         */
        public double determineExitAngle (MapDrawer mapDrawer,LatLng mipos, String viraje,LatLng IF) {
            double myheading=myheading(mapDrawer,mipos,viraje);
            double desiredheading=MapDrawer.QDM(IF,mipos);
            double diferencia;
            if (viraje.equals("right"))
                diferencia=(desiredheading-myheading);
            else
                diferencia=(myheading-desiredheading);
            if (diferencia<0)
                diferencia+=360;
            return diferencia;
        }

        /**
         * Same, from a given heading; the direction argument is not used.
         */
        public double determineExitAngle(MapDrawer mapDrawer, LatLng mipos, String viraje, LatLng IF,double myheading) {
            double desiredheading=MapDrawer.QDM(IF,mipos);
            double diferencia=(myheading-desiredheading);
            if (diferencia<0)
                diferencia+=360;
            return diferencia;
        }

        /**
         * Angle between the reverse of the pass heading and the bearing to IF, measured by turn
         * side; under 45 it counts as 0. Reverse 90 and bearing 60 on a left turn give 30, so 0.
         */
        public double determineEntryAngle(MapDrawer mapDrawer,LatLng mipos, String viraje,LatLng IF) {
            double headinginpassopposite=headinginpass+180;
            if (headinginpassopposite>=360)
                headinginpassopposite-=360;
            double desiredheading=MapDrawer.QDM(mipos,IF);
            double diferencia;
            if (desiredheading<0)
                desiredheading+=360;
            if (desiredheading>=360)
                desiredheading-=360;
            if (viraje.equals("left"))
                diferencia=(headinginpassopposite-desiredheading);
            else
                diferencia=(desiredheading-headinginpassopposite);
            if (diferencia<0)
                diferencia+=360;
            if (diferencia>=360)
                diferencia-=360;
            if (diferencia<45)
                diferencia=0;
            return diferencia;
        }

        /**
         * Entry side: right when the bearing to IF lies from the reverse of the pass heading round
         * to the pass heading, else left; exactly on the pass heading, the side opposite the
         * initial turn. Also stores 0 in headinginpass when it was 360.
         */
        public String determinesEntryDirection (MapDrawer mapDrawer,LatLng mipos,LatLng IF) {
            String retorno="";
            double headinginpassopposite=headinginpass+180;
            if (headinginpassopposite>=360)
                headinginpassopposite-=360;
            double desiredheading=MapDrawer.QDM(mipos,IF);
            if (headinginpass==360)
                headinginpass=0;
            if ((int) desiredheading == headinginpass) {
                if (initialTurn().equals("right"))
                    retorno="left";
                else
                    retorno="right";
            }
            else if (inBetween((int) headinginpassopposite, headinginpass, (int) desiredheading))
                retorno="right";
            else
                retorno="left";

            return retorno;
        }

        /**
         * Inclusive integer walk from the first heading to the second; when the first is larger
         * the walk wraps past 360 to 0, so 350 to 10 contains 355 and 5.
         */
        public boolean inBetween(int initialheading,int endheading, int searched) {
            boolean found=false;
            //Si el intervalo pasa por 360, se recorre en dos tramos: hasta 360 y desde 0

            if (initialheading>endheading) {
                int i=initialheading;
                while (i<=360 && !found) {
                    if (i==searched)
                        found=true;
                    i++;
                }
                i=0;
                while (i<=endheading && !found) {
                    if (i==searched)
                        found=true;
                    i++;
                }
            }
            else {
                int i=initialheading;
                while (i<=endheading && !found) {
                    if (i==searched)
                        found=true;
                    i++;
                }
            }
            return found;
        }

        /**
         * Joins toadd reversed onto total: when both have points, straight points every 100 are
         * added from total's end toward toadd's last point, only when toadd has more than one,
         * then toadd from last to first. total is changed and returned; an empty total returns
         * toadd unreversed.
         */
        public PolylineOptions addAllInverse (PolylineOptions total,PolylineOptions toadd) {
            int ultimo=toadd.getPoints().size()-1;
            int lastIntotal=total.getPoints().size()-1;
            PolylineOptions retorno;
            if (ultimo==-1) {
                retorno=total;
            }
            else {
                if (lastIntotal!=-1) {
                    double bearingtmp=absBearing(total.getPoints().get(lastIntotal),toadd.getPoints().get(ultimo));
                    double distanciatmp=distanciaA(total.getPoints().get(lastIntotal),toadd.getPoints().get(ultimo));

                    int step=100;
                    if (ultimo>0) {
                        for (int j=0;j<distanciatmp;j+=step) {
                            LatLng tmp=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, total.getPoints().get(total.getPoints().size()-1), bearingtmp,step, null);
                            total.add(tmp);
                        }
                    }
                    for (int i = ultimo; i >= 0; i--) {
                        total.add(toadd.getPoints().get(i));
                    }
                    retorno=total;
                } else {
                    retorno=toadd;
                }
            }
            return retorno;
        }

        /**
         * Bridges to toadd's first point with points every 50, then adds toadd in order; total
         * must not be empty.
         */
        public PolylineOptions addAllStraight(PolylineOptions total,PolylineOptions toadd) {

            int lastIntotal=total.getPoints().size()-1;

            if (toadd.getPoints().size()>0) {
                double bearingtmp=absBearing(total.getPoints().get(lastIntotal),toadd.getPoints().get(0));
                double distanciatmp=distanciaA(total.getPoints().get(lastIntotal),toadd.getPoints().get(0));
                for (int j=0;j<distanciatmp;j+=50) {
                    LatLng tmp=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, total.getPoints().get(total.getPoints().size()-1), bearingtmp, 50.0, null);
                    total.add(tmp);
                }
                for (int i = 0; i < toadd.getPoints().size(); i++) {
                    total.add(toadd.getPoints().get(i));
                }
            }

            return total;
        }

        /**
         * Copies the points and fills gaps over 100 with points every 50 from the earlier point: a
         * 230 gap gets points at 0, 50, 100, 150 and 200, the first repeating the earlier point.
         * The last point is added at the end.
         */
        public PolylineOptions coverGaps(PolylineOptions p) {
            PolylineOptions ptmp=new PolylineOptions();
            for (int i=0;i<p.getPoints().size()-1;i++) {
                ptmp.add(p.getPoints().get(i));
                double distanciatmp=distanciaA(p.getPoints().get(i),p.getPoints().get(i+1));
                if (distanciatmp>100){
                    double bearingtmp=bearingA(p.getPoints().get(i),p.getPoints().get(i+1));
                        for (int j=0;j<distanciatmp;j+=50) {
                            LatLng tmp=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, p.getPoints().get(i), bearingtmp, j, null);
                            ptmp.add(tmp);
                        }
                }
            }
            ptmp.add(p.getPoints().get(p.getPoints().size()-1));


            return ptmp;
        }

        /**
         * Thins clustered points: when the next point is under 25 away, the index moves on and
         * that next point is kept instead of the current one. The last point is always added.
         */
        public PolylineOptions leanPolyline(PolylineOptions p) {
            double distancia;
            PolylineOptions ptmp=new PolylineOptions();
            for (int i=0;i<p.getPoints().size()-1;i++) {
                distancia=distanciaA(p.getPoints().get(i),p.getPoints().get(i+1));
                if (distancia<25.0) {
                    if (i<p.getPoints().size()-2)
                    i++;
                }
                ptmp.add(p.getPoints().get(i));
            }
                ptmp.add(p.getPoints().get(p.getPoints().size()-1));
            return ptmp;
        }

        /**
         * Finds each IAF, IF and FF again on the final path by nearest-point searches. Each search
         * runs on the part after the previous milestone, up to the next IAF when known, so a point
         * passed on several laps is matched in the right lap. Unused slots stay 0.
         */
        public void readjustmentOfMilestones() {
            int IFindex=0;
            int FFindex=0;
            int IF2index=0,IF3index=0;
            int FF2index=0,FF3index=0;
            int IAF2index=0,IAF3index=0;
            int tamano=templatePolyline.getPoints().size();
            // Each later search runs on a sublist that starts after the previous milestone, so the
            // base index plus one is added back to map the result onto templatePolyline.
            int IAF1index=closestPoint(IAFPoint1,templatePolyline);
            // The sublists end at tamano - 1, so the final point is never matched.
            if (IAF1index<tamano-1)
                if (mileStonesIndex[4]!=0)
                    IAF2index=IAF1index +1 +closestPoint(IAFPoint2,new PolylineOptions().addAll(templatePolyline.getPoints().subList(IAF1index +1,tamano-1)));
            if (IAF2index<tamano-1)
                if (mileStonesIndex[7]!=0)
                    IAF3index =IAF2index +1 +closestPoint(IAFPoint3,new PolylineOptions().addAll(templatePolyline.getPoints().subList(IAF2index +1,tamano-1)));
            mileStonesIndex[1]= IAF1index;
            if (mileStonesIndex[4]!=0) mileStonesIndex[4]= IAF2index;
            if (mileStonesIndex[7]!=0) mileStonesIndex[7]= IAF3index;
            if (IAF2index!=0) {
                IFindex = IAF1index +1 +closestPoint(IFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IAF1index +1, IAF2index)));
                FFindex = IFindex + 1 + closestPoint(FFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IFindex + 1, IAF2index)));
            }
            else {
                IFindex = IAF1index +1 +closestPoint(IFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IAF1index +1, tamano-1)));
                FFindex = IFindex + 1 + closestPoint(FFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IFindex + 1, tamano-1)));
            }
            if (IAF3index !=0 && templatePolyline.getPoints().size()>IAF3index && IAF2index +1<IAF3index) {
                IF2index = IAF2index + 1 + closestPoint(IFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IAF2index +1, IAF3index)));
                FF2index = IF2index + 1 + closestPoint(FFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IF2index + 1, IAF3index)));
            }
            else {
                IF2index = IAF2index + 1 + closestPoint(IFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IAF2index +1, tamano-1)));
                FF2index = IF2index + 1 + closestPoint(FFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IF2index + 1, tamano-1)));
            }
            if (IAF3index !=0) {
                IF3index = IAF3index + 1 + closestPoint(IFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IAF3index +1, tamano-1)));
                FF3index = IF3index + 1 + closestPoint(FFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IF3index + 1, tamano-1)));
            }
if (mileStonesIndex[2]!=0) mileStonesIndex[2]=IFindex;
            if (mileStonesIndex[3]!=0) mileStonesIndex[3]=FFindex;
            if (mileStonesIndex[5]!=0) mileStonesIndex[5]= IF2index;
            if (mileStonesIndex[6]!=0) mileStonesIndex[6]=FF2index;
            if (mileStonesIndex[8]!=0) mileStonesIndex[8]= IF3index;
            if (mileStonesIndex[9]!=0) mileStonesIndex[9]=FF3index;

        }}

    /*************************************************************
	 ** 					CREATES THE FRAGMENT					**
	 *************************************************************/
    /**
	 * One fragment class serves every page. The "pagina" argument picks the layout. Pages 0 and 3
	 * get their widgets bound in their own onResume.
	 */
    public static class Mifragment extends Fragment implements View.OnClickListener {
        /**
         * Times as text from Utils.hora_actual, set on Start and Stop; take-off and landing times
         * come from the track in getROC.
         */
        String EndTime;
        String LandingTime;
        String StartTime;
        String TakeoffTime;
        Button buttonMeteo;
        /***************************/
        // CONFIGURATION PAGE
        /***************************/
        Button buttonStart;
        Button buttonStop;
        Button buttonValidate;
        AlertDialog diaBox;
        /**
         * Own editor, shadowing the outer static one.
         */
        SharedPreferences.Editor e;
        EditText editAirplane;
        EditText editAltimeter;
        EditText editCrosstrack;
        EditText editFuel;
        EditText editHeadingpass;
        EditText editPAX;
        EditText editPilot;
        EditText editQNH;
        EditText editRegistration;
        /***************************/
        // PROFILE PAGE
        /***************************/
        EditText editResult;
        EditText editRwylanding;
        EditText editRwytakeoff;
        EditText editSecond;
        EditText editStop1;
        EditText editStop2;
        EditText editStop3;
        EditText editTemperature;
        EditText editThird;
        int i;
        /**
         * Id of the running flight; Start sets it from new_idflight and Stop reads it back from
         * preferences.
         */
        int idflight;
        String invalid_message;
        /** This fragment's own page, which onResume binds. */
        int pantalla;
        SharedPreferences prefs;
        boolean primera_vez;
        boolean retorno_dialog;
        Spinner spinnerInitialturn;
        Spinner spinnerModes;
        Spinner spinnerTemplateflight;
        /**
         * Read from preferences in onResume; false makes page 0 open the Disclaimer activity.
         */
        boolean suspendido;
        TextView txtMain;
        TextView txtMessage;
        /**
         * Created on the fragment's thread; the weather thread posts mUpdateResults to it so the
         * fields are filled on that thread.
         */
        final Handler mHandler = new Handler();
        final Runnable mUpdateResults = new Runnable() {
            @Override
            public void run() {
                updateResultsInUi();
            }
        };

        /**
         * Public no-argument constructor; the page number arrives through the arguments instead.
         */
        public Mifragment() {
        }

        @Override
        public void onCreate(Bundle b) {
            super.onCreate(b);
        }
	    
		/**
		 * Page 0 inflates the form, page 2 creates the CDI view, page 3 inflates the weather
		 * layout, and page 1 returns null. Each call also replaces the shared db and rereads
		 * in_flight.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View myView=null;
			// 1 when no arguments were set.
			pantalla=1;
			prefs=ctxt.getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
			e=prefs.edit();
			in_flight=prefs.getBoolean("in_flight", false);				
			db=new DBAdapter(getActivity());
			//get pager argument
            Bundle args=getArguments();
            if(args!=null){
                pantalla=args.getInt("pagina", 0);
            }
            switch(pantalla){
            case 0: current_fragment=0;
            	myView=inflater.inflate(R.layout.newflight, container, false);						
            	break;
            case 1: 
            	break;
            case 2: current_fragment=2;
                    mycdiView=new CdiView(ctxt);
                    cdiViewStarted=true;
                    firstUpdate=true;
                    // A new view has an empty flown list, so the stored track of the current
                    // flight is plotted again.
                    mycdiView.reLoad(Integer.parseInt(prefs.getString("idflight", "0")));
                	myView=mycdiView;
                	break;
            case 3: current_fragment=3;
            		myView=inflater.inflate(R.layout.profile, container, false);
            		break;
            }
			return myView;
		}
		
		/**
		 * Page 0 binds the form, fills the spinners and fields from preferences, and enables the
		 * fields only when no flight runs, fetching weather in that case. Page 3 binds the weather
		 * page and shows its stored airports.
		 */
		@Override
		public void onResume(){
			super.onResume();
			in_flight=prefs.getBoolean("in_flight", false);
			if (pantalla==0){
				suspendido=prefs.getBoolean("suspendido", true);
				if (!suspendido){
					Intent intent=new Intent(getActivity(),Disclaimer.class);
					startActivity(intent);
				}			
				make_bonds();
				load_listbox_mode();			
				String tmp=new String();
				if (spinnerInitialturn!=null){
					tmp=prefs.getString("initialturn", "left");		
					if (tmp.equals("left")){
						spinnerInitialturn.setSelection(0);
					}else{
						spinnerInitialturn.setSelection(1);
					}
				}			
				tmp=prefs.getString("mode","Choose from list below");
				if (spinnerModes!=null)
					spinnerModes.setSelection(obten_posicion(spinnerModes,tmp));
				load_listbox_template_flight();
				tmp=prefs.getString("templateflight","1");
				spinnerTemplateflight.setSelection(obten_posicion(spinnerTemplateflight,tmp));						
				if (in_flight){				
					buttonStart.setEnabled(false);
					buttonStop.setEnabled(true);
					DisableFields();
					// A page made anew in flight shows what Start validated and stored, which
					// Stop writes.
					default_values();
				}
				else {
					buttonStart.setEnabled(true);
					buttonStop.setEnabled(false);
					EnableFields();
					updateMeteo();
					default_values();
				}										
			}
			if (pantalla==3){
				make_bonds_profile();
				load_default_profile();
			}
			
		}
		
		@Override
		public void onPause(){
			super.onPause();
			e.putBoolean("in_flight", in_flight);
			e.putBoolean("suspendido",true);
			e.commit();
		}
		
		@Override
		public void onDestroy(){
			super.onDestroy();
			e.putBoolean("suspendido", false);
			e.commit();
			//erase android files
		    Utils.eraseFiles(getActivity());

		}
		@Override
		public void onClick(View argView){
			
			switch(argView.getId()){
			case R.id.buttonStart:	//check if version is ok
								if (version_OK()){
									//call validator and start up GPS service
									if (valida_campos()){										
										//save current settings
										stop1=Integer.parseInt(editStop1.getText().toString());
										stop2=Integer.parseInt(editStop2.getText().toString());
										stop3=Integer.parseInt(editStop3.getText().toString());
										airplane=editAirplane.getText().toString();
										pilot=editPilot.getText().toString();
										fuel=Integer.parseInt(editFuel.getText().toString());
										pax=Integer.parseInt(editPAX.getText().toString());
										qnh=Integer.parseInt(editQNH.getText().toString());
										temperature=Integer.parseInt(editTemperature.getText().toString());
										crosstrack=Double.parseDouble(editCrosstrack.getText().toString());
										headinginpass=Integer.parseInt(editHeadingpass.getText().toString())*10;
										myturn=spinnerInitialturn.getSelectedItem().toString();
										//load tolerance
										tolerance=0.05;
										if (Utils.valida_decimal(prefs.getString("tolerance", "0.05")))
										tolerance=Double.parseDouble(prefs.getString("tolerance", "0.05"));
										//load separation
										separation=.05;
										if (Utils.valida_decimal(prefs.getString("separation", "0.015")))
										separation=Double.parseDouble(prefs.getString("separation", "0.015"));
										if (Algoritmos.chosenTemplate(airplane, pilot, fuel, pax, qnh, temperature, stop1)>0){
											//we are in AndroidMainUI thread
											in_flight=true;	
											e.putBoolean("in_flight", in_flight);
											e.commit();
											buttonStart.setEnabled(false);
											buttonStop.setEnabled(true);
											DisableFields();												
											db.open();												
											idflight=db.new_idflight();
											e.putString("idflight", Integer.toString(idflight));
											StartGPSService(argView, idflight); 
											isMyServiceRunning();
											db.close();
											e.putString("idflight", Integer.toString(idflight));
											e.putBoolean("activatescanner", true);
											e.putBoolean("flightstarted", false);
											e.commit();
											StartTime=Utils.hora_actual();
											MiMapFragment.lastIdentified=0;
											myPathPoly.getPoints().clear();
											myMap.calculatePath();												
											mycdiView=new CdiView(argView.getContext());
										    mycdiView.climbFlight.clear();
										    initialTime=0;												
										}
										else 
											Toast.makeText(getActivity(), "No template flight matching criteria", 1).show();											
									}
								}
								else Toast.makeText(getActivity(), "Limited Version.\nMaximum number of sessions reached.\nGet Premium license or pack of flights from Google Play", 1).show();
								
								break;
			case R.id.buttonStop: 	EndTime=Utils.hora_actual();
									// The flight that Start stored, also when this fragment was
									// created again since.
									idflight=Integer.parseInt(prefs.getString("idflight", "0"));
									int[] roc=new int[18];
									for (int i=0;i<18;i++)
										roc[i]=0;
									int rod=getROC(roc);
									in_flight=false;									
									e.putBoolean("in_flight", in_flight);
									e.commit();
									argView.getContext().stopService(new Intent(argView.getContext(),GPSLoggerService.class));
									isMyServiceRunning();
									EnableFields();
									e.putString("idflight", "0");
									e.putLong("initialtime", 0);
									e.commit();
									db.open();
									buttonStart.setEnabled(true);
									buttonStop.setEnabled(false);
									
									if (TakeoffTime==null) TakeoffTime=StartTime;
									if (LandingTime==null) LandingTime=EndTime;
									// With no flight started, idflight is 0 and no flight row is
									// written.
									if (idflight>0){
										db.insert_flight(idflight,Utils.fecha_actual(),editQNH.getText().toString(), editAltimeter.getText().toString(),
															Integer.parseInt(editTemperature.getText().toString()), editAirplane.getText().toString(), 
															editRegistration.getText().toString(),editPilot.getText().toString(), Integer.parseInt(editFuel.getText().toString()),
															Integer.parseInt(editPAX.getText().toString()), StartTime, Utils.hora_actual(), TakeoffTime, 
															LandingTime, roc[0], roc[1], roc[2], roc[3], roc[4], roc[5], 
															roc[6], roc[7], roc[8], roc[9], roc[10], roc[11], roc[12], roc[13], roc[14],roc[15],
															roc[16],roc[17], rod, Integer.parseInt(editStop1.getText().toString()), Integer.parseInt(editStop2.getText().toString()),
															Integer.parseInt(editStop3.getText().toString()), true, false, null);
									}
									db.close();
									e.putBoolean("scanneractivated", false);
									e.commit();
									break;
			case R.id.buttonValidate:	valida_campos();
										break;
			case R.id.buttonMeteo:	deal_with_weather();
									break;			
			}
		}
		
		public boolean version_OK(){
			boolean retorno=false;
			String MAXUSAGE="60";
			String version=prefs.getString("version", "limited");
			if (version.equals("unlimited") || version.equals("professional")){
				retorno=true;
				e.putString("version", version);
			}
			if (version.equals("limited")){
				int sesiones=Integer.parseInt(prefs.getString("sessions", MAXUSAGE));
				if (sesiones>0){
					retorno=true;
					e.putString("sessions", Integer.toString(sesiones-1));
					e.putString("version", version);
					Toast.makeText(getActivity(), "Version limited. "+Integer.toString(sesiones-1)+" session remaining.", 1).show();
				}
				else retorno=false;
			}
			e.commit();
			return retorno;
		}
		public void deal_with_weather(){			
			e.putBoolean("metarupdateui", false);
			if (Utils.valida_ICAO4(editSecond.getText().toString())) e.putString("metar2", editSecond.getText().toString());
			if (Utils.valida_ICAO4(editThird.getText().toString())) e.putString("metar3", editThird.getText().toString());
			e.commit();
			editResult.setText("");
			String mainAirport=prefs.getString("metar", "LEZL");
			if (Utils.valida_ICAO4(mainAirport)){								
				e.putString("trafficlight", "red");
				e.commit();
			    updateMeteo();
				while (prefs.getString("trafficlight", "green").equals("red")){}
				if (lastMetar!=null){
					editResult.setText(lastMetar+"\n");				
					editResult.setText(editResult.getText().toString()+lastTafor+"\n");
				}					
				
			}
			String tmpAirport=editSecond.getText().toString();
			if (Utils.valida_ICAO4(tmpAirport)){
				while (prefs.getString("trafficlight", "green").equals("red")){}
				e.putString("trafficlight", "red");
				e.putString("metar", tmpAirport);
				e.commit();
				updateMeteo();
				while (prefs.getString("trafficlight", "green").equals("red")){}
				if (lastMetar!=null){
					editResult.setText(editResult.getText().toString()+lastMetar+"\n");				
					editResult.setText(editResult.getText().toString()+lastTafor+"\n");
				}	
			}
			
			tmpAirport=editThird.getText().toString();
			if (Utils.valida_ICAO4(tmpAirport)){
				while (prefs.getString("trafficlight", "green").equals("red")){}
				e.putString("trafficlight", "red");
				e.putString("metar", tmpAirport);
				e.commit();
				updateMeteo();
				while (prefs.getString("trafficlight", "green").equals("red")){}
				if (lastMetar!=null){
					editResult.setText(editResult.getText().toString()+lastMetar+"\n");				
					editResult.setText(editResult.getText().toString()+lastTafor+"\n");
				}
			}
			e.putString("metar", mainAirport);
			e.putBoolean("metarupdateui", true);
			e.commit();
			if (prefs.getBoolean("meteook", true)){
				txtMessage.setText("Weather Report successfully retrieved");
			}
			else txtMessage.setText("Network Error");
			
		}
		
		public void updateMeteo(){
				// background worker; releases the traffic light that deal_with_weather waits on.
				// Fetches the weather XML for the airport code stored under "metar", with "LEZL" as default
				Thread thread=new Thread(){
					public void run(){
						AndroidHttpClient client = null;
						try {
						    client = AndroidHttpClient.newInstance("myUserAgent");
						    String aerop = prefs.getString("metar", "LEZL");
						    HttpGet httpGet = new HttpGet(prefs.getString("weatherurl", "https://avdata.geekpilot.net/weather/") + aerop + ".xml");
						    HttpResponse response = client.execute(httpGet);
						    if (response.getStatusLine().getStatusCode() == 200) {			
						        InputStream instream = response.getEntity().getContent();
						        String tmp = convertStreamToString(instream);
						        if (tmp != null && !tmp.equals("")) {
						            lastMetar = Algoritmos.getMetar(tmp);
						            lastTafor = Algoritmos.getTafor(tmp);
						            lastAlti = Algoritmos.getAltimeter(lastMetar);
						            lastQNH = Algoritmos.getQNH(lastMetar);
						            lastTemperature = Algoritmos.getTemperature(lastMetar);
						            if (lastAlti.equals("")) {
						                lastAlti = Algoritmos.QNH2Alt(lastQNH);
						            }
						            if (lastQNH.equals("")) {
						                lastQNH = Algoritmos.Alt2QNH(lastAlti);
						            }
						            e.putBoolean("meteook", true);
						            e.commit();
						        } else {
						            lastMetar = "";
						            lastTafor = "";
						            e.putBoolean("meteook", false);
						        }
						    } else {
						        e.putBoolean("meteook", false);
						    }
						    e.putString("trafficlight", "green");
						    e.commit();
						} catch (Exception ex) {
						    Log.d("metar", "Excepci\u00f3n Capturada " + ex.toString() + ex.getMessage());
						    e.putBoolean("meteook", false);
						    e.putString("trafficlight", "green");
						    e.commit();
						}
						if (prefs.getBoolean("metarupdateui", true)) {
						    mHandler.post(mUpdateResults);
						}
						client.close();
					}//del run
				};
				thread.start();
		}
		
		public void updateResultsInUi(){
			boolean ready;
			ready=prefs.getBoolean("meteook", true)&& prefs.getBoolean("metarupdateui",true)&&(current_fragment==0);
			if (ready){
				if ((lastQNH!=null)&&(!lastQNH.equals(""))) editQNH.setText(lastQNH);
				if ((lastAlti!=null)&&(!lastAlti.equals(""))) editAltimeter.setText(lastAlti);
				if ((lastTemperature!=null)&&(!lastTemperature.equals(""))) editTemperature.setText(lastTemperature);
			}
		}
		
		public void procesaMetar(String metar){
			Log.d("ProcesaMetar","Metar:"+metar);
		}
		
		public String convertStreamToString(InputStream is){
			Scanner s=new Scanner(is).useDelimiter("\\A");
			return s.hasNext()?s.next():"";
		}
		
		public int getROC(int []roc){
        	//get points ascending by timestamp
        	Location element=new Location("Particular");
        	List<Location> lista=new ArrayList<Location>();
        	int rod=0;
        	db.open();
            Cursor c=db.getLocationsCursor(idflight);            
            if (c!=null){
            	while (c.isAfterLast()==false){
            		String tmp=c.getString(c.getColumnIndex("ALTITUDE"));
            		element.setAltitude(tmp==null? 0 : Double.parseDouble(c.getString(c.getColumnIndex("ALTITUDE"))));
                    element.setLatitude(c.getString(c.getColumnIndex("LATITUDE"))==null? 0 : Double.parseDouble(c.getString(c.getColumnIndex("LATITUDE"))));
                    element.setLongitude(c.getString(c.getColumnIndex("LONGITUDE"))==null? 0 : Double.parseDouble((c.getString(c.getColumnIndex("LONGITUDE")))));
                    element.setBearing(c.getString(c.getColumnIndex("BEARING"))==null? 0 : Float.parseFloat((c.getString(c.getColumnIndex("BEARING")))));                  
                    element.setSpeed(c.getString(c.getColumnIndex("SPEED"))==null? 0 : Float.parseFloat((c.getString(c.getColumnIndex("SPEED")))));
                    element.setAccuracy(c.getString(c.getColumnIndex("ACCURACY"))==null? 0 : Float.parseFloat((c.getString(c.getColumnIndex("ACCURACY")))));
                    element.setTime(c.getString(c.getColumnIndex("GMTTIMESTAMP"))==null? 0 : Long.parseLong((c.getString(c.getColumnIndex("GMTTIMESTAMP")))));
                	lista.add(element);
                	element=new Location("Particular");
            		c.moveToNext();
            	}            		            	
            }
            db.close();            
            if (lista.size()>10){
            	int gndAlt=detectGroundAlt(lista);
            	lista=eraseGroundTimeToff(lista);
            	TakeoffTime=getTakeoffTime(lista);
            	lista=eraseGroundTimeLdg(lista, gndAlt);
            	LandingTime=getLandingTime(lista);
            	if (lista.size()>10){
            		updateRoc(lista,roc);
            		rod=getROD(lista);
            	}
            }            
            return rod;
		}	//fin function getROC
		
		public String getLandingTime(List<Location> l){
			String retorno;
			if (l.size()>0){				
				retorno=Utils.timestamp2hhmm(Long.toString(l.get((l.size()-1)).getTime()));				
				if (Utils.isNumeric(retorno) && Utils.isNumeric(EndTime)) {
					int minLanding=Integer.parseInt(retorno.substring(2, 4));
					int minEnd=Integer.parseInt(EndTime.substring(2, 4));
					int hhEnd=Integer.parseInt(EndTime.substring(0, 2));
					if (minLanding<=minEnd) retorno=EndTime.substring(0, 2)+retorno.substring(2, 4);
					else{
						hhEnd--;
						String hhEndS=hhEnd<10 ? "0"+Integer.toString(hhEnd) : Integer.toString(hhEnd); 
						retorno=hhEndS+retorno.substring(2, 4);
					}
				}
				else{
					retorno=EndTime;
				}
			}
			else
				retorno=EndTime;
			return retorno;		
		}

		public String getTakeoffTime(List<Location> l) {
			String retorno="";
			if (l.size()>0) {
				retorno=Utils.timestamp2hhmm(Long.toString(l.get(0).getTime()));
				if (Utils.isNumeric(retorno)&&Utils.isNumeric(StartTime)) {
					int minutes1=Integer.parseInt(retorno.substring(2,4));
					int minutes2=Integer.parseInt(StartTime.substring(2,4));
					int hh2=Integer.parseInt(StartTime.substring(0,2));
					if (minutes1>=minutes2) {
						retorno=StartTime.substring(0,2)+retorno.substring(2,4);
					} else {
						hh2++;
						String hh2s;
						if (hh2<10) {
							hh2s="0"+Integer.toString(hh2);
						} else {
							hh2s=Integer.toString(hh2);	
						}
						retorno=hh2s+retorno.substring(2,4);
					}
				} else {
					retorno=StartTime;
				}
			} else {
				retorno=StartTime;
			}
			return retorno;
		}

		/**
		 * A running average of altitudes in metres, of the fixes not above it. Scanning stops once 3
		 * fixes in a row are more than 10% above it; with a 100 m average, the threshold is 110 m.
		 */
		public int detectGroundAlt(List<Location> l) {
			boolean fin=false;
			int acumulado=0;
			int altitud=0;
			int consecutivos=0;
			int muestras=0;
			if (l.size()>0) {
				altitud=(int)l.get(0).getAltitude();
				int i=0;
				while (i<l.size()&&!fin) {
					if (l.get(i).getAltitude()>(altitud*1.10)) {
						consecutivos++;
					} else {
						consecutivos=0;
						acumulado=(int)(acumulado+l.get(i).getAltitude());
						muestras++;
						altitud=(acumulado-consecutivos)/muestras;
					}	
					i++;
					if (consecutivos>=3) {
						fin=true;
					}
				}
			}
			return altitud;
		}

		public void updateRoc(List<Location> l, int[] roc) {
			int end1=detectEndofclimb(l,MapPageAdapter.stop1);
			int begin2=0;
			int end2=0;
			if (MapPageAdapter.stop2!=0) {
				begin2=end1+detectBeginofclimb(l.subList(end1,l.size()-1),MapPageAdapter.stop1);
				end2=begin2+detectEndofclimb(l.subList(begin2,l.size()-1),MapPageAdapter.stop2);
			}
			int begin3=0;
			int end3=0;
			if (MapPageAdapter.stop3!=0) {
				begin3=end2+detectBeginofclimb(l.subList(end2,l.size()-1),MapPageAdapter.stop2);
				end3=begin3+detectEndofclimb(l.subList(begin3,l.size()-1),MapPageAdapter.stop3);
			}
			int i=1;
			long seconds=0;
			int altitud=0;
			int nivelant=0;
			int unid_altant=0;
			while (i<=end1&&l.size()>0) { //primera subida
				altitud=(int)(l.get(i).getAltitude()*Utils.pies/1000);
				if (altitud>nivelant) {
					seconds=Utils.restar_horas(l.get(unid_altant).getTime(), l.get(i-1).getTime());
					// The metres climbed are divided by the minutes elapsed, then converted to
					// feet: 300 m in 2 min gives 150 * 3.28 = 492 ft/min. restar_horas gives
					// minutes and seconds as mmss, so 130 is 1.5 min.
					roc[nivelant]=(int)((int)(l.get(i-1).getAltitude()-l.get(unid_altant).getAltitude())/(seconds/100+seconds%100/60.0)*Utils.pies);
					nivelant++;
					unid_altant=i;
				}
				i++;
			}
			if (MapPageAdapter.stop2==0&&i>1&&nivelant<18) { //hasta último punto si no hay segunda subida y no se ha pasado de 18000 ft
				seconds=Utils.restar_horas(l.get(unid_altant).getTime(), l.get(i-1).getTime());
				roc[nivelant]=(int)((int)(l.get(i-1).getAltitude()-l.get(unid_altant).getAltitude())/(seconds/100+seconds%100/60.0)*Utils.pies);
			} else { //segunda subida
				unid_altant=begin2;
				while (i<=end2&&l.size()>0) {
					altitud=(int)(l.get(i).getAltitude()*Utils.pies/1000);
					if (altitud>nivelant) {
						seconds=Utils.restar_horas(l.get(unid_altant).getTime(), l.get(i-1).getTime());
						roc[nivelant]=(int)((int)(l.get(i-1).getAltitude()-l.get(unid_altant).getAltitude())/(seconds/100+seconds%100/60.0)*Utils.pies);
						nivelant++;
						unid_altant=i;
					}
					i++;
				}
			}
			if (MapPageAdapter.stop3==0&&i>1&&nivelant<18) { //hasta último punto si no hay tercera subida y no se ha pasado de 18000 ft
				seconds=Utils.restar_horas(l.get(unid_altant).getTime(), l.get(i-1).getTime());
				roc[nivelant]=(int)((int)(l.get(i-1).getAltitude()-l.get(unid_altant).getAltitude())/(seconds/100+seconds%100/60.0)*Utils.pies);
			} else {
				unid_altant=begin3;
				while (i<=end3&&l.size()>0) { //tercera subida
					altitud=(int)(l.get(i).getAltitude()*Utils.pies/1000);
					if (altitud>nivelant&&nivelant<18) {
						seconds=Utils.restar_horas(l.get(unid_altant).getTime(), l.get(i-1).getTime());
						roc[nivelant]=(int)((int)(l.get(i-1).getAltitude()-l.get(unid_altant).getAltitude())/(seconds/100+seconds%100/60.0)*Utils.pies);
						nivelant++;
						unid_altant=i;
					}
					i++;
				}						
			}
		}

		public int getROD(List<Location> l) {
			int retorno=0;
			int max_stop=Math.max(MapPageAdapter.stop1, Math.max(MapPageAdapter.stop2,MapPageAdapter.stop3));
			int i=detectBeginofdescent(l,max_stop);
			if (i>0&&l.size()>0) {
				long seconds=Utils.restar_horas(l.get(i).getTime(), l.get(l.size()-1).getTime());
				int altitud=(int)(l.get(i).getAltitude()-l.get(l.size()-1).getAltitude());
				retorno=(int)(altitud/(seconds/100+seconds%100/60.0)*Utils.pies);	
			}
			return retorno;
		}

		public int detectBeginofdescent(List<Location> l, int alt) {
			boolean fin=false;
			int consecutivos=0;
			int ROD_umbral=600;
			int indice=0;
			int ROD;
			long seconds;
			long t1=20130101120000L;
			if (l.size()>1) {
				int i=0;
				while (i<(l.size()-2)&&!fin) { 
					seconds=Utils.restar_horas(l.get(i).getTime(), l.get(i+1).getTime());
					ROD=(int)(((l.get(i).getAltitude()-l.get(i+1).getAltitude())*Utils.pies));
					ROD=(int)(ROD/(seconds/100+seconds%100/60.0));
					if (ROD>ROD_umbral) {
						consecutivos++;
					} else {
						consecutivos=0;
						t1=l.get(i).getTime();
					}
					if (consecutivos>=3 && Utils.restar_horas(t1, l.get(i).getTime())>10 &&  l.get(i).getAltitude()*Utils.pies>alt*0.85 &&  l.get(i).getAltitude()*Utils.pies<alt*1.15) {
						fin=true;
						indice=i-consecutivos+1;
					}
					i++;
				}
			}
			return indice;
		}

		public int detectBeginofclimb(List<Location> l, int alt) {
			boolean fin=false;
			int consecutivos=0;
			int ROC_umbral=300;
			int indice=0;
			int ROD;
			long seconds;
			long t1=20130101120000L;
			if (l.size()>1) {
				int i=0;
				while (i<(l.size()-1)&&!fin) { 
					seconds=Utils.restar_horas(l.get(i).getTime(), l.get(i+1).getTime());
					ROD=(int)(((l.get(i+1).getAltitude()-l.get(i).getAltitude())*Utils.pies));
					ROD=(int)(ROD/(seconds/100+seconds%100/60.0));
					if (ROD>ROC_umbral) {
						consecutivos++;
					} else {
						consecutivos=0;
						t1=l.get(i).getTime();
					}
					if (consecutivos>=3 && Utils.restar_horas(t1, l.get(i).getTime())>5 &&  l.get(i).getAltitude()*Utils.pies>alt*0.9 &&  l.get(i).getAltitude()*Utils.pies<alt*1.1) {
						fin=true;
						indice=i-consecutivos+1;
					}			
					i++;
				}
			}
			return indice;
		}

		public int detectEndofclimb(List<Location> l, int alt) {
			boolean fin=false;
			int consecutivos=0;
			int ROC_umbral=200;
			int indice=0;
			int ROD;
			long seconds;
			long t1=20130101120000L;
			if (l.size()>1) {
				int i=0;
				while (i<(l.size()-1)&&!fin) { 
					seconds=Utils.restar_horas(l.get(i).getTime(), l.get(i+1).getTime());
					ROD=(int)(((l.get(i+1).getAltitude()-l.get(i).getAltitude())*Utils.pies));
					ROD=(int)(ROD/(seconds/100+seconds%100/60.0));
					if (ROD<ROC_umbral) { 
						consecutivos++;
					} else {
						consecutivos=0;
						t1=l.get(i).getTime();
					}
					if (consecutivos>=3 && Utils.restar_horas(t1, l.get(i).getTime())>8 &&  l.get(i).getAltitude()*Utils.pies>alt*0.9 &&  l.get(i).getAltitude()*Utils.pies<alt*1.1) {
						fin=true;
						indice=i-consecutivos+1;
					}			
					i++;
				}
			}
			return indice;
		}

		public List<Location> eraseGroundTimeToff(List<Location> l) {
			boolean fin=false;
			int consecutivos=0;
			int ROC;
			int ROC_umbral=300;
			int indice=0;
			long seconds;
			List<Location> retorno=new ArrayList<Location>();
			retorno=l;
			if (l.size()>1) {
				int i=0;
				while (i<(l.size()-1)&&!fin) { 
					seconds=Utils.restar_horas(l.get(i).getTime(), l.get(i+1).getTime());
					ROC=(int)(((l.get(i+1).getAltitude()-l.get(i).getAltitude())*Utils.pies));
					if (seconds!=0) {
						ROC=(int)(ROC/(seconds/100+seconds%100/60.0));
						if (ROC>ROC_umbral) {
							consecutivos++;
						} else {
							consecutivos=0;
						}
					}
					if (consecutivos>=3) {
						fin=true;
						indice=Math.max(0, i-3+1);
					}			
					i++;
				}
				retorno=l.subList(indice, l.size()-1);
			}

			return retorno;
		}

		public List<Location> eraseGroundTimeLdg(List<Location> l, int altitudftss) {
			boolean fin=false;
			int consecutivos=0;
			int i=0;
			if (l.size()>2) {
				i=l.size()-1;
				while (i>0&&!fin) { 
					if (l.get(i).getAltitude()<(altitudftss*1.1)&&l.get(i).getAltitude()>(altitudftss*0.9)) { 
						consecutivos=0;
					} else {
						consecutivos++;
					}
					if (consecutivos>=3) {
						fin=true;
					}			
					i-- ;
				}
			}
			List<Location> retorno;
			if (i+3<l.size()) {
				retorno=l.subList(0, i+3);
			} else {
				retorno=l;
			}

			return retorno;
		}

		public List<Location> eraseGroundTimeLdg(List<Location> l) {
			boolean fin=false;
			int consecutivos=0;
			int ROC;
			int ROD_umbral=500;
			int indice=l.size();
			long seconds;
			if (l.size()>2) {
				int i=l.size()-1;
				while (i>0&&!fin) { 
					seconds=Utils.restar_horas(l.get(i-1).getTime(), l.get(i).getTime());
					ROC=(int)(((l.get(i-1).getAltitude()-l.get(i).getAltitude())*Utils.pies));
					if (seconds!=0) {
						ROC=(int)(ROC/(seconds/100+seconds%100/60.0));
						if (ROC>ROD_umbral) {
							consecutivos++;
						} else {
							consecutivos=0;
						}
					}
					if (consecutivos>=3) {
						fin=true;
						indice=i+3;
					}			
					i-- ;
				}
			}
			return l.subList(0, indice);
		}

		private boolean isMyServiceRunning() {
			ActivityManager manager = (ActivityManager) this.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (GPSLoggerService.class.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
			return false;
		}

		public void DisableFields() {
			editRwytakeoff.setEnabled(false);
			editRwylanding.setEnabled(false);
			editHeadingpass.setEnabled(false);
			editCrosstrack.setEnabled(false);
			spinnerInitialturn.setEnabled(false);
			spinnerModes.setEnabled(false);
			spinnerTemplateflight.setEnabled(false);
			editFuel.setEnabled(false);
			editPAX.setEnabled(false);
			editStop1.setEnabled(false);
			editStop2.setEnabled(false);
			editStop3.setEnabled(false);
			editPilot.setEnabled(false);
			editAirplane.setEnabled(false);
			editRegistration.setEnabled(false);
			editQNH.setEnabled(false);
			editAltimeter.setEnabled(false);
			editTemperature.setEnabled(false);
			buttonValidate.setEnabled(false);		
		}

		public void EnableFields() {
			editRwytakeoff.setEnabled(true);
			editRwylanding.setEnabled(true);
			editHeadingpass.setEnabled(true);
			editCrosstrack.setEnabled(true);
			spinnerInitialturn.setEnabled(true);
			spinnerModes.setEnabled(true);
			spinnerTemplateflight.setEnabled(true);
			editFuel.setEnabled(true);
			editPAX.setEnabled(true);
			editStop1.setEnabled(true);
			editStop2.setEnabled(true);
			editStop3.setEnabled(true);
			editPilot.setEnabled(true);
			editAirplane.setEnabled(true);
			editRegistration.setEnabled(true);
			editQNH.setEnabled(true);
			editAltimeter.setEnabled(true);
			editTemperature.setEnabled(true);
			buttonValidate.setEnabled(true);		
		}

		public void StartGPSService(View v, int idflight) {
			int initaltitude=0;
			if (Utils.isNumeric(prefs.getString("airfieldaltitude", "0"))) {
				initaltitude=Integer.parseInt(prefs.getString("airfieldaltitude", "0"));
			}
			Intent i= new Intent(v.getContext(), GPSLoggerService.class);
			i.putExtra("idflight", Integer.toString(idflight));
			i.putExtra("coordx", prefs.getString("locx", "37.29533"));
			i.putExtra("coordy", prefs.getString("locy", "-6.16250"));
			i.putExtra("bearing", prefs.getString("rwytakeoff", "27"));
			if (!prefs.getBoolean("simactive", true)) {
				i.putExtra("modo", "gps");
			} else {
				i.putExtra("modo", "sim");
				if (Utils.isNumeric(prefs.getString("simaltitude", "0"))) {
					initaltitude=Integer.parseInt(prefs.getString("simaltitude", "0"));
				} else {
					initaltitude=0;
				}
			}
			i.putExtra("speed", prefs.getString("simspeed", "90"));
			i.putExtra("roc", prefs.getString("simroc", "1200"));
			i.putExtra("simrate", prefs.getString("simsimrate", "1"));
			i.putExtra("altitude", Integer.toString(initaltitude));
			v.getContext().startService(i);		
		}
        
        /*******************************************************************************
         ** 				MAKE BOUNDS -> CONECTA VISTA -> MODELO <-INTERFAZ 			  **
         *******************************************************************************/
        public void make_bonds(){
        	        	
	        /*** Conexión de VistA con Modelo e Interfaz ****/
        	editRwytakeoff=new EditText(getActivity());
	        editRwylanding=new EditText(getActivity());
	        editHeadingpass=new EditText(getActivity());
	        editCrosstrack=new EditText(getActivity());
	        
	        spinnerModes= new Spinner(getActivity());
	        spinnerTemplateflight=new Spinner(getActivity());
	        spinnerInitialturn=new Spinner(getActivity());
	        
	        editFuel=new EditText(getActivity());
	        editPAX=new EditText(getActivity());
	        
	        editStop1=new EditText (getActivity());
	        editStop2=new EditText (getActivity());
	        editStop3=new EditText (getActivity());
	        
	        editPilot=new EditText (getActivity());
	        editAirplane=new EditText(getActivity());
	        editRegistration=new EditText (getActivity());
	        
	        editQNH =new EditText (getActivity());
	        editAltimeter =new EditText (getActivity());
	        editTemperature =new EditText (getActivity());
	         
	        buttonValidate=new Button(getActivity());
	        buttonStart=new Button(getActivity());
	        buttonStop=new Button(getActivity());
	        
	        try {
		        // Lookups happen only on the configuration page (0). On any other page the fields
		        // keep their detached placeholders.
		        if (pantalla==0){
			        editRwytakeoff=(EditText) getView().findViewById(R.id.editRwytakeoff);
			        editRwylanding=(EditText) getView().findViewById(R.id.editRwylanding);
			        editHeadingpass=(EditText) getView().findViewById(R.id.editHeadingpass);
			        editCrosstrack=(EditText) getView().findViewById(R.id.editCrosstrack);
			        
			        editFuel=(EditText) getView().findViewById(R.id.editFuel);
			        editPAX=(EditText) getView().findViewById(R.id.editPax);
			        editStop1=(EditText) getView().findViewById(R.id.editStop1);
			        editStop2=(EditText) getView().findViewById(R.id.editStop2);
			        editStop3=(EditText) getView().findViewById(R.id.editStop3);
			        
			        editPilot=(EditText) getView().findViewById(R.id.editPilot);
			        editAirplane=(EditText) getView().findViewById(R.id.editAirplane);
			        editRegistration=(EditText) getView().findViewById(R.id.editRegistration);
			   			        
			        editQNH =(EditText) getView().findViewById(R.id.editQNH);
			        editAltimeter =(EditText) getView().findViewById(R.id.editAltimeter);
			        editTemperature =(EditText) getView().findViewById(R.id.editTemperature);
			        
			        spinnerInitialturn=(Spinner) getView().findViewById(R.id.spinnerInitialturn);
			        spinnerModes=(Spinner) getView().findViewById(R.id.spinnerModes);
			        spinnerTemplateflight=(Spinner) getView().findViewById(R.id.spinnerTemplateflight);

			        /* Buttons Configuration Page */
			        buttonValidate=(Button) getView().findViewById(R.id.buttonValidate);
			        buttonStart=(Button) getView().findViewById(R.id.buttonStart);
			        buttonStop=(Button) getView().findViewById(R.id.buttonStop);
			        
			        buttonValidate.setOnClickListener(this);
			        buttonStart.setOnClickListener(this);
			        buttonStop.setOnClickListener(this);
			        
	        	}
	        }catch (NullPointerException e){
	        		Log.d ("MapPageAdapter", "Excepción capturada" );
	        }
		}
        
        public void make_bonds_profile(){

        	txtMain=new TextView(getActivity());
	        txtMessage=new TextView(getActivity());
	        editSecond=new EditText(getActivity());
	        editThird=new EditText(getActivity());
	        editResult=new EditText(getActivity());
	        buttonMeteo=new Button(getActivity());
	        	        
	        try {
	        	// Profile views are looked up only on page 3. Otherwise the placeholders created
	        	// above remain.
	        	if(pantalla==3){
			        txtMain=(TextView) getView().findViewById(R.id.txtMain);
			        txtMessage=(TextView) getView().findViewById(R.id.txtMessage);
			        editSecond=(EditText) getView().findViewById(R.id.editSecond);
			        editThird=(EditText) getView().findViewById(R.id.editThird);
			        editResult=(EditText) getView().findViewById(R.id.editResult);
			        buttonMeteo=(Button) getView().findViewById(R.id.buttonMeteo);
	
			        buttonMeteo.setOnClickListener(this);
	        	}
	        }catch (NullPointerException e){
        		Log.d ("MapPageAdapter", "Excepción capturada en make_bonds_profile" );
        	}		        
			       	
		}
        public void load_default_profile(){
			
        	// The local copy shadows the static field: the switch uses this fragment's own page.
        	int current_fragment=pantalla;

			try{
		        switch (current_fragment){
		        	
		        /****************************
		         * PAGE RESULTS				*
		         ***************************/
		        	case 3:
		        			/* txtMain */
		        			
		        			if (prefs.getString("metar", "LEZL")==null)txtMain.setText("LEZL");
		        			else txtMain.setText(prefs.getString("metar", "LEZL"));
		        			
		        			/* Status Message */
		        			txtMessage.setText("Status Message");
		        			
		        			/* Dropping place 01 */
		        			editSecond.setText(prefs.getString("metar2","LEJR"));
		        			
		        			/* Dropping place 02 */
		        			editThird.setText(prefs.getString("metar3","LPFR"));
		        			
		        			
		        			break;
		        		
		            default:
		            	break;
		        }
	        }catch (Exception e){
        		Log.d ("MapPageAdapter", "Excepción Capturada en load_default_profile" );
        	}
		}


        /*******************************************************************************
         ** 							LOAD DEFAULT VALUES								  **
         *******************************************************************************/
		public void default_values(){
			
			/*** DEFAULT VALUES ****/
 		
			editRwytakeoff.setText( prefs.getString("rwytakeoff","27"));
	        editRwylanding.setText( prefs.getString("rwylanding", "09"));
	        editHeadingpass.setText(prefs.getString("headingpass","27"));
	        editCrosstrack.setText( prefs.getString("crosstrack","0.0"));
	        
	        editFuel.setText(prefs.getString("fuel","100"));
	        editPAX.setText(prefs.getString("pax","100"));
	        
	        
	        editStop1.setText(prefs.getString("stop1", "12500"));
	        editStop2.setText(prefs.getString("stop2", "0"));
	        editStop3.setText(prefs.getString("stop3", "0"));
	        
	        editPilot.setText(prefs.getString("pilot", "SELF"));
	        editAirplane.setText(prefs.getString("airplane", "C182"));
	        editRegistration.setText(prefs.getString("registration", "XXXXX"));

	        editQNH.setText(prefs.getString("qnh", "1013"));
	        editAltimeter.setText(prefs.getString("altimeter", "2992"));
	        editTemperature.setText(prefs.getString("temperature", "13"));
	    	
			updateResultsInUi();
		}
		

		/*******************************************************************************
		 ** 						Valida los campos de entrada					  **
		*******************************************************************************/
		
		public boolean valida_campos(){
			
			boolean valido=true;
			invalid_message=new String();
			
			if (!Utils.validaRWY(editRwytakeoff.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check TAKEOFF RUNWAY. Two figures accepted"+"\n";
			}
			
			if (!Utils.validaRWY(editRwylanding.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check LANDING RUNWAY. Two figures accepted"+"\n";
			}
			
			if (!Utils.validaRWY(editHeadingpass.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check HEADING PASS. Two figures accepted"+"\n";
			}
			
			if (!Utils.valida_decimal(editCrosstrack.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check CROSSTRACK format. Must be lower than 1.2 and higher than -1.2"+"\n";
			}else {
				if (Math.abs(Double.parseDouble(editCrosstrack.getText().toString()))>1.2){
					valido=false;
					invalid_message=invalid_message+"Check CROSSTRACK format. Must be lesser than 1.2 and higher than -1.2"+"\n";
				}
			}
			
			/** CHECKING ALTITUDES **/
			if (!Utils.validaAltitude(editStop1.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check STOP1 ALTITUDE PASS (1499<alt<18001) "+"\n";
			}
			
			if (!Utils.validaAltitude(editStop2.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check STOP2 ALTITUDE PASS (1499<alt<18001). Zero for skipping second pass"+"\n";
			}
			
			if (!Utils.validaAltitude(editStop3.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check STOP3 ALTITUDE PASS (1499<alt<18001). Zero for skipping third pass"+"\n";
			}
			
			/*** IF ALL STOP ALTITUDES ARE VALID NUMBERS, THEY ARE CHECKED SORTED **/
			if (valido && Utils.isNumeric(editStop1.getText().toString()) && Utils.isNumeric(editStop2.getText().toString()) && Utils.isNumeric(editStop3.getText().toString())){

				if (Integer.parseInt(editStop2.getText().toString())!=0){
					if (Integer.parseInt(editStop2.getText().toString())-Integer.parseInt(editStop1.getText().toString())<1000){
						valido=false;
						invalid_message=invalid_message+"Dropping altitudes must be sorted and 1000ft higher than prior altitude"+"\n";
					}
				}
				if (Integer.parseInt(editStop3.getText().toString())!=0){
					if (Integer.parseInt(editStop3.getText().toString())-Integer.parseInt(editStop2.getText().toString())<1000){
						valido=false;
						invalid_message=invalid_message+"Dropping altitudes must be sorted and 1000ft higher than prior altitude"+"\n";						
						}
				}
			}
			
			if (!Utils.valida_ICAO4(editAirplane.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check AIRPLANE model format. ICAO four chars code accepted"+"\n";
				
			}
			
			if (editPilot.getText().toString().length()==0){
				valido=false;
				invalid_message=invalid_message+"Check PILOT name."+"\n";
				
			}

			if (editRegistration.getText().toString().length()==0){
				valido=false;
				invalid_message=invalid_message+"Check REGISTRATION field."+"\n";
				
			}

			
			
			/*** PAX AND FUEL VALUES ARE CHECKED **/
			if (!Utils.is_percentage(editFuel.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check percentage of FUEL loaded"+"\n";
				
			}
			if (!Utils.is_percentage(editPAX.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check percentage of PAX loaded"+"\n";
				
			}
			/*** QNH, TEMPERATURE AND ALTIMETER VALUES ARE CHECKED **/
			if (!Utils.isNumeric(editQNH.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check QNH format"+"\n";
				
			}
			if (!Utils.valida_decimal(editAltimeter.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check ALTIMETER format"+"\n";
				
			}
			if (!Utils.isNumeric(editTemperature.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check TEMPERATURE format"+"\n";
				
			}
			
			/*** PREFERENCES ARE WRITTEN IF VALUES ARE VALID **/
			if (valido){
			
				e.putString("rwytakeoff", editRwytakeoff.getText().toString());
				e.putString("rwylanding", editRwylanding.getText().toString());
				e.putString("headingpass", editHeadingpass.getText().toString());
				e.putString("crosstrack", editCrosstrack.getText().toString());
				e.putString("fuel", editFuel.getText().toString());
				e.putString("pax", editPAX.getText().toString());
				e.putString("stop1", editStop1.getText().toString());
				e.putString("stop2", editStop2.getText().toString());
				e.putString("stop3", editStop3.getText().toString());
				e.putString("qnh", editQNH.getText().toString());
				e.putString("altimeter", editAltimeter.getText().toString());
				e.putString("temperature", editTemperature.getText().toString());
				e.putString("airplane", editAirplane.getText().toString());
				e.putString("pilot", editPilot.getText().toString());
				e.putString("registration", editRegistration.getText().toString());
				// Each spinner needs a selected item and a non-empty adapter, because the selected
				// position is read straight back through getItemAtPosition. With no template
				// stored, the stored choice stays.
				e.putString("initialturn", spinnerInitialturn.getItemAtPosition(spinnerInitialturn.getSelectedItemPosition()).toString());
				e.putString("mode", spinnerModes.getItemAtPosition(spinnerModes.getSelectedItemPosition()).toString());
				if (spinnerTemplateflight.getCount()>0) e.putString("templateflight", spinnerTemplateflight.getItemAtPosition(spinnerTemplateflight.getSelectedItemPosition()).toString());
				
				e.commit();
			}else{
				diaBox= makeAndShowDialogBox();
                diaBox.show();
			}
				
			return valido;

		}
		
		/*******************************************************************************
		 ** 					Obtiene la posicion dentro del SPINNER					  **
		*******************************************************************************/
		public int obten_posicion(Spinner sp,String cmp){
			int maximo=sp.getCount();
			int retorno=0;
			String valor;
						
			for (int i=0;i<maximo;i++){
				valor=sp.getItemAtPosition(i).toString();
				if (Algoritmos.getIdFlight(cmp).equals(Algoritmos.getIdFlight(valor))) retorno=i ;
				
			}
			return retorno;
		}
		
        
		/***********************************************************************************
		 ** 								LEE TODOS LOS MODOS						  ****
		***********************************************************************************/ 
        public void load_listbox_mode(){
			int i;
			db.open();
			Cursor mCursor = db.getModesCursor();

			i=0;
			String[] elementos= new String[mCursor.getCount()];
			
			mCursor.moveToFirst();
			while (mCursor.isAfterLast()==false) { 
					elementos[i]=mCursor.getString(2);
					i++;
					mCursor.moveToNext(); 
			}  			
	        ArrayAdapter<String> adapter1 = 
	        		new ArrayAdapter<String>(
	        		getActivity(), android.R.layout.
	        		simple_dropdown_item_1line, 
	        		elementos);    
   			try{
   				spinnerModes.setAdapter(adapter1);
   			}catch (Exception e){
   				Log.d ("MapPageAdapter", "Excepción Capturada en load_listbox_mode" );
   			}  			
	   			
			db.close();
		}
        
        
		/***********************************************************************************
		 ** 								LEE TODOS LOS VUELOS ALMACENADOS DESDE db	  ****
		***********************************************************************************/ 
        public void load_listbox_template_flight(){
			int i;
			int stop1=0,stop2=0,stop3=0,laststop;
			db.open();
			Cursor mCursor = db.getTemplatesCursor();

			i=0;
			String[] elementos= new String[mCursor.getCount()];
			
			mCursor.moveToFirst();
			while (mCursor.isAfterLast()==false) { 
				/** COLOCA EL VALOR EN EL ARRAY ELEMENTOS 
				 * IDFLIGHT // AIRPLANE // ALT MAX STOP // FECHA // PILOT
				 **/
				/***************/
				// GETS THE HIGHEST FROM STOP 1, 2 OR 3
				/***************/
				if (Utils.isNumeric(mCursor.getString(mCursor.getColumnIndex("STOP1")))) 
					stop1=Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("STOP1")));
				if (Utils.isNumeric(mCursor.getString(mCursor.getColumnIndex("STOP2")))) 
					stop2=Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("STOP2")));
				if (Utils.isNumeric(mCursor.getString(mCursor.getColumnIndex("STOP3")))) 
					stop3=Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("STOP3")));

				laststop=Math.max(stop1, Math.max(stop2, stop3));
				elementos[i]=Integer.toString(mCursor.getInt(mCursor.getColumnIndex("IDFLIGHT")))+"//";
				elementos[i]=elementos[i]+mCursor.getString(mCursor.getColumnIndex("AIRPLANE"))+"//ALT";
				elementos[i]=elementos[i]+Integer.toString(laststop)+"//";
				elementos[i]=elementos[i]+mCursor.getString(mCursor.getColumnIndex("DATE"))+"//";
				elementos[i]=elementos[i]+mCursor.getString(mCursor.getColumnIndex("PILOT"))+"";
				
				
				i++;
				mCursor.moveToNext(); 
				
			}  			
	        ArrayAdapter<String> adapter1 = 
	        		new ArrayAdapter<String>(
	        		getActivity(), android.R.layout.
	        		simple_dropdown_item_1line, 
	        		elementos);    
   			try{
   				spinnerTemplateflight.setAdapter(adapter1);
   			}catch (Exception e){
   				Log.d("Exception", "Exception caught"+e.toString()+e.getMessage());
   			}  			
	   			
			db.close();
		}
        
        

		
		/*******************************************************************************
	     *                 DIALOG BOX WITH INVALID INPUT ALERTS 
	     *******************************************************************************/        
	    private AlertDialog makeAndShowDialogBox() {
	        AlertDialog.Builder myQuittingDialogBox =
	               new AlertDialog.Builder(getActivity());
	        // Set the title
	        myQuittingDialogBox.setTitle("Invalid Input. Check...");
	        // Set the message
	        myQuittingDialogBox.setMessage(invalid_message);
	        	       
	       // Set the confirmation button
	       myQuittingDialogBox.setPositiveButton("Ok",
	       	new DialogInterface.OnClickListener() {
	       	public void onClick(DialogInterface dialog, int which) {          
	       		return;
	            } 
	       	});
	
	
	       // Return the Alert Dialog Box
	       return myQuittingDialogBox.create();
	       
	       }	
		/*******************************************************************************
	     *                 DIALOG BOX WITH ALERTS AND QUITTING WARNING 
	     *******************************************************************************/        
	    @SuppressLint("CommitPrefEdits")
		private AlertDialog makeAndShowDialogBox2() {
	        AlertDialog.Builder myQuittingDialogBox =
	               new AlertDialog.Builder(getActivity());
	        // Set the title
	        myQuittingDialogBox.setTitle("Confirmation");
	        // Set the message
	        myQuittingDialogBox.setMessage("Are you sure you want to continue starting/stopping? ");
	       // Set the confirmation button
	       myQuittingDialogBox.setPositiveButton("Ok",
	       	new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {          
	        	Intent mIntent = new Intent();
	        	getActivity().setResult(Activity.RESULT_OK, mIntent);
	        	
	        	getActivity().finish();
	        	return;
	            } 
	       	});
	       
	       // Set the cancel button
	       myQuittingDialogBox.setNegativeButton("Cancel",
	       	new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {  

	        	  Toast.makeText(getActivity(),"Cancel Button pushed",Toast.LENGTH_SHORT).show();
	        	  return;
	            } 
	       	});
	       
	       
	       
	       // Return the Alert Dialog Box
	       return myQuittingDialogBox.create();
	       
	       }

	    
	    /*******************************************************************************
	     *                 DIALOG BOX WITH WARNING 
	     *******************************************************************************/        
	    @SuppressLint("CommitPrefEdits")
		private AlertDialog makeAndShowDialogDisclaimer() {
	        AlertDialog.Builder myQuittingDialogBox =
	               new AlertDialog.Builder(getActivity());
	       
	        // Set the title
	        myQuittingDialogBox.setTitle("WARNING!");
	        // Set the message
	        myQuittingDialogBox.setMessage("This software is distributed on an AS IS basis, " +
	        		"without warranty. The author shall have no liability to you, any other person " +
	        		"or entity with respect to loss or damage caused or alleged to have " +
	        		"been caused directly or indirectly by the software. Use this " +
	        		"software at YOUR OWN RISK and do not replace conventional procedures.");
	       // Set the confirmation button
	       myQuittingDialogBox.setPositiveButton("I agree",
	       	new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {          
	        	e=prefs.edit();
	        	e.putString("agreedwarningmessage","1");
	        	e.commit();
	        	
	        	return;
	            } 
	       	});
	       
	       
	       // Return the Alert Dialog Box
	       return myQuittingDialogBox.create();
	       
	       }}
}
