package com.evbemex.fusipo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class MapPageAdapter extends FragmentPagerAdapter{
	static SharedPreferences prefs;
	static SharedPreferences.Editor e;
	/**
	 * Shared by every fragment instance: 0 selects the configuration page lookups and 3 the
	 * profile page, so it must be set before make_bonds or make_bonds_profile runs.
	 */
	static int current_fragment;
	static DBAdapter db;
    
    /*************************************************************
	 ** 					CREATES THE FRAGMENT					**
	 *************************************************************/
    public static class Mifragment extends Fragment implements View.OnClickListener{

		TextView txtMessage,txtMain;
		
    	int i;
    	AlertDialog diaBox;
    	String invalid_message;
    	/**
    	 * These instance fields hide the outer static prefs and e, so every use inside Mifragment
    	 * reads these and never the adapter's.
    	 */
    	SharedPreferences prefs;
    	SharedPreferences.Editor e;
    	
    	
    	/***************************/
    	// CONFIGURATION PAGE
    	/***************************/
    	Button buttonValidate,buttonStart,buttonStop;
    	EditText editRwytakeoff,editRwylanding,editHeadingpass,editCrosstrack;
    	EditText editStop1,editStop2;
    	Spinner spinnerModes,spinnerTemplateflight;
    	Spinner spinnerInitialturn;
    	EditText editPAX,editFuel;
    	EditText editStop3;
    	EditText editPilot, editAirplane,editRegistration;
    	EditText editQNH,editAltimeter,editTemperature;
    	
    	/***************************/
    	// PROFILE PAGE
    	/***************************/
    	EditText editSecond,editThird,editResult;
    	Button buttonMeteo;
        
        /*******************************************************************************
         ** 				MAKE BOUNDS -> CONECTA VISTA -> MODELO <-INTERFAZ 			  **
         *******************************************************************************/
        public void make_bonds(){
        	        	
	        /*** Conexión de VistA con Modelo e Interfaz ****/
        	editRwytakeoff=new EditText(getActivity());
	        editRwylanding=new EditText(getActivity());
	        editHeadingpass=new EditText(getActivity());
	        editCrosstrack=new EditText(getActivity());
	        
	        spinnerModes= new Spinner(getActivity());
	        spinnerTemplateflight=new Spinner(getActivity());
	        spinnerInitialturn=new Spinner(getActivity());
	        
	        editFuel=new EditText(getActivity());
	        editPAX=new EditText(getActivity());
	        
	        editStop1=new EditText (getActivity());
	        editStop2=new EditText (getActivity());
	        editStop3=new EditText (getActivity());
	        
	        editPilot=new EditText (getActivity());
	        editAirplane=new EditText(getActivity());
	        editRegistration=new EditText (getActivity());
	        
	        editQNH =new EditText (getActivity());
	        editAltimeter =new EditText (getActivity());
	        editTemperature =new EditText (getActivity());
	         
	        buttonValidate=new Button(getActivity());
	        buttonStart=new Button(getActivity());
	        buttonStop=new Button(getActivity());
	        
	        // The placeholders above stay in place when getView() is null, because the first
	        // lookup throws and the catch leaves every field as created. default_values() can then
	        // write into them without a NullPointerException.
	        try {
		        // Lookups happen only when the shared index says the configuration page (0) is
		        // current. On any other page the fields keep their detached placeholders.
		        if (current_fragment==0){
			        editRwytakeoff=(EditText) getView().findViewById(R.id.editRwytakeoff);
			        editRwylanding=(EditText) getView().findViewById(R.id.editRwylanding);
			        editHeadingpass=(EditText) getView().findViewById(R.id.editHeadingpass);
			        editCrosstrack=(EditText) getView().findViewById(R.id.editCrosstrack);
			        
			        editFuel=(EditText) getView().findViewById(R.id.editFuel);
			        editPAX=(EditText) getView().findViewById(R.id.editPax);
			        editStop1=(EditText) getView().findViewById(R.id.editStop1);
			        editStop2=(EditText) getView().findViewById(R.id.editStop2);
			        editStop3=(EditText) getView().findViewById(R.id.editStop3);
			        
			        editPilot=(EditText) getView().findViewById(R.id.editPilot);
			        editAirplane=(EditText) getView().findViewById(R.id.editAirplane);
			        editRegistration=(EditText) getView().findViewById(R.id.editRegistration);
			   			        
			        editQNH =(EditText) getView().findViewById(R.id.editQNH);
			        editAltimeter =(EditText) getView().findViewById(R.id.editAltimeter);
			        editTemperature =(EditText) getView().findViewById(R.id.editTemperature);
			        
			        spinnerInitialturn=(Spinner) getView().findViewById(R.id.spinnerInitialturn);
			        spinnerModes=(Spinner) getView().findViewById(R.id.spinnerModes);
			        spinnerTemplateflight=(Spinner) getView().findViewById(R.id.spinnerTemplateflight);

			        /* Buttons Configuration Page */
			        buttonValidate=(Button) getView().findViewById(R.id.buttonValidate);
			        buttonStart=(Button) getView().findViewById(R.id.buttonStart);
			        buttonStop=(Button) getView().findViewById(R.id.buttonStop);
			        
			        // All three buttons share this fragment's onClick. A button missing from the
			        // layout makes this throw, which the catch below only logs.
			        buttonValidate.setOnClickListener(this);
			        buttonStart.setOnClickListener(this);
			        buttonStop.setOnClickListener(this);
			        
	        	}
	        }catch (NullPointerException e){
	        		Log.d ("MapPageAdapter", "Excepción capturada" );
	        }
		}
        
        public void make_bonds_profile(){

        	txtMain=new TextView(getActivity());
	        txtMessage=new TextView(getActivity());
	        editSecond=new EditText(getActivity());
	        editThird=new EditText(getActivity());
	        editResult=new EditText(getActivity());
	        buttonMeteo=new Button(getActivity());
	        	        
	        try {
	        	// Profile views are looked up only while page 3 is current. Otherwise the
	        	// placeholders created above remain.
	        	if(current_fragment==3){
			        txtMain=(TextView) getView().findViewById(R.id.txtMain);
			        txtMessage=(TextView) getView().findViewById(R.id.txtMessage);
			        editSecond=(EditText) getView().findViewById(R.id.editSecond);
			        editThird=(EditText) getView().findViewById(R.id.editThird);
			        editResult=(EditText) getView().findViewById(R.id.editResult);
			        buttonMeteo=(Button) getView().findViewById(R.id.buttonMeteo);
	
			        // Buttons found on the profile page share this fragment's onClick with the
			        // configuration buttons.
			        buttonMeteo.setOnClickListener(this);
	        	}
	        }catch (NullPointerException e){
        		Log.d ("MapPageAdapter", "Excepción capturada en make_bonds_profile" );
        	}		        
			       	
		}
        public void load_default_profile(){
			
        	// The local copy shadows the static field, so the switch uses the value at call time.
        	int current_fragment=MapPageAdapter.current_fragment;

			try{
		        switch (current_fragment){
		        	
		        /****************************
		         * PAGE RESULTS				*
		         ***************************/
		        	case 3:
		        			/* txtMain */
		        			
		        			if (prefs.getString("metar", "LEZL")==null)txtMain.setText("LEZL");
		        			else txtMain.setText(prefs.getString("metar", "LEZL"));
		        			
		        			/* Status Message */
		        			txtMessage.setText("Status Message");
		        			
		        			/* Dropping place 01 */
		        			editSecond.setText(prefs.getString("metar2","LEJR"));
		        			
		        			/* Dropping place 02 */
		        			editThird.setText(prefs.getString("metar3","LPFR"));
		        			
		        			
		        			break;
		        		
		            default:
		            	break;
		        }
	        }catch (Exception e){
        		Log.d ("MapPageAdapter", "Excepción Capturada en load_default_profile" );
        	}
		}


        /*******************************************************************************
         ** 							LOAD DEFAULT VALUES								  **
         *******************************************************************************/
		public void default_values(){
			
			/*** DEFAULT VALUES ****/
 		
			editRwytakeoff.setText( prefs.getString("rwytakeoff","27"));
	        editRwylanding.setText( prefs.getString("rwylanding", "09"));
	        editHeadingpass.setText(prefs.getString("headingpass","27"));
	        editCrosstrack.setText( prefs.getString("crosstrack","0.0"));
	        
	        editFuel.setText(prefs.getString("fuel","100"));
	        editPAX.setText(prefs.getString("pax","100"));
	        
	        
	        editStop1.setText(prefs.getString("stop1", "12500"));
	        editStop2.setText(prefs.getString("stop2", "0"));
	        editStop3.setText(prefs.getString("stop3", "0"));
	        
	        editPilot.setText(prefs.getString("pilot", "SELF"));
	        editAirplane.setText(prefs.getString("airplane", "C182"));
	        editRegistration.setText(prefs.getString("registration", "XXXXX"));

	        editQNH.setText(prefs.getString("qnh", "1013"));
	        editAltimeter.setText(prefs.getString("altimeter", "2992"));
	        editTemperature.setText(prefs.getString("temperature", "13"));
	    	
			updateResultsInUi();
		}
		

		/*******************************************************************************
		 ** 						Valida los campos de entrada					  **
		*******************************************************************************/
		
		public boolean valida_campos(){
			
			boolean valido=true;
			// Reset on every call. Each failed check appends one line, so the dialog lists every
			// problem at once, not just the first.
			invalid_message=new String();
			
			if (!Utils.validaRWY(editRwytakeoff.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check TAKEOFF RUNWAY. Two figures accepted"+"\n";
			}
			
			if (!Utils.validaRWY(editRwylanding.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check LANDING RUNWAY. Two figures accepted"+"\n";
			}
			
			if (!Utils.validaRWY(editHeadingpass.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check HEADING PASS. Two figures accepted"+"\n";
			}
			
			if (!Utils.valida_decimal(editCrosstrack.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check CROSSTRACK format. Must be lower than 1.2 and higher than -1.2"+"\n";
			}else {
				// Reached only when valida_decimal accepted the text. The bound is inclusive, so
				// 1.2 and -1.2 pass and -1.3 fails.
				if (Math.abs(Double.parseDouble(editCrosstrack.getText().toString()))>1.2){
					valido=false;
					invalid_message=invalid_message+"Check CROSSTRACK format. Must be lesser than 1.2 and higher than -1.2"+"\n";
				}
			}
			
			/** CHECKING ALTITUDES **/
			if (!Utils.validaAltitude(editStop1.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check STOP1 ALTITUDE PASS (1499<alt<18001) "+"\n";
			}
			
			if (!Utils.validaAltitude(editStop2.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check STOP2 ALTITUDE PASS (1499<alt<18001). Zero for skipping second pass"+"\n";
			}
			
			if (!Utils.validaAltitude(editStop3.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check STOP3 ALTITUDE PASS (1499<alt<18001). Zero for skipping third pass"+"\n";
			}
			
			/*** IF ALL STOP ALTITUDES ARE VALID NUMBERS, THEY ARE CHECKED SORTED **/
			if (valido && Utils.isNumeric(editStop1.getText().toString()) && Utils.isNumeric(editStop2.getText().toString()) && Utils.isNumeric(editStop3.getText().toString())){

				if (Integer.parseInt(editStop2.getText().toString())!=0){
					// A non-zero STOP2 must be at least 1000 ft above STOP1: with STOP1 12500,
					// STOP2 13500 passes and 13499 fails.
					if (Integer.parseInt(editStop2.getText().toString())-Integer.parseInt(editStop1.getText().toString())<1000){
						valido=false;
						invalid_message=invalid_message+"Dropping altitudes must be sorted and 1000ft higher than prior altitude"+"\n";
					}
				}
				if (Integer.parseInt(editStop3.getText().toString())!=0){
					// STOP3 is measured against STOP2 as typed, zero included: STOP2 0 and STOP3
					// 2000 gives 2000-0, which passes.
					if (Integer.parseInt(editStop3.getText().toString())-Integer.parseInt(editStop2.getText().toString())<1000){
						valido=false;
						invalid_message=invalid_message+"Dropping altitudes must be sorted and 1000ft higher than prior altitude"+"\n";						
						}
				}
			}
			
			if (!Utils.valida_ICAO4(editAirplane.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check AIRPLANE model format. ICAO four chars code accepted"+"\n";
				
			}
			
			// Pilot and registration need only be non-empty. No format is checked.
			if (editPilot.getText().toString().length()==0){
				valido=false;
				invalid_message=invalid_message+"Check PILOT name."+"\n";
				
			}

			if (editRegistration.getText().toString().length()==0){
				valido=false;
				invalid_message=invalid_message+"Check REGISTRATION field."+"\n";
				
			}

			
			
			/*** PAX AND FUEL VALUES ARE CHECKED **/
			if (!Utils.is_percentage(editFuel.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check percentage of FUEL loaded"+"\n";
				
			}
			if (!Utils.is_percentage(editPAX.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check percentage of PAX loaded"+"\n";
				
			}
			/*** QNH, TEMPERATURE AND ALTIMETER VALUES ARE CHECKED **/
			if (!Utils.isNumeric(editQNH.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check QNH format"+"\n";
				
			}
			// The altimeter is checked as a decimal, while QNH and temperature use isNumeric.
			if (!Utils.valida_decimal(editAltimeter.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check ALTIMETER format"+"\n";
				
			}
			if (!Utils.isNumeric(editTemperature.getText().toString())){
				valido=false;
				invalid_message=invalid_message+"Check TEMPERATURE format"+"\n";
				
			}
			
			/*** PREFERENCES ARE WRITTEN IF VALUES ARE VALID **/
			if (valido){
			
				e.putString("rwytakeoff", editRwytakeoff.getText().toString());
				e.putString("rwylanding", editRwylanding.getText().toString());
				e.putString("headingpass", editHeadingpass.getText().toString());
				e.putString("crosstrack", editCrosstrack.getText().toString());
				e.putString("fuel", editFuel.getText().toString());
				e.putString("pax", editPAX.getText().toString());
				e.putString("stop1", editStop1.getText().toString());
				e.putString("stop2", editStop2.getText().toString());
				e.putString("stop3", editStop3.getText().toString());
				e.putString("qnh", editQNH.getText().toString());
				e.putString("altimeter", editAltimeter.getText().toString());
				e.putString("temperature", editTemperature.getText().toString());
				e.putString("airplane", editAirplane.getText().toString());
				e.putString("pilot", editPilot.getText().toString());
				e.putString("registration", editRegistration.getText().toString());
				// Each spinner needs a selected item and a non-empty adapter, because the selected
				// position is read straight back through getItemAtPosition.
				e.putString("initialturn", spinnerInitialturn.getItemAtPosition(spinnerInitialturn.getSelectedItemPosition()).toString());
				e.putString("mode", spinnerModes.getItemAtPosition(spinnerModes.getSelectedItemPosition()).toString());
				e.putString("templateflight", spinnerTemplateflight.getItemAtPosition(spinnerTemplateflight.getSelectedItemPosition()).toString());
				
				// Preferences are written only when every field passed. Any single failure leaves
				// all stored values unchanged.
				e.commit();
			}else{
				diaBox= makeAndShowDialogBox();
                diaBox.show();
			}
				
			return valido;

		}
		
		/*******************************************************************************
		 ** 					Obtiene la posicion dentro del SPINNER					  **
		*******************************************************************************/
		public int obten_posicion(Spinner sp,String cmp){
			int maximo=sp.getCount();
			int retorno=0;
			String valor;
						
			for (int i=0;i<maximo;i++){
				valor=sp.getItemAtPosition(i).toString();
				// There is no break, so the last matching index wins. A missing value also returns
				// 0, the same as a match at position 0.
				if (cmp.equals(valor)) retorno=i ;
				
			}
			return retorno;
		}
		
        
		/***********************************************************************************
		 ** 								LEE TODOS LOS MODOS						  ****
		***********************************************************************************/ 
        public void load_listbox_mode(){
			int i;
			db.open();
			Cursor mCursor = db.getModesCursor();

			i=0;
			String[] elementos= new String[mCursor.getCount()];
			
			mCursor.moveToFirst();
			while (mCursor.isAfterLast()==false) { 
					// Column 2 holds the label shown in the spinner. The array is sized from
					// getCount(), so an empty cursor yields an empty spinner.
					elementos[i]=mCursor.getString(2);
					i++;
					mCursor.moveToNext(); 
			}  			
	        ArrayAdapter<String> adapter1 = 
	        		new ArrayAdapter<String>(
	        		getActivity(), android.R.layout.
	        		simple_dropdown_item_1line, 
	        		elementos);    
   			// A failure to attach the adapter is logged and the spinner keeps its previous
   			// contents.
   			try{
   				spinnerModes.setAdapter(adapter1);
   			}catch (Exception e){
   				Log.d ("MapPageAdapter", "Excepción Capturada en load_listbox_mode" );
   			}  			
	   			
			// The database is closed even when setAdapter fails, because that failure is caught
			// and only logged.
			db.close();
		}
        
        
		/***********************************************************************************
		 ** 								LEE TODOS LOS VUELOS ALMACENADOS DESDE db	  ****
		***********************************************************************************/ 
        public void load_listbox_template_flight(){
			int i;
			int stop1=0,stop2=0,stop3=0,laststop;
			db.open();
			Cursor mCursor = db.getTemplatesCursor();

			i=0;
			String[] elementos= new String[mCursor.getCount()];
			
			mCursor.moveToFirst();
			while (mCursor.isAfterLast()==false) { 
				/** COLOCA EL VALOR EN EL ARRAY ELEMENTOS 
				 * IDFLIGHT // AIRPLANE // ALT MAX STOP // FECHA // PILOT
				 **/
				/***************/
				// GETS THE HIGHEST FROM STOP 1, 2 OR 3
				/***************/
				if (Utils.isNumeric(mCursor.getString(mCursor.getColumnIndex("STOP1")))) 
					stop1=Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("STOP1")));
				if (Utils.isNumeric(mCursor.getString(mCursor.getColumnIndex("STOP2")))) 
					stop2=Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("STOP2")));
				if (Utils.isNumeric(mCursor.getString(mCursor.getColumnIndex("STOP3")))) 
					stop3=Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("STOP3")));

				laststop=Math.max(stop1, Math.max(stop2, stop3));
				// Builds a label such as "7//C182//ALT13500//DATE//SELF", where ALT is the highest
				// of the three stops.
				elementos[i]=Integer.toString(mCursor.getInt(mCursor.getColumnIndex("IDFLIGHT")))+"//";
				elementos[i]=elementos[i]+mCursor.getString(mCursor.getColumnIndex("AIRPLANE"))+"//ALT";
				elementos[i]=elementos[i]+Integer.toString(laststop)+"//";
				elementos[i]=elementos[i]+mCursor.getString(mCursor.getColumnIndex("DATE"))+"//";
				elementos[i]=elementos[i]+mCursor.getString(mCursor.getColumnIndex("PILOT"))+"";
				
				
				i++;
				mCursor.moveToNext(); 
				
			}  			
	        ArrayAdapter<String> adapter1 = 
	        		new ArrayAdapter<String>(
	        		getActivity(), android.R.layout.
	        		simple_dropdown_item_1line, 
	        		elementos);    
   			try{
   				spinnerTemplateflight.setAdapter(adapter1);
   			}catch (Exception e){
   				Log.d("Exception", "Exception caught"+e.toString()+e.getMessage());
   			}  			
	   			
			db.close();
		}
        
        

		
		/*******************************************************************************
	     *                 DIALOG BOX WITH INVALID INPUT ALERTS 
	     *******************************************************************************/        
	    private AlertDialog makeAndShowDialogBox() {
	        AlertDialog.Builder myQuittingDialogBox =
	               new AlertDialog.Builder(getActivity());
	        // Set the title
	        myQuittingDialogBox.setTitle("Invalid Input. Check...");
	        // Set the message
	        myQuittingDialogBox.setMessage(invalid_message);
	        	       
	       // Set the confirmation button
	       myQuittingDialogBox.setPositiveButton("Ok",
	       	new DialogInterface.OnClickListener() {
	       	public void onClick(DialogInterface dialog, int which) {          
	       		return;
	            } 
	       	});
	
	
	       // Return the Alert Dialog Box
	       return myQuittingDialogBox.create();
	       
	       }	
		/*******************************************************************************
	     *                 DIALOG BOX WITH ALERTS AND QUITTING WARNING 
	     *******************************************************************************/        
	    @SuppressLint("CommitPrefEdits")
		private AlertDialog makeAndShowDialogBox2() {
	        AlertDialog.Builder myQuittingDialogBox =
	               new AlertDialog.Builder(getActivity());
	        // Set the title
	        myQuittingDialogBox.setTitle("Confirmation");
	        // Set the message
	        myQuittingDialogBox.setMessage("Are you sure you want to continue starting/stopping? ");
	       // Set the confirmation button
	       myQuittingDialogBox.setPositiveButton("Ok",
	       	new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {          
	        	Intent mIntent = new Intent();
	        	// OK returns RESULT_OK with an empty Intent and closes the hosting activity.
	        	// Cancel below only shows a toast and keeps it open.
	        	getActivity().setResult(getActivity().RESULT_OK, mIntent);
	        	
	        	getActivity().finish();
	        	return;
	            } 
	       	});
	       
	       // Set the cancel button
	       myQuittingDialogBox.setNegativeButton("Cancel",
	       	new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {  

	        	  Toast.makeText(getActivity(),"Cancel Button pushed",Toast.LENGTH_SHORT).show();
	        	  return;
	            } 
	       	});
	       
	       
	       
	       // Return the Alert Dialog Box
	       return myQuittingDialogBox.create();
	       
	       }

	    
	    /*******************************************************************************
	     *                 DIALOG BOX WITH WARNING 
	     *******************************************************************************/        
	    @SuppressLint("CommitPrefEdits")
		private AlertDialog makeAndShowDialogDisclaimer() {
	        AlertDialog.Builder myQuittingDialogBox =
	               new AlertDialog.Builder(getActivity());
	       
	        // Set the title
	        myQuittingDialogBox.setTitle("WARNING!");
	        // Set the message
	        myQuittingDialogBox.setMessage("This software is distributed on an AS IS basis, " +
	        		"without warranty. The author shall have no liability to you, any other person " +
	        		"or entity with respect to loss or damage caused or alleged to have " +
	        		"been caused directly or indirectly by the software. Use this " +
	        		"software at YOUR OWN RISK and do not replace conventional procedures.");
	       // Set the confirmation button
	       myQuittingDialogBox.setPositiveButton("I agree",
	       	new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {          
	        	// Agreeing replaces the fragment's editor and stores "1" under
	        	// agreedwarningmessage. Closing the dialog another way stores nothing.
	        	e=prefs.edit();
	        	e.putString("agreedwarningmessage","1");
	        	e.commit();
	        	
	        	return;
	            } 
	       	});
	       
	       
	       // Return the Alert Dialog Box
	       return myQuittingDialogBox.create();
	       
	       }
    
    }
	
}
