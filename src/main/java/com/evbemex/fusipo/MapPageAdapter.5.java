package com.evbemex.fusipo;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public class MapPageAdapter extends FragmentPagerAdapter {

	
	public static class MiMapFragment extends SupportMapFragment {

		public static final int milestone_tope = 11;
		static String[] mileStonesNames = { "TRN1", "IAF1", "IF1", "FF1", "IAF2", "IF2", "FF2", "IAF3", "IF3", "FF3", "LDG" };
		static int[] mileStonesIndex = new int[milestone_tope];
		static int[] mileStonesBrg = new int[milestone_tope];
		
		static int closestPoint = 0;
		static int lastIdentified = 0;
		static double distanceRun = 0;
		static double distance2go = 0;
		static double distance2closest = 0;
		static double previousdistance2closest = 0;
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
		static SharedPreferences prefs;
		static SharedPreferences.Editor e;
		static MapDrawer m;
		static Algoritmos alg;
		
		LatLng IAFPoint1;
		LatLng IAFPoint2;
		LatLng IAFPoint3;
		LatLng IFpoint;
		LatLng FFpoint;
		double tramoIFFF=1;
		
		
		public static MiMapFragment newInstance(LatLng posicion) {
			MiMapFragment frag = new MiMapFragment();
			frag.mPosFija = posicion;
			// This relies on the outer static ctxt being set. The preferences, the template and
			// the milestone indices are static, so each new instance resets them for every
			// fragment.
			prefs = ctxt.getSharedPreferences("MyPreferences",
					ctxt.MODE_PRIVATE);
			e = prefs.edit();
			templatePolyline = new PolylineOptions();
			for (int i = 0; i < milestone_tope; i++) {
				mileStonesIndex[i] = 0;
			}
			
			return frag;
		}

		@Override
		public View onCreateView(LayoutInflater arg0, ViewGroup arg1,
				Bundle arg2) {
			View v = super.onCreateView(arg0, arg1, arg2);
			// getMap() returns null if Google Play Services are not available
			// on the device.
			initMap();

			return v;
		}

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
			// This uses the static pos, which must be set before the view is created.
			camera = new CameraPosition(pos,
					Algoritmos.determineZoom(), angulo, 0); 
			getMap().moveCamera(CameraUpdateFactory.newCameraPosition(camera));
			getMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			m = new MapDrawer(this.getMap());
		}

		public void updateCamera(int b) {
			CameraPosition cam = getMap().getCameraPosition();

			// Zoom and tilt are kept and only the bearing changes to b.
			CameraPosition micam = new CameraPosition(pos, (float) cam.zoom, (float) cam.tilt,
					b);
			getMap().moveCamera(
					CameraUpdateFactory.newCameraPosition(micam));
		}

		private void pintaAirspace() {
			double miRadio = 2;
			getMap().clear();
			String sRadio = prefs.getString("diameter", "4");
			if (Utils.valida_decimal(sRadio)) {
				miRadio = Double.parseDouble(sRadio) / 2d;

				// The "diameter" preference is halved to a radius and scaled by 1853; "4" draws a
				// circle of 3706. If the text fails validation, no circle is drawn and radio keeps
				// 2.
				m.drawCircle(pos, miRadio * 1853);
			}

			radio = miRadio;
		}

		public void drawAirplane(LatLng l, float b) {
			int miBearing = (int) b;
			PolylineOptions Pwings = new PolylineOptions();
			PolylineOptions Pfusselage = new PolylineOptions();
			PolylineOptions Ptail = new PolylineOptions();
			int nm = 150;
			LatLng center = l;
			// The nose sits 150 ahead, the tail 200 behind, the wingtips 200 to each side and the
			// tailplane 100 to each side of the tail.
			LatLng nose = m.calculateEndingGlobalCoordinates(
					MapDrawer.Ellipsoid.WGS84, center, miBearing, nm,null);
			LatLng tail = m.calculateEndingGlobalCoordinates(
					MapDrawer.Ellipsoid.WGS84, center, oppositeHeading(miBearing), nm + 50,null);
			int tmpHDG;
			// Headings are wrapped back into 0..360, and exactly 360 is left as is.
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

		public void drawSword(LatLng l, float b) {

			int i = (int) b;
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
			String retorno = mileStonesNames[currentMilestone];

			return retorno;
		}

		public int nextMilestone(int currentMilestone) {
			int i = currentMilestone + 1;
			boolean found = false;
			// Returns milestone_tope (11) when no later milestone has a nonzero index. That value
			// is not a valid index into the milestone arrays.
			while (i < milestone_tope && !found) {
				// An index of 0 counts as unset, so a milestone on template point 0 is never
				// found.
				if (mileStonesIndex[i] != 0) {
					found = true;
				}
				
				if (!found)
					i+=1; 
			}

			return i;

		}

		public int milestoneIndex(int currentMilestone) {
			int retorno = mileStonesIndex[currentMilestone];
			return retorno;
		}

		public int milestoneBearing(int currentMilestone) {
			int retorno = mileStonesBrg[currentMilestone];
			return retorno;
		}

		public double bearing2Follow() {
			double retorno;

			LatLng destino;
			// On the last template point the destination is the point itself.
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

		public double distance2Milestone(int currentIndex, int currentMileStone) {
			double retorno = 0.0d;
			PolylineOptions auxPolyline;
			// subList excludes the milestone's own point and throws if currentIndex is past the
			// milestone index.
			auxPolyline = new PolylineOptions().addAll(templatePolyline
					.getPoints().subList(currentIndex,
							mileStonesIndex[currentMileStone]));
			retorno = pathDistance(auxPolyline);
			return retorno;
		}

		public int closestPoint(LatLng p) {
			// Points 1,000,000 m or farther away are never chosen.
			double shortest = 1000000d;
			int retorno = 0;
			int i = 0;
			while (i < templatePolyline.getPoints().size()) {
				if (distanciaA(templatePolyline.getPoints().get(i), p) < shortest){
					// Only points within 35 indices of the previous closestPoint are considered,
					// so a part of the template far along the route cannot win just by passing
					// nearby. If no point qualifies, the result is 0.
					if (Math.abs(i-closestPoint)<35) {
					    shortest = distanciaA(templatePolyline.getPoints().get(i), p);
					    retorno = i;

				    }
				}
				
				i++;
			}
			// With "scanneractivated" off, the result is always 0.
			boolean jumptest = prefs.getBoolean("scanneractivated", true);

            if (!jumptest) {
            	retorno=0;
            }

			return retorno;
		}
		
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
				if (distanciaA(templatePolyline.getPoints().get(closestPoint +1), myPoint) >= 
					distanciaA(templatePolyline.getPoints().get(closestPoint -1), myPoint)) {
					retorno = closestPoint + 1;
				} else {
					retorno = closestPoint - 1;
				}
			}
						
			return retorno;
		}

		public double xTrack(LatLng myPoint) {
			double direccion = 0d;
			int signo = 1;
			closestPoint = closestPoint(myPoint);
           
			// añadimos un test para ver si la distancia es mayor o no que la med anterior
			
			if (distanciaA(myPoint, templatePolyline.getPoints().get(closestPoint)) <= previousdistance2closest) {
				
				
			} else {
			    // The metres between lastIdentified and the new closest point are subtracted from
			    // distance2go after conversion at 1853 m per unit.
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
			// A negative sign marks the case where my bearing is at or left of the route bearing,
			// plus the listed exception, and the difference is then wrapped into 0..360.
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
			// The cross-track value is the distance to the next point times the sine of the angle,
			// divided by 1853. At 1853 m with a 30 degree difference it is 0.5.
			direccion = signo
					* distanciaA(myPoint,siguiente)
					* Math.sin((Math.PI * diferencia) / 180)
					/ 1853d; 

			return direccion;
		}

		public void addPolyline(PolylineOptions p) {
			p.width(2);
			p.color(Color.BLUE);
			getMap().addPolyline(p);
		}

	}

	static DBAdapter db = null;
	static Context ctxt = null;
	static SharedPreferences prefs;
	static SharedPreferences.Editor e;
	static LatLng pos;
	static CdiView mycdiView;
	static CameraPosition camera;
	static double radio;

	public static class CdiView extends View {
		Paint paint = new Paint();
		public static Canvas canvas;
		int inicio_x;
		int inicio_y;
		int longEjex;
		int longEjey;
		int lastPointX;
		int lastPointY;
		int lastPointXred;
		int lastPointYred;
		List<Point> climbTemplate = new ArrayList<Point>();
		List<Point> climbFlight = new ArrayList<Point>();
		int tiempoMax;
		int alturaMax;

		
		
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
		
		public int tgtAltitude(double t) {
			int retorno = 0;
			int i = 0;
			boolean fin = false;
			
			while (i < climbTemplate.size()-1 && !fin){
				if (climbTemplate.get(i).y <= t && climbTemplate.get(i +1).y > t) {
					// Linear interpolation between neighbouring template points, where x holds
					// altitude and y holds time. With (1000, 0) and (3000, 100) and t = 50 the
					// result is 2000. If t is before the first point, at or after the last, or the
					// list has under two points, the result is 0.
					retorno = (int) (climbTemplate.get(i).x+ (double) ((climbTemplate.get(i +1).x - climbTemplate.get(i).x) * ((int) t -climbTemplate.get(i).y))/ (climbTemplate.get(i +1).y - climbTemplate.get(i).y));
				    fin=true;
				}
				i=i + 1;
			}
			
			return retorno;
		}

		public void addToClimbList(int altitude, double time){
			int minutos;
			int segundos;
			
			// Time arrives as minutes and seconds packed as mmss, and the seconds become
			// hundredths of a minute; 1230 gives 12 and 30, 30*10/6 = 50, so d = 1250. Integer
			// division truncates, so 45 s becomes 75 and 59 s becomes 98.
			minutos =(int) (time /100);
			segundos =(int) time-(minutos * 100);
			segundos = (int) segundos*10/6;
			double d = minutos*100 + segundos;
			
			Point point = new Point();

			point.set(altitude,  (int) d);
			
			climbFlight.add(point);
			
			// The target altitude is updated only once a canvas exists.
			if (canvas!= null) {
				setTgtalt(tgtAltitude(d));
			}
			
				
		}

		
		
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
		
		public void addPointgraph(int altitude, double time) {

			int mi_y = inicio_y + longEjey;
			int mi_x = inicio_x;
			// Time equal to tiempoMax*200 lands at inicio_x+longEjex, and altitude equal to
			// alturaMax*2000 lands at inicio_y.
			mi_x = mi_x + (int) (longEjex * time / (tiempoMax * 200));
			mi_y = mi_y - (int) ((double) altitude * longEjey / (alturaMax * 2000));
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(3);
			// Each segment starts at the previous point, so the first line starts from
			// lastPointX/Y, which are 0 until a point has been added.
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

		
		public void reLoad(int idf) {
			long mitiempo = 0;
			MapPageAdapter.db.open();
			Cursor c = MapPageAdapter.db.getLocationsCursor(idf);
			// tenemos que pasar a la lista de puntos roja cada uno de los
			// distintos track points de flightTrack

			 
			if (c != null && climbFlight.size() == 0 && idf != 0){
				// Rows load only when the cursor has rows, climbFlight is still empty and idf is
				// nonzero. The first row's timestamp is stored as "initialtime".
				if (c.getCount() > 0) {
					c.moveToFirst();
					mitiempo = c
							.getLong(c.getColumnIndex("GMTTIMESTAMP"));
					MapPageAdapter.e.putLong("initialtime", mitiempo);
					MapPageAdapter.e.commit();

					while (!c.isAfterLast()) {
						
						long localtime = c.getLong(c
								.getColumnIndex("GMTTIMESTAMP"));
						// Rows not later than the first timestamp are skipped, including the first
						// row itself. Altitude is scaled by 3.28 before it is stored.
						if (mitiempo < localtime) {
							addToClimbList((int) (c.getDouble(c
									.getColumnIndex("ALTITUDE")) * 3.28f), 
									Utils.restar_horas(mitiempo, localtime));}
						
						c.moveToNext();
					}
				}}
			
			
			// The database is closed on every path, including when nothing was loaded.
			MapPageAdapter.db.close();
		}

	}

}
