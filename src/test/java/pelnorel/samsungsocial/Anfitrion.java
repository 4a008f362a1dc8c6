package pelnorel.samsungsocial;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android host's part under Robolectric, for the start command and the tests: the stub
 * server the settings point at, launching an activity the way the system would (answering the
 * permissions it asks for, starting the activity it starts), running the main looper and its clock
 * while the app's background threads do real work, and reading what is on screen.
 */
public class Anfitrion {

    static StubServer servidor;

    /** Starts the stub server on a free loopback port (once per JVM) and points the settings at it. */
    static StubServer servidor() {
        if (servidor == null)
            servidor = StubServer.start(System.getProperty("stubdata", "stubs/server/data"));
        servidor.useIt();
        return servidor;
    }

    /**
     * Makes this device's user one who has been through the first run before: the intro seen, and
     * on the stub server (or the given one) the user with the terms accepted, age and sex given,
     * three interests chosen and the mandatory survey answered. Returns the terminal id.
     */
    static String usuarioConocido() {
        return usuarioConocido(servidor());
    }

    static String usuarioConocido(StubServer en) {
        String t = usuarioSinEncuesta(en);
        peticion(en, "POST", "encuesta", "{terminalid: \"" + t + "\", test: false, id_opinion: 1, id_opinion_condicional: 13, respuesta1_3: 1, respuesta2_1: 1}");
        return t;
    }

