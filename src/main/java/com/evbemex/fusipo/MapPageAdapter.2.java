package com.evbemex.fusipo;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

public class MapPageAdapter extends FragmentPagerAdapter {

	static DBAdapter db;
	static int temperature;
	static SharedPreferences prefs;
	static SharedPreferences.Editor e;
	static String pilot;

	public static class Algoritmos {

		static int MAX;
		static DBAdapter db;
		static int[] id;
		static int[] rateofClimb;
		static int[] altura;
		static int[] score;
		static Context ctxG;

		public static int chosenTemplate(String airplane, String pilot, int fuel, int pax, int qnh,
                                         int temperature, int altitude) {
			int retorno = 0;

			// Preferences are created on first use from ctxG, which must already be set.
			if(prefs == null){
				prefs = ctxG.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
				e = prefs.edit();
			}

			String modo = prefs.getString("mode", "Choose from list below");
			if(airplane == null) {
				airplane = prefs.getString("airplane", "C182");
			}
			if(pilot == null) {
				pilot = prefs.getString("pilot", "SELF");
			}

			// The mode selects the strategy. An unrecognised mode returns 0.
			if (modo.equals("Choose from list below")) {
				// The stored template is "id/..."; parseInt throws if the id part is not numeric.
				retorno = Integer.parseInt(getIdFlight(prefs.getString("templateflight", "1")));
			}
			if (modo.equals("Best ROC in type")) {
				retorno = getBestROC(airplane, "");
			}
			if (modo.equals("Best ROC in type for pilot")) {
				retorno = getBestROC(airplane, pilot);
			}
			// A value of 0 means "not supplied" and is read from preferences. These values are
			// filled before the closest-conditions modes that use them.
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
				// The default here is the current value 0, so a missing preference gives 0.
				temperature = Integer.parseInt(prefs.getString("temperature", Integer.toString(temperature)));
			}
			if(altitude == 0){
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
		
		public static String getIdFlight(String flight){
			int i = 0;
			// Returns the text before the first "/", or the whole string when there is none.
			// Example: "12/x" gives "12".
			while(i < flight.length() && !flight.substring(i, i+1).equals("/")){
				i++;
			}
			return flight.substring(0, i);
		}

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
			int[] ROC = new int[18];
			if (c != null) {
				// The static arrays are reallocated on every query and hold one flight per index
				// i.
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
					altura[i] = Math.max(c.getInt(c.getColumnIndex("STOP1")), Math.max(
							c.getInt(c.getColumnIndex("STOP2")), c
									.getInt(c.getColumnIndex("STOP3"))));
					altura[i] = getAltitudeAffinity(altitudeloc, altura[i]);
					score[i] = getScore(fuelloc, c.getInt(c.getColumnIndex("FUEL")),
							paxloc, c.getInt(c.getColumnIndex("PAX")), qnhloc,
							c.getInt(c.getColumnIndex("QNH")), temperatureloc,
							c.getInt(c.getColumnIndex("TEMPERATURE")));
					// The strict comparison keeps the first flight when averages tie.
					if (calculatedROC > maxROC) {
						maxROC = calculatedROC;
						imaxROC = c.getInt(c.getColumnIndex("IDFLIGHT"));
					}
					c.moveToNext();
					i++;
				}
				sortByAffinity();
				
			}
			boolean fin = false;
			// After sorting, the first flight with a positive average climb wins. If none has one,
			// the highest raw average found in the loop is used.
			for(int j=0;j<id.length && !fin;j++){
				if(rateofClimb[j]>0){
					fin = true;
					retorno = id[j];
				}
			}
			if(retorno == 0){
				retorno = imaxROC;
			}
			return retorno;
		}
		
