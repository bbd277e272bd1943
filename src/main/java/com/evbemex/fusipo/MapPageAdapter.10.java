package com.evbemex.fusipo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import java.util.ArrayList;
import java.util.List;

public class MapPageAdapter extends FragmentPagerAdapter {
	static SharedPreferences prefs;
	/**
	 * Stop altitudes in feet, shared by every fragment; 0 means the stop is absent.
	 */
	static int stop1;
	static int stop2;
	static int stop3;

	public static class Mifragment extends Fragment implements View.OnClickListener {
		Button buttonValidate;
		SharedPreferences prefs;
		Spinner spinnerTemplateflight;
		int i;
		String StartTime;
		EditText editRwytakeoff;
		EditText editRwylanding;
		EditText editHeadingpass;
		EditText editCrosstrack;
		EditText editFuel;
		EditText editPAX;
		EditText editStop1;
		EditText editStop2;
		EditText editStop3;
		EditText editPilot;
		EditText editAirplane;
		EditText editRegistration;
		EditText editQNH;
		EditText editAltimeter;
		EditText editTemperature;
		Spinner spinnerInitialturn;
		Spinner spinnerModes;

		/**
		 * Combines the minutes of the first fix with the hour of StartTime, both as HHMM. With
		 * StartTime 0950, a fix at 0955 gives 0955. A fix at 1005 has minutes below 50, so the
		 * hour rolls on and gives 1005.
		 */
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
					// An empty track or a non-numeric time falls back to StartTime.
					retorno=StartTime;
				}
			} else {
				retorno=StartTime;
			}
			return retorno;
		}

		/**
		 * A running average of altitudes in metres. Scanning stops once 3 fixes in a row are more
		 * than 10% above it; with a 100 m average, the threshold is 110 m.
		 */
		public int detectGroundAlt(List<Location> l) {
			boolean fin=false;
			int acumulado=0;
			int altitud=0;
			int consecutivos=0;
			if (l.size()>0) {
				altitud=(int)l.get(0).getAltitude();
				int i=0;
				acumulado=altitud;
				while (i<l.size()&&!fin) {
					if (l.get(i).getAltitude()>(altitud*1.10)) {
						consecutivos++;
					} else {
						consecutivos=0;
						acumulado=(int)(acumulado+l.get(i).getAltitude());
						altitud=(acumulado-consecutivos)/(i+1);
					}	
					i++;
					if (consecutivos>=3) {
						fin=true;
					}
				}
			}
			int retorno=altitud;
			return retorno;
		}

		public void updateRoc(List<Location> l, int[] roc) {
			// Each detect* call returns an index relative to the sublist it gets, so the segment
			// start is added back to get an index into l.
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
				// Metres to thousands of feet, truncated: 1524 m * 3.28 / 1000 = 4.99, which is
				// band 4.
				altitud=(int)(l.get(i).getAltitude()*3.28f/1000);
				// A new band closes the previous one. roc[nivelant] gets the average ft/min
				// between the band's first fix and the fix just before the crossing.
				if (altitud>nivelant) {
					seconds=Utils.restar_horas(l.get(unid_altant).getTime(), l.get(i-1).getTime());
					// The metres climbed are divided by the minutes elapsed, then converted to
					// feet: 300 m in 2 min gives 150 * 3.28 = 492 ft/min.
					roc[nivelant]=(int)((int)(l.get(i-1).getAltitude()-l.get(unid_altant).getAltitude())/(seconds/60.0)*3.28f);
					nivelant++;
					unid_altant=i;
				}
				i++;
			}
			// With no second stop, the open band is closed at the last fix the loop reached
			// instead.
			if (MapPageAdapter.stop2==0&&i>1&&nivelant<18) { //hasta último punto si no hay segunda subida y no se ha pasado de 18000 ft
				seconds=Utils.restar_horas(l.get(unid_altant).getTime(), l.get(i-1).getTime());
				roc[nivelant]=(int)((int)(l.get(i-1).getAltitude()-l.get(unid_altant).getAltitude())/(seconds/60.0)*3.28f);
			} else { //segunda subida
				unid_altant=begin2;
				while (i<=end2&&l.size()>0) {
					altitud=(int)(l.get(i).getAltitude()*3.28f/1000);
					if (altitud>nivelant) {
						seconds=Utils.restar_horas(l.get(unid_altant).getTime(), l.get(i-1).getTime());
						roc[nivelant]=(int)((int)(l.get(i-1).getAltitude()-l.get(unid_altant).getAltitude())/(seconds/60.0)*3.28f);
						nivelant++;
						unid_altant=i;
					}
					i++;
				}
			}
			if (MapPageAdapter.stop3==0&&i>1&&nivelant<18) { //hasta último punto si no hay tercera subida y no se ha pasado de 18000 ft
				seconds=Utils.restar_horas(l.get(unid_altant).getTime(), l.get(i-1).getTime());
				roc[nivelant]=(int)((int)(l.get(i-1).getAltitude()-l.get(unid_altant).getAltitude())/(seconds/60.0)*3.28f);
			} else {
				unid_altant=begin3;
				while (i<=end3&&l.size()>0) { //tercera subida
					altitud=(int)(l.get(i).getAltitude()*3.28f/1000);
					if (altitud>nivelant&&nivelant<18) {
						seconds=Utils.restar_horas(l.get(unid_altant).getTime(), l.get(i-1).getTime());
						roc[nivelant]=(int)((int)(l.get(i-1).getAltitude()-l.get(unid_altant).getAltitude())/(seconds/60.0)*3.28f);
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
			// An index of 0 means no descent was found, so a descent starting at the first fix is
			// ignored too.
			if (i>0&&l.size()>0) {
				long seconds=Utils.restar_horas(l.get(i).getTime(), l.get(l.size()-1).getTime());
				int altitud=(int)(l.get(i).getAltitude()-l.get(l.size()-1).getAltitude());
				retorno=(int)((int)altitud/(seconds/60.0)*3.28f);	
			}
			return retorno;
		}

		/**
		 * Returns the index of the first fix in a run of at least 3 intervals descending faster
		 * than 600 ft/min. The run must also have lasted more than 10 units and be within 15% of
		 * alt, which is in feet. Returns 0 if no such run exists.
		 */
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
				// The last pair of fixes is never examined.
				while (i<(l.size()-2)&&!fin) { 
					seconds=Utils.restar_horas(l.get(i).getTime(), l.get(i+1).getTime());
					ROD=(int)(((l.get(i).getAltitude()-l.get(i+1).getAltitude())*3.28f));
					ROD=(int)(ROD/(seconds/60.0));
					if (ROD>ROD_umbral) {
						consecutivos++;
					} else {
						consecutivos=0;
						t1=l.get(i).getTime();
					}
					if (consecutivos>=3 && Utils.restar_horas(t1, l.get(i).getTime())>10 &&  l.get(i).getAltitude()*3.28f>alt*0.85 &&  l.get(i).getAltitude()*3.28f<alt*1.15) {
						fin=true;
						indice=i-consecutivos+1;
					}
					i++;
				}
			}
			return indice;
		}

		/**
		 * Same rule for a climb start: faster than 300 ft/min, more than 5 units, within 10% of
		 * alt.
		 */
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
					ROD=(int)(((l.get(i+1).getAltitude()-l.get(i).getAltitude())*3.28f));
					ROD=(int)(ROD/(seconds/60.0));
					if (ROD>ROC_umbral) {
						consecutivos++;
					} else {
						consecutivos=0;
						t1=l.get(i).getTime();
					}
					if (consecutivos>=3 && Utils.restar_horas(t1, l.get(i).getTime())>5 &&  l.get(i).getAltitude()*3.28f>alt*0.9 &&  l.get(i).getAltitude()*3.28f<alt*1.1) {
						fin=true;
						indice=i-consecutivos+1;
					}			
					i++;
				}
			}
			return indice;
		}

		/**
		 * A climb ends after 3 intervals slower than 200 ft/min held for more than 8 units within
		 * 10% of alt.
		 */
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
					ROD=(int)(((l.get(i+1).getAltitude()-l.get(i).getAltitude())*3.28f));
					ROD=(int)(ROD/(seconds/60.0));
					if (ROD<ROC_umbral) { 
						consecutivos++;
					} else {
						consecutivos=0;
						t1=l.get(i).getTime();
					}
					if (consecutivos>=3 && Utils.restar_horas(t1, l.get(i).getTime())>8 &&  l.get(i).getAltitude()*3.28f>alt*0.9 &&  l.get(i).getAltitude()*3.28f<alt*1.1) {
						fin=true;
						indice=i-consecutivos+1;
					}			
					i++;
				}
			}
			return indice;
		}

		/**
		 * Drops the fixes before the first run of 3 intervals climbing faster than 300 ft/min. The
		 * run's first fix is kept.
		 */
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
					ROC=(int)(((l.get(i+1).getAltitude()-l.get(i).getAltitude())*3.28f));
					// Pairs with the same time are skipped so there is no division by zero, and
					// the run count is left unchanged.
					if (seconds!=0) {
						ROC=(int)(ROC/(seconds/60.0));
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
				// A view backed by l, which leaves out the last fix. If no run is found, it starts
				// at 0.
				retorno=l.subList(indice, l.size()-1);
			}

			return retorno;
		}

		/**
		 * Scans back from the last fix for 3 fixes in a row outside 10% of the given altitude.
		 * With 10 fixes where 9 to 6 are inside and 5, 4, 3 are outside, it stops with i = 2 and
		 * keeps fixes 0 to 4.
		 */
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
			// With 2 or fewer fixes, i stays 0 and the whole list is returned.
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
			int indice=0;
			long seconds;
			if (l.size()>2) {
				int i=l.size()-1;
				while (i>0&&!fin) { 
					seconds=Utils.restar_horas(l.get(i-1).getTime(), l.get(i).getTime());
					ROC=(int)(((l.get(i-1).getAltitude()-l.get(i).getAltitude())*3.28f));
					if (seconds!=0) {
						ROC=(int)(ROC/(seconds/60.0));
						if (ROC>ROD_umbral) {
							consecutivos++;
						} else {
							consecutivos=0;
						}
					}
					if (consecutivos>=3) {
						fin=true;
						indice+=3;
					}			
					i-- ;
				}
			}
			return l.subList(0, indice);
		}

		/**
		 * Needs the fragment attached, as it goes through getActivity().
		 */
		private boolean isMyServiceRunning() {
			ActivityManager manager = (ActivityManager) this.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (GPSLoggerService.class.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Keep in step with EnableFields; a field added to one belongs in the other.
		 */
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
			// All extras are sent as strings.
			i.putExtra("idflight", Integer.toString(idflight));
			i.putExtra("coordx", prefs.getString("locx", "37.29533"));
			i.putExtra("coordy", prefs.getString("locy", "-6.16250"));
			i.putExtra("bearing", prefs.getString("rwytakeoff", "27"));
			// A missing simactive setting means simulation mode.
			if (!prefs.getBoolean("simactive", true)) {
				i.putExtra("modo", "gps");
			} else {
				i.putExtra("modo", "sim");
				// In simulation the start altitude comes from simaltitude, and 0 when that is not
				// numeric.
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
	}
}
