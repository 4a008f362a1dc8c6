/*
 * Provides the app's shared static helpers: device and screen queries, styled dialogs, launching
 * of content and shares, image loading, local storage, and every server and Facebook request built
 * here. Each request goes through Peticion, which turns any outcome into a non-null string: the
 * 2xx body, a trimmed error code or status number, or "100" on I/O failure. Servicio points
 * Peticion at the app server with a JSON content type and the bearer token, and Convierte maps
 * replies to objects, giving null for blank or unparseable text. Storage helpers keep Gson JSON
 * under fixed keys in one SharedPreferences file, so downloaded modules, the portada and Facebook
 * posts can be read back offline. Two static fields are shared by all callers: the server token,
 * which only Peticion_Token sets and which is sent only after that call succeeds, and a flag that
 * keeps a single error dialog on screen at a time; the network methods block the calling thread,
 * and the AsyncTask classes run them in doInBackground.
 */
package pelnorel.samsungsocial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

//--------------------------------------------------------------------------------------------------
// CLASE Utilidades -->  utilidades comunes de la app: almacén local ("preferencias", JSON con Gson),
// llamadas al servidor (urlservicios) y a Facebook (urlgraph), diálogos, lanzamiento de contenidos,
// notificaciones push y estadísticas
//--------------------------------------------------------------------------------------------------
public class Utilidades {

    private static String TAG = "Utilidades";

    //----------------------------------------------------------------------------------------------
    // CONSTANTES
    // Tipos de submódulo (Submodulo.id_tipo_submodulo): SPm = m (móvil), TBm = 10 + m (tablet).
    // Banner = T2 (3/13); icono = 1,11,5,15; cuadrado = 2,12,6,16. NOINTERNET = 0 es el valor de
    // checkConex sin conexión (1 = wifi, 2 = otra red). visordefecto = true: los enlaces sin indicación
    // propia se abren en el visor de la app. Las claves de Twitter son valores provisionales.
    //----------------------------------------------------------------------------------------------
    public static final int NOINTERNET = 0;

    public static final int T1_SP1 = 1, T1_SP2 = 2, T2_SP3 = 3, T3_SP4 = 4, T4_SP5 = 5,
            T4_SP6 = 6, T4_SP7 = 7, T4_SP8 = 8, T5_SP9 = 9, T4_SP10 = 10;
    public static final int T1_TB1 = 11, T1_TB2 = 12, T2_TB3 = 13, T3_TB4 = 14, T4_TB5 = 15,
            T4_TB6 = 16, T4_TB7 = 17, T4_TB8 = 18, T5_TB9 = 19, T4_TB10 = 20;

    public static boolean visordefecto = true;

    public static final String TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET";

    // Cuenta de la marca en Facebook y token de cliente (provisional) para el token de app
    private static final String PAGINA_FB = "AcmeBrand";
    private static final String CLIENT_TOKEN_FB = "00000000000000000000000000000000";

    /**
     * Name of the single SharedPreferences file used by every read and write in this class,
     * including the fallback terminal id and the like flags.
     */
    private static final String PREFERENCIAS = "preferencias";

    // Token de acceso al servidor (Peticion_Token); se envía en todas las peticiones
    private static Token token = null;

    // Evita apilar el mismo diálogo de error varias veces
    private static boolean mostrandoerror = false;

    //----------------------------------------------------------------------------------------------
    // CADENAS, PANTALLA Y DISPOSITIVO
    //----------------------------------------------------------------------------------------------
    public static boolean CadenaValida(String cadena) {
        // Trims before both checks, so "   " and " NULL " are rejected along with null; the
        // literal word null, in any letter case, counts as invalid.
        return cadena != null && cadena.trim().length() > 0 && !cadena.trim().equalsIgnoreCase("null");
    }

