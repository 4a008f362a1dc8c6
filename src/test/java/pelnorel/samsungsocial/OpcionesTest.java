/*
 * Runs the app's option screens end to end under Robolectric for a returning user. Most tests
 * launch MainActivity through arrancaConocido, open a drawer row with abreFila, and act by tapping
 * views found by id or by text. They then check the server's records (user, favourite interests,
 * statistics), the device's storage through Utilidades, the posted notifications, or a local
 * GreenMail SMTP server. The terminal field is set at launch and ties every server query to this
 * user. The ultimaIniciada field carries the intent found by iniciada to the assertion that
 * follows it.
 */
package pelnorel.samsungsocial;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelnorel.samsungsocial.Anfitrion.*;

/**
 * Jobs 6 (interests in edit mode), 7 (joining a colectivo), 17 (push arrival, token refresh and
 * opening from the notification), 18 (notifications list), 19 (settings), 20 (legal and contact
 * texts) and 21 (suggestion box): a returning user opens each screen from the drawer, as on the
 * device, and the tests check what reaches the server, the mail server and the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OpcionesTest {

    /**
     * Terminal id returned by usuarioConocido(). usuarioServidor, favoritas and estadisticaPush
     * all filter the server's records by it, so it must be set before any of them runs.
     */
    String terminal;

    // Job 6: interests edited from the drawer are saved on the server after confirming on leave.
    @Test
    public void losInteresesCambiadosSeGuardanAlSalirYGuardarNoSirveConMenosDeTres() {
        ActivityController<MainActivity> main = arrancaConocido();
        ActivityController<OpcionesActivity> opciones = abreFila(main, R.id.LayoutIntereses);

        // The user starts with favourites {2,3,4}, as the next test expects. Unticking Deporte
        // leaves two and ticking Música makes three again. Since the result is {3,4,5}, Deporte is
        // 2 and Música is 5.
        tocaTexto("Deporte");                                    // two left: Save is off
        TextView guardar = (TextView) vista(R.id.botoncontinuarintereses);
        assertFalse(guardar.isEnabled());
        tocaTexto("Música");                                     // three again: Save is on
        assertTrue(guardar.isEnabled());

        // On the options screen this toolbar button leaves the screen; on the main screen the same
        // id opens the drawer (see abreFila).
        toca(R.id.bToolbar);                                     // leave: asked to save
        assertNotNull(vistaConTexto("¿Desea guardar los cambios?"));
        tocaTexto("Sí");
        assertTrue(opciones.get().isFinishing());
        // The save reaches the server asynchronously, so the check polls for up to 3000 ms instead
        // of asserting at once.
        esperaA("the interests on the server", 3000, () -> favoritas().equals(conjunto(3, 4, 5)));
    }

    // Job 6, slip D-19: leaving with fewer than three must not store fewer than three.
    @Test
    public void salirConMenosDeTresInteresesNoLosDejaEnMenosDeTres() {
        ActivityController<MainActivity> main = arrancaConocido();
        abreFila(main, R.id.LayoutIntereses);
        tocaTexto("Viajes");
        toca(R.id.bToolbar);
        // Whether or not the save dialog appears, the result must keep three favourites. Starting
        // from {2,3,4}, unticking Viajes would leave two, yet the server must still hold {2,3,4}
        // and the device must still count 3.
        if (vistaConTexto("¿Desea guardar los cambios?") != null) tocaTexto("Sí");
        corre(1000);
        assertEquals(conjunto(2, 3, 4), favoritas());
        assertEquals(3, favoritasGuardadas());
    }

    // Job 7: a code with its own terms joins after accepting them; the colectivo tab then appears.
    @Test
    public void unCodigoConCondicionesUneTrasAceptarlasYApareceLaPestanaDelColectivo() {
        ActivityController<MainActivity> main = arrancaConocido();
        ActivityController<OpcionesActivity> opciones = abreFila(main, R.id.LayoutColectivos);
        assertNotNull(vistaConTexto("Introduce el código que te ha facilitado tu colectivo"));

        ((EditText) vista(R.id.editCodigo)).setText("EQUIPO2026");
        toca(R.id.botonaceptarcolectivo);
        esperaA("the colectivo's terms", 3000, () -> vista(R.id.botoncontinuarterminos) != null);
        assertTrue(textoWeb().contains("Condiciones del colectivo Equipo Ventas"));
        // With the checkbox unticked, continuing only warns, and the user's id_colectivo stays
        // empty.
        toca(R.id.botoncontinuarterminos);                       // not ticked: told to accept
        assertNotNull(vistaConTexto("Para continuar debe aceptar las condiciones legales."));
        tocaTexto("OK");
        assertEquals("", usuarioServidor().get("id_colectivo").getAsString());

        toca(R.id.checkpopupterminos);
        toca(R.id.botoncontinuarterminos);
        esperaA("the joined message", 3000, () -> vistaConTexto("Se ha registrado correctamente en el colectivo.") != null);
        // The server now holds id 3 for this terminal; the join happens only after the box is
        // ticked.
        assertEquals("3", usuarioServidor().get("id_colectivo").getAsString());
        tocaTexto("OK");
        assertTrue(opciones.get().isFinishing());

        // The main screen rebuilds its tabs after the return, so the new tab gets a longer wait of
        // 10 s.
        vuelve(opciones, main);
        esperaA("the colectivo tab", 10000, () -> vistaConTexto("Equipo Ventas") != null);
    }

    // Job 7: a code without terms joins at once; empty, unknown codes and no network join nothing.
    @Test
    public void losCodigosSinCondicionesUnenDirectoYLosVaciosDesconocidosOSinRedNo() {
        ActivityController<MainActivity> main = arrancaConocido();
        ActivityController<OpcionesActivity> opciones = abreFila(main, R.id.LayoutColectivos);
        EditText codigo = (EditText) vista(R.id.editCodigo);

        // An empty code is refused locally with a message.
        toca(R.id.botonaceptarcolectivo);                        // empty
        assertNotNull(vistaConTexto("Por favor, introduzca el código de su colectivo."));
        tocaTexto("OK");

        codigo.setText("NOEXISTE");                              // unknown
        toca(R.id.botonaceptarcolectivo);
        esperaA("the unknown code message", 3000, () -> vistaConTexto("El código de colectivo introducido no es válido.") != null);
        tocaTexto("OK");

        // A closed loopback port makes the request fail as if there were no connection.
        System.setProperty("urlservicios", "http://127.0.0.1:1/"); // no network
        codigo.setText("CENTRAL");
        toca(R.id.botonaceptarcolectivo);
        esperaA("the no network message", 3000, () -> vistaConTexto("No hay conexión a internet.") != null);
        tocaTexto("OK");
        // servidor() is called again before the server is read. After that, a retry with the same
        // CENTRAL code must succeed.
        servidor();
        assertEquals("", usuarioServidor().get("id_colectivo").getAsString());
        // Failed attempts leave the screen open so the user can try again.
        assertFalse(opciones.get().isFinishing());

        // The field still holds CENTRAL, a code without terms: it joins at once as colectivo 4 and
        // no terms button is shown.
        toca(R.id.botonaceptarcolectivo);                        // no terms: joined directly
        esperaA("the joined message", 3000, () -> vistaConTexto("Se ha registrado correctamente en el colectivo.") != null);
        assertNull(vista(R.id.botoncontinuarterminos));
        assertEquals("4", usuarioServidor().get("id_colectivo").getAsString());
    }

    // Job 18: stored pushes are listed, one opens its content, leaving marks them seen.
    @Test
    public void laListaDeNotificacionesMuestraLasNuevasAbreSuContenidoYLasMarcaVistas() {
        Context app = RuntimeEnvironment.getApplication();
        InfoPush vieja = new InfoPush("Aviso antiguo", "De hace ocho días", "Yoga", "", "5", "1", null);
        // Moves the reception time 8 × 24 × 3600 × 1000 = 691,200,000 ms back. That puts it past
        // the one-week limit, so opening the list drops it.
        vieja.tiempo_recepcion -= 8L * 24 * 3600 * 1000;
        Utilidades.GestionMensajePush(app, vieja);
        Utilidades.GestionMensajePush(app, new InfoPush("Conciertos", "Mira la agenda", "Agenda de conciertos", "", "6", "1", null));
        Utilidades.GestionMensajePush(app, new InfoPush("Batería", "Consejos para tu móvil", "Consejos de batería", "", "7", "1", null));
        ActivityController<MainActivity> main = arrancaConocido();

        toca(R.id.bToolbar);
        // The badge still counts all three new pushes, including the old one. The old push is
        // removed only when the list screen opens.
        assertEquals("3", ((TextView) vista(R.id.textonumnotificaciones)).getText().toString());
        // Clears earlier started intents so that abre sees only the activity this row tap starts.
        shadowOf(main.get()).clearNextStartedActivities();
        toca(R.id.LayoutNotificaciones);
        ActivityController<OpcionesActivity> opciones = abre(main);
        assertNull(vistaConTexto("Aviso antiguo"));              // older than a week: gone
        // Storage has lost the old push too, not just the screen.
        assertEquals(2, Utilidades.RecuperaListaPush(app).size());
        assertNotNull(vistaConTexto("Mira la agenda"));
        assertEquals("Nueva", estadoDe("Batería"));
        assertEquals("Nueva", estadoDe("Conciertos"));

        tocaTexto("Batería");
        // iniciada drains the started intents and keeps the last VisorWebActivity one in
        // ultimaIniciada, which the next line reads.
        esperaA("its content opened", 3000, () -> iniciada(opciones, VisorWebActivity.class) != null);
        assertEquals("Consejos de batería", ultimaIniciada.getStringExtra("titulo"));
        // Opening a push records a "push" statistic for id 7 and this terminal.
        esperaA("the push statistic", 3000, () -> estadisticaPush("7") != null);
        corre(1000);
        assertEquals("Leída", estadoDe("Batería"));

        toca(R.id.bToolbar);
        assertTrue(opciones.get().isFinishing());
        vuelve(opciones, main);
        // Leaving the list marks every stored push as no longer new.
        for (InfoPush p : Utilidades.RecuperaListaPush(app)) assertFalse(p.nueva);
        toca(R.id.bToolbar);
        assertEquals("1", ((TextView) vista(R.id.textonumnotificaciones)).getText().toString());
    }

    // Job 17: a push is stored and notified; its notification opens the app on its tile; a new
    // token reaches the server.
    @Test
    public void unPushSeGuardaSeNotificaYSuNotificacionAbreSuContenido() {
        // The app is launched later from the notification's intent rather than through
        // arrancaConocido, so the server and the known user are set up here by hand.
        servidor();
        terminal = usuarioConocido();
        Context app = RuntimeEnvironment.getApplication();
        // A created service whose callbacks the test calls directly, as a message arrival would.
        MyFirebaseMessagingService servicio = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> datos = new LinkedHashMap<>();
        datos.put("title", "Batería");
        datos.put("body", "Consejos para tu móvil");
        datos.put("titulo_submodulo", "Consejos de batería");
        datos.put("id_push", "12");
        datos.put("id_colectivo", "1");
        // Taken before delivery: the reception time in the notification's intent must not be
        // earlier.
        long antes = System.currentTimeMillis();
        servicio.onMessageReceived(new RemoteMessage("emisor", "m1", datos, null));

        ArrayList<InfoPush> lista = Utilidades.RecuperaListaPush(app);
        assertEquals(1, lista.size());
        assertEquals("Consejos de batería", lista.get(0).titulo_submodulo);
        assertTrue(lista.get(0).nueva);
        List<Notification> avisos = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, avisos.size());
        assertEquals("Batería", avisos.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The intent wrapped by the notification's PendingIntent, which a tap would start.
        Intent abre = shadowOf(avisos.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), abre.getComponent().getClassName());
        // The data map carries id_push as the string "12", but the intent must carry it as the int
        // extra 12; colectivo "1" likewise becomes 1.
        assertEquals(12, abre.getIntExtra("idpush", 0));
        assertEquals(1, abre.getIntExtra("colectivo", 0));
        assertTrue(abre.getLongExtra("recepcion_time", 0) >= antes);

        // MainActivity is started with the notification's intent, as tapping it would do, and must
        // open the push's tile in the viewer.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, abre).setup();
        esperaA("the push's tile", 8000, () -> iniciada(main, VisorWebActivity.class) != null);
        assertEquals("Consejos de batería", ultimaIniciada.getStringExtra("titulo"));
        esperaA("the push statistic", 3000, () -> estadisticaPush("12") != null);
        // The statistic keeps the colectivo sent in the push data.
        assertEquals("1", estadisticaPush("12").get("id_colectivo").getAsString());

        // The refreshed token must end up in the server's googleid field for this terminal.
        servicio.onNewToken("token-nuevo");
        esperaA("the new token on the server", 3000, () -> {
            JsonElement g = usuarioServidor().get("googleid");
            return g != null && "token-nuevo".equals(g.getAsString());
        });
        main.pause();
    }

    // Job 17 rules: with pushes switched off a push is only stored; text with commas still arrives.
    @Test
    public void conAvisosDesactivadosSoloSeGuardaYUnTextoConComasTambienLlega() {
        Context app = RuntimeEnvironment.getApplication();
        Usuario usuario = new Usuario(app);
        // Stored before the service is built, so the message handler sees pushes switched off.
        usuario.push_activo = false;
        Utilidades.GrabaUsuario(app, usuario);
        MyFirebaseMessagingService servicio = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Map<String, String> datos = new LinkedHashMap<>();
        datos.put("title", "Yoga");
        datos.put("body", "Sesión nueva");
        datos.put("id_push", "20");
        servicio.onMessageReceived(new RemoteMessage("emisor", "m1", datos, null));
        assertEquals(1, Utilidades.RecuperaListaPush(app).size());
        // With pushes off, the message is stored but no notification is posted.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // The same map is reused, with title, body and id replaced. The commas test that text is
        // not split on them.
        datos.put("title", "Hola, Ana");
        datos.put("body", "Hoy, a las 18:00, clase de yoga");
        datos.put("id_push", "21");
        servicio.onMessageReceived(new RemoteMessage("emisor", "m2", datos, null));
        List<InfoPush> lista = Utilidades.RecuperaListaPush(app);
        assertEquals(2, lista.size());
        // Index 0 holds the newer push, id 21, so the list is read newest first.
        assertEquals("Hoy, a las 18:00, clase de yoga", lista.get(0).body);
    }

    // Job 19: settings changed and saved on leaving reach the server.
    @Test
    public void losAjustesCambiadosSeGuardanEnElServidorAlSalir() {
        ActivityController<MainActivity> main = arrancaConocido();
        ActivityController<OpcionesActivity> opciones = abreFila(main, R.id.LayoutAjustes);
        // The returning user is stored as "Mujer". One tap shows "Hombre", which the server must
        // store as sexo 0.
        assertEquals("Mujer", ((TextView) vista(R.id.textosexo)).getText().toString());

        toca(R.id.LayoutSexo);
        assertEquals("Hombre", ((TextView) vista(R.id.textosexo)).getText().toString());
        toca(R.id.switchpush);
        toca(R.id.LayoutFecha);
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (1985, 2, 4) is 4 March and must reach the server
        // as "1985-03-04".
        fecha.getDatePicker().updateDate(1985, 2, 4);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the dialog's callback time to update the screen before leaving.
        corre(300);

        toca(R.id.bToolbar);
        assertNotNull(vistaConTexto("¿Desea guardar los cambios?"));
        tocaTexto("Sí");
        assertTrue(opciones.get().isFinishing());
        // Polls on sexo because the save arrives asynchronously; the other fields are read once it
        // has landed.
        esperaA("the settings on the server", 3000, () -> usuarioServidor().get("sexo").getAsInt() == 0);
        JsonObject usuario = usuarioServidor();
        assertFalse(usuario.get("push_activo").getAsBoolean());
        assertEquals("1985-03-04", usuario.get("fecha_nacimiento").getAsString());
    }

    // Job 19 rules: without changes leaving asks nothing; answering "No" saves nothing.
    @Test
    public void sinCambiosLosAjustesSalenSinPreguntarYConNoNoSeGuardan() {
        ActivityController<MainActivity> main = arrancaConocido();
        ActivityController<OpcionesActivity> opciones = abreFila(main, R.id.LayoutAjustes);
        toca(R.id.LayoutSexo);
        // Two taps restore the original value, so there is no change and leaving must ask nothing.
        toca(R.id.LayoutSexo);                                   // back as it was
        toca(R.id.bToolbar);
        assertNull(vistaConTexto("¿Desea guardar los cambios?"));
        assertTrue(opciones.get().isFinishing());
        vuelve(opciones, main);

        opciones = abreFila(main, R.id.LayoutAjustes);
        toca(R.id.switchpush);
        toca(R.id.bToolbar);
        // Answering No closes the screen without saving.
        tocaTexto("No");
        assertTrue(opciones.get().isFinishing());
        corre(500);
        // push_activo stays true on both the server and the device after the toggle and the No.
        assertTrue(usuarioServidor().get("push_activo").getAsBoolean());
        assertTrue(Utilidades.RecuperaUsuario(main.get()).push_activo);
    }

    // Job 20: the terms and the contact screens show the stored legal texts, read only.
    @Test
    public void avisoLegalYContactoMuestranSusTextos() {
        ActivityController<MainActivity> main = arrancaConocido();
        ActivityController<OpcionesActivity> opciones = abreFila(main, R.id.LayoutAvisoLegal);
        // The title shown comes from the stored legal texts.
        assertEquals("Condiciones de uso Acme Rewards", ((TextView) vista(R.id.textotituloopciones)).getText().toString());
        // the toolbar's own title ("Intereses" for every option) is not drawn beneath it
        assertEquals(0, android.graphics.Color.alpha(buscaTexto(vista(R.id.toolbaropciones), "Intereses").getCurrentTextColor()));
        assertTrue(textoWeb().contains("Esta aplicación ofrece contenidos, encuestas y promociones"));
        // Read only: unlike the colectivo terms, there is no checkbox and no continue button.
        assertNull(vista(R.id.checkpopupterminos));
        assertNull(vista(R.id.botoncontinuarterminos));
        toca(R.id.bToolbar);
        assertTrue(opciones.get().isFinishing());
        vuelve(opciones, main);

        opciones = abreFila(main, R.id.LayoutContacto);
        assertEquals("Contacto", ((TextView) vista(R.id.textotituloopciones)).getText().toString());
        // The contact screen reuses the same web view, so its text must replace the terms rather
        // than include them.
        String texto = textoWeb();
        assertTrue(texto.contains("de lunes a viernes de 9:00 a 18:00"));
        assertFalse(texto.contains("Esta aplicación ofrece"));
    }

    // Job 21: a suggestion is mailed to the suggestions box and the screen closes; an empty one is
    // refused without sending.
    @Test
    public void unaSugerenciaLlegaPorCorreoYUnaVaciaNoSeEnvia() throws Exception {
        // A GreenMail SMTP server on loopback that receives whatever the app sends.
        GreenMail correo = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
        correo.setUser("sender@mail.example", "YOUR_MAIL_PASSWORD");   // the app's sending account
        correo.start();
        try {
            System.setProperty("smtphost", "127.0.0.1");
            // The port is read from the running server and handed to the app together with the
            // host.
            System.setProperty("smtpport", String.valueOf(correo.getSmtp().getPort()));

            ActivityController<MainActivity> main = arrancaConocido();
            ActivityController<OpcionesActivity> opciones = abreFila(main, R.id.LayoutBuzonSugerenciasMenu);

            toca(R.id.botonenviarsugerencias);
            assertNotNull(vistaConTexto("No hay sugerencia a enviar. Por favor, rellene la caja."));
            tocaTexto("OK");
            // Lets any send run before checking that nothing arrived.
            corre(500);
            assertEquals(0, correo.getReceivedMessages().length);

            ((EditText) vista(R.id.editSugerencia)).setText("Más contenidos de deporte, por favor");
            toca(R.id.botonenviarsugerencias);
            esperaA("the mail", 5000, () -> correo.getReceivedMessages().length == 1);
            MimeMessage mensaje = correo.getReceivedMessages()[0];
            assertEquals("Sugerencias Tecnología Con Propósito (android)", mensaje.getSubject());
            assertEquals("suggestions@mail.example", mensaje.getRecipients(Message.RecipientType.TO)[0].toString());
            // Trimmed so that only the typed text is compared, ignoring surrounding whitespace.
            assertEquals("Más contenidos de deporte, por favor", ((String) mensaje.getContent()).trim());
            esperaA("the screen closed", 2000, () -> opciones.get().isFinishing());
            assertEquals("La sugerencia se ha enviado correctamente", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stops the server and clears both properties so that later tests do not send to this
            // host and port.
            correo.stop();
            System.clearProperty("smtphost");
            System.clearProperty("smtpport");
        }
    }

    //----------------------------------------------------------------------------------------------

    /** A returning user launches the app; it is ready once its drawer can be opened. */
    ActivityController<MainActivity> arrancaConocido() {
        servidor();
        terminal = usuarioConocido();
        ActivityController<MainActivity> main = lanzaApp();
        // The drawer is unlocked at START once the app is ready; tapping the toolbar button before
        // then would not open it.
        esperaA("the drawer unlocked", 3000, () -> main.get().mDrawer.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_UNLOCKED);
        return main;
    }

    /** Opens the drawer with the toolbar button, taps one of its rows and opens what it started. */
    ActivityController<OpcionesActivity> abreFila(ActivityController<MainActivity> main, int fila) {
        toca(R.id.bToolbar);
        // Clears started intents so that abre picks up only the activity the row tap starts.
        shadowOf(main.get()).clearNextStartedActivities();
        toca(fila);
        return abre(main);
    }

    /**
     * Set by iniciada, and read by tests right after an esperaA that called it.
     */
    Intent ultimaIniciada;

    /** The last activity of the given class the given one started since the last look, or null. */
    Intent iniciada(ActivityController<?> desde, Class<?> clase) {
        // Each call drains every queued started intent, so a later call sees only intents started
        // since. Intents without a component (implicit ones) are skipped, and the last match wins.
        ultimaIniciada = null;
        for (Intent i; (i = shadowOf(desde.get()).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(clase.getName())) ultimaIniciada = i;
        return ultimaIniciada;
    }

    /**
     * The server's user record for this terminal.
     */
    JsonObject usuarioServidor() {
        return servidor().usuario(terminal);
    }

    /** The interests the server keeps as favourite for this terminal. */
    TreeSet<Integer> favoritas() {
        // A TreeSet, so the comparison with conjunto ignores order and collapses duplicates.
        TreeSet<Integer> ids = new TreeSet<>();
        // Keeps the id_interes of each entry whose favorita flag is true.
        for (JsonElement e : JsonParser.parseString(peticion("GET", "intereses?terminalid=" + terminal, null)).getAsJsonArray())
            if (e.getAsJsonObject().get("favorita").getAsBoolean()) ids.add(e.getAsJsonObject().get("id_interes").getAsInt());
        return ids;
    }

    /** How many interests the device keeps as favourite. */
    int favoritasGuardadas() {
        int n = 0;
        // Counts from device storage, so it can differ from what the server keeps.
        for (Interes i : Utilidades.RecuperaIntereses(RuntimeEnvironment.getApplication())) if (i.favorita) n++;
        return n;
    }

    static TreeSet<Integer> conjunto(Integer... ids) {
        // The sorted set that favoritas results are compared with, for example conjunto(3, 4, 5).
        return new TreeSet<>(java.util.Arrays.asList(ids));
    }

    JsonObject estadisticaPush(String id_push) {
        // Returns the first "push" statistic matching both the id and this terminal. It returns
        // null when there is none, so that esperaA can keep polling.
        for (JsonObject e : servidor().estadisticas())
            if (e.get("tipo").getAsString().equals("push") && e.get("id_push").getAsString().equals(id_push)
                    && e.get("terminalid").getAsString().equals(terminal)) return e;
        return null;
    }

    /** The state label ("Nueva", "Leída") of the notification row with this title. */
    static String estadoDe(String titulo) {
        android.view.View fila = vistaConTexto(titulo);
        while (fila.getId() != R.id.LayoutNotificacion) fila = (android.view.View) fila.getParent();
        return ((TextView) fila.findViewById(R.id.textoestadonotificacion)).getText().toString();
    }

    /** The HTML last loaded into the shown legal text view. */
    static String textoWeb() {
        // The HTML most recently passed to loadDataWithBaseURL on webterminos.
        return shadowOf((WebView) vista(R.id.webterminos)).getLastLoadDataWithBaseURL().data;
    }
}
