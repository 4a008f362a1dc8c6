/*
 * Shows a suggestion form and, when the send button is pressed, mails the typed text in the
 * background. The text must first pass Utilidades.CadenaValida; if it fails, a warning dialog asks
 * the user to fill the box and nothing is sent. On success the host activity is finished one
 * second later. On failure the event is only logged and the form stays open, so the user can try
 * again. The mail builder shows its own sending, success and error messages.
 */
package pelnorel.samsungsocial;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.creativityapps.gmailbackgroundlibrary.BackgroundMail;

public class SugerenciasFragment extends Fragment
{
	View view;
	Activity fragmentactivity;
	static String TAG = "SugerenciasFragment";

//--------------------------------------------------------------------------------------------------
// onCreateView() - Carga los datos para el fragment
//--------------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		fragmentactivity = super.getActivity();
		view = inflater.inflate(R.layout.sugerencias, container, false);

		TextView Boton = view.findViewById(R.id.botonenviarsugerencias);

		Boton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The field is read when the button is clicked, so the text present at that moment
				// is what gets checked and sent.
				final EditText editsugerencia = view.findViewById(R.id.editSugerencia);

				if (Utilidades.CadenaValida(editsugerencia.getText().toString()))
				{
					String texto_cuerpo = editsugerencia.getText().toString();

					BackgroundMail.newBuilder(getContext())
							.withUsername("sender@mail.example").withPassword("YOUR_MAIL_PASSWORD")
							.withMailto("suggestions@mail.example")
							.withType("text/plain")
							.withSubject("Sugerencias Tecnología Con Propósito (android)")
							.withBody(texto_cuerpo)
							.withSendingMessage("Enviando sugerencia...")
							.withSendingMessageSuccess("La sugerencia se ha enviado correctamente")
							.withSendingMessageError("Fallo en el envío. Compruebe su conexión e inténtelo de nuevo. Si el problema persiste pruebe mas tarde.")
							.withOnSuccessCallback(new BackgroundMail.OnSuccessCallback() {
								@Override
								public void onSuccess() {
									Log.d(TAG, "Envío de la sugerencia correcta");
									// The host activity is finished one second after the success
									// callback rather than at once, so the success message stays
									// visible for that second.
									new Handler().postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											fragmentactivity.finish();
										}
									}, 1000);
								}
							})
							.withOnFailCallback(new BackgroundMail.OnFailCallback() {
								@Override
								public void onFail() {
									// Nothing else happens here; the text stays in the box.
									Log.d(TAG, "Fallo en envío de la sugerencia");
								}
							}).send();
				}
				else
				{
					Utilidades.DialogoInfo(fragmentactivity, getString(R.string.aviso), "No hay sugerencia a enviar. Por favor, rellene la caja.");
				}
			}
		});

		return view;
	}
}
