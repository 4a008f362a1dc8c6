// Stand-in for the Simple Facebook library (com.sromku.simple.fb): hands the work on to the real
// Facebook SDK. It initialises the SDK with the configured app id, logs in through LoginManager and a
// CallbackManager fed by onActivityResult, reads the login state and token from AccessToken, and
// asks for the profile and publishes likes with GraphRequest.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.sromku.simple.fb.entities.Like;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.sromku.simple.fb.utils.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SimpleFacebook {

    private static SimpleFacebookConfiguration configuracion;
    private static SimpleFacebook instancia;

    private Activity actividad;
    private final CallbackManager callbackManager;
    // Listener of the login in progress, and whether its publish step has been asked for.
    private OnLoginListener loginListener;
    private boolean pidiendoPublicacion;

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
        configuracion = configuration;
    }

    /**
     * Initialises the Facebook SDK with the configured app id on the first call and keeps the
     * activity that later logins start from.
     */
    public static SimpleFacebook getInstance(Activity activity) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(configuracion.getAppId());
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        if (instancia == null)
            instancia = new SimpleFacebook();
        instancia.actividad = activity;
        return instancia;
    }

    private SimpleFacebook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken token = result.getAccessToken();
                List<String> publicacion = nombresPermisos(true);
                if (!pidiendoPublicacion && !publicacion.isEmpty() && !token.getPermissions().containsAll(publicacion)) {
                    // The SDK asks for read and publish permissions in separate logins.
                    pidiendoPublicacion = true;
                    Logger.logInfo("login: pidiendo permisos de publicación " + publicacion);
                    try {
                        LoginManager.getInstance().logInWithPublishPermissions(actividad, publicacion);
                    } catch (FacebookException e) {
                        onError(e);
                    }
                    return;
                }
                InformaLogin(token);
            }

            @Override
            public void onCancel() {
                Logger.logInfo("login cancelado");
                if (loginListener != null)
                    loginListener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                Logger.logError("login fallido", error);
                if (loginListener != null)
                    loginListener.onException(error);
            }
        });
    }

    /**
     * Logs in with the configured read permissions, then with the publish ones; a session that
     * already holds them all is reported at once.
     */
    public void login(OnLoginListener onLoginListener) {
        loginListener = onLoginListener;
        if (configuracion == null) {
            onLoginListener.onFail("SimpleFacebook sin configuración");
            return;
        }
        List<String> lectura = nombresPermisos(false);
        List<String> publicacion = nombresPermisos(true);
        AccessToken token = AccessToken.getCurrentAccessToken();
        try {
            if (token == null || token.isExpired() || !token.getPermissions().containsAll(lectura)) {
                pidiendoPublicacion = false;
                Logger.logInfo("login: pidiendo permisos de lectura " + lectura);
                LoginManager.getInstance().logInWithReadPermissions(actividad, lectura);
            } else if (!token.getPermissions().containsAll(publicacion)) {
                pidiendoPublicacion = true;
                Logger.logInfo("login: pidiendo permisos de publicación " + publicacion);
                LoginManager.getInstance().logInWithPublishPermissions(actividad, publicacion);
            } else {
                InformaLogin(token);
            }
        } catch (FacebookException e) {
            Logger.logError("login fallido", e);
            onLoginListener.onException(e);
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isLogin() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired();
    }

    public String getToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? null : token.getToken();
    }

    public AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    /** Asks the Graph API for "me"; the answer comes on the main thread. */
    public void getProfile(final OnProfileListener onProfileListener) {
        GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                FacebookRequestError error = response.getError();
                if (error != null || object == null) {
                    String motivo = error != null ? error.getErrorMessage() : "respuesta vacía";
                    Logger.logInfo("perfil fallido: " + motivo);
                    onProfileListener.onFail(motivo);
                    return;
                }
                onProfileListener.onComplete(new Profile(object.optString("id")));
            }
        }).executeAsync();
    }

    /** Posts the like to the post's likes; the answer comes on the main thread. */
    public void publish(final String postId, Like like, final OnPublishListener onPublishListener) {
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + postId + "/likes", null, HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();
                        if (error != null) {
                            Logger.logInfo("me gusta fallido en " + postId + ": " + error.getErrorMessage());
                            onPublishListener.onFail(error.getErrorMessage());
                            return;
                        }
                        Logger.logInfo("me gusta publicado en " + postId);
                        onPublishListener.onComplete(postId);
                    }
                }).executeAsync();
    }

    /** Reports a finished login with the configured permissions the session holds and lacks. */
    private void InformaLogin(AccessToken token) {
        Set<String> concedidos = token.getPermissions();
        List<Permission> aceptados = new ArrayList<>();
        List<Permission> rechazados = new ArrayList<>();
        for (Permission permiso : configuracion.getPermissions()) {
            if (concedidos.contains(permiso.getValue()))
                aceptados.add(permiso);
            else
                rechazados.add(permiso);
        }
        Logger.logInfo("login correcto: aceptados " + aceptados + ", rechazados " + rechazados);
        if (loginListener != null)
            loginListener.onLogin(token.getToken(), aceptados, rechazados);
    }

    private static List<String> nombresPermisos(boolean publicacion) {
        List<String> nombres = new ArrayList<>();
        for (Permission permiso : configuracion.getPermissions()) {
            if (permiso.esPublicacion() == publicacion)
                nombres.add(permiso.getValue());
        }
        return nombres;
    }
}