    /**
     * The same user on that server, but for the mandatory survey: intro seen, terms accepted, age
     * and sex, three interests. Returns the terminal id.
     */
    static String usuarioSinEncuesta(StubServer en) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("preferencias", android.content.Context.MODE_PRIVATE).edit().putBoolean("intromostrada", true).commit();
        String t = Utilidades.ObtieneIdentificador(app);
        peticion(en, "PUT", "usuario", "{\"terminalid\":\"" + t + "\",\"sexo\":1,\"fecha_nacimiento\":\"1990-06-15T00:00:00\","
                + "\"acepta_condiciones\":true,\"version_legal\":\"1.0\",\"push_activo\":true,\"id_colectivo\":\"\"}");
        peticion(en, "POST", "intereses?terminalid=" + t, "[{\"id_interes\":2,\"favorita\":true},{\"id_interes\":3,\"favorita\":true},{\"id_interes\":4,\"favorita\":true}]");
        return t;
    }

    /**
     * Another stub server (not pointed at yet) on the server's data with some files replaced, given
     * as name, content, name, content...; its copy of the data goes when the JVM ends.
     */
    static StubServer servidorCon(String... ficheros) throws java.io.IOException {
        java.nio.file.Path datos = java.nio.file.Files.createTempDirectory("stubdata");
        datos.toFile().deleteOnExit();
        for (java.io.File f : new java.io.File(System.getProperty("stubdata", "stubs/server/data")).listFiles()) {
            java.nio.file.Files.copy(f.toPath(), datos.resolve(f.getName()));
            datos.resolve(f.getName()).toFile().deleteOnExit();
        }
        for (int i = 0; i < ficheros.length; i += 2)
            java.nio.file.Files.write(datos.resolve(ficheros[i]), ficheros[i + 1].getBytes("UTF-8"));
        return StubServer.start(datos.toString());
    }

    /** The text of one of the server's data files. */
    static String datos(String fichero) throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(new java.io.File(System.getProperty("stubdata", "stubs/server/data"), fichero).toPath()), "UTF-8");
    }

    /** A request to the stub server, as another client of it would make; returns the body. */
    static String peticion(String verbo, String ruta, String cuerpo) {
        return peticion(servidor(), verbo, ruta, cuerpo);
    }

    static String peticion(StubServer en, String verbo, String ruta, String cuerpo) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(en.baseUrl() + ruta).openConnection();
            c.setRequestMethod(verbo);
            if (cuerpo != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(cuerpo.getBytes("UTF-8"));
            }
            java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return in == null ? "" : new String(in.readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches Splash, grants the permissions it asks for and launches the activity it starts. */
    static ActivityController<MainActivity> lanzaApp() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        ShadowActivity sombra = shadowOf(splash.get());
        ShadowActivity.PermissionsRequest peticion = sombra.getLastRequestedPermission();
        if (peticion != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(peticion.requestedPermissions);
            int[] resultados = new int[peticion.requestedPermissions.length];
            java.util.Arrays.fill(resultados, PackageManager.PERMISSION_GRANTED);
            splash.get().onRequestPermissionsResult(peticion.requestCode, peticion.requestedPermissions, resultados);
        }
        corre(700);
        Intent siguiente = sombra.getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, siguiente).setup().windowFocusChanged(true);
    }

    /**
     * Opens the activity that the given one started last, as the system would: the starter is
     * paused, stopped and hidden, and the new one is launched. Fails when nothing was started.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> abre(ActivityController<?> desde) {
        Intent siguiente = shadowOf(desde.get()).getNextStartedActivity();
        while (siguiente != null && siguiente.getComponent() == null)      // not an activity (a permission request)
            siguiente = shadowOf(desde.get()).getNextStartedActivity();
        if (siguiente == null) throw new AssertionError("no activity was started\n" + pantalla());
        desde.windowFocusChanged(false).pause().stop();
        desde.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        try {
            Class<T> clase = (Class<T>) Class.forName(siguiente.getComponent().getClassName());
            ActivityController<T> nueva = Robolectric.buildActivity(clase, siguiente).setup().windowFocusChanged(true);
            corre(300);
            return nueva;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The given activity has finished (or is left with back): it goes, and the one below comes back. */
    static void vuelve(ActivityController<?> cerrada, ActivityController<?> anterior) {
        cerrada.pause().stop().destroy();
        anterior.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
        anterior.restart().start().resume().windowFocusChanged(true);
        corre(300);
    }

    /**
     * Runs the main looper for ms of its clock, in steps of 50 ms, giving the app's background
     * threads (AsyncTasks, HTTP, image loading) real time between the steps.
     */
    static void corre(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            dibuja();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a frame of each window, as the display does (scrollers move on drawing). */
    static void dibuja() {
        for (View ventana : ventanas()) {
            if (ventana.getWidth() <= 0 || ventana.getHeight() <= 0) continue;
            if (lienzo == null || app != RuntimeEnvironment.getApplication()
                    || lienzo.getWidth() < ventana.getWidth() || lienzo.getHeight() < ventana.getHeight()) {
                lienzo = new Canvas(Bitmap.createBitmap(Math.max(ventana.getWidth(), 720), Math.max(ventana.getHeight(), 1280), Bitmap.Config.ARGB_8888));
                app = RuntimeEnvironment.getApplication();
            }
            ventana.draw(lienzo);
        }
    }

    // The frame canvas belongs to one test's application: each test gets its own
    static Canvas lienzo;
    static Object app;

    /** Runs the looper until the condition holds, or fails after ms of its clock. */
    static void esperaA(String que, long ms, java.util.function.BooleanSupplier condicion) {
        for (long t = 0; t < ms; t += 100) {
            if (condicion.getAsBoolean()) return;
            corre(100);
        }
        if (!condicion.getAsBoolean()) throw new AssertionError("not reached: " + que + "\n" + pantalla());
    }

    /** The windows on screen, bottom first (the activity, then dialogs). */
    @SuppressWarnings("unchecked")
    static List<View> ventanas() {
        try {
            Class<?> clase = Class.forName("android.view.WindowManagerGlobal");
            Object global = clase.getMethod("getInstance").invoke(null);
            Field campo = clase.getDeclaredField("mViews");
            campo.setAccessible(true);
            List<View> vistas = new ArrayList<>();
            for (View v : (List<View>) campo.get(global))
                if (v.isShown()) vistas.add(v);
            return vistas;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts shown on screen, one per line, window by window. */
    static String pantalla() {
        StringBuilder sb = new StringBuilder();
        for (View ventana : ventanas()) textos(ventana, sb);
        return sb.toString();
    }

    static void textos(View v, StringBuilder sb) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getAlpha() > 0)
            sb.append(((TextView) v).getText().toString().trim()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The top-most shown view whose text contains the given text, or null. */
    static TextView vistaConTexto(String texto) {
        List<View> ventanas = ventanas();
        for (int i = ventanas.size() - 1; i >= 0; i--) {
            TextView v = buscaTexto(ventanas.get(i), texto);
            if (v != null) return v;
        }
        return null;
    }

    static TextView buscaTexto(View v, String texto) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(texto)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = buscaTexto(((ViewGroup) v).getChildAt(i), texto);
                if (t != null) return t;
            }
        return null;
    }

    /** The top-most shown view with the given id, or null. */
    static View vista(int id) {
        List<View> ventanas = ventanas();
        for (int i = ventanas.size() - 1; i >= 0; i--) {
            View v = ventanas.get(i).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    /** Taps the top-most shown view with the given id, as a user would, and runs the looper a little. */
    static void toca(int id) {
        View v = vista(id);
        if (v == null) throw new AssertionError("no view to tap: " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + "\n" + pantalla());
        v.performClick();
        corre(300);
    }

    /** A horizontal finger swipe across the view, from x desde to x hasta, as a user makes it. */
    static void desliza(View v, float desde, float hasta) {
        long t0 = android.os.SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0, android.view.MotionEvent.ACTION_DOWN, desde, y, 0));
        for (int k = 1; k <= 10; k++)
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0 + 10 * k, android.view.MotionEvent.ACTION_MOVE, desde + (hasta - desde) * k / 10, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0 + 110, android.view.MotionEvent.ACTION_UP, hasta, y, 0));
    }

    /** Taps the top-most shown view whose text contains the given text. */
    static void tocaTexto(String texto) {
        pulsaTexto(texto);
        corre(300);
    }

    /** Taps the top-most shown view whose text contains the given text, leaving the looper alone. */
    static void pulsaTexto(String texto) {
        TextView v = vistaConTexto(texto);
        if (v == null) throw new AssertionError("no text to tap: " + texto + "\n" + pantalla());
        View pulsable = v;
        while (!pulsable.isClickable() && pulsable.getParent() instanceof View) pulsable = (View) pulsable.getParent();
        pulsable.performClick();
    }

    /** Draws the windows on screen into one PNG (needs the native graphics mode). */
    static void captura(String fichero) throws Exception {
        List<View> ventanas = ventanas();
        View fondo = ventanas.get(0);
        Bitmap imagen = Bitmap.createBitmap(Math.max(1, fondo.getWidth()), Math.max(1, fondo.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas lienzo = new Canvas(imagen);
        lienzo.drawColor(Color.WHITE);
        for (View v : ventanas) {
            int[] pos = new int[2];
            v.getLocationOnScreen(pos);
            lienzo.save();
            lienzo.translate(v == fondo ? 0 : (fondo.getWidth() - v.getWidth()) / 2f, v == fondo ? 0 : (fondo.getHeight() - v.getHeight()) / 2f);
            v.draw(lienzo);
            lienzo.restore();
        }
        try (FileOutputStream salida = new FileOutputStream(fichero)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
    }
}
