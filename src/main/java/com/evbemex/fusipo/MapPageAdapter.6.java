package com.evbemex.fusipo;

import android.support.v4.app.FragmentPagerAdapter;
import android.widget.Toast;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class MapPageAdapter extends FragmentPagerAdapter {

    /**
     * Shared flight inputs read by calculatePath. They must be set before it runs and are shared
     * by every fragment instance.
     */
    static LatLng pos; //Coordenades
    static double radio;
    static String pilot;
    static String airplane;
    static int fuel;
    static int pax;
    static int qnh;
    static int temperature;
    static int stop1;
    static int stop2;
    static int stop3;
    static int headinginpass;
    static double crosstrack;

    /**
     * Adaptador del Fragmento que contiene el Mapa
     */

    public static class MiMapFragment extends SupportMapFragment {

        static MapDrawer m;

        LatLng FFpoint;
        LatLng IFpoint;
        LatLng IAFPoint1;
        LatLng IAFPoint2;
        LatLng IAFPoint3;
        LatLng scoreBoard;

        /**
         * Each slot pairs with the same slot in mileStonesIndex. Both arrays are static, so slots
         * not written in a call keep the values from the previous call.
         */
        static int mileStonesBrg[] = new int[11]; //HEAD 0, 1 IAF1, 2 IF, 3FF, 4IAF2, 5IF, 6FF, 7IAF3, 8IF, 9FF, 10LANDING
        static int[] mileStonesIndex = new int[11];

        static double distance2go;
        static double distanceRun;
        static PolylineOptions templatePolyline;

        /**
         * Builds the whole route: takeoff, circle to IAF1, IF-FF leg, optional circuits for stop2
         * and stop3, then descent to the runway. Each part is fitted to the distance given by the
         * chosen flight template, and polylines, markers and milestones are added as it goes.
         */
        public void calculatePath() {
            PolylineOptions trayectoriaSaliente;
            PolylineOptions trayectoriaDespegue;
            PolylineOptions miTrayectoria;
            PolylineOptions trayectoriaStop2;
            PolylineOptions trayectoriaLanding;
            PolylineOptions trayectoriaFinalLanding;
            PolylineOptions trayectoriaPostPasada;
            PolylineOptions trayectoriaTmp;
            PolylineOptions restoTrayectoria = new PolylineOptions(); //Trayectoria de enlace entre IFFF y la circular.
            double totalDistance;
            double distanceTogo = 100000; //Valor alto para no recortar nada en la primera pasada del bucle.
            double exitAngle, entryAngle;
            int gsDescent;
            double myROD;
            double descentDistance;
            double time[] = new double[19];
            double distance[] = new double[19];
            double amplitud_viraje;
            String descent;
            LatLng IAFpoint;
            LatLng ultimo;
            int iteraciones;
            int watchdog;
            double miradio;
            double miangulo;
            String myDirection;
            String myDirection1;
            boolean fin = false;
            PolylineOptions miTrayectoriaStop2;
            PolylineOptions miTrayectoriaStop3;
            trayectoriaSaliente = new PolylineOptions();
            trayectoriaStop2 = new PolylineOptions();
            pintaAirspace();

            //PASADA DE IFFF
            miradio = radio;
            // miradio is in miles and is multiplied by 1853 where used, the metres per mile
            // implied by 926.5 being half a mile.
            miradio=miradio-getSeparation(); //NºMillas por la mitad del arco
            PolylineOptions trayectoriaIFFF;

            // CALCULO IFFF
            //Determinar Posicion FFPOINT:

            FFpoint = determineFF(m);

            //Determinar IFPOINT:
            IFpoint = determineIF(m, FFpoint);

            // True while the route can follow the circle around pos. It is reset to true before
            // each circuit.
            boolean salidaconarco = true;
            int colorascenso = 2147418112;
            int colorascenso2 = -1080098816;
            int colorascenso3 = -8454144;
            int colordescenso = -11599872;
            int IAFHeading = 0;

            //Dibujar leg IFFF:

            MarkerOptions myMark = new MarkerOptions();
            myMark.icon(BitmapDescriptorFactory.fromResource(R.drawable.infoif));
            getMap().addMarker(myMark.position(IFpoint)
                    .title("IF")
                    .snippet("HDG " + Integer.toString(headinginpass)));
            myMark.icon(BitmapDescriptorFactory.fromResource(R.drawable.infoff2));
            getMap().addMarker(myMark.position(FFpoint)
                    .title("FF")
                    .snippet("XTrack " + Double.toString(crosstrack)));

            //Determinar Posicion ScoreBoard
            scoreBoard = determineScoreBoard();

            //Dibujar Salida y calcular STOP1
            miTrayectoria = new PolylineOptions();
            trayectoriaDespegue = new PolylineOptions();
            miTrayectoria.add(pos);//Posicion inicial aeronave.
            trayectoriaDespegue.addAll(addTakeoff().getPoints());
            // ultimotmpDespegue is never read again.
            LatLng ultimotmpDespegue = getLastPoint(miTrayectoria);

            //Recuperar parametros motor
            int idTemplate = Algoritmos.chosenTemplate(airplane,pilot,fuel,pax,qnh,temperature,stop1);
            Toast.makeText(getActivity(),"Guide Flight is " + Integer.toString(idTemplate),Toast.LENGTH_SHORT).show();
            // time and distance are refilled for each stop and reused across circuits.
            Algoritmos.getTimeAndDistance(idTemplate, stop1, time, distance);
            // The first circuit budget runs from 0 up to stop1.
            totalDistance = Algoritmos.totalDistanceToCeiling(distance, 0, stop1);

            //Crear trayectoriaTMP que corte la circular con stop1
            amplitud_viraje = 926.5; //Por defecto 0,5 millas
            watchdog = 0;

            // Shrinks the takeoff leg or the linking turn until takeoff length plus link length
            // fit in totalDistance. On the first pass distanceTogo is 100000, so nothing is
            // trimmed and only the link is measured. watchdog stops the loop after 2000 passes
            // even if it never fits.
            while ((pathDistance(trayectoriaDespegue) + distanceTogo) > totalDistance && watchdog < 2000) {
                watchdog++;
                IAFpoint = getLastPoint(trayectoriaDespegue);
                exitAngle = determineExitAngle(m, IAFpoint, initialTurn(), IFpoint, initialBearing());
                exitAngle = MapDrawer.Deg2Rad(exitAngle);
                exitAngle = m.Rad2Fraction(exitAngle);
                myDirection = determinesEntryDirection(m, IAFpoint, IFpoint);
                entryAngle = determineEntryAngle(m, IAFpoint, myDirection, IFpoint);
                entryAngle = MapDrawer.Deg2Rad(entryAngle);
                entryAngle = m.Rad2Fraction(entryAngle);
                if (myDirection.equals(initialTurn())) {
                    // The turn size is only reduced while above 463.25 m, so it never drops below
                    // about 417 m. For example 926.5 goes to 833.85 and then to 750.47.
                    if (amplitud_viraje > 926.5 / 2) {
                        amplitud_viraje = amplitud_viraje * 0.9;
                    }
                    // A link turning the same way as the first turn gets 10% more exit and entry
                    // angle. A link turning the opposite way gets 10% less exit angle.
                    exitAngle = exitAngle * 1.1;
                    entryAngle = entryAngle * 1.1;
                } else {
                    exitAngle = exitAngle * (0.9);
                }

                //Require an angular transition of the exitAngle.

                restoTrayectoria.getPoints().clear();
                restoTrayectoria.addAll(m.drawTurn(IAFpoint, initialBearing(), amplitud_viraje / 2, initialTurn(), exitAngle).getPoints());
                trayectoriaSaliente.getPoints().clear();
                trayectoriaSaliente.addAll(m.drawTurn(IFpoint, (int) oppositeHeading(headinginpass), amplitud_viraje, myDirection, entryAngle).getPoints());
                // drawTurn output is reversed for a right exit turn and a left entry turn, so both
                // pieces can be concatenated at 168 in one order.
                if (initialTurn().equals("right")) restoTrayectoria = reversePath(restoTrayectoria);
                if (myDirection.equals("left")) trayectoriaSaliente = reversePath(trayectoriaSaliente);

                // Must run before the concatenation below, because it needs the exit and entry
                // pieces separately.
                IAFHeading = (int) calculaHeading(restoTrayectoria, trayectoriaSaliente, myDirection);

                restoTrayectoria.addAll(trayectoriaSaliente.getPoints());

                //Acortar la trayectoria de despegue o, si no se puede, el viraje.
                if (distanceTogo < 100000 && trayectoriaDespegue.getPoints().size() > 5) {
                    // Cuts one point off the end of the takeoff leg per pass and keeps at least 5
                    // points.
                    int pointIndex = trayectoriaDespegue.getPoints().size() - 1;
                    trayectoriaDespegue.getPoints().remove(pointIndex);
                } else if (distanceTogo < 100000 && amplitud_viraje > 926.5 / 2) {
                    amplitud_viraje = amplitud_viraje * 0.9;
                }
                // The link is measured from the point used before any trim, and the loop test then
                // adds the already trimmed takeoff length to it.
                distanceTogo = pathDistance(restoTrayectoria);
            }
            miTrayectoria.addAll(trayectoriaDespegue.getPoints());
            ultimo = getLastPoint(miTrayectoria);
            mileStonesIndex[0] = trayectoriaDespegue.getPoints().size() - 1;
            // Bearing after takeoff is the runway number times 10, plus 100 for a right turn or
            // minus 100 for a left turn, then wrapped. Runway "27" turning right gives 370, which
            // wraps to 10. Runway "05" turning left gives -50, which wraps to 310. takeoffRwy()
            // must parse as a plain integer, or Integer.parseInt throws NumberFormatException.
            mileStonesBrg[0] = Integer.parseInt(takeoffRwy()) * 10 + ((initialTurn().equals("right")) ? 100 : -100);
            if (mileStonesBrg[0] > 360) mileStonesBrg[0] = mileStonesBrg[0] - 360;
            if (mileStonesBrg[0] < 0) mileStonesBrg[0] = mileStonesBrg[0] + 360;
            myMark.icon(BitmapDescriptorFactory.fromResource(R.drawable.infotoff));
            getMap().addMarker(myMark.position(ultimo)
                    .title("After Take-off")
                    .snippet("RWY " + takeoffRwy()));


            //Es lo mismo tengamos que girar a la izquierda o a la derecha.
            myDirection = initialTurn();
            // The circle is followed only if the exit point lies within 2% of (radio - 0.5) * 0.95
            // miles from pos. With radio 10 that is 9.025 mi, about 16723 m, so the window is
            // about 16389 to 17058 m. Outside the window salidaconarco is false, the arc loop is
            // skipped, and restoTrayectoria keeps the link from the loop above.
            if ((distanciaA(ultimo, pos) < (radio - 0.5) * 0.95 * 1853 * 1.02) && (distanciaA(ultimo, pos) > (radio - 0.5) * 0.95 * 1853 * (0.98))) {
                // Turn radius is (1 + (radio - 2) / 10) half-miles. radio 10 gives 1.8 * 926.5 =
                // 1667.7 m.
                trayectoriaTmp = m.drawTurn(ultimo, initialBearing(), (1 + (radio - 2) / 10) * 0.5 * 1853, initialTurn(), 0.25);
                if (myDirection.equals("right")) miTrayectoria.addAll(reversePath(trayectoriaTmp).getPoints());
                else miTrayectoria.addAll(trayectoriaTmp.getPoints());
            } else salidaconarco = false;

            //TRAYCOTORIA DE ENLACE CIRCULAR CON IFFF
            iteraciones = 50; //Para situarlo en el primer ciclo

            int paso = 50;
            watchdog = 0;
            // Walks the circle point by point. Every paso passes it measures the link from the
            // current end to IF. epsilon is the distance still unspent: for example 30000 - 20000
            // - 9500 = 500 m. Below 1 m the link is recomputed every pass, and below
            // getTolerance() the walk stops. A negative epsilon stops it at the first recompute.
            while (!fin && salidaconarco && watchdog < 2000) {
                watchdog++;
                //Guardamos en una polilinea temporal e intentamos enlazar la derrota de salida, la actual IAFStop(IAF2) y la final de IFFF (IF)
                if (iteraciones % paso == 0) {
                    IAFpoint = getLastPoint(miTrayectoria);
                    exitAngle = determineExitAngle(m, IAFpoint, initialTurn(), IFpoint);
                    exitAngle = MapDrawer.Deg2Rad(exitAngle);
                    exitAngle = m.Rad2Fraction(exitAngle);
                    myDirection1 = determinesEntryDirection(m, IAFpoint, IFpoint);
                    entryAngle = determineEntryAngle(m, IAFpoint, myDirection1, IFpoint);
                    entryAngle = MapDrawer.Deg2Rad(entryAngle);
                    entryAngle = m.Rad2Fraction(entryAngle);

                    amplitud_viraje = 926.5;
                    if (myDirection1.equals(initialTurn())) {
                        if (amplitud_viraje > 926.5 / 2) {
                            amplitud_viraje = amplitud_viraje * 0.9;
                        }  //Al salir en padrallel track damos mayor exigencia.
                        exitAngle = exitAngle * (1.1);
                        entryAngle = entryAngle * (1.1);
                    } else {
                        exitAngle = exitAngle * (0.9);
                    }
                    restoTrayectoria.getPoints().clear();
                    if (salidaconarco) {
                        restoTrayectoria.addAll(m.drawTurn(IAFpoint, (int) myheading(m, IAFpoint, initialTurn()), amplitud_viraje, initialTurn(), exitAngle).getPoints());
                    } else {
                        restoTrayectoria.add(ultimo);
                    }
                    trayectoriaSaliente.getPoints().clear();
                    trayectoriaSaliente.addAll(m.drawTurn(IFpoint, (int) oppositeHeading(headinginpass), amplitud_viraje, myDirection1, entryAngle).getPoints());
                    if (initialTurn().equals("right")) restoTrayectoria = reversePath(restoTrayectoria);
                    if (myDirection1.equals("left")) trayectoriaSaliente = reversePath(trayectoriaSaliente);
                    IAFHeading = (int) calculaHeading(restoTrayectoria, trayectoriaSaliente, myDirection1);
                    restoTrayectoria.addAll(trayectoriaSaliente.getPoints());
                    double currentDistance = pathDistance(miTrayectoria);
                    distanceTogo = pathDistance(restoTrayectoria);
                    double epsilon = totalDistance - currentDistance - distanceTogo;
                    if (epsilon < 1) paso = 1;
                    if (epsilon < getTolerance()) fin = true;
                }
                ultimo = getLastPoint(miTrayectoria);

                // The next circle point comes from the bearing pos to the last point, so the walk
                // always stays on the circle of radius miradio around pos.
                miangulo = MapDrawer.Deg2Rad(MapDrawer.Bearing2Angle(MapDrawer.QDR(pos, ultimo)));
                if (salidaconarco) miTrayectoria.add(MapDrawer.nextPointCircle(pos, miradio * 1853, miangulo, initialTurn()));

                iteraciones++;
            }
            myMark.icon(BitmapDescriptorFactory.fromResource(R.drawable.infoiaf1));
            if (salidaconarco) {
                // The first point of the final link is IAF1. get(0) needs restoTrayectoria to be
                // non-empty, which holds once either loop above has run a pass.
                getMap().addMarker(myMark.position(restoTrayectoria.getPoints().get(0))
                        .title("IAF1")
                        .snippet("STOP1 " + Integer.toString(stop1) + "\n" + "HDG " + Integer.toString(IAFHeading))); //Marcador Parada 1
            } else {
                getMap().addMarker(myMark.position(restoTrayectoria.getPoints().get(0))
                        .title("IAF1")
                        .snippet("STOP1 " + Integer.toString(stop1) + "\n" + "HDG CIR")); //Marcador Parada 1
            }
            //Get IAFPoint1

            IAFPoint1 = new LatLng(restoTrayectoria.getPoints().get(0).latitude, restoTrayectoria.getPoints().get(0).longitude);

            miTrayectoria.addAll(restoTrayectoria.getPoints());
            //Ya estamos en la posicion de comienzo de la ultima pasada IFFF
            mileStonesIndex[1] = miTrayectoria.getPoints().size() - restoTrayectoria.getPoints().size() - 1;
            mileStonesBrg[1] = IAFHeading;
            mileStonesIndex[2] = miTrayectoria.getPoints().size() - 1;
            mileStonesBrg[2] = headinginpass;
            miTrayectoria.width(6);
            miTrayectoria.color(colorascenso);
            getMap().addPolyline(miTrayectoria);

            trayectoriaIFFF = addFinalLeg(FFpoint, IFpoint);

            trayectoriaIFFF.width(5);
            trayectoriaIFFF.color(colorascenso);
            getMap().addPolyline(trayectoriaIFFF);

            miTrayectoria.addAll(trayectoriaIFFF.getPoints());
            // The FF milestone is moved by half the point count of the IF-FF leg.
            mileStonesIndex[3] = mileStonesIndex[3] + trayectoriaIFFF.getPoints().size() / 2;
            mileStonesBrg[3] = headinginpass;

            //Calcular distancia...
            //Check if the path is over the range allowed.
            miTrayectoriaStop2 = new PolylineOptions();
            // Reset so the previous circuit's result does not skip this one's circle walk.
            salidaconarco = true;

            // A zero stop2 means no second circuit, so miTrayectoriaStop2 stays empty and slots 4
            // to 6 keep their earlier values.
            if (stop2!=0) {
                Algoritmos.getTimeAndDistance(idTemplate, stop2, time, distance);

                trayectoriaPostPasada = addPostPasada(getLastPoint(trayectoriaIFFF));

                // Each circuit's budget covers the span from the previous stop to this one.
                totalDistance = Algoritmos.totalDistanceToCeiling(distance, stop1, stop2);
                distanceTogo = 100000;
                amplitud_viraje = 926.5; //Por defecto 0,5 millas

                watchdog = 0;

                // Same fitting as the takeoff loop, but it starts from the leg after the pass and
                // keeps at least 1 point of it.
                while ((pathDistance(trayectoriaPostPasada) + distanceTogo) > totalDistance && watchdog < 2000) {
                    watchdog++;
                    IAFpoint = getLastPoint(trayectoriaPostPasada);
                    exitAngle = determineExitAngle(m, IAFpoint, initialTurn(), IFpoint, headinginpass);
                    exitAngle = MapDrawer.Deg2Rad(exitAngle);
                    exitAngle = m.Rad2Fraction(exitAngle);
                    myDirection = determinesEntryDirection(m, IAFpoint, IFpoint);

                    entryAngle = determineEntryAngle(m, IAFpoint, myDirection, IFpoint);
                    entryAngle = MapDrawer.Deg2Rad(entryAngle);
                    entryAngle = m.Rad2Fraction(entryAngle);
                    if (myDirection.equals(initialTurn())) {
                        if (amplitud_viraje > 926.5 / 2) amplitud_viraje = amplitud_viraje * 0.9;
                        exitAngle = exitAngle * (1.1);
                        entryAngle = entryAngle * (1.1);
                    } else {
                        exitAngle = exitAngle * (0.9);
                    }
                    //Require an angular transition of the exitAngle.

                    restoTrayectoria.getPoints().clear();
                    restoTrayectoria.addAll(m.drawTurn(IAFpoint, (int) headinginpass, amplitud_viraje / 2, initialTurn(), exitAngle).getPoints());
                    trayectoriaSaliente.getPoints().clear();
                    trayectoriaSaliente.addAll(m.drawTurn(IFpoint, (int) oppositeHeading(headinginpass), amplitud_viraje, myDirection, entryAngle).getPoints());
                    if (initialTurn().equals("right")) restoTrayectoria = reversePath(restoTrayectoria);
                    if (myDirection.equals("left")) trayectoriaSaliente = reversePath(trayectoriaSaliente);

                    IAFHeading = (int) calculaHeading(restoTrayectoria, trayectoriaSaliente, myDirection);

                    restoTrayectoria.addAll(trayectoriaSaliente.getPoints());

                    //Acortar la pasada posterior o, si no se puede, el viraje.
                    if (distanceTogo < 100000 && trayectoriaPostPasada.getPoints().size() > 1) {
                        int pointIndex = trayectoriaPostPasada.getPoints().size() - 1;
                        trayectoriaPostPasada.getPoints().remove(pointIndex);
                    } else if (distanceTogo < 100000 && amplitud_viraje > 926.5 / 2) {
                        amplitud_viraje = amplitud_viraje * 0.9;
                    }

                    distanceTogo = pathDistance(restoTrayectoria);
                }
                miTrayectoriaStop2.addAll(trayectoriaPostPasada.getPoints());
                ultimo = getLastPoint(miTrayectoriaStop2);

                //Es lo mismo tengamos que girar a la izquierda o a la derecha.
                if ((distanciaA(ultimo, FFpoint) < (radio - 0.5) * 0.95 * 1853 * 1.02) && (distanciaA(ultimo, FFpoint) > (radio - 0.5) * 0.95 * 1853 * (0.98))) {
                    // The arc turn is added only when the absolute crosstrack is under 1.
                    // Otherwise salidaconarco stays true and the circle walk starts straight from
                    // the end of the post-pass leg.
                    if (Math.abs(crosstrack) < 1) {
                        myDirection = initialTurn();
                        trayectoriaTmp = m.drawTurn(ultimo, (int) headinginpass, factorXTrack(initialTurn()) * 0.5 * 1853, initialTurn(), 0.25);
                        if (myDirection.equals("right"))
                            miTrayectoriaStop2.addAll(reversePath(trayectoriaTmp).getPoints());
                        else miTrayectoriaStop2.addAll(trayectoriaTmp.getPoints());
                    }
                } else {
                    salidaconarco = false;
                }

                // Loop state is reset so this walk starts with a recompute, as the first one did.
                fin = false;
                iteraciones = 50;
                paso = 50;
                watchdog = 0;
                while (!fin && salidaconarco && watchdog < 2000) {
                    watchdog++;
                    //Guardamos en una polilinea temporal e intentamos enlazar la derrota de salida, la actual IAFStop(IAF2) y la final de IFFF (IF)
                    if (iteraciones % paso == 0) {
                        IAFpoint = getLastPoint(miTrayectoriaStop2);
                        exitAngle = determineExitAngle(m, IAFpoint, initialTurn(), IFpoint);
                        exitAngle = MapDrawer.Deg2Rad(exitAngle);
                        exitAngle = m.Rad2Fraction(exitAngle);
                        myDirection1 = determinesEntryDirection(m, IAFpoint, IFpoint);
                        entryAngle = determineEntryAngle(m, IAFpoint, myDirection1, IFpoint);
                        entryAngle = MapDrawer.Deg2Rad(entryAngle);
                        entryAngle = m.Rad2Fraction(entryAngle);

                        amplitud_viraje = 926.5;
                        if (myDirection1.equals(initialTurn())) {
                            if (amplitud_viraje > 926.5 / 2) amplitud_viraje = amplitud_viraje * 0.9;
                            exitAngle = exitAngle * (1.1);
                            entryAngle = entryAngle * (1.1);
                        } else {
                            exitAngle = exitAngle * (0.9);
                        }
                        restoTrayectoria.getPoints().clear();
                        if (salidaconarco) {
                            restoTrayectoria.addAll(m.drawTurn(IAFpoint, (int) myheading(m, IAFpoint, initialTurn()), amplitud_viraje, initialTurn(), exitAngle).getPoints());
                        } else {
                            restoTrayectoria.add(ultimo);
                        }

                        trayectoriaSaliente.getPoints().clear();
                        trayectoriaSaliente.addAll(m.drawTurn(IFpoint, (int) oppositeHeading(headinginpass), amplitud_viraje, myDirection1, entryAngle).getPoints());
                        if (initialTurn().equals("right")) restoTrayectoria = reversePath(restoTrayectoria);
                        if (myDirection1.equals("left"))
                            trayectoriaSaliente = reversePath(trayectoriaSaliente);
                        IAFHeading = (int) calculaHeading(restoTrayectoria, trayectoriaSaliente, myDirection1);
                        restoTrayectoria.addAll(trayectoriaSaliente.getPoints());
                        double currentDistance = pathDistance(miTrayectoriaStop2);
                        distanceTogo = pathDistance(restoTrayectoria);
                        double epsilon = totalDistance - currentDistance - distanceTogo;
                        if (epsilon < 1) paso = 1;
                        if (epsilon < getTolerance()) fin = true;
                    }
                    ultimo = getLastPoint(miTrayectoriaStop2);

                    miangulo = MapDrawer.Deg2Rad(MapDrawer.Bearing2Angle(MapDrawer.QDR(pos, ultimo)));
                    if (salidaconarco)
                        miTrayectoriaStop2.add(MapDrawer.nextPointCircle(pos, miradio * 1853, miangulo, initialTurn()));

                    iteraciones++;
                }
                myMark.icon(BitmapDescriptorFactory.fromResource(R.drawable.infoiaf2));
                if (salidaconarco) {
                    getMap().addMarker(myMark.position(restoTrayectoria.getPoints().get(0))
                            .title("IAF2")
                            .snippet("STOP2 " + Integer.toString(stop2) + "\n" + "HDG " + Integer.toString(IAFHeading))); //Marcador Parada 2
                } else {
                    getMap().addMarker(myMark.position(restoTrayectoria.getPoints().get(0))
                            .title("IAF2")
                            .snippet("STOP2 " + Integer.toString(stop2) + "\n" + "HDG CIR")); //Marcador Parada 2
                }

                //Get IAFPoint2

                IAFPoint2 = new LatLng(restoTrayectoria.getPoints().get(0).latitude, restoTrayectoria.getPoints().get(0).longitude);

                // These indices are offset by the current size of miTrayectoria because
                // miTrayectoriaStop2 is appended to it at 449. They must be computed before
                // restoTrayectoria is added at 431.
                mileStonesIndex[4] = miTrayectoria.getPoints().size() + miTrayectoriaStop2.getPoints().size() - 1;
                mileStonesBrg[4] = IAFHeading;
                mileStonesIndex[5] = miTrayectoria.getPoints().size() + miTrayectoriaStop2.getPoints().size() + restoTrayectoria.getPoints().size() - 1;
                mileStonesBrg[5] = headinginpass;
                miTrayectoriaStop2.addAll(restoTrayectoria.getPoints());

                miTrayectoriaStop2.width(4);
                miTrayectoriaStop2.color(colorascenso2);
                getMap().addPolyline(miTrayectoriaStop2);

                // A new leg object replaces the cleared one, so the IF-FF leg is drawn again in
                // this circuit's colour.
                trayectoriaIFFF.getPoints().clear();
                trayectoriaIFFF = addFinalLeg(FFpoint, IFpoint);

                trayectoriaIFFF.width(5);
                trayectoriaIFFF.color(colorascenso2);
                getMap().addPolyline(trayectoriaIFFF);

                miTrayectoriaStop2.addAll(trayectoriaIFFF.getPoints());
                // Placed relative to slot 5 rather than to its own earlier value.
                mileStonesIndex[6] = mileStonesIndex[5] + trayectoriaIFFF.getPoints().size() / 2 - 1;
                mileStonesBrg[6] = headinginpass;
            }

            miTrayectoria.addAll(miTrayectoriaStop2.getPoints());

            //Calcular distancia...
            //Check if the path is over the range allowed.
            miTrayectoriaStop3 = new PolylineOptions();
            salidaconarco = true;

            // A zero stop3 skips the third circuit and leaves slots 7 to 9 unchanged.
            if (stop3!=0) {

                Algoritmos.getTimeAndDistance(idTemplate, stop3, time, distance);

                trayectoriaPostPasada = addPostPasada(getLastPoint(trayectoriaIFFF));

                totalDistance = Algoritmos.totalDistanceToCeiling(distance, stop2, stop3);
                distanceTogo = 100000;
                amplitud_viraje = 926.5;

                watchdog = 0;

                while ((pathDistance(trayectoriaPostPasada) + distanceTogo) > totalDistance && watchdog < 2000) {
                    watchdog++;
                    IAFpoint = getLastPoint(trayectoriaPostPasada);
                    exitAngle = determineExitAngle(m,IAFpoint, initialTurn(), IFpoint, headinginpass);
                    exitAngle = MapDrawer.Deg2Rad(exitAngle);
                    exitAngle = m.Rad2Fraction(exitAngle);
                    myDirection = determinesEntryDirection(m,IAFpoint, IFpoint);
                    entryAngle = determineEntryAngle(m,IAFpoint, myDirection, IFpoint);
                    entryAngle = MapDrawer.Deg2Rad(entryAngle);
                    entryAngle = m.Rad2Fraction(entryAngle);
                    if (myDirection.equals(initialTurn())) {
                        if (amplitud_viraje > 926.5 / 2) amplitud_viraje = amplitud_viraje * 0.9;
                        exitAngle = exitAngle * (1.1);
                        entryAngle = entryAngle * (1.1);
                    } else {
                        exitAngle = exitAngle * (0.9);
                    }
                    //Require an angular transition of the exitAngle.

                    restoTrayectoria.getPoints().clear();
                    restoTrayectoria.addAll(m.drawTurn(IAFpoint, (int) headinginpass, amplitud_viraje / 2, initialTurn(), exitAngle).getPoints());
                    trayectoriaSaliente.getPoints().clear();
                    trayectoriaSaliente.addAll(m.drawTurn(IFpoint, (int) oppositeHeading(headinginpass), amplitud_viraje, myDirection, entryAngle).getPoints());
                    if (initialTurn().equals("right")) restoTrayectoria = reversePath(restoTrayectoria);
                    // In this circuit the entry piece is joined directly for a right entry and
                    // through addAllInverse for a left entry, and IAFHeading is not updated in
                    // this loop.
                    if (myDirection.equals("right")) {
                        restoTrayectoria.addAll(trayectoriaSaliente.getPoints());
                    } else {
                        restoTrayectoria = addAllInverse(restoTrayectoria, trayectoriaSaliente);
                    }

                    //Acortar la pasada posterior o, si no se puede, el viraje.
                    if (distanceTogo < 100000 && trayectoriaPostPasada.getPoints().size() > 1) {
                        int pointIndex = trayectoriaPostPasada.getPoints().size() - 1;
                        trayectoriaPostPasada.getPoints().remove(pointIndex);
                    } else if (distanceTogo < 100000 && amplitud_viraje > 926.5 / 2) {
                        amplitud_viraje = amplitud_viraje * 0.9;
                    }
                    distanceTogo = pathDistance(restoTrayectoria);
                }
                miTrayectoriaStop3.addAll(trayectoriaPostPasada.getPoints());
                ultimo = getLastPoint(miTrayectoriaStop3);

                if ((distanciaA(ultimo, FFpoint) < (radio - 0.5) * 0.95 * 1853 * 1.02) && (distanciaA(ultimo, FFpoint) > (radio - 0.5) * 0.95 * 1853 * (0.98))) {
                    if (Math.abs(crosstrack) < 1) {
                        trayectoriaTmp = m.drawTurn(ultimo, (int) headinginpass, factorXTrack(initialTurn()) * 0.5 * 1853, initialTurn(), 0.25);
                        myDirection = initialTurn();
                        if (myDirection.equals("right"))
                            miTrayectoriaStop3.addAll(reversePath(trayectoriaTmp).getPoints());
                        else miTrayectoriaStop3.addAll(trayectoriaTmp.getPoints());
                    }
                } else salidaconarco = false;

                fin = false;
                iteraciones = 50;
                paso = 50;
                watchdog = 0;
                while (!fin && salidaconarco && watchdog < 2000) {
                    watchdog++;
                    //Guardamos en una polilinea temporal e intentamos enlazar la derrota de salida, la actual IAFStop(IAF2) y la final de IFFF (IF)
                    if (iteraciones % paso == 0) {
                        IAFpoint = getLastPoint(miTrayectoriaStop3);
                        exitAngle = determineExitAngle(m,IAFpoint, initialTurn(), IFpoint);
                        exitAngle = MapDrawer.Deg2Rad(exitAngle);
                        exitAngle = m.Rad2Fraction(exitAngle);
                        myDirection1 = determinesEntryDirection(m,IAFpoint, IFpoint);
                        entryAngle = determineEntryAngle(m,IAFpoint, myDirection1, IFpoint);
                        entryAngle = MapDrawer.Deg2Rad(entryAngle);
                        entryAngle = m.Rad2Fraction(entryAngle);

                        amplitud_viraje = 926.5;
                        if (myDirection1.equals(initialTurn())) {
                            if (amplitud_viraje > 926.5 / 2) amplitud_viraje = amplitud_viraje * 0.9;
                            exitAngle = exitAngle * (1.1);
                            entryAngle = entryAngle * (1.1);
                        } else {
                            exitAngle = exitAngle * (0.9);
                        }
                        restoTrayectoria.getPoints().clear();
                        if (salidaconarco) {
                            restoTrayectoria.addAll(m.drawTurn(IAFpoint, (int) myheading(m, IAFpoint, initialTurn()), amplitud_viraje, initialTurn(), exitAngle).getPoints());
                        } else {
                            restoTrayectoria.add(ultimo);
                        }

                        trayectoriaSaliente.getPoints().clear();
                        trayectoriaSaliente.addAll(m.drawTurn(IFpoint, (int) oppositeHeading(headinginpass), amplitud_viraje, myDirection1, entryAngle).getPoints());
                        if (initialTurn().equals("right")) restoTrayectoria = reversePath(restoTrayectoria);
                        if (myDirection1.equals("left"))
                            trayectoriaSaliente = reversePath(trayectoriaSaliente);
                        IAFHeading = (int) calculaHeading(restoTrayectoria, trayectoriaSaliente, myDirection1);
                        restoTrayectoria.addAll(trayectoriaSaliente.getPoints());
                        double currentDistance = pathDistance(miTrayectoriaStop3);
                        distanceTogo = pathDistance(restoTrayectoria);
                        double epsilon = totalDistance - currentDistance - distanceTogo;
                        if (epsilon < 1) paso = 1;
                        if (epsilon < getTolerance()) fin = true;
                    }
                    ultimo = getLastPoint(miTrayectoriaStop3);
                    miangulo = MapDrawer.Deg2Rad(MapDrawer.Bearing2Angle(MapDrawer.QDR(pos, ultimo)));
                    if (salidaconarco)
                        miTrayectoriaStop3.add(MapDrawer.nextPointCircle(pos, miradio * 1853, miangulo, initialTurn()));

                    iteraciones++;
                }
                myMark.icon(BitmapDescriptorFactory.fromResource(R.drawable.infoiaf3));
                // Markers and IAFPoint3 are set only when a link exists. Otherwise IAFPoint3 keeps
                // its previous value.
                if (restoTrayectoria.getPoints().size() > 0) {
                    if (salidaconarco) {
                        getMap().addMarker(myMark.position(restoTrayectoria.getPoints().get(0))
                                .title("IAF3")
                                .snippet("STOP3 " + Integer.toString(stop3) + "\n" + "HDG " + Integer.toString(IAFHeading))); //Marcador Parada 3
                    } else {
                        getMap().addMarker(myMark.position(restoTrayectoria.getPoints().get(0))
                                .title("IAF3")
                                .snippet("STOP3 " + Integer.toString(stop3) + "\n" + "HDG CIR")); //Marcador Parada 3

                    }
                    //Get IAFPoint3
                    IAFPoint3 = new LatLng(restoTrayectoria.getPoints().get(0).latitude, restoTrayectoria.getPoints().get(0).longitude);
                }

                mileStonesIndex[7] = miTrayectoria.getPoints().size() + miTrayectoriaStop3.getPoints().size() - 1;
                mileStonesBrg[7] = IAFHeading;
                mileStonesIndex[8] = miTrayectoria.getPoints().size() + miTrayectoriaStop3.getPoints().size() + restoTrayectoria.getPoints().size() - 1;
                mileStonesBrg[8] = headinginpass;
                miTrayectoriaStop3.addAll(restoTrayectoria.getPoints());
                miTrayectoriaStop3.width(3);
                miTrayectoriaStop3.color(colorascenso3);
                getMap().addPolyline(miTrayectoriaStop3);

                trayectoriaIFFF.getPoints().clear();
                trayectoriaIFFF = addFinalLeg(FFpoint, IFpoint);
                trayectoriaIFFF.width(5);
                trayectoriaIFFF.color(colorascenso3);
                getMap().addPolyline(trayectoriaIFFF);

                miTrayectoriaStop3.addAll(trayectoriaIFFF.getPoints());
                mileStonesIndex[9] = mileStonesIndex[8] + trayectoriaIFFF.getPoints().size() / 2 - 1;
                mileStonesBrg[9] = headinginpass;
            }
            miTrayectoria.addAll(miTrayectoriaStop3.getPoints());

            //FLIGHT PLAN FROM LANDING POINT....
            //Fijar eje de cabecera, aterrizaje.
            myROD = getFlightROD(idTemplate);
            // The descent ground speed and rate of descent both come from the same template.
            gsDescent = Algoritmos.getSpeedDescent(idTemplate);
            // Descent length is computed from the highest of the three stops.
            descentDistance = Algoritmos.totalDistanceToGround(idTemplate, gsDescent, (int) myROD, Math.max(stop1, Math.max(stop2, stop3)));
            trayectoriaLanding = new PolylineOptions(); //Polyliniaque almacena el tramo GS.
            trayectoriaFinalLanding = new PolylineOptions();   //Polilinia terminal.
            trayectoriaFinalLanding.addAll(addLanding().getPoints()); //Crear polilinea con la pista en uso

            // The descent link ends at the first point of the runway polyline.
            LatLng landingPoint = trayectoriaFinalLanding.getPoints().get(0);

            // Descent starts after the last IF-FF leg drawn, which belongs to the highest circuit
            // flown.
            trayectoriaPostPasada = addPostPasada(getLastPoint(trayectoriaIFFF));

            distanceTogo = 100000;
            amplitud_viraje = 926.5;
            descent = descentTurn();


            salidaconarco = true;
            watchdog = 0;
            // Aproximar trayectoria de descenso a la distancia indicada...iterando entre half y el IF....
            while ((pathDistance(trayectoriaPostPasada) + distanceTogo) > descentDistance && watchdog < 2000) {
                watchdog++;
                IAFpoint = getLastPoint(trayectoriaPostPasada);
                exitAngle = determineExitAngle(m,IAFpoint, descent, landingPoint, headinginpass);
                exitAngle = MapDrawer.Deg2Rad(exitAngle);
                exitAngle = m.Rad2Fraction(exitAngle);
                myDirection = determinesEntryDirection(m,IAFpoint, landingPoint);
                entryAngle = determineEntryAngle(m,IAFpoint, myDirection, landingPoint);
                entryAngle = MapDrawer.Deg2Rad(entryAngle);
                entryAngle = m.Rad2Fraction(entryAngle);
                if (myDirection.equals(descent)) {
                    if (amplitud_viraje > 926.5 / 2)
                        amplitud_viraje = amplitud_viraje * 0.9; //De esta manera nos aseguramos que se pueda hacer el primer viraje.
                    exitAngle = exitAngle * (1.1); //Un 10% mas de giro.
                    entryAngle = entryAngle * (1.1);
                } else {
                    exitAngle = exitAngle * (0.9);
                }
                //Require an angular transition of the exitAngle.

                restoTrayectoria.getPoints().clear();
                // Only an exit turn is drawn here. The entry piece is the single landingPoint.
                restoTrayectoria.addAll(m.drawTurn(IAFpoint, (int) headinginpass, amplitud_viraje / 2, descent, exitAngle).getPoints());
                trayectoriaSaliente.getPoints().clear();
                trayectoriaSaliente.add(landingPoint);

                if (descent.equals("right"))
                    restoTrayectoria = reversePath(restoTrayectoria);

                // The returned heading is discarded, so IAFHeading keeps the value from the last
                // circuit.
                calculaHeading(restoTrayectoria, trayectoriaSaliente, myDirection);

                restoTrayectoria.addAll(trayectoriaSaliente.getPoints());

                //Acortar la pasada posterior o, si no se puede, el viraje.
                if (distanceTogo < 100000 && trayectoriaPostPasada.getPoints().size() > 8) {
                    int pointIndex = trayectoriaPostPasada.getPoints().size() - 1;
                    trayectoriaPostPasada.getPoints().remove(pointIndex);
                } else if (distanceTogo < 100000) {
                    amplitud_viraje = amplitud_viraje * 0.9; //De esta manera nos aseguramos que se pueda hacer el primer viraje.
                }
                distanceTogo = pathDistance(restoTrayectoria);

            }
            trayectoriaLanding.addAll(trayectoriaPostPasada.getPoints());
            ultimo = getLastPoint(trayectoriaLanding);

            if ((distanciaA(ultimo, FFpoint) < (radio - 0.5) * 0.95 * 1853 * 1.02) && (distanciaA(ultimo, FFpoint) > (radio - 0.5) * 0.95 * 1853 * (0.98))) {
                if (Math.abs(crosstrack) < 1) {
                    trayectoriaTmp = m.drawTurn(ultimo, (int) headinginpass, factorXTrack(descent) * 0.5 * 1853, descent, 0.25);
                    if (descent.equals("right"))
                        trayectoriaLanding.addAll(reversePath(trayectoriaTmp).getPoints());
                    else trayectoriaLanding.addAll(trayectoriaTmp.getPoints());
                }
            } else {
                salidaconarco = false;
            }
            fin = false;
            iteraciones = 50;
            paso = 50;
            // This loop has no iteration cap. It ends only when epsilon drops under getTolerance()
            // at a recompute, or when the bearing to landingPoint comes within 18 degrees of
            // headinginpass at a recompute step.
            while (!fin && salidaconarco) {
                //Guardamos en una polilinea temporal e intentamos enlazar la derrota de salida, la actual IAFStop(IAF2) y la final de IFFF (IF)
                if (iteraciones % paso == 0) {
                    IAFpoint = getLastPoint(trayectoriaLanding);
                    exitAngle = determineExitAngle(m,IAFpoint, descent, landingPoint);
                    exitAngle = MapDrawer.Deg2Rad(exitAngle);
                    exitAngle = m.Rad2Fraction(exitAngle);
                    myDirection1 = determinesEntryDirection(m,IAFpoint, landingPoint);
                    entryAngle = determineEntryAngle(m,IAFpoint, myDirection1, landingPoint);
                    entryAngle = MapDrawer.Deg2Rad(entryAngle);
                    entryAngle = m.Rad2Fraction(entryAngle);

                    amplitud_viraje = 926.5;
                    if (myDirection1.equals(initialTurn())) {
                        if (amplitud_viraje > 926.5 / 2) amplitud_viraje = amplitud_viraje * 0.9;
                        exitAngle = exitAngle * (1.1);
                        entryAngle = entryAngle * (1.1);
                    } else {
                        exitAngle = exitAngle * (0.9);
                    }
                    restoTrayectoria.getPoints().clear();
                    if (salidaconarco) {
                        restoTrayectoria.addAll(m.drawTurn(IAFpoint, (int) myheading(m, IAFpoint, descent), amplitud_viraje, descent, exitAngle).getPoints());
                    } else {
                        restoTrayectoria.add(ultimo);
                    }
                    trayectoriaSaliente.getPoints().clear();
                    // Al final de la trayectoria incluimos el principo de la pista + la trayectoria de la pista
                    trayectoriaSaliente.add(landingPoint);
                    if (descent.equals("right")) restoTrayectoria = reversePath(restoTrayectoria);
                    calculaHeading(restoTrayectoria, trayectoriaSaliente, myDirection1);
                    restoTrayectoria.addAll(trayectoriaSaliente.getPoints());
                    // The runway points are part of the link, so distanceTogo includes the runway
                    // length.
                    restoTrayectoria.addAll(trayectoriaFinalLanding.getPoints());

                    double currentDistance = pathDistance(trayectoriaLanding);
                    distanceTogo = pathDistance(restoTrayectoria);
                    double epsilon = descentDistance - currentDistance - distanceTogo;
                    if (epsilon < 1) paso = 1;
                    if (epsilon < getTolerance()) fin = true;

                    double hdg2airfield = MapDrawer.QDM(landingPoint, ultimo);
                    int oppositeHeading = (int) oppositeHeading(headinginpass);

                    // Stops once the bearing from the last point to landingPoint is within 18
                    // degrees of headinginpass.
                    if (Math.abs(headinginpass - hdg2airfield) < 18)
                        fin = true; //18 grados es un margen razonable para situarse en la ILS

                }


                double hdg2airfield = MapDrawer.QDM(landingPoint, ultimo);
                int oppositeHeading = (int) oppositeHeading(headinginpass);

                // Near that alignment the link is recomputed on every pass.
                if (Math.abs(headinginpass - hdg2airfield) < 18) paso = 1; //18 grados es un margen razonable para situarse en la ILS

                ultimo = getLastPoint(trayectoriaLanding);
                miangulo = MapDrawer.Deg2Rad(MapDrawer.Bearing2Angle(MapDrawer.QDR(pos, ultimo)));
                if (salidaconarco)
                    trayectoriaLanding.add(MapDrawer.nextPointCircle(pos, miradio * 1853, miangulo, descent));


                iteraciones++;

            }
            myMark.icon(BitmapDescriptorFactory.fromResource(R.drawable.infodsc));
            getMap().addMarker(myMark.position(restoTrayectoria.getPoints().get(0))
                    .title("DSC")
                    .snippet("Ldg rwy: " + landingRwy())); //Marcador de descenso

            // The descent path ends with the link, which includes the runway points added at 720.
            trayectoriaLanding.addAll(restoTrayectoria.getPoints());
            trayectoriaLanding.width(2);
            trayectoriaLanding.color(colordescenso);
            getMap().addPolyline(trayectoriaLanding);
            miTrayectoria.addAll(trayectoriaLanding.getPoints());
            mileStonesIndex[10] = miTrayectoria.getPoints().size() - 1;
            // Landing bearing is the runway number times 10. "09" gives 90. landingRwy() must
            // parse as an integer.
            mileStonesBrg[10] = Integer.parseInt(landingRwy()) * 10;


            //Si todo el proceso ha sido sim problemas:
            templatePolyline.getPoints().clear();
            templatePolyline = leanPolyline(miTrayectoria);
            templatePolyline = coverGaps(templatePolyline);

            // The remaining distance starts at the full template length and the distance flown
            // starts at zero.
            distance2go = pathDistance(templatePolyline);
            distanceRun = 0.0;

            // Runs last, after the template it adjusts the milestones against has been built.
            readjustmentOfMilestones();

        }
    }
}
