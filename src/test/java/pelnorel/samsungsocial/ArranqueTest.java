package pelnorel.samsungsocial;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Stream;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelnorel.samsungsocial.Anfitrion.*;

/**
 * The start-up rules, branches and error paths: the permission gate (job 1), the session
 * bootstrap's unknown-user, no-internet and stored-user paths (job 2), the intro (job 3), refusing
 * and re-accepting the terms (job 4), the age/sex checks (job 5), the three-interest rule (job 6),
 * the version check (job 27), the yearly birthday greeting (job 28) and the second-level click
 * statistic (job 30). PrimerUsoTest runs the happy first run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArranqueTest {

    @Rule
    public TemporaryFolder temporal = new TemporaryFolder();

    // Job 1: the splash asks for both permissions; a denial shows the notice and "Salir" leaves.
    @Test
    public void sinPermisosElSplashAvisaYSalirCierra() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        ShadowActivity sombra = shadowOf(splash.get());
        ShadowActivity.PermissionsRequest peticion = sombra.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE},
                peticion.requestedPermissions);

        splash.get().onRequestPermissionsResult(peticion.requestCode, peticion.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        corre(700);
        assertNotNull(vistaConTexto(texto(R.string.canceladospermisos)));

        tocaTexto(texto(R.string.salir));
        assertTrue(splash.get().isFinishing());
        for (Intent i : iniciadas(splash))                       // the main screen was never opened
            assertFalse(i.toString(), i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName()));
    }

    // Jobs 2 and 4: an unknown terminal ("900") gets a new user and the terms; Continue waits for
    // the box; refusing the terms closes the app and records the refusal on the server.
    @Test
    public void unTerminalDesconocidoVeLosTerminosYRechazarlosCierraYQuedaAnotado() {
        String t = terminalConIntroVista();
        assertNull(servidor().usuario(t));                       // the server does not know it
        ActivityController<MainActivity> main = lanzaApp();
        esperaA("the terms", 10000, () -> vista(R.id.botoncontinuarterminos) != null);
        esperaA("the new user on the server", 5000, () -> servidor().usuario(t) != null);
        JsonObject nuevo = servidor().usuario(t);                // the app's new user, as made on the device
        assertFalse(nuevo.get("acepta_condiciones").getAsBoolean());
        assertEquals("0001-01-01T00:00:00", nuevo.get("fecha_nacimiento").getAsString());
        assertEquals("", nuevo.get("version_legal").getAsString());

        View continuar = vista(R.id.botoncontinuarterminos);
        assertFalse(continuar.isEnabled());
        toca(R.id.checkpopupterminos);
        assertTrue(continuar.isEnabled());
        toca(R.id.checkpopupterminos);                           // unticked again
        assertFalse(continuar.isEnabled());

        toca(R.id.botonsalirterminos);
        assertNotNull(vistaConTexto(texto(R.string.popupanularlegal)));
        tocaTexto(texto(R.string.salir));
        assertTrue(main.get().isFinishing());
        esperaA("the refusal on the server", 5000, () -> "1.0".equals(servidor().usuario(t).get("version_legal").getAsString()));
        assertFalse(servidor().usuario(t).get("acepta_condiciones").getAsBoolean());
    }

    // Job 2: with no connection the start ends on the no-internet notice, whose OK closes the
    // app, and nothing reaches the server.
    @Test
    public void sinInternetAvisaYCierraSinEnviarNada() throws Exception {
        String t = terminalConIntroVista();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        System.setProperty("urlservicios", "http://127.0.0.1:" + puertoCerrado() + "/");
        ActivityController<MainActivity> main;
        try {
            main = lanzaApp();
            esperaA("the no-internet notice", 10000, () -> vistaConTexto(texto(R.string.sininternet)) != null);
            tocaTexto("OK");
            assertTrue(main.get().isFinishing());
            corre(1000);
            while (vistaConTexto(texto(R.string.sininternet)) != null) tocaTexto("OK");   // a later copy, if any
        } finally {
            servidor().useIt();
        }
        assertNull(servidor().usuario(t));
        assertNull(vista(R.id.botoncontinuarterminos));
    }

    // Job 2: when the server gives a short error reply, the user stored by the last start is kept
    // (here: terms accepted, no birth date yet, so the age/sex screen comes back).
    @Test
    public void unaRespuestaCortaDeErrorConservaElUsuarioGuardado() throws Exception {
        String t = usuarioConocido();
        poneUsuario(t, "0001-01-01T00:00:00", "1.0");
        ActivityController<MainActivity> main = lanzaApp();
        esperaA("the age/sex screen", 10000, () -> vista(R.id.botonenviaredadsexo) != null);
        main.pause().stop().destroy();

        System.setProperty("urlservicios", "http://127.0.0.1:" + puertoCerrado() + "/");
        try {
            ActivityController<MainActivity> otra = lanzaApp();
            esperaA("the age/sex screen from the stored user", 10000, () -> vista(R.id.botonenviaredadsexo) != null);
            assertNull(vista(R.id.botoncontinuarterminos));      // not taken for a new user
            otra.pause();
        } finally {
            servidor().useIt();
        }
    }

    // Job 3: the intro turns to its second page after 5 s by itself; back closes the app, and as
    // the intro was not finished it is shown again on the next start.
    @Test
    public void laIntroPasaSolaALos5sYAtrasCierra() {
        servidor();
        ActivityController<MainActivity> main = lanzaApp();
        esperaA("the intro", 5000, () -> vista(R.id.viewPagerIntro) != null);
        ViewPager paginas = (ViewPager) vista(R.id.viewPagerIntro);
        corre(4000);
        assertEquals(0, paginas.getCurrentItem());
        corre(1500);
        assertEquals(1, paginas.getCurrentItem());

        Dialog intro = ShadowDialog.getLatestDialog();
        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.get().isFinishing());
        intro.dismiss();
        main.pause().stop().destroy();

        ActivityController<MainActivity> otra = lanzaApp();
        esperaA("the intro again", 5000, () -> vista(R.id.viewPagerIntro) != null);
        otra.pause();
    }

    // Job 4: a user who accepted an earlier legal version must accept the server's new one.
    @Test
    public void unaVersionLegalNuevaPideAceptarOtraVez() {
        String t = usuarioConocido();
        poneUsuario(t, "1990-06-15T00:00:00", "0.9");            // accepted 0.9; the server has 1.0
        ActivityController<MainActivity> main = lanzaApp();
        esperaA("the terms", 10000, () -> vista(R.id.botoncontinuarterminos) != null);
        toca(R.id.checkpopupterminos);
        toca(R.id.botoncontinuarterminos);
        esperaA("the acceptance on the server", 5000, () -> "1.0".equals(servidor().usuario(t).get("version_legal").getAsString()));
        assertTrue(servidor().usuario(t).get("acepta_condiciones").getAsBoolean());
        corre(1000);
        assertNull(vista(R.id.botonenviaredadsexo));             // the birth date is known already
        main.pause();
    }

    // Job 5: Send is refused while the date is still 1 January 1980 or no sex is chosen, and
    // the two sex boxes exclude each other.
    @Test
    public void edadYSexoRechazaLaFechaInicialOSinSexoYLosSexosSeExcluyen() {
        String t = usuarioConocido();
        poneUsuario(t, "0001-01-01T00:00:00", "1.0");
        ActivityController<MainActivity> main = lanzaApp();
        esperaA("the age/sex screen", 10000, () -> vista(R.id.botonenviaredadsexo) != null);
        CheckBox hombre = (CheckBox) vista(R.id.checkpopuphombre);
        CheckBox mujer = (CheckBox) vista(R.id.checkpopupmujer);

        toca(R.id.botonenviaredadsexo);
        assertEquals("Por favor, compruebe que ha indicado la fecha de su nacimiento y sexo", ShadowToast.getTextOfLatestToast());

        toca(R.id.checkpopuphombre);
        toca(R.id.checkpopupmujer);
        assertTrue(mujer.isChecked());
        assertFalse(hombre.isChecked());
        toca(R.id.checkpopuphombre);
        assertTrue(hombre.isChecked());
        assertFalse(mujer.isChecked());
        toca(R.id.botonenviaredadsexo);                          // sex chosen, date untouched
        assertEquals("Por favor, compruebe que ha indicado la fecha de su nacimiento", ShadowToast.getTextOfLatestToast());

        ((DatePicker) vista(R.id.datefechanacimiento)).updateDate(1990, 5, 15);
        toca(R.id.checkpopuphombre);                             // unticked: no sex
        toca(R.id.botonenviaredadsexo);
        assertEquals("Por favor, compruebe que ha seleccionado su sexo", ShadowToast.getTextOfLatestToast());

        assertNotNull(vista(R.id.botonenviaredadsexo));          // still on the screen, nothing sent
        assertEquals("0001-01-01T00:00:00", servidor().usuario(t).get("fecha_nacimiento").getAsString());
        main.pause();
    }

    // Job 6 rule: Continue stays disabled with fewer than three interests.
    @Test
    public void conMenosDeTresInteresesNoSePuedeContinuar() {
        String t = usuarioConocido();
        peticion("POST", "intereses?terminalid=" + t, "[{\"id_interes\":2,\"favorita\":true},{\"id_interes\":3,\"favorita\":true}]");
        ActivityController<MainActivity> main = lanzaApp();
        esperaA("the interests screen", 10000, () -> vista(R.id.botoncontinuarintereses) != null);
        View continuar = vista(R.id.botoncontinuarintereses);
        assertFalse(continuar.isEnabled());                      // two chosen
        tocaTexto("Música");
        assertTrue(continuar.isEnabled());                       // three
        tocaTexto("Deporte");
        assertFalse(continuar.isEnabled());                      // two again
        main.pause();
    }

    // Job 27: a newer required version on the server shows the version dialog; "actualizar" opens
    // the store and the second button closes the app.
    @Test
    public void unaVersionNuevaRequeridaOfreceLaTiendaYCierra() throws Exception {
        Path datos = temporal.newFolder("datos").toPath();
        try (Stream<Path> ficheros = Files.list(new File(System.getProperty("stubdata", "stubs/server/data")).toPath())) {
            for (Path f : (Iterable<Path>) ficheros::iterator) Files.copy(f, datos.resolve(f.getFileName()));
        }
        Files.write(datos.resolve("version.json"),
                "{\"versionApp\": \"3.0.0\", \"requerida\": true, \"mostrar\": true}".getBytes(StandardCharsets.UTF_8));
        StubServer anterior = servidor();
        StubServer propio = StubServer.start(datos.toString());
        Anfitrion.servidor = propio;
        try {
            usuarioConocido();                                   // on this server
            ActivityController<MainActivity> main = lanzaApp();
            esperaA("the version dialog", 10000, () -> vista(R.id.botonactualizar) != null);
            assertEquals(texto(R.string.versionreq), ((TextView) vista(R.id.textoversion)).getText().toString());

            toca(R.id.botonactualizar);
            Intent tienda = null;
            for (Intent i : iniciadas(main)) if (Intent.ACTION_VIEW.equals(i.getAction())) tienda = i;
            assertNotNull(tienda);
            assertEquals("market://details?id=" + main.get().getPackageName(), tienda.getDataString());

            assertEquals(texto(R.string.cerrar), ((TextView) vista(R.id.botonseguircerrar)).getText().toString());
            toca(R.id.botonseguircerrar);
            assertTrue(main.get().isFinishing());
        } finally {
            Anfitrion.servidor = anterior;
            anterior.useIt();
            propio.stop();
        }
    }

    // Job 28: on the user's birthday the greeting shows, even though greetings of earlier years
    // were recorded (the old key was the birth year); it shows once, not again the same year.
    @Test
    public void elCumpleanosSeFelicitaUnaVezCadaAno() {
        String t = usuarioConocido();
        Calendar hoy = Calendar.getInstance();
        int ano = hoy.get(Calendar.YEAR);
        poneUsuario(t, String.format("1988-%02d-%02dT00:00:00", hoy.get(Calendar.MONTH) + 1, hoy.get(Calendar.DAY_OF_MONTH)), "1.0");
        preferencias().edit().putBoolean("mostradocumple1988", true).putBoolean("mostradocumple" + (ano - 1), true).commit();

        ActivityController<MainActivity> main = lanzaApp();
        esperaA("the birthday greeting", 45000, () -> vistaConTexto("Feliz Cumpleaños") != null);
        tocaTexto("OK");
        main.pause().stop().destroy();

        // Same year, next start: the check runs (it then counts the day's activity) but greets no more.
        ActivityController<MainActivity> otra = lanzaApp();
        esperaA("the yearly check on the next start", 45000, () -> preferencias().contains("lista_actividad"));
        corre(2500);
        assertNull(vistaConTexto("Feliz Cumpleaños"));
        otra.pause();
    }

    // Job 30: opening a tile with second-level text records a click statistic; a plain link tile
    // records none.
    @Test
    public void abrirUnSegundoNivelAnotaUnaEstadistica() {
        String t = usuarioConocido();
        ActivityController<MainActivity> main = lanzaApp();
        esperaA("the home", 30000, () -> vista(R.id.viewPagerPortada) != null
                && ((ViewPager) vista(R.id.viewPagerPortada)).getCurrentItem() == 1 && vistaConTexto("Receta saludable") != null);
        tocaTexto("Ruta en bici por la costa");
        tocaTexto("Receta saludable");
        esperaA("the click statistic", 5000, () -> clicks(t).size() > 0);
        corre(500);
        List<JsonObject> clicks = clicks(t);
        assertEquals(1, clicks.size());
        assertEquals("home_receta_saludable", clicks.get(0).get("titulo_estadistico").getAsString());
        assertTrue(clicks.get(0).get("nivel2").getAsBoolean());
        main.pause();
    }

    // --- helpers ---

    static String texto(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static SharedPreferences preferencias() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
    }

    /** A terminal the server does not know, on a device that has seen the intro. */
    static String terminalConIntroVista() {
        servidor();
        preferencias().edit().putBoolean("intromostrada", true).commit();
        return Utilidades.ObtieneIdentificador(RuntimeEnvironment.getApplication());
    }

    /** Replaces the server's user record with one that has these birth date and legal version. */
    static void poneUsuario(String t, String fecha, String versionLegal) {
        peticion("PUT", "usuario", "{\"terminalid\":\"" + t + "\",\"sexo\":1,\"fecha_nacimiento\":\"" + fecha + "\","
                + "\"acepta_condiciones\":true,\"version_legal\":\"" + versionLegal + "\",\"push_activo\":true,\"id_colectivo\":\"\"}");
    }

    /** A loopback port where nothing listens: the server cannot be reached. */
    static int puertoCerrado() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    /** The activities the given one has started, oldest first. */
    static List<Intent> iniciadas(ActivityController<?> desde) {
        List<Intent> lista = new ArrayList<>();
        for (Intent i; (i = shadowOf(desde.get()).getNextStartedActivity()) != null; ) lista.add(i);
        return lista;
    }

    /** The click statistics the server has recorded for this terminal (their data). */
    static List<JsonObject> clicks(String t) {
        List<JsonObject> lista = new ArrayList<>();
        for (JsonObject e : servidor().estadisticas()) {
            JsonObject datos = e.getAsJsonObject("datos");
            if ("click".equals(e.get("tipo").getAsString()) && datos != null && t.equals(datos.get("terminalid").getAsString()))
                lista.add(datos);
        }
        return lista;
    }
}
