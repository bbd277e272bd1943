package com.evbemex.fusipo;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class MapPageAdapter extends FragmentPagerAdapter {
    static double crosstrack;
    static DBAdapter db;
    static int headinginpass;
    static double radio;

    public static class MiMapFragment extends SupportMapFragment {
        static MapDrawer m;
        LatLng scoreBoard;
        Marker mkbearing,mktracking,mkdst2FF,mkcurralt,mktgtalt,mkxtrack;
        double tramoIFFF=1;

        public void updateScoreBoard(int bearing, int tracking, double dst2next,int currAlt,int tgtAlt, double xtrack) {
            // Each label is offset from scoreBoard by a multiple of 1853*radio: bearing at the
            // full offset due west (270), tracking at half west, current altitude at half east,
            // target altitude at the full offset east, and cross track at a third south. With
            // radio=2 the full offset is 3706 and the half is 1853. The D2F label sits on
            // scoreBoard itself, so scoreBoard must be set before this runs.
            LatLng posBearing=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84,scoreBoard ,
                    270,1853*radio,null);
            LatLng posTracking=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84,scoreBoard ,
                    270,1853*radio/2,null);
            LatLng posCurralt=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84,scoreBoard ,
                    90,1853*radio/2,null);
            LatLng posTgtalt=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84,scoreBoard ,
                    90,1853*radio,null);
            LatLng posXtrack=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84,scoreBoard ,
                    180,1853*radio/3,null);
            Bitmap bmp = Bitmap.createBitmap(250, 100, Bitmap.Config.ARGB_8888);
            Bitmap bmp2= Bitmap.createBitmap(250, 100, Bitmap.Config.ARGB_8888);
            Bitmap bmp3= Bitmap.createBitmap(250, 100, Bitmap.Config.ARGB_8888);
            Bitmap bmp4= Bitmap.createBitmap(250, 100, Bitmap.Config.ARGB_8888);
            Bitmap bmp5= Bitmap.createBitmap(250, 100, Bitmap.Config.ARGB_8888);
            Bitmap bmp6= Bitmap.createBitmap(250, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // Only the left 150 of the 250 pixel width gets a black background, and the rest stays
            // transparent. The TGALT and XTK tiles fill 200 because their text is longer.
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
            // Keeps the first four characters, so 12.3456 shows as "12.3". The same cut is used
            // for the marker title.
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
             String Sxtrack= Double.toString(xtrack);
            Canvas canvas6=new Canvas(bmp6);
            paint.setColor(Color.BLACK);
            canvas6.drawRect(0, 0, 200, 100, paint);
            paint.setColor(Color.WHITE);
            String scrXtrack=("L ");
            // The side letter comes from the sign before the near-zero snap. A positive value
            // gives "R", and zero or negative gives "L".
            if (xtrack>0.0) scrXtrack="R ";
            // Values under 0.001 in size are shown as 0.0, so "L -0.0005" becomes "L 0.0".
            if (Math.abs(xtrack)<0.001) xtrack=0;
            scrXtrack=scrXtrack+Float.toString((float) Math.abs(xtrack));
            // Six characters means the side letter, a space and four digits, so "R 0.12345" shows
            // as "R 0.12".
            canvas6.drawText("XTK "+(scrXtrack.length()>6 ? scrXtrack.substring(0,6) : scrXtrack),25,65,paint);
            MarkerOptions myMark6 = new MarkerOptions();
            myMark6.icon(BitmapDescriptorFactory.fromBitmap(bmp6));

            // The old marker is removed before a new one is added, so each label appears only once
            // on the map after every update.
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

        public String descentTurn() {
            // A positive crosstrack gives "left" and a negative one gives "right". Only an exact
            // zero keeps the initialTurn() result.
            String retorno=initialTurn();
            if (crosstrack>0.0) retorno="left";
            if (crosstrack<0.0) retorno="right";
            return retorno;
        }

        public int calculaHeading(PolylineOptions p_current,PolylineOptions p_next,String estrategia) {
            int retorno=0;
            int tamano_p1=p_current.getPoints().size();
            int tamano_p2=p_next.getPoints().size();
            // If either polyline is empty, this logs a warning and returns heading 0.
            if (tamano_p1>0 && tamano_p2>0) {
                LatLng final_p1=p_current.getPoints().get(tamano_p1-1); //The last point of current
                LatLng inicio_p2=p_next.getPoints().get(0); //The first point of next
                // This is the bearing from the last point of the current leg to the first point of
                // the next leg, cut to an int.
                retorno=(int) bearingA(final_p1,inicio_p2);
            }else Log.d("Caution","calculaheading has detected zero size");
            return retorno;
        }

        public double bearingA(LatLng latlngFrom, LatLng latlngTo)
        {
            Location locFrom = new Location("particular");
            Location locTo = new Location("particular");
            locFrom.setLatitude(latlngFrom.latitude);
            locFrom.setLongitude(latlngFrom.longitude);
            locTo.setLatitude(latlngTo.latitude);
            locTo.setLongitude(latlngTo.longitude);
            double retorno=locFrom.bearingTo(locTo);
            // bearingTo gives degrees in (-180, 180]. Adding 360 moves the result into [0, 360),
            // so -90 becomes 270.
            if (retorno<0) retorno=retorno+360;
            return(retorno);
        }

        /**
         * This builds a new polyline in reverse point order and only reads the input. An empty
         * input gives an empty result.
         */
        public PolylineOptions reversePath(PolylineOptions p) {
            PolylineOptions retorno=new PolylineOptions();
            int tamano=p.getPoints().size();
            for(int i=0;i<tamano;i++) {
                retorno.add(p.getPoints().get(tamano-i-1));
            }
            return retorno;
        }

        public double getFlightROD(int myId) {
            // Returns 0 when the cursor is null or has no rows.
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

        public double factorAirspace() {
            // This gives 1 at radio=2 and adds 0.1 for each unit above that, so radio=3 gives 1.1
            // and radio=1 gives 0.9.
            return (1+(radio-2)/10);
        }

        public double factorXTrack(String turn) {
            return(tablacoeficientes(turn));
        }

        public double tablacoeficientes(String turn) {
            // This stays 1 when crosstrack is exactly 0 or when turn is neither "left" nor
            // "right". It is still scaled by the airspace correction below.
            double coef=1;

            // Positive bands include their upper edge, so 0.1 falls in the first band. The left
            // and right tables are not mirror images.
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

            // Negative bands include their lower edge, so -0.1 falls in the first band.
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

        public double distanciaA(LatLng latlngFrom, LatLng latlngTo) {
            double retorno=0;
            Location locFrom = new Location("particular");
            Location locTo = new Location("particular");
            // If either point is null, the distance is 0.
            if (latlngFrom!=null && latlngTo!=null) {
                locFrom.setLatitude(latlngFrom.latitude);
                locFrom.setLongitude(latlngFrom.longitude);
                locTo.setLatitude(latlngTo.latitude);
                locTo.setLongitude(latlngTo.longitude);
                retorno=(double) Math.abs(locFrom.distanceTo(locTo));
            }
            return retorno;
        }

        public double BearingA(LatLng coord1, LatLng coord2) {
            double retorno;
            Location locFrom = new Location("particular");
            Location locTo = new Location("particular");
            locFrom.setLatitude(coord1.latitude);
            locFrom.setLongitude(coord1.longitude);
            locTo.setLatitude(coord2.latitude);
            locTo.setLongitude(coord2.longitude);
            // Taking the absolute value folds west onto east, so -90 becomes 90. bearingA gives
            // 270 for the same pair.
            retorno=(double) Math.abs(locFrom.bearingTo(locTo));
            return retorno;
        }

        public PolylineOptions addPostPasada(LatLng departingpoint) {
            // The leg length is 1853*((radio-0.5)*0.95 - tramoIFFF). With radio=2 and tramoIFFF=1
            // that is 1853*0.425, about 787.5 m.
            LatLng nextincourse=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84,departingpoint,headinginpass,
                    1853*((radio-0.5)*0.95-tramoIFFF),null);
            double midistancia=distanciaA(departingpoint,nextincourse);
            PolylineOptions p= new PolylineOptions();
            p.add(departingpoint);
            // Intermediate points are placed every 50 m along headinginpass, each measured from
            // the previous point. For 787.5 m that gives 15 steps up to 750 m, and then the exact
            // end point is added.
            for(int i=50;i<=midistancia;i=i+50) {
                p.add(m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84,getLastPoint(p), headinginpass, 50, null));
            }
            p.add(nextincourse);
            return p;
        }

    }
}
