package com.evbemex.fusipo;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.List;

public class MapPageAdapter extends FragmentPagerAdapter {

    /**
     * These statics are shared by every map fragment. radio and crosstrack are in nautical miles
     * (1 NM = 1853 m here), and headinginpass is in degrees.
     */
    static SharedPreferences prefs;
    static String myturn;
    static double radio;
    static LatLng pos;
    static double crosstrack;
    static int headinginpass;
    static double separation;
    static double tolerance;

    static public class MiMapFragment extends SupportMapFragment {

        LatLng FFpoint;
        LatLng IFpoint;
        double tramoIFFF=1;
        LatLng IAFPoint1;
        LatLng IAFPoint2;
        LatLng IAFPoint3;

        static MapDrawer m;
        static int closestPoint;
        static SharedPreferences prefs;
        static PolylineOptions templatePolyline;
        static int[] mileStonesIndex = new int[11];

        /**
         * Starts at IF and runs in 50 m steps along headinginpass for the IF–FF distance. FF is
         * then added and the line continues the same distance past it. For 1853 m that is 37 steps
         * on each side.
         */
        public PolylineOptions addFinalLeg(LatLng FF, LatLng IF) {
            Location loc1=new Location("particular");
            Location loc2=new Location("particular");
            PolylineOptions p=new PolylineOptions();
            loc1.setLatitude(FF.latitude);
            loc2.setLatitude(IF.latitude);
            loc1.setLongitude(FF.longitude);
            loc2.setLongitude(IF.longitude);
            double distancia = loc2.distanceTo(loc1);
            p.add(IF);
            int i=50;
            while (i<=distancia) {
                LatLng siguiente=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, getLastPoint(p), headinginpass, 50.0, null);
                p.add(siguiente);
                i+=50;
            }
            p.add(FF);
            i=50;
            while (i<=distancia) {
                LatLng siguiente=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, getLastPoint(p), headinginpass, 50.0, null);
                p.add(siguiente);
                i+=50;
            }
            return p;
        }

        /**
         * p must not be empty, or List.get(-1) throws.
         */
        public LatLng getLastPoint (PolylineOptions p) {
            List<LatLng> l=p.getPoints();
            int tamano=l.size();
            return l.get(tamano-1);
        }

        /**
         * Returns nautical miles: the metre total is divided by 1853, so 3706 m gives 2.0.
         */
        public double pathDistance (PolylineOptions p) {
            double distance=0;
            List<LatLng> l=p.getPoints();
            int num_elementos=l.size();
            Location current=new Location("particular");
            Location next=new Location("particular");
            for (int i=0;i<num_elementos-1;i++) {
                current.setLatitude(l.get(i).latitude);
                current.setLongitude(l.get(i).longitude);
                next.setLatitude(l.get(i+1).latitude);
                next.setLongitude(l.get(i+1).longitude);
                distance+=current.distanceTo(next);
            }
            return (distance/1853.0);
        }

        /**
         * The leg runs from pos along the takeoff runway heading for (radio-0.5)*0.95 NM. With
         * radio 3 that is 2.5*0.95*1853 = 4400.875 m, with points every 50 m and the exact end
         * point added last.
         */
        public PolylineOptions addTakeoff() {
            PolylineOptions p=new PolylineOptions();
            double bearing=initialBearing();
            for (int i=0;i<(radio-0.5)*0.95*1853.0;i+=50) {
                LatLng siguiente=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, pos, bearing, i, null);
                p.add(siguiente);
            }
            LatLng siguiente=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, pos, bearing, (radio-0.5)*0.95*1853.0, null);
            p.add(siguiente);
            return p;
        }

        /**
         * 741.2 m is 0.4 * 1853. Points start that far back on the reciprocal of the landing
         * heading, and the integer loop stops at 700 m, so the last point is 41.2 m short of pos.
         */
        public PolylineOptions addLanding() {
            PolylineOptions p=new PolylineOptions();
            double bearing=finalBearing();
            LatLng inicio=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, pos, oppositeHeading(bearing), 741.2, null);
            for (int i=0;i<=741.2;i+=50) {
                LatLng siguiente=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, inicio, bearing, i, null);
                p.add(siguiente);
            }

            return p;
        }


        /**
         * A runway string becomes a heading in degrees: "27" gives 270. A non-numeric value gives
         * 0.
         */
        public int initialBearing() {
            int retorno=0;
            String rwy=prefs.getString("rwytakeoff","27");
            if (Utils.isNumeric(rwy)) {
                retorno=Integer.parseInt(rwy)*10;
            }
            return retorno;
        }

        public String takeoffRwy() {
            String rwy=prefs.getString("rwytakeoff","27");
            return rwy;
        }

        public String landingRwy() {
            String rwy=prefs.getString("rwylanding","09");
            return rwy;
        }

        public int finalBearing() {
            int retorno=0;
            String rwy=prefs.getString("rwylanding","27");
            if (Utils.isNumeric(rwy)) {
                retorno=Integer.parseInt(rwy)*10;
            }
            return retorno;
        }

        public String initialTurn() {
            return myturn;
        }

        /**
         * FF is offset |crosstrack| NM at right angles to headinginpass: to the right for positive
         * values and to the left for negative ones. With heading 300 and crosstrack 0.5 the offset
         * is 926.5 m on bearing 30. A result of exactly 360 is left as 360.
         */
        public LatLng determineFF(MapDrawer mapDrawer) {
            int bearing=headinginpass;
            LatLng dropLocation;

            if (crosstrack>0)
                bearing+=90;
            else
                bearing-=90;
            if (bearing>360)
                bearing-=360;
            if (bearing<0)
                bearing+=360;

            if (crosstrack==0)
                dropLocation =pos;
            else
                dropLocation =mapDrawer.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, pos, bearing, Math.abs(crosstrack * 1853.0), null);

            return dropLocation;
        }

        public double getTolerance () {
            return tolerance;
        }

        public double getSeparation() {
            return separation;
        }

        /**
         * A non-decimal "if2ff" keeps the previous tramoIFFF, which starts at 1. IF lies that many
         * NM from FF on the reciprocal of headinginpass: heading 90 and 1 NM give 1853 m on
         * bearing 270.
         */
        public LatLng determineIF(MapDrawer mapDrawer,LatLng FF) {
            if (Utils.valida_decimal(prefs.getString("if2ff","1"))) {
                tramoIFFF = Double.parseDouble(prefs.getString("if2ff", "1"));
            }
            int myheading=headinginpass+180;
            if (myheading>=360)
                myheading-=360;
            LatLng IF=mapDrawer.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84,FF,myheading, tramoIFFF *1853.0, null);

            return IF;
        }

        /**
         * The point is due north of pos at 1.4*radio NM, truncated to whole metres. With radio 2
         * that is 5188 m.
         */
        public LatLng determineScoreBoard() {
            int distance=(int) (radio*(1.4)*1853.0);
            LatLng myPos=new LatLng(0,0);
            myPos=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84,pos,0,distance,null);
            return myPos;
        }

        /**
         * This is the tangent heading when circling pos. "left" adds 90 to the bearing from pos,
         * and any other value is treated as a right turn.
         */
        public double myheading(MapDrawer mapDrawer,LatLng mipos, String viraje) {
            double headingtoStation=MapDrawer.QDM(pos,mipos);
            double retorno;
            if (viraje.equals("left"))
                retorno=headingtoStation+90;
            else
                retorno=headingtoStation-90;
            if (retorno>=360)
                retorno-=360;
            if (retorno<0)
                retorno+=360;
            return retorno;
        }

        /**
         * The input is expected in 0..359; for example 270 gives 90.
         */
        public double oppositeHeading(double h) {
            double d=h+180;
            if (d>=360)
                d-=360;
            return d;
        }

        /**
         * The result is the turn, in the direction of viraje, from the current tangent heading to
         * the bearing from IF. A negative value is wrapped once by adding 360.
         */
        public double determineExitAngle (MapDrawer mapDrawer,LatLng mipos, String viraje,LatLng IF) {
            double myheading=myheading(mapDrawer,mipos,viraje);
            double desiredheading=MapDrawer.QDM(IF,mipos);
            double diferencia;
            if (viraje.equals("right"))
                diferencia=(desiredheading-myheading);
            else
                diferencia=(myheading-desiredheading);
            if (diferencia<0)
                diferencia+=360;
            return diferencia;
        }

        public double determineExitAngle(MapDrawer mapDrawer, LatLng mipos, String viraje, LatLng IF,double myheading) {
            double desiredheading=MapDrawer.QDM(IF,mipos);
            double diferencia=(myheading-desiredheading);
            if (diferencia<0)
                diferencia+=360;
            return diferencia;
        }

        /**
         * Differences under 45 degrees are reported as 0.
         */
        public double determineEntryAngle(MapDrawer mapDrawer,LatLng mipos, String viraje,LatLng IF) {
            double headinginpassopposite=headinginpass+180;
            if (headinginpassopposite>=360)
                headinginpassopposite-=360;
            double desiredheading=MapDrawer.QDM(mipos,IF);
            double diferencia;
            if (desiredheading<0)
                desiredheading+=360;
            if (desiredheading>=360)
                desiredheading-=360;
            if (viraje.equals("left"))
                diferencia=(headinginpassopposite-desiredheading);
            else
                diferencia=(desiredheading-headinginpassopposite);
            if (diferencia<0)
                diferencia+=360;
            if (diferencia>=360)
                diferencia-=360;
            if (diferencia<45)
                diferencia=0;
            return diferencia;
        }

        /**
         * If the heading to IF equals headinginpass after truncation to whole degrees, the side
         * opposite the initial turn is chosen; otherwise the result is "right" when that heading
         * lies on the arc from the reciprocal to headinginpass.
         */
        public String determinesEntryDirection (MapDrawer mapDrawer,LatLng mipos,LatLng IF) {
            String retorno="";
            double headinginpassopposite=headinginpass+180;
            if (headinginpassopposite>=360)
                headinginpassopposite-=360;
            double desiredheading=MapDrawer.QDM(mipos,IF);
            // This writes the shared static headinginpass. The reciprocal is computed above it, so
            // 360 still yields 180 there.
            if (headinginpass==360)
                headinginpass=0;
            if ((int) desiredheading == headinginpass) {
                if (initialTurn().equals("right"))
                    retorno="left";
                else
                    retorno="right";
            }
            else if (inBetween((int) headinginpassopposite, headinginpass, (int) desiredheading))
                retorno="right";
            else
                retorno="left";

            return retorno;
        }

        /**
         * Both ends are inclusive. When initialheading > endheading the arc wraps through north
         * and is scanned as initialheading..360 and then 0..endheading; for example (300, 60, 10)
         * gives true and (300, 60, 200) gives false.
         */
        public boolean inBetween(int initialheading,int endheading, int searched) {
            boolean found=false;
            //Si el intervalo pasa por 360, se recorre en dos tramos: hasta 360 y desde 0

            if (initialheading>endheading) {
                int i=initialheading;
                while (i<=360 && !found) {
                    if (i==searched)
                        found=true;
                    i++;
                }
                i=0;
                while (i<=endheading && !found) {
                    if (i==searched)
                        found=true;
                    i++;
                }
            }
            else {
                int i=initialheading;
                while (i<=endheading && !found) {
                    if (i==searched)
                        found=true;
                    i++;
                }
            }
            return found;
        }

        /**
         * Appends toadd to total in reverse order and modifies total in place. If toadd is empty,
         * total is returned as is. If total is empty, toadd itself is returned, not reversed.
         * Bridging points are added every 100 m only when toadd has more than one point.
         */
        public PolylineOptions addAllInverse (PolylineOptions total,PolylineOptions toadd) {
            int ultimo=toadd.getPoints().size()-1;
            int lastIntotal=total.getPoints().size()-1;
            PolylineOptions retorno;
            if (ultimo==-1) {
                retorno=total;
            }
            else {
                if (lastIntotal!=-1) {
                    double bearingtmp=BearingA(total.getPoints().get(lastIntotal),toadd.getPoints().get(ultimo));
                    double distanciatmp=distanciaA(total.getPoints().get(lastIntotal),toadd.getPoints().get(ultimo));

                    int step=100;
                    if (ultimo>0) {
                        for (int j=0;j<distanciatmp;j+=step) {
                            LatLng tmp=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, total.getPoints().get(total.getPoints().size()-1), bearingtmp,step, null);
                            total.add(tmp);
                        }
                    }
                    for (int i = ultimo; i >= 0; i--) {
                        total.add(toadd.getPoints().get(i));
                    }
                    retorno=total;
                } else {
                    retorno=toadd;
                }
            }
            return retorno;
        }

        /**
         * Modifies and returns total. When toadd has points, total must hold at least one point,
         * because its last point is read. The gap is bridged in 50 m steps before toadd is copied
         * in order.
         */
        public PolylineOptions addAllStraight(PolylineOptions total,PolylineOptions toadd) {

            int lastIntotal=total.getPoints().size()-1;

            if (toadd.getPoints().size()>0) {
                double bearingtmp=BearingA(total.getPoints().get(lastIntotal),toadd.getPoints().get(0));
                double distanciatmp=distanciaA(total.getPoints().get(lastIntotal),toadd.getPoints().get(0));
                for (int j=0;j<distanciatmp;j+=50) {
                    LatLng tmp=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, total.getPoints().get(total.getPoints().size()-1), bearingtmp, 50.0, null);
                    total.add(tmp);
                }
                for (int i = 0; i < toadd.getPoints().size(); i++) {
                    total.add(toadd.getPoints().get(i));
                }
            }

            return total;
        }

        /**
         * p must hold at least one point. Segments longer than 100 m get points every 50 m
         * measured from the segment start, and the j=0 point repeats point i.
         */
        public PolylineOptions coverGaps(PolylineOptions p) {
            PolylineOptions ptmp=new PolylineOptions();
            for (int i=0;i<p.getPoints().size()-1;i++) {
                ptmp.add(p.getPoints().get(i));
                double distanciatmp=distanciaA(p.getPoints().get(i),p.getPoints().get(i+1));
                if (distanciatmp>100){
                    double bearingtmp=bearingA(p.getPoints().get(i),p.getPoints().get(i+1));
                        for (int j=0;j<distanciatmp;j+=50) {
                            LatLng tmp=m.calculateEndingGlobalCoordinates(MapDrawer.Ellipsoid.WGS84, p.getPoints().get(i), bearingtmp, j, null);
                            ptmp.add(tmp);
                        }
                }
            }
            ptmp.add(p.getPoints().get(p.getPoints().size()-1));


            return ptmp;
        }

        /**
         * When the next point is under 25 m away, point i is skipped and point i+1 is kept in its
         * place. The final point is always appended, so it can appear twice.
         */
        public PolylineOptions leanPolyline(PolylineOptions p) {
            double distancia;
            PolylineOptions ptmp=new PolylineOptions();
            for (int i=0;i<p.getPoints().size()-1;i++) {
                distancia=distanciaA(p.getPoints().get(i),p.getPoints().get(i+1));
                if (distancia<25.0) {
                    if (i<p.getPoints().size()-2)
                    i++;
                }
                ptmp.add(p.getPoints().get(i));
            }
                ptmp.add(p.getPoints().get(p.getPoints().size()-1));
            return ptmp;
        }

        /**
         * Milestone slots in mileStonesIndex: 1 is the first IAF, 4 and 7 the second and third
         * IAF, 2/3, 5/6 and 8/9 the IF/FF pairs of each pass. A slot holding 0 counts as unused
         * and stays 0. IAF indices are found first because they bound the IF and FF searches.
         */
        public void readjustmentOfMilestones() {
            int IFindex=0;
            int FFindex=0;
            int IF2index=0,IF3index=0;
            int FF2index=0,FF3index=0;
            int IAF2index=0,IAF3index=0;
            int tamano=templatePolyline.getPoints().size();
            // Each later search runs on a sublist that starts after the previous milestone, so the
            // base index is added back to map the result onto templatePolyline.
            int IAF1index=closestPoint(IAFPoint1,templatePolyline);
            if (IAF1index<tamano-1)
                if (mileStonesIndex[4]!=0)
                    IAF2index=IAF1index +closestPoint(IAFPoint2,new PolylineOptions().addAll(templatePolyline.getPoints().subList(IAF1index +1,tamano-1)));
            if (IAF2index<tamano-1)
                if (mileStonesIndex[7]!=0)
                    IAF3index =IAF2index +closestPoint(IAFPoint3,new PolylineOptions().addAll(templatePolyline.getPoints().subList(IAF2index +1,tamano-1)));
            mileStonesIndex[1]= IAF1index;
            if (mileStonesIndex[4]!=0) mileStonesIndex[4]= IAF2index;
            if (mileStonesIndex[7]!=0) mileStonesIndex[7]= IAF3index;
            if (IAF2index!=0) {
                IFindex = IAF1index +closestPoint(IFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IAF1index +1, IAF2index)));
                FFindex = IFindex + closestPoint(FFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IFindex + 1, IAF2index)));
            }
            else {
                IFindex = IAF1index +closestPoint(IFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IAF1index +1, tamano-1)));
                FFindex = IFindex + closestPoint(FFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IFindex + 1, tamano-1)));
            }
            if (IAF3index !=0 && templatePolyline.getPoints().size()>IAF3index && IAF2index +1<IAF3index) {
                IF2index = IAF2index + closestPoint(IFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IAF2index +1, IAF3index)));
                FF2index = IF2index + closestPoint(FFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IF2index + 1, IAF3index)));
            }
            else {
                IF2index = IAF2index + closestPoint(IFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IAF2index +1, tamano-1)));
                FF2index = IF2index + closestPoint(FFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IF2index + 1, tamano-1)));
            }
            if (IAF3index !=0) {
                IF3index = IAF3index + closestPoint(IFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IAF3index +1, tamano-1)));
                FF3index = IF3index + closestPoint(FFpoint, new PolylineOptions().addAll(templatePolyline.getPoints().subList(IF3index + 1, tamano-1)));
            }
