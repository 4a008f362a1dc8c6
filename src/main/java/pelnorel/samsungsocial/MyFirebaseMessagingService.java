/*
 * Receives push messages and token updates from Firebase Cloud Messaging. onMessageReceived logs
 * the message, turns its data map into JSON and back into an InfoPush, stamps it with the local
 * receipt time and hands it to Utilidades.GestionMensajePush. onNewToken compares the token with
 * the stored "pushtoken" preference. Only when it has changed is the token saved and uploaded with
 * the stored user on a background task.
 */
package pelnorel.samsungsocial;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingServ";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any exception, such as a payload that cannot be mapped into InfoPush, is caught and
        // printed, so that message is dropped without stopping the service.
        try {
            Log.d(TAG, "From: " + remoteMessage.getFrom());

            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            }

            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "Message Notification ID: " + remoteMessage.getMessageId());
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
                Log.d(TAG, "Message Notification Title: " + remoteMessage.getNotification().getTitle());
            }

            // convierto el mapa de datos ({clave=valor, ...}) en JSON con valores entre comillas
            String data = new Gson().toJson(remoteMessage.getData());
            // The round trip through Gson lets each data key fill the InfoPush field of the same
            // name.
            if (Utilidades.CadenaValida(data)) {
                Log.d(TAG, "data: " + data);

                InfoPush infopush = new Gson().fromJson(data, new TypeToken<InfoPush>() {}.getType());
                // The receipt time is the device clock in milliseconds at arrival, not a payload
                // value; the notifications list later ages entries by it.
                infopush.tiempo_recepcion = Calendar.getInstance().getTimeInMillis();

                Log.d(TAG, "ID push: " + infopush.id_push + " - titulo: " + infopush.title + " - mensaje: " + infopush.body + " - titulo submodulo: " + infopush.titulo_submodulo + " - imagen: " + infopush.imagen + " - Tiempo recepcion: " + infopush.tiempo_recepcion + " - Colectivo: " + infopush.id_colectivo);
                if(infopush.id_opinion2!=null) Log.d(TAG, "push id_opinion2: " + infopush.id_opinion2);
                Utilidades.GestionMensajePush(MyFirebaseMessagingService.this, infopush);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        Log.d(TAG, "Actualizado token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }
    private void sendRegistrationToServer(String token) {
        Log.d(TAG, "sendRegistrationToServer - registro de usuario en servidor nuestro");
        SharedPreferences prefs;
        prefs = getSharedPreferences("preferencias",Context.MODE_PRIVATE);
        String tokenprevio = prefs.getString("pushtoken", "");
        // A repeat of the stored token does nothing, so no second upload is made.
        if (!tokenprevio.contentEquals(token)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("pushtoken", token);
            edit.apply();
            RegistraUsuario(token);
        }
    }
    void RegistraUsuario(String token) {

        // Without a stored user nothing is uploaded, though the token is already saved in
        // preferences.
        Usuario usuario = Utilidades.RecuperaUsuario(getApplicationContext());
        if (usuario == null) return;

        try {
            Log.d(TAG, "create - estadisticas1");
        } catch (SecurityException e){
            e.printStackTrace();
            Log.d(TAG, "Error Location");
        }

        // Latitude and longitude go out as the text "0.0" and test is cleared before the whole
        // user is serialized.
        usuario.test = false;
        usuario.latitud = String.valueOf(0.0);
        usuario.longitud = String.valueOf(0.0);
        usuario.googleid = token; // pasar token de push en googleid
        String json = new Gson().toJson(usuario);
        TaskPostPutUsuario taskusuario = new TaskPostPutUsuario(json);
        // The thread-pool executor runs the upload in parallel with other AsyncTasks instead of
        // queuing behind them.
        taskusuario.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Only doInBackground does work: it passes the JSON captured at construction to
     * Utilidades.putUsuario.
     */
    private class TaskPostPutUsuario extends AsyncTask<String, Void, String> {

        String json="";

        TaskPostPutUsuario(String pjson) {
            json = pjson;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            Utilidades.putUsuario(json);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
