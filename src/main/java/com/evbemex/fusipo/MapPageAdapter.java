package com.evbemex.fusipo;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.Timer;
import java.util.TimerTask;

public class MapPageAdapter extends FragmentPagerAdapter {

	static LatLng pos;

	GoogleMapOptions mapOptions;

	static CameraPosition camera;
	static SharedPreferences prefs;
	static SharedPreferences.Editor e;
	static DBAdapter db;
	static Context ctxt=null;
	static MiMapFragment myMap;
	static CdiView mycdiView;
	static Location lastLocationGlobal;
	static Location previousLocationGlobal;
	static Algoritmos alg;
	static PolylineOptions myPathPoly;
	static boolean cdiViewStarted;
	static int idTemplateGlobal;
	final Handler handler= new Handler();
	Timer t= new Timer();
	static long initialTime;
	static int super_current_fragment;
	static int current_fragment;
	String camConfig;
	Boolean mapScroll;
	Boolean swordVisible;
	int pares=0;
	TimerTask scanTask;
	static boolean in_flight2;
	static int currBearing, prevBearing;
	Marker lastMarker;
	static boolean firstUpdate=false;
	static boolean in_flight;
	static boolean activeSim;
	static int mytgtalt;
	/*GPS Status*/
	int curLevel=0;
	int initialAltitude=0;
	int altitudeDiff;
	int timeDiff;
	int currMilestone;
	Long initTime=0L;
	int tgtroc=0;
	
	/*Algoritmo*/
	static String myturn;
	static int stop1;
	static int stop2;
	static int stop3;
	static int fuel;
	static int pax;
	static String airplane;
	static String pilot;
	static int qnh;
	static int temperature;
	static String lastMetar;
	static String lastQNH;
	static String lastAlti;
	static String lastTafor;
	static String lastTemperature;
	static double tolerance;
	static int headinginpass;
	static double separation;
	
	static double radio;
	/*Trail del vuelo?*/
	static boolean drawOwnTrail;
	static double crosstrack;

	public MapPageAdapter(Context ctxt, FragmentManager mgr) {
		super(mgr);
		
		// These fields are static, so building a second adapter resets the state shared with the
		// first.
		this.ctxt=ctxt;
		prefs = ctxt.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		e = prefs.edit();
		alg= new Algoritmos(ctxt, prefs);
		e.putBoolean("primera_vez", true);
		e.commit();
		lastLocationGlobal = new Location("simulator");
		previousLocationGlobal = new Location ("simulator");
		myPathPoly = new PolylineOptions();
		cdiViewStarted=false;
		idTemplateGlobal=0;
		initialTime=0;
		in_flight2=false;
		currBearing=0;
		prevBearing=0;
		drawOwnTrail= prefs.getBoolean("trail", true);
		activeSim= prefs.getBoolean("simactive", true);
		camConfig=prefs.getString("camerasetting", "Static");
		mapScroll=prefs.getBoolean("scrollmap", true);
		swordVisible = prefs.getBoolean("projection", true);
		mytgtalt=0;
		updateMyPosition();

	}
	
	/* Actualizacion en bruto de la posicion: cada segundo, tras una espera inicial de 8 segundos. */
	
	public void updateMyPosition(){
		scanTask= new TimerTask(){
			public void run(){
				handler.post(new Runnable(){
					public void run(){
						// in_flight is read on the handler thread at run time, so ticks are no-ops
						// until it is set.
						if(in_flight) updateMyPositionUI();
					}
				});
			}
		};
		// The TimerTask runs on the Timer thread and only posts, so all map and view work runs on
		// the looper of the thread that built the adapter. The first tick comes after 8 s, then
		// one every second.
		t.schedule(scanTask,8000,1000);
	}

	public void stopScan(){
		if(scanTask!=null) {
			// Cancelling the Timer discards every task. A cancelled Timer rejects any later
			// schedule call with IllegalStateException.
			t.cancel();
		}
	}
	