if (mileStonesIndex[2]!=0) mileStonesIndex[2]=IFindex;
            if (mileStonesIndex[3]!=0) mileStonesIndex[3]=FFindex;
            if (mileStonesIndex[5]!=0) mileStonesIndex[5]= IF2index;
            if (mileStonesIndex[6]!=0) mileStonesIndex[6]=FF2index;
            if (mileStonesIndex[8]!=0) mileStonesIndex[8]= IF3index;
            if (mileStonesIndex[9]!=0) mileStonesIndex[9]=FF3index;

        }

    }

    public static class Mifragment extends Fragment implements View.OnClickListener {
        String EndTime;
        String LandingTime;
        String StartTime;
        String TakeoffTime;
        Button buttonMeteo;
        Button buttonStart;
        Button buttonStop;
        Button buttonValidate;
        AlertDialog diaBox;
        SharedPreferences.Editor e;
        EditText editAirplane;
        EditText editAltimeter;
        EditText editCrosstrack;
        EditText editFuel;
        EditText editHeadingpass;
        EditText editPAX;
        EditText editPilot;
        EditText editQNH;
        EditText editRegistration;
        EditText editResult;
        EditText editRwylanding;
        EditText editRwytakeoff;
        EditText editSecond;
        EditText editStop1;
        EditText editStop2;
        EditText editStop3;
        EditText editTemperature;
        EditText editThird;
        int i;
        int idflight;
        String invalid_message;
        SharedPreferences prefs;
        boolean primera_vez;
        boolean retorno_dialog;
        Spinner spinnerInitialturn;
        Spinner spinnerModes;
        Spinner spinnerTemplateflight;
        boolean suspendido;
        TextView txtMain;
        TextView txtMessage;
        final Handler mHandler = new Handler();
        final Runnable mUpdateResults = new Runnable() {
            @Override
            public void run() {
            }
        };

        public void MiFragment() {
        }

        @Override
        public void onCreate(Bundle b) {
            super.onCreate(b);
        }
    }


}
