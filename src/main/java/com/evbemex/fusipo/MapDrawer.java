package com.evbemex.fusipo;

import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws turn circles and arcs on a GoogleMap and computes destination points, bearings between
 * points and angle conversions.
 */
public class MapDrawer {
	private GoogleMap map;
	/**
	 * Mean earth radius in metres for the flat approximation in getPoint; the Sphere ellipsoid
	 * below uses the same value.
	 */
	private static int EARTH_RADIUS = 6371000;
	
	//Constructor. Su parametro es el mapa sobre el cual se va a dibujar
	public MapDrawer(GoogleMap mapa){
		this.map = mapa;		
	}
	
	/**
	 * Obtiene un punto a partir de un punto inicial, una distancia y un ángulo
	 * @param punto inicial
	 * @param distancia en metros del punto buscado desde el inicial
	 * @param rumbo ángulo en radianes, medido desde el este en sentido antihorario
	 * @return punto (LatLng) calculado
	 */
	static public LatLng getPoint( LatLng punto, double distancia, double rumbo) {

		// The angle is counter-clockwise from east, so cos gives the east offset and sin the north
		// offset; rumbo = PI/2 puts the whole distance north.
		double dx = distancia * Math.cos(rumbo);
		double dy = distancia * Math.sin(rumbo);

		double ilat = punto.latitude;
		double ilon = punto.longitude;

		// Radius of the parallel at this latitude. A degree of longitude shrinks with
		// cos(latitude), so at 60° this is about 3,185,500 m, half of EARTH_RADIUS.
		double latRadius = EARTH_RADIUS * Math.cos(ilat / 180.0 * Math.PI);

		// Metres become degrees on a flat local plane: 1000 m north adds 1000 / 6371000 rad, about
		// 0.009°. No wrapping of latitude or longitude is done here.
		ilat += (dy / EARTH_RADIUS / Math.PI * 180.0);
		ilon += (dx / latRadius / Math.PI * 180.0);

		return new LatLng(ilat, ilon);
	}
	
	
	/**
	 * Pinta un circulo teniendo en cuenta la curvatura del globo. 
	 * NO es el contorno el circulo, es una especie de polígono por supuesto.
	 * @param radioMetros en metros
	 */
	public Polygon drawCircle(LatLng center, double radioMetros){
		// One vertex per degree. The polygon closes itself, so the first point is not repeated.
		List<LatLng> puntos = new ArrayList<LatLng>();
		int totalPonts = 360;
		for (int i = 0; i < totalPonts; i++) {
			puntos.add(getPoint(center, radioMetros, i * 2 * Math.PI / totalPonts));
		}
			
		PolygonOptions poly = new PolygonOptions();		
		poly.addAll(puntos);
		poly.strokeWidth(5);
		poly.strokeColor(Color.WHITE);
		poly.geodesic(true);
		// The polygon is added to the map at once; the returned handle is the only way to change
		// or remove it.
		return map.addPolygon(poly);
	}
	
	/**
	 * Pinta un arco entre dos ángulos.
	 */
	public PolylineOptions drawArc(LatLng center, double radioMetros, double inicio, double fin){
		List<LatLng> puntos = new ArrayList<LatLng>();
		// The (int) cast applies to radioMetros alone. Radius 2000 m with sweep PI/2 gives 50 + 0
		// = 50 points; sweep 3PI/2 adds (int)1.5 * 180 = 180 more.
		int totalPonts = (int) radioMetros * 25 / 1000 + (int)(Math.abs(fin - inicio) / Math.PI) * 180 ; //es una forma de proporcionar más puntos a radios o ángulos mayores de viraje 
		//para el mismo intervalo entre puntos
		if (inicio <= fin)				
			for (int i = 0; i < totalPonts; i++) {
				if (inicio > fin)
					puntos.add(getPoint(center, radioMetros, inicio + i * (Math.PI * 2 - inicio) / (totalPonts / 2)));
				else
					puntos.add(getPoint(center, radioMetros, inicio + i * (fin - inicio) / totalPonts));
			}		
		// The wrap-around arc is built in two halves of totalPonts / 2 points: inicio up to 2PI,
		// then 0 up to fin. With fewer than 2 points neither loop runs.
		if (inicio > fin){
			for (int i = 0; i < totalPonts / 2; i++) 
				puntos.add(getPoint(center, radioMetros, inicio + i * (Math.PI * 2 - inicio) / (totalPonts / 2))); 
			for (int i = 0; i < totalPonts / 2; i++) 
				puntos.add(getPoint(center, radioMetros, i * fin / (totalPonts / 2)));
		}
			
		PolylineOptions poly = new PolylineOptions();		
		poly.addAll(puntos);		
		poly.geodesic(true);		
		return poly;
	}
	