		/**
		 * Sorts all flights by altitude affinity, then re-sorts runs of equal affinity by score,
		 * then runs of equal score by rate of climb, all descending.
		 */
		public static void sortByAffinity(){
			sortByAffinityWork(0,MAX,"altura");
			
			// With no flights, reading altura[0] would throw.
			if(altura.length > 0){
				int ultimoValor = altura[0];
				int desde = 0;			
				for(int i=0;i<MAX;i++){
					if(altura[i] == ultimoValor && i != MAX-1){
					}else{
						if(i == MAX-1){
							sortByAffinityWork(desde,MAX,"score");
						}else{
							sortByAffinityWork(desde,i,"score");
						}
						desde = i;
						ultimoValor = altura[i];
					}
				}
				ultimoValor = score[0];
				desde = 0;			
				for(int i=0;i<MAX;i++){
					if(score[i] == ultimoValor && i != MAX-1){
					}else{
						if(i == MAX-1){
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
		 * disturb it. A picked entry is marked -1 in its copy, so keys are expected to be 0 or
		 * above.
		 */
		public static void sortByAffinityWork(int inicio, int fin, String vector){
			int mimaximo=-1;
			int elemento = 0;
			int[] id_local = new int[MAX];
			System.arraycopy(id, 0, id_local, 0, id.length);
			int[] rateofClimb_local = new int[MAX];
			System.arraycopy(rateofClimb, 0, rateofClimb_local, 0, rateofClimb.length);
			int[] altura_local = new int[MAX];
			System.arraycopy(altura, 0, altura_local, 0, altura.length);
			int[] score_local = new int[MAX];
			System.arraycopy(score, 0, score_local, 0, score.length);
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
				altura[i] = altura_local[elemento];
				score[i] = score_local[elemento];
				rateofClimb[i] = rateofClimb_local[elemento];
				id[i] = id_local[elemento];
				if(vector.equals("altura")){
					altura_local[elemento]=-1;
				}
				if(vector.equals("score")){
					score_local[elemento]=-1;
				}
				if(vector.equals("rateofClimb")){
					rateofClimb_local[elemento]=-1;
				}
				mimaximo = -1;
			}
		}

		/**
		 * Returns 100 when the wanted altitude is at most 5% above the template's highest stop,
		 * otherwise 0. Example: a stop of 10000 accepts up to 10500.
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
			// A non-numeric coefficient falls back to its default.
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
			// Example with default coefficients: current 100 fuel and 100 pax give (3000+7000)/100
			// = 100, and a template with 80 and 90 gives (2400+6300)/100 = 87. So peso = 85-13 =
			// 72. A density altitude gap of 2000 gives 15-3 = 12, for a score of 84.
			int peso = coef_load-Math.abs(((coef_fuel*mifuel+coef_pax*mipax)/100)-((coef_fuel*dbfuel+coef_pax*dbpax)/100));
			int current_DA = computeDA(miqnh,mitemperature);
			int template_DA = computeDA(dbqnh,dbtemperature);
			return peso+(coef_DA-Math.abs(((current_DA-template_DA)*coef_DA)/10000));
		}
		
		public static int computeDA(int qnh, int temperature){
			String altitudeText = QNH2Alt(Integer.toString(qnh));
			int altitudeFromQnh = 0;
			// A non-numeric result from QNH2Alt counts as 0.
			if(Utils.isNumeric(altitudeText)){
				altitudeFromQnh = Integer.parseInt(altitudeText);
			}
			int airfieldaltitude = Integer.parseInt(prefs.getString("airfieldaltitude","0"));
			// The "temperature" preference, default 15, is used here and stored in the shared
			// static field.
			MapPageAdapter.temperature = Integer.parseInt(prefs.getString("temperature","15"));
			// Example: altitudeFromQnh 2992, field 500 and temperature 25 give 0+500 plus 10*120,
			// which is 1700.
			int pa = (2992-altitudeFromQnh)*100+airfieldaltitude;
			return (pa+(MapPageAdapter.temperature-15)*120);
		}

		/**
		 * Returns the IDFLIGHT with the highest non-zero average climb, or 0 when there is none.
		 */
		public static int getBestROC(String airplanelocal, String pilotlocal) {
			db.open();
			Cursor c;
			int maxROC = 0;
			int imaxROC = 0;
			int retorno;
			if(pilot==null){
				pilot="";
			}
			if (pilot.equals("")) {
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
		 * Averages only non-zero levels, so levels without data do not lower the result. Example:
		 * 500, 400 and sixteen zeros give 450. All zeros give 0. The array needs at least 18
		 * entries.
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
				// Altitude is converted to feet by 3.28. Samples inside [initialAlt, endAlt] are
				// averaged, and reading stops at the first sample above endAlt, so rows are
				// expected in climbing order.
				if ((int)(alturaloc*3.28f) >= initialAlt
						&& (int)(alturaloc*3.28f) <= endAlt) {
					numerador = numerador + (int)speedloc;
					denominador++;
				}
				if ((int)(alturaloc*3.28f) > endAlt) {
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
		 * Levels 1 to 18 map to columns ROC1 to ROC18. Any other level returns 0.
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
		 * Fills time[i] (minutes per 1000 ft) and distance[i] for levels 1 to 18. Index 0 is
		 * unused, so the arrays need at least 19 entries. Filling stops at the first level with no
		 * climb rate, and later entries are left as they were.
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
				int speed = getAverageSpeed(idlocal, (i-1)*1000, i*1000);
				// Speeds outside 50 to 200 are replaced by the "climbspeed" preference.
				if(speed < 50 || speed > 200) {
                    speed = Integer.parseInt(prefs.getString("climbspeed","85"));
                    Log.d("warning","using default climbsepeed");
                }
				int roc = getAverageROC(idlocal, i);
				if(roc == 0){
					time[i] = 0;
					fin = true;
				}else{
					// Example: a climb rate of 500 gives 2 minutes, and a speed of 90 gives
					// 90*2/60 = 3.
					time[i] = 1000 / (double)roc;
					distance[i] = (speed*time[i])/60;
				}
				i++;
			} 
		}
		
		/**
		 * Level i covers altitudes from (i-1)*1000 to i*1000. A partial first level is weighted in
		 * tenths: alturaini 2500 gives i = 3 and 0.5*distance[3]. The last level is added only
		 * when it lies more than one level above the start.
		 */
		public static double totalDistanceToCeiling(double[] distance, int alturaini, int alturafin){
			int i= alturaini/1000+1;
			int fin = 0;
			double retorno = 0;
			if(alturaini%1000 != 0){
				retorno += (((alturaini-(i-1)*1000)/100)/10.0)*distance[i];
			}else{
				retorno += distance[i];
			}
			if(alturafin/1000+1 > alturaini/1000+2){
				fin = alturafin/1000+1;
				if(alturafin%1000 != 0){
					retorno += (((alturafin-(fin-1)*1000)/100)/10.0)*distance[fin];
				}
			}
			for(int j =i+1;j<fin;j++){
				retorno += distance[j];
				// A zero entry is replaced by the last non-zero distance below it.
				if(distance[j] == 0){
					retorno += getLastValidDistance(distance,j);
				}
			}
			return retorno;
		}

		/**
		 * Searches downward from i to 1, never reading index 0. Returns 0 when no positive entry
		 * is found.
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

	}

}