	public void updateMyPositionUI(){
		//Coger posicion y pintarla
		
		db.open();
		
		LatLng tmpPos= new LatLng(0, 0);
		LatLng tmpPosAnterior= new LatLng(0, 0);
		
		// An empty or non-numeric idflight throws NumberFormatException. "0" means no active
		// flight, and the trail is cleared below.
		int myflight=Integer.parseInt(prefs.getString("idflight", "0"));
		if(myflight!=0){

			//Obtengo la ultima posición registrada
			Cursor c=db.getLocationsCursorDesc(myflight);
			
			if(c!=null){
				if(c.getCount()>0){
					c.moveToFirst();
					
					lastLocationGlobal= new Location("Particular");
					lastLocationGlobal.setLatitude(Double.parseDouble(c.getString(c.getColumnIndex("LATITUDE"))));
					lastLocationGlobal.setLongitude(Double.parseDouble(c.getString(c.getColumnIndex("LONGITUDE"))));
					lastLocationGlobal.setAltitude(Double.parseDouble(c.getString(c.getColumnIndex("ALTITUDE"))));
					// Only SPEED and BEARING default to 0 when null. The other columns are parsed
					// directly.
					lastLocationGlobal.setSpeed(c.getString(c.getColumnIndex("SPEED"))==null ? 0 : Float.parseFloat(c.getString(c.getColumnIndex("SPEED"))));
					lastLocationGlobal.setBearing(c.getString(c.getColumnIndex("BEARING"))==null ? 0 : Float.parseFloat(c.getString(c.getColumnIndex("BEARING"))));
					lastLocationGlobal.setTime(c.getLong(c.getColumnIndex("GMTTIMESTAMP")));
					
					tmpPos=new LatLng(lastLocationGlobal.getLatitude(), lastLocationGlobal.getLongitude());
					
					myMap.removeAirplane(tmpPosAnterior);
					myMap.drawAirplane(tmpPos, lastLocationGlobal.getBearing());
					
					if(swordVisible){
						myMap.removeSword(tmpPosAnterior);
						myMap.drawSword(tmpPos, lastLocationGlobal.getBearing());
					}

					// The first fix only seeds the path. Later fixes draw a single segment from
					// the previous point, and a repeated fix adds a zero-length segment.
					if(myPathPoly.getPoints().size()>0){
						PolylineOptions tmpPoly= new PolylineOptions();
						MiMapFragment.distanceRun+=myMap.distanciaA(myPathPoly.getPoints().get(myPathPoly.getPoints().size()-1), tmpPos )/1853;
					
						tmpPoly.add(myPathPoly.getPoints().get(myPathPoly.getPoints().size()-1));
						tmpPoly.add(tmpPos);
						if (drawOwnTrail)myMap.addPolyline(tmpPoly);
					}
					
					myPathPoly.add(tmpPos);
					
					
					
				}else{
					lastLocationGlobal= null;
					
				}
			}else{
				lastLocationGlobal=null;
			}
			
			// This is a one-shot reset flag: it is cleared and scanneractivated is set in the same
			// commit, so the reset runs only once per request.
			if (prefs.getBoolean("activatescanner", false) ==true){
				/*Caso especial, reseteamos */
				currMilestone=0;
				curLevel=0;
				lastLocationGlobal= new Location("particular");
				lastLocationGlobal.setLatitude(prefs.getString("locx", "37.29533").equals("" ) ?  37.29533  :  Double.parseDouble(prefs.getString("locx", "37.29533")));
				lastLocationGlobal.setLongitude(prefs.getString("locy", "-6.16250").equals("" ) ? -6.19520  :  Double.parseDouble(prefs.getString("locy", "-6.16250")));
				lastLocationGlobal.setAltitude(0);
				lastLocationGlobal.setBearing(0);
				lastLocationGlobal.setSpeed(0);
				
				// Altitude was just set to 0, so this always yields 0.
				initialAltitude=  (int) (lastLocationGlobal.getAltitude()*3.28f);
				
				if(prefs.getBoolean("simactive", false)){
					tmpPos=new LatLng(	(prefs.getString("locx", "37.29533").equals( "" ) ?  37.29533 :  Double.parseDouble(prefs.getString("locx", "37.29533"))),
										(prefs.getString("locy", "-6.16250").equals( "" ) ? -6.19520  :  Double.parseDouble(prefs.getString("locy", "-6.16250"))));
				}

				tgtroc=0;
				myMap.lastIdentified=0;
				myMap.closestPoint=0;
				
				e.putBoolean("activatescanner", false);
				e.putBoolean("scanneractivated", true);
				e.commit();
			
			}

			// 0 means not yet fetched. A flight with no location rows returns 0 again, so the
			// lookup and the flightstarted write repeat every tick.
			if(initialTime == 0) {
				//Get value of first tracking point
				initialTime= getFirstLocation(myflight);
				e.putLong("initialtime", initialTime);
				e.putBoolean("flightstarted", true);
				e.commit();
			}
			
			/*Procedemos a actualizar el reloj */
			if(cdiViewStarted && in_flight && lastLocationGlobal!=null && prefs.getBoolean("scanneractivated", true)) {
				double myXtrack = myMap.xTrack(tmpPos);
				mycdiView.invalidate();
				if(idTemplateGlobal==0) {
					
					idTemplateGlobal = alg.chosenTemplate(airplane, pilot, fuel, pax, qnh, temperature, stop1);
					mycdiView.setIdtemplate(idTemplateGlobal);
					
				}
				//Obtenemos el current Bearing de la funcion bearing2Follow

				prevBearing=currBearing;
				currBearing=(int)myMap.bearing2Follow();
				// A jump of more than 10 degrees that lands exactly on 0 or 180 is ignored, e.g.
				// 95 then 180 keeps 95. That tick sends neither bearing nor cross-track to the
				// CDI.
				if(Math.abs(currBearing-prevBearing)>10 && (currBearing==0 || currBearing==180)){
					currBearing=prevBearing;
				}else{
					mycdiView.setBearing((int)currBearing);
					mycdiView.setXtracking(myXtrack);
				}
				//Le pasamos la distancia
				
				double myDistance=myMap.distanciaA(tmpPos, myMap.FFpoint);
				mycdiView.setDst2FF(myDistance/1853);
				
				//El seguimiento será el bearing de la posición
				mycdiView.setTracking((int)lastLocationGlobal.getBearing());
				//La velocidad será la de la posición
				mycdiView.setGs((int) lastLocationGlobal.getSpeed());
				//La altura será la de la posición
				mycdiView.setCuralt((int) (lastLocationGlobal.getAltitude()*3.28f));
				
				int mytgt=mycdiView.instTgtalt;
				
				myMap.updateScoreBoard(currBearing,mycdiView.instTracking, mycdiView.instDst2FF, mycdiView.instCuralt, mytgt, myXtrack);
				
				/*Lo siguiente es para la información del currently climb*/
				altitudeDiff=0;
				timeDiff=0;
				
				if(lastLocationGlobal.getAltitude()>0){
					int curAlt=0;
					if(tgtroc==0){
						tgtroc=getCurrROC(idTemplateGlobal, (int)(lastLocationGlobal.getAltitude()*3.28f));
						mycdiView.setTgtroc(tgtroc);
						
					}
					if(initTime==0){
						initTime=lastLocationGlobal.getTime();	
					}
					
					// curLevel is thousands of feet and moves one step per tick, so a jump of 3000
					// ft takes three ticks before the rate is computed again. The three checks are
					// separate ifs, so a step that reaches the level also runs the rate block in
					// the same tick with a zero altitude difference.
					if(((int) (lastLocationGlobal.getAltitude() * 3.28f)/1000)>curLevel){
						curLevel++;
						initialAltitude=(int) (lastLocationGlobal.getAltitude() * 3.28f);
						initTime=lastLocationGlobal.getTime();	
						
						tgtroc=getCurrROC(idTemplateGlobal, (int)(lastLocationGlobal.getAltitude()*3.28f));
						mycdiView.setTgtroc(tgtroc);
					}
					
					if(((int) (lastLocationGlobal.getAltitude() * 3.28f)/1000)<curLevel){
						curLevel--;
						initialAltitude=(int) (lastLocationGlobal.getAltitude() * 3.28f);
						initTime=lastLocationGlobal.getTime();	
						tgtroc=getCurrROC(idTemplateGlobal, (int)(lastLocationGlobal.getAltitude()*3.28f));
						mycdiView.setTgtroc(tgtroc);
					}
					if(((int) (lastLocationGlobal.getAltitude() * 3.28f)/1000)==curLevel){
						altitudeDiff= (int) (lastLocationGlobal.getAltitude()*3.28f-(initialAltitude));
						if(initTime>0)timeDiff=Utils.restar_horas(initTime, lastLocationGlobal.getTime());
						else timeDiff=0;
						// The elapsed value is read as minutes and seconds packed into digits,
						// e.g. 230 becomes 2*60+30 = 150 seconds; values of 100 or less are left
						// as they are.
						if (timeDiff>100) timeDiff= timeDiff/100*60 + timeDiff%100;
						// Feet gained per minute, e.g. 500 ft over 150 s gives 500*60/150 = 200.
						if(timeDiff>0) curAlt=altitudeDiff * 60 / timeDiff;

						mycdiView.setCurroc(curAlt);
					}
				}

				pares++;
				// pares%1 is always 0, so with Rotating the camera follows the tracking on every
				// tick.
				if(pares%1==0 && camConfig.equals("Rotating")) myMap.updateCamera(mycdiView.instTracking);
				if(myMap.lastIdentified<4){
					currMilestone=0;
				}else{

				/* Inspeccionamos en tiempo real el último milestone "identificado", pero pondremos el que le sigue */
					if (myMap.milestoneIndex(currMilestone)<=myMap.lastIdentified && currMilestone< 10){
						currMilestone=myMap.nextMilestone(currMilestone);
					}
					mycdiView.setNxt(myMap.milestoneDescription(currMilestone));
					mycdiView.setIdtemplate(idTemplateGlobal);
					// On failure the distance to the next milestone keeps its previous value and
					// only a log line is written.
					try{
						if (myMap.milestoneIndex(currMilestone)>myMap.lastIdentified)mycdiView.setDst2nxt( myMap.distance2Milestone(myMap.lastIdentified, currMilestone));
					}catch(Exception e){
						Log.d("UpdatePosition", "Exception caught. Last identified: " + Integer.toString(myMap.lastIdentified) +  Integer.toString(currMilestone));
					}
					mycdiView.setNxthdg(myMap.milestoneBearing(currMilestone));
					
					
					/*Añadimos lo necesario para climb vs time, siempre y cuando tengamos una hora válida */
					if(initialTime>20100101120000L && lastLocationGlobal.getTime()>20100101120000L){
						mycdiView.addToClimbList((int)(lastLocationGlobal.getAltitude()*3.28f),Utils.restar_horas(initialTime, lastLocationGlobal.getTime()));
					}
				}	
				
			}else{
				//Obtenemos la ultima posicion guardada en preferencias
				tmpPos = new LatLng((prefs.getString("locx", "37.29533").equals( "" ) ?  37.29533 :  Double.parseDouble(prefs.getString("locx", "37.29533"))),
									(prefs.getString("locy", "-6.1625").equals( "" ) ? -6.19520  :  Double.parseDouble(prefs.getString("locy", "-6.16250"))));
			}
			
		}else{
			
			myPathPoly.getPoints().clear();
			
		}
		
		db.close();
		
	}