	/**
	 * Calcula un viraje desde un punto inicial, indicando el rumbo inicial en grados, el sentido
	 * ("left" o "right") y su tamaño como fracción de vuelta completa
	 * @return PolylineOptions 
	 */
	public PolylineOptions drawTurn(LatLng point, int rumbo, double radio, String direccion, double valor){
		PolylineOptions p;
		LatLng centroViraje;
		// Keeps 360 - rumbo below 360 for a left turn, so heading 0 gives a start angle of 0
		// rather than 2PI.
		if (rumbo == 0) rumbo = 360;		
		double inicio = 0, fin = 0;
		int rumboCentro = rumbo;
		double valorRadianes = Math.PI * 2 * valor;
		// Buscamos el rumbo del centro del viraje
		if(direccion.equals("left"))
			rumboCentro = 180 - rumboCentro;
		else
			rumboCentro = -1 * rumboCentro;
		if (rumboCentro < 0) rumboCentro = 360 + rumboCentro;
		double rumboCentroRad = Deg2Rad(rumboCentro);
		centroViraje = getPoint(point, radio, rumboCentroRad);
		
		if (direccion.equals("left")){ //Va por el lado izquierdo, el punto de partida es el ángulo inicio
			// Seen from the centre, the aircraft sits opposite the centre direction, at -rumbo.
			// The left turn runs counter-clockwise from there.
			inicio = Deg2Rad(360-rumbo);
			fin = inicio + valorRadianes;
			// fin is wrapped into (0, 2PI], so drawArc takes its two-part path when it ends below
			// inicio.
			if (fin > Math.PI*2)
				fin = fin - Math.PI*2;			
		}
		if (direccion.equals("right")){ //Va por el lado derecho, el punto de partida es el ángulo fin
			// On a right turn the aircraft is at 180 - rumbo from the centre and moves clockwise.
			// That angle becomes the arc end, and the arc is laid counter-clockwise back from it.
			fin = 180 - rumbo;
			if (fin < 0)
				fin = fin + 360;
			fin = Deg2Rad((int)fin);			
			// An end angle of 0 becomes 2PI so that fin - valorRadianes stays non-negative for
			// sweeps up to one turn.
			if (fin == 0)
				fin = Math.PI * 2;				
			inicio = fin - valorRadianes;
			if (inicio < 0)
				inicio = inicio + Math.PI * 2;
		}
		p = this.drawArc(centroViraje, radio, inicio, fin);
		return p;
		
	}
	
	
	/**
	 * Convierte grados decimales en Radianes
	 */
	
	public double Deg2Rad(int grados){		
		return (grados * Math.PI / 180);
	}
	
	public static double Deg2Rad(double grados){		
		return (grados * Math.PI / 180);
	}
	
	public double Rad2Deg(double radianes){
		return (radianes * 180 / Math.PI);
	}
		
	/**
	 * Convierte Radianes a una fracción entre 0 y 1, siendo por tanto 0.5 PI
	 */
	public double Rad2Fraction(double radianes){
		return (radianes / (Math.PI*2));
	}
	
	/**
	 * Convierte un ángulo desde entre 0-360 en un ángulo sobre el eje X tal cual tiene
	 * Eso significa que sumando o restando las unidades correspondientes se ajusta el ángulo a
	 * los valores permitidos
	 */
	public static double Bearing2Angle(double ang){
		double aux = ang;
		aux = aux + 180;
		// Only one 360 is taken off, so inputs up to 720 are reduced.
		if (ang>=360) ang = ang - 360;
		aux = ((-1) * ang) + 90;
		if (aux<0) aux = 360 + aux;
		return aux;
	}
	
	/**
	 * Obtener el rumbo a la radioayuda desde una posición concreta
	 */
	public static double QDM(LatLng radioayuda, LatLng ubicacion){
		// The provider name is only a label; these Locations carry just the coordinates set below.
		Location ubi = new Location("particular");
		Location est = new Location("particular");
		ubi.setLatitude(ubicacion.latitude);
		ubi.setLongitude(ubicacion.longitude);
		est.setLatitude(radioayuda.latitude);
		est.setLongitude(radioayuda.longitude);
		double mibearing;
		mibearing = ubi.bearingTo(est);
		// Location.bearingTo returns -180..180, so negative values are moved into 0..360.
		if (mibearing<0) mibearing = 360 + mibearing;
		if (mibearing >= 360) mibearing = mibearing - 360;
		
		return mibearing;
		
	}
	
	/**
	 * Obtener el rumbo de la radioayuda a la posición concreta
	 */
	public static double QDR(LatLng radioayuda, LatLng ubicacion){
		Location ubi = new Location("particular");
		Location est = new Location("particular");
		ubi.setLatitude(ubicacion.latitude);
		ubi.setLongitude(ubicacion.longitude);
		est.setLatitude(radioayuda.latitude);
		est.setLongitude(radioayuda.longitude);
		double mibearing;
		mibearing = est.bearingTo(ubi);
		if (mibearing<0) mibearing = 360 + mibearing;
		if (mibearing >= 360) mibearing = mibearing - 360;
		
		return mibearing;
		
	}
	
