package com.evbemex.fusipo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class InappPurchase extends Activity implements View.OnClickListener{

	Button buttonPurchase;
	
	ListView GV; //Data list
	String[] Sitems;
	
	String chosen;
	boolean pulsado;
	int color_anterior; //para despintar el item de la lista
	long ultimo_pulsado;//para asegurarnos que siempre despinto el mismo (por si pulso sobre uno si desmarcarlo y marcar otro)
	String IdSKU="";
	
	//Table data
	DBAdapter db;
	int ultimo;//numero registros de la tabla
	
	TextView statusMessage;
	  
	String SKU_PREMIUM="00.fsp.premium";	
	String SKU_500F			="20.fsp.500flights";
	String SKU_200F="21.fsp.200flights";
	int STOCKMIN=30; //Aviso de stock Insuficiente
	
	// Does the user have the premium upgrade?
	boolean isPremium=false;
	
    boolean isJanuary=false;
    boolean isFebruary=false;
    boolean isMarch=false;
    boolean isApril=false;
    boolean isMay=false;
    boolean isJune=false;
    boolean isJuly=false;
    boolean isAugust=false;
    boolean isSeptember=false;
    boolean isOctober=false;
    boolean isNovember=false;
    boolean isDecember=false;
    
    boolean is500flights=false;
	boolean is200flights=false;
    
    SharedPreferences prefs;	
    SharedPreferences.Editor e;
	
	int sessions=0;
	String currentVersion="";

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

	//Product catalog
    List <String> myItems = new ArrayList <String> ();	
    
    IabHelper mHelper;
	String TAG="InappPurchase";
    	
    // Listener that's called when we finish querying the items we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */

            // Do we have the premium upgrade?
            Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
            isPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
            
            if(isPremium){
            	
            	e.putString("version", "professional");
            	e.commit();
                
            }
            
            Log.d(TAG, "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
            
            Purchase is500FlightsPurchase = inventory.getPurchase(SKU_500F);
            
            if (is500FlightsPurchase != null && verifyDeveloperPayload(is500FlightsPurchase)) {
                Log.d(TAG, "We have gas. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase(SKU_500F), mConsumeFinishedListener);
                is500flights=true;
            }
            
            Purchase is200FlightsPurchase = inventory.getPurchase(SKU_200F);
            
            if (is200FlightsPurchase != null && verifyDeveloperPayload(is200FlightsPurchase)) {
                Log.d(TAG, "We have gas. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase(SKU_200F), mConsumeFinishedListener);
                is200flights=true;
            }
            
            if (!is500flights && !is200flights) {
                updateUi();
                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            }
            else {
        	if (currentVersion.equals("limited") && (sessions> STOCKMIN)){
        		statusMessage.setText(statusMessage.getText().toString()+". Stock above minimum.");
        	}
        	if (currentVersion.equals("limited") && (sessions<= STOCKMIN)){
        		statusMessage.setText(statusMessage.getText().toString()+". New purchase of flights or Premium upgrade recommended.");
        	}
            }
        	
        }
            
    };
    
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                // successfully consumed, so add the purchased flights to the available ones
                
            	if(purchase.getSku().equals(SKU_200F)){
                	sessions=sessions+200;
                }
            	if(purchase.getSku().equals(SKU_500F)){
                	sessions=sessions+500;
            	}
            	
                e.putString("sessions", Integer.toString(sessions));//Store values in SharedPreferences
    			e.commit();
    			
    			alert("You filled your flights tank. Available "+Integer.toString(sessions));
            }
            else {
            	complain("Error while consuming: " + result);
            }
            
            updateUi();
            Log.d(TAG, "End consumption flow.");
        }
    };
    
 // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
    		try {
                if (result.isFailure()) {
                    complain("Error purchasing: " + result);
                    return;
                }
                if (!verifyDeveloperPayload(purchase)) {
                    complain("Error purchasing. Authenticity verification failed.");
                    return;
                }

                Log.d(TAG, "Purchase successful.");
    			    			    			
                if (purchase.getSku().equals(SKU_200F)||purchase.getSku().equals(SKU_500F)){
                	
                	// bought a pack of flights. So consume it.
                	
                	Log.d(TAG, "Flights purchased. Starting gas consumption.");
                	
                	mHelper.consumeAsync(purchase, mConsumeFinishedListener);

                }
                else if (purchase.getSku().equals(SKU_PREMIUM)) {
                	// bought the premium upgrade!
    	            Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");

                    alert("Thank you for upgrading to premium!");
    	            isPremium = true;
    	            
    	            e.putString("version", "professional");
                	e.commit();
    	            
    	            updateUi();
    	        }
    		} catch (Exception ex) {
    			complain("Unknown error");
    			Log.d(TAG, "Error Purchasing with exception " + ex.toString()+ex.getMessage());
    		}
        	
        }
    };
    
    
    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        boolean retorno=false;
        
		if (payload.equals("snppayload")){
			retorno= true;
    	}
        

        return retorno;
    }
    
    /** Called when this activity is destroyed. Be sure to tear down the billing helper. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    public void updateUi() {
    	loadData();
    }
	
	public void loadData(){
	
		
		
		currentVersion=prefs.getString("version", "limited");//"unlimited", "limited","professional"
		
		sessions = Integer.parseInt(prefs.getString("sessions", "60"));//Obtain values from SharedPreferences
		
		if (currentVersion.equals("professional")){
			statusMessage.setText("PREMIUM. Nothing to buy");    	
		}
		if (currentVersion.equals("unlimited")){
			statusMessage.setText("Version has been unlimited. Nothing to buy");
		}
		if (currentVersion.equals("limited")){
			statusMessage.setText("Limited version. "+ Integer.toString(sessions)+" remaining flights");
		}
    }    
		
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase);
        
        prefs = getSharedPreferences("MyPreferences",0);//Create SharedPreferences
        e = prefs.edit();
        
        buttonPurchase= (Button)findViewById(R.id.buttonPurchase);
        buttonPurchase.setOnClickListener(this);
        
        GV = new ListView(this);
        GV= (ListView)findViewById(R.id.listViewProducts);
        
        statusMessage= new TextView(this);
        statusMessage=(TextView)findViewById(R.id.textStatus);
        
        populate_listview();
        
        
        loadData();
        
        // Create the helper, passing it our context and the public key to verify signatures with
        
        Log.d(TAG, "Creating IAB helper.");

        
        String a64 = "YOUR_BASE64_PUBLIC_KEY_PART_A";
        String d64 = "YOUR_BASE64_PUBLIC_KEY_PART_D";
        String c64 = "YOUR_BASE64_PUBLIC_KEY_PART_C";
        String b64 = "YOUR_BASE64_PUBLIC_KEY_PART_B";
        
        String base64EncodedPublicKey = a64 + b64 + c64 + d64;
        
        
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                
                mHelper.queryInventoryAsync(true,myItems,mGotInventoryListener);
                

            }
        });
        
    
    }

    @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buttonPurchase:
		
			if(pulsado){//Only if a product has been chosen
				// Unknown SKUs are silently ignored
				if	(IdSKU.equals(SKU_PREMIUM)
						|| IdSKU.equals(SKU_200F)
						|| IdSKU.equals(SKU_500F)
		            	|| IdSKU.equals("android.test.purchased")
				        || IdSKU.equals("android.test.refunded")
				        || IdSKU.equals("android.test.cancel")
				        || IdSKU.equals("android.test.item_unavailable")){
				mHelper.launchPurchaseFlow(this, IdSKU, RC_REQUEST,
		                mPurchaseFinishedListener, "snppayload");
				}
			}
			else{
					 Toast toast= Toast.makeText(v.getContext(),"Mark a Product first",Toast.LENGTH_SHORT); 
					 toast.show();
			}
		
			
			break;
		}
	}

	
	
	public void populate_listview(){
		
		db=new DBAdapter(this);//instance database
		
		db.open();//open database
		
		Cursor c = db.getProducts();//obtain products
		int i=0,num_reg;
		
		
    	
		num_reg=c.getCount();
		Sitems=new String[num_reg];
		
		if (num_reg>0) { 
			c.moveToFirst();
	    	   
	    	   for (i=0;i<num_reg;i++){
	    		   Sitems[i]= c.getString(c.getColumnIndex("SKU"))+"   "+
	    		   		c.getString(c.getColumnIndex("DESCRIPTION"));
	    		   myItems.add((c.getString(c.getColumnIndex("SKU"))));
	    		   c.moveToNext();
	    	   }
	    	    
	       }
		else {
			ultimo=-1;
		}
		ultimo=i-1;
		
		db.close();
	    
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,Sitems);
		GV.setAdapter(adapter1);
		
		GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
				if (!pulsado){
					ultimo_pulsado=id;
					pulsado=true;
					color_anterior=v.getSolidColor();
					v.setBackgroundColor(0xffff0000);				
					chosen=GV.getItemAtPosition(position).toString();
					extrae_de_item();//Rellenar IdSKU
				}
				else{//ya se ha pulsado con anterioridad
					if (ultimo_pulsado==id){
						v.setBackgroundColor(color_anterior);	
						pulsado=false;
					}
				}
			}
			
		});//setOnItemClickListener
		
		}
	
	public void extrae_de_item(){
		//Extraer el Id de un string con formato {Id}   {Alias}
		boolean encontrado=false;	
		int espacio1=0;
		
		for (int i=0;i<chosen.length() && !encontrado;i++){
			if (chosen.substring(i, i+1).equals(" ")){
				espacio1=i;
				encontrado=true;
			}
		}
		
		IdSKU=chosen.substring(0, espacio1);
		
	}

	    void alert(String message) {
	        AlertDialog.Builder bld = new AlertDialog.Builder(this);
	        bld.setMessage(message);
	        bld.setNeutralButton("OK", null);
	        Log.d(TAG, "Showing alert dialog: " + message);
	        bld.create().show();
	    }

	    void complain(String message) {
	        Log.e(TAG, "**** Fusipo Error: " + message);
	        alert("Error: " + message);
	    }
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

	        // Pass on the activity result to the helper for handling
	        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	            // not handled, so handle it ourselves (here's where you'd
	            // perform any handling of activity results not related to in-app
	            // billing...
	            super.onActivityResult(requestCode, resultCode, data);
	        }
	        else {
	            Log.d(TAG, "onActivityResult handled by IABUtil.");
	        }
	    }

	   
	}
