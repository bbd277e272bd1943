/*
 * Shows one recorded flight's altitude against time next to a template flight, so the two climbs
 * can be compared on one graph. onCreate runs load_flight, then load_flight_template, then
 * reScale, in that order. load_flight reads the flight row and its track, trims the track to start
 * at takeoff, sets the axis bounds and picks TemplateId, which the next two steps need.
 * load_flight_template loads the template's track, or sets climbfromROC when it has none. reScale
 * widens the bounds to fit the template. DrawView then draws everything from the static arrays and
 * scale fields these steps fill.
 */
package com.evbemex.fusipo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Climbgraph extends Activity {

	static DBAdapter db;
	SharedPreferences prefs;
	SharedPreferences.Editor e;

	/**
	 * Layout constants in design units: every drawing call multiplies them by factor to get
	 * pixels, so each axis is 90 units long and starts 10 units in from the left and the top.
	 */
	private static final float offset_x = 10;
	private static final float offset_y = 10;
	private static final float longitud_eje = 90;
	/**
	 * Starts at 7 for the scale computed in load_flight; onDraw replaces it with a value fitted to
	 * the view's measured size.
	 */
	private static float factor = 7;
	static int idflight;
	static String airplane;
	static String pilot;
	/**
	 * Altitude and time samples shared by the static helpers and DrawView; after trimming, only
	 * the first MAX_ARRAY entries are meaningful.
	 */
	static int height[] = null;
	static int time[] = null;
	static int height_temp[] = null;
	static int time_temp[] = null;
	/**
	 * Valid sample counts, first the database row count and then the count leanflight returns;
	 * pinta_curva and pinta_template_v2 draw only this many points.
	 */
	static int MAX_ARRAY=50;
	static int MAX_ARRAY_temp=50;
	/**
	 * Upper bounds of the vertical and horizontal axes, in feet and in the same units as time[].
	 */
	static float techo;
	static float maximo_tiempo;
	/**
	 * Data units per pixel along each axis, computed as bound / (factor * longitud_eje), so a
	 * value v is drawn at origin + v / pixel.
	 */
	static float pixel_x;
	static float pixel_y;
	int TemplateId;
	/**
	 * True when the template has no recorded track, so onDraw draws a profile built from its
	 * stored climb rates instead.
	 */
	boolean climbfromROC=false;
	MapPageAdapter.Algoritmos alg;
	DrawView drawView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		prefs = getSharedPreferences("MyPreferences",MODE_PRIVATE);
		e = prefs.edit();
		db = new DBAdapter(this);   	

		drawView= new DrawView(this);
		setContentView(drawView);
		drawView.requestFocus();

		// The extras are read with no null check, so the starting Intent must carry idflight;
		// TemplateId comes from load_flight, so the three loads must keep this order.
		Bundle extras = getIntent().getExtras(); 
		idflight = extras.getInt("idflight");	
		load_flight();
		load_flight_template();
		reScale();		 
	}
	
	/**
	 * Returns the four characters at indexes 9 to 12; a string shorter than 13 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String Timestamp2Time(String timestamp){
		return timestamp.substring(9,13);
	}

	/**
	 * Reads the flight's settings and track into the static fields, trims the track to start at
	 * takeoff, derives the axis scales, and chooses the template flight from the flight's
	 * parameters.
	 */
	public void load_flight(){

		Cursor c;
		String inicio = new String();
		db.open();
		
	    int mifuel      = 0;   
	    int mipax       = 0;    
	    int miqnh 		= 0;
	    int mitemperature = 0;
	    int topAltitude=0;

		c = db.getFlight(idflight);
		// With no flight row, airplane and pilot come from preferences, and fuel, pax, QNH,
		// temperature and top altitude stay 0.
		if (c != null) {
			if (c.getCount() > 0) {  
				c.moveToFirst();
				airplane = c.getString(c.getColumnIndex("AIRPLANE"));
				pilot = c.getString(c.getColumnIndex("PILOT"));
				mifuel = Integer.parseInt(c.getString(c.getColumnIndex("FUEL")));
				mipax = Integer.parseInt(c.getString(c.getColumnIndex("PAX")));
				miqnh = Integer.parseInt(c.getString(c.getColumnIndex("QNH")));
				mitemperature = Integer.parseInt(c.getString(c.getColumnIndex("TEMPERATURE")));
				topAltitude = Integer.parseInt(c.getString(c.getColumnIndex("STOP1")));
				// topAltitude ends up as the largest of the three STOP columns.
				if(Integer.parseInt(c.getString(c.getColumnIndex("STOP2")))>topAltitude)topAltitude = Integer.parseInt(c.getString(c.getColumnIndex("STOP2")));
				if(Integer.parseInt(c.getString(c.getColumnIndex("STOP3")))>topAltitude)topAltitude = Integer.parseInt(c.getString(c.getColumnIndex("STOP3")));
			}else {
				airplane = prefs.getString("airplane", "C182");
				pilot = prefs.getString("pilot", "SELF");
			}
		}else {
			airplane = prefs.getString("airplane", "C182");
			pilot = prefs.getString("pilot", "SELF");
		}

		int i=0;

		// The array length is the track's row count, so the loop below fills each slot once.
		MAX_ARRAY = db.num_vuelos_location(idflight); 

		height = new int[MAX_ARRAY];
		time = new int[MAX_ARRAY];
		c = db.getLocationsCursor(idflight);
		if ((c != null) && (MAX_ARRAY > 0)){  
			while (!c.isAfterLast()) {
				if(i==0)inicio=Utils.timestamp2mmss(c.getString(c.getColumnIndex("GMTTIMESTAMP")));
				height[i] = (int) (Float.parseFloat(c.getString(c.getColumnIndex("ALTITUDE")))*Utils.pies); //in feet
				String miTiempo = Utils.timestamp2mmss(c.getString(c.getColumnIndex("GMTTIMESTAMP")));
				// A sample whose converted value is smaller than the first one gets 6000 added, so
				// times after a wrap still come out later than the start.
				if(Integer.parseInt(miTiempo) < Integer.parseInt(inicio)){
					miTiempo=Integer.toString(Integer.parseInt(miTiempo)+6000);
				}
				time[i]= Utils.time2decimal(Utils.restar_horas(miTiempo, inicio));
				i++;
				c.moveToNext();					
			}
			
			// After trimming, index 0 is the takeoff point and MAX_ARRAY shrinks to the remaining
			// count.
			MAX_ARRAY = leanflight(time,height,MAX_ARRAY);
			
			techo =height[max_height(MAX_ARRAY)];
			// Adds 5% headroom to the highest altitude; for a peak of 8000 ft this gives 8400. The
			// same margin is added to the elapsed time two lines below.
			techo = techo+(techo/20);
			pixel_y = techo/(factor*longitud_eje);
			maximo_tiempo= elapsed_time(MAX_ARRAY);
			maximo_tiempo = maximo_tiempo+(maximo_tiempo/20);
			pixel_x = maximo_tiempo/(factor*longitud_eje);
		}else{
			Toast.makeText(Climbgraph.this, "This flight does not have a track recorded", Toast.LENGTH_SHORT).show();
		}

		db.close();
		
		alg = new MapPageAdapter.Algoritmos(this,prefs);
		// With every stop at 0, the highest recorded altitude is used to choose the template.
		if(topAltitude==0 && MAX_ARRAY>0)topAltitude=height[max_height(MAX_ARRAY)];
		TemplateId = MapPageAdapter.Algoritmos.chosenTemplate(airplane,pilot,mifuel,mipax,miqnh,mitemperature,topAltitude);
		
	}
	
	/**
	 * Loads the template flight's track with the same conversion and trimming as load_flight, into
	 * the _temp arrays.
	 */
	public void load_flight_template(){

		Cursor c;
		String inicio = new String();
		db.open();
		
		int i=0;

		MAX_ARRAY_temp = db.num_vuelos_location(TemplateId); 

		height_temp = new int[MAX_ARRAY_temp];
		time_temp = new int[MAX_ARRAY_temp];
		c = db.getLocationsCursor(TemplateId);
		// A template with no track rows leaves the _temp arrays empty and sets climbfromROC, so
		// onDraw falls back to the synthetic profile.
		if ((c != null) && (MAX_ARRAY_temp > 0)){  
			while (!c.isAfterLast()) {
				if(i==0)inicio=Utils.timestamp2mmss(c.getString(c.getColumnIndex("GMTTIMESTAMP")));
				height_temp[i] = (int) (Float.parseFloat(c.getString(c.getColumnIndex("ALTITUDE")))*Utils.pies); //in feet
				String miTiempo = Utils.timestamp2mmss(c.getString(c.getColumnIndex("GMTTIMESTAMP")));
				if(Integer.parseInt(miTiempo) < Integer.parseInt(inicio)){
					miTiempo=Integer.toString(Integer.parseInt(miTiempo)+6000);
				}
				time_temp[i]= Utils.time2decimal(Utils.restar_horas(miTiempo, inicio));
				i++;
				c.moveToNext();					
			}

			
			MAX_ARRAY_temp = leanflight(time_temp,height_temp,MAX_ARRAY_temp);
			climbfromROC=false;
		}else{
			climbfromROC=true;
		}

		db.close();

	}

	/**
	 * Finds takeoff as more than 3 consecutive segments climbing faster than ROC_umbral, then
	 * shifts both arrays in place so takeoff is index 0. If no climb is found, inicio_idx stays 0
	 * and nothing moves. Returns how many points remain from takeoff on, the count to draw.
	 */
	public int leanflight(int []time, int []height, int MAX_ARRAY){
		int inicio_idx=0;
		int fin_idx = 0;
		int ROC_umbral = 300;
		int ROC = 0;
		int consecutivos = 0;
		String instante1 = new String();
		String instante2 = new String();
		// The loop stops once inicio_idx is set. Since that needs i of at least 4, inicio_idx
		// staying 0 means no climb was found.
		for (int i=1;(i<MAX_ARRAY)&&(inicio_idx==0);i++  ){
			instante1 = Integer.toString(time[i]);
			// Each time is left-padded with zeros to four digits before being passed to
			// Utils.restar_minutos_decimales.
			switch(instante1.length()){
			case 1:
				instante1="000"+instante1;
				break;
			case 2:
				instante1="00"+instante1;
				break;
			case 3:
				instante1="0"+instante1;
				break;				
			}
			instante2 = Integer.toString(time[i-1]);
			switch(instante2.length()){
			case 1:
				instante2="000"+instante2;
				break;
			case 2:
				instante2="00"+instante2;
				break;
			case 3:
				instante2="0"+instante2;
				break;	
			}
			String diferencia = Utils.restar_minutos_decimales(instante1, instante2);
			// Height change over the Utils time difference divided by 60; each segment whose
			// result exceeds ROC_umbral (300) adds to the run of consecutive climbing segments.
			ROC = (int) ((height[i]-height[i-1])/((Float.parseFloat(diferencia))/60));
			if(ROC>ROC_umbral)consecutivos++;
			else consecutivos=0;	
			// Example: if segments ending at 5, 6, 7 and 8 all exceed 300, the count reaches 4 at
			// i = 8, and inicio_idx = 5.
			if (consecutivos>3)inicio_idx=i-3;
		}

		//1- Calculo el suelo
		int suelo = calcula_suelo(inicio_idx,height);

		for (int i=inicio_idx;(i<MAX_ARRAY)&&(fin_idx==0);i++  ){
			instante1 = Integer.toString(time[i]);
			switch(instante1.length()){
			case 1:
				instante1="000"+instante1;
				break;
			case 2:
				instante1="00"+instante1;
				break;
			case 3:
				instante1="0"+instante1;
				break;				
			}
			if(i>0)instante2 = Integer.toString(time[i-1]);
			switch(instante2.length()){
			case 1:
				instante2="000"+instante2;
				break;
			case 2:
				instante2="00"+instante2;
				break;
			case 3:
				instante2="0"+instante2;
				break;	
			}
			String diferencia = Utils.restar_minutos_decimales(instante1, instante2);
			int diferencia_altura=0;
			if(i>0)diferencia_altura = height[i]-height[i-1];
			if(Utils.valida_decimal(diferencia))ROC = (int) (diferencia_altura/((Float.parseFloat(diferencia))/60));
			if((ROC < 50)&&(ROC > -50)&&(height[i]<=suelo*1.2))consecutivos++;
			else consecutivos=0;	
			if (consecutivos>3)fin_idx=i-3;
		}		
		
		// Shift the arrays so that the takeoff point comes first
		int dif = time[inicio_idx] - time[0];
		// Copies forward only, reading index i + inicio_idx, which is never below i, so no value
		// is overwritten before it is read.
		for (int i=0;i<MAX_ARRAY-inicio_idx;i++){
			height[i] = height[i+inicio_idx];
			time[i]=time[i+inicio_idx]-dif;		
		}
		// Example: 20 samples with takeoff at 5 gives 15; entries 15 to 19 keep old values but
		// fall outside the returned count.
		return MAX_ARRAY-inicio_idx;
	}
	
	/**
	 * Returns the integer average of height[0] through height[idx_despegue] inclusive; with
	 * idx_despegue 0 it is height[0].
	 */
	public int calcula_suelo(int idx_despegue,int height[]){
		int acumulado=0;
		for (int i=0;i<=idx_despegue;i++){
			acumulado = acumulado + height[i];				
		}
		return(acumulado/(idx_despegue+1));
	}

	/**
	 * Widens the axis bounds so the template fits: techo and maximo_tiempo are replaced only when
	 * the template's highest stop or duration is larger, so the bounds never shrink here.
	 */
	public void reScale(){
		int techo_local;
		int maxtiempo_local=0;
		String saux = new String();
		db.open();
		final Cursor c = db.getFlight(TemplateId);
		if (c != null){
			if (c.getCount() > 0) {  
				techo_local = Math.max(Math.max(c.getInt(c.getColumnIndex("STOP1")),c.getInt(c.getColumnIndex("STOP2"))),c.getInt(c.getColumnIndex("STOP3")));
				saux = Utils.restar_horas(c.getString(c.getColumnIndex("TIMEEND")),c.getString(c.getColumnIndex("TIMESTART")));
				// When the time difference is numeric, the two characters at positions 2 and 3 are
				// multiplied by 100 to give the duration.
				if(Utils.isNumeric(saux)) maxtiempo_local = (Integer.parseInt(saux.substring(2, 4))*100);		
				if(techo_local>(int)techo){
					techo=techo_local;
					pixel_y = techo/(factor*longitud_eje);	
				}
				if(maxtiempo_local>(int)maximo_tiempo){
					maximo_tiempo=maxtiempo_local;
					pixel_x = maximo_tiempo/(factor*longitud_eje);	
				}				
			}			
			c.close();
		}
		db.close();
	}

	/**
	 * Index of the first largest value among height[0..length-1]; for length 0 it returns 0
	 * without reading the array.
	 */
	public static int max_height (int length){		
		int retorno = 0;
		for (int i=0;i<length;i++){
			if (height [i] > height [retorno])retorno=i;
		}
		return retorno;		
	}

	/**
	 * Span from the first to the last valid sample; length must be at least 1.
	 */
	public static int elapsed_time (int length){		
		int retorno = 0;
		retorno = (time[length-1]-time[0]);
		return retorno;
	}

	class Point {

		float x, y;

		@Override
		public String toString() {
			return x + ", " + y;
		}

	}

	/**
	 * Draws the graph on the whole screen, rebuilding the scale from the view's size on each draw.
	 */
	public class DrawView extends View {
		Paint paint = new Paint();
		public Context ctx;
		List<Point> points = new ArrayList<Point>();

		private static final String TAG = "DrawView";

		public DrawView(Context context) {
			super(context);
			ctx = context;
			setFocusable(true);
			setFocusableInTouchMode(true);

			paint.setColor(Color.BLACK);
			paint.setAntiAlias(true);
		}



		@Override
		public void onDraw(Canvas canvas) {
			int anshura = this.getMeasuredWidth();
			int largura = this.getMeasuredHeight();
			// Fits the 800 x 1054 design to the view: for 1080 x 1920, min(1.35, 1.82) = 1.35, so
			// factor = 9.45 and each axis is 850.5 px long.
			factor = (float) (7*Math.min((anshura)/800.0,(largura)/1054.0));
			pixel_y = techo/(factor*longitud_eje);
			pixel_x = maximo_tiempo/(factor*longitud_eje);
			draw_axis(canvas);
			draw_scale(canvas);
			pinta_curva(canvas);	
			pinta_leyenda(canvas);	
			pinta_template_v2(canvas);
			// Order matters: the axes, scale and legend are drawn first, then both recorded
			// curves, and the synthetic template last, only when there is no template track.
			if(climbfromROC){
				pinta_template(canvas);
			}

		}

		/**
		 * The origin sits at (offset_x, offset_y + longitud_eje) times factor; the horizontal axis
		 * runs right from it and the vertical axis runs up to y = 10 * factor.
		 */
		public void draw_axis(Canvas canvas) {
			canvas.drawLine(offset_x*factor,offset_y*factor+longitud_eje*factor,offset_x*factor+longitud_eje*factor,offset_y*factor+longitud_eje*factor,paint);
			canvas.drawLine(offset_x*factor,offset_y*factor+longitud_eje*factor,offset_x*factor,offset_x*factor,paint);		
		}

		public void draw_scale(Canvas canvas) {
			// Ticks every 1000 ft, labelled 1K, 2K and so on, up to one step past techo.
			for (int i=1;i<=(techo/1000)+1;i++){				
				canvas.drawLine(offset_x*factor-3,((offset_y*factor)+(longitud_eje*factor))-((i*1000)/pixel_y),offset_x*factor+3, ((offset_y*factor)+(longitud_eje*factor))-((i*1000)/pixel_y), paint);
				canvas.drawText(Integer.toString(i)+"K", ((offset_x*factor)-25), ((offset_y*factor)+(longitud_eje*factor))-((i*1000)/pixel_y)+5, paint);
			}				
			
			// Time ticks every 100 units, numbered 1, 2 and so on under the "Time (min)" label.
			for (int i=1;i<=(maximo_tiempo/100);i++){
				float x1 = ((offset_x*factor)+(i*100)/pixel_x);
				float y1 = ((offset_y*factor)+(longitud_eje*factor))-3;
				float x2 = ((offset_x*factor)+(i*100)/pixel_x);
				float y2= ((offset_y*factor)+(longitud_eje*factor))+3;
				canvas.drawLine(x1, y1, x2, y2, paint);
				canvas.drawText(Integer.toString(i), x1-5, offset_y+y2, paint);
			}	
			canvas.drawText("Altitude (feet)", (offset_x*factor)-15, (offset_y*factor)-15, paint);
			canvas.drawText("Time (min)", (offset_x*factor) +(longitud_eje*factor)+offset_x, (offset_y*factor)+(longitud_eje*factor)+15, paint);
		}

		public void pinta_curva(Canvas canvas) {		

			paint.setColor(Color.BLUE);


			// Joins consecutive samples and marks both ends; a track with fewer than 2 samples
			// draws nothing.
			for (int i=0;i<(MAX_ARRAY-1);i++  ){
				float x1 = (offset_x*factor)+time[i]/pixel_x;
				float y1 = (offset_y*factor)+(longitud_eje*factor)-(height[i]/pixel_y);
				float x2 = (offset_x*factor)+time[i+1]/pixel_x;
				float y2 = (offset_y*factor)+(longitud_eje*factor)-(height[i+1]/pixel_y);
				canvas.drawLine(x1, y1,x2,y2, paint);
				canvas.drawCircle(x1, y1, 3, paint);
				canvas.drawCircle(x2, y2, 3, paint);
				// Only the first segment uses blue; every later one is red, the colour the legend
				// gives the analyzed flight.
				paint.setColor(Color.RED);
			}

			paint.setColor(Color.BLACK);
		}
		
		public void pinta_template_v2(Canvas canvas) {		

			paint.setColor(Color.BLUE);


			// Draws the template's recorded track in blue in the same way; with an empty template
			// track the loop does not run.
			for (int i=0;i<(MAX_ARRAY_temp-1);i++  ){
				float x1 = (offset_x*factor)+time_temp[i]/pixel_x;
				float y1 = (offset_y*factor)+(longitud_eje*factor)-(height_temp[i]/pixel_y);
				float x2 = (offset_x*factor)+time_temp[i+1]/pixel_x;
				float y2 = (offset_y*factor)+(longitud_eje*factor)-(height_temp[i+1]/pixel_y);
				canvas.drawLine(x1, y1,x2,y2, paint);
				canvas.drawCircle(x1, y1, 3, paint);
				canvas.drawCircle(x2, y2, 3, paint);
				paint.setColor(Color.BLUE);
			}

			paint.setColor(Color.BLACK);
		}
		
		/**
		 * Two legend rows below the time axis: red for the analyzed flight and blue for the
		 * template, each 20 px apart.
		 */
		public void pinta_leyenda(Canvas canvas) {		

			paint.setColor(Color.RED);
			canvas.drawLine((offset_x*factor)-7,(20*factor)+(longitud_eje*factor),(offset_x*factor)+7,(20*factor)+(longitud_eje*factor), paint);
			canvas.drawCircle((offset_x*factor),(20*factor)+(longitud_eje*factor), 3, paint);
			paint.setColor(Color.BLUE);
			canvas.drawLine((offset_x*factor)-7,(20*factor)+(longitud_eje*factor)+20,(offset_x*factor)+7,(20*factor)+(longitud_eje*factor)+20, paint);
			canvas.drawCircle((offset_x*factor),(20*factor)+(longitud_eje*factor)+20, 3, paint);
			paint.setColor(Color.BLACK);	
			canvas.drawText("Analyzed Flight", (offset_x*factor)+15, (20*factor)+(longitud_eje*factor)+5,paint);
			canvas.drawText("Template Flight", (offset_x*factor)+15, (20*factor)+(longitud_eje*factor)+20+5,paint);
		}
		
		/**
		 * Builds the profile from the template's ROC1 to ROC18, one rate for each 1000 ft band.
		 * Example: ROC1 = 1000, ROC2 = 800, ROC3 = 0, highest stop 2500, ROD = 500 gives
		 * (0,0)->(100,1000)->(225,2000)->(425,2500)->(825,0).
		 */
		public void pinta_template(Canvas canvas) {	
			int [] ROC = new int [19];
			
			db.open();
			final Cursor c = db.getFlight(TemplateId);
			if (c != null) {
				if (c.getCount() > 0) {  
					ROC[1]= c.getInt(c.getColumnIndex("ROC1"));
					ROC[2]= c.getInt(c.getColumnIndex("ROC2"));
					ROC[3]= c.getInt(c.getColumnIndex("ROC3"));
					ROC[4]= c.getInt(c.getColumnIndex("ROC4"));
					ROC[5]= c.getInt(c.getColumnIndex("ROC5"));
					ROC[6]= c.getInt(c.getColumnIndex("ROC6"));
					ROC[7]= c.getInt(c.getColumnIndex("ROC7"));
					ROC[8]= c.getInt(c.getColumnIndex("ROC8"));
					ROC[9]= c.getInt(c.getColumnIndex("ROC9"));
					ROC[10]= c.getInt(c.getColumnIndex("ROC10"));
					ROC[11]= c.getInt(c.getColumnIndex("ROC11"));
					ROC[12]= c.getInt(c.getColumnIndex("ROC12"));
					ROC[13]= c.getInt(c.getColumnIndex("ROC13"));
					ROC[14]= c.getInt(c.getColumnIndex("ROC14"));
					ROC[15]= c.getInt(c.getColumnIndex("ROC15"));
					ROC[16]= c.getInt(c.getColumnIndex("ROC16"));
					ROC[17]= c.getInt(c.getColumnIndex("ROC17"));
					ROC[18]= c.getInt(c.getColumnIndex("ROC18"));
					int ROD= c.getInt(c.getColumnIndex("ROD"));
					int stop1 = c.getInt(c.getColumnIndex("STOP1"));
					int stop2 = c.getInt(c.getColumnIndex("STOP2"));
					int stop3 = c.getInt(c.getColumnIndex("STOP3"));
					int subida = Math.max(stop1, Math.max(stop2, stop3));
					int x1a ;
					int y1a ;
					int x2a ;
					int y2a ;
					int niveles=0;
					x1a =0;
					y1a =0;
					ROC[0]=0;
					// The time to climb 1000 ft at rate r is 1000 / r * 100 time units; r = 500
					// gives 200.
					x2a =(int) (1000.0/ROC[1]*100);
					y2a =1000;
					paint.setColor(Color.BLUE);
					int x1 = (int)((offset_x*factor)+x1a/pixel_x);
					int y1 = (int)((offset_y*factor)+(longitud_eje*factor)-y1a/pixel_y);
					int x2 = (int)((offset_x*factor)+x2a/pixel_x);
					int y2 = (int)((offset_y*factor)+(longitud_eje*factor)-y2a/pixel_y);
					canvas.drawLine(x1, y1,x2,y2, paint);
					canvas.drawCircle(x1, y1, 3, paint);
					canvas.drawCircle(x2, y2, 3, paint);
					for (int i=1;i<19;i++){								
						if(ROC[i]>0){
							x1a =x1a + (int) (1000.0/ROC[i]*100);
							y1a =i*1000;
							// When the next band has no rate, or the 18th band is reached, the
							// line goes to the highest stop 200 time units later instead of the
							// next thousand feet.
							if(i+1>=ROC.length || ROC[i+1]==0){
								y2a =subida;
								x2a =x1a+200;
							}else{
								x2a =x1a + (int) (1000.0/ROC[i+1]*100);
								y2a =(i+1)*1000;
							}
							int x11 = (int)((offset_x*factor)+x1a/pixel_x);
							int y11 = (int)((offset_y*factor)+(longitud_eje*factor)-y1a/pixel_y);
							int x21 = (int)((offset_x*factor)+x2a/pixel_x);
							int y21 = (int)((offset_y*factor)+(longitud_eje*factor)-y2a/pixel_y);
							canvas.drawLine(x11, y11,x21,y21, paint);
							canvas.drawCircle(x11, y11, 3, paint);
							canvas.drawCircle(x21, y21, 3, paint);
							niveles++;
						}
					}
					x1a=x2a;
					y1a=y2a;
					x1 = (int)((offset_x*factor)+x1a/pixel_x);
					y1 = (int)((offset_y*factor)+(longitud_eje*factor)-y1a/pixel_y);
					// Descends from the last point to altitude 0, taking niveles thousand feet at
					// ROD; niveles counts the bands with a positive rate.
					x2a = x2a + niveles*1000*100/ROD;
					y2a = 0;
					x2 = (int)((offset_x*factor)+x2a/pixel_x);
					y2 = (int)((offset_y*factor)+(longitud_eje*factor)-y2a/pixel_y);
					canvas.drawLine(x1, y1,x2,y2, paint);
					canvas.drawCircle(x1, y1, 3, paint);
					canvas.drawCircle(x2, y2, 3, paint);
					paint.setColor(Color.BLACK);
				}
			}
			db.close();
		}
	}


}