	/**
	 * Obtener el siguiente punto a uno dado, cuando se sigue una circunferencia
	 */
	public static LatLng nextPointCircle (LatLng actual, double radio, double angulo, String direccion ){
		LatLng retorno;
		// Half a degree, PI / 360.
		double distanciaAngular = 0.008726646259971648; //medio grado en radianes
		if (direccion.equals("left")){
			angulo += distanciaAngular;
		}
		else{
			angulo -= distanciaAngular;
		}
		// Wraps the advanced angle back into [0, 2PI).
		if (angulo >= Math.PI*2) angulo = angulo - (Math.PI*2);
		if (angulo < 0) angulo = angulo + (Math.PI*2);
		retorno = getPoint(actual,radio, angulo);
		return retorno;
		
	}
	 
	/**
	 * Immutable ellipsoid with b = a(1 - f). For WGS84, f ≈ 0.0033528 and b ≈ 6356752.3 m.
	 */
	public static class Ellipsoid {
	    /**
	     * Ellipsoid parameters for the WGS84 Ellipsoid, units = (meters, meters, none )
	     */
	    public static final Ellipsoid WGS84 = fromAAndInverseF(6378137, 298.257223563);

	    /**
	     * Ellipsoid parameters for the GRS 1980 Ellipsoid, units = (meters, meters, none )
	     */
	    public static final Ellipsoid GRS80 = fromAAndInverseF(6378137,298.257222101);

	    /**
	     * Ellipsoid parameters for the GRS 1967 Ellipsoid, units = (meters, meters, none )
	     */
	    public static final Ellipsoid GRS67 = fromAAndInverseF(6378160, 298.25);

	    /**
	     * Ellipsoid parameters for the ANS Ellipsoid, units = (meters, meters, none )
	     */
	    public static final Ellipsoid ANS = fromAAndInverseF(6378160, 298.25);


	    /**
	     * Ellipsoid parameters for the WGS72 Ellipsoid, units = (meters, meters, none )
	     */
	    public static final Ellipsoid WGS72 = fromAAndInverseF(6378135, 298.26);

	    /**
	     * Ellipsoid parameters for the Clarke 1858 Ellipsoid, units = (meters, meters, none )
	     */
	    public static final Ellipsoid Clarke1858 = fromAAndInverseF(6378293.6450, 294.26);

	    /**
	     * Ellipsoid parameters for the Clarke 1880 Ellipsoid, units = (meters, meters, none )
	     */
	    public static final Ellipsoid Clarke1880 = fromAAndInverseF(6378249.1450, 293.465);

	    /**
	     * Ellipsoid parameters for the Spherical Earth, units = (meters, meters, none ), f==0.
	     */
	    public static final Ellipsoid Sphere = fromAAndF(6371000,0);

	    public static Ellipsoid fromAAndInverseF(double semiMajorAxis, double inverseFlattening) {
	        double flattening = 1/inverseFlattening;
	        double semiMinorAxis = (1-flattening)*semiMajorAxis;
	        return new Ellipsoid(semiMajorAxis, semiMinorAxis, flattening, inverseFlattening);
	    }

	    public static Ellipsoid fromAAndF(double semiMajorAxis, double flattening) {
	        // A flattening of 0, as for Sphere, gives an inverse flattening of Infinity in double
	        // arithmetic, with no exception.
	        double inverseFlattening = 1/flattening;
	        double semiMinorAxis = (1-flattening)*semiMajorAxis;
	        return new Ellipsoid(semiMajorAxis, semiMinorAxis, flattening, inverseFlattening);
	    }

	    private final double mSemiMajorAxis;
	    private final double mSemiMinorAxis;
	    private final double mFlattening;
	    private final double mInverseFlattening;

	    private Ellipsoid(double semiMajorAxis, double semiMinorAxis, double flattening, double inverseFlattening) {
	        mSemiMajorAxis = semiMajorAxis;
	        mSemiMinorAxis = semiMinorAxis;
	        mFlattening = flattening;
	        mInverseFlattening = inverseFlattening;
	    }

	    /**
	     * Major Axis radius in meters
	     * @return length of Semi Major Axis in meters.
	     */
	    public double getSemiMajorAxis() {
	        return mSemiMajorAxis;
	    }

	    /**
	     * Minor Axis radius in meters
	     * @return length of Semi Minor Axis in meters
	     */
	    public double getSemiMinorAxis() {
	        return mSemiMinorAxis;
	    }

	    /**
	     * Dimensionless Flattening
	     * @return Flattening of ellipsoid.
	     */
	    public double getFlattening() {
	        return mFlattening;
	    }

