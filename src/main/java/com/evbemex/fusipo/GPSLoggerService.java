/*
 * A foreground-less Android service logs a flight track as rows of the LOCATION_POINTS table in
 * the SQLite database "fusipo". In normal mode, GPS fixes arrive through MyLocationListener and
 * are stored once their accuracy passes minAccuracyMeters. In "sim" mode, real fixes are ignored.
 * Instead, orientation-sensor events, at most one per second, tilt the bearing and climb rate, and
 * calculateNewLocation advances the last position along an ellipsoidal geodesic before the row is
 * inserted. onCreate registers the listeners and creates the table, and the handlers then depend
 * on the fields that onStartCommand fills from the intent extras.
 */
package com.evbemex.fusipo;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Android calls onCreate once before the first onStartCommand. The service is also its own
 * orientation-sensor listener, so onSensorChanged runs on the service instance and shares its
 * fields with the inner location listener.
 */
public class GPSLoggerService extends Service implements SensorEventListener {

	/**
	 * Static, so every instance and the inner listener read one flag that gates all the debug
	 * toasts.
	 */
	private static boolean showingDebugToast = false;
	private MapDrawer m;
	private SharedPreferences prefs;
	private SharedPreferences.Editor e;
	private SQLiteDatabase db;
	private LocationListener locationListener;
	/**
	 * Set at the end of startLoggerService and cleared in onDestroy. The simulated insert in
	 * onSensorChanged requires it to be true.
	 */
	private boolean serviceRunning;
	private boolean in_flight;
	private NotificationManager mNM;
	/**
	 * Starts at 0, so the first onStatusChanged call with any nonzero status shows a toast.
	 */
	private int lastStatus = 0;
	/**
	 * In sim mode this object is the dead-reckoning state. calculateNewLocation mutates and
	 * returns this same instance on every tick.
	 */
	private Location lastPosition = new Location("particular");
	/**
	 * bearing is in degrees and starts at ten times the "bearing" extra. altitude starts as the
	 * "altitude" extra divided by Utils.pies and is truncated to int.
	 */
	private int bearing,altitude, speed, roc, simrate, idflight, groundError;
	private String modo;
	private double coordx, coordy;
	/**
	 * Time of the last sensor event that was acted on. It throttles onSensorChanged to one update
	 * per 1000 ms.
	 */
	private long lastTime4sensor;
	private SensorManager mSensorManager;
	private Sensor mOrientation;
	/**
	 * Set from pitch in onSensorChanged and read in calculateNewLocation. A positive value raises
	 * altitude and a negative value lowers it.
	 */
	private double climbCoef;
	private float first_azimuth;
	/**
	 * Time of the previous calculateNewLocation call. The elapsed time since it scales both the
	 * distance and the altitude step.
	 */
	private long last_time;
	private LocationManager lm;
	private static final String tag = "GPSLoggerService";
	public static final String DATABASE_NAME = "fusipo";
	public static final String TRIPS_TABLE_NAME = "TRIPS";
	public static final String POINTS_TABLE_NAME = "LOCATION_POINTS";
	/**
	 * Prints at most seven digits after the decimal point, for example 40.4167754. It is used only
	 * in the debug toasts.
	 */
	private final DecimalFormat sevenSigDigits = new DecimalFormat("0.#######");
	/**
	 * Fourteen digits with no separators, for example 20240131235959. It formats in the default
	 * zone, which is why callers shift the calendar back by the zone offset first.
	 */
	private final DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private static long minTimeMillis = 1000; // This is the time in milliseconds
											// before the Activity is notified
											// of another location probe
	private static long minDistanceMeters = 10; // This is the distance in meters
										// before the Activity is notified of
										// another location probe
	private static float minAccuracyMeters = 35; // This is the minimum accuracy
													// needed for a location
													// before the Activity is
													// notified of another
													// location probe
	public static void setMinTimeMillis(long _minTimeMillis) {
		minTimeMillis = _minTimeMillis;
	}

	public static long getMinTimeMillis() {
		return minTimeMillis;
	}

	public static void setMinDistanceMeters(long _minDistanceMeters) {
		minDistanceMeters = _minDistanceMeters;
	}

	public static long getMinDistanceMeters() {
		return minDistanceMeters;
	}

	public static float getMinAccuracyMeters() {
		return minAccuracyMeters;
	}

