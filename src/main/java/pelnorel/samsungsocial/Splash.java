/*
 * Shows the splash layout and, on Android 6.0 or later, asks for the internet and network-state
 * permissions, moving on only after the user answers; older versions move on at once. If every
 * requested permission comes back granted, SaltaMain opens MainActivity after half a second and
 * closes this screen. If any is refused, a centred warning dialog appears, and its only button
 * finishes the activity. MY_PERMISSIONS_REQUEST links the request to its callback.
 */
package pelnorel.samsungsocial;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class Splash extends AppCompatActivity
{
	Context contexto;
	static String TAG = "Splash";
	/**
	 * Request code sent with requestPermissions and checked in onRequestPermissionsResult; results
	 * that carry any other code are ignored.
	 */
	private final int MY_PERMISSIONS_REQUEST = 124;

//--------------------------------------------------------------------------------------------------
// ONCREATE - Inflación de la vista
//--------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		contexto = this;
		setContentView(R.layout.splash);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)		// Pide los permisos en OS >= 6.0
		{
			requestPermissions(new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}, MY_PERMISSIONS_REQUEST);
		}
		else
		{
			SaltaMain();
		}
	}

//--------------------------------------------------------------------------------------------------
// onRequestPermissionsResult - Recibe la respuesta del usuario a los permisos solicitados
// Si los acepta continua, en caso contrario muestra un dialogo aviso y cierra la interfaz.
//--------------------------------------------------------------------------------------------------
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		if (requestCode == MY_PERMISSIONS_REQUEST)
		{
			boolean correcto = true;

			// A single refused entry sets correcto to false. An empty results array leaves it
			// true, so the flow still reaches SaltaMain.
			for (int i = 0; i < grantResults.length; i++)
			{
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
				{
					Log.d(TAG, "No aceptado permiso " + i);
					correcto = false;
				}
				else
				{
					Log.d(TAG, "Aceptado permiso " + i);
				}
			}

			if (correcto)
			{
				SaltaMain();
			}
			else
			{
				// On the refusal path SaltaMain is never called; the dialog's button only finishes
				// this activity.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contexto, android.R.style.Theme_Material_Light_Dialog_Alert);
				alertDialogBuilder.setMessage(getString(R.string.canceladospermisos));
				alertDialogBuilder.setPositiveButton(getString(R.string.salir), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				});
				// A custom title view lets the heading be centred, bold and padded; padding goes
				// through convertDpToPixel so it scales with screen density.
				TextView titleView = new TextView(contexto);
				titleView.setText(getString(R.string.aviso));
				titleView.setGravity(Gravity.CENTER);
				titleView.setTextSize(20);
				titleView.setTextColor(Color.BLACK);
				titleView.setTypeface(null, Typeface.BOLD);
				titleView.setPadding(Utilidades.convertDpToPixel(contexto, 5), Utilidades.convertDpToPixel(contexto, 15), Utilidades.convertDpToPixel(contexto, 5), 0);
				alertDialogBuilder.setCustomTitle(titleView);

				AlertDialog alertdialog = alertDialogBuilder.show();
				// The message view is looked up only after show(), once the dialog has built its
				// views, and is then centred.
				TextView textoview = (TextView) alertdialog.findViewById(android.R.id.message);
				textoview.setGravity(Gravity.CENTER);
			}
		}
	}

	void SaltaMain()
	{
		// Waits 500 ms before starting MainActivity. NO_ANIMATION together with
		// overridePendingTransition(0, 0) removes the transition, and CLEAR_TOP drops any
		// activities above an existing MainActivity. finish() takes the splash off the back stack,
		// so Back does not return to it.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(contexto, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		}, 500);
	}
}
