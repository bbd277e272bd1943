package com.evbemex.fusipo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Pager adapter whose page fragments share state through these static fields, so every Mifragment
 * instance reads and writes the same values.
 */
public class MapPageAdapter extends FragmentPagerAdapter{
	static MiMapFragment myMap;
	static Context ctxt=null;
	static DBAdapter db;
	/**
	 * Set to the page most recently built in onCreateView. onResume and updateResultsInUi only act
	 * on pages 0 and 3 according to this value.
	 */
	static int current_fragment;
	static CdiView mycdiView;
	static SharedPreferences prefs;
    static SharedPreferences.Editor e; 
	static long initialTime;
	static PolylineOptions myPathPoly;
	static String lastMetar;
	static String lastTafor;
	static String lastQNH;
	static String lastTemperature;
	static String lastAlti;
	static int headinginpass;
	static String myturn;
	static double tolerance;
	static double separation;
	static boolean cdiViewStarted;
	static double crosstrack;
	static boolean in_flight;
	static String airplane;
	static String pilot;
	static int fuel;
	static int pax;
	static int qnh;
	static int temperature;
	static int stop1;
	static int stop2;
	static int stop3;
	static boolean firstUpdate=false;

	
	/**
	 * One fragment class serves every page. The "pagina" argument picks the layout. Pages 0 and 3
	 * get their widgets bound in onResume.
	 */
	public static class Mifragment extends Fragment implements View.OnClickListener{
		int i;
		Spinner spinnerModes;
	    Button buttonStart;
	    Button buttonStop;
	    Button buttonMeteo;
	    Button buttonValidate;
	    EditText editResult;
	    EditText editQNH;
	    EditText editTemperature;
	    EditText editAltimeter;
	    EditText editSecond;
	    EditText editThird;
	    EditText editStop1;
	    EditText editStop2;
	    EditText editStop3;
	    EditText editAirplane;
	    EditText editRegistration;
	    EditText editPilot;
	    EditText editFuel;
	    EditText editPAX;
	    EditText editHeadingpass;
	    EditText editCrosstrack;
	    Spinner spinnerInitialturn;
	    Spinner spinnerTemplateflight;
	    TextView txtMessage;
	    String StartTime;
	    String EndTime;
	    String TakeoffTime;
	    String LandingTime;
	    boolean suspendido;
	    SharedPreferences.Editor e;
	    SharedPreferences prefs;
	    int idflight;
	    
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View myView=null;
			// With no arguments this stays 1, and page 1 returns a null view. Arguments without a
			// "pagina" key give page 0.
			int pantalla=1;
			// Reads from the static ctxt, so it must be assigned before any page is created.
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
                    // Reloads the flight stored under "idflight". That value is "0" whenever no
                    // flight has been started or the last one was stopped.
                    mycdiView.reLoad(Integer.parseInt(prefs.getString("idflight", "0")));
                	myView=mycdiView;
                	break;
            case 3: current_fragment=3;
            		myView=inflater.inflate(R.layout.profile, container, false);
            		break;
            }
			return myView;
		}
		
		@Override
		public void onResume(){
			super.onResume();
			in_flight=prefs.getBoolean("in_flight", false);
			if (current_fragment==0){
				// The Disclaimer opens only when the stored flag is false. onDestroy writes false,
				// onPause writes true, and a missing key counts as true.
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
				}
				else {
					buttonStart.setEnabled(true);
					buttonStop.setEnabled(false);
					EnableFields();
					updateMeteo();
					default_values();
				}										
			}
			if (current_fragment==3){
				make_bonds_profile();
				load_default_profile();
			}
			
		}
		
		@Override
		public void onPause(){
			super.onPause();
			// Persists in_flight so the next onResume restores the Start/Stop buttons and field
			// locking.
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
										// The field holds tens of degrees. For example, 27 becomes
										// 270.
										headinginpass=Integer.parseInt(editHeadingpass.getText().toString())*10;
										myturn=spinnerInitialturn.getSelectedItem().toString();
										//load tolerance
										tolerance=(double)0.05;
										// Keeps 0.05 unless the stored text passes
										// Utils.valida_decimal, so parseDouble never sees a value
										// that fails that check.
										if (Utils.valida_decimal(prefs.getString("tolerance", "0.05")))
										tolerance=Double.parseDouble(prefs.getString("tolerance", "0.05"));
										//load separation
										separation=(double).05;
										if (Utils.valida_decimal(prefs.getString("separation", "0.015")))
										separation=Double.parseDouble(prefs.getString("separation", "0.015"));
										// A flight starts only when a template matches the entered
										// data with a result above 0. Otherwise nothing is written
										// and a toast explains why.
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
											// Empties the previous flight's track before the new
											// path is calculated.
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
									// The 18 slots stay at 0 unless getROC has more than 10 fixes
									// left after trimming ground time. The same condition applies
									// to the returned rod.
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
									
									// When getROC could not derive takeoff or landing, the start
									// and stop times are stored instead.
									if (TakeoffTime==null) TakeoffTime=StartTime;
									if (LandingTime==null) LandingTime=EndTime;
									// idflight is only set by Start on this instance. If it is
									// still 0, no flight row is written.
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
		
		/**
		 * Returns true for unlimited or professional. Limited starts from 60 sessions when none is
		 * stored, and each successful check stores one less. For example, "1" passes and stores
		 * "0", and the next call returns false. Any other version string returns false. The check
		 * runs before valida_campos, so a start that then fails validation still uses a session.
		 */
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
			// Keeps updateResultsInUi from filling QNH, altimeter and temperature while the second
			// and third airports are fetched. The flag is turned back on at the end.
			e.putBoolean("metarupdateui", false);
			if (Utils.valida_ICAO4(editSecond.getText().toString())) e.putString("metar2", editSecond.getText().toString());
			if (Utils.valida_ICAO4(editThird.getText().toString())) e.putString("metar3", editThird.getText().toString());
			e.commit();
			editResult.setText("");
			String mainAirport=prefs.getString("metar", "LEZL");
			if (Utils.valida_ICAO4(mainAirport)){								
				// The light is set red before each fetch. The worker thread in updateMeteo sets it
				// green, and the loops wait on that change before reading lastMetar and lastTafor.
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
				// Waits for the previous fetch to release the light before taking it for this
				// airport.
				while (prefs.getString("trafficlight", "green").equals("red")){}
				e.putString("trafficlight", "red");
				// The "metar" key is pointed at each extra airport in turn and restored to the
				// main airport afterwards.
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
				// background worker; releases the traffic light that deal_with_weather waits on
				Thread thread=new Thread(){
					public void run(){												
							e.putString("trafficlight", "green");
							e.commit();
							updateResultsInUi();								
					}//del run
				};
				thread.start();
		}
		
		public void updateResultsInUi(){
			boolean ready;
			// Fields are written only when the weather fetch succeeded, UI updates are allowed,
			// and page 0 is the current page.
			ready=prefs.getBoolean("meteook", true)&& prefs.getBoolean("metarupdateui",false)&&(current_fragment==0);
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
			// "\\A" matches only the start of input, so next() returns the whole stream. An empty
			// stream yields "".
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
            	// Reads from the cursor's current row until past the last row. A null column
            	// becomes 0.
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
                	// A fresh Location is needed for each row because the list keeps references.
                	// Reusing one object would leave every entry equal to the last row.
                	element=new Location("Particular");
            		c.moveToNext();
            	}            		            	
            }
            db.close();            
            if (lista.size()>10){
            	// Ground altitude is taken before any trimming because the landing trim needs it.
            	// Takeoff time is read after trimming leading ground fixes, and landing time after
            	// trimming trailing ones.
            	int gndAlt=detectGroundAlt(lista);
            	lista=eraseGroundTimeToff(lista);
            	TakeoffTime=getTakeoffTime(lista);
            	lista=eraseGroundTimeLdg(lista, gndAlt);
            	LandingTime=getLandingTime(lista);
            	// Trimming can leave too few fixes, so the 10-point minimum is checked again.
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
				// The result is HHMM. Minutes come from the last fix and the hour from EndTime,
				// one hour earlier when the fix's minutes are later. For example, EndTime "1405"
				// with a fix at :58 gives "1358", and a fix at :03 gives "1403".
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
					// When either time is non-numeric, or the list is empty, the stop time is
					// used.
					retorno=EndTime;
				}
			}
			else
				retorno=EndTime;
			return retorno;		
		}
        
    }//fin class Mifragment
}
