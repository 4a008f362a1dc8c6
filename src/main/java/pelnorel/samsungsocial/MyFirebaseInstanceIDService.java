/*
 * Sends a new push token to the app's server only when it differs from the one last stored.
 * onTokenRefresh reads the current token from FirebaseInstanceId and passes it to
 * sendRegistrationToServer. That method compares it with the "pushtoken" entry in the
 * "preferencias" preferences, and on a change it saves the token and calls RegistraUsuario.
 * RegistraUsuario loads the stored user, puts the token into it and uploads the user as JSON on a
 * background task.
 */
package pelnorel.samsungsocial;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

public class MyFirebaseInstanceIDService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Used both to open the preferences and to load the stored user.
     */
    private final Context context;

    public MyFirebaseInstanceIDService(Context context) {
        this.context = context;
    }

    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }
    private void sendRegistrationToServer(String token) {
        Log.d(TAG, "sendRegistrationToServer - registro de usuario en servidor nuestro");
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("preferencias",Context.MODE_PRIVATE);
        String tokenprevio = prefs.getString("pushtoken", "");
        // The stored default is an empty string, so the first non-empty token counts as changed.
        // The token is saved before the upload starts, so a repeat of the same token is skipped
        // even when RegistraUsuario returns early for lack of a user.
        if (!tokenprevio.contentEquals(token)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("pushtoken", token);
            edit.apply();
            RegistraUsuario(token);
        }
    }
    void RegistraUsuario(String token) {

        Usuario usuario = Utilidades.RecuperaUsuario(context);
        if (usuario == null) return;

        try {
            Log.d(TAG, "create - estadisticas1");
        } catch (SecurityException e){
            e.printStackTrace();
            Log.d(TAG, "Error Location");
        }

        usuario.test = false;
        usuario.latitud = String.valueOf(0.0);
        usuario.longitud = String.valueOf(0.0);
        usuario.googleid = token; // pasar token de push en googleid
        String json = new Gson().toJson(usuario);
        TaskPostPutUsuario taskusuario = new TaskPostPutUsuario(json);
        taskusuario.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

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