	/**
	 * Converts packed minutes and seconds to minutes with hundredths, e.g. 230 gives 2 and 30*10/6
	 * = 50, so 250; integer division truncates, so 245 gives 275.
	 */
	public double time2decimal(double t){
		int minutos = (int) (t / 100);
		int segundos= (int) t - minutos*100;
		segundos=(segundos*10)/6;
		double retorno=minutos * 100 + segundos; 
		return  retorno;
	}
	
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
		
		// Each ROC column covers 1000 ft: 5400 ft gives index 5 (ROC6), and the loop walks down to
		// the nearest non-zero entry. Slot 18 is always 0, so 18xxx ft falls back to a lower band.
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
		// i is above 18 only when the loop never ran, so altitudes of 19000 ft and up return ROC18
		// without searching down. Negative altitudes and all-zero rows return 0.
		if(i>18)retorno=miroc[17];
		else if(i<0)retorno=0;
		else retorno=miroc[i];
			
		return retorno;
	}
	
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
	
	public double myTrack(){
		int ultimo=myPathPoly.getPoints().size()-1;
		double retorno;
		
		// At least three points are needed; the bearing runs from two points back to the newest.
		if(ultimo>1){
			retorno = myMap.bearingA(myPathPoly.getPoints().get(ultimo-2), myPathPoly.getPoints().get(ultimo));
		}else{
			retorno = 0; 
		}
		
		return retorno;
		
	}
	
	@Override
	public int getCount() {
		return(4);
	}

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
			case 1: SetInitialPos();
					// myMap is static and is dereferenced on every flight tick, so page 1 must be
					// created before in_flight becomes true. SetInitialPos must run first because
					// it sets pos.
					myMap=MiMapFragment.newInstance(pos);
				
					f=myMap;
					break;
			default: f=new SupportMapFragment();
					break;
		}

		return(f);
	}
	
	public void SetInitialPos(){
		

		
		pos = new LatLng((prefs.getString("locx", "37.29533").equals( "" ) ?   37.29533 :  Double.parseDouble(prefs.getString("locx", "37.29533"))),
				  		 (prefs.getString("locy", "-6.16250").equals( "" ) ? -6.16520  :  Double.parseDouble(prefs.getString("locy", "-6.16250"))));
		
		int angulo=90;
		
		// The default "0" gives a tilt of 0; 90 applies only when the stored value is non-numeric.
		if(Utils.isNumeric(prefs.getString("cameraangle", "0"))) angulo=Integer.parseInt((prefs.getString("cameraangle", "0")));
		camera = new CameraPosition(pos, alg.determineZoom() , angulo, 0);
		
		mapOptions = new GoogleMapOptions();
		mapOptions.camera(camera);
		mapOptions.mapType(GoogleMap.MAP_TYPE_SATELLITE);
		
		mapOptions.compassEnabled(true);

		
		Boolean mapScroll=prefs.getBoolean("scrollmap", true);
		if (mapScroll)mapOptions.scrollGesturesEnabled(true);
		else mapOptions.scrollGesturesEnabled(false);
	}

	
	@Override
	public String getPageTitle(int position) {
		
		String s = null;
		
		switch (position){
			// This records the last title requested, which is not necessarily the visible page.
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
	
	public static class Algoritmos{
		static DBAdapter db;
		static Context ctxG;
		static int idflight;
		static int[] id;
		static int[] score;
		static int MAX;
		static int[] rateofClimb;
		static int[] altura;
		
		public Algoritmos(Context ctx, SharedPreferences p ){
			db=new DBAdapter(ctx);
			this.ctxG=ctx;
		}
		
		public static float determineZoom(){
			float myZoom=0;
			String Smiradio=prefs.getString("diameter", "4");
			
			// A diameter of 4 gives 12.9, and each further 4 lowers the zoom by 1 (8 gives 11.9).
			// A non-numeric value throws NumberFormatException.
			myZoom=(float) (12.9f-((Float.parseFloat(Smiradio)/2)-2)/2);
			return(myZoom);
		}

		
	}
}