	public static void setMinAccuracyMeters(float minAccuracyMeters) {
		GPSLoggerService.minAccuracyMeters = minAccuracyMeters;
	}

	public static void setShowingDebugToast(boolean _showingDebugToast) {
		showingDebugToast = _showingDebugToast;
	}

	public static boolean isShowingDebugToast() {
		return showingDebugToast;
	}

	/**
	 * Reads the preferences, registers for GPS and orientation updates, and ensures the table
	 * exists. It runs once from onCreate, before any intent extras are known.
	 */
	private void startLoggerService() {
		prefs = this.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		e = prefs.edit();
		long sampling;
		// The preference holds seconds as a string. The default "2" gives minTimeMillis = 2000 ms,
		// and a non-numeric value falls back to the same 2.
		String Ssampling = prefs.getString("sampling", "2");
		if (Utils.isNumeric(Ssampling)){
			sampling = Long.parseLong(Ssampling);
		} else{
			sampling = 2;
		}
		setMinTimeMillis(1000*sampling);
		
		String SgroundError = prefs.getString("grounderror", "0");
		if (Utils.isNumeric(SgroundError)){
			// The "grounderror" preference is divided by Utils.pies and truncated. The result is
			// added to every real fix's altitude before it is stored.
			this.groundError = (int) (Integer.parseInt(SgroundError) / Utils.pies);
		} else {
			this.groundError = 0;
		}

		// register for gps-location updates...
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new MyLocationListener();
		// The current static minTimeMillis and minDistanceMeters are passed by value here. Setting
		// them again later, as sim mode does, does not change this registration.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMillis, minDistanceMeters, locationListener);
		// This leaves db non-null, which the finally blocks in both insert paths rely on when they
		// call db.isOpen().
		initDatabase();
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    	// SENSOR_DELAY_NORMAL delivers events far more often than once a second. onSensorChanged
    	// discards the extras with its own 1000 ms check.
    	mSensorManager.registerListener(this, 
    			mOrientation,
    			SensorManager.SENSOR_DELAY_NORMAL);
		serviceRunning = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		// Every extra is a string parsed to a number. A missing or non-numeric extra throws from
		// parseInt or parseDouble before any field after it is set.
		this.idflight = Integer.parseInt(intent.getStringExtra("idflight"));
		this.modo = intent.getStringExtra("modo");
		this.coordx = Double.parseDouble(intent.getStringExtra("coordx"));
		this.coordy = Double.parseDouble(intent.getStringExtra("coordy"));
		// The extra is multiplied by 10 and then used directly as degrees in the geodesic
		// calculation.
		this.bearing = (Integer.parseInt(intent.getStringExtra("bearing")) * 10);
		this.speed = Integer.parseInt(intent.getStringExtra("speed"));
		this.simrate = Integer.parseInt(intent.getStringExtra("simrate"));
		this.roc = Integer.parseInt(intent.getStringExtra("roc"));
		this.altitude = (int) (Integer.parseInt(intent.getStringExtra("altitude")) / Utils.pies);
		this.climbCoef = 0.0;
		this.first_azimuth = 0.0f;
		Toast.makeText(GPSLoggerService.this, Integer.toString(this.idflight), Toast.LENGTH_SHORT).show();
		// Sim mode seeds lastPosition with coordx as latitude and coordy as longitude. It also
		// sets the static sampling values to 0 m and 1000 ms.
		if (this.modo.equals("sim")) {
			minDistanceMeters = 0;
			setMinTimeMillis(1000);
			lastPosition.setLatitude(coordx);
			lastPosition.setLongitude(coordy);
			lastPosition.setBearing(bearing);
		}
		// Both clocks restart here, so the first sensor tick and the first simulated step measure
		// from the start command rather than from onCreate.
		lastTime4sensor = System.currentTimeMillis();
		last_time = System.currentTimeMillis();
		// We want this service to continue running until it is explicitly
		// stopped, so it is restarted with its own intent redelivered.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Listener registration and table creation must happen before showNotification and before
		// any start command delivers the flight parameters.
		startLoggerService();

		showNotification();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Both listeners are removed so that no GPS fix or sensor event reaches the handlers after
		// the service is gone.
		shutdownLoggerService();
		serviceRunning = false;
	}

	private void shutdownLoggerService() {
		lm.removeUpdates(locationListener);
		mSensorManager.unregisterListener(this);
	}