	    /**
	     * Dimensionless Inverse Flattening
	     * @return InverseFlattening of ellipsoid.
	     */
	    public double getInverseFlattening() {
	        return mInverseFlattening;
	    }
	}
	
	/**
	 * Vincenty direct solution of geodesics on the ellipsoid.
	 *
	 * @param reference ellipsoid used
	 * @param inicio start point
	 * @param startBearing initial bearing in degrees
	 * @param distanceInMeters distance along bearing
	 * @param finalBearing if not null and not empty, receives the final bearing in degrees
	 * @return end point
	 */

	public LatLng calculateEndingGlobalCoordinates(Ellipsoid reference, LatLng inicio, 
			double startBearing, double distanceInMeters, double[] finalBearing) {
		  double lat = Deg2Rad(inicio.latitude);
		  double brng = Deg2Rad(startBearing);
		  double dist = distanceInMeters;
	
		  double a = reference.getSemiMajorAxis(), b = reference.getSemiMinorAxis(), f = reference.getFlattening();
		  double aSquared = a * a;
		  double bSquared = b * b;
		  double f2 = reference.getFlattening();
		
		  double phi1 = lat;
		  double alpha1 = brng;
		  double cosAlpha1 = Math.cos(alpha1);
		  double sinAlpha1 = Math.sin(alpha1);
		  double s = dist;
		  // Reduced latitude on the auxiliary sphere.
		  double tanU1 = (1 - f2) * Math.tan(phi1);
		  double cosU1 = 1 / Math.sqrt((1 + tanU1 * tanU1)), sinU1 = tanU1 * cosU1;
		  double sigma1 = Math.atan2(tanU1, cosAlpha1);
		  double sinAlpha = cosU1 * sinAlpha1;
		  double sin2Alpha = sinAlpha * sinAlpha;
		  double cos2Alpha = 1 - sin2Alpha;
		  double uSquared = (aSquared - bSquared) * cos2Alpha / bSquared;
		  double A = 1 + (uSquared / 16384) * (4096 + uSquared * (-768 + uSquared * (320 - 175 * uSquared)));
		  double B = (uSquared / 1024) * (256 + uSquared * (-128 + uSquared * (74 - 47 * uSquared)));
	
		  // Starts at sigma = s / (bA) and iterates until sigma changes by less than 1e-13 rad.
		  double sigma = s / (b * A), sigmaPrime = 2 * Math.PI;
		  do {
			    double cos2SigmaM = Math.cos(2 * sigma1 + sigma);
			    double cos2SigmaM_Squared = cos2SigmaM * cos2SigmaM;
			    double sinSigma = Math.sin(sigma);
			    double cosSignma = Math.cos(sigma);
			    double deltaSigma = B
			            * sinSigma
			            * (cos2SigmaM + (B / 4)
			                    * (cosSignma * (-1 + 2 * cos2SigmaM_Squared) - (B / 6) * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma)
			                            * (-3 + 4 * cos2SigmaM_Squared)));
			    sigmaPrime = sigma;
			    sigma = s / (b * A) + deltaSigma;
		  } while (Math.abs(sigma - sigmaPrime) >= 1e-13);
	
		// Recomputed from the converged sigma; the loop copies are out of scope here.
		double cos2SigmaM = Math.cos(2 * sigma1 + sigma);
		double cos2SigmaM_Squared = cos2SigmaM * cos2SigmaM;
		double cosSigma = Math.cos(sigma);
		double sinSigma = Math.sin(sigma);
		double phi2 = Math.atan2(sinU1 * cosSigma + cosU1 * sinSigma * cosAlpha1,
		                (1 - f2)
		                        * Math.sqrt(Math.pow(sinAlpha, 2)
		                                + Math.pow(sinU1 * sinSigma - cosU1 * cosSigma * cosAlpha1, 2)));
	
		double lambda = Math.atan2(sinSigma * sinAlpha1, cosU1 * cosSigma - sinU1 * sinSigma * cosAlpha1);
		double C = (f / 16) * cos2Alpha * (4 + f * (4 - 3 * cos2Alpha));
		double L = lambda - (1 - C) * f * sinAlpha
		        * (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM_Squared)));
	
		double alpha2 = Math.atan2(sinAlpha, -sinU1 * sinSigma + cosU1 * cosSigma * cosAlpha1);
		double lat2 = Rad2Deg(phi2);
		// The longitude change is added without wrapping into [-180, 180].
		double lng2 = inicio.longitude + Rad2Deg(L);
		// The final bearing is in degrees in [-180, 180], as given by atan2.
		if (finalBearing != null && finalBearing.length > 0)
			finalBearing[0] = Rad2Deg(alpha2);
		return new LatLng(lat2, lng2);
	}
	
}
