package com.evbemex.fusipo;
import android.content.Context;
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
	static SharedPreferences prefs;
	static double radio; 
    static int stop1,stop2,stop3,mytgtalt ;  

    static DBAdapter db; 
    
    
    /**
     * Static flight and weather helpers. Algoritmos.db and the outer prefs must be assigned before
     * any method that uses them is called.
     */
    public static class Algoritmos {
    	
    	
    	
    	static DBAdapter db;
    
    	
    	/**
    	 * Averages SPEED over location rows until the first valid row whose altitude, in feet, is
    	 * above the highest of stop1..stop3; that row is included. Only averages from 81 to 199
    	 * are returned; anything else gives 125.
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
						// 3.28 is the metres-to-feet factor, so altitudes are compared in feet
						// like the stop values.
						int alttemp=(int) (Double.parseDouble(altitud)*3.28f); 
						if (alttemp>Math.max(MapPageAdapter.stop1, Math.max(MapPageAdapter.stop2, MapPageAdapter.stop3))) fin=true;
					}	
					c.moveToNext();
					

				}		
			};
			// With no valid rows this is 0/0.0, which is NaN; the int cast makes it 0, so the
			// fallback of 125 is returned.
			int speed= (int) (acumula/veces);
			if (speed>80 && speed<200) retorno= speed;
			else retorno=125;
			db.close();
			
    		return retorno;
    	}
    	
    	/**
    	 * Distance covered while descending to circuit height above the lowest recorded ground.
    	 * Example: start 5000, ground 300, circuit 800, rate 500, speed 120 gives 3 levels, 6
    	 * minutes and 12.0.
    	 */
    	public static double totalDistanceToGround(int idt, int speed,int myROD, int alturaini){
    		
   		
    		int suelo=groundAltitude(idt);
    		// Integer division happens before the value becomes a double, so a leftover under 1000
    		// ft is dropped: 3900/1000 gives 3.
    		double niveles = (alturaini-suelo-alturacircuito())/1000;
    		double tiempo = (double) 1000*niveles/myROD;
        	
    		    double retorno =speed*tiempo/60;
    		    return retorno;
    	}
    	
    	
    	
    	/**
    	 * Reads "patternalt" from the outer static prefs. A missing or non-numeric value gives
    	 * 800.
    	 */
    	public static int alturacircuito() {
    		int retorno=800;
    		if (Utils.isNumeric(prefs.getString("patternalt", "800"))){
    		 retorno = Integer.parseInt(prefs.getString("patternalt", "800"));
    		}
    		
    		return retorno;
    	}
    	
       
        
        /**
         * Lowest stored altitude for the track, in feet. It is 0 when there is no row or the value
         * is not numeric.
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
					groundAlt = (int) (Double.parseDouble(groundAlts) * 3.28f);
				}
			}

			db.close();
    		
    		
    		
    		return groundAlt;
    	}
   
        
        /**
         * Returns the text between <metar> and </metar>, in either all-lowercase or all-uppercase.
         * When a tag occurs more than once, its last occurrence sets the bound.
         */
        public static String getMetar(String metar) {
        	int inicio=0;
        	int fin=0;
        	int longi=metar.length();
        	for (int i=0; i<longi-8; i++){
        	    if ((metar.substring(i, i+7).equals("<metar>")) || (metar.substring(i, i+7).equals("<METAR>"))) inicio = i+7;
        	    if ((metar.substring(i, i+8).equals("</metar>")) || (metar.substring(i, i+8).equals("</METAR>"))) fin = i-1;
        	}	
            
        	return metar.substring(inicio, fin+1);
	    }
        
        /**
         * Same scan as getMetar, for <taf>...</taf>.
         */
        public static String getTafor(String taforTag) {
        	int inicio=0;
        	int fin=0;
        	int longi=taforTag.length();
        	for (int i=0; i<longi-6; i++){
        	    if ((taforTag.substring(i, i+5).equals("<taf>")) || (taforTag.substring(i, i+5).equals("<TAF>"))) inicio = i+5;
        	    if ((taforTag.substring(i, i+6).equals("</TAF>")) || (taforTag.substring(i, i+6).equals("</taf>"))) fin = i-1;
        	}	
            
        	return taforTag.substring(inicio, fin+1);
	    }
        
        // Altimeter setting (A group)
        
        public static String getAltimeter(String metar) {
        	boolean fin=false;
        	String retorno ="";
            // Walks word by word and stops at the first five-character word starting with "A". For
            // example "A2992" gives "2992". An empty word means the end was reached, and the
            // result is then "".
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
        	boolean fin=false;
        	String retorno ="";
            // Same walk as getAltimeter, for a group such as "Q1013", which gives "1013".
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
            // The first word with "/" and a length of 5 to 7 is taken, and only its first two
            // characters are kept. For example "15/08" gives "15".
            String myWord = nextWord(metar, "");
          
            while (fin==false){                  	   
        	   if (myWord.equals(""))fin=true;
        	   
        	   else if (myWord.contains("/") && (myWord.length()==5 || myWord.length()==6||myWord.length()==7)) {fin=true; retorno=myWord.substring(0, 2);}
        	   else myWord = nextWord(metar, myWord);
        	}
            if (retorno.length()>2){
            	if (retorno.substring(1,2)=="/")retorno=retorno.substring(0,1);
            	if (retorno.substring(2,3)=="/")retorno=retorno.substring(0,2);
            			
            }
            return retorno;
	    }
        
        
        /**
         * The product is cut to four characters, not rounded: 1013 gives 2991.399..., which
         * becomes "2991". A result under 1000 keeps its decimal point, for example "885.".
         */
        public static String QNH2Alt(String inHg){
        	String retorno = Double.toString(Double.parseDouble(inHg)*2.95301); 
        	if (retorno.length()>4)retorno=retorno.substring(0,4);
        	return retorno;
        	
        }
        /**
         * Rounded to an integer, then cut to four characters: 2992 gives 1013.2, which becomes
         * "1013".
         */
        public static String Alt2QNH(String alt){
        	int intermedio=(int) Math.round(Double.parseDouble(alt)*0.338637526);
        	String retorno = Integer.toString(intermedio); 
        	if (retorno.length()>4)retorno=retorno.substring(0,4);
        	return retorno;
        	
        }
      
        /**
         * With an empty myWord, returns the text up to the first space or newline. Otherwise it
         * finds the first occurrence of myWord as a plain substring and returns the text after it,
         * up to the next space. It returns "" when myWord is last or not found, which ends the
         * callers' loops.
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
            		if (i+longitud+1<metar.length()){
            			espacio=false;
            			j=i+longitud+1;
                        while (j<metar.length() && espacio==false){
                        	// Only spaces end a word here. A trailing newline is removed below.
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
        }  
    }
    
    
    
    /**
     * Instrument view laid out on an 800x1054 reference grid, scaled by dimFactor. The value
     * fields are filled through the set* methods and drawn on the next onDraw.
     */
    public static class CdiView extends View {

    	private static final String TAG = "CdiView";
        public	Context ctx;
        List <Point> points = new ArrayList<Point>();
        Paint paint = new Paint();
        /**
         * Static and replaced on every onDraw. The write* and draw* methods draw on whichever
         * canvas was passed last, so they belong inside a draw pass.
         */
        public static Canvas canvas;
        int curCdi;
        public double dimFactor;
        int instBearing, instTracking,instCuralt,instCurroc,instTgtalt,instTgtroc, instNxthdg,instGs ;
        int x,y, radio, gaugeLongitude,gaugeStep,littleSegments;
        String instNxt;
        /**
         * Static, so it is shared by every CdiView. Each constructor resets it to 0.
         */
        static int idtemplate;
        double instDst;
        double instDst2go;
        double instXtrack , piesPorpixel, minutosPorpixel;
        int alturaMax, tiempoMax,stepX,stepY,inicio_x,inicio_y,longEjex ,longEjey;
        double instDst2nxt,distancePerdot;
        
        Double instDst2FF;
        List <Point> climbTemplate = new ArrayList<Point>(); 
        List <Point> climbFlight = new ArrayList<Point>();
        boolean firstTime ;
        int lastPointX,lastPointY, lastPointXred, lastPointYred;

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
		
		
		@Override
		public void onDraw(Canvas mycanvas) {
            super.onDraw(mycanvas);          
            canvas=mycanvas;
            for (Point point : points) {
                canvas.drawCircle(point.x, point.y, 5, paint);
            }
            
            canvas.drawColor(Color.BLACK);
			// Must run before drawInstrument, because every position depends on the measured size.
			initializeDimensions();
            drawInstrument();       

        }
		public void initializeDimensions(){
            int anshura=getMeasuredWidth();
    		int largura=getMeasuredHeight();
    		Log.d("MapPageAdapter", "Ancho: "+ Integer.toString(anshura)+"  Largo: "+ Integer.toString(largura));    		
    		// Picks the smaller scale so the whole layout fits. Example: 400x1054 gives min(0.5,
    		// 1.0) = 0.5, so x=200, y=100 and radio=88.
    		dimFactor= Math.min(((double) anshura/800), ((double)largura/1054));
    	    x = (int) (400*dimFactor); //centra el eje X
    	    y = (int) (200*dimFactor); //centra el eje Y
    	    radio = (int) (176*dimFactor);
    	    gaugeLongitude = (int) (198*dimFactor);
    	    gaugeStep= radio/12;
    	    littleSegments = (int)(8*dimFactor);
		}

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
 	      
 	      
 	      // The template is loaded only once: while the list is empty and a template id has been
 	      // set.
 	      if (climbTemplate.size()==0 && idtemplate!=0) {
 	    	 loadClimbList();
  	     }
  	     if (climbTemplate.size()>0) {
 	         drawClimbList();
  	     }
  	     
  	     // At least three recorded points are needed before the flown climb is drawn.
  	     if (climbFlight.size()>2){
  	    	 
  	    	drawClimbFlightList();
  	     }
 	      
 	     // Publishes the target altitude through the outer static field.
 	     mytgtalt=instTgtalt; 
           

		}
		public void drawAxis() {
			paint.setStrokeWidth(1);
			paint.setColor(Color.WHITE);
			//eje Y
    	    canvas.drawLine(x,y-radio,x,y+radio,paint);
    	    //eje X
    	    canvas.drawLine(x-radio,y,x+radio,y,paint);
    	    
    	    //segmentation
    	    paint.setStrokeWidth(1);
    	    // Tick marks every two gauge steps outward from the centre. With radio 176, gaugeStep
    	    // is 14, giving ticks at 0, 28, ..., 140 on each side.
    	    for (int i=0; i<=radio-gaugeStep; i+=gaugeStep*2){
    	    	canvas.drawLine(x-i, y-littleSegments/2, x-i, y+littleSegments/2, paint);
        	    canvas.drawLine(x+i, y-littleSegments/2, x+i, y+littleSegments/2, paint);
    	    }
			
		}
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
        
        
        

        
		
		public void writeCuralt(String altitud){
			// Fills the box black first so the previous value is erased, then restores STROKE and
			// WHITE, because the other drawing shares this paint.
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
		
		
		
	}
}