    public static int convertDpToPixel(Context ctx, int dp) {
        // Rounds to the nearest pixel: with density 2.625, 5 dp gives 13.125 and becomes 13, while
        // 15 dp gives 39.375 and becomes 39.
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    public static int anchurapantalla(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int checkConex(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so the result is
        // NOINTERNET rather than a NullPointerException.
        NetworkInfo red = cm != null ? cm.getActiveNetworkInfo() : null;
        if (red == null || !red.isConnected()) return NOINTERNET;
        // Only TYPE_WIFI gives 1; mobile data, ethernet or any other connected type gives 2.
        return red.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    // Hay barra de navegación en pantalla si la pantalla real es mayor que la zona útil
    public static boolean LlevaBarraNavegacion(Activity act) {
        // getRealMetrics gives the full display size and getMetrics the size available to the app;
        // any difference in either dimension returns true, e.g. a real height of 2340 against 2208
        // usable.
        DisplayMetrics real = new DisplayMetrics(), util = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        act.getWindowManager().getDefaultDisplay().getMetrics(util);
        return real.heightPixels > util.heightPixels || real.widthPixels > util.widthPixels;
    }

    // 1 móvil, 2 tablet, 3 otro (según R.string.screen_type)
    public static int getTipoDispositivo(Context ctx) {
        // The value comes from a string resource, so the answer follows whichever resource variant
        // Android picked for the current configuration; any text other than exactly "phone" or
        // "tablet" yields 3.
        String tipo = ctx.getString(R.string.screen_type);
        if (tipo.contentEquals("phone")) return 1;
        if (tipo.contentEquals("tablet")) return 2;
        return 3;
    }

    // ANDROID_ID; si no lo hay, un UUID generado una vez y guardado
    public static String ObtieneIdentificador(Context ctx) {
        // ANDROID_ID is used whenever it is a valid string; the stored or newly generated UUID
        // takes over only when it is missing or blank.
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (CadenaValida(id)) return id;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        id = prefs.getString("terminalid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the new id is on disk before it is returned, and
            // later calls read the same value instead of generating another UUID.
            prefs.edit().putString("terminalid", id).commit();
        }
        return id;
    }

    public static String ObtieneModelo() {
        return Build.MODEL;
    }

    // Nombre comercial del dispositivo (el que el usuario ve en ajustes) o, si no lo hay, el modelo
    public static String ObtieneModeloExterno(Context ctx) {
        // "device_name" is read from Settings.Global; when it is absent or blank the hardware
        // model string is used instead.
        String nombre = Settings.Global.getString(ctx.getContentResolver(), "device_name");
        return CadenaValida(nombre) ? nombre : Build.MODEL;
    }

    public static String ObtieneFabricante() {
        return Build.MANUFACTURER;
    }

    public static void CerrarTeclado(Activity act) {
        // With no focused view there is no window token to pass, so nothing is hidden.
        View vista = act.getCurrentFocus();
        if (vista != null) CerrarTeclado2(act, vista);
    }

    public static void CerrarTeclado2(Activity act, View vista) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding by the view's window token closes the keyboard for that window; flag 0 adds no
        // extra conditions.
        if (imm != null) imm.hideSoftInputFromWindow(vista.getWindowToken(), 0);
    }

    //----------------------------------------------------------------------------------------------
    // DIÁLOGOS Y MENSAJES DE ERROR
    //----------------------------------------------------------------------------------------------
    // Diálogo con el estilo de la app: título propio centrado en negrita y mensaje centrado
    private static AlertDialog.Builder CreaDialogo(Context ctx, String titulo, String mensaje) {
        // Uses the platform Material light alert theme whatever the app theme is, and replaces the
        // standard title with a TextView so it can be centred, bold, black and 20sp.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, android.R.style.Theme_Material_Light_Dialog_Alert);
        TextView textotitulo = new TextView(ctx);
        textotitulo.setText(titulo);
        textotitulo.setGravity(Gravity.CENTER);
        textotitulo.setTextSize(20);
        textotitulo.setTextColor(Color.BLACK);
        textotitulo.setTypeface(null, Typeface.BOLD);
        // 5 dp on the sides and 15 dp on top, converted to pixels for the current density; no
        // bottom padding, so the message sits right under the title.
        textotitulo.setPadding(convertDpToPixel(ctx, 5), convertDpToPixel(ctx, 15), convertDpToPixel(ctx, 5), 0);
        builder.setCustomTitle(textotitulo);
        builder.setMessage(mensaje);
        return builder;
    }

    private static void MuestraDialogo(AlertDialog.Builder builder) {
        // The message TextView only exists once show() has built the dialog, so centring it has to
        // happen here and not in CreaDialogo; if the layout lacks that id the message keeps its
        // default gravity.
        AlertDialog dialogo = builder.show();
        TextView textomensaje = (TextView) dialogo.findViewById(android.R.id.message);
        if (textomensaje != null) textomensaje.setGravity(Gravity.CENTER);
    }

    public static void DialogoInfo(Context ctx, String titulo, String mensaje) {
        AlertDialog.Builder builder = CreaDialogo(ctx, titulo, mensaje);
        builder.setPositiveButton(android.R.string.ok, null);
        MuestraDialogo(builder);
    }

    // tipo 1 = cumpleaños, tipo 2 = agradecimiento por la actividad
    public static void DialogoNotificacionEspecial(Context ctx, String mensaje, int tipo) {
        // Any tipo other than 1, not only 2, gets the thank-you title.
        String titulo = tipo == 1 ? "¡Feliz cumpleaños!" : "¡Gracias!";
        AlertDialog.Builder builder = CreaDialogo(ctx, titulo, mensaje);
        builder.setPositiveButton(android.R.string.ok, null);
        MuestraDialogo(builder);
    }

    // Muestra el mensaje del código; con cerrar, al aceptar se cierra la actividad
    public static void GestionMensajesError(final Context ctx, String codigo, final boolean cerrar) {
        // The flag is static, so while one error dialog is open every further call from any screen
        // returns at once and its message is dropped, not queued.
        if (mostrandoerror) return;
        mostrandoerror = true;
        AlertDialog.Builder builder = CreaDialogo(ctx, ctx.getString(R.string.aviso), DevuelveMensaje(ctx, codigo));
        // When the dialog will close the activity it cannot be dismissed with back or an outside
        // tap, so the only way out is OK, which runs the finish.
        builder.setCancelable(!cerrar);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finish is only possible when the context is an Activity; with any other context
                // OK just closes the dialog.
                if (cerrar && ctx instanceof Activity) ((Activity) ctx).finish();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The reset happens on dismiss, which fires after OK as well as after a cancel, so
                // the next error can be shown afterwards.
                mostrandoerror = false;
            }
        });
        MuestraDialogo(builder);
    }

    // Códigos: 0 error genérico, 100 sin internet (locales); 900, 915, 916 del servidor
    public static String DevuelveMensaje(Context ctx, String codigo) {
        // A null code falls through to the generic message, as does any unlisted code, including
        // the HTTP status numbers Peticion returns for empty error bodies such as "404".
        if (codigo == null) codigo = "0";
        switch (codigo.trim()) {
            case "100": return ctx.getString(R.string.sininternet);
            case "900": return "No se ha encontrado el usuario. Inténtelo de nuevo más tarde.";
            case "915": return "El código de colectivo introducido no es válido.";
            case "916": return "El colectivo no tiene condiciones legales.";
            default:    return "Se ha producido un error. Inténtelo de nuevo más tarde.";
        }
    }

    //----------------------------------------------------------------------------------------------
    // LANZAMIENTO DE CONTENIDOS
    //----------------------------------------------------------------------------------------------
    private static void Lanza(Context ctx, Intent intent) {
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application, requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    // Con web y visor, y url http(s), abre el visor de la app; si no, la app externa que la trate
    public static void LanzaExterna(String url, String titulo, Context ctx, boolean web, boolean visor) {
        if (!CadenaValida(url)) return;
        url = url.trim();
        String minus = url.toLowerCase(Locale.ROOT);
        try {
            // All three conditions are needed for the in-app viewer: web, visor, and an http or
            // https scheme; links such as mailto: or tel: always go to ACTION_VIEW.
            if (web && visor && (minus.startsWith("http://") || minus.startsWith("https://"))) {
                Intent intent = new Intent(ctx, VisorWebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("titulo", titulo != null ? titulo : "");
                Lanza(ctx, intent);
            } else {
                Lanza(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (ActivityNotFoundException e) {
            // Only a missing handler for the intent is caught; the user gets an info dialog
            // instead of a crash.
            DialogoInfo(ctx, ctx.getString(R.string.aviso), "No hay ninguna aplicación para abrir este enlace.");
        }
    }

    // Segundo nivel, encuesta o enlace, por ese orden
    public static void ProcesarSubmodulo(Context ctx, Submodulo sub, ImageView origen, int id_colectivo,
                                         String color, String color_inicio, String color_fin) {
        // Checks run in priority order, so a submodule with second-level text never opens its
        // survey or link even if it has them.
        if (sub == null) return;
        if (CadenaValida(sub.texto_seg_nivel)) {
            LanzaSegundoNivel(ctx, sub, origen, id_colectivo, color, color_inicio, color_fin);
        } else if (ctx instanceof MainActivity && (CadenaValida(sub.id_opinion2) || CadenaValida(sub.id_opinion))) {
            MainActivity act = (MainActivity) ctx;
            // A survey is opened only when the context is MainActivity; id_opinion2 takes
            // precedence and is passed with the prefix "2_", e.g. " 42 " becomes "2_42", while
            // id_opinion is passed trimmed and without prefix.
            String id = CadenaValida(sub.id_opinion2) ? "2_" + sub.id_opinion2.trim() : sub.id_opinion.trim();
            // EstaRealizada is asked with the same id string, so both calls see the prefixed form.
            act.LanzaEncuesta(id, act.EstaRealizada(id));
        } else if (CadenaValida(sub.url_android)) {
            // sub.visor decides between the in-app viewer and an external app, since web is always
            // true here.
            LanzaExterna(sub.url_android, sub.titulo, ctx, true, sub.visor);
        }
    }

    // El texto de segundo nivel se muestra en el visor de la app como página HTML (url data:)
    public static void LanzaSegundoNivel(Context ctx, Submodulo sub, ImageView origen, int id_colectivo,
                                         String color, String color_inicio, String color_fin) {
        String titulo = sub.titulo != null ? sub.titulo : "";
        // Only the title is HTML-escaped; texto_seg_nivel is inserted as markup, and the optional
        // colour goes straight into the h2 style attribute.
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
                + "<body style=\"font-family:sans-serif;margin:16px\">"
                + "<h2" + (CadenaValida(color) ? " style=\"color:" + color + "\"" : "") + ">" + TextUtils.htmlEncode(titulo) + "</h2>"
                + sub.texto_seg_nivel + "</body></html>";
        Intent intent = new Intent(ctx, VisorWebActivity.class);
        // URLEncoder encodes spaces as "+", which a data: URL would show literally, so each "+"
        // becomes %20; a real plus sign was already encoded as %2B and is untouched. Example: "a
        // b" becomes "a+b" and then "a%20b".
        intent.putExtra("url", "data:text/html;charset=utf-8," + Codifica(html).replace("+", "%20"));
        intent.putExtra("titulo", titulo);
        Lanza(ctx, intent);
    }

    // Selector de compartir con el texto preparado por AsignaDatosCompartir* y el enlace del submódulo
    public static void Compartir(MainActivity act, ImageLoader il, Submodulo sub) {
        // Text prepared earlier on the activity wins; otherwise the title, or an empty string when
        // the title is null as well.
        String texto = CadenaValida(act.compartirtexto) ? act.compartirtexto : (sub.titulo != null ? sub.titulo : "");
        // Empty center pairs are turned into line breaks before the markup is stripped, so they
        // survive as new lines in the plain text, which is then trimmed.
        texto = Html.fromHtml(texto.replace("<center></center>", "<br>")).toString().trim();
        // The Android link is appended on its own line only when the text does not already contain
        // it, so it never appears twice.
        if (CadenaValida(sub.url_android) && !texto.contains(sub.url_android))
            texto += "\n" + sub.url_android;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject falls back to the title, which may be null.
        intent.putExtra(Intent.EXTRA_SUBJECT, CadenaValida(act.compartirasunto) ? act.compartirasunto : sub.titulo);
        intent.putExtra(Intent.EXTRA_TEXT, texto);
        act.startActivity(Intent.createChooser(intent, "Compartir"));
    }

    // Busca por título el submódulo de un push y lo abre
    public static class TaskLanzaSubmodulo extends AsyncTask<String, Void, String> {
        Context contexto;
        String titulo_submodulo;
        Colectivo colectivo;
        Submodulo submodulo;
        /**
         * Defaults to 1, the general content, when no collective is given.
         */
        int id_colectivo = 1;

        public TaskLanzaSubmodulo(Context ctx, String titulo_submodulo, Colectivo colectivo) {
            this.contexto = ctx;
            this.titulo_submodulo = titulo_submodulo;
            this.colectivo = colectivo;
            if (colectivo != null) id_colectivo = colectivo.id_colectivo;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread because ParseaContenido blocks on the network; it also
            // stores the downloaded modules, and a failed download yields null and so no
            // submodule.
            submodulo = BuscaTituloSubModulo(ParseaContenido(contexto, id_colectivo), titulo_submodulo);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // No match, or no content at all, means nothing is opened.
            if (submodulo == null) return;
            // Without a collective the general id 1 and fixed default colours are used; otherwise
            // the collective's own id and colours.
            if (colectivo == null)
                ProcesarSubmodulo(contexto, submodulo, null, 1, "#26c6da", "#02acc1", "#80deea");
            else
                ProcesarSubmodulo(contexto, submodulo, null, colectivo.id_colectivo, colectivo.color, colectivo.color_inicio, colectivo.color_fin);
        }
    }

    //----------------------------------------------------------------------------------------------
    // MÓDULOS Y SUBMÓDULOS
    //----------------------------------------------------------------------------------------------
    // Descarga el contenido y lo guarda; el de colectivo 1 (general) queda también como reserva (-1)
    public static List<Modulo> ParseaContenido(Context ctx, int id_colectivo) {
        // The terminal id is URL-encoded into the query; the reply may be an error code instead of
        // JSON.
        String r = Servicio("GET", "contenido?id_colectivo=" + id_colectivo + "&terminalid=" + Codifica(ObtieneIdentificador(ctx)), null);
        // Error codes such as "100" or "915" are not a JSON list, so Convierte returns null and
        // nothing is stored, leaving the previously saved copy in place.
        List<Modulo> lista = Convierte(r, new TypeToken<List<Modulo>>() {}.getType());
        if (lista != null) {
            Graba(ctx, "modulos_" + id_colectivo, lista);
            // Content of collective 1 is also saved under "modulos_-1", so a copy of the general
            // content is kept under a second key apart from any collective's.
            if (id_colectivo == 1) Graba(ctx, "modulos_-1", lista);
        }
        return lista;
    }

    public static List<Modulo> RecuperaModulos(Context ctx, int id_colectivo) {
        return Recupera(ctx, "modulos_" + id_colectivo, new TypeToken<List<Modulo>>() {}.getType());
    }

    public static List<Integer> RecuperaModulosVistos(Context ctx) {
        return Recupera(ctx, "modulos_vistos", new TypeToken<List<Integer>>() {}.getType());
    }

    public static void ModuloVisto(Context ctx, int id_modulo) {
        // Null when nothing has been stored yet, so a fresh list starts empty.
        List<Integer> vistos = RecuperaModulosVistos(ctx);
        if (vistos == null) vistos = new ArrayList<>();
        // The list works as a set: an id already present is not added again and nothing is
        // rewritten.
        if (!vistos.contains(id_modulo)) {
            vistos.add(id_modulo);
            Graba(ctx, "modulos_vistos", vistos);
        }
    }

    public static Submodulo BuscaSubModulo(List<Modulo> modulos, String id_submodulo) {
        // A null list or blank id returns null at once; both ids are trimmed before the exact,
        // case-sensitive comparison.
        if (modulos == null || !CadenaValida(id_submodulo)) return null;
        for (Modulo modulo : modulos)
            if (modulo.submodulos != null)
                for (Submodulo sub : modulo.submodulos)
                    if (sub.id_submodulo != null && sub.id_submodulo.trim().contentEquals(id_submodulo.trim())) return sub;
        return null;
    }

    // Por título (sin mayúsculas ni espacios de más); si no, por título estadístico
    public static Submodulo BuscaTituloSubModulo(List<Modulo> modulos, String titulo) {
        if (modulos == null || !CadenaValida(titulo)) return null;
        // The comparison ignores letter case and surrounding spaces on both sides.
        titulo = titulo.trim();
        Submodulo porestadistico = null;
        for (Modulo modulo : modulos)
            if (modulo.submodulos != null)
                for (Submodulo sub : modulo.submodulos) {
                    // An exact title match returns immediately, even if a statistical-title match
                    // was seen earlier in the loop.
                    if (sub.titulo != null && sub.titulo.trim().equalsIgnoreCase(titulo)) return sub;
                    // Only the first statistical-title match is remembered, and it is returned
                    // only when no submodule anywhere has a matching title.
                    if (porestadistico == null && sub.titulo_estadistico != null && sub.titulo_estadistico.trim().equalsIgnoreCase(titulo))
                        porestadistico = sub;
                }
        return porestadistico;
    }

    public static boolean EsSubModuloIcono(Submodulo sub) {
        // Icon layouts are 1 and 5 for phones and 11 and 15 for tablets.
        int t = sub.id_tipo_submodulo;
        return t == T1_SP1 || t == T1_TB1 || t == T4_SP5 || t == T4_TB5;
    }

    public static boolean EsSubModuloRecursoCuadrado(Submodulo sub) {
        int t = sub.id_tipo_submodulo;
        return t == T1_SP2 || t == T1_TB2 || t == T4_SP6 || t == T4_TB6;
    }

    public static boolean NoEsBanner(Submodulo sub) {
        // Every type other than 3 and 13 counts as not a banner, unknown values included.
        return sub.id_tipo_submodulo != T2_SP3 && sub.id_tipo_submodulo != T2_TB3;
    }

    public static boolean NoEsSocial(Submodulo sub) {
        // True only when the system is neither FB nor TW; a null id_sistema counts as not social.
        return NoEsSocialFB(sub) && NoEsSocialTW(sub);
    }

    public static boolean NoEsSocialFB(Submodulo sub) {
        // Trimmed and case-insensitive, so " fb " is treated as Facebook.
        return sub.id_sistema == null || !sub.id_sistema.trim().equalsIgnoreCase("FB");
    }

    public static boolean NoEsSocialTW(Submodulo sub) {
        return sub.id_sistema == null || !sub.id_sistema.trim().equalsIgnoreCase("TW");
    }

    //----------------------------------------------------------------------------------------------
    // IMÁGENES (Universal Image Loader)
    //----------------------------------------------------------------------------------------------
    public static void CargaUIL(ImageLoader il, int recurso, ImageView imagen, final ProgressBar progreso,
                                String url, boolean fade, boolean esIcono) {
        // The same placeholder resource is shown while loading, for an empty URL and on failure;
        // memory and disk caching are both on, and fade uses a 300 ms fade-in.
        DisplayImageOptions opciones = new DisplayImageOptions.Builder()
                .showImageOnLoading(recurso)
                .showImageForEmptyUri(recurso)
                .showImageOnFail(recurso)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(fade ? new FadeInBitmapDisplayer(300) : new SimpleBitmapDisplayer())
                .build();
        // Icons are fitted whole inside the view; other images keep the scale type already set on
        // the view.
        if (esIcono) imagen.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The progress bar shown here is hidden in each of the three end callbacks (complete,
        // failed, cancelled), so it goes away whatever the outcome.
        if (progreso != null) progreso.setVisibility(View.VISIBLE);
        il.displayImage(url, imagen, opciones, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, View vista, Bitmap bitmap) {
                if (progreso != null) progreso.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String uri, View vista, FailReason motivo) {
                if (progreso != null) progreso.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String uri, View vista) {
                if (progreso != null) progreso.setVisibility(View.GONE);
            }
        });
    }

    // Borra de la caché de disco las imágenes que ya no usa la app y vacía la de memoria
    public static void LimpiaCacheImagenes(ImageLoader il, String rutaportada, List<Modulo> modulos,
                                           List<Modulo> modulos_colectivo, List<FacebookFeed> listafb, Pull pull) {
        // Collects the URLs still in use: the cover, each submodule image, the Facebook pictures
        // and the pull image.
        List<String> urls = new ArrayList<>();
        urls.add(rutaportada);
        List<Modulo> todos = new ArrayList<>();
        if (modulos != null) todos.addAll(modulos);
        if (modulos_colectivo != null) todos.addAll(modulos_colectivo);
        // A submodule image is kept only if its disk-cache key is exactly ruta + "?f_act=" +
        // fecha_act, so images loaded under any other key are deleted; a new fecha_act leaves the
        // old copy unreferenced.
        for (Modulo modulo : todos)
            if (modulo.submodulos != null)
                for (Submodulo sub : modulo.submodulos) urls.add(sub.ruta + "?f_act=" + sub.fecha_act);
        if (listafb != null)
            for (FacebookFeed fb : listafb) urls.add(fb.urlimagen);
        if (pull != null) urls.add(pull.imagen);

        // Absolute files are compared so the same file reached through different paths still
        // matches.
        Set<File> enuso = new HashSet<>();
        for (String url : urls)
            if (CadenaValida(url)) {
                // Blank URLs are skipped; get returns the cached file for a key, or null when
                // nothing is cached under it.
                File f = il.getDiskCache().get(url);
                if (f != null) enuso.add(f.getAbsoluteFile());
            }
        // Only plain files directly inside the cache directory are considered; subdirectories are
        // left alone.
        File[] ficheros = il.getDiskCache().getDirectory() != null ? il.getDiskCache().getDirectory().listFiles() : null;
        if (ficheros != null)
            for (File f : ficheros)
                if (f.isFile() && !enuso.contains(f.getAbsoluteFile())) f.delete();
        // The memory cache is cleared entirely, in-use images included.
        il.clearMemoryCache();
    }

    //----------------------------------------------------------------------------------------------
    // ME GUSTA
    //----------------------------------------------------------------------------------------------
    public static boolean EstadoMeGusta(Context ctx, String titulo_estadistico) {
        // Like state is kept per statistical title under "megusta_" + title and defaults to false.
        return ctx.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).getBoolean("megusta_" + titulo_estadistico, false);
    }

    public static void MeGusta(Context ctx, String titulo_estadistico, boolean estado) {
        // apply saves in the background; reads in this process see the new value immediately.
        ctx.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).edit().putBoolean("megusta_" + titulo_estadistico, estado).apply();
    }

    private static String ConsultaMeGusta(Context ctx, String titulo_estadistico, int id_colectivo) {
        // Shared by getMeGusta and putMeGusta, so GET and PUT send identical queries and differ
        // only by HTTP method.
        return "megusta?titulo_estadistico=" + Codifica(titulo_estadistico) + "&id_colectivo=" + id_colectivo
                + "&terminalid=" + Codifica(ObtieneIdentificador(ctx));
    }

    public static String getMeGusta(Context ctx, String titulo_estadistico, int id_colectivo) {
        // Peticion never returns null, so trim always has a string to work on; the result is the
        // server body or an error code from Peticion.
        return Servicio("GET", ConsultaMeGusta(ctx, titulo_estadistico, id_colectivo), null).trim();
    }

    public static String putMeGusta(Context ctx, String titulo_estadistico, int id_colectivo) {
        return Servicio("PUT", ConsultaMeGusta(ctx, titulo_estadistico, id_colectivo), null).trim();
    }

    // Se llama desde el hilo principal: la petición va en otro hilo y se espera su resultado
    public static int RecuperaLikes(final String idpost, final String tokenfb) {
        // A one-element array lets the Runnable hand back its result, since a captured local must
        // be final and cannot be assigned.
        final int[] megusta = {0};
        Thread hilo = new Thread(new Runnable() {
            @Override
            public void run() {
                // The Graph call goes straight to Peticion without the server token;
                // "likes.summary(true)" is URL-encoded so its parentheses survive in the query.
                String r = Peticion("GET", BaseGraph() + idpost + "?fields=" + Codifica("likes.summary(true)")
                        + "&access_token=" + Codifica(tokenfb != null ? tokenfb : ""), null, null, false);
                megusta[0] = TotalMeGusta(Convierte(r, JsonObject.class));
            }
        });
        hilo.start();
        try {
            // join blocks the calling thread until the request finishes, bounded by Peticion's
            // timeouts of 15 s to connect and 30 s per read.
            hilo.join();
        } catch (InterruptedException e) {
            // On interruption the value so far is returned, 0 if the thread has not written it
            // yet, and the interrupt flag is restored for the caller.
            Thread.currentThread().interrupt();
        }
        return megusta[0];
    }

    private static int TotalMeGusta(JsonObject post) {
        try {
            // Reads likes.summary.total_count; a null post or any missing or wrongly typed step
            // throws and is turned into 0.
            return post.getAsJsonObject("likes").getAsJsonObject("summary").get("total_count").getAsInt();
        } catch (Exception e) {
            return 0;
        }
    }

    //----------------------------------------------------------------------------------------------
    // ALMACÉN LOCAL ("preferencias", JSON)
    //----------------------------------------------------------------------------------------------
    // Un objeto null borra la clave
    private static void Graba(Context ctx, String clave, Object objeto) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).edit();
        // Passing null removes the key, so a later Recupera returns null for it.
        if (objeto == null) editor.remove(clave);
        else editor.putString(clave, new Gson().toJson(objeto));
        // apply writes asynchronously; Recupera in the same process already sees the new value.
        editor.apply();
    }

    private static <T> T Recupera(Context ctx, String clave, Type tipo) {
        // A missing key gives null text and therefore null from Convierte.
        return Convierte(ctx.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).getString(clave, null), tipo);
    }

    public static Usuario RecuperaUsuario(Context ctx) {
        return Recupera(ctx, "usuario", Usuario.class);
    }

    public static void GrabaUsuario(Context ctx, Usuario usuario) {
        Graba(ctx, "usuario", usuario);
    }

    public static Colectivo RecuperaColectivo(Context ctx, String id_colectivo) {
        return Recupera(ctx, "colectivo_" + id_colectivo, Colectivo.class);
    }

    public static void GrabaColectivo(Context ctx, Colectivo colectivo, String id_colectivo) {
        Graba(ctx, "colectivo_" + id_colectivo, colectivo);
    }

    public static Legal RecuperaLegal(Context ctx) {
        return Recupera(ctx, "legal", Legal.class);
    }

    public static void GrabaLegal(Context ctx, Legal legal) {
        Graba(ctx, "legal", legal);
    }

    public static void GrabaCategorias(Context ctx, List<Categoria> categorias) {
        Graba(ctx, "categorias", categorias);
    }

    public static List<Interes> RecuperaIntereses(Context ctx) {
        return Recupera(ctx, "intereses", new TypeToken<List<Interes>>() {}.getType());
    }

    public static void GrabaIntereses(Context ctx, List<Interes> intereses) {
        Graba(ctx, "intereses", intereses);
    }

    /**
     * Looks the name up in the stored interest list; an unknown id, a null id or no stored list
     * all give "", as does a matching entry with a null name.
     */
    public static String getNombreInteres(Context ctx, Integer id_interes) {
        List<Interes> intereses = RecuperaIntereses(ctx);
        if (intereses != null && id_interes != null)
            for (Interes interes : intereses)
                if (interes.id_interes == id_interes) return interes.interes != null ? interes.interes : "";
        return "";
    }

    public static ArrayList<InfoPush> RecuperaListaPush(Context ctx) {
        return Recupera(ctx, "lista_push", new TypeToken<ArrayList<InfoPush>>() {}.getType());
    }

    public static void GrabaListaPush(Context ctx, List<InfoPush> lista) {
        Graba(ctx, "lista_push", lista);
    }

    // Nunca null: sin datos guardados devuelve un resumen vacío
    public static TuOpinionInfo RecuperaEncuestaInfo(Context ctx, boolean realizadas) {
        // realizadas selects the completed-surveys key; both lists are replaced with empty ones
        // when absent, so callers can iterate without null checks.
        TuOpinionInfo info = Recupera(ctx, realizadas ? "encuestainfo_realizadas" : "encuestainfo", TuOpinionInfo.class);
        if (info == null) info = new TuOpinionInfo();
        if (info.id_opinion == null) info.id_opinion = new ArrayList<>();
        if (info.campanya == null) info.campanya = new ArrayList<>();
        return info;
    }

    public static TuOpinionInfo2 RecuperaEncuestaInfo2(Context ctx, boolean realizadas) {
        TuOpinionInfo2 info = Recupera(ctx, realizadas ? "encuestainfo2_realizadas" : "encuestainfo2", TuOpinionInfo2.class);
        if (info == null) info = new TuOpinionInfo2();
        if (info.id_opinion2 == null) info.id_opinion2 = new ArrayList<>();
        if (info.campanya == null) info.campanya = new ArrayList<>();
        return info;
    }

    public static void GrabaEncuestaInfo(Context ctx, TuOpinionInfo info, boolean realizadas) {
        Graba(ctx, realizadas ? "encuestainfo_realizadas" : "encuestainfo", info);
    }

    public static void GrabaEncuestaInfo2(Context ctx, TuOpinionInfo2 info, boolean realizadas) {
        Graba(ctx, realizadas ? "encuestainfo2_realizadas" : "encuestainfo2", info);
    }

    public static void BorraEncuestasInfo(Context ctx) {
        // Removes all four survey summaries, both survey kinds in both states, in one edit.
        ctx.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).edit()
                .remove("encuestainfo").remove("encuestainfo_realizadas")
                .remove("encuestainfo2").remove("encuestainfo2_realizadas").apply();
    }

    // GrabaEncuesta y GrabaEncuestaTotal escriben la misma clave que lee RecuperaEncuestaTotal
    public static TuOpinionTotal RecuperaEncuestaTotal(Context ctx) {
        return Recupera(ctx, "encuesta_total", TuOpinionTotal.class);
    }

    public static void GrabaEncuestaTotal(Context ctx, TuOpinionTotal encuesta) {
        Graba(ctx, "encuesta_total", encuesta);
    }

    public static void GrabaEncuesta(Context ctx, TuOpinion encuesta) {
        Graba(ctx, "encuesta_total", encuesta);
    }

    public static Portada RecuperaPortada(Context ctx) {
        return Recupera(ctx, "portada", Portada.class);
    }

    public static List<Tweet> RecuperaTWCache(Context ctx) {
        return Recupera(ctx, "tw_cache", new TypeToken<List<Tweet>>() {}.getType());
    }

    public static void GrabaTW(Context ctx, List<Tweet> tweets) {
        Graba(ctx, "tw_cache", tweets);
    }

    // Publicaciones de la página de Facebook (Graph API); sin respuesta, las últimas guardadas
    public static List<FacebookFeed> RecuperaFB(Context ctx) {
        Type tipo = new TypeToken<List<FacebookFeed>>() {}.getType();
        // The app access token is built as app id, "|", client token, the form the Graph API
        // accepts in place of a user token.
        String tokenapp = ctx.getString(R.string.app_id_fb) + "|" + CLIENT_TOKEN_FB;
        // Requests only the listed fields, with likes.summary(true) so each post carries its like
        // total for TotalMeGusta.
        String r = Peticion("GET", BaseGraph() + PAGINA_FB + "/posts?fields="
                + Codifica("id,message,permalink_url,full_picture,created_time,likes.summary(true)")
                + "&access_token=" + Codifica(tokenapp), null, null, false);
        JsonObject respuesta = Convierte(r, JsonObject.class);
        // An error code, "100", malformed JSON or a reply without a data array all fall back to
        // the last saved list, or to an empty list when none was saved.
        if (respuesta == null || !respuesta.has("data") || !respuesta.get("data").isJsonArray()) {
            List<FacebookFeed> cache = Recupera(ctx, "fb_cache", tipo);
            return cache != null ? cache : new ArrayList<FacebookFeed>();
        }
        List<FacebookFeed> lista = new ArrayList<>();
        // Graph timestamps carrying a numeric offset such as +0000 are parsed and reformatted as
        // day/month/year.
        SimpleDateFormat entrada = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        SimpleDateFormat salida = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        for (JsonElement elemento : respuesta.getAsJsonArray("data")) {
            JsonObject post = elemento.getAsJsonObject();
            String fecha = Texto(post, "created_time");
            try {
                // Formatting uses the device's default time zone, so the shown day can differ from
                // the day in the offset of the original timestamp.
                fecha = salida.format(entrada.parse(fecha));
            } catch (Exception e) {
                // An unparseable date, an empty one included, is kept as the raw string.
                Log.d(TAG, "fecha fb no reconocida: " + fecha);
            }
            lista.add(new FacebookFeed(Texto(post, "message"), Texto(post, "permalink_url"), TotalMeGusta(post),
                    Texto(post, "id"), Texto(post, "full_picture"), fecha));
        }
        // The cache is only overwritten after a successful reply, so later failures show the last
        // good list.
        Graba(ctx, "fb_cache", lista);
        return lista;
    }

    private static String Texto(JsonObject objeto, String campo) {
        JsonElement valor = objeto.get(campo);
        // A missing field, JSON null, an object or an array all give ""; numbers and booleans come
        // back as their text.
        return valor != null && valor.isJsonPrimitive() ? valor.getAsString() : "";
    }

    //----------------------------------------------------------------------------------------------
    // SERVIDOR: petición HTTP y convenio de códigos de error
    //----------------------------------------------------------------------------------------------
    private static String BaseServicios() {
        // A JVM system property named urlservicios overrides the base URL from BuildConfig; routes
        // are appended to it with no separator added.
        return System.getProperty("urlservicios", BuildConfig.urlservicios);
    }

    private static String BaseGraph() {
        // Same override scheme for the Graph base, defaulting to the public Graph endpoint; its
        // trailing "/" lets ids be appended directly.
        return System.getProperty("urlgraph", "https://graph.facebook.com/");
    }

    private static String Codifica(String valor) {
        try {
            // Null becomes "", and UTF-8 form encoding turns spaces into "+", e.g. "a b&c" becomes
            // "a+b%26c"; UTF-8 is always available, but the checked exception still has to be
            // handled.
            return URLEncoder.encode(valor != null ? valor : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static <T> T Convierte(String json, Type tipo) {
        // Blank text or the literal "null" returns null without calling Gson.
        if (!CadenaValida(json)) return null;
        try {
            return new Gson().fromJson(json, tipo);
        } catch (Exception e) {
            // Any parse failure, including error codes such as "915" where an object or list was
            // expected, is logged and turned into null.
            Log.d(TAG, "respuesta no reconocida: " + json);
            return null;
        }
    }

    private static String Servicio(String metodo, String ruta, String cuerpo) {
        // Every app-server call declares a JSON body and is authorized with the stored token when
        // one exists.
        return Peticion(metodo, BaseServicios() + ruta, cuerpo, "application/json; charset=utf-8", true);
    }

    // 2xx -> cuerpo ("" si vacío); otro estado -> cuerpo recortado (el código) o el número de estado;
    // IOException -> "100". Nunca null. Con autorizada se añade el token del servidor si lo hay.
    private static String Peticion(String metodo, String url, String cuerpo, String tipo, boolean autorizada) {
        // Outline: set method and headers, write the body for non-GET methods, read the status,
        // then read whichever stream matches it.
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod(metodo);
            // 15 s to connect and 30 s per read; a timeout is an IOException and so ends as "100".
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            con.setRequestProperty("Accept", "application/json");
            // The header is added only when requested and a token with a valid access_token is
            // stored, built from token_type and access_token, e.g. "Bearer abc".
            if (autorizada && token != null && CadenaValida(token.access_token))
                con.setRequestProperty("Authorization", token.token_type + " " + token.access_token);
            // GET never sends a body; other methods always send one, of length 0 when cuerpo is
            // null.
            if (!metodo.contentEquals("GET")) {
                byte[] datos = (cuerpo != null ? cuerpo : "").getBytes("UTF-8");
                if (tipo != null) con.setRequestProperty("Content-Type", tipo);
                con.setDoOutput(true);
                // Fixed-length streaming sends Content-Length up front instead of buffering or
                // chunking the body.
                con.setFixedLengthStreamingMode(datos.length);
                OutputStream os = con.getOutputStream();
                os.write(datos);
                os.close();
            }
            // getResponseCode sends the request if it has not gone out yet and waits for the
            // status.
            int estado = con.getResponseCode();
            boolean correcto = estado >= 200 && estado < 300;
            // The error stream is read for non-2xx replies; it can be null, which Lee turns into
            // "".
            String respuesta = Lee(correcto ? con.getInputStream() : con.getErrorStream());
            Log.d(TAG, metodo + " " + url + " -> " + estado);
            if (correcto) return respuesta;
            // Quotes and surrounding spaces are removed, so a JSON string body holding 915 in
            // quotes becomes the bare code 915 for DevuelveMensaje.
            respuesta = respuesta.trim().replace("\"", "").trim();
            // An empty error body falls back to the status number, so a bare 404 becomes "404"; as
            // a result "" can only come from a 2xx reply with an empty body, which callers treat
            // as success.
            return respuesta.isEmpty() ? String.valueOf(estado) : respuesta;
        } catch (IOException e) {
            Log.d(TAG, metodo + " " + url + " -> " + e);
            // "100" is the code DevuelveMensaje maps to the no-internet message; a malformed URL
            // also lands here, since MalformedURLException is an IOException.
            return "100";
        } finally {
            // disconnect runs on every path: success, error status or exception.
            if (con != null) con.disconnect();
        }
    }

    private static String Lee(InputStream is) throws IOException {
        // A null stream, meaning no body, reads as "".
        if (is == null) return "";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) bos.write(buffer, 0, n);
        is.close();
        // The whole body is decoded as UTF-8 whatever charset the response headers name.
        return bos.toString("UTF-8");
    }

    private static String Terminal(Context ctx) {
        return "terminalid=" + Codifica(ObtieneIdentificador(ctx));
    }

    //----------------------------------------------------------------------------------------------
    // SERVIDOR: token, usuario, colectivo, datos generales
    //----------------------------------------------------------------------------------------------
    // El token se guarda en el campo estático y se envía desde entonces en todas las peticiones
    public static Token Peticion_Token(Context ctx) {
        // The token request is form-encoded and sent without Authorization, with the terminal id
        // as client_id.
        String r = Peticion("POST", BaseServicios() + "token",
                "grant_type=client_credentials&client_id=" + Codifica(ObtieneIdentificador(ctx)),
                "application/x-www-form-urlencoded", false);
        Token nuevo = Convierte(r, Token.class);
        // Null is returned on any failure and the stored token is left as it was, so an earlier
        // valid token keeps being sent.
        if (nuevo == null || !CadenaValida(nuevo.access_token)) return null;
        // From here on every Servicio call carries this token until another successful request
        // replaces it; it lives only in memory, so a new process starts with none.
        token = nuevo;
        return token;
    }

    public static String getUsuario(Context ctx) {
        return Servicio("GET", "usuario?" + Terminal(ctx), null);
    }

    public static String putUsuario(String json) {
        return Servicio("PUT", "usuario", json);
    }

    public static String postUsuario(String json) {
        return Servicio("POST", "usuario", json);
    }

    public static String getColectivo(Context ctx, String id_colectivo) {
        return Servicio("GET", "colectivo?id_colectivo=" + Codifica(id_colectivo), null);
    }

    public static String getLegalColectivo(Context ctx, String llave) {
        return Servicio("GET", "legalcolectivo?llave=" + Codifica(llave), null);
    }

    // "" = registrado en el colectivo; si no, el código de error
    public static String putColectivo(Context ctx, String llave) {
        // Both the key and the terminal id go in the query; the PUT body is empty, so Peticion
        // sends a length of 0.
        return Servicio("PUT", "colectivo?llave=" + Codifica(llave) + "&" + Terminal(ctx), null);
    }

    public static String getFiltroRecursosHumanos(Context ctx) {
        return Servicio("GET", "filtrorecursoshumanos?" + Terminal(ctx), null);
    }

    public static String getCategorias() {
        return Servicio("GET", "categorias", null);
    }

    public static String getLegal(Context ctx) {
        return Servicio("GET", "legal", null);
    }

    public static String getIntereses(Context ctx) {
        return Servicio("GET", "intereses?" + Terminal(ctx), null);
    }

    // "" = guardados
    public static String postIntereses(Context ctx, String json) {
        // The terminal goes in the query and the JSON in the body; any non-empty reply is an error
        // code or a status number.
        return Servicio("POST", "intereses?" + Terminal(ctx), json);
    }

    public static Version ParseaVersion(Context ctx) {
        // Any error reply fails to parse as a Version and gives null.
        return Convierte(Servicio("GET", "version", null), Version.class);
    }

    // Una respuesta vacía del servidor indica que no hay portada
    public static boolean EsPortadaVacia(Context ctx) {
        // True only for a 2xx reply with an empty body; errors return a code or status number and
        // so count as not empty.
        return Servicio("GET", "portada", null).isEmpty();
    }

    public static Portada ParseaPortada(Context ctx) {
        // Saved only when it parses, so a failed request keeps the last stored portada for
        // RecuperaPortada.
        Portada portada = Convierte(Servicio("GET", "portada", null), Portada.class);
        if (portada != null) Graba(ctx, "portada", portada);
        return portada;
    }

    public static Pull ParseaPull(Context ctx) {
        // Not cached; a failure simply returns null.
        return Convierte(Servicio("GET", "pull?" + Terminal(ctx), null), Pull.class);
    }

    //----------------------------------------------------------------------------------------------
    // SERVIDOR: encuestas y promociones
    //----------------------------------------------------------------------------------------------
    public static String getEncuestaInfo(Context ctx, boolean realizadas) {
        // realizadas is sent as the text "true" or "false".
        return Servicio("GET", "encuestainfo?" + Terminal(ctx) + "&realizadas=" + realizadas, null);
    }

    public static String getEncuestaInfo2(Context ctx, boolean realizadas) {
        return Servicio("GET", "encuestainfo2?" + Terminal(ctx) + "&realizadas=" + realizadas, null);
    }

    public static String getEncuesta(Context ctx, String id_opinion) {
        return Servicio("GET", "encuesta?id_opinion=" + Codifica(id_opinion) + "&" + Terminal(ctx), null);
    }

    public static String getEncuesta2(Context ctx, String id_opinion2) {
        return Servicio("GET", "encuesta2?id_opinion2=" + Codifica(id_opinion2) + "&" + Terminal(ctx), null);
    }

    // parametros ya viene como consulta: id_opinion=..&id_opinion_condicional=..
    public static List<PreguntaTotal> ObtienePreguntas(String parametros) {
        // parametros is appended unchanged, so its values must already be URL-encoded by the
        // caller.
        return Convierte(Servicio("GET", "preguntas?" + parametros, null), new TypeToken<List<PreguntaTotal>>() {}.getType());
    }

    public static boolean EnviaEncuesta(String json) {
        // Success means a 2xx reply with an empty body; a non-empty 2xx reply, an error code or
        // "100" all return false.
        return Servicio("POST", "encuesta", json).isEmpty();
    }

    public static boolean EnviaEncuesta2(String json) {
        return Servicio("POST", "encuesta2", json).isEmpty();
    }

    public static Promocion ParseaPromocion(Context ctx, String id_promocion) {
        return Convierte(Servicio("GET", "promocion?id_promocion=" + Codifica(id_promocion) + "&" + Terminal(ctx), null), Promocion.class);
    }

    public static Promocion ParseaCodigoPromo(Context ctx, String id_promocion) {
        // Unlike ParseaPromocion this is a POST, sent with an empty body.
        return Convierte(Servicio("POST", "codigopromo?id_promocion=" + Codifica(id_promocion) + "&" + Terminal(ctx), null), Promocion.class);
    }

    //----------------------------------------------------------------------------------------------
    // ESTADÍSTICAS
    //----------------------------------------------------------------------------------------------
    public static String putEstadisticasClick(String json) {
        return Servicio("PUT", "estadisticas/click", json);
    }

    public static String putEstadisticasPullClick(Context ctx, String json) {
        // The terminal goes in the query and the click data in the JSON body.
        return Servicio("PUT", "estadisticas/pull?" + Terminal(ctx), json);
    }

    // Clic en la portada o en un segundo nivel (se envía como JSON con Gson)
    public static class Estadisticas_Click {
        /**
         * Field names become the JSON keys Gson sends, so renaming one changes what the server
         * receives.
         */
        String terminalid;
        int id_colectivo;
        String titulo_estadistico;
        boolean portada;
        boolean nivel2;
        /**
         * Taken from the build, so statistics sent by test builds are marked as such.
         */
        boolean test = BuildConfig.test;

        public Estadisticas_Click(Context ctx, int id_colectivo, String titulo_estadistico) {
            this.terminalid = ObtieneIdentificador(ctx);
            this.id_colectivo = id_colectivo;
            this.titulo_estadistico = titulo_estadistico;
        }

        public void clickPortada() {
            portada = true;
        }

        public void clickNivel2() {
            nivel2 = true;
        }
    }

    // Clic en el aviso "pull": es_enlace = se abrió el enlace; el terminal va en la consulta
    public static class EstadisticasPull_Click {
        /**
         * The same key rule applies; there is no terminal field because putEstadisticasPullClick
         * adds it to the query.
         */
        String titulo_estadistico;
        boolean es_enlace;
        boolean test = BuildConfig.test;

        public EstadisticasPull_Click(String titulo_estadistico, boolean es_enlace) {
            this.titulo_estadistico = titulo_estadistico;
            this.es_enlace = es_enlace;
        }
    }

    // Tiempo (ms) entre la recepción del push y su apertura
    public static class TaskTiempoPushEstadistica extends AsyncTask<String, Void, String> {
        Context contexto;
        int id_push;
        long tiempo_recepcion;
        int id_colectivo;

        public TaskTiempoPushEstadistica(Context ctx, int id_push, long tiempo_recepcion, int id_colectivo) {
            this.contexto = ctx;
            this.id_push = id_push;
            this.tiempo_recepcion = tiempo_recepcion;
            this.id_colectivo = id_colectivo;
        }

        @Override
        protected String doInBackground(String... params) {
            // A missing reception time (0 or less) sends 0, and a clock set back is clamped to 0:
            // received at 1000 and opened at 4500 gives 3500 ms.
            long tiempo = tiempo_recepcion > 0 ? Math.max(0, System.currentTimeMillis() - tiempo_recepcion) : 0;
            // Everything goes in the query; the PUT has no body, and the reply is returned without
            // being checked.
            return Servicio("PUT", "estadisticas/push?id_push=" + id_push + "&tiempo=" + tiempo
                    + "&id_colectivo=" + id_colectivo + "&" + Terminal(contexto), null);
        }
    }

    //----------------------------------------------------------------------------------------------
    // NOTIFICACIONES PUSH
    //----------------------------------------------------------------------------------------------
    // Guarda el push en la lista y, si el usuario no las ha desactivado, muestra la notificación
    // que abre MainActivity con los extras que lee GestionInicioPush
    public static void GestionMensajePush(Context ctx, InfoPush push) {
        // Defaults: a blank collective becomes the general one, "1", and an id_push that is not
        // all digits, e.g. "12a", becomes "0", so the parseInt calls below get digit strings.
        if (!CadenaValida(push.id_colectivo)) push.id_colectivo = "1";
        if (push.id_push == null || !push.id_push.trim().matches("\\d+")) push.id_push = "0";
        ArrayList<InfoPush> lista = RecuperaListaPush(ctx);
        if (lista == null) lista = new ArrayList<>();
        // Newest first: the push goes to the front of the stored list.
        lista.add(0, push);
        GrabaListaPush(ctx, lista);

        Usuario usuario = RecuperaUsuario(ctx);
        // The push is stored before this check, so it stays in the list even when notifications
        // are off; with no saved user the notification is still shown.
        if (usuario != null && !usuario.push_activo) return;

        // Falls back to the app name for a blank title.
        String titulo = CadenaValida(push.title) ? push.title : ctx.getString(R.string.app_name);
        Intent intent = new Intent(ctx, MainActivity.class);
        // NEW_TASK is required from a non-activity context; CLEAR_TOP brings an existing
        // MainActivity forward, clearing what is above it, instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("titulo", titulo);
        intent.putExtra("mensaje", push.body);
        if (CadenaValida(push.titulo_submodulo)) intent.putExtra("titulo_submodulo", push.titulo_submodulo.trim());
        if (CadenaValida(push.id_opinion2)) intent.putExtra("id_opinion2", push.id_opinion2.trim());
        intent.putExtra("idpush", Integer.parseInt(push.id_push.trim()));
        // A collective id that is not all digits is sent as 1.
        intent.putExtra("colectivo", push.id_colectivo.trim().matches("\\d+") ? Integer.parseInt(push.id_colectivo.trim()) : 1);
        intent.putExtra("recepcion_time", push.tiempo_recepcion);

        // Masking with 0x7fffffff drops the sign bit so the code is never negative; it is both
        // request code and notification id, so pushes arriving at different milliseconds get
        // separate notifications and PendingIntents instead of replacing one another.
        int codigo = (int) (System.currentTimeMillis() & 0x7fffffff);
        // FLAG_UPDATE_CURRENT refreshes the extras if a PendingIntent with this code already
        // exists; FLAG_IMMUTABLE is added only from API 23.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pendiente = PendingIntent.getActivity(ctx, codigo, intent, flags);

        String canal = "avisos";
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating the existing "avisos" channel again does not
        // reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= 26)
            nm.createNotificationChannel(new NotificationChannel(canal, "Avisos", NotificationManager.IMPORTANCE_DEFAULT));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, canal)
                .setSmallIcon(R.drawable.icono_tuopinion)
                .setContentTitle(titulo)
                .setContentText(push.body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(push.body))
                .setAutoCancel(true)
                .setContentIntent(pendiente);
        // Posted under the same code as the PendingIntent, so a later notify with an equal code
        // would replace this notification.
        nm.notify(codigo, builder.build());
    }
}
