/*
 * Asks the user to confirm starting or stopping a flight, choosing the message from the "tipo"
 * extra. Either button stores the answer as "retorno" and sets "trafficlight" to "green" in the
 * private "MyPreferences" file, then closes the activity.
 */
package com.evbemex.fusipo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MyDialog extends Activity implements View.OnClickListener{
	
	SharedPreferences prefs ;
	SharedPreferences.Editor editor;
	Button btnOk, btnCancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialog);
		Log.d("semaforo","Aquí empiezo en la actividad ");
		prefs = getSharedPreferences("MyPreferences",MODE_PRIVATE);
		editor = prefs.edit();
		btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		TextView textMessage = (TextView) findViewById(R.id.textMessage);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// The launching intent must carry a "tipo" string. Any value other than "start" shows the
		// stop message.
		if (getIntent().getExtras().getString("tipo").equals("start"))
			textMessage.setText("Are you sure you want to start a new flight?");
		else
			textMessage.setText("Are you sure you want to stop current flight?");
		
	}
	@Override
	public void onClick(View v) {
		// Only two buttons use this listener, so any click other than btnOk stores false.
		if (v.getId() == R.id.btnOk){
			editor.putBoolean("retorno", true);
		}
		else{
			editor.putBoolean("retorno", false);
		}
		editor.putString("trafficlight", "green");
		// commit() writes synchronously, so both values are saved before finish() runs.
		editor.commit();
		Log.d("semaforo","Aquí termino la actividad ");
		finish();
		
	}
}