	private void showNotification() {
		// The PendingIntent to launch our activity if the user selects this
		// notification
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, GPSLoggerService.class), 0);
	}

	// This is the object that receives interactions from clients.
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Class for clients to access. Because we know this service always runs in
	 * the same process as its clients, we don't need to deal with IPC.
	 */
	public class LocalBinder extends Binder {
		/**
		 * Returns the outer service itself, so a bound client calls its public methods directly on
		 * the same object.
		 */
		GPSLoggerService getService() {
			return GPSLoggerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	
	public class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {
			// Null fixes are skipped, and in sim mode every real GPS fix is ignored because
			// positions come only from calculateNewLocation.
			if (null != loc && !modo.equals("sim")) {
				boolean pointIsRecorded = false;
				try {
					// A fix without an accuracy value, or with accuracy above minAccuracyMeters
					// (35 m by default), is not stored and only triggers the "not accurate enough"
					// toast.
					if (loc.hasAccuracy()
							&& loc.getAccuracy() <= minAccuracyMeters) {
						pointIsRecorded = true;
						GregorianCalendar greg = new GregorianCalendar();
						TimeZone tz = greg.getTimeZone();
						// Subtracts the zone offset from local time so that the formatted string
						// reads as GMT. With an offset of +2 h, getOffset returns 7200000 ms, so
						// the calendar moves back 7200 s.
						greg.add(GregorianCalendar.SECOND, (tz.getOffset(System.currentTimeMillis())/1000) * -1);
						StringBuffer queryBuf = new StringBuffer();
						queryBuf.append("INSERT INTO LOCATION_POINTS (IDFLIGHT, GMTTIMESTAMP , LATITUDE, LONGITUDE, ALTITUDE,ACCURACY, SPEED, BEARING) VALUES (");
						queryBuf.append(Integer.toString(idflight));
						queryBuf.append(",'");
						queryBuf.append(timestampFormat.format(greg.getTime()));
						queryBuf.append("',");
						queryBuf.append(loc.getLatitude());
						queryBuf.append(",");
						queryBuf.append(loc.getLongitude());
						queryBuf.append(",");
						// Missing altitude, speed or bearing values are written as the SQL literal
						// NULL instead of a number. Stored altitude includes groundError.
						queryBuf.append(loc.hasAltitude()?loc.getAltitude() + groundError:"NULL");
						queryBuf.append(",");
						queryBuf.append(loc.hasAccuracy()?loc.getAccuracy():"NULL");
						queryBuf.append(",");
						// Location speed is converted with Utils.ms2knot before it is stored. Sim
						// rows store the speed field unconverted.
						queryBuf.append(loc.hasSpeed()?loc.getSpeed()*Utils.ms2knot:"NULL");
						queryBuf.append(",");
						queryBuf.append(loc.hasBearing()?loc.getBearing():"NULL");

						queryBuf.append(");");
						Log.i(tag, queryBuf.toString());
						
						// Each stored point opens its own database handle, and the finally block
						// closes it again.
						db = openOrCreateDatabase(DATABASE_NAME,SQLiteDatabase.OPEN_READWRITE, null);
						db.execSQL(queryBuf.toString());
					}
				} catch (Exception e) {
					Log.e(tag, e.toString());
				} finally {
					// Also reached when the accuracy check failed. In that case db is the handle
					// left closed by an earlier call, so nothing is closed twice.
					if (db.isOpen())
						db.close();
				}

				if (pointIsRecorded) {
					if (GPSLoggerService.isShowingDebugToast()) {
						Toast.makeText(
								GPSLoggerService.this.getBaseContext(),
								"Location stored: \nLat: "
										+ sevenSigDigits.format(loc
												.getLatitude())
										+ " \nLon: "
										+ sevenSigDigits.format(loc
												.getLongitude())
										+ " \nAlt: "
										+ (loc.hasAltitude() ? loc
												.getAltitude() + "m" : "?")
										+ " \nAcc: "
										+ (loc.hasAccuracy() ? loc
												.getAccuracy() + "m" : "?"),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (GPSLoggerService.isShowingDebugToast()) {
						Toast.makeText(
								GPSLoggerService.this.getBaseContext(),
								"Location not accurate enough: \nLat: "
										+ sevenSigDigits.format(loc
												.getLatitude())
										+ " \nLon: "
										+ sevenSigDigits.format(loc
												.getLongitude())
										+ " \nAlt: "
										+ (loc.hasAltitude() ? loc
												.getAltitude() + "m" : "?")
										+ " \nAcc: "
										+ (loc.hasAccuracy() ? loc
												.getAccuracy() + "m" : "?"),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (GPSLoggerService.isShowingDebugToast()) {
				Toast.makeText(GPSLoggerService.this.getBaseContext(),
						"onProviderDisabled: " + provider, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (GPSLoggerService.isShowingDebugToast()) {
				Toast.makeText(GPSLoggerService.this.getBaseContext(),
						"onProviderEnabled: " + provider, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			String showStatus = null;
			if (status == LocationProvider.AVAILABLE) {
				showStatus = "Available";
			}
			if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
				showStatus = "Temporarily Unavailable";
			}
			if (status == LocationProvider.OUT_OF_SERVICE) {
				showStatus = "Out of Service";
			}
			// Toasts only on a change of status. Codes other than the three constants leave
			// showStatus null.
			if (status != lastStatus && GPSLoggerService.isShowingDebugToast()) {
				Toast.makeText(GPSLoggerService.this.getBaseContext(),
						"new status: " + showStatus, Toast.LENGTH_SHORT).show();
			}
			lastStatus = status;
		}
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// With the orientation sensor, values[1] is pitch and values[2] is roll, in degrees.
		float pitch_angle = event.values[1]; 
		float roll_angle = event.values[2];
		
		long elapsedMilliSeconds = System.currentTimeMillis() - lastTime4sensor;
		// Events arriving within 1000 ms of the last handled one are dropped, so each adjustment
		// below applies at most once a second.
		if (elapsedMilliSeconds >= 1000) {
			lastTime4sensor = System.currentTimeMillis();
			// Roll turns the bearing by a step that grows with the bank angle, and |roll| ≤ 5
			// leaves it unchanged. For example, roll 20 lowers the bearing by 2° per second, and
			// roll -50 raises it by 6°.
			if (roll_angle>5 && roll_angle <15){
				this.bearing = this.bearing - 1;
			}
			if (roll_angle>=15 && roll_angle <30){
				this.bearing = this.bearing - 2;
			}
			if (roll_angle>=30 && roll_angle <45){
				this.bearing = this.bearing - 3;
			}
			if (roll_angle>=45 && roll_angle <60){
				this.bearing = this.bearing - 6;
			}
			if (roll_angle>60){
				this.bearing = this.bearing - 10;
			}
			if (roll_angle<-5 && roll_angle >-15){
				this.bearing = this.bearing + 1;
			}
			if (roll_angle<=-15 && roll_angle >-30){
				this.bearing = this.bearing + 2;
			}
			if (roll_angle<=-30 && roll_angle >-45){
				this.bearing = this.bearing + 3;
			}
			if (roll_angle<=-45 && roll_angle >-60){
				this.bearing = this.bearing + 6;
			}
			if (roll_angle<-60){
				this.bearing = this.bearing + 10;
			}
			
			// Nose-down pitch (negative) gives a positive climbCoef, and nose-up pitch gives a
			// negative one. For example, pitch -13 gives 0.85, and pitch 11 gives -2.0.
			if (pitch_angle>-5 && pitch_angle < 5){
				this.climbCoef = 0.0;
			}
			if (pitch_angle<-5 && pitch_angle >-10){
				this.climbCoef = 0.7;
			}
			if (pitch_angle<=-10 && pitch_angle >-12){
				this.climbCoef = 0.7;
			}
			if (pitch_angle<=-12 && pitch_angle >-15){
				this.climbCoef = 0.85;
			}
			if (pitch_angle<=-15){
				this.climbCoef = 1.0;
			}
			
			if (pitch_angle>5 && pitch_angle < 10){
				this.climbCoef = -1.0;
			}
			
			if (pitch_angle>=10 && pitch_angle < 12){
				this.climbCoef = -2.0;
			}
			
			if (pitch_angle>=12){
				this.climbCoef = -3.0;
			}
			//*** FUSIPO *** If service is running and it is a simulation...
			if (modo.equals("sim")) { 
				// The new position is computed on every throttled tick, even when the insert below
				// is skipped. The simulated position therefore keeps advancing regardless of
				// in_flight.
				Location newLoc = calculateNewLocation();
				GregorianCalendar greg = new GregorianCalendar();
				TimeZone tz = greg.getTimeZone();
				greg.add(GregorianCalendar.SECOND, (tz.getOffset(System.currentTimeMillis())/1000) * -1);
				StringBuffer queryBuf = new StringBuffer();
				queryBuf.append("INSERT INTO LOCATION_POINTS (IDFLIGHT, GMTTIMESTAMP , LATITUDE, LONGITUDE, ALTITUDE,ACCURACY, SPEED, BEARING) VALUES (");
				queryBuf.append(Integer.toString(idflight));
				queryBuf.append(",'");
				queryBuf.append(timestampFormat.format(greg.getTime()));
				queryBuf.append("',");
				queryBuf.append(newLoc.getLatitude());
				queryBuf.append(",");
				queryBuf.append(newLoc.getLongitude());
				queryBuf.append(",");
				queryBuf.append(newLoc.hasAltitude()?newLoc.getAltitude():"NULL");
				queryBuf.append(",");
				queryBuf.append(newLoc.hasAccuracy()?newLoc.getAccuracy():"NULL");
				queryBuf.append(",");
				queryBuf.append(newLoc.hasSpeed()?newLoc.getSpeed():"NULL");
				queryBuf.append(",");
				queryBuf.append(newLoc.hasBearing()?newLoc.getBearing():"NULL");
				queryBuf.append(");");

				// Rows are written only while the shared preference "in_flight" is true and the
				// service has not been destroyed.
				in_flight = prefs.getBoolean("in_flight", false);
				try {
					if (in_flight && serviceRunning) {
						db = openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
						db.execSQL(queryBuf.toString());
					}
				} catch (Exception e) {
					Log.e(tag, e.toString());
				} finally {
					if (db.isOpen())
						db.close();
				}
			}
		}

		
	}
	/**
	 * Advances lastPosition by the distance flown since the previous call, at the current bearing,
	 * speed, climb rate and simrate.
	 */
	public Location calculateNewLocation(){	//*** fusipo *** Recalculate all position-related values
		//Lets calculate the distance.
		long elapsedMilliSeconds = System.currentTimeMillis() - last_time;
		this.last_time = System.currentTimeMillis();
		LatLng myPosition = new LatLng(lastPosition.getLatitude(), lastPosition.getLongitude());
		LatLng newPosition = new LatLng(lastPosition.getLatitude(), lastPosition.getLongitude());
		// Aliases lastPosition rather than copying it. The caller gets the same object that the
		// next call will move again.
		Location returnLocation = lastPosition;
		// The product is a long, so the division truncates before the result becomes a double.
		// Speed is in knots at 1853 m per nautical mile, and simrate scales the elapsed time. For
		// example, simrate 1, 1000 ms and speed 100 give 185300000 / 3600000 = 51 m. Short
		// intervals at low speed can round down to 0 m.
		double distanceInBetween = simrate * elapsedMilliSeconds * 
										  this.speed * 
										  Utils.miles2meters / 
										  (3600L * 1000L);			
		// The altitude step is climbCoef × simrate × ms × roc / 180000, truncated to int. With
		// climbCoef 1.0, simrate 1, 1000 ms and roc 500, that is 500000 / 180000 = 2.77, which
		// becomes 2.
		this.altitude = this.altitude +
								(int) (this.climbCoef * simrate * elapsedMilliSeconds * roc / 180000.0);
		
		try {
			// If the solver throws, newPosition keeps the starting coordinates. The position then
			// stays put while bearing, altitude and speed are still updated.
			newPosition = calculateEndingGlobalCoordinates(Ellipsoid.WGS84, myPosition, this.bearing, distanceInBetween, null);	
		} catch (Exception e) {
			Log.d("GPSService", "Excepción capturada " + e.toString());
		}

		returnLocation.setBearing(this.bearing);
		returnLocation.setLatitude(newPosition.latitude);
		returnLocation.setLongitude(newPosition.longitude);
		returnLocation.setAltitude(this.altitude);
		returnLocation.setSpeed(this.speed);
		lastPosition = returnLocation;
		return returnLocation;
	}
	
	/**
	 * Opens the database, creates the points table only if it is absent, and closes it again. The
	 * insert paths reopen it on each write.
	 */
	private void initDatabase(){
		db=openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS LOCATION_POINTS (IDFLIGHT INTEGER, GMTTIMESTAMP VARCHAR, LATITUDE REAL, LONGITUDE REAL," +
		"ALTITUDE REAL, ACCURACY REAL, SPEED REAL, BEARING REAL);");
		db.close();

	}
    /**
     * Solves the direct geodesic problem on the given ellipsoid by Vincenty's iterative method.
     * Given a start point, an initial bearing in degrees and a distance in meters, it returns the
     * end point.
     */
    public LatLng calculateEndingGlobalCoordinates(Ellipsoid ellipsoid,
    		LatLng start, double initialBearing, double distance, double[] finalBearing){
        final double a = ellipsoid.getSemiMajorAxis();
        final double b = ellipsoid.getSemiMinorAxis();
        final double aSquared = a * a;
        final double bSquared = b * b;
        final double f = ellipsoid.getFlattening();

        final double phi1 = Deg2Rad(start.latitude);
        final double alpha1 = Deg2Rad(initialBearing);
        final double cosAlpha1 = Math.cos(alpha1);
        final double sinAlpha1 = Math.sin(alpha1);
        final double s = distance;

        // U1 is the reduced latitude, computed from the geodetic latitude through the flattening.
        final double tanU1 = (1 - f) * Math.tan(phi1);
        final double cosU1 = 1 / Math.sqrt((1 + tanU1 * tanU1));
        final double sinU1 = tanU1 * cosU1;

        final double sigma1 = Math.atan2(tanU1, cosAlpha1);
        final double sinAlpha = cosU1 * sinAlpha1;
        final double sin2Alpha = sinAlpha * sinAlpha;
        final double cos2Alpha = 1 - sin2Alpha;
        // uSquared and the series coefficients A and B depend only on the azimuth of the geodesic
        // at the equator. They stay fixed during the iteration.
        final double uSquared = cos2Alpha * (aSquared - bSquared) / bSquared;
        final double A = 1 + (uSquared / 16384) *
                (4096 + uSquared * (-768 + uSquared * (320 - 175 * uSquared)));
        final double B = (uSquared / 1024) *
                (256 + uSquared * (-128 + uSquared * (74 - 47 * uSquared)));

        // The first guess ignores the ellipsoid correction. With distance 0, sigma and deltaSigma
        // are both 0, the loop ends after one pass, and the start point is returned.
        double sigma = s / (b * A);
        double sigma_Next = sigma;

        double cos2SigmaM;
        double sinSigma;
        double cosSigma;
        double deltaSigma;
        // Iterate until sigma converges
        do {
            sigma = sigma_Next;
            cos2SigmaM = Math.cos(
                    2 * sigma1 + sigma);

            final double cos2SigmaMSquared = cos2SigmaM * cos2SigmaM;
            sinSigma = Math.sin(sigma);
            cosSigma = Math.cos(sigma);

            deltaSigma = B * sinSigma *
                (cos2SigmaM
                + (B / 4.0) *
                (cosSigma
                        * (-1 + 2
                * cos2SigmaMSquared)
                        - (B / 6) * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma)
                        * (-3 + 4 * cos2SigmaMSquared)));


            // Repeats until successive sigma values differ by less than 1e-13 rad.
            sigma_Next = s / (b * A) + deltaSigma;

        } while (Math.abs(sigma_Next - sigma) >= 1e-13);
        sigma = sigma_Next;

        cos2SigmaM = Math.cos(2 * sigma1 + sigma);

        final double cos2SigmaMSquared = cos2SigmaM * cos2SigmaM;
        cosSigma = Math.cos(sigma);
        sinSigma = Math.sin(sigma);

        // Converts the reduced-latitude result back to geodetic latitude in radians.
        final double phi2 = Math.atan2(sinU1 * cosSigma
                + cosU1 * sinSigma * cosAlpha1,
                (1 - f) * Math.sqrt(Math.pow(sinU1 * sinSigma
                        - cosU1 * cosSigma * cosAlpha1, 2) + sin2Alpha));

        final double lambda = Math.atan2(sinSigma * sinAlpha1,
                cosU1 * cosSigma - sinU1 * sinSigma * cosAlpha1);

        final double C = (f / 16) * cos2Alpha * (4 + f *
                (4 - 3 * cos2Alpha));

        // L is the longitude difference on the ellipsoid. It is lambda, the difference on the
        // auxiliary sphere, corrected by the C series.
        final double L = lambda - (1 - C) * f * sinAlpha *
                (sigma + C * sinSigma *
                        (cos2SigmaM + C * cosSigma *
                                (-1 + 2 * cos2SigmaMSquared)));


        final double alpha2 = Math.atan2(sinAlpha, (-sinU1 * sinSigma
                + cosU1 * cosSigma * cosAlpha1));

        final double lat = Rad2Deg(phi2);
        // The longitude is the start longitude plus the offset in degrees, and the latitude comes
        // straight from phi2.
        final double lon = start.longitude + Rad2Deg(L);
        // The arrival bearing is reported only when the caller passes a non-empty array, and the
        // service's own call passes null.
        if(finalBearing != null && finalBearing.length > 0)
            finalBearing[0] = Rad2Deg(alpha2);

        return new LatLng(lat, lon);
    }

    /**
     * Converts from degrees to radian.
     *
     * @param deg
     * Value in degrees. ie. 180.
     * @return
     * Value in radian.
     */
    public double Deg2Rad(int deg){
        return (deg * Math.PI) / 180.00;
    }
    /**
     * A double argument selects this static overload, so every call in the solver, including the
     * bearing, uses it rather than the int version.
     */
    public static double Deg2Rad(double deg){
        return (deg * Math.PI) / 180.00;
    }
    /**
     * Converts from radian to degrees.
     *
     * @param rad
     * Value in radian. ie. Pi
     * @return
     * Value in degrees.
     */
    public double Rad2Deg(double rad){
        return (180.00 * rad) / Math.PI;
    }

	/**
	 * An immutable reference ellipsoid holding the semi-major and semi-minor axes in meters, the
	 * flattening and its inverse. Only the two factories can build one.
	 */
	public static class Ellipsoid {

		/**
		 * Each constant is built from a semi-major axis in meters and an inverse flattening.
		 */
		public static final Ellipsoid WGS84 = fromAAndInverseF(6378137,298.257223563);
		public static final Ellipsoid GRS80 = fromAAndInverseF(6378137,298.257222101);
		public static final Ellipsoid GRS67 = fromAAndInverseF(6378160,298.25);
		public static final Ellipsoid ANS = fromAAndInverseF(6378160,298.25);
		public static final Ellipsoid WGS72 = fromAAndInverseF(6378135,298.26);
		public static final Ellipsoid Clarke1858= fromAAndInverseF(6378293.645,294.26);
		public static final Ellipsoid Clarke1880= fromAAndInverseF(6378249.145,293.465);
		/**
		 * A flattening of 0 makes both axes equal.
		 */
		public static final Ellipsoid Sphere = fromAAndF(6371000,0);

		private final double mSemiMajorAxis;
		private final double mSemiMinorAxis;
		private final double mFlattening;
		private final double mInverseFlattening;

		private Ellipsoid(double aSemiMajorAxis, double aSemiMinorAxis,
				double aFlattening, double aInverseFlattening) {
			mSemiMajorAxis = aSemiMajorAxis;
			mSemiMinorAxis = aSemiMinorAxis;
			mFlattening = aFlattening;
			mInverseFlattening = aInverseFlattening;
		}

		public static Ellipsoid fromAAndInverseF(final double aSemiMajorAxis,
				final double aInverseFlattening) {
			final double lFlattening = 1 / aInverseFlattening;
			// For WGS84: f = 1 / 298.257223563 ≈ 0.0033528. Then b = (1 − f) × 6378137 ≈
			// 6356752.314 m.
			final double lSemiMinorAxis = (1 - lFlattening) * aSemiMajorAxis;

			return new Ellipsoid(aSemiMajorAxis, lSemiMinorAxis, lFlattening,
					aInverseFlattening);
		}

		public static Ellipsoid fromAAndF(final double aSemiMajorAxis,
				final double aFlattening) {
			// With aFlattening 0, as for Sphere, double division gives positive infinity instead
			// of throwing.
			final double lInverseFlattening = 1 / aFlattening;
			final double lSemiMinorAxis = (1 - aFlattening) * aSemiMajorAxis;

			return new Ellipsoid(aSemiMajorAxis, lSemiMinorAxis, aFlattening,
					lInverseFlattening);
		}

		public double getSemiMajorAxis() {
			return mSemiMajorAxis;
		}

		public double getSemiMinorAxis() {
			return mSemiMinorAxis;
		}

		public double getFlattening() {
			return mFlattening;
		}

		public double getInverseFlattening() {
			return mInverseFlattening;
		}

	}
}
